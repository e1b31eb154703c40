/*
 * Two static lifecycle hooks with empty bodies; GlobalCleanup calls onInit.
 */
package com.taltavik.gamemanager;

public abstract class LifecycleHooks {

    public static void onInit()
    {
    }

    public static void onRelease()
    {
    }
}
