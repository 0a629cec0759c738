// Stand-in for Fabric (io.fabric.sdk.android): starts kits once per process.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {
    private static Fabric singleton;
    private final Map<Class<? extends Kit>, Kit> kits = new HashMap<>();

    /** The first call starts the kits; later calls change nothing. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits)
                singleton.kits.put(kit.getClass(), kit);
        }
        return singleton;
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        // Gives null before with is called, unlike Fabric, which throws IllegalStateException.
        return singleton == null ? null : type.cast(singleton.kits.get(type));
    }
}
