/*
 * Background thread that prints a connecting message when the stored "shouldConnectGPGS" flag is
 * true or fewer than 4 launches have happened, then clears Game.isGpgsConnecting.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;

class GpgsConnectThread extends Thread {

    @Override
    public void run() {
        boolean shouldToConnect = Boolean.parseBoolean(Storage.getString("shouldConnectGPGS", "true"));
        if (shouldToConnect || ExtensionManager.launchCount < 4) {
            System.out.print("connecting. gpgs...................");
        }
        Game.isGpgsConnecting = false;
    }
}
