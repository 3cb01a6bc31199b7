/*
 * Receives a list of task records with a cache-origin flag, or an error message.
 */
package com.evvovo.gotasks.Model;

import com.evvovo.gotasks.beans.TaskFireBean;

import java.util.List;

public interface TaskListView {
    void onTaskListSuccess(List<TaskFireBean> taskListBeans,boolean isFromCache);
    void onTaskListFailed(String failLog);
}
