package com.evvovo.gotasks.calendar.interf;

import android.graphics.Canvas;

import com.evvovo.gotasks.calendar.view.Day;

/**
 * Renders one calendar day cell. copy() supplies a fresh instance whenever the view needs a new
 * one.
 */
public interface IDayRenderer {

    /**
     * 刷新显示
     */
    void refreshContent();

    /**
     * 绘制选择日期（如果界面需要实现比较复杂的选择效果，可以在这里面实现）
     * @param canvas
     * @param day
     */
    void drawDay(Canvas canvas, Day day);

    /**
     * 拷贝对象(主要用于刷新视图中需要创建新的实例)
     * @return 新对象
     */
    IDayRenderer copy();
}
