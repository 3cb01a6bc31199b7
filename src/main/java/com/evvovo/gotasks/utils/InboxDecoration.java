package com.evvovo.gotasks.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sticky group headers drawn as text, as in CalendarDecoration's text mode. Subclasses name each
 * row's group and give the count drawn at its right (a negative count draws none, an empty or
 * null name no header). The first row of each group gets a gap of headerHeight above it, and the
 * header is drawn into that gap; the first visible row's header stays pinned at the top. Rows
 * without a valid adapter position (during item animations or after the list is rebuilt) are
 * never passed to the subclass, whose callbacks index their lists without a bounds check.
 */
public abstract class InboxDecoration extends RecyclerView.ItemDecoration {

    //悬浮头部的高度
    private int headerHeight = 120;
    private int textPaddingLeft = 50;

    private Paint mHeaderTxtPaint;
    private Paint mHeaderContentPaint;
    private final float txtYAxis;

    // Adapter position → bottom of each header drawn in the last frame, for tap hits.
    private SparseIntArray stickyHeaderPosArray = new SparseIntArray();

    private OnHeaderClickListener headerClickEvent;

    private GestureDetector gestureDetector;

    public InboxDecoration() {
        mHeaderTxtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHeaderTxtPaint.setColor(Color.parseColor("#b8b8b8"));
        mHeaderTxtPaint.setTextSize(45);
        mHeaderContentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHeaderContentPaint.setColor(Color.WHITE);
        Paint.FontMetrics fm = mHeaderTxtPaint.getFontMetrics();
        // Distance from the vertical center to the text baseline.
        txtYAxis = ((-fm.ascent + fm.descent) / 2) - fm.descent;
    }

    private boolean isRow(RecyclerView parent, int pos) {
        return pos >= 0 && parent.getAdapter() != null && pos < parent.getAdapter().getItemCount();
    }

    /**
     * The group name of pos if pos is a row of the adapter and starts a group, else null.
     */
    private String groupStart(RecyclerView parent, int pos) {
        if (!isRow(parent, pos)) return null;
        String name = getHeaderName(pos);
        if (name == null || name.length() == 0 || pos > 0 && name.equals(getHeaderName(pos - 1))) return null;
        return name;
    }

    private void drawHeader(Canvas c, RecyclerView parent, int pos, String name, int bottom) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        c.drawRect(left, bottom - headerHeight, right, bottom, mHeaderContentPaint);
        c.drawText(name, left + textPaddingLeft, bottom - headerHeight / 2 + txtYAxis, mHeaderTxtPaint);
        int count = getSelectStatus(pos);
        if (count >= 0) c.drawText("" + count, right - 100, bottom - headerHeight / 2 + txtYAxis, mHeaderTxtPaint);
        stickyHeaderPosArray.put(pos, bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (groupStart(parent, parent.getChildAdapterPosition(view)) != null) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (gestureDetector == null) {
            // Installed once. onDown returns false, so scrolling is untouched and taps still reach
            // onSingleTapUp.
            gestureDetector = new GestureDetector(parent.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    for (int i = 0; i < stickyHeaderPosArray.size(); i++) {
                        int bottom = stickyHeaderPosArray.valueAt(i);
                        if (bottom - headerHeight <= e.getY() && e.getY() <= bottom) {
                            if (headerClickEvent != null) headerClickEvent.headerClick(stickyHeaderPosArray.keyAt(i));
                            return true;
                        }
                    }
                    return false;
                }
            });
            parent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
        stickyHeaderPosArray.clear();
        View first = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (!isRow(parent, pos)) continue;
            if (first == null) first = child;
            String name = groupStart(parent, pos);
            if (name != null) drawHeader(c, parent, pos, name, child.getTop());
        }
        if (first == null) return;
        // Pinned header of the first visible row's group. When that row ends its group, the next
        // group's header pushes it up.
        int pos = parent.getChildAdapterPosition(first);
        String name = getHeaderName(pos);
        if (name == null || name.length() == 0) return;
        int bottom = parent.getPaddingTop() + headerHeight;
        if (groupStart(parent, pos + 1) != null) {
            bottom = Math.min(bottom, first.getBottom());
        }
        drawHeader(c, parent, pos, name, bottom);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener headerClickEvent) {
        this.headerClickEvent = headerClickEvent;
    }

    public abstract String getHeaderName(int pos);

    public abstract int getSelectStatus(int pos);

    public interface OnHeaderClickListener {
        void headerClick(int pos);
    }
}
