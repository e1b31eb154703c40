/*
 * Runnable that logs and disposes its assigned atlas, then turns on Bitmap force-sync.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;

class AtlasDisposeTask implements Runnable {
    public PixmapAtlas atlas;


    @Override
    public void run() {
        Debug.logInfo("Disposing Atlas: " + atlas.getName());
        atlas.dispose();
        Bitmap.setForceSync(true);
    }
}
