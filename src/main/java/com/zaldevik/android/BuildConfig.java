package com.zaldevik.android;

/**
 * Takes the place of the build-generated BuildConfig, which this source tree does not produce.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
