/*
 * A TextView whose content area is made square after the normal measurement: the larger content
 * side shrinks to match the smaller one, and the padding on each side is added back unchanged.
 */
package com.zaldevik.common.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

class SquareTextView
        extends TextView {

    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attribute_set) {
        super(context, attribute_set);
    }

    public SquareTextView(Context context, AttributeSet attribute_set, int default_style) {
        super(context, attribute_set, default_style);
    }

    public SquareTextView(Context context, AttributeSet attribute_set, int default_style, int default_style_res) {
        super(context, attribute_set, default_style, default_style_res);
    }

    @Override
    protected void onMeasure(int width, int height) {
        super.onMeasure(width, height);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Content sides exclude padding; for example, measured 120x80 with padding 10 on every
        // side gives 100 and 60, so the view becomes 80x80.
        int r = w - getPaddingLeft() - getPaddingRight();
        int b = h - getPaddingTop() - getPaddingBottom();

        // Use the smaller content side for both dimensions
        int d = r > b ? b : r;

        setMeasuredDimension(
                getPaddingLeft() + d + getPaddingRight(),
                getPaddingTop() + d + getPaddingBottom());
    }

}
