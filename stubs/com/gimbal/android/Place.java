// Stand-in for the Gimbal SDK's Place (a geofenced place).
package com.gimbal.android;

public final class Place {
    private final String identifier;

    Place(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
