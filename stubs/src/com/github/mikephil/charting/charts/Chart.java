/*
 * Stand-in for MPAndroidChart's (1.x API) Chart base view: what PieChart and BarChart share. It
 * holds the description, the legend, the selected value and the listener told about taps, runs
 * the grow-in animation, and draws the legend and description plainly on a Canvas.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.Legend;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart extends View {

    private String mDescription = "";
    protected boolean mDrawYValues = true;
    protected boolean mDrawLegend = true;
    private final Legend mLegend = new Legend();
    private OnChartValueSelectedListener mSelectionListener;
    protected Highlight mHighlight;

    /** Animation phases, 0..1: how far the values have grown in along x and y. */
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF mContentRect = new RectF();

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mMoved;

    protected Chart(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(sp(10));
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    protected float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
        invalidate();
    }

    public void setDrawYValues(boolean enabled) {
        mDrawYValues = enabled;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Selects the first given value; null or an empty array clears the selection. */
    public void highlightValues(Highlight[] highs) {
        // MPAndroidChart keeps and draws every highlight in the array, while this stub keeps only
        // the first one and drops the rest.
        mHighlight = highs == null || highs.length == 0 ? null : highs[0];
        invalidate();
    }

    /** Grows the values in from zero over the given times (milliseconds). */
    protected void animatePhases(int durationMillisX, int durationMillisY) {
        if (durationMillisX > 0) {
            mPhaseX = 0f;
            ValueAnimator x = ValueAnimator.ofFloat(0f, 1f);
            x.setDuration(durationMillisX);
            x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mPhaseX = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            x.start();
        }
        if (durationMillisY > 0) {
            mPhaseY = 0f;
            ValueAnimator y = ValueAnimator.ofFloat(0f, 1f);
            y.setDuration(durationMillisY);
            y.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mPhaseY = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            y.start();
        }
    }

    /** Whether there is anything to draw. */
    protected abstract boolean hasData();

    /** The legend's entries: one label and one colour each. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    /** Draws the values inside the given area. */
    protected abstract void drawChart(Canvas canvas, RectF content);

    /** The value drawn at (x, y), or null. */
    protected abstract Highlight getHighlightAt(float x, float y);

    /** The entry a highlight points at, or null. */
    protected abstract Entry getEntry(Highlight h);

    /** A drag of the chart by (dx, dy) since the last call; nothing by default. */
    protected void onDragBy(float x, float y, float dx, float dy) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mContentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // With no data this stub draws nothing at all, whereas MPAndroidChart writes a no-data
        // message across the middle of the view.
        if (!hasData()) {
            return;
        }
        if (mDrawLegend) {
            drawLegend(canvas, mContentRect);
        }
        drawChart(canvas, mContentRect);
        if (mDescription.length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setColor(Color.DKGRAY);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(4),
                    getHeight() - getPaddingBottom() - dp(4), mTextPaint);
        }
    }

    /** Draws the legend at its position and takes the room it needs off the content area. */
    private void drawLegend(Canvas canvas, RectF content) {
        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        collectLegend(labels, colors);
        if (labels.isEmpty()) {
            return;
        }
        float form = dp(mLegend.getFormSize());
        float formToText = dp(4);
        float xSpace = dp(mLegend.getXEntrySpace());
        float ySpace = dp(mLegend.getYEntrySpace());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setColor(Color.DKGRAY);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float rowHeight = Math.max(textHeight, form);

        if (mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
            float maxText = 0;
            for (String label : labels) {
                maxText = Math.max(maxText, mTextPaint.measureText(label == null ? "" : label));
            }
            float columnWidth = form + formToText + maxText;
            float left = content.right - columnWidth - xSpace;
            float total = labels.size() * rowHeight + (labels.size() - 1) * ySpace;
            float top = content.centerY() - total / 2f;
            for (int i = 0; i < labels.size(); i++) {
                float rowTop = top + i * (rowHeight + ySpace);
                drawLegendEntry(canvas, left, rowTop, rowHeight, form, formToText, labels.get(i), colors.get(i), fm);
            }
            content.right = left - xSpace;
        } else {
            float width = content.width();
            float x = 0;
            int rows = 1;
            float[] xs = new float[labels.size()];
            int[] rowOf = new int[labels.size()];
            for (int i = 0; i < labels.size(); i++) {
                String label = labels.get(i) == null ? "" : labels.get(i);
                float w = form + formToText + mTextPaint.measureText(label);
                if (x > 0 && x + w > width) {
                    x = 0;
                    rows++;
                }
                xs[i] = x;
                rowOf[i] = rows - 1;
                x += w + xSpace;
            }
            float total = rows * rowHeight + (rows - 1) * ySpace;
            float top = content.bottom - total - dp(2);
            for (int i = 0; i < labels.size(); i++) {
                float rowTop = top + rowOf[i] * (rowHeight + ySpace);
                drawLegendEntry(canvas, content.left + xs[i], rowTop, rowHeight, form, formToText, labels.get(i),
                        colors.get(i), fm);
            }
            content.bottom = top - ySpace;
        }
    }

    private void drawLegendEntry(Canvas canvas, float left, float top, float rowHeight, float form,
                                 float formToText, String label, int color, Paint.FontMetrics fm) {
        mFillPaint.setColor(color);
        float formTop = top + (rowHeight - form) / 2f;
        // The legend form is always a filled square here, whereas MPAndroidChart draws whichever
        // form its Legend is set to, such as a circle or a line.
        canvas.drawRect(left, formTop, left + form, formTop + form, mFillPaint);
        float baseline = top + (rowHeight - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        canvas.drawText(label == null ? "" : label, left + form + formToText, baseline, mTextPaint);
    }

    /** A number as the charts write it: whole numbers without decimals, others with one. */
    protected static String formatValue(float value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e9) {
            return String.valueOf((long) value);
        }
        return String.format("%.1f", value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mMoved && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved) {
                    onDragBy(event.getX(), event.getY(), event.getX() - mDownX, event.getY() - mDownY);
                    mDownX = event.getX();
                    mDownY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    performClick();
                    selectAt(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void selectAt(float x, float y) {
        Highlight h = hasData() ? getHighlightAt(x, y) : null;
        Entry e = h == null ? null : getEntry(h);
        if (e == null) {
            mHighlight = null;
            invalidate();
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
            return;
        }
        mHighlight = h;
        invalidate();
        if (mSelectionListener != null) {
            mSelectionListener.onValueSelected(e, h.getDataSetIndex());
        }
    }
}
