// Stand-in for the Gimbal SDK's Beacon.
package com.gimbal.android;

public final class Beacon {
    private final String identifier;

    Beacon(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
