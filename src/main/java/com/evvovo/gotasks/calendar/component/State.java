package com.evvovo.gotasks.calendar.component;

/**
 * State of a day cell: a day of the shown month, a leading or trailing day of a neighbouring
 * month, or the selected day.
 */
public enum State {
    CURRENT_MONTH, PAST_MONTH, NEXT_MONTH, SELECT
}
