package com.evvovo.gotasks.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.evvovo.gotasks.calendar.interf.IDayRenderer;

/**
 * A day cell renderer built from a layout. It is never attached to a window: CalendarView hands it
 * each Day in turn and it draws itself into the page's canvas.
 */
public abstract class DayView extends RelativeLayout implements IDayRenderer {

    protected Day day;
    protected Context context;
    protected int layoutResource;

    public DayView(Context context, int layoutResource) {
        super(context);
        this.context = context;
        this.layoutResource = layoutResource;
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /**
     * Sizes the cell for the current day; subclasses set their views first and then call this.
     */
    @Override
    public void refreshContent() {
        measure(MeasureSpec.makeMeasureSpec(day.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(day.height, MeasureSpec.EXACTLY));
        layout(0, 0, day.width, day.height);
    }

    @Override
    public void drawDay(Canvas canvas, Day day) {
        this.day = day;
        refreshContent();
        canvas.save();
        canvas.translate(day.col * day.width, day.row * day.height);
        draw(canvas);
        canvas.restore();
    }
}
