/*
 * Receives completed-task records from a query, with a cache-origin flag, or an error message.
 */
package com.evvovo.gotasks.Model;

import com.evvovo.gotasks.beans.CompletedFireBean;

import java.util.List;

public interface ComListView {
    void onComListSuccess(List<CompletedFireBean> comListBeans, boolean isFromCache);
    void onComListFailed(String failLog);
}
