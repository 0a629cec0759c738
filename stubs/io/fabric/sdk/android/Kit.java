// Stand-in for Fabric's Kit (a Fabric SDK part, such as Crashlytics).
package io.fabric.sdk.android;

/**
 * Empty, unlike Fabric's Kit, which has abstract methods.
 */
public abstract class Kit {
}
