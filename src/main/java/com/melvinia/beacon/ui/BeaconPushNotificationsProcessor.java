/*
 * Routes incoming push payloads. A payload recognised as a Beacon notification is recorded in
 * telemetry and passed to the injected handler, and the handler's boolean becomes the result. Any
 * other payload is logged as a warning and yields false.
 */
package com.melvinia.beacon.ui;

import android.content.Context;

import com.melvinia.beacon.core.sdk.base.Injector;
import com.melvinia.beacon.core.sdk.base.Telemetry;
import com.melvinia.beacon.push.handler.PushMessagingHandler;
import com.melvinia.beacon.internal.domain.model.BeaconNotification;

import java.util.Map;

import kotlin.Lazy;

import timber.log.Timber;

public class BeaconPushNotificationsProcessor {

    /**
     * Lazy, so the handler is only resolved by getValue when the first Beacon message arrives.
     */
    private Lazy<PushMessagingHandler> pushMessagingHandlerLazy = Injector
            .inject(PushMessagingHandler.class);

    /**
     * Static, so callers can test a payload without a processor instance.
     */
    public static Boolean isBeaconNotification(Map<String, String> message) {
        return BeaconNotification.Companion
                .isBeaconNotification(message);
    }

    public boolean process(
            Context context,
            Map<String, String> message
    ) {
        if (isBeaconNotification(message)) {

            Telemetry.Companion telemetry = Telemetry.Companion;
            // Tracked before handing off, so the event is recorded whatever the handler returns.
            telemetry.track(
                    context, telemetry.createPushMessageReceivedEvent());

            return pushMessagingHandlerLazy
                    .getValue()
                    .handle(message);
        }
        Timber.w(
                "Can't process notification as it is not a Beacon Notification"
        );
        return false;
    }
}
