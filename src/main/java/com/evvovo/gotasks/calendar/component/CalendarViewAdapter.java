package com.evvovo.gotasks.calendar.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.calendar.Const;
import com.evvovo.gotasks.calendar.Utils;
import com.evvovo.gotasks.calendar.interf.IDayRenderer;
import com.evvovo.gotasks.calendar.interf.OnSelectDateListener;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.calendar.view.CalendarView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages of months or weeks around the selected date. A ring of RING views is reused: page
 * `position` is drawn by the view at position % RING. Page `anchor` shows the selected date, the
 * other pages are counted in months (or weeks) from it.
 */
public class CalendarViewAdapter extends PagerAdapter {

    // Four, so that paging left can build the new page before the page on the far right is gone.
    private static final int RING = 4;

    private final ArrayList<CalendarView> pagers = new ArrayList<>();
    // The page each ring view shows.
    private final int[] positions = new int[RING];
    private final OnSelectDateListener onSelectDateListener;
    private OnCalendarTypeChanged onCalendarTypeChangedListener;
    private OnUpOrDown onUpOrDown;
    private CalendarAttr.CalendarType calendarType = CalendarAttr.CalendarType.MONTH;
    private CalendarDate seed;
    private int anchor = Const.CURRENT_PAGER_INDEX;
    private int current = Const.CURRENT_PAGER_INDEX;

    public CalendarViewAdapter(Context context, OnSelectDateListener onSelectDateListener,
                               CalendarAttr.WeekArrayType weekArrayType, IDayRenderer dayRenderer) {
        this.onSelectDateListener = onSelectDateListener;
        // The hosts put the date to start from into MyApplication before building the adapter.
        MyApplication app = MyApplication.getInstance();
        seed = app.fromRepeatEnd ? app.endSelectDate : app.getSelectDate();
        if (seed == null) seed = new CalendarDate();
        OnSelectDateListener onTap = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                // A day of a neighbouring month moves the anchor to the page of its month.
                anchor = current;
                if (calendarType == CalendarAttr.CalendarType.MONTH) {
                    CalendarDate shown = pagers.get(current % RING).getSeedDate();
                    anchor += (date.getYear() - shown.getYear()) * 12 + date.getMonth() - shown.getMonth();
                }
                seed = date;
                refresh();
                CalendarViewAdapter.this.onSelectDateListener.onSelectDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                CalendarViewAdapter.this.onSelectDateListener.onSelectOtherMonth(offset);
            }
        };
        for (int i = 0; i < RING; i++) {
            pagers.add(new CalendarView(context, weekArrayType, i == 0 ? dayRenderer : dayRenderer.copy(), onTap));
            positions[(anchor - 1 + i) % RING] = anchor - 1 + i;
        }
        refresh();
    }

    public interface OnCalendarTypeChanged {
        void onCalendarTypeChanged(CalendarAttr.CalendarType type);
    }

    /**
     * jiantou is true in week mode (arrow down).
     */
    public interface OnUpOrDown {
        void onUpdateJiantou(boolean jiantou);
    }

    public void setOnCalendarTypeChangedListener(OnCalendarTypeChanged listener) {
        onCalendarTypeChangedListener = listener;
    }

    public void setJiantouListener(OnUpOrDown listener) {
        onUpOrDown = listener;
    }

    public ArrayList<CalendarView> getPagers() {
        return pagers;
    }

    public CalendarAttr.CalendarType getCalendarType() {
        return calendarType;
    }

    public void switchToMonth() {
        setCalendarType(CalendarAttr.CalendarType.MONTH);
    }

    /**
     * rowIndex is the row holding the selected date (MonthPager.getRowIndex()), so the week
     * shown is the week of the selected date.
     */
    public void switchToWeek(int rowIndex) {
        setCalendarType(CalendarAttr.CalendarType.WEEK);
    }

    /**
     * Selects date and shows its page in place of the current one, without telling the listener.
     */
    public void notifyDataChanged(CalendarDate date) {
        seed = date;
        anchor = current;
        refresh();
    }

    public void setCustomDayRenderer(IDayRenderer dayRenderer) {
        for (int i = 0; i < RING; i++) {
            pagers.get(i).setDayRenderer(i == 0 ? dayRenderer : dayRenderer.copy());
        }
    }

    public void setMarkData(HashMap<String, String> markData) {
        Utils.saveMarkData(markData);
        refresh();
    }

    /**
     * Called by MonthPager when a page becomes current: the page's seed date becomes the
     * selection.
     */
    public void selectPage(int position) {
        CalendarView view = pagers.get(position % RING);
        positions[position % RING] = position;
        view.showPage(seed, position - anchor, calendarType == CalendarAttr.CalendarType.WEEK);
        seed = view.getSeedDate();
        anchor = current = position;
        refresh();
    }

    private void setCalendarType(CalendarAttr.CalendarType type) {
        if (calendarType == type) return;
        calendarType = type;
        anchor = current;
        refresh();
        if (onCalendarTypeChangedListener != null) onCalendarTypeChangedListener.onCalendarTypeChanged(type);
        if (onUpOrDown != null) onUpOrDown.onUpdateJiantou(type == CalendarAttr.CalendarType.WEEK);
    }

    private void refresh() {
        for (int i = 0; i < RING; i++) {
            pagers.get(i).showPage(seed, positions[i] - anchor, calendarType == CalendarAttr.CalendarType.WEEK);
        }
    }

    @Override
    public int getCount() {
        return 2 * Const.CURRENT_PAGER_INDEX + 1;
    }

    /**
     * The page object is its position, so a ring view taken over by another page no longer
     * matches the old one.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        int position = (Integer) object;
        return positions[position % RING] == position && view == pagers.get(position % RING);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CalendarView view = pagers.get(position % RING);
        positions[position % RING] = position;
        view.showPage(seed, position - anchor, calendarType == CalendarAttr.CalendarType.WEEK);
        if (view.getParent() == null) container.addView(view);
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (positions[position % RING] == position) container.removeView(pagers.get(position % RING));
    }
}
