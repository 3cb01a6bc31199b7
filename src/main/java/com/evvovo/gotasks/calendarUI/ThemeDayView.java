package com.evvovo.gotasks.calendarUI;

import android.content.Context;

import com.evvovo.gotasks.calendar.interf.IDayRenderer;
import com.evvovo.gotasks.calendar.view.DayView;

/**
 * A day cell drawn from the given layout as it is.
 */
public class ThemeDayView extends DayView {

    public ThemeDayView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    public IDayRenderer copy() {
        return new ThemeDayView(context, layoutResource);
    }
}
