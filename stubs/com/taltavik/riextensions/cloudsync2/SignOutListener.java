/*
 * Stand-in for the riextensions sign-out callback.
 */
package com.taltavik.riextensions.cloudsync2;

public interface SignOutListener {
    void onSignOutComplete(boolean success);
}
