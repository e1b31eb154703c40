/*
 * Builds a bitmap font from a text sprite description and its PNG sheet, then draws strings with
 * it into a PolygonSpriteBatch. The constructor cuts one SpriteSlot per tag out of the sheet and
 * keys it by its one-character name, then takes the space width, line height and baseline offset
 * from the "1" and "B" glyphs. Every drawing method turns the text into slots with toGlyphs and
 * moves a pen that grows by each glyph's originX, by spaceWidth for characters without a slot, and
 * jumps to tab stops; centered and aligned variants first shift the position using measureWidth
 * and getLineHeight. Static helpers lay out lists of StringFont pieces and split text into lines
 * that fit a width. After dispose the glyph map is null, so nothing that looks up glyphs may run
 * again.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.Bitmap;
import app.collections.GameRecorder;
import app.event.StringFont;
import util.AssetCheck;
import util.ObjectIterator;
import util.ObjectList;
import util.ObjectMap;

import java.io.IOException;

/**
 * Bitmap font whose glyphs are cut from a sprite sheet described by a .sprites file.
 */
public class SpriteFont {
    public static String separator = "|";
    /**
     * Tab stop spacing in unscaled pixels; the nth tab in a string puts the pen at n times this
     * value, counted from the start of the string and not from the current pen position.
     */
    public final int tabWidth = 50;
    /**
     * Maps a one-character String to its SpriteSlot; toGlyphs and measureWidth treat a null lookup
     * as a character without a glyph.
     */
    public ObjectMap glyphs;
    public Bitmap texture;
    /**
     * Advance used for characters without a slot, taken from the bitmap width of "1", or of "B" if
     * that fails.
     */
    public int spaceWidth;
    public int lineHeight;
    /**
     * The "B" glyph's originY; subtracted from each glyph's vertical offset, so a glyph whose
     * originY equals it is drawn exactly at the given y.
     */
    public float baseOffset; //y

    /**
     * Load the sprite description and the sprite sheet from the provided path.
     *
     * @param path asset path without extension
     * @throws IOException
     */
    public SpriteFont(String path) throws IOException {
        glyphs = new ObjectMap();

        // Both files share the base path; the description is read as one string and scanned with
        // indexOf, not parsed as XML.
        String file = AssetCheck.loadText(path + ".sprites");

        int count = 0;
        int index = 0;

        //count occurrences of sprite tags
        while ((++index) != 0) {
            // The pre-increment starts each search one past the previous match so a tag is not
            // counted twice, which also makes the first search start at position 1; the loop ends
            // when indexOf returns -1.
            index = file.indexOf("<spr", index);
            if (index == -1) {
                break;
            }
            count += 1;
        }

        //load spritesheet
        texture = new Bitmap(path + ".png");

        //extract sprite data
        int lindex = index = 0;

        // count is an upper bound on stored glyphs, since blank names and zero sizes are skipped;
        // a skipped tag is still passed over because index has already moved beyond its name.
        for (int i = 0; i < count; i++) {
            lindex = file.indexOf("<spr name=\"", index) + 11; // length of '<spr name="'
            index = file.indexOf("x=", lindex);
            // Searching backward from x= finds the quote that closes the name, so the name runs up
            // to the last quote before x=.
            index = file.lastIndexOf('"', index);
            String name = file.substring(lindex, index);

            // An empty name between the quotes is stored under the key of a single double-quote
            // character.
            if (name.equals("")) {
                name = "\"";
            } else if (name.trim().equals("")) {
                continue; // invalid character name (' ', '\n')
            }

            // Each attribute is searched from the end of the previous value, so tags must list x,
            // y, w, h, fx, fy in that order; otherwise a search for y=" could match inside fy=".
            lindex = file.indexOf("x=\"", lindex) + 3; // length of 'x="'
            index = file.indexOf("\"", lindex);
            int x = Integer.parseInt(file.substring(lindex, index));

            lindex = file.indexOf("y=\"", index) + 3; // length of 'y="'
            index = file.indexOf("\"", lindex);
            int y = Integer.parseInt(file.substring(lindex, index));

            lindex = file.indexOf("w=\"", index) + 3; // length of 'w="'
            index = file.indexOf("\"", lindex);
            int w = Integer.parseInt(file.substring(lindex, index));

            lindex = file.indexOf("h=\"", index) + 3; // length of 'h="'
            index = file.indexOf("\"", lindex);
            int h = Integer.parseInt(file.substring(lindex, index));

            lindex = file.indexOf("fx=\"", index) + 4; // length of 'fx="'
            index = file.indexOf("\"", lindex);
            int fx = Integer.parseInt(file.substring(lindex, index));

            lindex = file.indexOf("fy=\"", index) + 4; // length of 'fy="'
            index = file.indexOf("\"",lindex);
            int fy = Integer.parseInt(file.substring(lindex, index));

            // All six values are parsed before this check, so even a zero-size tag needs valid
            // numbers; a malformed value throws NumberFormatException out of the constructor.
            if (w == 0 || h == 0) {
                continue; // if width or height == 0, the character probably has no cell in the spritesheet (' ', '\n')
            }

            SpriteSlot slot = new SpriteSlot();
            slot.bitmap = Bitmap.cloneRegion(texture, x, y, w, h);

            GameEntity.downScaleTexture(slot.bitmap);
            slot.bitmap.path += " > " + name;

            // fx becomes the horizontal advance and fy the vertical offset; when the bitmap
            // reports initialized after downScaleTexture both are scaled by two thirds, e.g. fx 30
            // gives an advance of 20.0.
            if (slot.bitmap.initialized) {
                slot.originX = fx * 2 / 3f;
                slot.originY = fy * 2 / 3f;
            } else {
                slot.originX = fx;
                slot.originY = fy;
            }

            glyphs.put(name, slot);
        }

        // Any exception while reading the width of "1" falls back to "B"; all three metrics depend
        // on a "B" glyph being present.
        try {
            spaceWidth = ((SpriteSlot) glyphs.get("1")).bitmap.getWidth();
        } catch (Exception e) {
            spaceWidth = ((SpriteSlot) glyphs.get("B")).bitmap.getWidth();
        }
        lineHeight = ((SpriteSlot) glyphs.get("B")).bitmap.getHeight();
        baseOffset = ((SpriteSlot) glyphs.get("B")).originY;
    }

    /**
     * Each piece is drawn centered at the shared center plus its own offset, such as those set by
     * centerSprites, at its scale times its spacing.
     */
    public static void drawSprites(PolygonSpriteBatch batch, ObjectList sprite, float centerX, float centreY) {
        for (int i = 0; i < sprite.size(); i++) {
            StringFont sf = (StringFont) sprite.get(i);
            float x1 = centerX + sf.offsetX;
            float y1 = centreY + sf.offsetY;
            sf.font.drawCentered(batch, sf.text, x1, y1, sf.scale * sf.getSpacing());
        }
    }

    /**
     * Lays pieces out left to right around zero in place and returns the same list; setScale runs
     * before width is read. Widths 40 and 60 first give offsets 20 and 70, the total is 100, so
     * the final offsets are -30 and 20.
     */
    public static ObjectList centerSprites(ObjectList sprites, float scale) {
        float width = 0;
        for (int i = 0; i < sprites.size(); i++) {
            StringFont sf = (StringFont) sprites.get(i);
            sf.setScale(scale);
            float w = sf.width;
            sf.offsetX = width + w / 2;
            width += w;
        }
        for (int i = 0; i < sprites.size(); i++) {
            StringFont sf = (StringFont) sprites.get(i);
            sf.offsetX -= width / 2;
        }
        return sprites;
    }

    //Static method to divide a string into several smaller strings
    public static String[] wrapText(String text, int width, SpriteFont font, char separator, float scale) {
        //early return result if null text
        if (text == null) {
            return null;
        }
        // Splits on newlines first, then breaks each line at separator characters: the piece from
        // start to the next separator is measured with measureWidth times scale, truncated to int,
        // and grows until it no longer fits. The separator ending a line stays at the end of that
        // line's string, and an empty line yields one empty string.
        ObjectList strings = new ObjectList();
        String[] texts = GameMathUtils.splitString(text, "\n");
        for (String s : texts) {
            //current position
            int start = 0;
            //end position
            int end = -1;
            boolean repeat = true;
            while (repeat) {
                // Example with "aa bb cc", separator ' ' and a width that fits "aa bb" only:
                // separators at 2 and 5 are accepted, the whole line fails, so "aa bb " is added,
                // start becomes 6, end becomes 7, and the next pass stops at once and adds "cc".
                int s1 = end;

                while (true) {
                    // stop once the end of the line has been reached
                    if (s1 == (s.length() - 1)) {
                        repeat = false;
                        break;
                    }
                    s1 = s.indexOf(separator, s1 + 1); // calculates s1 according to separator character
                    int e = s1; // end of the measured text
                    if (s1 == -1) //last sub-string
                    {
                        s1 = s.length() - 1;
                        e = s.length();
                    }

                    // The measured text stops before the separator at s1, so the separator itself does not
                    // count toward the width; the last sub-string is measured to the end of the line.
                    int w = (int) (font.measureWidth(s.substring(start, e)) * scale); //calculated width of possible sub-string
                    // The end >= start guard lets the first piece of each line through even when
                    // it alone is wider than width, so an overlong word still becomes its own
                    // line.
                    if (w > width && end >= start) break; // if w is higher than the targetted width then break from this while(true)
                    end = s1;// else s1 is new end
                }
                strings.add(s.substring(start, end + 1)); // add the current substring to strings object list
                start = end + 1;// add 1 to the end point to eliminate space char at beggining of next line
                end = s1; // the next line continues searching after the last checked separator
            }
        }
        return (String[]) strings.toArray();
    }

    /**
     * Slot bitmaps are disposed before the sheet, and the null check makes a second call do
     * nothing; afterwards any glyph lookup throws because the map is null.
     */
    public void dispose() {
        if (glyphs != null) {
            ObjectIterator i = glyphs.keys();
            while (i.next()) {
                ((SpriteSlot) glyphs.get(i.key())).bitmap.dispose();
                ((SpriteSlot) glyphs.get(i.key())).bitmap = null;
            }
            texture.dispose();
            glyphs.clear();

            glyphs = null;
        }
    }

    /**
     * measureWidth and getLineHeight return int, so halving is integer division before scaling:
     * width 45 at scale 2 gives 44, not 45. The half sizes become the rotation origin, which
     * drawRotatedAround adds to the top-left corner, so the text turns about its center.
     */
    public void drawCenteredScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale, float rotation) {
        float scaledCenterX = measureWidth(text) / 2 * scale;
        float scaledCenterY = getLineHeight() / 2 * scale;

        float snappedX = x - scaledCenterX ;
        float snappedY = y - scaledCenterY ;
        drawWithOrigin(text, batch, snappedX, snappedY, scale, scaledCenterX, scaledCenterY, rotation);
    }

    public void draw(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawTinted(text, batch, x, y, 255, 255, 255, 255, scale);
    }
    /**
     * Coordinates are truncated to int and scale is 1, so 10.9 draws at 10.
     */
    public void drawAtPixel(String text,PolygonSpriteBatch batch, float x, float y){
        drawScaled(text,batch,(int)x,(int)y,255,255,255,255);
    }

    /**
     * scaleX is used for both axes, and originX and originY are offsets from (x, y), not absolute
     * positions.
     */
    public void drawWithOrigin(String text, PolygonSpriteBatch batch, float x, float y, float scaleX, float originX, float originY, float rotation) {
        drawRotatedAround(text, batch, x, y, 255, 255, 255, 255, scaleX, scaleX, originX, originY, rotation);
    }

    public void drawTinted(String text, PolygonSpriteBatch batch, float x, float y, int R, int G, int B, int A, float scale) {
        drawTintedScaled(text, batch, x, y, R, G, B, A, scale, scale);
    }

    /**
     * The pen offset w starts at 0 and grows by originX times scaleX per glyph, or by spaceWidth
     * times scaleX for a missing one. Each glyph sits at y plus (originY minus baseOffset) times
     * scaleY, e.g. originY 12 with baseOffset 10 at scale 2 gives y + 4.
     */
    public void drawTintedScaled(String text, PolygonSpriteBatch batch, float x, float y, int R, int G, int B, int A, float scaleX, float scaleY) {
        GameRecorder.recordText(text, x, y, scaleX, spaceWidth);


        float w = 0;
        int c = 0;
        SpriteSlot[] glyphs = toGlyphs(text);

        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == null) {
                w += spaceWidth * scaleX;
                continue;
            } else if (glyphs[i] == SpriteSlot.INSTANCE) {
                // c counts tabs seen so far; the pen is set to c times tabWidth, unscaled, even
                // when that lies left of where it already was.
                c++;
                w = c * tabWidth;
                continue;
            }

            Bitmap.renderSprite(batch, glyphs[i].bitmap, x + w, y + glyphs[i].originY * scaleY - (baseOffset * scaleY),
                    -1, -1, -1, -1, R, G, B, A, 0, 0,
                    0, scaleX, scaleY);


            w += glyphs[i].originX * scaleX;
        }
    }

    /**
     * Same layout as drawTintedScaled with one scale, but each glyph's position is taken relative
     * to the pivot (x + originX, y + originY), rotated with x cos - y sin and x sin + y cos, and
     * added back to the pivot, then truncated to int.
     */
    public void drawRotated(String text, PolygonSpriteBatch batch, float x, float y, int R, int G, int B, int A, float scale,
                            float originX, float originY, float rotation) {
        // Negated here and again when passed to renderSprite, so the sprite turns by the given
        // angle while the offsets rotate with the opposite sign.
        rotation = -rotation;
        float w = 0;
        float pivotX = originX + x;
        float pivotY = originY + y;
        GameRecorder.recordText(text, x, y, scale, spaceWidth);


        float wCom, hCom;
        int c = 0;
        SpriteSlot[] glyphs = toGlyphs(text);

        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == null) {
                w += spaceWidth * scale;
                continue;
            } else if (glyphs[i] == SpriteSlot.INSTANCE) {
                c++;
                w = c * tabWidth;
                continue;
            }
            float x1 = x + w - pivotX;
            float y1 = y + glyphs[i].originY * scale - (baseOffset * scale) - pivotY;

            wCom = GameMathUtils.cosDegrees(rotation) * x1
                    - GameMathUtils.sinDegrees(rotation) * y1;

            hCom = (x1 * GameMathUtils.sinDegrees(rotation)
                    + y1 * GameMathUtils.cosDegrees(rotation));

            Bitmap.renderSprite(batch, glyphs[i].bitmap, (int) (pivotX + wCom), (int) (pivotY + hCom),
                    -1, -1, -1, -1, R, G, B, A, 0, 0,
                    -rotation, scale, scale);

            w += glyphs[i].originX * scale;
        }
    }

    /**
     * Same steps as drawRotated, except positions stay float and the two axes are scaled
     * separately; originX and originY become absolute pivot coordinates by adding x and y.
     */
    public void drawRotatedAround(String text, PolygonSpriteBatch batch, float x, float y, int R, int G, int B, int A, float scaleX, float scaleY,
                                  float originX, float originY, float rotation) {
        rotation = -rotation;
        float w = 0;
        originX += x;
        originY += y;
        GameRecorder.recordText(text, x, y, scaleX, spaceWidth);


        float wCom, hCom;
        int c = 0;
        SpriteSlot[] glyphs = toGlyphs(text);

        for (SpriteSlot glyph : glyphs) {
            if (glyph == null) {
                w += spaceWidth * scaleX;
                continue;
            } else if (glyph == SpriteSlot.INSTANCE) {
                c++;
                w = c * tabWidth;
                continue;
            }
            float x1 = x + w - originX;
            float y1 = y + glyph.originY * scaleY - (baseOffset * scaleY) - originY;

            wCom = GameMathUtils.cosDegrees(rotation) * x1
                    - GameMathUtils.sinDegrees(rotation) * y1;

            hCom = (x1 * GameMathUtils.sinDegrees(rotation)
                    + y1 * GameMathUtils.cosDegrees(rotation));

            Bitmap.renderSprite(batch, glyph.bitmap, (originX + wCom), (originY + hCom),
                    -1, -1, -1, -1, R, G, B, A, 0,0,
                    -rotation, scaleX, scaleY);

            w += glyph.originX * scaleX;

        }
    }

    /**
     * ranges holds groups of six: first index, last index, R, G, B, A, in ascending order. With
     * {0,2,255,0,0,255, 5,6,0,255,0,255} characters 0 to 2 are red, 3 and 4 white, 5 and 6 green.
     * It needs at least six entries once a drawable character or tab is reached.
     */
    public void drawColorRanges(String text, PolygonSpriteBatch batch, float x, float y, int[] ranges, float scaleX, float scaleY) {
        GameRecorder.recordText(text, x, y, scaleX, spaceWidth);


        float w = 0;
        int ri = 0, r1 = 255, g1 = 255, b1 = 255, a1 = 255, c = 0;
        SpriteSlot[] glyphs = toGlyphs(text);

        for (int i = 0; i < glyphs.length; i++) {
            // Characters without a slot skip the range test, so the group index only advances on a
            // character with a slot or a tab.
            if (glyphs[i] == null) {
                w += spaceWidth * scaleX;
                continue;
            }

            if (i >= ranges[ri] && i <= ranges[ri + 1]) {
                r1 = ranges[ri + 2];
                g1 = ranges[ri + 3];
                b1 = ranges[ri + 4];
                a1 = ranges[ri + 5];

                // Only the current group is tested; the move to the next group happens when i
                // equals its last index and another group follows.
                if (i == ranges[ri + 1] && ranges.length > ri + 6) {
                    ri += 6;
                }
            } else {
                r1 = g1 = b1 = a1 = 255;
            }
            if (glyphs[i] == SpriteSlot.INSTANCE) {
                c++;
                w = c * tabWidth;
                continue;
            }
            Bitmap.renderSprite(batch, glyphs[i].bitmap, x + w, y + glyphs[i].originY * scaleY - (baseOffset * scaleY),
                    -1, -1, -1, -1, r1, g1, b1, a1, 0, 0,
                    0, scaleX, scaleY);

            w += (glyphs[i].originX * scaleX);

        }
    }

    public void drawScaled(String text, PolygonSpriteBatch batch, int x, int y, int R, int G, int B, int A) {
        drawTintedScaled(text, batch, x, y, R, G, B, A, 1, 1);
    }

    /**
     * Subtracts half the scaled width from x and half the scaled line height from y: width 80,
     * height 20 at scale 0.5 with center (100, 50) draws from (80, 45).
     */
    public void drawCentered(PolygonSpriteBatch batch, String text, float centerX, float centerY, float scale) {
        this.draw(batch, text, centerX - measureWidth(text) * scale / 2, centerY - getLineHeight() * scale / 2, scale);
    }

    /**
     * Scales before halving in float arithmetic, unlike drawCenteredScaled, and passes the half
     * sizes as the pivot offset so the text rotates about its center.
     */
    public void drawCenteredRotated(PolygonSpriteBatch batch, String text, float centerX, float centerY, float scale, float rotation) {
        float calculatedWidth = measureWidth(text) * scale;
        float calculatedHeight = getLineHeight() * scale;
        float snappedX = centerX - calculatedWidth / 2 ;
        float snappedY = centerY - calculatedHeight / 2 ;
        drawRotatedAround(text, batch, snappedX, snappedY, 255, 255, 255, 255, scale, scale, calculatedWidth / 2,
                calculatedHeight / 2, rotation);
    }

    /**
     * The Spine bone's world position is the center; only its world X scale sets the size.
     */
    public void drawOnBone(PolygonSpriteBatch batch, String text, Bone bone) {
        this.drawCentered(batch, text, bone.getWorldX(), bone.getWorldY(), bone.getWorldScaleX());
    }

    public void drawOnBoneScaled(PolygonSpriteBatch batch, String text, Bone bone, float scale) {
        this.drawCentered(batch, text, bone.getWorldX(), bone.getWorldY(), bone.getWorldScaleX() * scale);
    }

    /**
     * Only y is shifted, by half the scaled line height; x stays the left edge.
     */
    public void drawVerticallyCentered(PolygonSpriteBatch batch, String text, float x, float y, float scale, int R, int G, int B, int A) {
        y -= getLineHeight() * scale / 2;
        this.drawTinted(text, batch, x, y, R, G, B, A, scale);
    }

    public void drawOnBoneVerticallyCentered(PolygonSpriteBatch batch, String text, Bone bone) {
        this.drawVerticallyCentered(batch, text, bone.getWorldX(), bone.getWorldY(), bone.getWorldScaleX(), 255, 255, 255, 255);
    }

    /**
     * x is the right edge, since the scaled width is subtracted; y is centered as in
     * drawVerticallyCentered.
     */
    public void drawRightAligned(PolygonSpriteBatch batch, String text, float x, float y, float scale, int R, int G, int B, int A) {
        x -= measureWidth(text) * scale;
        y -= getLineHeight() * scale / 2;
        this.drawTinted(text, batch, x, y, R, G, B, A, scale);
    }

    public void drawOnBoneRightAligned(PolygonSpriteBatch batch, String text, Bone bone, float scale) {
        this.drawRightAligned(batch, text, bone.getWorldX(), bone.getWorldY(), bone.getWorldScaleX() * scale, 255, 255, 255, 255);
    }

    /**
     * Null text gives an empty array. Each character becomes the slot under its one-character
     * string, or null when none exists, which draw loops treat as a space. A tab is always
     * replaced by the SpriteSlot.INSTANCE marker, even if the map holds a tab glyph, so loops
     * recognize tabs by identity.
     */
    public SpriteSlot[] toGlyphs(String text) {
        //early init to empty text if text=null;
        text = text != null ? text : "";
        SpriteSlot[] slots = new SpriteSlot[text.length()];
        for (int i = 0; i < text.length(); i++) {
            slots[i] = (SpriteSlot) glyphs.get(String.valueOf(text.charAt(i)));

            if (text.charAt(i) == '\t') {
                slots[i] = SpriteSlot.INSTANCE;
            }
        }
        return slots;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Unscaled width from the same advances the draw loops use, but a tab is measured by its map
     * entry instead of a tab stop. += truncates the running sum to int after each glyph: two
     * advances of 6.67 give 6, then 12. Null text throws here, unlike toGlyphs.
     */
    public int measureWidth(String text) {
        int measuredWidth = 0;

        for (int i = 0; i < text.length(); i++) {
            SpriteSlot s = (SpriteSlot) glyphs.get(String.valueOf(text.charAt(i)));

            if (s == null) {
                measuredWidth += spaceWidth;
                continue;
            }
            measuredWidth += s.originX;
        }

        return measuredWidth;
    }
}
