package com.evvovo.gotasks.calendar.interf;

/**
 * 适配器选择状态的回调接口
 */

public interface OnAdapterSelectListener {

    /**
     * 更新选择状态
     */
    void updateSelectState();

    /**
     * 取消选择状态
     */
    void cancelSelectState();

}
