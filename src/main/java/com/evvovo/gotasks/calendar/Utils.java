package com.evvovo.gotasks.calendar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.calendar.model.CalendarDate;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Helpers for the calendar: date steps, dp to px, the list animation and the mark data.
 */
public final class Utils {

    private static HashMap<String, String> markData = new HashMap<>();

    private Utils() {
    }

    public static int dpi2px(Context context, float dpi) {
        return (int) (dpi * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Animates the list's top margin to y, so its top edge sits y px below the top of parent.
     */
    public static void scrollTo(CoordinatorLayout parent, final RecyclerView child, int y, int duration) {
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(lp.topMargin, y);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.topMargin = (Integer) animation.getAnimatedValue();
                child.setLayoutParams(lp);
            }
        });
        animator.start();
    }

    /**
     * 标记数据，键为 CalendarDate.toString()
     */
    public static HashMap<String, String> loadMarkData() {
        return markData;
    }

    public static void saveMarkData(HashMap<String, String> data) {
        markData = data;
    }

    /**
     * The next day.
     */
    public static CalendarDate getTommor(CalendarDate date) {
        Calendar c = toCalendar(date);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return toCalendarDate(c);
    }

    /**
     * The first Saturday on or after date.
     */
    public static CalendarDate getSaturday(CalendarDate date) {
        Calendar c = toCalendar(date);
        c.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - c.get(Calendar.DAY_OF_WEEK));
        return toCalendarDate(c);
    }

    /**
     * Midnight of date in the local time zone.
     */
    public static Calendar toCalendar(CalendarDate date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date.getYear(), date.getMonth() - 1, date.getDay());
        return c;
    }

    public static CalendarDate toCalendarDate(Calendar c) {
        return new CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }
}
