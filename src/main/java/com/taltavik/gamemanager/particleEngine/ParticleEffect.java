/*
 * Drives a particle effect whose simulation runs in native code, using a ByteBuffer handle from
 * initNative or cloneNative that is passed to the later native calls. Each frame, update sends the
 * position, taken from a followed bone when one is set, together with deltaTime to the native
 * side. paintAt then asks the native side to fill the shared static buffers, draws one bitmap per
 * particle entry, and widens collisionBounds to cover them. The static vertex, index, count and
 * flip buffers are shared by every instance and must be allocated before painting, because nothing
 * here creates them. A copy keeps the same bitmaps dictionary as the effect it was made from.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Allows creation and management of particle effects.
 */
public class ParticleEffect {

    public static float globalScale;
    /**
     * Filled by paintNative with seven floats per particle: x, y, originX, originY, angle, scaleX
     * and scaleY.
     */
    public static FloatBuffer vertexBuffer;
    /**
     * Filled with four shorts per particle: red, blue, green and alpha, in the order drawPart
     * takes them.
     */
    public static ShortBuffer indexBuffer;
    /**
     * Slot 0 holds the number of particles to draw, slot 1 the active count, and slots 2 onward
     * one image id per particle.
     */
    public static IntBuffer countBuffer;
    /**
     * Holds one byte per particle; the value 1 selects additive blending in drawPart.
     */
    public static ByteBuffer flipBuffer;
    /**
     * Bitmaps reloaded by loadInBackground, which clears the list once it has posted every copy
     * task.
     */
    public static ArrayList allBitmaps = new ArrayList();
    /**
     * Maps image id to Bitmap; the copy constructor shares this map by reference.
     */
    public DictionaryKeyValue bitmaps = new DictionaryKeyValue();
    public String folderPath;
    public ArrayList listeners;
    public ByteBuffer nativeHandle;
    public boolean started, emitting;
    public float deltaTime, paintX, paintY;
    /**
     * Stays -1 until the first paint reads the native count; reset and start2 paths set it back to
     * -1.
     */
    public int activeCount;
    public float packScale;
    /**
     * Current rendering bounds of effect.
     */
    public CollisionAABB collisionBounds;
    /**
     * The position of the effect, passed to the native update.
     */
    public Point position;
    /**
     * true if the effect is following bone position.
     */
    public boolean followingBone;
    /**
     * The bone which effect is following.
     */
    public Bone followBone;
    public String currentEffectName;

    public Integer[][] cachedIndices;

    private native void killNative(ByteBuffer ref);

    private native void updateNative(ByteBuffer ref, float x, float y, float dt);

    private native void paintNative(ByteBuffer ref, FloatBuffer vbBuf, IntBuffer iCount, ShortBuffer ibBuf, ByteBuffer ibFlip, float x, float y);

    private native void startNative(ByteBuffer ref, String flag);

    private native void stopEmissionNative(ByteBuffer ref);

    private native void setIdleTimeLimitNative(ByteBuffer ref, int mins);

    private native void deallocateNative(ByteBuffer ref);

    private native ByteBuffer initNative(String data, int screenWidth, int screenHeight, int powAndRep);

    private native ByteBuffer cloneNative(ByteBuffer baseHandle, int screenWidth, int screenHeight, int powAndRep);

    /**
     * Instantiates a new particle effect.
     * @param packFolder The folder of the packed particle effect.
     * @param combinedOptions The options for initial creation.
     */
    public ParticleEffect(String packFolder, int combinedOptions) {

        // Example: "\fx\smoke" becomes "fx/smoke/" after the slashes are normalised, the leading
        // slash is stripped and a trailing one is added.
        packFolder = packFolder.replace("\\", "/");
        if (packFolder.startsWith("/"))
            packFolder = packFolder.substring(1);
        if (!packFolder.endsWith("/"))
            packFolder += "/";

        Debug.logWithLevel("Loading Particle Effect: " + packFolder, (short) 1);

        Bitmap.loadAtlas(packFolder + "package");
        packScale = 1.0f;
        // packScale stays 1.0 unless both files exist; the settings text is read as key=value, so
        // "scale=0.5" gives 0.5. Only IOException is caught, so text without '=' or without a
        // number still throws.
        if (LoadResources.exists(packFolder + "package.atlas") && LoadResources.exists(packFolder + "pack_settings.txt")) {
            try {
                packScale = Float.parseFloat(LoadResources.readText(packFolder + "pack_settings.txt").split("=")[1]);
            } catch (IOException e) {
                if (Game.isVerboseLogging) e.printStackTrace();
            }
        }
        folderPath = packFolder;
        // The native side receives the contents of data.xml, the screen size and the caller's
        // options, and returns null on failure.
        nativeHandle = initNative(Gdx.files.internal(packFolder + "data.xml").readString(), GameManager.screenWidth, GameManager.screenHeight, combinedOptions);
        if (nativeHandle == null)
            throw new RuntimeException("Error loading particle effect at Native side: " + packFolder);
        // Every new handle gets a 10-minute idle limit, both here and in the copy constructor.
        setIdleTimeLimit(10);
        activeCount = -1;
        position  = new Point(0, 0);
        paintX = 0;
        paintY = 1;
    }

    public void addListener(ParticleEffectEventListener pl) {
        // The list is created on the first listener, and reset drops it again.
        if (listeners == null)
            listeners = new ArrayList();
        listeners.add(pl);
    }

    public static void preload() {
    }

    public static ArrayList getBitmaps() {
        return allBitmaps;
    }

    public static void unloadAll() {
    }
    public static void loadInBackground(){

        // Runs at most once per splash: the flag is cleared before the thread starts, so later
        // calls do nothing until it is set again.
        if (Game.isSplashShown) {
            DebugScreenDisplay.showMessage("Loading Particle Effects in background", 5000);
            DebugScreenDisplay.showMessage("Loading Particle Effects in background", 5000);
            DebugScreenDisplay.showMessage("Loading Particle Effects in background", 5000);
            Game.isSplashShown = false;
            if (getBitmaps().size() > 0) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Each bitmap is rebuilt on the worker thread, but its fields are copied
                        // into the shared instance on the render thread through postRunnable.
                        for (int i = 0; i < getBitmaps().size(); i++) {
                            final Bitmap bitmap = (Bitmap) getBitmaps().get(i);
                            final Bitmap temp = new Bitmap(bitmap.path);
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    bitmap.sprite = temp.sprite;
                                    bitmap.texture = temp.texture;
                                    bitmap.path = temp.path;
                                    bitmap.instanceIndex = temp.instanceIndex;
                                    bitmap.packing = temp.packing;
                                }
                            });

                        }
                            // The list may be cleared before the posted tasks run; each task holds
                            // its own bitmap reference, so clearing does not affect them.
                            getBitmaps().clear();
                            DebugScreenDisplay.showMessage("Loading Particle Effects Complete", 5000);
                            DebugScreenDisplay.showMessage("Loading Particle Effects Complete", 5000);
                            DebugScreenDisplay.showMessage("Loading Particle Effects Complete", 5000);
                    }
                });
                t.start();
            }
        }
    }

    /**
     * Sets the global effect scale.
     * @param scale Global effect scale.
     */
    public static void setGlobalScale(float scale) {
        if(scale == globalScale)return;
        globalScale = scale;
    }

    public final void drawPart(PolygonSpriteBatch spriteBatch, int imageId, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, short red, short blue, short green, short alpha, boolean flipped, Point cameraPos) {
        Bitmap bitmap = (Bitmap) bitmaps.get(imageId);
        // Unknown image ids and bitmaps without a sprite are skipped, and the bounds stay
        // untouched for them.
        if (bitmap == null || bitmap.sprite == null)
            return;
        // Flipped parts blend additively with ONE as the destination factor; all other parts use
        // normal alpha blending.
        if (flipped)
            spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        else
            spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // Subtracting the origin and the camera turns world coordinates into batch coordinates;
        // the angle is negated before drawing.
        Bitmap.drawBitmapFull(spriteBatch, bitmap, x - originX - cameraPos.x, y - originY - cameraPos.y, -1, -1, -1, -1, red, blue, green, alpha, originX, originY, -angle, scaleX, scaleY);

        if (collisionBounds != null) {
            // Bounds reach a full scaled bitmap size on each side of x and y; for example, width
            // 20, scaleX 0.5 and x 100 give 90 to 110.
            float l = x - (bitmap.getWidth() * scaleX / 1.0f);
            float t = y - (bitmap.getHeight() * scaleY / 1.0f);
            float r = x + (bitmap.getWidth() * scaleX / 1.0f);
            float b = y + (bitmap.getHeight() * scaleY / 1.0f);
            if (l < collisionBounds.left)
                collisionBounds.left = (int) l;

            if (r > collisionBounds.right)
                collisionBounds.right = (int) r;

            if (t < collisionBounds.top)
                collisionBounds.top = (int) t;

            if (b > collisionBounds.bottom)
                collisionBounds.bottom = (int) b;
        }
    }

    /**
     * Dispose effect resources.
     */
    public void deallocate() {
        // After this call the handle and the bitmaps map are null, so no other method may be
        // called on this instance.
        Bitmap.disposeAtlas(folderPath + "package");
        deallocateNative(nativeHandle);
        Object[] bmp = bitmaps.valueArray();
        for (int i = 0; i < bmp.length; i++) {
            ((Bitmap) bmp[i]).dispose();
        }
        bitmaps.clear();
        bitmaps = null;
        nativeHandle = null;
    }

    public void kill() {
        killNative(nativeHandle);
    }

    /**
     * Paint particle effect.
     * @param spriteBatch The SpriteBatch to draw into.
     * @param cameraPos The camera offset.
     */
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPos) {
        paintAt(spriteBatch, cameraPos, paintX, paintY);
    }

    /**
     * Paint particle effect using particular coordinates.
     * @param spriteBatch The SpriteBatch to draw into.
     * @param cameraPos The camera offset.
     * @param cx The X paint coordinate.
     * @param cy The Y paint coordinate.
     */
    public void paintAt(PolygonSpriteBatch spriteBatch, Point cameraPos, float cx, float cy) {
        if (collisionBounds != null) {
            // These sentinel values make the first drawn particle set every edge.
            collisionBounds.left = 99999;
            collisionBounds.right = -99999;
            collisionBounds.top = 99999;
            collisionBounds.bottom = -99999;
        }

        paintNative(nativeHandle, vertexBuffer, countBuffer, indexBuffer, flipBuffer, cx, cy);
        // Read only after paintNative returns, because that call fills these slots.
        int totalBitmaps = countBuffer.get(0);
        activeCount = countBuffer.get(1);
        for (int i = 0; i < totalBitmaps; i++) {
            int imageId = countBuffer.get(2 + i);
            // Particle i uses floats 7i to 7i+6 and shorts 4i to 4i+3; for example, particle 2
            // reads vertex slots 14 to 20.
            drawPart(spriteBatch, imageId, vertexBuffer.get((i * 7)), vertexBuffer.get((i * 7) + 1), vertexBuffer.get((i * 7) + 2), vertexBuffer.get((i * 7) + 3), vertexBuffer.get((i * 7) + 4), vertexBuffer.get((i * 7) + 5), vertexBuffer.get((i * 7) + 6), indexBuffer.get(i * 4), indexBuffer.get((i * 4) + 1), indexBuffer.get((i * 4) + 2), indexBuffer.get((i * 4) + 3), flipBuffer.get(i) == 1 ? true : false, cameraPos);
        }

        if (Debug.topLevelDebug) DebugScreenDisplay.particleCount += activeCount;
        // If left and right still hold the sentinels, nothing was drawn, so the bounds fall back
        // to a 20 by 20 box around position.
        if (collisionBounds != null && collisionBounds.left == 99999 && collisionBounds.right == -99999) {
            collisionBounds.left = (int) (position.x - 10);
            collisionBounds.right = (int) (position.x + 10);
            collisionBounds.top = (int) (position.y - 10);
            collisionBounds.bottom = (int) (position.y + 10);
        }

        if (Debug.entityNames) {
            Bitmap.drawText(spriteBatch, activeCount + "", position.x - cameraPos.x, position.y - cameraPos.y);
        }

        if (collisionBounds != null) {
            collisionBounds.drawDebug(spriteBatch, cameraPos);
        }
    }

    public void setDeltaTime(float deltaTime){
        this.deltaTime = deltaTime;
    }
    public void setPosition(float x, float y) {
        position.set(x, y);
    }
    public void setPaintX(float x){
        paintX = x;
    }

    public void setPaintY(float y){
        paintY = y;
    }
    public void setIdleTimeLimit(int minutes) {
        setIdleTimeLimitNative(nativeHandle, minutes);
    }

    /**
     * Starts this particle effect.
     */
    /**
     * Clears the run state before the effect goes back to the pool: it no longer follows a bone
     * or tells anyone when it ends.
     */
    public void reset() {
        // Flags and the count return to their constructed values; the native handle and bitmaps
        // are kept.
        started = false;
        emitting = false;
        activeCount = -1;
        followingBone = false;
        followBone = null;
        listeners = null;
    }

    /**
     * Does nothing until start2 has stored a name.
     */
    public void restart() {
        if (currentEffectName != null)
            start2(currentEffectName);
    }

    /**
     * Starts a particular particle effect from the collection.
     * @param effectName The name of the effect to play.
     */
    public void start2(String effectName) {
        // killNative runs on the same handle before startNative, and both flags are cleared for
        // the new run.
        kill();
        emitting = false;
        started = false;
        currentEffectName = effectName;
        startNative(nativeHandle, effectName);
    }

    /**
     * Stops the effect emitting new particles.
     */
    public void stopEmission() {
        stopEmissionNative(nativeHandle);
    }

    /**
     * Per-frame logic update.
     */
    public void update() {

        if (Debug.topLevelDebug) DebugScreenDisplay.updateCounter++;

        if (followingBone) {
            // While a bone is followed, its world position replaces any position set earlier, on
            // every update.
            setPosition((followBone.getWorldX()), followBone.getWorldY());
        }

        // deltaTime is whatever setDeltaTime last stored; before that it is 0 for an original and
        // -1 for a copy.
        updateNative(nativeHandle, position.x, position.y, deltaTime);
    }

    /**
     * Creates a copy of a particle effect
     * @param copy The effect to copy.
     */
    public ParticleEffect(ParticleEffect copy, int combinedOptions) {
        // The source must still hold a native handle; the clone uses the caller's options, not the
        // source's.
        if (copy.nativeHandle == null)
            throw new RuntimeException("Particle Effect: Native instance cannot be null");

        folderPath = copy.folderPath;
        packScale = copy.packScale;
        nativeHandle = cloneNative(copy.nativeHandle, GameManager.screenWidth, GameManager.screenHeight, combinedOptions);
        if (nativeHandle == null)
            throw new RuntimeException("Error loading particle effect at Native side: " + folderPath);
        if (nativeHandle == null)
            throw new RuntimeException("Particle Effect: Native instance handle not valid");

        // The source's bitmap dictionary is shared, not rebuilt, so both effects look up the same
        // Bitmap objects.
        bitmaps = copy.bitmaps;
        activeCount = -1;
        setIdleTimeLimit(10);
        position = new Point(0, 0);
        paintX = paintY = 0;
        paintY = 1;
        deltaTime = -1;
    }


}
