// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting, 1.x API), which no registry
// here serves. Only what common/HomeActivity uses. A plain View that draws the entries it is given
// as a ring of solid slices, clockwise from the rotation angle, each as wide as its share of the
// total less the slice space, around a hole of the hole colour with the centre text in it, and the
// description at the bottom right. A tap on a slice highlights it (drawn further out) and tells
// the listener; a tap on the highlighted slice, in the hole or off the pie clears it. Neither
// animation, rotation by touch, a legend nor value labels are drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private OnChartValueSelectedListener listener;
    private int holeColor = Color.WHITE;
    // Radii in percent of the pie's radius; text sizes in dp.
    private float holeRadius = 50, transparentCircleRadius = 55;
    private float centerTextSize = 12, descriptionTextSize = 9;
    private float rotationAngle = 270;
    private String centerText, description;
    // Index of the highlighted entry, or -1.
    private int highlighted = -1;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    public void setCenterTextSize(float dp) {
        centerTextSize = dp;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setDescriptionTextSize(float dp) {
        descriptionTextSize = dp;
    }

    /** Degrees clockwise from 3 o'clock where the first slice starts. */
    public void setRotationAngle(float degrees) {
        rotationAngle = degrees;
    }

    /** Value labels are never drawn here. */
    public void setDrawXValues(boolean enabled) {
    }

    public void setDrawYValues(boolean enabled) {
    }

    public void setDrawLegend(boolean enabled) {
    }

    /** The pie never turns by touch here. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** Drawn at once, without animation. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    /** Highlights the entry at the first highlight's x index; null or none clears it. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? -1 : (int) highs[0].getX();
        invalidate();
    }

    private float total() {
        float total = 0;
        for (Entry e : data.getDataSet().getEntries()) total += e.getVal();
        return total;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without data this stub draws nothing, where the library's chart shows its no-data text
        // instead.
        if (data == null || total() <= 0) return;
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = total(), angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / total * 360;
            float sliceR = i == highlighted ? r / 0.9f : r;
            paint.setColor(set.getColor(i));
            if (sweep > set.getSliceSpace()) {
                canvas.drawArc(new RectF(cx - sliceR, cy - sliceR, cx + sliceR, cy + sliceR),
                        angle + set.getSliceSpace() / 2, sweep - set.getSliceSpace(), true, paint);
            }
            angle += sweep;
        }
        paint.setColor(0x60FFFFFF);
        canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100, paint);
        paint.setColor(holeColor);
        canvas.drawCircle(cx, cy, r * holeRadius / 100, paint);
        paint.setColor(Color.DKGRAY);
        if (centerText != null) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(centerTextSize * density);
            canvas.drawText(centerText, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
        if (description != null && !description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(descriptionTextSize * density);
            canvas.drawText(description, getWidth() - 4 * density, getHeight() - 4 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every ACTION_UP counts as a tap here, even the end of a drag; the library selects a
        // slice only on a single tap.
        if (data == null || total() <= 0 || event.getAction() != MotionEvent.ACTION_UP) return true;
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        double distance = Math.hypot(dx, dy);
        int hit = -1;
        if (distance <= radius() && distance >= radius() * holeRadius / 100) {
            // Clockwise degrees from the first slice's start.
            double angle = ((Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle) % 360 + 720) % 360;
            List<Entry> entries = data.getDataSet().getEntries();
            float end = 0;
            for (int i = 0; i < entries.size() && hit < 0; i++) {
                end += entries.get(i).getVal() / total() * 360;
                if (angle < end) hit = i;
            }
        }
        highlighted = hit == highlighted ? -1 : hit;
        invalidate();
        performClick();
        if (listener != null) {
            if (highlighted < 0) listener.onNothingSelected();
            else listener.onValueSelected(data.getDataSet().getEntries().get(highlighted), 0);
        }
        return true;
    }
}
