/*
 * Adds grouped section headers to a RecyclerView: subclasses name each adapter position's group
 * through getHeaderName, and the first item of every group gets headerHeight of top space in which
 * a header is painted. getItemOffsets reserves that space; onDrawOver paints each visible group
 * header either as a filled rectangle with the group name and a select-status number or, when an
 * OnDecorationHeadDraw is set, as the cached bitmap of a supplied view. onDrawOver also records
 * where each header was drawn, and a GestureDetector it installs on the RecyclerView reports taps
 * on a header's right-hand zone through OnHeaderClickListener. With a view supplier set, a header
 * for the first visible item is also pinned at the top.
 */
package com.evvovo.gotasks.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public abstract class CalendarDecoration extends RecyclerView.ItemDecoration {
    protected String TAG = "CalendarDecoration";

    /**
     * Captured from the first getItemOffsets or onDrawOver call.
     */
    private RecyclerView mRecyclerView;

    //悬浮头部的高度
    protected int headerHeight = 120;
    /**
     * Height of the first visible child, refreshed on each onDrawOver; protected so subclasses can
     * read it.
     */
    protected int childHeight = 0;
    private int textPaddingLeft = 50;
    //悬浮头部的字体大小
    private int textSize = 45;
    //悬浮头部的字体颜色
    private int textColor = Color.parseColor("#b8b8b8");
    private int textNoSelectColor = Color.parseColor("#b8b8b8");
    private int textSelectColor = Color.parseColor("#b8b8b8");
    //悬浮头部的背景颜色
    private int headerContentColor = Color.parseColor("#ffffff");

    /**
     * Left edge of both the tap zone and the status text, recomputed on each draw as 100 px left
     * of the content's right edge.
     */
    private float selectX = 0;
    /**
     * Ensures headerHeight is measured from a supplied header view only once, on the first
     * getItemOffsets call.
     */
    private boolean isInitHeight = false;

    /**
     * Maps the adapter position of each group-start item drawn in the last frame to that child's
     * top, which is the bottom edge of its header; rebuilt on every onDrawOver and read by
     * onSingleTapUp.
     */
    private SparseArray<Integer> stickyHeaderPosArray = new SparseArray<>();
    private SparseArray<Integer> stickyHeaderPosArray2 = new SparseArray<>();

    private OnHeaderClickListener headerClickEvent;

    private OnDecorationHeadDraw headerDrawEvent;

    private GestureDetector gestureDetector;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false for the down event lets the RecyclerView's own touch handling, such
            // as scrolling, proceed.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap is a header click when x is at or right of selectX and y lies within
            // headerHeight above a recorded header bottom; with headerHeight 120 and a recorded
            // top of 500, y from 380 to 500 matches and that group's position is reported.
            for (int i = 0; i < stickyHeaderPosArray.size(); i++) {
                int headerY = stickyHeaderPosArray.valueAt(i);
                float downY = e.getY();
                if(e.getX() >= selectX) {
                    if(headerY-headerHeight<=downY && downY<=headerY) {
                        if(headerClickEvent!=null)headerClickEvent.headerClick(stickyHeaderPosArray.keyAt(i));
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    private Map<String, Drawable> imgDrawableMap = new HashMap<>();
    /**
     * Header views keyed by adapter position, measured and laid out once and then redrawn from
     * their drawing cache until onDestory clears the map.
     */
    private Map<Integer, View> headViewMap = new HashMap<>();
    private Paint mHeaderTxtPaint;
    private Paint mHeaderSelectPaint;
    private Paint mHeaderContentPaint;

    /**
     * Offset from a header's vertical centre to the text baseline, computed once in the
     * constructor; ascent -40 and descent 10 give (40 + 10) / 2 - 10 = 15, so glyphs span 25 px
     * above and below the centre. setTextSize does not recompute it.
     */
    private final float txtYAxis;

    public CalendarDecoration() {
        mHeaderTxtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHeaderTxtPaint.setColor(textColor);
        mHeaderTxtPaint.setTextSize(textSize);
        mHeaderTxtPaint.setTextAlign(Paint.Align.LEFT);

        mHeaderSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHeaderSelectPaint.setColor(textNoSelectColor);
        mHeaderSelectPaint.setTextSize(textSize);
        mHeaderSelectPaint.setTextAlign(Paint.Align.LEFT);

        mHeaderContentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHeaderContentPaint.setColor(headerContentColor);

        Paint.FontMetrics fm = mHeaderTxtPaint.getFontMetrics();
        txtYAxis = ((-fm.ascent + fm.descent) / 2) - fm.descent;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if(mRecyclerView == null){
            mRecyclerView = parent;
        }
        // With a view supplier set, its view for position 0 is measured unconstrained once, and
        // that height replaces headerHeight for all later offsets and drawing.
        if(headerDrawEvent != null && !isInitHeight){
            View headerView = headerDrawEvent.getHeaderView(0);
            headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            headerHeight = headerView.getMeasuredHeight();
            isInitHeight = true;
        }
        int pos = parent.getChildAdapterPosition(view);
        String preHeaderName;
        String curHeaderName = getHeaderName(pos);
        // Items whose group name is null get no header space.
        if(curHeaderName == null) return;
        // Space goes above position 0 and above each item whose name differs from the previous
        // position's; names A, A, B give offsets at positions 0 and 2 only.
        if(pos == 0){
            outRect.top = headerHeight;
        }else {
            preHeaderName = getHeaderName(pos - 1);
            if(curHeaderName.equals(preHeaderName)){

            }else{
                outRect.top = headerHeight;
            }
        }

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if(mRecyclerView == null){
            mRecyclerView = parent;
        }
        // The detector and touch listener are installed lazily on the first draw;
        // setOnTouchListener replaces any touch listener already on the RecyclerView.
        if(gestureDetector == null) {
            gestureDetector = new GestureDetector(parent.getContext(), gestureListener);
            parent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
        // Cleared every frame so tap detection only sees headers currently on screen.
        stickyHeaderPosArray.clear();
        stickyHeaderPosArray2.clear();
        String curHeaderName = null;
        String firstHeaderName = null;
        int curPos = 0;
        int count = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        if(count != 0){
            childHeight = parent.getChildAt(0).getHeight();
        }
        selectX = right - 100;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            curHeaderName = getHeaderName(pos);
            String selectStatus = getSelectStatus(pos) + "";
            // The child at index 0 fixes the position whose header is pinned after the loop.
            if(i==0) {
                firstHeaderName = curHeaderName;
                curPos = pos;
            }
            if(curHeaderName == null)continue;
            int top = child.getTop();
            Log.e("calendarDecoration", "pos= " + pos);
            Log.e("calendarDecoration", "curHeaderName= " + curHeaderName);
            // Empty names get neither a header nor a tap record.
            if (curHeaderName.length() > 0) {
                Log.e("calendarDecoration", "curHeaderName2= " + curHeaderName);
                // 首项或与上一项分组不同时绘制头部
                if (pos == 0 || pos > 0 && !curHeaderName.equals(getHeaderName(pos - 1))) {
                    if(headerDrawEvent != null) {
                        // The first time a position's header is needed, the supplied view is
                        // measured, laid out to the content width and headerHeight, and cached
                        // with drawing cache on; later frames reuse that bitmap.
                        if(headViewMap.get(pos) == null){
                            Log.e(TAG,"绘制各个头部2");
                            View headerView = headerDrawEvent.getHeaderView(pos);
                            headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            headerView.setDrawingCacheEnabled(true);
                            headerView.layout(0, 0, right, headerHeight);
                            headViewMap.put(pos,headerView);
                            // Drawn in the gap getItemOffsets left above the child, from top minus
                            // headerHeight down to top.
                            c.drawBitmap(headerView.getDrawingCache(), left, top-headerHeight, null);
                        }else{
                            Log.e(TAG,"绘制各个头部3");
                            c.drawBitmap(headViewMap.get(pos).getDrawingCache(), left, top-headerHeight, null);
                        }
                    }else {
                        Log.e(TAG,"绘制各个头部1");
                        c.drawRect(left, top-headerHeight, right, top, mHeaderContentPaint);
                        // top - headerHeight/2 is the header's vertical centre (integer division),
                        // and adding txtYAxis turns it into the baseline that centres the text.
                        c.drawText(curHeaderName, left + textPaddingLeft, top-headerHeight/2 + txtYAxis, mHeaderTxtPaint);
                        // Negative statuses hide the number; zero and above are drawn at selectX.
                        if(getSelectStatus(pos) >=0)
                            c.drawText(selectStatus, selectX, top-headerHeight/2 + txtYAxis, mHeaderSelectPaint);
                    }
                    stickyHeaderPosArray.put(pos, top);
                    Log.e(TAG,"绘制各个头部" + pos);
                }
            }
        }
        // Nothing is pinned when no child is laid out or the first child has no group name.
        if(firstHeaderName == null)return;
        c.save();
        c.translate(0, 0);
        //绘制悬浮
        if(headerDrawEvent != null) {
            Log.e(TAG,"绘制各个头部4");
            if(headViewMap.get(curPos) == null){
                Log.e(TAG,"绘制各个头部5");
                View headerView = headerDrawEvent.getHeaderView(curPos);
                headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                headerView.setDrawingCacheEnabled(true);
                headerView.layout(0, 0, right, headerHeight);
                headViewMap.put(curPos,headerView);
                c.drawBitmap(headerView.getDrawingCache(), left, 0, null);
            }else{
                Log.e(TAG,"绘制各个头部6");
                c.drawBitmap(headViewMap.get(curPos).getDrawingCache(), left, 0, null);
            }
        }
        c.restore();
        Log.e(TAG,"绘制悬浮头部");
    }

    public void setOnHeaderClickListener(OnHeaderClickListener headerClickEvent){
        this.headerClickEvent = headerClickEvent;
    }

    public void setOnDecorationHeadDraw(OnDecorationHeadDraw headerDrawEvent){
        this.headerDrawEvent = headerDrawEvent;
    }

    private Drawable getImg(String k){
        return imgDrawableMap.get(k);
    }

    public abstract String getHeaderName(int pos);

    public abstract int getSelectStatus(int pos);

    /**
     * Drops cached header views, recorded positions, the RecyclerView reference and both
     * listeners.
     */
    public void onDestory(){
        headViewMap.clear();
        imgDrawableMap.clear();
        stickyHeaderPosArray.clear();
        stickyHeaderPosArray2.clear();
        mRecyclerView = null;
        setOnHeaderClickListener(null);
        setOnDecorationHeadDraw(null);
    }

    public interface OnDecorationHeadDraw{
        /**
         * Called with 0 once to measure headerHeight, then with group-start positions and the
         * first visible position; each returned view is cached per position.
         */
        View getHeaderView(int pos);
    }

    public interface OnHeaderClickListener{
        /**
         * Receives the adapter position of the first item of the tapped group.
         */
        void headerClick(int pos);
    }

    /**
     * 每个悬浮头部基准高度
     * @param headerHeight
     */
    public void setHeaderHeight(int headerHeight) {
        // Overrides the default of 120; if the first getItemOffsets has not run yet, a supplied
        // header view's measured height will replace this value.
        this.headerHeight = headerHeight;
    }


    /**
     * 悬浮头部标签的左边距
     * @param textPaddingLeft
     */
    public void setTextPaddingLeft(int textPaddingLeft) {
        this.textPaddingLeft = textPaddingLeft;
    }

    /**
     * 悬浮头部标签的字体大小
     * @param textSize
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Only the group-name paint changes; the status paint and txtYAxis keep their constructor
        // values.
        mHeaderTxtPaint.setTextSize(textSize);
    }

    /**
     * 悬浮头部标签的字体颜色
     * @param textColor
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        mHeaderTxtPaint.setColor(textColor);
    }

    /**
     * 悬浮头部的背景颜色
     * @param headerContentColor
     */
    public void setHeaderContentColor(int headerContentColor) {
        this.headerContentColor = headerContentColor;
        mHeaderContentPaint.setColor(headerContentColor);
    }
}
