/*
 * Receives a push payload as string pairs and returns a boolean result.
 */
package com.melvinia.beacon.push.handler;

import java.util.Map;

public interface PushMessagingHandler {
    boolean handle(Map<String, String> message);
}
