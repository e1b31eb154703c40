/*
 * Starts a music track when its activator (the player, or a map entity named in the "activateBy"
 * attribute) enters the node's rectangle, or when a switch or cinematic event asks for it. The
 * constructor reads the track path, volume, loop count and activation mode from the map attributes
 * and the current level. onCreatedAllObjects then resolves a named activator, once every entity
 * exists. update refreshes the bounds each frame and calls trigger once, and all playback and
 * stopping go through MusicManager.
 */
package com.taltavik.gamemanager.sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class MusicNode extends GameEntity {
    /**
     * Shared by every MusicNode; trigger writes the triggering node's name here.
     */
    public static String lastPlayedName;
    public float musicVolume;
    public String path;
    public int loopCount;
    public Rect bounds;
    /**
     * Latch that stops update from replaying the track while the activator stays inside; only a
     * "playMusic" switch event with a value other than 1 clears it.
     */
    public boolean triggered;
    public boolean playSuddenly;
    public boolean deallocating = false;
    public boolean activatedByEntity, activatedByPlayer;
    public GameEntity activator;

    public MusicNode(SpawnerConfig entityMapInfo) {
        super(entityMapInfo);
        readProperties(entityMapInfo.attributes);
    }

    public static void stopMusic(){
        MusicManager.requestDispose();
    }

    /**
     * When activatedByPlayer is set, the player replaces the stored activator; a missing player or
     * an unresolved entity gives null, which counts as outside.
     */
    public final boolean isActivatorInside() {
        GameEntity e = activator;
        if (activatedByPlayer) e = GamePlayInfo.getPlayer();
        if (e == null) return false;
        return bounds.contains(e.position);
    }

    public final boolean isBlocked() {
        return false;
    }

    /**
     * Uses one of three MusicManager calls: playSuddenly starts the track at once, a track already
     * playing gets a switch request, and otherwise the track is queued. In each case this node is
     * then registered as the listener.
     */
    public void playMusic(){
        if (playSuddenly){
            MusicManager.playTrack(musicVolume*1.0f,path,loopCount);
        }
        else if(MusicManager.isTrackPlaying()){
            MusicManager.requestSwitchTrack(musicVolume*1.0f,path,loopCount);
        }
        else MusicManager.queueTrack(musicVolume*1.0f,path,loopCount);
        MusicManager.setListener(this);
    }

    /**
     * Path priority: the level's music path, replaced on a bonus level that has bonus music, then
     * replaced by a global override. The "filePath" attribute is used only if the result is still
     * empty.
     */
    private void readProperties(DictionaryKeyValue properties) {
        updateBounds();
        // updateBounds must run first, because the Rect is built from the edge fields it sets.
        bounds = new Rect(left, top, right - left, bottom - top);

        String path = LevelInfo.getCurrentLevel().getMusicPath();
        if(LevelObjectivesInfo.isBonusLevel() && LevelObjectivesInfo.hasBonusLevelMusic()) {
            path = LevelObjectivesInfo.getRandomBonusMusicPath();
        }

        // "---" means no music override is selected
        String overridenMusic = (String)Game.musicPathLevelRange.getValue();
        // For example, an override value "x" gives "audio/music/x.ogg".
        if(!overridenMusic.equals("---")) path= "audio/music/" + overridenMusic + ".ogg";

        if(path.equals("")) path = (String) properties.getOrDefault("filePath","");
        Debug.logInfo("MUSIC NODE: FILE PATH: " + path);

        // A comma list such as "a.ogg,b.ogg" becomes one entry, picked at random each time a node
        // is constructed.
        if (path.contains(",")) {
            String[] paths = Utility.splitBy(path, ",");

            for(int i = 0; i < paths.length; i++) Debug.logInfo("MUSIC NODE: SOUND NAME: " + paths[i]);

            int index = PlatformService.getRandom(paths.length);
            path = paths[index];
        }

        this.path = path ;
        // Defaults are volume "1" and loopCount "-1"; a non-numeric attribute makes the parse
        // throw.
        musicVolume = Float.parseFloat((String) properties.getOrDefault("volume", "1"));
        loopCount = Integer.parseInt((String) properties.getOrDefault("loopCount", "-1"));

        String activateByStr = (String) properties.getOrDefault("activateBy", "");
        activator = null;
        activatedByPlayer = false;

        // "player" selects the player; any other non-empty value is kept as an entity name and
        // resolved later in onCreatedAllObjects.
        if (activateByStr.equals("player")) activatedByPlayer = true;
        else if (!activateByStr.equals("")) activatedByEntity = true;

        // The key only has to be present, whatever its value; a path containing "bossFight" also
        // forces immediate playback.
        if(properties.containsKey("playSuddenly") ||  this.path.contains("bossFight")){
            playSuddenly = true;
        }


    }

    /**
     * The spawner bounds are offsets ordered left, top, right, bottom, scaled and added to the
     * position. Example: position.x 100, bounds[0] -20 and scaleX 2 give left = 60.
     */
    public final void updateBounds() {
        left = position.x + (entityMapInfo.bounds[0] * getScaleX());
        right = position.x + (entityMapInfo.bounds[2] * getScaleX());

        top = position.y + (entityMapInfo.bounds[1] * getScaleY());
        bottom = position.y + (entityMapInfo.bounds[3] * getScaleY());
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry. The activator is another map entity that the map tears down
        // itself, so only the reference is dropped.
        if(deallocating) return;

        deallocating = true;
        if(bounds != null) bounds.deallocate();
        bounds = null;

        activator = null;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return shouldUpdateObject(rect);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String animationEvent) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onCinematicEvent(String name, String[] parameters, Cinematic cinematic) {
        super.onCinematicEvent(name, parameters, cinematic);

        // "resume" fades the track back in instead of resuming it abruptly, and "stopMusic"
        // disposes the track directly; none of these events change triggered.
        if (name.equals("playMusic")) {
            playMusic();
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

        // Deferred until all objects exist, because the named entity may be created after this
        // node; an unknown name leaves activator null.
        if (activatedByEntity) activator = (GameEntity) PolygonMap.entityMap.get(entityMapInfo.attributes.get("activateBy"));
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchV2, String name, float value) {
        // "pause" and "resume" react only to the value 1; other values are ignored.
        if(name.equals("pause")){
            if(value == 1){
                MusicManager.requestPause();
            }
        }
        else if(name.equals("resume")){
            if(value == 1){
                MusicManager.requestFadeIn();
            }
        }
        // Value 1 plays at most once per latch; any other value requests disposal and clears
        // triggered, so the activator can start the track again.
        if(name.equals("playMusic")) {
            if(value == 1){
                if(!triggered) trigger();
            }
            else{
                stopMusic();
                triggered = false;
            }
        }
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect room) {
        // Strict overlap: rectangles that only touch, e.g. right == room.left, are not updated.
        return (left < room.right && right > room.left && top < room.bottom && bottom > room.top);
    }

    @Override
    public void update() {
        // Rebuilds the Rect from the edge fields before the containment test; updateObjectBounds
        // copies in the opposite direction.
        bounds.set(left, top, right - left, bottom - top);

        if (!triggered) {
            if (isActivatorInside()) {
                trigger();
            }
        }
    }


    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds() {
        left = bounds.left;
        right = bounds.right;
        top = bounds.top;
        bottom = bounds.bottom;
    }

    @Override
    public void resetEntity() {

    }

    public void trigger() {
        // isBlocked always returns false, so this never returns early.
        if (isBlocked()) return;

        playMusic();
        triggered = true;
        lastPlayedName = name;
    }

    @Override
    public void paint(PolygonSpriteBatch gSpriteBatch, Point cameraPos) {
    }
}
