package com.zaldevik.common.android;

/**
 * Just a simple interface to set a listener on for interactions with the drawable elements
 * within a TextView.
 */
public interface DrawableClickListener {
    public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT };
    /**
     * Called with the compound drawable that was tapped.
     */
    public void onClick( DrawablePosition target );
}
