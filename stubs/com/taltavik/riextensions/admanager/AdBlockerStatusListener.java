/*
 * Stand-in for the riextensions ad SDK's ad-blocker check callback.
 */
package com.taltavik.riextensions.admanager;

public interface AdBlockerStatusListener {
    void onAdBlockerStatus(boolean statusOfAdBlocker);
}
