package com.zaldevik.android.inject;

/**
 * Marker interface for activities and fragments that need to be injected
 */
public interface Injectable {
}
