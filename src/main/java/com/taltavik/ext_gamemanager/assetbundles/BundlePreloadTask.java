/*
 * Runnable that preloads bundleName with background priority through
 * AssetsBundleManager.preloadBlocking when it is not already preloaded, printing any exception.
 */
package com.taltavik.ext_gamemanager.assetbundles;

class BundlePreloadTask implements Runnable{
    public String bundleName;

    @Override
    public void run() {
        try{
            if (!AssetsBundleManager.isPreloaded(bundleName)) {
                AssetsBundleManager.preloadBlocking(bundleName, true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
