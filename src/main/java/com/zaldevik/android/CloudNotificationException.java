/*
 * Checked exception that carries only a message, for cloud notification errors.
 */
package com.zaldevik.android;

class CloudNotificationException extends Exception {

    public CloudNotificationException(String message) {
        super(message);
    }
}
