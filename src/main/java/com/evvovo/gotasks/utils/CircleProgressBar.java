/*
 * Draws a circular progress indicator: a disc filled with grayColor and outlined in white, with an
 * arc in proColor on top whose sweep is mcurrent out of max. setCurrent stores the value and
 * requests a redraw. onMeasure caches the measured width, and onDraw uses it for both the centre
 * and the arc bounds, so the figure fills a square whose side is the view's width.
 */
package com.evvovo.gotasks.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 圆形的进度条
 */
public class CircleProgressBar extends View {

    private static final String TAG = "CircleProgressBar";
    private int mcurrent = 0;//当前进度
    private int max = 100;//最大进度
    /**
     * Stroke width in pixels, also used as the inset from the edges for both the radius and the
     * arc rectangle.
     */
    private float marcWidth = 8;//弧线的宽度
    public int proColor= Color.parseColor("#FF5D4F");
    private int grayColor=Color.parseColor("#F0F0F0");
    private float mwidth;
    private Paint mpaint;
    private RectF mrectF;
    private Rect mrect;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mpaint = new Paint();
        mpaint.setAntiAlias(true);//抗锯齿
        mrectF = new RectF();
        mrect=new Rect();
    }

    public void setCurrent(int current) {
        Log.e(TAG,"当前值："+current+"，最大值："+max);
        this.mcurrent = current;
        invalidate();//重绘
    }

    public void setMax(int Max) {
        // Only stores the value; the arc shows it on the next redraw, such as the one setCurrent
        // requests.
        max = Max;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mwidth = getMeasuredWidth();//取测量宽度

    }

    //绘图
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mpaint.setStrokeWidth(marcWidth);
        float x = mwidth / 2;
        float y = x;
        // The radius is inset by the full stroke width: for a width of 100 the centre is (50, 50)
        // and the radius 42, matching the arc rectangle from 8 to 92.
        float radius = x - marcWidth;

        //画灰色填充圆
        mpaint.setColor(grayColor);
        mpaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, radius, mpaint);

        //画一白色圆边
        mpaint.setColor(Color.WHITE);
        mpaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, radius, mpaint);

        //画进度条
        mpaint.setColor(proColor);
        mpaint.setStyle(Paint.Style.STROKE);
        mrectF.set(marcWidth, marcWidth, mwidth - marcWidth, mwidth - marcWidth);
        // Starts at -90 degrees (12 o'clock) and sweeps clockwise. The sweep uses integer
        // arithmetic, so 50 of 100 gives 180 degrees and 1 of 7 gives 51.
        canvas.drawArc(mrectF, -90, mcurrent * 360 / max, false, mpaint);


    }
}
