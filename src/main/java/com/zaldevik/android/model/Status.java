package com.zaldevik.android.model;

/**
 * Status of a resource that is provided to the UI.
 */
public enum Status {
    /**
     * Only ERROR carries a message when built through the Resource factories.
     */
    SUCCESS,
    ERROR,
    LOADING
}
