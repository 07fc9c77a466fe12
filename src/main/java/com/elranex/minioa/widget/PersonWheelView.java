/*
 * Draws a disc split into six 60-degree coloured wedges and keeps it turning. onMeasure computes a
 * centred square whose side is the smaller measured dimension. Each draw paints the wedges from
 * mStart, then posts a task that advances mStart by 10 degrees and invalidates the view, so
 * drawing repeats about every 50 ms.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PersonWheelView extends View {
    private Paint mPaint;
    private int _width;
    private int _height;
    private int mCenterX = 0;
    private int mCenterY = 0;
    private int mDiameter;
    /**
     * Start angle of the first wedge in degrees, as Canvas.drawArc takes it (clockwise from three
     * o'clock); -30 centres the first wedge on that direction.
     */
    private int mStart = -30;
    private RectF mCircleRectf;
    private List<Integer> colorList;

    public PersonWheelView(Context context) {
        super(context);
        iniView();
    }

    public PersonWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public PersonWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    private void iniView() {
        colorList = new ArrayList<>();
        colorList.add(Color.rgb(53, 194, 209));
        colorList.add(Color.rgb(245, 199, 0));
        colorList.add(Color.rgb(255, 140, 157));
        colorList.add(Color.rgb(118, 174, 175));
        colorList.add(Color.rgb(149, 165, 124));
        colorList.add(Color.rgb(42, 109, 130));
        colorList.add(Color.rgb(64, 89, 128));
        colorList.add(Color.rgb(191, 134, 134));

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);//设置画笔风格
        mPaint.setStrokeWidth(5);//设置画笔宽度
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽高测量参数互换传入，再互换读取
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The two swaps cancel out, so _width still comes from widthMeasureSpec and _height from
        // heightMeasureSpec.
        _height = getMeasuredWidth();
        _width = getMeasuredHeight();
        setMeasuredDimension(_width, _height);

        //展示环直径
        mDiameter = Math.min(_width, _height);
        mCenterX = _width / 2;
        mCenterY = _height / 2;
        // Insets the longer side to make a centred square; for 400 by 300 the diameter is 300 and
        // the box runs from (50, 0) to (350, 300).
        int ltx = mCenterX - mDiameter / 2;
        int lty = mCenterY - mDiameter / 2;
        int rbx = _width - (_width - mDiameter) / 2;
        int rby = _height - (_height - mDiameter) / 2;
        mCircleRectf = new RectF(ltx, lty, rbx, rby);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);//消除锯齿
        int startAngle = mStart;
        final int colorSize = colorList.size();
        // Six 60-degree wedges cover the full circle; with eight colours the modulo never wraps,
        // so wedge i gets colour i.
        for (int i = 0; i < 6; i++) {
            mPaint.setColor(colorList.get(i % colorSize));
            canvas.drawArc(mCircleRectf, startAngle, 60, true, mPaint);
            startAngle += 60;
        }
        // Every draw schedules the next step, so the wheel turns 10 degrees per frame for as long
        // as it keeps being drawn.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mStart += 10;
                invalidate();
            }
        }, 50);
    }
}
