/*
 * Draws one pager page from a list of Day cells, passing each cell to the IDayRenderer in onDraw.
 * showPage builds that list: it takes the selected date and a month or week offset, finds the
 * page's seed date, steps back to the first column's weekday and gives each cell a State.
 * onTouchEvent turns a short tap into a cell index. It then reports that cell's date, plus a -1 or
 * 1 offset when the day belongs to a neighbouring month.
 */
package com.evvovo.gotasks.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evvovo.gotasks.calendar.Const;
import com.evvovo.gotasks.calendar.Utils;
import com.evvovo.gotasks.calendar.component.CalendarAttr;
import com.evvovo.gotasks.calendar.component.State;
import com.evvovo.gotasks.calendar.interf.IDayRenderer;
import com.evvovo.gotasks.calendar.interf.OnSelectDateListener;
import com.evvovo.gotasks.calendar.model.CalendarDate;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One page of the pager: a month in 6 rows of 7 days, or one week drawn in the top row.
 */
public class CalendarView extends View {

    private final int firstDayOfWeek;
    private final OnSelectDateListener onSelectDateListener;
    private final int touchSlop;
    private IDayRenderer dayRenderer;
    private final ArrayList<Day> days = new ArrayList<>();
    private CalendarDate seedDate;
    private float downX;
    private float downY;

    public CalendarView(Context context, CalendarAttr.WeekArrayType weekArrayType, IDayRenderer dayRenderer,
                        OnSelectDateListener onSelectDateListener) {
        super(context);
        // Maps the enum to Calendar's weekday numbers: Sunday gives 1, which is Calendar.SUNDAY,
        // Monday gives 2, and so on up to Saturday, which gives 7.
        firstDayOfWeek = weekArrayType.ordinal() + Calendar.SUNDAY;
        this.dayRenderer = dayRenderer;
        this.onSelectDateListener = onSelectDateListener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The date this page stands for: inside its month, or inside its week.
     */
    public CalendarDate getSeedDate() {
        return seedDate;
    }

    public void setDayRenderer(IDayRenderer dayRenderer) {
        this.dayRenderer = dayRenderer;
        invalidate();
    }

    /**
     * Shows the month (or week) that lies offset months (or weeks) from selected. A month keeps
     * the day of the month, cut to the month's length.
     */
    public void showPage(CalendarDate selected, int offset, boolean week) {
        Calendar c = Utils.toCalendar(selected);
        if (week) {
            c.add(Calendar.DAY_OF_MONTH, 7 * offset);
        } else {
            // Calendar clamps the day to the target month, so day 31 moved one month onto a 30-day
            // month lands on day 30.
            c.add(Calendar.MONTH, offset);
        }
        seedDate = Utils.toCalendarDate(c);
        if (!week) {
            // A month grid starts from the week that holds the 1st, while a week page starts from
            // the week of the seed date itself.
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        // Steps back to the first column's weekday. With Monday first (2) and the 1st on a
        // Wednesday (4), (4 - 2 + 7) % 7 = 2 days back.
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        days.clear();
        for (int i = 0; i < (week ? 1 : Const.TOTAL_ROW) * Const.TOTAL_COL; i++) {
            CalendarDate date = Utils.toCalendarDate(c);
            c.add(Calendar.DAY_OF_MONTH, 1);
            State state;
            if (!week && date.getMonth() != seedDate.getMonth()) {
                // Only the first row can hold days before the 1st.
                state = i < Const.TOTAL_COL ? State.PAST_MONTH : State.NEXT_MONTH;
            } else {
                // In month mode this branch is reached only for days of the seed's month, so a
                // neighbouring-month day never shows as SELECT.
                state = date.equals(selected) ? State.SELECT : State.CURRENT_MONTH;
            }
            days.add(new Day(date, state, i / Const.TOTAL_COL, i % Const.TOTAL_COL));
        }
        invalidate();
    }

    /**
     * The row that holds the seed date.
     */
    int getRowIndex() {
        for (Day day : days) {
            if (day.getDate().equals(seedDate)) return day.row;
        }
        // Returns 0 when no cell holds the seed date, as happens before the first showPage.
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Day day : days) {
            day.width = getWidth() / Const.TOTAL_COL;
            // The row height is the view height divided by TOTAL_ROW in both modes, so a week's
            // single row has the height of a month row.
            day.height = getHeight() / Const.TOTAL_ROW;
            dayRenderer.drawDay(canvas, day);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
            // Uses the down point, not the up point. For example, a tap in row 2, column 3 gives 2
            // * TOTAL_COL + 3.
            int i = (int) (downY * Const.TOTAL_ROW / getHeight()) * Const.TOTAL_COL
                    + (int) (downX * Const.TOTAL_COL / getWidth());
            // A week page holds only one row, so a tap below it gives an index past the list and
            // is ignored.
            if (i < days.size()) {
                Day day = days.get(i);
                onSelectDateListener.onSelectDate(day.getDate());
                // The date is always reported before the month offset, so the listener has already
                // handled the selection when the page move arrives.
                if (day.getState() == State.PAST_MONTH) {
                    onSelectDateListener.onSelectOtherMonth(-1);
                } else if (day.getState() == State.NEXT_MONTH) {
                    onSelectDateListener.onSelectOtherMonth(1);
                }
            }
        }
        // Consuming every event, ACTION_DOWN included, is what lets this view receive the later
        // ACTION_UP.
        return true;
    }
}
