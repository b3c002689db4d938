package com.zaldevik.android.ui;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.zaldevik.android.R;
import com.zaldevik.android.model.Activity;

/**
 * Marker drawn over a highlighted bar, showing the entry's y value as hours and minutes.
 */
public class MyMarkerView extends MarkerView {

    private TextView textView;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // find your layout components
        textView = findViewById(R.id.chartHighlightedValue);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // y is truncated to long, so any fractional part is dropped before formatting.
        String timeSpentCategory = Activity.formatTimeAsHourAndMinutes((long)e.getY());
        textView.setText(timeSpentCategory);
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // this will center the marker-view horizontally
        return new MPPointF(-(getWidth() / 2), -300);
    }
}
