/*
 * Map entity that picks a music track and hands it to MusicManager when its activator's position
 * is inside its rectangle, when a switch sends "playMusic" with value 1, or when a cinematic sends
 * "playMusic". The constructor fixes the path: the current level's music, replaced by bonus-level
 * music on a bonus level, then by the configured selection, with the map's own filePath used only
 * as a last fallback. The activator entity can only be looked up in onCreatedAllObjects, once
 * every map object exists, and update then tests its position each frame. The started flag stops
 * repeat starts until a switch turns the music off.
 */
package app.audio;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;

import app.flow.GameFlow;

import cinematic.Cinematic;

import debug.DebugLog;

import tutorial.LevelObjectives;

import util.GameUtils;
import util.ObjectMap;

public class MusicNode extends GameEntity {
    /**
     * Name of the node whose playMusic ran most recently, shared by all instances.
     */
    public static String lastMusicName;
    public String filePath;
    public GameRect bounds;
    public float volume;
    public int loopCount;
    /**
     * Set by playMusic and cleared only by a "playMusic" switch event whose value is not 1.
     */
    public boolean started;
    /**
     * Stays null until onCreatedAllObjects resolves it, so an entity-activated node cannot start
     * before then.
     */
    public GameEntity activator;
    public boolean activatedByObject;
    public boolean activateByPlayer;
    public boolean playSuddenly;
    public boolean deallocating = false;

    public MusicNode(GameObjectData data) {
        super(data);
        this.readProperties(data.attributes);
    }

    private void readProperties(ObjectMap map) {
        // Must run before the GameRect is built, because it fills the left, top, right and bottom
        // edges read on the next line. Example: boundingBox {-10, -20, 10, 20}, scale 2 and
        // position (100, 50) give left 80, right 120, top 10, bottom 90, so the rect is (80, 10,
        // 40, 80).
        computeBounds();
        this.bounds = new GameRect(left, top, right - left, bottom - top);
        String str = LevelManager.getCurrentLevel().getMusicPath(); //File Path
        if (LevelObjectives.isOnBonusLevel() && LevelObjectives.hasBonusLevelMusic()) {
            str = LevelObjectives.getBonusLevelMusicPath();
        }
        String selectedMusic = (String) GameConfig.musicPathRange.getValue();
        // Any configured choice other than "---" wins over both level and bonus music and is
        // turned into a path under audio/music with an .ogg extension.
        if (!selectedMusic.equals("---")) {
            str = "audio/music/" + selectedMusic + ".ogg";
        }
        // The map attribute is read only when every earlier source gave an empty string.
        if (str.equals("")) {
            str = (String) map.getOrDefault("filePath", "");
        }
        DebugLog.log("MUSIC NODE: FILE PATH: " + str);
        // A comma-separated list such as "a.ogg,b.ogg" splits into two entries, and one is chosen
        // at random with the array length as the bound, so each node can get a different track.
        if (str.contains(",")) {
            String[] splitToArray = GameMathUtils.splitToArray(str, ",");
            for (int i = 0; i < splitToArray.length; i++) {
                DebugLog.log("MUSIC NODE: SOUND NAME: " + splitToArray[i]);
            }
            this.filePath = splitToArray[GameUtils.randomInt(splitToArray.length)];
        } else {
            this.filePath = str;
        }
        // Non-numeric strings make the parse throw; missing attributes default to volume 1 and
        // loop count -1.
        this.volume = Float.parseFloat((String) map.getOrDefault("volume", "1")); //Volume
        this.loopCount = Integer.parseInt((String) map.getOrDefault("loopCount", "-1")); // Loop Count
        String str2 = (String) map.getOrDefault("activateBy", ""); //Activate By
        this.activator = null;
        this.activateByPlayer = false;
        // "player" selects player activation; any other non-empty value is kept as an entity name
        // and resolved later in onCreatedAllObjects.
        if (str2.equals("player")) {
            this.activateByPlayer = true;
        } else if (!str2.equals("")) {
            this.activatedByObject = true;
        }
        // Only the presence of the key matters, not its value; any path containing "bossFight"
        // also forces immediate playback.
        if (map.containsKey("playSuddenly") || this.filePath.contains("bossFight")) { //Play Suddenly
            this.playSuddenly = true;
        }
    }

    /**
     * Acts on MusicManager as a whole, not on this node's track.
     */
    public static void stopAllMusic() {
        MusicManager.requestDispose();
    }

    public final boolean isActivatorInBounds() {
        GameEntity activator = this.activator;
        // Player activation swaps in the entity from GameFlow.getActiveLevel() and ignores the
        // stored activator.
        if (this.activateByPlayer) {
            activator = GameFlow.getActiveLevel();
        }
        // Returns false when no activator exists, for example when the named entity was not found
        // in the entity map.
        if (activator == null) {
            return false;
        }
        return this.bounds.contains(activator.position);
    }

    public final boolean isPlaybackBlocked() {
    	return false;
    }

    public void startMusic() {
        // An immediate play skips the switch or queue handling below; otherwise a running track is
        // switched out, and with nothing running the track is queued.
        if (this.playSuddenly) {
            MusicManager.playTrack(this.volume * 1.0f, this.filePath, this.loopCount);
        } else if (MusicManager.isTrackPlaying()) {
            MusicManager.requestSwitchTrack(this.volume * 1.0f, this.filePath, this.loopCount);
        } else {
            MusicManager.queueTrack(this.volume * 1.0f, this.filePath, this.loopCount);
        }
        // Registered after every start, so this node becomes MusicManager's listener whichever
        // branch ran.
        MusicManager.setListener(this);
    }

    public final void computeBounds() {
        // Indices 0 and 2 of the bounding box are horizontal offsets and 1 and 3 are vertical
        // offsets, each scaled before being added to the position.
        this.left = this.position.x + (this.entityMapInfo.boundingBox[0] * getScaleX());
        this.right = this.position.x + (this.entityMapInfo.boundingBox[2] * getScaleX());
        this.top = this.position.y + (this.entityMapInfo.boundingBox[1] * getScaleY());
        this.bottom = this.position.y + (this.entityMapInfo.boundingBox[3] * getScaleY());
    }

    /**
     * The flag stops re-entry while super is torn down. The activator is another map entity that
     * the map tears down itself, so only the reference is dropped.
     */
    @Override
    public void _deallocateClass() {
        if (!this.deallocating) {
            this.deallocating = true;
            GameRect gameRect = this.bounds;
            if (gameRect != null) {
                gameRect.deallocate();
            }
            this.bounds = null;
            this.activator = null;
            super._deallocateClass();
            this.deallocating = false;
        }
    }

    @Override
    public void animationEvent(int i, float f, String str) {
    }

    @Override
    public void animationStateComplete(int i) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(GameRect gameRect) {
        // Uses the same strict overlap test as shouldUpdateObject, so partial overlap counts as
        // inside.
        return shouldUpdateObject(gameRect);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onCinematicEvent(String name, String[] strArr, Cinematic cinematic) {
        // The base handling runs first. "stopMusic" disposes the track at once, while the switch
        // path only requests disposal. Neither "playMusic" here nor startMusic sets started, so a
        // later activator entry can start the music again.
        super.onCinematicEvent(name, strArr, cinematic);
        if (name.equals("playMusic")) {
            startMusic();
        } else if (name.equals("stopMusic")) {
            MusicManager.disposeTrack();
        } else if (name.equals("pause")) {
            MusicManager.requestPause();
        } else if (name.equals("resume")) {
            MusicManager.requestFadeIn();
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (this.activatedByObject) {
            // Looked up by the raw activateBy attribute; a missing name leaves activator null and
            // isActivatorInBounds returns false.
            this.activator = (GameEntity) MapLoader.entityMap.get(this.entityMapInfo.attributes.get("activateBy"));
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 r, String str, float f) {
        if (str.equals("pause")) {
            // Pause and resume react only to a value of exactly 1.0.
            if (f == 1.0f) {
                MusicManager.requestPause();
            }
        } else if (str.equals("resume") && f == 1.0f) {
            MusicManager.requestFadeIn();
        }
        if (str.equals("playMusic")) {
            if (f == 1.0f) {
                if (!this.started) {
                    playMusic();
                }
            } else {
                // Any other value stops all music and clears started, so the activator or the
                // switch can start it again.
                stopAllMusic();
                this.started = false;
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(GameRect rect) {
        // Strict comparisons mean touching edges do not count: a node with right edge 120 is not
        // updated for a rect whose left edge is 120.
        return this.left < rect.right && this.right > rect.left && this.top < rect.bottom && this.bottom > rect.top;
    }

    @Override
    public void update() {
        // The rect is refreshed before the containment test so the test uses the current frame's
        // bounds.
        this.bounds.update();
        if (!this.started && isActivatorInBounds()) {
            playMusic();
        }
    }

    @Override
    public void updateObjectBounds() {
        // After this, the entity's edges follow the GameRect rather than the values from
        // computeBounds.
        this.left = this.bounds.left;
        this.right = this.bounds.right;
        this.top = this.bounds.top;
        this.bottom = this.bounds.bottom;
    }

    public void playMusic() {
        if (!isPlaybackBlocked()) {
            startMusic();
            // Set only after startMusic has been called, and the node's name is then recorded in
            // the shared static field.
            this.started = true;
            lastMusicName = this.name;
        }
    }
}
