// Stand-in for MPAndroidChart's Legend (v3 API). No legend is drawn; the flag is only kept.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
