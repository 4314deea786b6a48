// Stand-in for MPAndroidChart 2.x: small working replacement written for this app; only the
// members the app calls. Draws the first data set's line (filled below when asked) over the
// visible x range, scaled between the left axis' min and max; a tap selects the entry nearest
// its x and tells the listener. Looks that are only configured are stored, not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {

    private LineData data;
    private OnChartValueSelectedListener listener;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean drawBorders;
    private int borderColor = 0xFF000000;
    private boolean highlightEnabled = true;
    private boolean touchEnabled = true;
    /**
     * These flags are stored and never read. MPAndroidChart pans and zooms on drag and pinch,
     * while this stub reacts only to a finger lift, treated as a tap.
     */
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private String description = "";
    private String noDataTextDescription;
    /** Widest x span shown at once; 0 shows all values. */
    private float visibleXRangeMax;
    /** The x index asked for the left edge. */
    private float lowX;
    private Highlight highlight;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Redraws after entries were added. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMax = maxXRange;
        invalidate();
    }

    /** Scrolls so that x index is the left edge, kept within the data. */
    public void moveViewToX(float xIndex) {
        lowX = xIndex;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    private LineDataSet firstSet() {
        LineDataSet set = data == null ? null : data.getDataSetByIndex(0);
        return set == null || set.getEntryCount() == 0 ? null : set;
    }

    /** Highest x index of the data: x labels or entries, whichever reach further. */
    private int maxX(LineDataSet set) {
        int max = data.getXValCount() - 1;
        for (Entry e : set.getEntries()) {
            max = Math.max(max, e.getXIndex());
        }
        return max;
    }

    /** The x span shown: the visible range maximum, at most the data's, at least 1. */
    private float span(LineDataSet set) {
        float all = Math.max(1, maxX(set));
        return visibleXRangeMax > 0 ? Math.min(visibleXRangeMax, all) : all;
    }

    /** The left edge: the x asked, kept between 0 and the last full window. */
    private float left(LineDataSet set) {
        return Math.max(0f, Math.min(lowX, maxX(set) - span(set)));
    }

    private float pixelX(float x, float left, float span) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (x - left) / span * w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(borderColor);
            canvas.drawRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom, paint);
        }
        LineDataSet set = firstSet();
        // With no data this stub draws nothing. MPAndroidChart instead shows its no-data text,
        // with noDataTextDescription below it.
        if (set == null) {
            return;
        }
        List<Entry> entries = set.getEntries();
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (Entry e : entries) {
            dataMin = Math.min(dataMin, e.getVal());
            dataMax = Math.max(dataMax, e.getVal());
        }
        float min = axisLeft.getMin(dataMin);
        float max = axisLeft.getMax(dataMax);
        float range = max - min == 0 ? 1f : max - min;
        float span = span(set);
        float left = left(set);

        canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
        path.reset();
        float firstX = 0;
        float lastX = 0;
        boolean started = false;
        for (Entry e : entries) {
            // one entry beyond each edge keeps the line running to the border
            if (e.getXIndex() < left - 1 || e.getXIndex() > left + span + 1) {
                continue;
            }
            float x = pixelX(e.getXIndex(), left, span);
            float y = bottom - (e.getVal() - min) / range * (bottom - top);
            if (!started) {
                path.moveTo(x, y);
                firstX = x;
                started = true;
            } else {
                path.lineTo(x, y);
            }
            lastX = x;
        }
        float density = getResources().getDisplayMetrics().density;
        if (started && set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(lastX, bottom);
            fill.lineTo(firstX, bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(path, paint);
        if (highlight != null && highlightEnabled) {
            float x = pixelX(highlight.getXIndex(), left, span);
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(density);
            canvas.drawLine(x, top, x, bottom, paint);
        }
        canvas.restore();
    }

    /** A tap selects the first data set's entry whose x index is nearest the tap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            select(event.getX());
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void select(float px) {
        LineDataSet set = highlightEnabled ? firstSet() : null;
        Entry nearest = null;
        if (set != null) {
            float span = span(set);
            float left = left(set);
            float w = getWidth() - getPaddingLeft() - getPaddingRight();
            float x = w <= 0 ? left : left + (px - getPaddingLeft()) / w * span;
            for (Entry e : set.getEntries()) {
                if (nearest == null
                        || Math.abs(e.getXIndex() - x) < Math.abs(nearest.getXIndex() - x)) {
                    nearest = e;
                }
            }
        }
        if (nearest == null) {
            highlight = null;
            invalidate();
            if (listener != null) {
                listener.onNothingSelected();
            }
            return;
        }
        highlight = new Highlight(nearest.getXIndex(), 0);
        invalidate();
        if (listener != null) {
            listener.onValueSelected(nearest, 0, highlight);
        }
    }
}
