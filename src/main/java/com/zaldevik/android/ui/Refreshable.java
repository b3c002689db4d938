/*
 * Hooks a screen exposes to clean up, reload, or user-refresh its data.
 */
package com.zaldevik.android.ui;

public interface Refreshable {
    void cleanupData();
    void refreshViewModel();
    void userInitiatedRefresh();
}
