package com.taltavik.ext_gamemanager.assetbundles;

/**
 * Told by AssetsBundleManager when a bundle has been downloaded and extracted.
 */
public interface AssetBundleManagerListner {
    void onBundlePreloaded(String bundleName);
}
