// Stand-in for the help-desk SDK's Beacon (com.melvinia.beacon), a hosted support service that
// cannot be had. Only what util/BeaconHelp uses: it keeps the beacon id, the config overrides and
// the logged-in email; ui/BeaconActivity shows the email.
package com.melvinia.beacon;

import com.melvinia.beacon.model.BeaconConfigOverrides;

public class Beacon {

    private static BeaconConfigOverrides configOverrides;
    private static String email;

    private final String beaconId;

    private Beacon(String beaconId) {
        this.beaconId = beaconId;
    }

    public static void setConfigOverrides(BeaconConfigOverrides overrides) {
        configOverrides = overrides;
    }

    public static void login(String email) {
        Beacon.email = email;
    }

    /** The email of the last login, or null. */
    public static String getEmail() {
        return email;
    }

    public static class Builder {

        private String beaconId;

        public Builder() {
        }

        public Builder withBeaconId(String beaconId) {
            this.beaconId = beaconId;
            return this;
        }

        public Beacon build() {
            return new Beacon(beaconId);
        }
    }
}
