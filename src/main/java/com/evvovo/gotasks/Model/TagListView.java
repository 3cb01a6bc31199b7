/*
 * Receives a list of tag records with a cache-origin flag, or an error message.
 */
package com.evvovo.gotasks.Model;

import com.evvovo.gotasks.beans.TagFireBean;

import java.util.List;

public interface TagListView {
    void onTagListSuccess(List<TagFireBean> tagListBeans,boolean isFromCache);
    void onTagListFailed(String failLog);
}
