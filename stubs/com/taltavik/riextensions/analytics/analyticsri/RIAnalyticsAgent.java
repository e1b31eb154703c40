/*
 * Stand-in for the riextensions analytics agent: only its clock is used.
 */
package com.taltavik.riextensions.analytics.analyticsri;

public class RIAnalyticsAgent {

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
