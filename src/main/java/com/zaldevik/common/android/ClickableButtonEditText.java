/*
 * Makes the right compound drawable of an EditText act as a tap target. On each finger lift it
 * compares the touch's x with the drawable's left edge, widened by the fuzz, and reports a click.
 * After consumeEvent it also cancels the event before the EditText handles it.
 */
package com.zaldevik.common.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText whose right drawable is a button: a touch released on it, within the fuzz in pixels,
 * goes to the DrawableClickListener. After consumeEvent() that touch does not also reach the text.
 */
public class ClickableButtonEditText extends EditText {

    private DrawableClickListener clickListener;
    private int fuzz = 0;
    private boolean consumeEvent = false;

    public ClickableButtonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    public void setFuzz(int fuzz) {
        this.fuzz = fuzz;
    }

    public void consumeEvent() {
        this.consumeEvent = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        // With width 500, right padding 20, drawable width 40 and fuzz 10, any lift at x 430 or
        // more counts as a click; the check does not bound x on the right or check y.
        if (event.getAction() == MotionEvent.ACTION_UP && right != null && clickListener != null
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width() - fuzz) {
            clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
            if (consumeEvent) {
                // ACTION_CANCEL keeps super from treating the lift as a tap on the text. The flag
                // is never reset, so every later click is cancelled too.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }
}
