/*
 * Runnable that wraps the atlas region found under name in a Sprite and fills the target Bitmap
 * with it.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

class AtlasRegionSpriteTask implements Runnable {
    public PixmapAtlas atlas;
    public String name;
    public Bitmap target;


    @Override
    public void run() {
        TextureAtlas.AtlasRegion region = atlas.findRegion(name);

        Sprite sprite = new Sprite(region);
        target.sprite = sprite;

        target.texture = sprite.getTexture();
        // Raised only after sprite and texture are both assigned.
        target.ready = true;


    }
}
