package com.zaldevik.common.android;

/**
 * Simple class to hold and define shared graphics properties like colors
 * and default font names for use in our views or background threads which
 * re-draw views or programatically structure/draw widgets
 */
public class GraphicsProperties {
    public static final int DEFAULT_SIZE=300;
    /**
     * Packed ARGB. The 0xAF alpha is 175/255, about 69% opaque, so the RT_* colors let the
     * background show through.
     */
    public static final int TRACK_START_GREEN=0xFF00BA00;
    public static final int RT_RED=0xAF701923;
    public static final int RT_GREEN=0xAF99D999;
    public static final int RT_BLUE=0xAF081970;
    public static final int RT_NEUTRAL=0xAF999999;
    public static final int RT_TITLE_COLOR=0xCC444444;
    public static final String FONT_ASSET="raw/Eurostile.ttf";
    public static final String BOLD_FONT_ASSET="raw/Eurostile LT Demi.ttf";
}
