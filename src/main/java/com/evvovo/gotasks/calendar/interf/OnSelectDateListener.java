package com.evvovo.gotasks.calendar.interf;

import com.evvovo.gotasks.calendar.model.CalendarDate;

/**
 * Callbacks for tapping a day and for moving to another month by an offset.
 */
public interface OnSelectDateListener {
    /**
     * 点击日期，如果要实现选中效果需要自己去设置选中样式
     * @param date 选中的日期
     */
    void onSelectDate(CalendarDate date);

    /**
     * 跳转到其他月份
     * @param offset 月份的偏移量
     */
    void onSelectOtherMonth(int offset);

}
