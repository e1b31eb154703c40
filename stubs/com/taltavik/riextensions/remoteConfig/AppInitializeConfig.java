/*
 * Stand-in for the riextensions app-initialise settings: only the network timeout is read.
 */
package com.taltavik.riextensions.remoteConfig;

public class AppInitializeConfig {
    private static final AppInitializeConfig instance = new AppInitializeConfig();
    /** Milliseconds; the bundle requests of AssetsBundleManager use it. */
    public int connectionTimeout = 15000;

    public static AppInitializeConfig getInstance() {
        return instance;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }
}
