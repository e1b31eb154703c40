/*
 * Runnable applying one atlas change: a null pixmap removes the named image, otherwise the pixmap
 * is added under that name.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;

class AtlasImageUpdateTask implements Runnable {
    public Pixmap pixmap;
    public PixmapAtlas atlas;
    public String name;

    @Override
    public void run() {
        if (pixmap == null) {
            atlas.removeImage(name);
        } else {
            atlas.addImage(name, pixmap);
        }
        Bitmap.setUseCompression(true);
    }
}
