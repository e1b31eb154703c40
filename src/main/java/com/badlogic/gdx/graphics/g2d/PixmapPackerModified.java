package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Rectangle;

/**
 * PixmapPacker that can pack an image at a scale. The game's runtime atlas packs some images
 * smaller than their files (LevelConfig.getScale); the stock packer only packs at full size.
 */
public class PixmapPackerModified extends PixmapPacker {

    public PixmapPackerModified(int pageWidth, int pageHeight, Pixmap.Format pageFormat, int padding, boolean duplicateBorder) {
        super(pageWidth, pageHeight, pageFormat, padding, duplicateBorder);
    }

    /** Packs the image resized by scale (at least 1x1 pixel); at scale 1 it is packed as is. */
    public synchronized Rectangle pack(String name, Pixmap image, float scale) {
        if (scale == 1) return pack(name, image);
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        Pixmap scaled = new Pixmap(width, height, image.getFormat());
        scaled.setBlending(Pixmap.Blending.None);
        scaled.setFilter(Pixmap.Filter.BiLinear);
        scaled.drawPixmap(image, 0, 0, image.getWidth(), image.getHeight(), 0, 0, width, height);
        try {
            return pack(name, scaled);
        } finally {
            scaled.dispose();
        }
    }
}
