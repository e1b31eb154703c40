/*
 * Loads a bitmap font from a sprite-sheet image and a matching ".sprites" text file, then draws
 * and measures strings with it one glyph at a time. The constructor cuts one sub-bitmap per sprite
 * entry and stores it in sprites under its single-character name. toSprites turns a string into
 * glyph slots, with null marking a character drawn as a space and SpriteSlot.INSTANCE marking a
 * tab. Every drawing method ends in drawColoredScaled, drawRotatedScaled, drawRotatedPixelAligned
 * or drawMultiColored. Each of these walks those slots, advancing by spaceWidth, a tab stop or the
 * glyph's originX. Static helpers lay out and draw StringFont rows and wrap text to a width.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.newgameproject.liveevents.StringFont;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

public class GameFont {
    public static String separator = "|";

    /**
     * The whole sheet; every glyph bitmap is a sub-bitmap cut from it.
     */
    public Bitmap texture;
    public int spaceWidth;
    public int lineHeight;
    /**
     * The "B" glyph's originY, subtracted from each glyph's originY so that glyphs sit on the same
     * line as "B".
     */
    public float baselineOffset;
    public final int tabWidth = 50;
    /**
     * Maps a one-character string to its SpriteSlot; whitespace-only and zero-size entries are
     * never added.
     */
    public DictionaryKeyValue sprites = new DictionaryKeyValue<>();

    public GameFont(String textureName) throws IOException {

        String spriteData = LoadResources.readTextFile(textureName + ".sprites");
        // Counts "<spr" entries so the loop below knows how many entries to parse.
        int spriteCount = 0;
        int tmp = 0;
        while (true) {
            tmp = spriteData.indexOf("<spr", tmp + 1);
            if (tmp == -1)
                break;
            spriteCount++;
        }

        texture = new Bitmap(textureName + ".png");

        int tmp2;
        tmp = 0;
        for (int spr = 0; spr < spriteCount; spr++) {
            // Each pass resumes from tmp, which the previous pass leaves on fy's closing quote, so
            // entries are read in file order; the name runs up to the last quote before "x=".
            tmp2 = spriteData.indexOf("<spr name=\"", tmp) + 11;
            tmp = spriteData.lastIndexOf('\"', spriteData.indexOf("x=", tmp2));
            String name = spriteData.substring(tmp2, tmp);

            // An empty name attribute (name="") is stored under the double-quote character, while
            // a whitespace-only name gets no sprite, so such characters fall back to spaceWidth
            // when drawn or measured.
            if (name.equals(""))
                name = "\"";
            else if (name.trim().equals(""))
                continue;

            //x
            tmp2 = spriteData.indexOf("x=\"", tmp2) + 3;
            int x = Integer.parseInt(spriteData.substring(tmp2, spriteData.indexOf("\"", tmp2)));

            //y
            tmp2 = spriteData.indexOf("y=\"", tmp2) + 3;
            int y = Integer.parseInt(spriteData.substring(tmp2, spriteData.indexOf("\"", tmp2)));

            //width
            tmp2 = spriteData.indexOf("w=\"", tmp2) + 3;
            int w = Integer.parseInt(spriteData.substring(tmp2, spriteData.indexOf("\"", tmp2)));

            //height
            tmp2 = spriteData.indexOf("h=\"", tmp2) + 3;
            int h = Integer.parseInt(spriteData.substring(tmp2, spriteData.indexOf("\"", tmp2)));

            //x offset
            tmp2 = spriteData.indexOf("fx=\"", tmp2) + 4;
            int xoffset = Integer.parseInt(spriteData.substring(tmp2, spriteData.indexOf("\"", tmp2)));

            //y offset
            tmp2 = spriteData.indexOf("fy=\"", tmp2) + 4;
            // tmp is left on fy's closing quote so the next pass starts after this entry.
            tmp = spriteData.indexOf("\"", tmp2);
            int yoffset = Integer.parseInt(spriteData.substring(tmp2, tmp));

            // Entries with zero width or height get no sprite.
            if (w != 0 && h != 0) {
                SpriteSlot sprite = new SpriteSlot();
                sprite.bitmap = Bitmap.createSubBitmap(texture, x, y, w, h);
                GameEntity.downScaleTexture(sprite.bitmap);
                sprite.bitmap.path += " > " + name;

                // Offsets of atlas-backed bitmaps are scaled by two thirds, e.g. fx=30 gives
                // originX 20; drawing uses originX as the horizontal advance and originY as the
                // vertical offset.
                if (sprite.bitmap.fromAtlas) {
                    sprite.originX = xoffset * 2 / 3.0F;
                    sprite.originY = yoffset * 2 / 3.0F;
                } else {
                    sprite.originX = (xoffset);
                    sprite.originY = (yoffset);
                }
                sprites.put(name, sprite);
            }
        }

        // Spaces are as wide as the "1" glyph; if reading it throws, the "B" glyph's width is used
        // instead.
        try {
            spaceWidth = ((SpriteSlot) sprites.get("1")).bitmap.getWidth();
        } catch (Exception e) {
            spaceWidth = ((SpriteSlot) sprites.get("B")).bitmap.getWidth();
        }

        // These reads need a "B" sprite; without one the constructor cannot finish.
        lineHeight = ((SpriteSlot) sprites.get("B")).bitmap.getHeight();
        baselineOffset = ((SpriteSlot) sprites.get("B")).originY;
    }

    /**
     * Lays out the fonts as one row centred on zero, giving each its offsetX and returning the
     * same list. Widths 40 and 60 give centres 20 and 70 and a total of 100, so after the shift by
     * 50 the offsets are -30 and 20.
     */
    public static ArrayList centerStringFonts(ArrayList stringFontList, float baseScale) {
        float totalWidth = 0;

        //calculate the offset for centering

        for (int i = 0; i < stringFontList.size(); i++) {
            StringFont sFont = ((StringFont) stringFontList.get(i));
            sFont.setBaseScale(baseScale);

            // Centre of this segment, measured from the left edge of the whole row.
            sFont.offsetX = sFont.textWidth / 2.0f + totalWidth;

            totalWidth += sFont.textWidth;
        }

        for (int i = 0; i < stringFontList.size(); i++) {
            StringFont sFont = ((StringFont) stringFontList.get(i));
            sFont.offsetX -= totalWidth / 2.0f;
        }
        return stringFontList;
    }

    /**
     * Draws each entry centred at x and y plus its offsets; offsetX holds what centerStringFonts
     * set, so call that first for a centred row.
     */
    public static void drawStringFonts(PolygonSpriteBatch polygonSpriteBatch, ArrayList stringFontList, float x, float y) {
        for (int i = 0; i < stringFontList.size(); i++) {
            StringFont sFont = ((StringFont) stringFontList.get(i));
            float x1 = x + sFont.offsetX;
            float y1 = y + sFont.offsetY;
            sFont.font.drawCenteredScaled(polygonSpriteBatch, sFont.text, x1, y1, sFont.baseScale * sFont.getTextScale());
        }
    }

    /**
     * Splits on newlines, then breaks each line greedily at wrapChar, keeping that character at
     * the end of the emitted piece; an empty input line yields an empty string.
     */
    public static String[] wrapText(String input, int maxWidth, GameFont font, char wrapChar, float scale) {
        if (input == null)
            return null;

        int tmp;
        int tmpLastEnd;
        String[] lines;
        ArrayList list = new ArrayList();

        lines = Utility.splitString(input, "\n");

        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];

            tmp = 0;
            tmpLastEnd = -1;
            boolean wrap = true;
            while (wrap) {
                int tmpNext;
                while (true) {
                    // Reaching the last character ends the current piece and the whole line.
                    if (tmpLastEnd == line.length() - 1) {
                        wrap = false;
                        tmpNext = tmpLastEnd;
                        break;
                    }

                    // tmpEnd excludes the wrap character from the measured text; with no further
                    // wrapChar the rest of the line is measured.
                    tmpNext = line.indexOf(wrapChar, tmpLastEnd + 1);
                    int tmpEnd = tmpNext;
                    if (tmpNext == -1) {
                        tmpNext = line.length() - 1;
                        tmpEnd = line.length();
                    }

                    // A line is extended one wrapChar-separated word at a time while its scaled
                    // width, truncated to int, stays within maxWidth; a first word wider than that
                    // stays on the line, and the last word is measured to the end of the line.
                    if ((int) (font.getWidth(line.substring(tmp, tmpEnd)) * scale) > maxWidth && tmpLastEnd >= tmp)
                        break;

                    tmpLastEnd = tmpNext;
                }

                // Emits up to and including the last accepted wrapChar: for "aa bb cc" where "aa
                // bb" is too wide, the pieces are "aa " and "bb cc".
                tmpLastEnd++;
                list.add(line.substring(tmp, tmpLastEnd));
                tmp = tmpLastEnd;
                // The word that overflowed counts as already accepted, so it opens the next piece
                // without being measured again.
                tmpLastEnd = tmpNext;
            }
        }
        return (String[]) list.toArray();
    }

    public void drawCenteredRotatedQuarterPivot(PolygonSpriteBatch batch, String text, float x, float y, float scale, float rotation) {

        // getWidth and getHeight return ints, so halving truncates first: a width of 45 gives 22
        // before scaling. The pivot sits at a quarter of the text's width and height.
        float halfTextWidth = scale * (getWidth(text) / 2);
        float halfHeight = scale * (getHeight() / 2);
        drawRotated(text, batch, x - (halfTextWidth), y - halfHeight, scale, halfTextWidth / 2.0f, halfHeight / 2.0f, rotation);

    }

    public void drawScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawColored(text, batch, x, y, 255, 255, 255, 255, scale);
    }

    /**
     * Coordinates are truncated to int before drawing.
     */
    public void drawAt(String text, PolygonSpriteBatch batch, float x, float y) {
        drawColoredAt(text, batch, (int) x, (int) y, 255, 255, 255, 255);
    }

    public void drawRotated(String text, PolygonSpriteBatch batch, float x, float y, float scale, float ox, float oy, float rotation) {
        drawRotatedScaled(text, batch, x, y, 255, 255, 255, 255, scale, scale, ox, oy, rotation);
    }

    /**
     * Setting sprites to null makes a later call skip everything, including the texture dispose.
     */
    public void dispose() {

        if (sprites != null) {

            for (Iterator it = sprites.iterator2(); it.hasNext(); ) {
                ((SpriteSlot) sprites.get(it.next())).bitmap.dispose();
                ((SpriteSlot) sprites.get(it.next())).bitmap = null;
            }

            texture.dispose();
            sprites.clear();
            sprites = null;
        }
    }

    public void drawColored(String text, PolygonSpriteBatch batch, float x, float y, int rMultiplier, int gMultiplier, int bMultiplier, int alpha, float scale) {
        drawColoredScaled(text, batch, x, y, rMultiplier, gMultiplier, bMultiplier, alpha, scale, scale);

    }

    /**
     * Core unrotated draw, after recording the text for RIGamePlayRecorder. Each glyph is placed
     * at y + (originY - baselineOffset) * scaleY, so originY 12 with baselineOffset 10 at scale 2
     * lands at y + 4.
     */
    public void drawColoredScaled(String text, PolygonSpriteBatch batch, float x, float y, int rMultiplier, int gMultiplier, int bMultiplier, int alpha, float scaleX, float scaleY) {
        float xoffset = 0;

        RIGamePlayRecorder.recordText(text, x, y, scaleX, spaceWidth);
        SpriteSlot[] mySprites = toSprites(text);

        int tabs = 0;
        for (int i = 0; i < mySprites.length; i++) {
            if (mySprites[i] == null) {
                // Characters without a sprite advance by the scaled space width and draw nothing.
                xoffset += spaceWidth * scaleX;
            } else if (mySprites[i] == SpriteSlot.INSTANCE) {
                // Tab stops depend only on how many tabs came before: the second tab sets xoffset
                // to 100.
                xoffset = (++tabs) * tabWidth;
            } else {
                Bitmap.drawBitmapFull(batch, mySprites[i].bitmap, x + xoffset, y + mySprites[i].originY * scaleY - baselineOffset * scaleY, -1, -1, -1, -1, rMultiplier, gMultiplier, bMultiplier, alpha, 0.0f, 0.0f, 0.0f, scaleX, scaleY);

                xoffset += mySprites[i].originX * scaleX;
            }
        }
    }

    /**
     * Rotated draw that truncates each glyph's final position to int. The pivot is (x +
     * rotationOX, y + rotationOY).
     */
    public void drawRotatedPixelAligned(String text, PolygonSpriteBatch batch, float x, float y, int rMultiplier, int gMultiplier, int bMultiplier, int alpha, float scale, float rotationOX, float rotationOY, float rotationAngle) {
        float xoffset = 0;
        float proResX;
        float proResY;
        // The negated angle drives the position rotation below, and negating it again at the draw
        // call hands each glyph the caller's angle.
        rotationAngle = -rotationAngle;
        float pivotX = rotationOX + x;
        float pivotY = rotationOY + y;

        RIGamePlayRecorder.recordText(text, x, y, scale, spaceWidth);
        SpriteSlot[] mySprites = toSprites(text);

        int tabs = 0;
        for (int i = 0; i < mySprites.length; i++) {
            if (mySprites[i] == null) {

                xoffset += spaceWidth * scale;
            } else if (mySprites[i] == SpriteSlot.INSTANCE) {
                xoffset = (++tabs) * tabWidth;

            } else {
                // Glyph position relative to the pivot, before rotation, laid out as in
                // drawColoredScaled.
                proResX = x + xoffset - pivotX;
                proResY = y + mySprites[i].originY * scale - baselineOffset * scale - pivotY;
                float rotationResultX = Utility.cosDegrees(rotationAngle) * proResX - Utility.sinDegrees(rotationAngle) * proResY;
                float rotationResultY = proResX * Utility.sinDegrees(rotationAngle) + proResY * Utility.cosDegrees(rotationAngle);

                Bitmap.drawBitmapFull(batch, mySprites[i].bitmap, (int) (rotationResultX + pivotX), (int) (rotationResultY + pivotY), -1, -1, -1, -1, rMultiplier, gMultiplier, bMultiplier, alpha, 0.0f, 0.0f, -rotationAngle, scale, scale);
                xoffset += mySprites[i].originX * scale;
            }
        }

    }

    /**
     * Same as drawRotatedPixelAligned, but glyph positions keep their fractional parts and x and y
     * scale separately.
     */
    public void drawRotatedScaled(String text, PolygonSpriteBatch batch, float x, float y, int rMultiplier, int gMultiplier, int bMultiplier, int alpha, float scalex, float scaley, float rotationOX, float rotationOY, float rotationAngle) {
        float xoffset = 0;
        float proResX;
        float proResY;
        rotationAngle = -rotationAngle;

        float pivotX = rotationOX + x;
        float pivotY = rotationOY + y;

        RIGamePlayRecorder.recordText(text, x, y, scalex, spaceWidth);
        SpriteSlot[] mySprites = toSprites(text);

        int tabs = 0;
        for (SpriteSlot sprite : mySprites) {

            if (sprite == null) {
                xoffset += spaceWidth * scalex;
            } else if (sprite == SpriteSlot.INSTANCE) {
                // Tab stops are neither scaled nor reset per line, unlike space and glyph
                // advances.
                xoffset = (++tabs) * tabWidth;
            } else {
                // Rotate the glyph's offset from the pivot using the cosine and sine terms, then
                // add the pivot back.
                proResX = x + xoffset - pivotX;
                proResY = y + sprite.originY * scaley - baselineOffset * scaley - pivotY;
                float rotationResultX = Utility.cosDegrees(rotationAngle) * proResX - Utility.sinDegrees(rotationAngle) * proResY;
                float rotationResultY = proResX * Utility.sinDegrees(rotationAngle) + proResY * Utility.cosDegrees(rotationAngle);

                Bitmap.drawBitmapFull(batch, sprite.bitmap, rotationResultX + pivotX, rotationResultY + pivotY, -1, -1, -1, -1, rMultiplier, gMultiplier, bMultiplier, alpha, 0.0f, 0.0f, -rotationAngle, scalex, scaley);

                xoffset += sprite.originX * scalex;
            }
        }

    }

    // colorRanges holds groups of six values: first index, last index, r, g, b, a
    public void drawMultiColored(String text, PolygonSpriteBatch batch, float x, float y, int[] colorRanges, float scaleX, float scaleY) {
        float xoffset = 0;
        int r = 255, g = 255, b = 255, a = 255;
        // Index of the current six-value group. Groups must be in ascending order because col only
        // moves forward. With {0,2,…,5,6,…} and "abcdefg", indices 0–2 take the first colour, 3–4
        // draw white and 5–6 take the second.
        int col = 0;
        int tabs = 0;

        RIGamePlayRecorder.recordText(text, x, y, scaleX, spaceWidth);
        SpriteSlot[] mySprites = toSprites(text);

        for (int i = 0; i < mySprites.length; i++) {
            // Space characters skip the range check entirely, so col only advances on a glyph or
            // tab whose index is a range's last index.
            if (mySprites[i] == null) {

                xoffset += spaceWidth * scaleX;
            } else {

                if (i >= colorRanges[col] && i <= colorRanges[col + 1]) {
                    r = colorRanges[col + 2];
                    g = colorRanges[col + 3];
                    b = colorRanges[col + 4];
                    a = colorRanges[col + 5];

                    // Moves to the next group once the current range's last index is reached, if
                    // another group exists.
                    if (i == colorRanges[col + 1] && colorRanges.length > col + 6) {
                        col += 6;
                    }
                } else {
                    r = 255;
                    g = 255;
                    b = 255;
                    a = 255;
                }

                // Tabs take part in colour ranges by index but draw nothing.
                if (mySprites[i] == SpriteSlot.INSTANCE) {
                    xoffset = (++tabs) * tabWidth;
                } else {
                    Bitmap.drawBitmapFull(batch, mySprites[i].bitmap, x + xoffset, y + mySprites[i].originY * scaleY - baselineOffset * scaleY, -1, -1, -1, -1, r, g, b, a, 0.0f, 0.0f, 0.0f, scaleX, scaleY);
                    xoffset += mySprites[i].originX * scaleX;
                }
            }
        }
    }

    /**
     * Integer position at unit scale.
     */
    public void drawColoredAt(String text, PolygonSpriteBatch batch, int x, int y, int rMultiplier, int gMultiplier, int bMultiplier, int alpha) {
        drawColoredScaled(text, batch, x, y, rMultiplier, gMultiplier, bMultiplier, alpha, 1, 1);
    }

    /**
     * Centres the text on (x, y) using its width and the line height: width 80, height 30 and
     * scale 0.5 draw at x - 20, y - 7.5.
     */
    public void drawCenteredScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale) {

        float halfTextWidth = scale * getWidth(text) / 2.0f;
        float halfHeight = scale * getHeight() / 2.0f;
        drawScaled(batch, text, x - (halfTextWidth), y - halfHeight, scale);
    }

    /**
     * The pivot offsets equal the half sizes, so the pivot lands back on (x, y) and the text
     * rotates about its own centre.
     */
    public void drawCenteredRotated(PolygonSpriteBatch batch, String text, float x, float y, float scale, float rotation) {

        float halfTextWidth = scale * getWidth(text) / 2.0f;
        float halfHeight = scale * getHeight() / 2.0f;
        drawRotatedScaled(text, batch, x - (halfTextWidth), y - halfHeight, 255, 255, 255, 255, scale, scale, halfTextWidth, halfHeight, rotation);
    }

    public void drawCenteredAtBone(PolygonSpriteBatch batch, String text, Bone bone) {

        // The bone's world X scale is used for both axes.
        drawCenteredScaled(batch, text, bone.getWorldX(), bone.getWorldY(), bone.getWorldScaleX());
    }

    public void drawCenteredAtBoneScaled(PolygonSpriteBatch batch, String text, Bone bone, float scale) {

        drawCenteredScaled(batch, text, bone.getWorldX(), bone.getWorldY(), scale * bone.getWorldScaleX());
    }

    /**
     * Left edge at x, vertically centred on y.
     */
    public void drawVerticallyCentered(PolygonSpriteBatch batch, String text, float x, float y, float scale, int rMultiplier, int gMultiplier, int bMultiplier, int alpha) {
        drawColored(text, batch, x, y - (scale * getHeight() / 2), rMultiplier, gMultiplier, bMultiplier, alpha, scale);

    }

    public void drawVerticallyCenteredAtBone(PolygonSpriteBatch batch, String text, Bone bone) {

        drawVerticallyCentered(batch, text, bone.getWorldX(), bone.getWorldY(), bone.getWorldScaleX(), 255, 255, 255, 255);
    }

    /**
     * Text ends at x and is vertically centred on y.
     */
    public void drawRightAligned(PolygonSpriteBatch batch, String text, float x, float y, float scale, int rMultiplier, int gMultiplier, int bMultiplier, int alpha) {
        drawColored(text, batch, x - (scale * getWidth(text)), y - (scale * getHeight() / 2), rMultiplier, gMultiplier, bMultiplier, alpha, scale);

    }

    public void drawRightAlignedAtBone(PolygonSpriteBatch batch, String text, Bone bone, float scale) {
        drawRightAligned(batch, text, bone.getWorldX(), bone.getWorldY(), scale * bone.getWorldScaleX(), 255, 255, 255, 255);
    }

    /**
     * Null text gives an empty array. A tab always maps to SpriteSlot.INSTANCE, even when the font
     * has a tab sprite.
     */
    public SpriteSlot[] toSprites(String text) {
        if (text == null)
            text = "";

        SpriteSlot[] textSprites = new SpriteSlot[text.length()];

        for (int i = 0; i < text.length(); i++) {

            textSprites[i] = (SpriteSlot) sprites.get(String.valueOf(text.charAt(i)));
            if (text.charAt(i) == '\t')
                textSprites[i] = SpriteSlot.INSTANCE;
        }
        return textSprites;
    }

    public int getHeight() {
        return lineHeight;
    }

    /**
     * Unscaled width as the sum of glyph advances, with spaceWidth for characters without a
     * sprite. Tabs are measured like any other character here, not by tab stops.
     */
    public int getWidth(String text) {

        int totalWidth = 0;
        for (int i = 0; i < text.length(); i++) {

            SpriteSlot rc = (SpriteSlot) sprites.get(String.valueOf(text.charAt(i)));

            if (rc == null)
                totalWidth += spaceWidth;
            else {
                totalWidth += rc.originX;
            }
        }
        return totalWidth;
    }
}
