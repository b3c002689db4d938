/*
 * Checked exception with the four standard constructors; CloudNotificationIntentService catches it
 * when a cloud message fails to parse.
 */
package com.zaldevik.common.android;

public class CloudNotificationException extends Exception {
	public CloudNotificationException() {
		super();
	}
	public CloudNotificationException(String message) {
		super(message);
	}
	public CloudNotificationException(Throwable cause) {
		super(cause);
	}
	public CloudNotificationException(String message, Throwable cause) {
		super(message, cause);
	}
}
