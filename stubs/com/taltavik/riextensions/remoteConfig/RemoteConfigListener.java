/*
 * Stand-in for the riextensions remote config listener: the callbacks RemoteConfigManager fires.
 */
package com.taltavik.riextensions.remoteConfig;

public interface RemoteConfigListener {

    default void onRemoteConfigInitialized(RemoteConfigManager.RemoteConfigState remoteConfigState) {
    }

    default void onRemoteConfigFailed() {
    }

    default void onRemoteConfigStateChanged(RemoteConfigManager.RemoteConfigState remoteConfigState) {
    }

    default void onAppStart() {
    }

    default void trackViewEvent(String viewName, String screenName) {
    }
}
