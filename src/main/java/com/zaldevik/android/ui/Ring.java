package com.zaldevik.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldevik.android.model.Goal;
import com.zaldevik.android.util.UiUtils;

/**
 *
 * Ring is the circle that shows the progress of a goal as a filled arc, with the goal's icon on top.
 *
 */
@SuppressLint("ViewConstructor")
class Ring extends View {
    private Paint paint;
    private Goal goal;
    private RectF oval;

    /**
     * Constructing a Ring replaces whatever the parent held with this ring plus a new icon, so the
     * caller never adds the view itself.
     */
    public Ring(Context context, ViewGroup parent, Goal goal) {
        super(context);
        this.goal = goal;

        paint = new Paint();
        paint.setColor(goal.getColor());

        // The arc's bounds start one pixel beyond the view's top-left corner and span 91dp on each
        // side.
        oval = new RectF(-1, -1,
                UiUtils.dipsToPixels(91, this),
                UiUtils.dipsToPixels(91, this));

        // Remove old ring and icon if still present.
        parent.removeAllViews();

        // Show new ring.
        RelativeLayout.LayoutParams ringParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ringParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        setLayoutParams(ringParams);

        parent.addView(this);

        // Add an icon to the ring.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(UiUtils.dipsToPixels(81, this),
                UiUtils.dipsToPixels(81, this));
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        ImageView goalIcon = new ImageView(getContext());
        goalIcon.setImageResource(goal.overview.getIcon());
        goalIcon.setLayoutParams(iconParams);

        // The icon is added after the ring so it is drawn on top of the arc.
        parent.addView(goalIcon);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float angle = goal.getAngle();
        // A start of -90 degrees puts the arc's start at twelve o'clock, and it sweeps clockwise
        // by the goal's angle. With useCenter true it draws a filled wedge rather than a stroke.
        canvas.drawArc(oval, -90, angle, true, paint);
    }

}
