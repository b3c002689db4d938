/*
 * Test helper that finds a view in a screen by its exact string-resource text and clicks it,
 * failing the test if none shows that text.
 */
package com.zaldevik.common.android;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/** Test helpers for the older screens. */
final class OlderScreens {
    private OlderScreens() {
    }

    /** Taps the view that shows just this text. */
    static void click(Activity screen, int text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // findViewsWithText matches any view whose text contains the string, ignoring case, so
            // this check keeps only an exact match.
            if (((TextView) v).getText().toString().equals(screen.getString(text))) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + screen.getString(text));
    }
}
