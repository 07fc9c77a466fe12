/*
 * Stand-in for MPAndroidChart's (1.x API) PieChart: draws its data set as slices in the data set's
 * colours, with an optional hole and centre text, the slices' labels and values (as percentages
 * when asked), and a legend. A tap selects a slice; a drag turns the pie when rotation is on.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewParent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class PieChart extends Chart {

    private PieData mData;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private boolean mDrawHole = true;
    private String mCenterText = "";
    private boolean mDrawCenterText = true;
    private float mRotationAngle = 270f;
    private boolean mDrawXValues = true;
    private boolean mRotationEnabled = true;
    private boolean mUsePercentValues = false;

    private final RectF mCircleBox = new RectF();
    private final RectF mSliceBox = new RectF();
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    public PieChart(Context context) {
        super(context);
    }

    public void setData(PieData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
        invalidate();
    }

    /** The hole's radius as a percentage of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
        invalidate();
    }

    public void setCenterText(String text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
        invalidate();
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
        invalidate();
    }

    /** Whether each slice shows its x label. */
    public void setDrawXValues(boolean enabled) {
        mDrawXValues = enabled;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** Whether the slices' values are shown as percentages of the whole. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
        invalidate();
    }

    /** Grows the slices in; the pie follows the slower of the two times. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhases(durationMillisX, durationMillisY);
    }

    private PieDataSet dataSet() {
        return mData == null ? null : mData.getDataSet();
    }

    private float total() {
        float total = 0;
        for (Entry e : dataSet().getYVals()) {
            total += Math.abs(e.getVal());
        }
        return total;
    }

    private String xLabel(Entry e) {
        List<String> xVals = mData.getXVals();
        int i = e.getXIndex();
        return i >= 0 && i < xVals.size() ? xVals.get(i) : "";
    }

    @Override
    protected boolean hasData() {
        PieDataSet set = dataSet();
        return set != null && !set.getYVals().isEmpty() && total() > 0;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = dataSet();
        List<Entry> entries = set.getYVals();
        for (int i = 0; i < entries.size(); i++) {
            labels.add(xLabel(entries.get(i)));
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieDataSet set = dataSet();
        List<Entry> entries = set.getYVals();
        float total = total();
        float phase = Math.min(mPhaseX, mPhaseY);
        float shift = dp(8);

        mCenterX = content.centerX();
        mCenterY = content.centerY();
        mRadius = Math.max(0, Math.min(content.width(), content.height()) / 2f - shift);
        mCircleBox.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
        float holeRadius = mDrawHole ? mRadius * mHoleRadiusPercent / 100f : 0f;
        float gap = set.getSliceSpace();

        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / total * 360f * phase;
            float drawSweep = Math.max(0f, sweep - gap);
            boolean selected = mHighlight != null && mHighlight.getXIndex() == e.getXIndex();
            float dx = 0;
            float dy = 0;
            if (selected) {
                double mid = Math.toRadians(angle + sweep / 2f);
                dx = (float) (Math.cos(mid) * shift);
                dy = (float) (Math.sin(mid) * shift);
            }
            mFillPaint.setColor(set.getColor(i));
            mSliceBox.set(mCircleBox);
            mSliceBox.offset(dx, dy);
            canvas.drawArc(mSliceBox, angle + gap / 2f, drawSweep, true, mFillPaint);
            angle += sweep;
        }

        if (mDrawHole && holeRadius > 0) {
            mFillPaint.setColor(mHoleColor);
            canvas.drawCircle(mCenterX, mCenterY, holeRadius, mFillPaint);
        }

        drawSliceTexts(canvas, entries, total, phase, holeRadius);

        if (mDrawCenterText && mCenterText.length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(Color.DKGRAY);
            mTextPaint.setTextSize(sp(12));
            String[] lines = mCenterText.split("\n");
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float lineHeight = fm.descent - fm.ascent;
            float top = mCenterY - lines.length * lineHeight / 2f - fm.ascent;
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], mCenterX, top + i * lineHeight, mTextPaint);
            }
            mTextPaint.setTextSize(sp(10));
        }
    }

    private void drawSliceTexts(Canvas canvas, List<Entry> entries, float total, float phase, float holeRadius) {
        if (!mDrawXValues && !mDrawYValues) {
            return;
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float textRadius = holeRadius > 0 ? (mRadius + holeRadius) / 2f : mRadius * 0.65f;
        float angle = mRotationAngle;
        for (Entry e : entries) {
            float sweep = Math.abs(e.getVal()) / total * 360f * phase;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = mCenterX + (float) (Math.cos(mid) * textRadius);
            float y = mCenterY + (float) (Math.sin(mid) * textRadius);
            String value = mUsePercentValues
                    ? String.format("%.1f %%", Math.abs(e.getVal()) / total * 100f)
                    : formatValue(e.getVal());
            if (mDrawXValues && mDrawYValues) {
                canvas.drawText(xLabel(e), x, y - fm.descent, mTextPaint);
                canvas.drawText(value, x, y - fm.ascent, mTextPaint);
            } else if (mDrawXValues) {
                canvas.drawText(xLabel(e), x, y + lineHeight / 2f - fm.descent, mTextPaint);
            } else {
                canvas.drawText(value, x, y + lineHeight / 2f - fm.descent, mTextPaint);
            }
            angle += sweep;
        }
    }

    @Override
    protected Highlight getHighlightAt(float x, float y) {
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        double distance = Math.hypot(dx, dy);
        float holeRadius = mDrawHole ? mRadius * mHoleRadiusPercent / 100f : 0f;
        if (distance > mRadius || distance < holeRadius) {
            return null;
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float relative = ((touchAngle - mRotationAngle) % 360f + 360f) % 360f;
        List<Entry> entries = dataSet().getYVals();
        float total = total();
        float start = 0;
        for (Entry e : entries) {
            float sweep = Math.abs(e.getVal()) / total * 360f;
            if (relative >= start && relative < start + sweep) {
                return new Highlight(e.getXIndex(), 0);
            }
            start += sweep;
        }
        return null;
    }

    @Override
    protected Entry getEntry(Highlight h) {
        PieDataSet set = dataSet();
        return set == null ? null : set.getEntryForXIndex(h.getXIndex());
    }

    /** Turns the pie by the angle the finger swept round its centre. */
    @Override
    protected void onDragBy(float x, float y, float dx, float dy) {
        if (!mRotationEnabled) {
            return;
        }
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        double before = Math.atan2(y - dy - mCenterY, x - dx - mCenterX);
        double after = Math.atan2(y - mCenterY, x - mCenterX);
        mRotationAngle = (mRotationAngle + (float) Math.toDegrees(after - before)) % 360f;
        invalidate();
    }
}
