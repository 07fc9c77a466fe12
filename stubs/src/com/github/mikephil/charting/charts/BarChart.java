/*
 * Stand-in for MPAndroidChart's (1.x API) BarChart: draws its data sets as flat bars grouped by x
 * label, with optional values over the bars, x labels below, y labels at the left, grid lines,
 * bar shadows and a legend. A tap selects a bar. It does not draw 3D bars and does not zoom.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.XLabels;

import java.util.List;

public class BarChart extends Chart {

    private static final int Y_LABEL_COUNT = 5;

    private BarData mData;
    private final XLabels mXLabels = new XLabels();
    private boolean m3DEnabled = false;
    private boolean mPinchZoom = false;
    private boolean mDrawBarShadow = true;
    private boolean mDrawGridBackground = true;
    private boolean mDrawHorizontalGrid = true;
    private boolean mDrawVerticalGrid = true;
    private boolean mDrawYLabels = true;

    private final Paint mLinePaint = new Paint();
    private final RectF mPlot = new RectF();
    private float mYMin;
    private float mYMax;

    public BarChart(Context context) {
        super(context);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(1f);
    }

    public void setData(BarData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public XLabels getXLabels() {
        return mXLabels;
    }

    /** Kept for the callers; the bars are always drawn flat. */
    public void set3DEnabled(boolean enabled) {
        m3DEnabled = enabled;
    }

    /** Kept for the callers; the chart does not zoom. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        mDrawHorizontalGrid = enabled;
        invalidate();
    }

    public void setDrawVerticalGrid(boolean enabled) {
        mDrawVerticalGrid = enabled;
        invalidate();
    }

    public void setDrawYLabels(boolean enabled) {
        mDrawYLabels = enabled;
        invalidate();
    }

    public void setDrawLegend(boolean enabled) {
        mDrawLegend = enabled;
        invalidate();
    }

    /** Grows the bars up from the x axis over the given time. */
    public void animateY(int durationMillis) {
        animatePhases(0, durationMillis);
    }

    private int xCount() {
        int count = mData.getXVals().size();
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getYVals()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    @Override
    protected boolean hasData() {
        if (mData == null) {
            return false;
        }
        for (BarDataSet set : mData.getDataSets()) {
            if (set != null && !set.getYVals().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (BarDataSet set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        List<BarDataSet> sets = mData.getDataSets();
        mYMin = 0;
        mYMax = 0;
        for (BarDataSet set : sets) {
            for (BarEntry e : set.getYVals()) {
                mYMin = Math.min(mYMin, e.getVal());
                mYMax = Math.max(mYMax, e.getVal());
            }
        }
        if (mYMax == mYMin) {
            mYMax = mYMin + 1;
        }

        mTextPaint.setColor(Color.DKGRAY);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float yLabelWidth = 0;
        if (mDrawYLabels) {
            yLabelWidth = Math.max(mTextPaint.measureText(formatValue(mYMax)),
                    mTextPaint.measureText(formatValue(mYMin))) + dp(6);
        }
        mPlot.set(content.left + yLabelWidth, content.top + (mDrawYValues ? textHeight + dp(2) : dp(4)),
                content.right - dp(4), content.bottom - textHeight - dp(4));
        if (mPlot.width() <= 0 || mPlot.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mFillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mPlot, mFillPaint);
        }
        int xCount = xCount();
        float slot = mPlot.width() / xCount;
        if (mDrawHorizontalGrid || mDrawYLabels) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= Y_LABEL_COUNT; i++) {
                float value = mYMin + (mYMax - mYMin) * i / Y_LABEL_COUNT;
                float y = yFor(value);
                if (mDrawHorizontalGrid) {
                    canvas.drawLine(mPlot.left, y, mPlot.right, y, mLinePaint);
                }
                if (mDrawYLabels) {
                    canvas.drawText(formatValue(value), mPlot.left - dp(3), y - (fm.ascent + fm.descent) / 2f, mTextPaint);
                }
            }
        }
        if (mDrawVerticalGrid) {
            for (int i = 0; i <= xCount; i++) {
                float x = mPlot.left + i * slot;
                canvas.drawLine(x, mPlot.top, x, mPlot.bottom, mLinePaint);
            }
        }

        float groupWidth = slot * 0.8f;
        float barWidth = groupWidth / Math.max(1, sets.size());
        float zeroY = yFor(0);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            List<BarEntry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float left = mPlot.left + e.getXIndex() * slot + slot * 0.1f + s * barWidth;
                float right = left + barWidth;
                if (mDrawBarShadow) {
                    mFillPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, mPlot.top, right, mPlot.bottom, mFillPaint);
                }
                float top = zeroY + (yFor(e.getVal()) - zeroY) * mPhaseY;
                mFillPaint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, zeroY), right, Math.max(top, zeroY), mFillPaint);
                if (mHighlight != null && mHighlight.getDataSetIndex() == s && mHighlight.getXIndex() == e.getXIndex()) {
                    mFillPaint.setColor(Color.argb(90, 0, 0, 0));
                    canvas.drawRect(left, Math.min(top, zeroY), right, Math.max(top, zeroY), mFillPaint);
                }
                if (mDrawYValues) {
                    mTextPaint.setColor(Color.DKGRAY);
                    canvas.drawText(formatValue(e.getVal() * mPhaseY), (left + right) / 2f,
                            Math.min(top, zeroY) - fm.descent - dp(1), mTextPaint);
                }
            }
        }

        drawXLabels(canvas, slot, fm);
    }

    private void drawXLabels(Canvas canvas, float slot, Paint.FontMetrics fm) {
        List<String> xVals = mData.getXVals();
        if (xVals.isEmpty()) {
            return;
        }
        float widest = 0;
        for (String label : xVals) {
            widest = Math.max(widest, mTextPaint.measureText(label == null ? "" : label));
        }
        float gap = mXLabels.getSpaceBetweenLabels() * mTextPaint.measureText("a");
        int step = Math.max(1, (int) Math.ceil((widest + gap) / slot));
        boolean center = mXLabels.isCenterXLabelText();
        mTextPaint.setTextAlign(center ? Paint.Align.CENTER : Paint.Align.LEFT);
        mTextPaint.setColor(Color.DKGRAY);
        // The x labels always sit below the plot in this stub, whereas MPAndroidChart's XLabels
        // put them above it by default and can be moved to other positions.
        float baseline = mPlot.bottom + dp(2) - fm.ascent;
        for (int i = 0; i < xVals.size(); i += step) {
            float x = mPlot.left + i * slot + (center ? slot / 2f : 0f);
            canvas.drawText(xVals.get(i) == null ? "" : xVals.get(i), x, baseline, mTextPaint);
        }
    }

    private float yFor(float value) {
        return mPlot.bottom - (value - mYMin) / (mYMax - mYMin) * mPlot.height();
    }

    @Override
    protected Highlight getHighlightAt(float x, float y) {
        if (mData == null || !mPlot.contains(x, y)) {
            return null;
        }
        List<BarDataSet> sets = mData.getDataSets();
        int xCount = xCount();
        float slot = mPlot.width() / xCount;
        int xIndex = (int) ((x - mPlot.left) / slot);
        float inGroup = x - (mPlot.left + xIndex * slot + slot * 0.1f);
        float barWidth = slot * 0.8f / Math.max(1, sets.size());
        if (inGroup < 0 || inGroup >= barWidth * sets.size()) {
            return null;
        }
        int dataSetIndex = (int) (inGroup / barWidth);
        return new Highlight(xIndex, dataSetIndex);
    }

    @Override
    protected Entry getEntry(Highlight h) {
        BarDataSet set = mData == null ? null : mData.getDataSetByIndex(h.getDataSetIndex());
        return set == null ? null : set.getEntryForXIndex(h.getXIndex());
    }
}
