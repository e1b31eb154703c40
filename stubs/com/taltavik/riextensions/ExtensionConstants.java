/*
 * Stand-in for the riextensions constants: remote config key names.
 */
package com.taltavik.riextensions;

public class ExtensionConstants {
    public static final String OFFLINE_LEVEL_WALLET_CONFIG = "offlineLevelWalletConfig";
    public static final String remoteConfigKey = "removeAdsConfig";
}
