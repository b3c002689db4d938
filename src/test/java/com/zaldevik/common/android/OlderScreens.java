package com.zaldevik.common.android;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/** Test helpers for the older screens. */
final class OlderScreens {
    private OlderScreens() {
    }

    /** Taps the view that shows this text. */
    static void click(Activity screen, int text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
