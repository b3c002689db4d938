// Stand-in for MPAndroidChart's MarkerView (v3 API): a layout drawn by the chart over the
// highlighted entry, moved by getOffset(). refreshContent lays the view out at its wrapped size;
// subclasses fill in their views first, then call it.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void refreshContent(Entry e, Highlight highlight) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Pixels from the highlighted point to the marker's top left corner. */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }
}
