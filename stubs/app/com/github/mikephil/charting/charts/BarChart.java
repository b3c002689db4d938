// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting, v3 API), which no registry
// here serves. Only what ui/HomeFragment uses. A plain View that keeps the data given to it and
// draws it plainly: a solid bar per entry, the x axis limit lines and the axis lines the axes
// enable. Bars outside the x range are clipped. A tap highlights the nearest bar and draws the
// marker over it, refreshed with that entry; a tap on the highlighted bar hides it again. No
// zooming, scrolling, grid lines, labels, legend or description are drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String noDataText = "No chart data available.";
    private String description;
    private boolean drawGridBackground;
    private boolean scaleEnabled = true;
    private MarkerView marker;
    private BarEntry highlightedEntry;
    private Highlight highlight;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    // Value ranges, set by computeRanges().
    private float xMin, xMax, yMin, yMax;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The flag is stored, but onDraw never paints a grid background, unlike MPAndroidChart, which
     * fills the content area when it is set.
     */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
        if (highlight != null) marker.refreshContent(highlightedEntry, highlight);
    }

    public void setData(BarData data) {
        this.data = data;
        highlightedEntry = null;
        highlight = null;
        invalidate();
    }

    public void clear() {
        setData(null);
    }

    private boolean hasEntries() {
        return data != null && !data.getDataSet().getEntries().isEmpty();
    }

    /** x spans the bars unless the x axis fixes it; y runs from zero (or below) to the top bar + 10%. */
    private void computeRanges() {
        float half = data.getBarWidth() / 2;
        float low = 0, high = 0;
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        for (BarEntry e : data.getDataSet().getEntries()) {
            xMin = Math.min(xMin, e.getX() - half);
            xMax = Math.max(xMax, e.getX() + half);
            low = Math.min(low, e.getY());
            high = Math.max(high, e.getY());
        }
        if (xAxis.getAxisMinimum() != null) xMin = xAxis.getAxisMinimum();
        if (xAxis.getAxisMaximum() != null) xMax = xAxis.getAxisMaximum();
        float range = high > low ? high - low : 1;
        yMin = low - range * axisLeft.getSpaceBottom() / 100;
        // The top margin is fixed at 10% of the range. MPAndroidChart instead takes it from the
        // axis's space-top setting.
        yMax = high + range * 0.1f;
    }

    private float pixelX(float x) {
        return offsetLeft + (x - xMin) / (xMax - xMin) * (getWidth() - offsetLeft - offsetRight);
    }

    private float pixelY(float y) {
        return getHeight() - offsetBottom - (y - yMin) / (yMax - yMin) * (getHeight() - offsetTop - offsetBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        if (!hasEntries()) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeRanges();
        float left = offsetLeft, top = offsetTop;
        float right = getWidth() - offsetRight, bottom = getHeight() - offsetBottom;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        List<BarEntry> entries = data.getDataSet().getEntries();
        float half = data.getBarWidth() / 2;
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(pixelX(e.getX() - half), pixelY(Math.max(e.getY(), 0)),
                    pixelX(e.getX() + half), pixelY(Math.min(e.getY(), 0)), paint);
        }
        paint.setStrokeWidth(density);
        paint.setColor(Color.RED);
        for (LimitLine limitLine : xAxis.getLimitLines()) {
            float x = pixelX(limitLine.getLimit());
            canvas.drawLine(x, top, x, bottom, paint);
        }
        canvas.restore();

        paint.setColor(Color.GRAY);
        if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(left, bottom, right, bottom, paint);
        if (axisLeft.isDrawAxisLineEnabled()) canvas.drawLine(left, top, left, bottom, paint);
        if (axisRight.isDrawAxisLineEnabled()) canvas.drawLine(right, top, right, bottom, paint);

        if (marker != null && highlight != null) {
            // Moved by the marker's offset, but kept inside the view as far as it fits.
            MPPointF offset = marker.getOffset();
            float x = Math.max(0, Math.min(pixelX(highlight.getX()) + offset.x, getWidth() - marker.getWidth()));
            float y = Math.max(0, Math.min(pixelY(highlight.getY()) + offset.y, getHeight() - marker.getHeight()));
            canvas.save();
            canvas.translate(x, y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasEntries()) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            computeRanges();
            float x = xMin + (event.getX() - offsetLeft) / (getWidth() - offsetLeft - offsetRight) * (xMax - xMin);
            BarEntry nearest = null;
            for (BarEntry e : data.getDataSet().getEntries()) {
                if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) nearest = e;
            }
            if (nearest == highlightedEntry) {
                highlightedEntry = null;
                highlight = null;
            } else {
                highlightedEntry = nearest;
                highlight = new Highlight(nearest.getX(), nearest.getY());
                if (marker != null) marker.refreshContent(nearest, highlight);
            }
            invalidate();
            performClick();
        }
        return true;
    }
}
