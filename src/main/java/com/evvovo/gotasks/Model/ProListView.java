/*
 * Receives a list of project records with a cache-origin flag, or an error message.
 */
package com.evvovo.gotasks.Model;

import com.evvovo.gotasks.beans.ProFireBean;

import java.util.List;

public interface ProListView {
    void onProListSuccess(List<ProFireBean> proListBeans, boolean isFromCache);
    void onProListFailed(String failLog);
}
