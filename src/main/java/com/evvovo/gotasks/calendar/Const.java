/*
 * Calendar grid constants for six rows by seven columns, plus a pager index constant of 1000.
 */
package com.evvovo.gotasks.calendar;

public class Const {

    /**
     * 共有多少行
     */
    public static final int TOTAL_ROW = 6;

    /**
     * 共有多少列
     */

    public static final int TOTAL_COL = 7;


    //当前页卡索引值
    public static final int CURRENT_PAGER_INDEX = 1000;

}
