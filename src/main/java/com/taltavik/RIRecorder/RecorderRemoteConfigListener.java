/*
 * Implements the recorder's remote config listener with an empty callback, so state changes are
 * ignored.
 */
package com.taltavik.RIRecorder;

import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

class RecorderRemoteConfigListener implements RemoteConfigListener {
    @Override
    public void onRemoteConfigStateChanged(RemoteConfigManager.RemoteConfigState remoteConfigState) {
    }
}
