package com.evvovo.gotasks.calendar.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.evvovo.gotasks.calendar.Const;
import com.evvovo.gotasks.calendar.component.CalendarViewAdapter;

import java.util.ArrayList;

/**
 * The pager of month (or week) pages. Page CURRENT_DAY_INDEX shows the adapter's starting date.
 */
public class MonthPager extends ViewPager {

    public static final int CURRENT_DAY_INDEX = Const.CURRENT_PAGER_INDEX;

    private int viewHeight;

    public MonthPager(Context context) {
        this(context, null);
    }

    public MonthPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added before any caller's listener, so the new page's seed date is set when they read it.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (getAdapter() instanceof CalendarViewAdapter) {
                    ((CalendarViewAdapter) getAdapter()).selectPage(position);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Height of a full month in px; without it the layout's height is used.
     */
    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        requestLayout();
    }

    public int getViewHeight() {
        return viewHeight > 0 ? viewHeight : getHeight();
    }

    public int getCellHeight() {
        return getViewHeight() / Const.TOTAL_ROW;
    }

    /**
     * The row of the current page that holds the selected date.
     */
    public int getRowIndex() {
        ArrayList<CalendarView> pagers = ((CalendarViewAdapter) getAdapter()).getPagers();
        return pagers.get(getCurrentItem() % pagers.size()).getRowIndex();
    }

    public int getCurrentPosition() {
        return getCurrentItem();
    }

    public void selectOtherMonth(int offset) {
        setCurrentItem(getCurrentItem() + offset);
    }
}
