/*
 * Loads images into textures and sprites and draws them, along with lines, rectangles, circles,
 * text, fans and debug outlines built from those draws. A load tries three sources in turn: the
 * loaded atlas packages in atlasPackages, then the runtime packer filled by packAndLoadImages,
 * then the image file itself through ResourceCacher, so one texture or atlas is shared per path.
 * Textures and atlases are created, filtered and disposed on the main thread. Calls from other
 * threads post a Runnable with Gdx.app.postRunnable and sleep 1 ms at a time until a flag is set:
 * threadResults keyed by thread id, or the instance's ready or disposed field. Nearly every draw
 * helper ends in renderSprite, which changes the bitmap's own sprite for whole-image draws and the
 * static sharedSprite for clipped ones, so all draws share that state. initStatics creates the
 * maps, the pixel and selection-corner bitmaps and the font that the loads and helpers read.
 */
package com.taltavik.platform;

import com.taltavik.debug.DebugConfig;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DrawCall;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.gamemanager.AtlasManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LoadingTimeTracker;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReferenceArray;

import com.taltavik.newgameproject.screens.ResourceCacher;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import collections.ConcurrentObjectMap;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.LowEndDeviceConfigManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;
import com.taltavik.RIRecorder.RIGamePlayRecorder;

/**
 * Wraps one texture and the sprite drawn from it, plus static drawing helpers. Images load from a
 * loaded atlas package, from the runtime packer, or from their own file. Texture work happens on
 * the main thread. Other threads post it with Gdx.app.postRunnable and sleep-poll a flag until it
 * has run.
 */
public class Bitmap {

    /**
     * One-shot flag. isAssetPacked arms it for the calling thread only (runtimePackerArmed) when
     * the runtime packer holds the path, and the next findAtlasRegion on that thread clears it
     * before looking in the packer. The String constructor also clears the calling thread's
     * pending value, so it does not survive a Bitmap load.
     */
    public static boolean useRuntimePacker;
    /**
     * Per-thread twin of useRuntimePacker. isAssetPacked sets it, and findAtlasRegion or the
     * String constructor removes it, so an arm made on one loader thread affects only that
     * thread's next lookup.
     */
    private static final ThreadLocal<Boolean> runtimePackerArmed = new ThreadLocal<Boolean>();
    /**
     * Atlas last produced by loadAtlasDirect or loadAtlasNoPacker. When those run off the main
     * thread, the posted Runnable writes it and the waiting caller reads it back, so every thread
     * loading atlases this way shares it.
     */
    public static TextureAtlas currentAtlas;
    /**
     * Running number printed before the path in each debug outline label; it goes up by one per
     * labelled draw.
     */
    public static int debugCounter;
    /**
     * Holds the images packed at run time. packAndLoadImages assigns a new one and
     * disposeAllAtlases sets it to null, so every lookup checks it for null first.
     */
    public static AtlasManager runtimePacker;
    /**
     * Loaded atlas packages keyed by a normalized path such as "maps/town.atlas", with no leading
     * slash. loadAtlasPackage and removeAtlasPackage build keys in this same form, and
     * disposeAllAtlases sets the map to null.
     */
    public static DictionaryKeyValue atlasPackages;
    /**
     * When true, renderSprite and the mesh draws add a magenta bounding outline and a numbered
     * path label to each drawn image. The flag is cleared while that overlay is drawn and set
     * again afterwards.
     */
    public static boolean debugDraw;
    /**
     * Scratch sprite for the clipped draws in renderSprite, so a clip never changes the bitmap's
     * own sprite.
     */
    public static Sprite sharedSprite;
    public static GameFont gameFont;
    /**
     * Image stretched and rotated by drawLine, drawPixelRect and drawPixelAt to make lines, dots
     * and filled rectangles; initStatics loads it.
     */
    public static Bitmap pixel;
    /**
     * Corner image drawn four times by drawSelectionBox; hasCursorBitmap reads it and
     * setCursorBitmap replaces it.
     */
    public static Bitmap selectionCorner;
    /**
     * Cleared when an atlas load is posted to the main thread and set when the posted work ends.
     * The waiting thread polls threadResults, not this flag.
     */
    public static boolean atlasReady;
    /**
     * Set back to false whenever loadTextureAtlas returns and by initStatics.
     */
    public static boolean regionsLoading;
    /**
     * Count of Bitmap instances made so far. Each constructor copies it into instanceIndex and
     * then increases it.
     */
    public static int instanceCount;
    /**
     * Game instance whose meshRenderer draws the fan and mesh geometry; initStatics sets it.
     */
    public static GameGDX game;
    public static int startTime;
    /**
     * Passed to new Texture so that file-loaded textures get mipmaps, and makes getFilter return
     * mipmapped minification filters.
     */
    public static boolean mipMaps;
    /**
     * Tint reused by every renderSprite call. The 0..255 arguments are divided by 255, so 128
     * becomes about 0.502.
     */
    public static Color tintColor;

    /**
     * Path remappings read by the String constructor: a requested name, or that name plus ".png",
     * maps to the path actually loaded.
     */
    public static DictionaryKeyValue texMappings;
    /**
     * When true, lookups and loads ignore the runtime packer and loadTextureAtlas keeps a scaler
     * of 1.
     */
    public static boolean packingDisabled;
    /**
     * When true, packAndLoadImages keeps the packer's data and writes every packed texture to
     * local PNG files through dumpTextures.
     */
    public static boolean dumpTextures;

    /**
     * Completion flags for posted main-thread work, keyed by the id of the waiting thread so
     * several loader threads can wait at once. Each waiter removes its own entry when it is done.
     */
    public static ConcurrentObjectMap threadResults;
    /**
     * Four threads that decode image files in packAndLoadImages. The single-thread pool below
     * hands the decoded pixmaps to the packer one at a time.
     */
    public static ExecutorService workerPool = Executors.newFixedThreadPool(4);
    public static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Draw-time multiplier that renderSprite applies on top of the caller's scale. A packer image
     * loaded with a device scale of 0.5 gets 1 / 0.5 = 2, so it is drawn at its size before
     * packing.
     */
    public float scale = 1.0f;

    /**
     * Normalized name the bitmap was loaded from. The debug overlay prints it, toString shows it,
     * and renderSprite's debug check reads it.
     */
    public String path;
    public Texture texture;
    public Sprite sprite;
    /**
     * True when the texture belongs to an atlas package or the runtime packer; dispose() then
     * leaves the texture alone.
     */
    public boolean fromAtlas;
    /** Set once GameEntity.downScaleTexture has looked at this bitmap, with the half-texel offset it chose. */
    public boolean isScaled;
    public float pixelOffset;
    /**
     * Completion flag shared by the constructor, setFilter and setWrap. It is cleared before work
     * is posted to the main thread and set when that work ends, while the posting thread sleeps on
     * it.
     */
    public boolean ready = false;
    public float depth;
    public int instanceIndex;
    public boolean initialized;
    /**
     * Set once the texture has been disposed or the posted dispose work has run. A second dispose
     * call then returns at once, and an off-thread dispose waits on it.
     */
    public boolean disposed = false;

    public Packing packing;

    /**
     * Empty bitmap with no texture or sprite, registered for disposal tracking; cloneRegion fills
     * in its fields.
     */
    public Bitmap() {
        instanceIndex = instanceCount++;
        ListsToDisposeLists.addBitmap(this);
    }

    /**
     * Draws a 5x5 coloured square shifted by the offset.
     * This is used for drawing debug objects.
     */
    public static void drawMarker(final PolygonSpriteBatch batch,
                                  final float x,
                                  final float y,
                                  final Point offset,
                                  final ColorRGBA color) {
        // The position is truncated to int before the offset is subtracted, so x = 10.7 with
        // offset.x = 3 draws at 7.
        drawPixelRect(batch, (int) x - offset.x, (int) y - offset.y, 5, 5, color.red, color.green, color.blue, color.alpha);
    }

    /**
     * Draws a red square of size 10,10.
     * Just a convenience method.
     */
    public static void drawDotAt(final PolygonSpriteBatch batch, final Point p) {
        drawRedDot(batch, p.x, p.y);
    }

    /**
     * Draws a dot at the coordinates given by a-b
     * Used for debugging.
     */
    public static void drawDotBetween(final PolygonSpriteBatch batch,
                                      final Point a,
                                      final Point b) {
        // Subtracting b gives a's position relative to b: a = (50, 40) and b = (20, 10) put the
        // dot at (30, 30).
        drawRedDot(batch, a.x - b.x, a.y - b.y);
    }

    /**
     * Uses lines to create an outline of the polygon described by the passed point-array.
     */
    public static void drawPolygonOutline(final PolygonSpriteBatch batch,
                                          final float[] points,
                                          final int lineSize,
                                          final int numPoints,
                                          final int r,
                                          final int g,
                                          final int b,
                                          final int a,
                                          final float xOffset,
                                          final float yOffset) {
        if (numPoints <= 0) {
            return;
        }

        // points holds x, y pairs and numPoints counts pairs. Each step reads one pair and the
        // next, so with numPoints = 4 the loop runs for vertexIndex 0, 2 and 4 and draws edges
        // 0-1, 1-2 and 2-3.
        for (int vertexIndex = 0; vertexIndex < numPoints * 2 - 2; vertexIndex += 2) {
            drawLine(batch,
                    points[vertexIndex] + xOffset,
                    points[vertexIndex + 1] + yOffset,
                    points[vertexIndex + 2] + xOffset,
                    points[vertexIndex + 3] + yOffset,
                    lineSize, r, g, b, a);
        }

        // Closing edge from the last pair back to the first. With a single point this is a
        // zero-length line from the point to itself.
        drawLine(batch, points[numPoints * 2 - 2] + xOffset,
                points[numPoints * 2 - 1] + yOffset,
                points[0] + xOffset,
                points[1] + yOffset,
                lineSize, r, g, b, a);
    }

    /**
     * Uses lines to create an outline of the polygon described by the passed point-array.
     */
    public static void drawVectorOutline(final PolygonSpriteBatch batch, final Vector2[] points, final int lineSize, final int numPoints, final int r, final int g, final int b, final int a) {

        if (numPoints <= 0) {
            return;
        }

        // Same edge order as drawPolygonOutline, but on Vector2 points and with no offset.
        for (int i = 0; i < numPoints - 1; i++) {
            drawLine(batch, points[i].x, points[i].y, points[i + 1].x, points[i + 1].y, lineSize, r, g, b, a);
        }

        drawLine(batch, points[numPoints - 1].x, points[numPoints - 1].y, points[0].x, points[0].y, lineSize, r, g, b, a);
    }

    /**
     * Draws the lines between the first numPoints points, closing the outline if drawPolygon is set.
     */
    public static void drawPointsOutline(PolygonSpriteBatch batch, Point[] points, int lineSize, int numPoints, int r, int g, int b, int a, float xOffset, float yOffset, boolean drawPolygon) {
        if (numPoints <= 0) {
            return;
        }
        for (int i = 0; i < numPoints - 1; i++) {
            drawLine(batch, points[i].x + xOffset, points[i].y + yOffset, points[i + 1].x + xOffset, points[i + 1].y + yOffset, lineSize, r, g, b, a);
        }
        // Unlike the other outline helpers, the closing edge is optional, so drawPolygon false
        // gives an open polyline.
        if (drawPolygon) {
            drawLine(batch, points[numPoints - 1].x + xOffset, points[numPoints - 1].y + yOffset, points[0].x + xOffset, points[0].y + yOffset, lineSize, r, g, b, a);
        }
    }

    /**
     * Renders the bitmap shifted by the camera offset.
     */
    public static void drawBitmapOffset(PolygonSpriteBatch batch, Bitmap g, float x, float y, int clipX, int clipY, int clipW, int clipH, float xPiv, float yPiv, float angle, float xScale, float yScale, Point offset) {

        // The offset is subtracted in float, and the result is truncated to int only when it is
        // handed to renderSprite.
        x = x - offset.x;
        y = y - offset.y;

        // The clip values go straight to renderSprite, so -1 in all four draws the whole image and
        // any other set draws only that part.
        renderSprite(batch, g, (int) x, (int) y, clipX, clipY, clipW, clipH, 255, 255, 255, 255, xPiv, yPiv, angle, xScale, yScale);
    }

    /**
     * Draws selection corners around a box of the given width and height centred on x, y.
     * Just used for debugging.
     */
    public static void drawSelectionBox(final PolygonSpriteBatch p,
                                        final float x,
                                        final float y,
                                        final float w,
                                        final float h) {

        float a;
        float b;
        float c;
        float d;


        // Box corners minus half the corner image size, because the corner image pivots on its
        // centre. With x = 100, w = 40 and a 10 px corner, a = 100 - 20 - 5 = 75 and c = 100 + 20
        // - 5 = 115.
        a = (x - w / 2) - selectionCorner.getWidth() / 2;
        b = (y - h / 2) - selectionCorner.getHeight() / 2;

        c = x + w / 2 - selectionCorner.getWidth() / 2;
        d = y + h / 2 - selectionCorner.getHeight() / 2;

        // One image serves all four corners. The scale signs mirror it, -1 on y for the opposite
        // edge and -1 on x for the far side, about its centre pivot, so each copy stays on its own
        // corner.
        renderSprite(p, selectionCorner, a, b, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, 1, 1);

        renderSprite(p, selectionCorner, a, d, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, 1, -1);

        renderSprite(p, selectionCorner, c, b, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, -1, 1);

        renderSprite(p, selectionCorner, c, d, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, -1, -1);
    }

    /**
     * Renders the bitmap of a transform, with the transform's offset rotated and scaled around x, y.
     */
    public static void drawTransformedBitmap(PolygonSpriteBatch batch,
                                             SpriteFrame t,
                                             float x,
                                             float y,
                                             float pivX,
                                             float pivY,
                                             float scaleX,
                                             float scaleY,
                                             float angle,
                                             int r,
                                             int g,
                                             int b,
                                             int a) {

        float xBeforeRot = t.trimX;
        float yBeforeRot = t.trimY;
        float rotationAngle = angle;
        float xScaler = scaleX;
        float yScaler = scaleY;

        // The transform's offset is scaled, rotated by the angle, and added to x, y. At angle 0
        // the origin is (x + t.trimX × scaleX, y + t.trimY × scaleY).
        float xOriginAfterRotationScaling = x + xBeforeRot * xScaler * Utility.cosDegrees(rotationAngle) + yBeforeRot * yScaler * Utility.sinDegrees(rotationAngle);
        float yOriginAfterRotationScaling = y - xBeforeRot * xScaler * Utility.sinDegrees(rotationAngle) + yBeforeRot * yScaler * Utility.cosDegrees(rotationAngle);

        // The computed origin is truncated to int before drawing, and the same pivot, angle and
        // scales are passed on to rotate and scale t.image itself.
        renderSprite(batch, t.image, (int) xOriginAfterRotationScaling, (int) yOriginAfterRotationScaling, -1, -1, -1, -1, r, g, b, a, pivX, pivY, rotationAngle, scaleX, scaleY);
    }

    /**
     * Shortcut for Bitmap.drawText(batch, text, x, y) in red.
     */
    public static void drawDebugText(final PolygonSpriteBatch p,
                                     final String text,
                                     final float x,
                                     final float y) {

        drawText(p, text, (int) x, (int) y, 255, 0, 0, 255);
    }

    public static void drawDebugTextScaled(final PolygonSpriteBatch p,
                                           final String text,
                                           final float x,
                                           final float y,
                                           final float scale) {

        // Goes straight to the font at float coordinates, unlike drawDebugText, which truncates to
        // int.
        gameFont.drawColored(text, p, x, y, 255, 0, 0, 255, scale);
    }

    public static void drawColoredText(final PolygonSpriteBatch batch,
                                       final String text,
                                       final float x,
                                       final float y,
                                       final int r,
                                       final int g,
                                       final int b,
                                       final int a) {

        // Truncates to int before drawing, unlike drawScaledText, which keeps float coordinates.
        gameFont.drawColoredAt(text, batch, (int) x, (int) y, r, g, b, a);
    }

    public static void drawScaledText(final PolygonSpriteBatch batch,
                                      final String text,
                                      final float x,
                                      final float y,
                                      final int r,
                                      final int g,
                                      final int b,
                                      final int a,
                                      final float scaler) {

        gameFont.drawColored(text, batch, x, y, r, g, b, a, scaler);
    }

    public static void drawTransformedText(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a, float rot, float xPiv, float yPiv, float scaler) {

        // Passes the rotation rot, the pivot and the scale to the font's rotated, pixel-aligned
        // draw.
        gameFont.drawRotatedPixelAligned(text, batch, x, y, r, g, b, a, scaler, xPiv, yPiv, rot);
    }

    public static void drawTextInColor(PolygonSpriteBatch batch, final String t, final float x, final float y, final ColorRGBA c) {

        drawText(batch, t, (int) x, (int) y, c.red, c.green, c.blue, c.alpha);
    }

    public static void drawTextInColorScaled(PolygonSpriteBatch batch, final String t, final float x, final float y, final ColorRGBA c, float scale) {

        // The float position is truncated to int, and the scaled draw then takes it as float.
        drawScaledText(batch, t, (int) x, (int) y, c.red, c.green, c.blue, c.alpha, scale);
    }

    /**
     * Draws red text shifted by the offset.
     */
    public static void drawTextOffset(final PolygonSpriteBatch p,
                                      final String text,
                                      final float x,
                                      final float y,
                                      final Point offset) {

        // Always red. The offset is subtracted after x and y are truncated.
        drawColoredText(p, text, (int) x - offset.x, (int) y - offset.y, 255, 0, 0, 255);
    }

    /**
     * Draws text in the given colour.
     */
    public static void drawText(final PolygonSpriteBatch batch, final String text, final int x, final int y, final int r, final int g, final int b, final int a) {

        gameFont.drawColoredAt(text, batch, x, y, r, g, b, a);
    }

    /**
     * Draws red text centred on the given position, shifted by the offset.
     */
    public static void drawTextCentered(final PolygonSpriteBatch p,
                                        final String text,
                                        final float x,
                                        final float y,
                                        final Point offset) {

        drawTextCenteredScaled(p, text, x, y, offset, 1);
    }

    /**
     * Draws scaled red text centred on the given position, shifted by the offset.
     */
    public static void drawTextCenteredScaled(final PolygonSpriteBatch batch, final String text, final float x, final float y, final Point offset, final float scale) {

        // Width and height are scaled and then truncated to int. Text 100 px wide at scale 0.5
        // gives textWidth 50, so the text starts 25 px left of x.
        int textWidth = (int) (gameFont.getWidth(text) * scale);
        int lineHeight = (int) (gameFont.getHeight() * scale);
        drawScaledText(batch, text, (int) x - offset.x - textWidth / 2, (int) y - offset.y - lineHeight / 2, 255, 0, 0, 255, scale);
    }

    public static void drawTextCenteredColored(final PolygonSpriteBatch batch, final String text, final float x, final float y, final Point offset, final float scale, final int r, final int g, final int b) {

        int textWidth = (int) (gameFont.getWidth(text) * scale);
        int lineHeight = (int) (gameFont.getHeight() * scale);
        drawScaledText(batch, text, (int) x - offset.x - textWidth / 2, (int) y - offset.y - lineHeight / 2, r, g, b, 255, scale);
    }

    public static void drawTextRightAligned(final PolygonSpriteBatch b, final String text, final float x, final float y, final float scaler) {

        // Only the width is used, so the text ends at x and is not moved vertically. Text 80 px
        // wide at scaler 0.5 starts at x - 40.
        float len = gameFont.getWidth(text) * scaler;
        gameFont.getHeight();
        drawScaledText(b, text, x - len, y, 255, 0, 0, 255, scaler);
    }

    public static void drawMeshWithDebug(PolygonSpriteBatch batch, float[] v, float x, float y, float r, float xPiv, float xScale, float yScale, short[] ind, Bitmap texture, int _r, int _g, int _b, int _a) {
        // Draws the mesh first. Then, when debugDraw is on and the texture is not the pixel image,
        // it adds the mesh's axis-aligned box and a path label.
        game.meshRenderer.drawMesh(batch, v, x, y, r, xPiv, xScale, yScale, ind, texture, _r, _g, _b, _a);

        if(debugDraw && !texture.path.contains("pixel.png")) {
            // Cleared while the overlay is drawn, so the draws it makes add no outlines of their
            // own, and set again at the end.
            debugDraw = false;
            // Outline width grows as the camera zooms out: zoom 0.5 gives round(2) = 2 px, zoom 2
            // gives round(0.5) = 1 px, and zoom 4 gives round(0.25) = 0.
            int scal = Math.round(1.0f / GameManager.screen.getZoom());
            float[] pos = new float[8];

            // minX
            float minX = v[0];
            float maxX = v[0];
            // Vertices are five floats apart (x, y, colour, u, v). Indices 5, 10, 15 are the x
            // values after the first, and 6, 11, 16 the y values. The box is found in mesh space
            // and shifted by x, y afterwards.
            for(int i = 5; i < v.length; i += 5) {
                if(v[i] < minX) {
                    minX = v[i];
                }
                if(v[i] > maxX) {
                    maxX = v[i];
                }
            }
            // minY
            float minY = v[1];
            float maxY = v[1];
            for(int i = 6; i < v.length; i += 5) {
                if(v[i] < minY) {
                    minY = v[i];
                }
                if(v[i] > maxY) {
                    maxY = v[i];
                }
            }
            // Corners go round as (minX, minY), (maxX, minY), (maxX, maxY), (minX, maxY) for the
            // four-point outline.
            pos[0] = minX + x;
            pos[1] = minY + y;
            pos[2] = maxX + x;
            pos[3] = pos[1];
            pos[4] = pos[2];
            pos[5] = maxY + y;
            pos[6] = pos[0];
            pos[7] = pos[5];
            drawPolygonOutline(batch, pos, scal, 4, 226, 70, 226, 255, 0, 0);
            // Label drawn in blue at half scale at the mesh position; debugCounter numbers the
            // labels.
            drawScaledText(batch, debugCounter++ + ": " + texture.path, x, y, 0, 0, 255, 255, 0.5f);
            debugDraw = true;
        }
    }

    public static void drawMeshWithDebugUv(PolygonSpriteBatch batch, float[] v, float x, float y, float r, float xPiv, float xScale, float yScale, short[] ind, Bitmap texture, int _r, int _g, int _b, int _a, float bonex, float boney) {
        // Same as drawMeshWithDebug, except that the renderer's drawMeshAt also receives bonex and
        // boney. The overlay box ignores them and uses only x, y.
        game.meshRenderer.drawMeshAt(batch, v, x, y, r, xPiv, xScale, yScale, ind, texture, _r, _g, _b, _a, bonex, boney);
        if(debugDraw && !texture.path.contains("pixel.png")) {
            debugDraw = false;
            int scal = Math.round(1.0f / GameManager.screen.getZoom());
            float[] pos = new float[8];

            // minX
            float minX = v[0];
            float maxX = v[0];
            for(int i = 5; i < v.length; i += 5) {
                if(v[i] < minX) {
                    minX = v[i];
                }
                if(v[i] > maxX) {
                    maxX = v[i];
                }
            }
            // minY
            float minY = v[1];
            float maxY = v[1];
            for(int i = 6; i < v.length; i += 5) {
                if(v[i] < minY) {
                    minY = v[i];
                }
                if(v[i] > maxY) {
                    maxY = v[i];
                }
            }
            pos[0] = minX + x;
            pos[1] = minY + y;
            pos[2] = maxX + x;
            pos[3] = pos[1];
            pos[4] = pos[2];
            pos[5] = maxY + y;
            pos[6] = pos[0];
            pos[7] = pos[5];
            drawPolygonOutline(batch, pos, scal, 4, 226, 70, 226, 255, 0, 0);
            drawScaledText(batch, debugCounter++ + ": " + texture.path, x, y, 0, 0, 255, 255, 0.5f);
            debugDraw = true;
        }
    }

    public static void drawPixelRect(final PolygonSpriteBatch batch, final float x, final float y, final float w, final float h, final int r, final int g, final int b, final int a) {
        // The pixel image is scaled by w and h with pivot 0, 0, so the rectangle extends from the
        // truncated x, y by w and h times the pixel image's size.
        renderSprite(batch, pixel, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, w, h);
    }

    public static void drawPixelAt(final PolygonSpriteBatch batch, final int x, final int y, final int w, final int h, final int r, final int g, final int b, final int a) {
        renderSprite(batch, pixel, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, w, h);
    }

    public static Texture.TextureFilter toFilter(Bitmap me, int filter) {
        // Static route to getFilter, used from the Runnable that setFilter posts.
        return me.getFilter(filter);
    }

    public static boolean isDumpTextures() {
        return dumpTextures;
    }

    public static void initHooks() {

    }

    public static Bitmap cloneRegion(Bitmap bitmap, int x, int y, int w, int h) {
        Bitmap me = new Bitmap();
        me.path = bitmap.path;
        me.texture = bitmap.texture;
        // The clip x is the source region's x plus x; the clip y is the source region's y, minus
        // the bitmap height, plus y. With region (100, 50), height 20, x = 4 and y = 6 this gives
        // (104, 36). The new sprite shares the source texture and is flipped vertically like
        // loaded sprites.
        me.sprite = new Sprite(me.texture, bitmap.sprite.getRegionX() + x, bitmap.sprite.getRegionY() - bitmap.getHeight() + y, w, h);
        me.sprite.flip(false, true);
        // Ownership follows the source. So dispose on a clone of a non-atlas bitmap acts on the
        // shared texture, unless ResourceCacher holds it.
        me.fromAtlas = bitmap.fromAtlas;
        return me;
    }

    /**
     * Clears the colour buffer of the screen.
     */
    public static void clearScreen() {
        // 16384 = GL_COLOR_BUFFER_BIT
        Gdx.gl.glClear(16384);
    }

    public static TextureAtlas.AtlasRegion findAtlasRegion(String path) {
        // When no packages are loaded at all, the runtime packer is skipped too, even if a lookup
        // was armed.
        if (atlasPackages == null) {
            return null;
        }
        // An armed lookup is used up here whatever the outcome. Both flags are cleared, and the
        // answer comes only from the runtime packer, with the path not normalized.
        if (useRuntimePacker || runtimePackerArmed.get() != null) {
            useRuntimePacker = false;
            runtimePackerArmed.remove();
            Debug.print("useRuntimePacker: " + path);
            return runtimePacker.getRegion(path);
        }
        // Backslashes become slashes and ".png" is removed, giving the name form used for atlas
        // regions.
        path = path.replace('\\', '/');
        path = path.replace(".png", "");
        //Search inside atlases for this asset
        Object[] atlases = atlasPackages.keyArray();

        for (int i = 0; i < atlases.length; i++) {
            TextureAtlas atlas = (TextureAtlas) atlasPackages.get((String) atlases[i]);
            //Normalize path
            String key = path.replace(((String) atlases[i]).substring(0, ((String) atlases[i]).lastIndexOf("/") + 1), "");

            if (atlas.findRegion(key) != null) {
                Debug.printFiltered("***Found in package" + (": Bitmap: " + path + ", Package:" + atlases[i]), (short) 64);
                return atlas.findRegion(key);
            }
        }

        return null;
    }

    public static int getFontHeight() {
        return gameFont.getHeight();
    }

    public static void disposeCurrentAtlas() {
        if (currentAtlas == null) {
            return;
        }
        // Atlases still held by ResourceCacher stay alive; in that case only the static reference
        // is dropped.
        if (!ResourceCacher.containsAtlas(currentAtlas)) {
            currentAtlas.dispose();
        }
        currentAtlas = null;
    }

    public static int getTextWidth(String text) {

        return gameFont.getWidth(text);
    }

    /**
     * If you only want to draw the bitmap without any custom parameters.
     */
    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap t, float x, float y) {

        renderSprite(batch, t, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    /**
     * If you only want to draw the bitmap with a scaler.
     */
    public static void drawBitmapScaled(PolygonSpriteBatch batch, Bitmap t, float x, float y, float scale) {

        renderSprite(batch, t, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, scale, scale);
    }

    public static void initStatics() {

        // The maps are created before the first Bitmap below is built, because the constructor
        // reads texMappings and findAtlasRegion reads atlasPackages.
        threadResults = new ConcurrentObjectMap();
        regionsLoading = false;
        instanceCount = 0;
        tintColor = new Color(Color.WHITE);
        texMappings = new DictionaryKeyValue();
        startTime = PlatformService.getTime();
        atlasPackages = new DictionaryKeyValue();

        try {
            // If a call in this block throws IOException, the exception is logged and the statics
            // assigned after that call stay unset.
            pixel = new Bitmap("donotdelete/pixel.png");
            gameFont = new GameFont("/donotdelete/font");
            selectionCorner = new Bitmap("selectionCorner.png");

            game = GameGDX.instance;
            sharedSprite = new Sprite();

            debugDraw = false;
        } catch (IOException ioe) {
            Debug.logException("Bitmap->static initializer", ioe);
        }
    }

    public static void drawBitmapRotated(PolygonSpriteBatch batch, Bitmap g, float x, float y, float xPiv, float yPiv, float angle, float xScale, float yScale) {
        renderSprite(batch, g, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, 255, xPiv, yPiv, angle, xScale, yScale);
    }

    public static boolean isMapOrCustomerPath(String path) {
        // Paths under "maps/" always count. Customer images count only when
        // LowEndDeviceConfigManager.packCustomerImages is on.
        if (path.contains("maps/")) {
            return true;
        }

        if(LowEndDeviceConfigManager.packCustomerImages) {
            return path.contains("Images/GameObjects/Customers/");
        }
        return false;
    }

    /**
     * If you only want to draw the bitmap with a scaler, alpha.
     */
    public static void drawBitmapAlpha(PolygonSpriteBatch batch,
                                       Bitmap g,
                                       float x,
                                       float y,
                                       float xPiv,
                                       float yPiv,
                                       float angle,
                                       float xScale,
                                       float yScale,
                                       float alpha) {

        // Alpha is truncated to int and read on the 0..255 scale, so 127.9 becomes 127.
        renderSprite(batch, g, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, (int) alpha, xPiv, yPiv, angle, xScale, yScale);
    }

    public static void loadAtlasPackage(String path) {
        // The map is created on demand, so a package can be loaded after disposeAllAtlases has set
        // it to null.
        if (atlasPackages == null) {
            atlasPackages = new DictionaryKeyValue();
        }
        //Normalize path

        if (path.endsWith(".png")) {
            // "/maps/town.png" becomes "maps/town.atlas": ".png" is dropped, ".atlas" is added and
            // the leading slash removed, the same key removeAtlasPackage builds.
            path = path.replace(".png", "");
        }
        if (!path.endsWith(".atlas")) {
            path = path + ".atlas";
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        // A package already in the map is not loaded again.
        if (atlasPackages.containsKey(path)) {
            return;
        }
        // When preloadBundle returns true, or no file exists for the path, nothing is loaded and
        // nothing is registered.
        if (AssetsBundleManager.preloadBundle(path)) {
            return;
        }
        if(!LoadResources.exists(path))
            return;


        // Textures must be created on the main thread; other threads wait for it.
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            // The waiting entry is stored before the Runnable is posted, so the poll loop below
            // always finds a value.
            final long threadId = Thread.currentThread().getId();
            threadResults.put(threadId, false);
            atlasReady = false;
            final String name = path;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    LoadingTimeTracker.imageLoadTimer.resetTimestamp();
                    TextureAtlas atlas = null;
                    // An atlas already cached under this name is reused instead of being read from
                    // file again.
                    if (ResourceCacher.containsAtlasKey(name)) {
                        atlas = ResourceCacher.getAtlas(name);
                        atlasPackages.put(name, atlas);
                    } else {
                        FileHandle atlasFile = AssetsBundleManager.resolveFile(name);
                        try {
                            atlas = new TextureAtlas(atlasFile);
                            atlasPackages.put(name, atlas);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    ResourceCacher.putAtlas(name, atlas);
                    LoadingTimeTracker.imageLoadTimer.logElapsed("package: " + name);
                    // Both flags are set only after the atlas is stored, so the waiting thread
                    // sees the finished entry.
                    atlasReady = true;
                    threadResults.put(threadId, true);
                }
            });

            // Sleeps 1 ms per check until the main thread has run the work, then removes its own
            // entry.
            while (!(Boolean) threadResults.get(threadId)) {
                PlatformService.sleep(1);
            }
            threadResults.remove(threadId);
        } else {

            LoadingTimeTracker.imageLoadTimer.resetTimestamp();
            TextureAtlas atlas = null;
            if (ResourceCacher.containsAtlasKey(path)) {
                atlas = ResourceCacher.getAtlas(path);
                atlasPackages.put(path, atlas);
            } else {
                FileHandle atlasFile = AssetsBundleManager.resolveFile(path);
                try {
                    atlas = new TextureAtlas(atlasFile);
                    atlasPackages.put(path, atlas);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            ResourceCacher.putAtlas(path, atlas);
            LoadingTimeTracker.imageLoadTimer.logElapsed("package: " + path);
        }
        // Registered for disposal tracking on both thread paths, with whatever the map holds for
        // this key.
        ListsToDisposeLists.addAtlas((TextureAtlas) atlasPackages.get(path), path);
    }

    public static void drawBitmapColored(PolygonSpriteBatch batch,
                                         Bitmap bitmap,
                                         float x,
                                         float y,
                                         float xPiv,
                                         float yPiv,
                                         float angle,
                                         float xScale,
                                         float yScale,
                                         int r,
                                         int g,
                                         int b,
                                         int a) {

        renderSprite(batch, bitmap, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, xPiv, yPiv, angle, xScale, yScale);
    }

    public static void packAndLoadImages(final String packageName) {
        // A folder accepted by preloadBundle is not packed here.
        if (((AssetsBundleManager) null).preloadBundle(packageName)) {
            return;
        }
        final long[] dtime = new long[1];
        final long[] ttime = new long[1];
        System.currentTimeMillis();

        final ArrayList textures = new ArrayList();
        // Replaces the earlier runtimePacker reference with a new packer.
        runtimePacker = new AtlasManager();

        // Collects the FileHandles listed under packageName into textures.
        GameGDX.instance.platform.listFiles(packageName, textures, true);
        // One slot per file. A worker fills a slot with the decoded Pixmap, and the packer thread
        // empties it after use, disposing each Pixmap.
        final AtomicReferenceArray<Pixmap> pixmaps = new AtomicReferenceArray<Pixmap>(textures.size());
        // A slot is marked once its decode has been attempted, whether or not it succeeded.
        final AtomicIntegerArray decoded = new AtomicIntegerArray(textures.size());

        // Files are split into four runs of size / 4, the last run taking the rest. With 10 files
        // ran = 2, and the workers take [0,2), [2,4), [4,6) and [6,10). With fewer than 4 files
        // the first three runs are empty.
        final int ran = textures.size() / 4;
        // Slots 0 to 3 flag each worker's end and slot 4 the packer thread's end; slot 0 is reused
        // later for the main-thread pack step.
        final AtomicIntegerArray finished = new AtomicIntegerArray(5);

        // Four workers decode the images, one thread hands them to the packer.
        for (int n = 0; n < 4; n++) {
            final int part = n;
            workerPool.submit(new Runnable() {
                @Override
                public void run() {
                    int from = part * ran;
                    int to = (part + 1 >= 4) ? textures.size() : part * ran + ran;
                    for (int i = from; i < to; i++) {
                        long start = System.currentTimeMillis();
                        try {
                            pixmaps.set(i, new Pixmap((FileHandle) textures.get(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Marked even when decoding threw, so the packer thread moves on instead
                        // of waiting on that slot.
                        decoded.set(i, 1);
                        dtime[0] += (System.currentTimeMillis() - start);
                    }
                    finished.set(part, 1);
                }
            });
        }

        singleThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Files are handed over in list order, each as soon as its own decode is marked,
                // so packing overlaps the decoding of later files.
                for (int i = 0; i < textures.size(); i++) {
                    long start = System.currentTimeMillis();
                    while (decoded.get(i) == 0) {
                        PlatformService.sleep(2);
                    }
                    // A slot left empty by a failed decode is skipped.
                    if (pixmaps.get(i) == null) {
                        continue;
                    }
                    String path = ((FileHandle) textures.get(i)).path();
                    String[] tokens = path.split("/");
                    // The parent folder's name with "_skeleton" removed is the id checked against
                    // the exclusion list; for "a/hero_skeleton/run.png" it is "hero".
                    String pid = tokens[tokens.length - 2].replace("_skeleton", "");

                    float scaler = LowEndDeviceConfigManager.getScale(path);
                    // Images on a coinSprites path keep full size whatever scale the device config
                    // gives.
                    if (path.contains("coinSprites")) {
                        scaler = 1.0f;
                    }

                    if(!LowEndDeviceConfigManager.isExcluded(pid)) {
                        // Region names are the file path with "assets_bundles_extracted/" removed.
                        // Excluded ids are not added, but their pixmap is still disposed below.
                        runtimePacker.addImage(((FileHandle)textures.get(i)).path().replace("assets_bundles_extracted/", ""), pixmaps.get(i), scaler);
                    }
                    pixmaps.get(i).dispose();
                    pixmaps.set(i, null);
                    ttime[0] += (System.currentTimeMillis() - start);
                }
                finished.set(4, 1);
            }
        });

        // The calling thread blocks, sleeping 5 ms per check, until all four workers and the
        // packer thread have finished.
        while (finished.get(0) == 0 || finished.get(1) == 0 || finished.get(2) == 0 || finished.get(3) == 0 || finished.get(4) == 0) {
            PlatformService.sleep(5);
        }
        System.currentTimeMillis();

        // finished[0] is cleared and reused as the done flag of the main-thread step, which builds
        // the atlas from the added images.
        finished.set(0, 0);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                runtimePacker.packToAtlas();

                // The packer's own data is kept when dumping is on; otherwise it is disposed once
                // the atlas exists.
                if (!isDumpTextures()) {
                    runtimePacker.packer.dispose();
                }
                finished.set(0, 1);
            }
        });

        while (finished.get(0) == 0) {
            PlatformService.sleep(5);
        }

        if (dumpTextures) {
            dumpTextures();
        }
    }

    public static void renderSprite(final PolygonSpriteBatch batch,
                                    final Bitmap g,
                                    final float x,
                                    final float y,
                                    final float sX,
                                    final float sY,
                                    final float sW,
                                    final float sH,
                                    final int r,
                                    final int gg,
                                    final int b,
                                    final int a,
                                    final float xPiv,
                                    final float yPiv,
                                    final float r1,
                                    final float xScale,
                                    final float yScale) {

        // While recording is on, every draw request is recorded with its position, scale, angle
        // and pivot before it is drawn.
        if (RIGamePlayRecorder.recordingActive) {
            RIGamePlayRecorder.recordBitmap(g, x, y, xScale, yScale, r1, xPiv, yPiv);
        }

        final short[] QUAD_IND = {0, 1, 2, 2, 3, 0};
        // Callers pass angles in the opposite sense to Sprite.setRotation. drawLine relies on this
        // by negating its atan2 angle first.
        final float rotation = -r1;

        tintColor.r = r / 255.0f;
        tintColor.g = gg / 255.0f;
        tintColor.b = b / 255.0f;
        tintColor.a = a / 255.0f;

        // -1 for all clip values draws the whole bitmap, anything else draws a clipped part of it.
        if (sX == -1 && sY == -1 && sW == -1 && sH == -1) {

            // The whole-image path changes the bitmap's own sprite, so its colour, position,
            // origin, rotation and scale persist on it until the next draw.
            g.sprite.setColor(tintColor);
            g.sprite.setPosition(x, y);

            // Setters are called only when a value changed, so a bitmap drawn the same way each
            // frame does not have its sprite updated again.
            if (g.sprite.getOriginX() != xPiv || g.sprite.getOriginY() != yPiv) {
                g.sprite.setOrigin(xPiv, yPiv);
            }

            if (g.sprite.getRotation() != rotation) {
                g.sprite.setRotation(rotation);
            }

            // The stored scale is xScale × g.scale: g.scale 2 with xScale 1.5 gives 3. The g.scale
            // != 1 test makes this run on every draw of such bitmaps.
            if (g.sprite.getScaleX() != xScale || g.sprite.getScaleY() != yScale || g.scale != 1) {
                g.sprite.setScale(xScale * g.scale, yScale * g.scale);
            }

            // Without a batch nothing is drawn. When Debug.captureDrawCalls is on, the texture and
            // vertices are recorded as a DrawCall instead.
            if (batch == null) {
                if(Debug.captureDrawCalls) {
                    DebugConfig.drawCalls.add(new DrawCall(g.sprite.getTexture(), g.sprite.getVertices()));
                }
            } else {
                g.sprite.draw(batch);
            }

            // Font and pixel images are left out, so text labels and outline lines get no outlines
            // of their own.
            if (debugDraw && batch != null && !g.path.contains("pixel.png") && !g.path.contains("font")) {
                debugDraw = false;
                float[] pos = g.sprite.getVertices();
                if (sX != -1 || sY != -1 || sW != -1 || sH != -1) {
                    pos = sharedSprite.getVertices();
                }
                int scal = Math.round(1.0f / GameManager.screen.getZoom());
                // Sprite vertices are five floats each, so indices 0, 5, 10 and 15 are the four
                // corner x values and the indices after them the matching y values.
                drawPolygonOutline(batch, new float[]{pos[0], pos[1], pos[5], pos[6], pos[10], pos[11], pos[15], pos[16]}, scal, 4, 226, 70, 226, 255, 0, 0);
                if (g.path != null) {
                    drawScaledText(batch, debugCounter++ + ": " + g.path, x, y ,0, 0, 255, 255, 0.5f);
                }
                debugDraw = true;
            }

            // Fill stats add the drawn area, width × xScale × height × yScale, to pixelFill and
            // the bitmap's full area to textureFill. A 100 × 50 image at scale 2 adds 20000 and
            // 5000.
            if(DebugConfig.fillStatsEnabled && batch != null) {
                if (sX == -1 && sY == -1 && sW == -1 && sH == -1) {
                    GameGDX.pixelFill += g.getWidth() * xScale * g.getHeight() * yScale;
                } else {
                    GameGDX.pixelFill += sW * sH;
                }
                GameGDX.textureFill += g.getWidth() * g.getHeight();
            }
        } else {
            // Flip is cleared while the region is read, so getRegionX and getRegionY give the
            // region's unflipped corner. It is then restored, leaving the bitmap's own sprite as
            // it was.
            boolean flipX = g.sprite.isFlipX();
            boolean flipY = g.sprite.isFlipY();
            g.sprite.setFlip(false, false);
            sharedSprite.setTexture(g.texture);
            // The clip is relative to the bitmap's region: with region (100, 40) and clip (8, 4,
            // 16, 16), the drawn region is (108, 44, 16, 16).
            sharedSprite.setRegion((int) (sX + g.sprite.getRegionX()), (int) (sY + g.sprite.getRegionY()), (int) sW, (int) sH);
            // Size uses absolute values, so a negative clip width or height still gives a positive
            // size. The vertical flip matches the one every loaded sprite gets.
            sharedSprite.setSize(Math.abs(sW), Math.abs(sH));
            sharedSprite.flip(false, true);
            g.sprite.setFlip(flipX, flipY);

            // From here the clipped draw repeats the whole-image steps on sharedSprite, but this
            // path adds no debug outline and no fill stats.
            sharedSprite.setColor(tintColor);
            sharedSprite.setPosition(x, y);

            if (sharedSprite.getOriginX() != xPiv || sharedSprite.getOriginY() != yPiv) {
                sharedSprite.setOrigin(xPiv, yPiv);
            }

            if (sharedSprite.getRotation() != rotation) {
                sharedSprite.setRotation(rotation);
            }

            if (sharedSprite.getScaleX() != xScale || sharedSprite.getScaleY() != yScale || g.scale != 1) {
                sharedSprite.setScale(xScale * g.scale, yScale * g.scale);
            }

            if (batch == null) {
                if(Debug.captureDrawCalls) {
                    DebugConfig.drawCalls.add(new DrawCall(sharedSprite.getTexture(), sharedSprite.getVertices()));
                }
            } else {
                sharedSprite.draw(batch);
            }
        }
    }

    /**
     * Loads a texture atlas. If its image has been runtime-packed, the atlas regions are moved onto the packed texture.
     */
    public static TextureAtlas loadTextureAtlas(String path) {
        String atlasPath = path;
        // Doubled slashes are collapsed before the lookups below.
        if (path.contains("//")) {
            atlasPath = path.replace("//", "/");
        }

        Debug.log("loadTextuerAtlas: " + path);

        // isAssetPacked arms the packer lookup on this thread when the packer holds the image, so
        // the findAtlasRegion call below returns the packed region.
        if (isAssetPacked(atlasPath.replace(".atlas", ".png"))) {
            // The atlas description is read with images resolved from donotdelete; each of its
            // regions is then moved onto the packed texture.
            TextureAtlas atlas = loadAtlasNoPacker(atlasPath);
            TextureRegion bitmap = findAtlasRegion(atlasPath.replace(".atlas", ".png"));

            Array<TextureAtlas.AtlasRegion> regions = atlas.getRegions();
            TextureAtlas.AtlasRegion dest = null;

            for (int i = 0; i < regions.size; i++) {
                dest = regions.get(i);
                float scaler;
                // Map and customer atlases use the device scale and others keep 1. The scaler
                // depends only on the atlas path, so it is the same for every region.
                if (!packingDisabled && isMapOrCustomerPath(atlasPath)) {
                    scaler = LowEndDeviceConfigManager.getScale(atlasPath);
                } else {
                    scaler = 1;
                }
                float xShift = Utility.transformX(0, 0, dest.getRegionX(), dest.getRegionY(), 0, scaler, scaler);
                float yShift = Utility.transformY(0, 0, dest.getRegionX(), dest.getRegionY(), 0, scaler, scaler);
                // New position is the packed image's origin plus the region's own position passed
                // through Utility.transformX/Y with the scaler, rounded up.
                int xOff = (int) Math.ceil(bitmap.getRegionX() + xShift);
                int yOff = (int) Math.ceil(bitmap.getRegionY() + yShift);

                // Regions of 50 px or less get an extra size factor.
                float min = 50;
                float wid = dest.getRegionWidth();
                float hig = dest.getRegionHeight();
                // The factor is min(1, scaler × 0.96 / 0.5). With scaler 0.5, a 40 px wide region
                // gets ceil(40 × 0.5 × 0.96) = 20 and a 60 px one ceil(60 × 0.5) = 30. At scaler 1
                // the factor is 1.
                int pw = (int) Math.ceil(dest.getRegionWidth() * scaler * (wid > min ? 1.0 : Math.min(1.0, scaler * 0.96 / 0.5)));
                int ph = (int) Math.ceil(dest.getRegionHeight() * scaler * (hig > min ? 1.0 : Math.min(1.0, scaler * 0.96 / 0.5)));
                // The region now points at the packed texture, so drawing from this atlas uses the
                // packed image.
                dest.setTexture(bitmap.getTexture());
                dest.setRegion(xOff, yOff, pw, ph);
            }

            regionsLoading = false;
            return atlas;
        } else {
            TextureAtlas atlas = loadAtlasDirect(atlasPath);
            regionsLoading = false;
            return atlas;
        }
    }

    /**
     * Draws the bitmap with the given alpha, pivoting on its centre.
     */
    public static void drawBitmapFaded(PolygonSpriteBatch batch,
                                       Bitmap bitmap,
                                       float x,
                                       float y,
                                       int alpha) {
        // The pivot is the centre but x, y is the top-left corner, so only rotation and scale act
        // about the centre.
        Bitmap.drawBitmapAlpha(batch,
                bitmap,
                x,
                y,
                bitmap.getWidth() / 2,
                bitmap.getHeight() / 2,
                0,
                1,
                1,
                alpha);
    }

    /**
     * For checking if a particular asset has been already packed.
     * Marks the next region lookup to use the runtime packer when the asset was found there.
     */
    public static boolean isAssetPacked(String path) {
        path = path.replace('\\', '/');
        // Same search as isAvailable, with the side effect of arming this thread's next
        // findAtlasRegion when the runtime packer holds the path.
        if (!packingDisabled && runtimePacker != null && runtimePacker.getRegion(path) != null) {
            runtimePackerArmed.set(Boolean.TRUE);
            return true;
        }
        if (atlasPackages == null) {
            return false;
        }
        path = path.replace(".png", "");
        Object[] atlases = atlasPackages.keyArray();
        for (int i = 0; i < atlases.length; i++) {
            TextureAtlas atlas = (TextureAtlas) atlasPackages.get((String) atlases[i]);
            String key = path.replace(((String) atlases[i]).substring(0, ((String) atlases[i]).lastIndexOf("/") + 1), "");
            if (atlas.findRegion(key) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a pie-chart like texture, used for actors like loaders. Should be called every frame. Unless you want a fixed display.
     *
     * @param angle in degrees, up to 360.
     */
    public static void drawRotatedFan(PolygonSpriteBatch batch, Bitmap texture, int x, int y, float angle, float r1, float xScale, float yScale, int _r, int _g, int _b, int _a) {
        // height is negative: for a 100 × 100 texture, width = 50 and height = -50, so the corner
        // with uv (1, 0) has y = -50.
        int width = texture.getWidth() / 2;
        int height = -texture.getHeight() / 2;
        // White in packed float form, used as every vertex colour; the tint comes from the r, g,
        // b, a passed to the mesh draw.
        float _c = Color.toFloatBits(1, 1, 1, 1);

        float[] verts;
        short[] indices;

        // Vertices : x , y, c, u, v
        if (angle <= 90) {
            // Vertex 0 is the centre (uv 0.5, 0.5) and vertex 1 the middle of the right edge (uv
            // 1, 0.5), where angle 0 starts. Each larger quarter adds the next corner, in the
            // order uv (1, 0), (0, 0), (0, 1), (1, 1).
            verts = new float[5 * 4];
            verts[0] = 0;
            verts[1] = 0;
            verts[2] = _c;
            verts[3] = 0.5f;
            verts[4] = 0.5f;

            verts[5] = width;
            verts[6] = 0;
            verts[7] = _c;
            verts[8] = 1f;
            verts[9] = 0.5f;

            verts[10] = width;
            verts[11] = height;
            verts[12] = _c;
            verts[13] = 1f;
            verts[14] = 0f;

            // The last vertex is the angle point (width × cos, height × sin), with uv from the
            // same cos and sin. At angle 90 on a 100 × 100 texture it is (0, -50) with uv (0.5,
            // 0). The triangles here are centre, right edge, angle point and then angle point,
            // right edge, first corner.
            verts[15] = width * Utility.cosDegrees(angle);
            verts[16] = height * Utility.sinDegrees(angle);
            verts[17] = _c;

            verts[18] = 0.5f + Utility.cosDegrees(angle) / 2;
            verts[19] = 0.5f - Utility.sinDegrees(angle) / 2;

            // Indices:
            indices = new short[]{0, 1, 3, 3, 1, 2};
        } else if (angle <= 180) {
            verts = new float[5 * 5];
            verts[0] = 0;
            verts[1] = 0;
            verts[2] = _c;
            verts[3] = 0.5f;
            verts[4] = 0.5f;

            verts[5] = width;
            verts[6] = 0;
            verts[7] = _c;
            verts[8] = 1f;
            verts[9] = 0.5f;

            verts[10] = width;
            verts[11] = height;
            verts[12] = _c;
            verts[13] = 1f;
            verts[14] = 0f;

            verts[15] = -texture.getWidth() / 2;
            verts[16] = height;
            verts[17] = _c;
            verts[18] = 0f;
            verts[19] = 0f;

            verts[20] = width * Utility.cosDegrees(angle);
            verts[21] = height * Utility.sinDegrees(angle);
            verts[22] = _c;

            verts[23] = 0.5f + Utility.cosDegrees(angle) / 2;
            verts[24] = 0.5f - Utility.sinDegrees(angle) / 2;

            // Indices:
            indices = new short[]{4, 0, 1, 4, 1, 2, 3, 4, 2};
        } else if (angle <= 270) {
            verts = new float[5 * 6];
            verts[0] = 0;
            verts[1] = 0;
            verts[2] = _c;
            verts[3] = 0.5f;
            verts[4] = 0.5f;

            verts[5] = width;
            verts[6] = 0;
            verts[7] = _c;
            verts[8] = 1f;
            verts[9] = 0.5f;

            verts[10] = width;
            verts[11] = height;
            verts[12] = _c;
            verts[13] = 1f;
            verts[14] = 0f;

            verts[15] = -texture.getWidth() / 2;
            verts[16] = height;
            verts[17] = _c;
            verts[18] = 0f;
            verts[19] = 0f;

            verts[20] = -texture.getWidth() / 2;
            verts[21] = texture.getHeight() / 2;
            verts[22] = _c;
            verts[23] = 0f;
            verts[24] = 1f;


            verts[25] = width * Utility.cosDegrees(angle);
            verts[26] = height * Utility.sinDegrees(angle);
            verts[27] = _c;

            verts[28] = 0.5f + Utility.cosDegrees(angle) / 2;
            verts[29] = 0.5f - Utility.sinDegrees(angle) / 2;

            // Indices:
            indices = new short[]{3, 0, 1, 3, 1, 2, 3, 5, 0, 3, 4, 5};
        } else if (angle <= 360) {
            verts = new float[5 * 7];
            verts[0] = 0;
            verts[1] = 0;
            verts[2] = _c;
            verts[3] = 0.5f;
            verts[4] = 0.5f;

            verts[5] = width;
            verts[6] = 0;
            verts[7] = _c;
            verts[8] = 1f;
            verts[9] = 0.5f;

            verts[10] = width;
            verts[11] = height;
            verts[12] = _c;
            verts[13] = 1f;
            verts[14] = 0f;

            verts[15] = -texture.getWidth() / 2;
            verts[16] = height;
            verts[17] = _c;
            verts[18] = 0f;
            verts[19] = 0f;

            verts[20] = -texture.getWidth() / 2;
            verts[21] = texture.getHeight() / 2;
            verts[22] = _c;
            verts[23] = 0f;
            verts[24] = 1f;

            verts[25] = width;
            verts[26] = texture.getHeight() / 2;
            verts[27] = _c;
            verts[28] = 1f;
            verts[29] = 1f;

            verts[30] = width * Utility.cosDegrees(angle);
            verts[31] = height * Utility.sinDegrees(angle);
            verts[32] = _c;

            verts[33] = 0.5f + Utility.cosDegrees(angle) / 2;
            verts[34] = 0.5f - Utility.sinDegrees(angle) / 2;

            // Indices:
            indices = new short[]{3, 0, 1, 3, 1, 2, 3, 4, 0, 0, 4, 6, 6, 4, 5};
        } else {


            verts = null;
            indices = null;
        }

        // The mesh is placed at the bitmap's centre, x + width / 2 and y + height / 2, with 0 and
        // r1 passed as the renderer's r and xPiv arguments.
        drawMeshWithDebug(batch, verts, x + texture.getWidth() / 2, y + texture.getHeight() / 2, 0, r1, xScale, yScale, indices, texture, _r, _g, _b, _a);

    }

    public static boolean isAvailable(String path) {
        // Same search as isAssetPacked but arms nothing, so it can be called without changing what
        // the next load on this thread does.
        path = path.replace('\\', '/');
        if (!packingDisabled && runtimePacker != null && runtimePacker.getRegion(path) != null) {
            return true;
        }
        if (atlasPackages == null) {
            return false;
        }
        path = path.replace(".png", "");
        Object[] atlases = atlasPackages.keyArray();
        for (int i = 0; i < atlases.length; i++) {
            TextureAtlas atlas = (TextureAtlas) atlasPackages.get((String) atlases[i]);
            String key = path.replace(((String) atlases[i]).substring(0, ((String) atlases[i]).lastIndexOf("/") + 1), "");
            if (atlas.findRegion(key) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * If you just want to draw the bitmap.
     */
    public static void drawBitmapSimple(PolygonSpriteBatch batch,
                                        Bitmap bitmap,
                                        int x,
                                        int y,
                                        int r,
                                        int g,
                                        int b,
                                        int a) {

        renderSprite(batch, bitmap, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, 1, 1);
    }

    public static TextureAtlas loadAtlasDirect(final String path) {
        // currentAtlas is cleared first, so when preloadBundle returns true it stays null and null
        // is returned.
        currentAtlas = null;
        if (AssetsBundleManager.preloadBundle(path)) {
            return null;
        }
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            final long threadId = Thread.currentThread().getId();
            threadResults.put(threadId, false);
            atlasReady = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // A cached atlas for the path is reused; otherwise it is read from the
                    // resolved file. Either way the result is stored back in the cache.
                    if (ResourceCacher.containsAtlasKey(path)) {
                        currentAtlas = ResourceCacher.getAtlas(path);
                    } else {
                        currentAtlas = new TextureAtlas(AssetsBundleManager.resolveFile(path));
                    }
                    ResourceCacher.putAtlas(path, currentAtlas);
                    atlasReady = true;
                    threadResults.put(threadId, true);
                }
            });

            while (!(Boolean) threadResults.get(threadId)) {
                PlatformService.sleep(1);
            }
            threadResults.remove(threadId);
        } else {
            if (ResourceCacher.containsAtlasKey(path)) {
                currentAtlas = ResourceCacher.getAtlas(path);
            } else {
                currentAtlas = new TextureAtlas(AssetsBundleManager.resolveFile(path));
            }
            ResourceCacher.putAtlas(path, currentAtlas);
        }

        // Registered for disposal under the path on both thread paths.
        ListsToDisposeLists.addAtlas(currentAtlas, path);
        return currentAtlas;
    }

    /**
     * If you want to draw the bitmap at the center of it's position.
     */
    public static void drawBitmapCentered(PolygonSpriteBatch batch, Bitmap g, float x, float y, float scale) {

        // Moves the corner back by half the size and pivots on the centre, so the image's centre
        // lands on x, y and scaling grows from there; a 40 × 20 image at (100, 100) starts at (80,
        // 90).
        renderSprite(batch,
                g,
                x - g.getWidth() / 2,
                y - g.getHeight() / 2,
                -1,
                -1,
                -1,
                -1,
                255,
                255,
                255,
                255,
                g.getWidth() / 2,
                g.getHeight() / 2,
                0,
                scale,
                scale);
    }

    /**
     * Loads an atlas whose images are looked up in the donotdelete folder.
     */
    public static TextureAtlas loadAtlasNoPacker(final String path) {
        // Unlike loadAtlasDirect, this neither checks nor fills ResourceCacher, so each call
        // builds a new atlas.
        currentAtlas = null;
        if (AssetsBundleManager.preloadBundle(path)) {
            return null;
        }
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            final long threadId = Thread.currentThread().getId();
            threadResults.put(threadId, false);

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The false argument is TextureAtlas's flip flag, so regions are not flipped
                    // on load.
                    currentAtlas = new TextureAtlas(AssetsBundleManager.resolveFile(path), AssetsBundleManager.resolveFile("donotdelete"), false);
                    threadResults.put(threadId, true);
                }
            });

            while (!(Boolean) threadResults.get(threadId)) {
                PlatformService.sleep(1);
            }
            threadResults.remove(threadId);
        } else {
            currentAtlas = new TextureAtlas(AssetsBundleManager.resolveFile(path), AssetsBundleManager.resolveFile("donotdelete"), false);
        }
        ListsToDisposeLists.addAtlas(currentAtlas, path);
        return currentAtlas;
    }

    public static void drawBitmapOnBone(PolygonSpriteBatch batch, Bitmap g, Bone b) {

        // Centred on the bone's world position and scaled on both axes by its world x scale.
        drawBitmapCentered(batch, g, b.getWorldX(), b.getWorldY(), b.getWorldScaleX());
    }

    public static void disposeAllAtlases() {
        // The runtime packer goes first, then each package through removeAtlasPackage, which
        // leaves atlases held by ResourceCacher undisposed. The map is null afterwards.
        if (runtimePacker != null) {
            runtimePacker.dispose();
            runtimePacker = null;
        }
        if (atlasPackages == null) {
            return;
        }
        Object[] atlases = atlasPackages.keyArray();
        for (int i = 0; i < atlases.length; i++) {
            removeAtlasPackage((String) atlases[i]);
        }
        atlasPackages = null;
    }

    public static void drawBitmapOnBoneScaled(PolygonSpriteBatch batch, Bitmap g, Bone b, float scale) {
        drawBitmapCentered(batch, g, b.getWorldX(), b.getWorldY(), b.getWorldScaleX() * scale);
    }

    public static void removeAtlasPackage(String path) {
        // Same key normalization as loadAtlasPackage, so either method accepts ".png", ".atlas" or
        // bare names.
        if (path.endsWith(".png")) {
            path = path.replace(".png", "");
        }
        if (!path.endsWith(".atlas")) {
            path = path + ".atlas";
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // An unknown key is logged and nothing else happens. A null map skips both the check and
        // the removal.
        if (atlasPackages != null && !atlasPackages.containsKey(path)) {
            Debug.printFiltered("***Package not found: " + path, (short) 2);
            return;
        }
        try {
            if (atlasPackages != null) {
                // The atlas leaves the map even when ResourceCacher still holds it; in that case
                // it is not disposed.
                TextureAtlas atlas = (TextureAtlas)atlasPackages.remove(path);
                if(!ResourceCacher.containsAtlas(atlas)) {
                    atlas.dispose();
                }
                Debug.log("***Removed package");
            }
        } catch (Exception e) {
            // Exceptions during removal are printed only when verbose logging is on.
            if(Game.isVerboseLogging) {
                e.printStackTrace();
            }
        }
    }

    public static void drawRectFloat(PolygonSpriteBatch batch, float x, float y, float width, float height, int r, int g, int b, int a, int strokeWidth) {
        // Truncated to int before the outline is built.
        drawRect(batch, (int) x, (int) y, (int) width, (int) height, r, g, b, a, strokeWidth);
    }

    public static void reset() {

    }

    public static void drawRect(PolygonSpriteBatch batch, int x, int y, int w, int h, int r, int g, int b, int a, int strokeWidth) {
        float left = x;
        float top = y;
        float right = x + w;
        float bottom = y + h;
        // Four corners, each side drawn as a line strokeWidth thick, and the outline closes back
        // to the first corner.
        float[] corners = {left, top, right, top, right, bottom, left, bottom};
        drawPolygonOutline(batch, corners, strokeWidth, 4, r, g, b, a, 0, 0);
    }

    public static void configurePacking(Packing packing) {

    }

    /**
     * Draws a circle centered at the passed coordinate with passed scalar-val as radius.
     */
    public static void drawCircle(final PolygonSpriteBatch b,
                                  final Vector2 center,
                                  final float r,
                                  final int strokeWidth,
                                  final int vNum,
                                  final int r1,
                                  final int g,
                                  final int blue,
                                  final int a) {
        // Points are vNum equal steps round the circle from angle 0. vNum 4 with radius 10 at (0,
        // 0) gives (10, 0), (0, 10), (-10, 0) and (0, -10). With vNum 0 the array is empty and
        // nothing is drawn.
        final Vector2[] arrPoints = new Vector2[vNum];
        final double ang = 2 * Math.PI / vNum;
        double curR = 0;

        for (int i = 0; i < vNum; i++, curR += ang) {
            arrPoints[i] = new Vector2((float) Math.cos(curR) * r + center.x, (float) Math.sin(curR) * r + center.y);

        }
        drawVectorOutline(b, arrPoints, strokeWidth, vNum, r1, g, blue, a);
    }

    public static void setDebugDraw(boolean debugDraw) {

        Bitmap.debugDraw = debugDraw;
    }

    /**
     * Draws a line as a rotated and stretched pixel.
     */
    public static void drawLine(PolygonSpriteBatch b, float x, float y, float x1, float y1, int thickness, int r, int g, int blue, int a) {
        double dy = y1 - y;
        double dx = x1 - x;
        // atan2 gives the direction in degrees, negated here because renderSprite negates it
        // again. A line from (0, 0) to (3, 4) has len 5 and slope about -53.13.
        float slope = -(float) (Math.atan2(dy, dx) * 180.0 / Math.PI);
        float len = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        // The pixel pivots on its origin 0, 0, so it turns about the start point; it is stretched
        // by len along the line and by thickness across it.
        renderSprite(b, pixel, (int) x, (int) y, -1, -1, -1, -1, r, g, blue, a, 0, 0, slope, len, thickness);
    }

    public static void drawLineOffset(PolygonSpriteBatch b, float x, float y, float x1, float y1, int thickness, int r, int g, int blue, int a, Point offset) {
        x = x - offset.x;
        y = y - offset.y;
        // Both ends are shifted by the offset; x and y already were, so here it is subtracted from
        // x1 and y1 only.
        double dy = y1 - offset.y - y;
        double dx = x1 - offset.x - x;
        float slope = -(float) (Math.atan2(dy, dx) * 180.0 / Math.PI);
        float len = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        renderSprite(b, pixel, (int) x, (int) y, -1, -1, -1, -1, r, g, blue, a, 0, 0, slope, len, thickness);
    }

    public static void drawRedDot(PolygonSpriteBatch batch, float x, float y) {

        // A 10 × 10 red block from the truncated x, y, scaled from the pixel image.
        drawPixelAt(batch, (int) x, (int) y, 10, 10, 255, 0, 0, 255);
    }

    public static boolean isPackedAsset(String path) {
        // An atlas path is turned into its image path and checked with isAvailable, which leaves
        // the packer lookup unarmed.
        path = path.contains("//") ? path.replace("//", "/") : path;
        path = path.replace(".atlas", ".png");
        if (isAvailable(path)) {
            return true;
        }
        return false;
    }

    public static void drawMarkerColored(final PolygonSpriteBatch batch, final float x, final float y, final ColorRGBA color) {

        drawPixelAt(batch,
                (int) x,
                (int) y,
                5,
                5,
                color.red,
                color.green,
                color.blue,
                color.alpha);
    }

    public static void dumpTextures() {
        // Each packer texture is written to a local file named 1.png, 2.png and so on, in
        // iteration order.
        ObjectSet.ObjectSetIterator<Texture> textures = runtimePacker.getTextures().iterator();
        int c = 0;
        while (textures.hasNext) {
            FileHandle handle = Gdx.files.local(++c + ".png");
            Texture t = textures.next();
            // The texture data is prepared first if needed, because consumePixmap needs prepared
            // data.
            if (!t.getTextureData().isPrepared()) {
                t.getTextureData().prepare();
            }
            PixmapIO.writePNG(handle, t.getTextureData().consumePixmap());
        }
    }

    /**
     * Just a wrapper for Bitmap.drawRedDot
     */
    public static void drawDotOffset(PolygonSpriteBatch batch, float x, float y, Point cam) {
        drawRedDot(batch, x - cam.x, y - cam.y);
    }

    public final Texture.TextureFilter getFilter(int filter) {

        if (mipMaps) {
            // Filter code 1 selects nearest sampling and any other value linear. With mipMaps on,
            // the mipmapped variants are used.
            return filter == 1 ? Texture.TextureFilter.MipMapNearestNearest : Texture.TextureFilter.MipMapLinearNearest;
        } else {
            return filter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
        }
    }

    /**
     * @return the height of the sprite in pixels
     */
    public int getHeight() {

        return (int) sprite.getHeight();
    }

    public void dispose() {
        // Textures owned by an atlas or the packer, or still held by ResourceCacher, are left to
        // their owner.
        if (fromAtlas) {
            return;
        }

        if (ResourceCacher.containsTexture(texture)) {
            return;
        }

        if (disposed == true) {
            return;
        }

        // Off the main thread, the disposal is posted and the caller sleeps on disposed. The
        // Runnable sets disposed even when the texture was already disposed.
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Debug.log("Disposing: " + path);
                    try {
                        if (texture != null) {
                            texture.dispose();
                        }
                    } catch (GdxRuntimeException e) {
                        Debug.log("Already disposed");
                    }
                    disposed = true;
                }
            });

            while (disposed == false) {
                PlatformService.sleep(1);
            }
        } else {
            try {
                // On the main thread, disposed is set before disposing, so it is true even if
                // dispose throws.
                disposed = true;
                if (texture != null) {
                    texture.dispose();
                }
            } catch (GdxRuntimeException e) {
                Debug.log("Already disposed");
            }
        }
    }

    public int getWidth() {

        return (int) sprite.getWidth();
    }

    @Override
    public String toString() {

        return super.toString() + " : " + path;
    }

    public void setFilter(final int minFilter, final int magFilter) {
        // Off the main thread, the change is posted and the caller sleeps until ready is set; this
        // is the same ready flag the constructor's load uses.
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            ready = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Minification goes through getFilter, so mipMaps can choose a mipmap filter;
                    // magnification takes only Nearest or Linear.
                    texture.setFilter(Bitmap.toFilter(Bitmap.this, minFilter), magFilter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
                    ready = true;
                }
            });

            while (ready == false) {
                PlatformService.sleep(1);
            }
        } else {
            texture.setFilter(getFilter(minFilter), magFilter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
        }
    }

    public void setWrap(final int uWrap, final int vWrap) {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            ready = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Wrap code 1 means Repeat and any other value ClampToEdge.
                    texture.setWrap((uWrap == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge), (vWrap == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge));
                    ready = true;
                }
            });

            while (ready == false) {
                PlatformService.sleep(1);
            }
        } else {
            texture.setWrap((uWrap == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge), (vWrap == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge));
        }
    }

    /**
     * Loads the image from a loaded atlas package, the runtime packer or its own file.
     *
     * @param fileName
     */
    public Bitmap(String fileName) {
        ListsToDisposeLists.addBitmap(this);

        // Copies the name, then tries three remappings in order: the exact name, the name plus
        // ".png", and for a ".tex" name its ".png" form.
        String _path = fileName.substring(0);
        if (texMappings != null) {
            if (texMappings.containsKey(_path)) {
                _path = (String) texMappings.get(_path);
                Debug.log("/*-/*-/*-/-" + fileName + " found on location " + _path + ".tex");
            } else if (texMappings.containsKey(_path + ".png")) {
                _path = (String) texMappings.get(_path + ".png");
            } else if (_path.endsWith(".tex")) {
                String _b = _path.replace(".tex", "");
                // When no mapping exists for the ".png" form, this gives null and the original
                // name is kept below.
                _path = (String) texMappings.get(_b + ".png");
            }
        }

        fileName = (_path == null ? fileName : _path);

        // Names ending in neither ".png" nor ".tex" get ".png", so "ui/button" loads
        // "ui/button.png".
        if (!fileName.endsWith(".png") && !fileName.endsWith(".tex")) {
            fileName = fileName + ".png";
        }

        if (!fileName.endsWith(".png") && !fileName.endsWith(".tex")) {
            fileName = fileName + ".png";
        }

        // A leading "Content/" and then a leading slash are removed.
        if (fileName.startsWith("Content/")) {
            fileName = fileName.replace("Content/", "");
        }

        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }


        Debug.printFiltered("Loading Bitmap..." + fileName, (short) 64);
        path = fileName;
        // Map or customer images go to the runtime packer unless packing is disabled, the name
        // is a ".tex" name or the packer does not hold it. Any lookup armed earlier on this
        // thread by isAssetPacked is dropped.
        final boolean usePacker = (isMapOrCustomerPath(fileName) && !packingDisabled && !fileName.endsWith(".tex")
                && runtimePacker != null && runtimePacker.getRegion(fileName) != null);
        runtimePackerArmed.remove();
        TextureAtlas.AtlasRegion img = null;
        // sprite is always null here in a new object, so this branch is taken when the image is
        // not a packer image and a loaded package holds it.
        if (sprite == null && !usePacker && (img = findAtlasRegion(fileName)) != null) {
            LoadingTimeTracker.imageLoadTimer.resetTimestamp();
            sprite = new Sprite(img);
            texture = sprite.getTexture();
            // fromAtlas marks the texture as package-owned, so dispose leaves it alone.
            fromAtlas = true;
            LoadingTimeTracker.imageLoadTimer.logElapsed("bitmap: " + fileName);
        } else {
            // When preloadBundle returns true the constructor returns here, before a sprite exists
            // and before instanceIndex is set.
            if (AssetsBundleManager.preloadBundle(fileName)) {
                return;
            }

            if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
                // Reading a packer region creates no new texture, so it is done on the calling
                // thread without posting.
                if (usePacker) {
                    LoadingTimeTracker.imageLoadTimer.resetTimestamp();
                    // scale undoes the packing scale: a device scale of 0.5 gives 1 / 0.5 = 2.
                    scale = 1f / LowEndDeviceConfigManager.getScale(fileName);
                    img = runtimePacker.getRegion(fileName);
                    if (img != null) {
                        sprite = new Sprite(img);
                        texture = sprite.getTexture();
                        fromAtlas = true;
                    }
                    useRuntimePacker = false;
                    LoadingTimeTracker.imageLoadTimer.logElapsed("bitmap: " + fileName);
                } else {
                    ready = false;
                    final String name = fileName;
                    // Holds an error raised inside the posted Runnable so the waiting thread can
                    // throw it.
                    final RuntimeException[] failure = new RuntimeException[1];

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LoadingTimeTracker.imageLoadTimer.resetTimestamp();

                                if (ResourceCacher.containsTextureKey(name)) {
                                    texture = ResourceCacher.getTexture(name);
                                } else {
                                    FileHandle imgFile = AssetsBundleManager.resolveFile(name);
                                    texture = new Texture(imgFile, mipMaps);

                                }
                                ResourceCacher.putTexture(name, texture);
                                sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                                // These run on the main thread, so setFilter and setWrap take
                                // their direct path instead of posting and waiting; code 2 gives
                                // Linear filtering and ClampToEdge wrapping.
                                setFilter(2, 2);
                                setWrap(2, 2);
                                ready = true;
                                LoadingTimeTracker.imageLoadTimer.logElapsed("bitmap: " + name);
                            } catch (Exception e) {
                                // On any exception ready is still set, so the waiting thread is
                                // released and throws the error.
                                failure[0] = new GdxRuntimeException("Could not load bitmap: " + name, e);
                                ready = true;
                            }
                        }
                    });
                    while (ready == false) {
                        PlatformService.sleep(1);
                    }
                    if (failure[0] != null) {
                        throw failure[0];
                    }
                }
            } else {
                if (usePacker) {
                    LoadingTimeTracker.imageLoadTimer.resetTimestamp();
                    scale = 1f / LowEndDeviceConfigManager.getScale(fileName);
                    img = runtimePacker.getRegion(fileName);
                    if (img != null) {
                        sprite = new Sprite(img);
                        texture = sprite.getTexture();
                        fromAtlas = true;
                    }
                    useRuntimePacker = false;
                    LoadingTimeTracker.imageLoadTimer.logElapsed("bitmap: " + fileName);
                } else {
                    LoadingTimeTracker.imageLoadTimer.resetTimestamp();
                    if (ResourceCacher.containsTextureKey(fileName)) {
                        texture = ResourceCacher.getTexture(fileName);
                    } else {
                        FileHandle imgFile = AssetsBundleManager.resolveFile(fileName);
                        texture = new Texture(imgFile, mipMaps);
                    }
                    ResourceCacher.putTexture(fileName, texture);
                    sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                    setFilter(2, 2);
                    setWrap(2, 2);
                    LoadingTimeTracker.imageLoadTimer.logElapsed("bitmap: " + fileName);
                }
            }
        }

        // Every loaded sprite is flipped vertically; the clipped draws in renderSprite and
        // cloneRegion apply the same flip.
        sprite.flip(false, true);

        instanceIndex = instanceCount++;
    }


    // ---- Names the callers use for the drawing and loading helpers above; each hands on.

    public static void drawAtBone(PolygonSpriteBatch batch, Bitmap g, Bone b) { drawBitmapOnBone(batch, g, b); }
    public static void drawBoneBitmap(PolygonSpriteBatch batch, Bitmap g, Bone b) { drawBitmapOnBone(batch, g, b); }
    public static void paintAtBone(PolygonSpriteBatch batch, Bitmap g, Bone b) { drawBitmapOnBone(batch, g, b); }
    /**
     * The scaled bone draws multiply the bone's world x scale by scale.
     */
    public static void drawAtBone(PolygonSpriteBatch batch, Bitmap g, Bone b, float scale) { drawBitmapOnBoneScaled(batch, g, b, scale); }
    public static void drawAtBoneScaled(PolygonSpriteBatch batch, Bitmap g, Bone b, float scale) { drawBitmapOnBoneScaled(batch, g, b, scale); }
    public static void drawBoneBitmapScaled(PolygonSpriteBatch batch, Bitmap g, Bone b, float scale) { drawBitmapOnBoneScaled(batch, g, b, scale); }

    public static void drawBitmapCenteredScaled(PolygonSpriteBatch batch, Bitmap g, float x, float y, float scale) { drawBitmapCentered(batch, g, x, y, scale); }
    public static void drawCentered(PolygonSpriteBatch batch, Bitmap g, float x, float y, float scale) { drawBitmapCentered(batch, g, x, y, scale); }
    /**
     * Draws centred on x, y through drawBitmapCentered, not from the top-left corner.
     */
    public static void drawImage(PolygonSpriteBatch batch, Bitmap t, float x, float y, float scale) { drawBitmapCentered(batch, t, x, y, scale); }
    public static void drawScaled(PolygonSpriteBatch batch, Bitmap t, float x, float y, float scale) { drawBitmapScaled(batch, t, x, y, scale); }
    public static void renderScaled(PolygonSpriteBatch batch, Bitmap t, float x, float y, float scale) { drawBitmapScaled(batch, t, x, y, scale); }
    public static void drawScaled(PolygonSpriteBatch batch, Bitmap g, float x, float y, float xPiv, float yPiv, float angle, float xScale, float yScale) { drawBitmapRotated(batch, g, x, y, xPiv, yPiv, angle, xScale, yScale); }
    public static void drawBitmapTransformed(PolygonSpriteBatch batch, Bitmap g, float x, float y, float xPiv, float yPiv, float angle, float xScale, float yScale) { drawBitmapRotated(batch, g, x, y, xPiv, yPiv, angle, xScale, yScale); }
    public static void drawTinted(PolygonSpriteBatch batch, Bitmap bitmap, int x, int y, int r, int g, int b, int a) { drawBitmapSimple(batch, bitmap, x, y, r, g, b, a); }

    /**
     * Full-parameter form of renderSprite; -1 in all four clip values draws the whole image.
     */
    public static void drawBitmapFull(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float sX, float sY, float sW, float sH, int r, int g, int b, int a, float xPiv, float yPiv, float angle, float xScale, float yScale) {
        renderSprite(batch, bitmap, x, y, sX, sY, sW, sH, r, g, b, a, xPiv, yPiv, angle, xScale, yScale);
    }

    public static void drawRotated(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float sX, float sY, float sW, float sH, int r, int g, int b, int a, float xPiv, float yPiv, float angle, float xScale, float yScale) {
        renderSprite(batch, bitmap, x, y, sX, sY, sW, sH, r, g, b, a, xPiv, yPiv, angle, xScale, yScale);
    }

    /**
     * The clip values are ints here and go through drawBitmapOffset, which truncates the shifted
     * position to int.
     */
    public static void drawRotated(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, int clipX, int clipY, int clipW, int clipH, float xPiv, float yPiv, float angle, float xScale, float yScale, Point offset) {
        drawBitmapOffset(batch, bitmap, x, y, clipX, clipY, clipW, clipH, xPiv, yPiv, angle, xScale, yScale, offset);
    }

    /** As drawRotated with an offset, tinted by r, g, b, a. */
    public static void drawRotated(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, int clipX, int clipY, int clipW, int clipH, float xPiv, float yPiv, float angle, float xScale, float yScale, Point offset, int r, int g, int b, int a) {
        // Unlike the untinted overload, the position is not truncated to int before drawing.
        renderSprite(batch, bitmap, x - offset.x, y - offset.y, clipX, clipY, clipW, clipH, r, g, b, a, xPiv, yPiv, angle, xScale, yScale);
    }

    /** Drawn at its centre point less the camera offset, rotated about its centre. */
    public static void paint(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float angle, float xScale, float yScale, Point offset) {
        drawBitmapOffset(batch, bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, -1, -1, -1, -1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, angle, xScale, yScale, offset);
    }

    public static void drawBitmapSector(PolygonSpriteBatch batch, Bitmap texture, int x, int y, float angle, float r1, float xScale, float yScale, int r, int g, int b, int a) {
        drawRotatedFan(batch, texture, x, y, angle, r1, xScale, yScale, r, g, b, a);
    }

    public static void drawRadialBar(PolygonSpriteBatch batch, Bitmap texture, int x, int y, float angle, float r1, float xScale, float yScale, int r, int g, int b, int a) {
        drawRotatedFan(batch, texture, x, y, angle, r1, xScale, yScale, r, g, b, a);
    }

    public static void drawTransformed(PolygonSpriteBatch batch, Bitmap g, float x, float y, float xPiv, float yPiv, float angle, float xScale, float yScale) { drawBitmapRotated(batch, g, x, y, xPiv, yPiv, angle, xScale, yScale); }
    public static void renderTransformed(PolygonSpriteBatch batch, Bitmap g, float x, float y, float xPiv, float yPiv, float angle, float xScale, float yScale) { drawBitmapRotated(batch, g, x, y, xPiv, yPiv, angle, xScale, yScale); }

    public static void drawRadial(PolygonSpriteBatch batch, Bitmap texture, float x, float y, float angle, float r1, float scale) {
        // Untinted fan with one scale for both axes; x and y are truncated to int.
        drawRotatedFan(batch, texture, (int) x, (int) y, angle, r1, scale, scale, 255, 255, 255, 255);
    }

    public static Bitmap createSubBitmap(Bitmap bitmap, int x, int y, int w, int h) { return cloneRegion(bitmap, x, y, w, h); }

    public static void fillRect(PolygonSpriteBatch batch, float x, float y, float w, float h, int r, int g, int b, int a) { drawPixelRect(batch, x, y, w, h, r, g, b, a); }
    public static void drawFilledRect(PolygonSpriteBatch batch, float x, float y, float w, float h, int r, int g, int b, int a) { drawPixelRect(batch, x, y, w, h, r, g, b, a); }
    public static void drawPixelRectInt(PolygonSpriteBatch batch, int x, int y, int w, int h, int r, int g, int b, int a) { drawPixelAt(batch, x, y, w, h, r, g, b, a); }
    public static void drawHighlight(PolygonSpriteBatch p, float x, float y, float w, float h) { drawSelectionBox(p, x, y, w, h); }
    public static void drawLineFromPoint(PolygonSpriteBatch b, float x, float y, float x1, float y1, int thickness, int r, int g, int blue, int a, Point offset) { drawLineOffset(b, x, y, x1, y1, thickness, r, g, blue, a, offset); }

    public static void drawDot(PolygonSpriteBatch batch, float x, float y) { drawRedDot(batch, x, y); }
    public static void drawPoint(PolygonSpriteBatch batch, float x, float y, ColorRGBA color) { drawMarkerColored(batch, x, y, color); }
    public static void drawPointOnCamera(PolygonSpriteBatch batch, float x, float y, Point offset, ColorRGBA color) { drawMarker(batch, x, y, offset, color); }
    public static void drawColoredDotAt(PolygonSpriteBatch batch, float x, float y, Point offset, ColorRGBA color) { drawMarker(batch, x, y, offset, color); }

    public static void drawText(PolygonSpriteBatch p, String text, float x, float y) { drawDebugText(p, text, x, y); }
    public static void drawText(PolygonSpriteBatch p, String text, float x, float y, Point offset) { drawTextOffset(p, text, x, y, offset); }
    /**
     * This drawText overload centres the text, unlike the four-argument one, which draws from x,
     * y.
     */
    public static void drawText(PolygonSpriteBatch p, String text, float x, float y, Point offset, float scale) { drawTextCenteredScaled(p, text, x, y, offset, scale); }
    public static void drawText(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a, float scale) { drawScaledText(batch, text, x, y, r, g, b, a, scale); }
    public static void drawLine(PolygonSpriteBatch b, float x, float y, float x1, float y1, int thickness, int r, int g, int blue, int a, Point offset) { drawLineOffset(b, x, y, x1, y1, thickness, r, g, blue, a, offset); }
    public static void drawDotAt(PolygonSpriteBatch batch, float x, float y, Point cam) { drawDotOffset(batch, x, y, cam); }
    public static void drawString(PolygonSpriteBatch p, String text, float x, float y) { drawDebugText(p, text, x, y); }
    public static void drawString(PolygonSpriteBatch p, String text, float x, float y, float scale) { drawDebugTextScaled(p, text, x, y, scale); }
    public static void drawString(PolygonSpriteBatch p, String text, float x, float y, Point offset) { drawTextOffset(p, text, x, y, offset); }
    public static void drawString(PolygonSpriteBatch p, String text, float x, float y, Point offset, float scale) { drawTextCenteredScaled(p, text, x, y, offset, scale); }
    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a) { drawColoredText(batch, text, x, y, r, g, b, a); }
    public static void drawTextAt(PolygonSpriteBatch p, String text, float x, float y, Point offset) { drawTextOffset(p, text, x, y, offset); }
    public static void drawTextAtOffset(PolygonSpriteBatch p, String text, float x, float y, Point offset) { drawTextOffset(p, text, x, y, offset); }
    public static void drawTextAt(PolygonSpriteBatch p, String text, float x, float y, float scale) { drawDebugTextScaled(p, text, x, y, scale); }
    public static void drawTextScaled(PolygonSpriteBatch p, String text, float x, float y, float scale) { drawDebugTextScaled(p, text, x, y, scale); }
    public static void drawTextScaled(PolygonSpriteBatch p, String text, float x, float y, Point offset, float scale) { drawTextCenteredScaled(p, text, x, y, offset, scale); }
    public static void drawScaledString(PolygonSpriteBatch p, String text, float x, float y, Point offset, float scale) { drawTextCenteredScaled(p, text, x, y, offset, scale); }
    public static void drawLabel(PolygonSpriteBatch p, String text, float x, float y, Point offset, float scale) { drawTextCenteredScaled(p, text, x, y, offset, scale); }
    public static void drawTextTinted(PolygonSpriteBatch batch, String text, float x, float y, ColorRGBA c) { drawTextInColor(batch, text, x, y, c); }
    public static void drawTextTintedScaled(PolygonSpriteBatch batch, String text, float x, float y, ColorRGBA c, float scale) { drawTextInColorScaled(batch, text, x, y, c, scale); }
    public static void drawTextWithScale(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a, float scale) { drawScaledText(batch, text, x, y, r, g, b, a, scale); }

    /**
     * Sets up the shared statics that loads and draws read.
     */
    public static void initialize() { initStatics(); }
    public static void loadAtlas(String path) { loadAtlasPackage(path); }
    public static void loadPackage(String path) { loadAtlasPackage(path); }
    /** The raw images beside a map (its gameData folder) are packed at run time. */
    public static void loadGameData(String folder) { packAndLoadImages(folder); }
    public static void resetBatchState() { reset(); }
    public static void disposeAtlas(String path) { removeAtlasPackage(path); }
    public static void disposeAtlases() { disposeAllAtlases(); }
    /**
     * Goes through findAtlasRegion, so it also uses up any lookup armed by isAssetPacked on this
     * thread and then answers from the runtime packer alone.
     */
    public static boolean hasAtlasRegion(String path) { return findAtlasRegion(path) != null; }
    public static boolean hasTextureRegion(String path) { return findAtlasRegion(path) != null; }
    public static void setPacking(Packing packing) { configurePacking(packing); }
    public static void resetPacking(Packing packing) { configurePacking(packing); }
    /**
     * Passes Packing.NONE as the reset value.
     */
    public static void resetPacking() { configurePacking(Packing.NONE); }
    public static void setDebugOutline(boolean on) { setDebugDraw(on); }

    /** The cursor drawn around the selected button is the selection corner bitmap. */
    public static boolean hasCursorBitmap() { return selectionCorner != null; }
    /**
     * Replacing the corner image changes what drawSelectionBox and drawHighlight draw.
     */
    public static void setCursorBitmap(Bitmap cursor) { selectionCorner = cursor; }

    /**
     * Packing modes handed to configurePacking by setPacking and the resetPacking overloads.
     */
    public enum Packing {
        NONE, HUD, DEFAULT
    }
}
