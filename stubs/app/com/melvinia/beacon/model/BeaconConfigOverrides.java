// Stand-in for the help-desk SDK's BeaconConfigOverrides (com.melvinia.beacon.model), part of a
// hosted support service that cannot be had. The one constructor util/BeaconHelp calls: three
// switches, a fourth setting (it passes null; its type is unknown, hence Object) and a colour
// such as "#F5F0D8". The values are only kept.
package com.melvinia.beacon.model;

public class BeaconConfigOverrides {

    private final Boolean first;
    private final Boolean second;
    private final Boolean third;
    private final Object fourth;
    private final String color;

    public BeaconConfigOverrides(Boolean first, Boolean second, Boolean third, Object fourth, String color) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.color = color;
    }
}
