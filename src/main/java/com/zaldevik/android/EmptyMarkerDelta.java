/*
 * Empty final class with no members, fields or methods.
 */
package com.zaldevik.android;

public final class EmptyMarkerDelta {
}
