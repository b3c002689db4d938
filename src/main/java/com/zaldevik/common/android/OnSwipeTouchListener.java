/*
 * Turns horizontal flings on a view into calls to onSwipeRight or onSwipeLeft, which are empty
 * here, so a subclass overrides them. Each touch event goes to a GestureDetector whose listener
 * keeps a reference back to this object to call those methods.
 */
package com.zaldevik.common.android;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private static final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        final OnSwipeTouchListener owner;
        GestureListener(OnSwipeTouchListener owner)  {
            super();
            this.owner = owner;
        }

        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public final boolean onDown(MotionEvent e) {
            // Claiming the down event is what lets the detector go on to report the fling.
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // Only mostly-horizontal flings over 100 pixels at over 100 pixels per second count:
            // 150 px right at 300 px/s calls onSwipeRight, while a vertical or shorter fling
            // returns false.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        owner.onSwipeRight();
                    } else {
                        owner.onSwipeLeft();
                    }
                    result = true;
                }
            }
            return result;
        }
    }

    public OnSwipeTouchListener(Context ctx){
        gestureDetector = new GestureDetector(ctx, new GestureListener(this));
    }

    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
