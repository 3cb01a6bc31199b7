package com.evvovo.gotasks.calendar.view;

import com.evvovo.gotasks.calendar.component.State;
import com.evvovo.gotasks.calendar.model.CalendarDate;

/**
 * One cell of a page: its date, its state and its place in the grid.
 */
public class Day {

    private final CalendarDate date;
    private final State state;
    final int row;
    final int col;
    // Cell size in px, set by CalendarView before each draw.
    int width;
    int height;

    Day(CalendarDate date, State state, int row, int col) {
        this.date = date;
        this.state = state;
        this.row = row;
        this.col = col;
    }

    public CalendarDate getDate() {
        return date;
    }

    /**
     * The week number is shown on the first cell of each row.
     */
    public boolean getIsShowWeek() {
        return col == 0;
    }

    public State getState() {
        return state;
    }
}
