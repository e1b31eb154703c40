/*
 * Map entity that plays one sound effect through AudioManager, loading it in the constructor under
 * an id made from its file path. It plays once when its activator's position first falls inside
 * its rectangle, or on "playSound" switch and cinematic events, and the playback id arrives later
 * through a ProgressListener, with -1 meaning none is known yet. Every 31 updates the volume of a
 * known playback is set to the entity volume times the node volume. A zero volume or sleep stops
 * the sound and marks it paused, and updateLoop restarts a paused looping sound once the volume is
 * positive again. With debug flags on, paint draws the rectangle and path.
 */
package app.audio;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.ProgressListener;
import com.taltavik.platform.Bitmap;

import app.flow.GameFlow;

import cinematic.Cinematic;

import debug.DebugLog;

import util.GameUtils;
import util.ObjectMap;
import util.SoundInstance;

public class SoundNode extends GameEntity {

    /**
     * Stays -1 until the playback callback reports an id; stopping does not reset it, so later
     * calls keep using the last id.
     */
    public long playbackId = -1;

    /**
     * Made from filePath by GameUtils.stringToId and used for every AudioManager call.
     */
    public int soundId;
    public String filePath;
    public float volume;
    public int loopCount;
    public GameRect bounds;
    public float pitch;
    public boolean playedOnce;
    /**
     * Counts update calls: the check is "> 30", so updateVolume runs on the 31st call and the
     * count goes back to 0.
     */
    public int loopTicks;
    /**
     * Set when the sound was stopped by sleep or by zero volume, and cleared by an explicit stop
     * so that updateLoop does not bring it back.
     */
    public boolean pausedSound;
    public GameEntity activator;
    public boolean activateByPlayer;
    public boolean activateByEntity;
    public boolean deallocating = false;

    public SoundNode(GameObjectData gameObjectData) {
        super(gameObjectData);
        readProperties(gameObjectData.attributes);
    }

    private void updateLoop() {
        // Nothing happens until a playback id is known.
        if (playbackId != -1) {
            loopTicks++;
            if (loopTicks > 30) { //Check volume every 30 updates
                updateVolume();
                loopTicks = 0;
            }

            //Restart a paused looping sound once it is audible again
            if (pausedSound && this.loopCount == -1) {
                float volume = super.volume * this.volume;
                if (volume > 0) {
                    playSound();
                    pausedSound = false;
                }
            }
        }
    }

    private boolean isActivatorInBounds() {
        GameEntity activator = this.activator;
        if (activateByPlayer) {
            activator = GameFlow.getActiveLevel();
        }

        if (activator == null) {
            return false;
        }

        return bounds.contains(activator.position);
    }

    private void playSound() {
        // Does nothing if the last known playback is still running, which keeps a looping sound
        // from being started twice.
        if (!AudioManager.getSound(soundId).isPlaying(playbackId)) {
            final String logMessage = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            // Loops only when loopCount is -1; any other value plays once. The id is stored when
            // the listener fires, not when this call returns.
            AudioManager.playSoundInternal(soundId, super.volume * volume, loopCount == -1, logMessage, new ProgressListener() {
                @Override
                public void onProgress(int soundId, long id, float time) {
                    playbackId = id;
                }
            });
        }
    }

    private void readProperties(ObjectMap objectMap) {
        computeBounds();
        // computeBounds runs first so the edges exist before the rect is built from them.
        this.bounds = new GameRect(left, top, right - left, bottom - top);

        // Unlike music, the path comes only from the map attributes, and a comma-separated list is
        // resolved to one random entry.
        String filePath = (String) objectMap.getOrDefault("filePath", "");

        if (filePath.contains(",")) {
            String[] randArray = GameMathUtils.splitToArray(filePath, ",");
            filePath = randArray[GameUtils.randomInt(randArray.length)];
        }

        this.filePath = filePath;
        soundId = GameUtils.stringToId(this.filePath);
        // The sound is loaded when the node is built, before anything can trigger it.
        AudioManager.loadSound(soundId, this.filePath);

        volume = Float.parseFloat((String) objectMap.getOrDefault("volume", "1"));
        loopCount = Integer.parseInt((String) objectMap.getOrDefault("loopCount", "-1"));

        pitch = Float.parseFloat((String) objectMap.getOrDefault("pitch", "0"));

        String activateBy = (String) objectMap.getOrDefault("activateBy", "");
        this.activator = null;
        this.activateByPlayer = false;
        // "player" means player activation; any other non-empty value names an entity resolved in
        // onCreatedAllObjects.
        if (activateBy.equals("player")) {
            activateByPlayer = true;
        } else if (!activateBy.equals("")) {
            activateByEntity = true;
        }
    }

    private void computeBounds() {
        left = position.x + (entityMapInfo.boundingBox[0] * getScaleX());
        right = position.x + (entityMapInfo.boundingBox[2] * getScaleX());
        top = position.y + (entityMapInfo.boundingBox[1] * getScaleY());
        bottom = position.y + (entityMapInfo.boundingBox[3] * getScaleY());
    }

    @Override
    public void _deallocateClass() {
        if (!deallocating) {
            deallocating = true;

            if (bounds != null) {
                bounds.deallocate();
            }
            bounds = null;

            activator = null;

            super._deallocateClass();
            deallocating = false;
        }
    }

    @Override
    public void animationEvent(int i, float f, String str) {
    }

    @Override
    public void animationStateComplete(int i) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(GameRect rect) {
        // Strict comparisons mean rectangles that only share an edge do not count as overlapping.
        return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onCinematicEvent(String name, String[] strArr, Cinematic cinematic) {
        super.onCinematicEvent(name, strArr, cinematic);
        if (name.equals("playSound")) {
            playSound();
        } else if (name.equals("stopSound")) {
            // Clearing pausedSound after an explicit stop keeps updateLoop from restarting the
            // sound.
            stopSound();
            pausedSound = false;
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (activateByEntity) {
            // A missing entity name leaves activator null, so proximity never triggers.
            activator = (GameEntity) MapLoader.entityMap.get(this.entityMapInfo.attributes.get("activateBy"));
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 r, String str, float f) {
        // Name matching ignores case; exactly 0.0 stops the sound and any other value plays it.
        // This path does not set playedOnce, so proximity can still trigger one more play.
        if (str.equalsIgnoreCase("playSound")) {
            if (f == 0.0f) {
                stopSound();
                pausedSound = false;
            } else {
                playSound();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (DebugLog.debugEnabled) {
            if (DebugLog.showSoundPaths) {
                int red;
                int green;
                int blue;
                // The fill colour shows whether proximity has already fired, and the path text is
                // drawn at the rect's top-left at half scale.
                if (playedOnce) {
                    red = 72;
                    green = 61;
                    blue = 139;
                } else {
                    red = 128;
                    green = 128;
                    blue = 128;
                }

                Bitmap.drawPixelRect(polygonSpriteBatch, bounds.getLeft() - point.x, bounds.getTop() - point.y, bounds.getWidth(), bounds.getHeight(), red, green, blue, 100);

                Bitmap.drawScaledText(polygonSpriteBatch, "path: " + " " + this.filePath, bounds.getLeft() - point.x, bounds.getTop() - point.y, 255, 255, 255, 100, 0.5f);
            }
        }
    }

    @Override
    public void printDecoPolySounds() {
        // Logs only when a playback id is known and that playback is still running.
        if (playbackId != -1) {
            SoundInstance sound = AudioManager.getSound(soundId);
            if (sound != null && sound.isPlaying(playbackId)) {
                DebugLog.logColored("LOOP DECOPOLY SOUND from " + this + ", path: " + sound.path, (short) 32);
            }
        }
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        // Marks the sound paused only if it was really playing, so updateLoop later restarts only
        // an interrupted looping sound.
        if (AudioManager.isSoundPlaying(soundId, playbackId)) {
            stopSound();
            pausedSound = true;
        }
    }

    private void stopSound() {
        // Targets the last recorded playback id.
        AudioManager.stopSound(soundId, playbackId);
    }

    @Override
    public void update() {
        // Order matters: the rect is refreshed, then the proximity trigger runs, then the volume
        // and restart checks.
        bounds.update();

        //Activate sound entity based on location
        if (!playedOnce) {
            if (isActivatorInBounds()) {
                playSound();
                playedOnce = true;
            }
        }

        updateLoop();
    }

    @Override
    public void updateFromParent(float parentRotationDifference, float rotationEffectX, float rotationEffectY, float parentScaleX, float parentScaleY) {
        super.updateFromParent(parentRotationDifference, rotationEffectX, rotationEffectY, parentScaleX, parentScaleY);
        float w = bounds.getX();
        float h = bounds.getY();
        float width = bounds.getWidth();
        float height = bounds.getHeight();

        bounds.set(w + parentRotationDifference, h + rotationEffectX, width, height);
    }

    @Override
    public void updateObjectBounds() {
        left = bounds.left;
        right = bounds.right;
        top = bounds.top;
        bottom = bounds.bottom;
    }

    private void updateVolume() {
        SoundInstance sound = AudioManager.getSound(soundId);
        if (sound.isPlaying(playbackId)) {
            // Example: entity volume 0.5 and node volume 0.8 set 0.4 on the playback.
            sound.setVolume(playbackId, super.volume * volume);

            // A volume of zero or less stops the playback and marks it paused so updateLoop can
            // restart it once the volume rises.
            if (super.volume * volume <= 0) {
                stopSound();
                pausedSound = true;
            }
        }
    }
}
