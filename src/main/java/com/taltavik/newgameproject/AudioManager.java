/*
 * Keeps a static registry of sound effects and plays, loops, pauses, resumes, stops and disposes
 * them by integer sound id. Loading normalizes a path, hashes it with GameUtils.hashOf, and
 * records id to hash in soundKeyById and hash to SoundInstance in soundsByKey, so several ids
 * naming one file share one instance. Play calls check GameFlow.isBonusUnlocked and
 * PlayerProfile.isSfxOn on the calling thread, then hand the actual call to
 * GameGDX.postToMainThread. The maps come from init or from the first load, and each bulk
 * operation returns early while soundsByKey is null.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.platform.GameGDX;
import app.ability.PlayerProfile;
import debug.DebugLog;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import sounds.SoundIds;
import utils.GameUtils;
import utils.ObjectMap;
import utils.SoundInstance;

public abstract class AudioManager {
    /**
     * Path hash to loaded SoundInstance, with one entry per distinct file whose constructor threw
     * no exception.
     */
    public static ObjectMap soundsByKey;
    /**
     * Sound id to path hash; an id stays mapped even when its file failed to load, while
     * soundsByKey then has no instance for that hash.
     */
    public static ObjectMap soundKeyById;

    public static void stopAll() {
        if(soundsByKey == null) return;
        Object sounds[] = soundsByKey.getValues();
        for (int i = 0; i < sounds.length; i++) {
            SoundInstance sound = (SoundInstance) sounds[i];
            sound.stop();
        }
    }

    /**
     * Replaces both maps with empty ones; instances held only by the old maps are dropped without
     * dispose.
     */
    public static void init(){
        soundsByKey = new ObjectMap();
        soundKeyById = new ObjectMap();
    }

    public static void loadSound(int soundId, String path){
        loadSoundWithPriority(soundId, path, -1);
    }

    public static void loadSoundWithPriority(int soundId, String path, int priority){
        if(soundsByKey == null){
            soundsByKey = new ObjectMap();
        }
        if(soundKeyById == null){
            soundKeyById = new ObjectMap();
        }

        // Example: "\audio\gui\click" becomes "audio/gui/click" after the slash swap, loses its
        // leading slash, then gains ".ogg", so differently written paths to one file hash alike.
        String actualPath = path.replace('\\','/');

        if(actualPath.startsWith("/")){
            actualPath = actualPath.substring(1);
        }

        if(actualPath.endsWith("/")) {
            actualPath = actualPath.substring(0, actualPath.length() - 1);
        }

        // A ".ogg" anywhere in the path skips the suffix, not only a trailing one.
        if(!actualPath.contains(".ogg")){
            actualPath += ".ogg";
        }

        int key = GameUtils.hashOf(actualPath);
        // The id is mapped before the duplicate check, so reloading an id with another path
        // repoints it, and a second id for an already loaded file reuses that instance.
        soundKeyById.put(soundId, key);

        // A file already loaded keeps its first instance and first priority; a later priority for
        // the same path is ignored.
        if(soundsByKey.containsKey(key)){
            return;
        }

        // Both catch blocks only log, gated by DebugFlags.logAudioErrors; the id then resolves to
        // no instance and play calls skip it.
        try{
            SoundInstance soundInstance = new SoundInstance(actualPath, priority);
            soundsByKey.put(key, soundInstance);
        }catch (GdxRuntimeException e){
            if(DebugFlags.logAudioErrors) {
                DebugLog.logLevel("audio file exception: " + actualPath, (short) 2);
            }
        } catch (Exception e) {
            if(DebugFlags.logAudioErrors) {
                DebugLog.logLevel("audio file exception: " + actualPath, (short) 2);
            }
        }
    }

    public static SoundInstance getSound(int soundId){
        return AudioManager.getSoundById(soundId);
    }

    /**
     * Dereferences both maps with no null check, so it needs init or a prior load; isSoundPlaying
     * and stopSound check soundsByKey before calling it.
     */
    public static SoundInstance getSoundById(int soundId){
        return (SoundInstance) AudioManager.soundsByKey.get(AudioManager.soundKeyById.get(soundId));
    }

    public static boolean isSoundPlaying(final int soundId, final long key){
        if(soundsByKey == null) return false;

        SoundInstance sound = getSoundById(soundId);
        if(sound != null)
            return sound.isPlaying(key);
        return false;
    }

/***************************Sound Loading ********************************************/

    public static  void loadAngrySounds(){
        loadSound(232, "audio/sfx/male/angry/male_angry1.ogg");
        loadSound(233, "audio/sfx/male/angry/male_angry2.ogg");
        loadSound(234, "audio/sfx/male/angry/male_angry3.ogg");
        loadSound(235, "audio/sfx/male/angry/male_angry4.ogg");
        loadSound(236, "audio/sfx/female/angry/female_angry1.ogg");
        loadSound(237, "audio/sfx/female/angry/female_angry2.ogg");
        loadSound(238, "audio/sfx/female/angry/female_angry3.ogg");
        loadSound(239, "audio/sfx/female/angry/female_angry4.ogg");
    }

    public static  void loadMergeSounds(){
        loadSound(376, "audio/mergeGame/merge1.ogg");
        loadSound(377, "audio/mergeGame/merge2.ogg");
        loadSound(378, "audio/mergeGame/merge3.ogg");
        loadSound(12342, "audio/mergeGame/generator.ogg");
    }


    public static  void loadGameOverSound(){
        loadSound(151, "audio/gui/gameover.ogg");
    }

    public static void loadGuiSounds() {
        loadSound(230, "audio/gui/powerUp.ogg");
        loadSound(2291, "audio/surrounding/dishReady.ogg");
        loadSound(223, "audio/surrounding/coffeeMaking.ogg");
        loadSound(224, "audio/surrounding/orderPanel.ogg");
        loadSound(225, "audio/surrounding/click.ogg");
        loadSound(226, "audio/surrounding/foodPickUp.ogg");
        loadSound(111, "audio/surrounding/coinCollected.ogg");
        loadSound(227, "audio/surrounding/dishPlaced1.ogg");
        loadSound(228, "audio/surrounding/dishPlaced2.ogg");
        loadSound(229, "audio/surrounding/dishPlaced3.ogg");
        loadSound(231, "audio/gui/barFill.ogg");
        loadSoundWithPriority(925, "audio/surrounding/firework.ogg", 1);
    }

    public static  void loadButtonSounds(){
        loadSound(152, "audio/gui/insufficient.ogg");
        loadSound(153, "audio/gui/itemBought.ogg");
        loadSound(156, "audio/gui/buttonBackward.ogg");
        loadSound(157, "audio/gui/buttonForward.ogg");
        loadSound(380, "audio/gui/popUp.ogg");
    }

    public static void loadPlaceholder() {
    }

    /**
     * The victory id gets the fast file when a GameplayScreen instance exists and the regular one
     * otherwise; calling again repoints the id if that has changed.
     */
    public static void loadVictorySound() {
    	 loadSound(367, "audio/gui/incrementing.ogg");
        if(GameplayScreen.getInstance() != null)
            loadSound(SoundIds.victory, "audio/fastVictory.ogg");
        else
            loadSound(SoundIds.victory, "audio/victory.ogg");
    }

    public static void loadBulletHitSound() {
        loadSound(229, "audio/surrounding/bulletHit.ogg");
    }

    public static void loadExplosionSound() {
        loadSound(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg");
    }


    public static void pauseAll(){
        if(soundsByKey == null) return;

            Object sounds[] = soundsByKey.getValues();

            for (Object object : sounds) {
                SoundInstance currentSound = (SoundInstance) object;
                currentSound.pause();
            }
    }

    public static void playSound(final int soundId, final float volume, final boolean looping){
        playSoundInternal(soundId, volume, looping, null, null);
    }

    public static void playSoundWithCallback(final int soundId, final float volume, final boolean looping, final ProgressListener callback) {
        playSoundInternal(soundId, volume, looping, null, callback);
    }

    /**
     * When blocked, the callback fires at once on the calling thread with play id -1; otherwise it
     * fires later with the id from play, or -1 when the id has no loaded instance.
     */
    public static void playSoundInternal(final int soundId, final float volume, final boolean looping, final String logInfo, final ProgressListener callback) {
    	  boolean isOnBonusSubscreen = GameFlow.isBonusUnlocked();
        if(soundsByKey == null || isOnBonusSubscreen) {
            if(callback != null)
                callback.onProgress(soundId, -1, -1);
            return;
        }

        if(!PlayerProfile.isSfxOn()) {
            if(callback != null)
                callback.onProgress(soundId, -1, -1);
            return;
        }

        // Looked up before posting, so the posted task plays this exact object even if the maps
        // change before it runs.
        final SoundInstance sound = AudioManager.getSoundById(soundId);

        GameGDX.postToMainThread(new Runnable() {
            public void run() {
                final long playId = sound != null ? sound.play(volume, looping, logInfo) : -1;

                // The callback is posted through Gdx.app.postRunnable instead of being called
                // here, so listeners run on the libGDX render thread after play returns.
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        if(callback != null) {
                            callback.onProgress(soundId, playId, -1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same gating as playback, but a blocked call does nothing and reports nothing.
     */
    public static void setSoundLooping(final int soundId, final boolean looping){
    	 boolean isOnBonusSubscreen = GameFlow.isBonusUnlocked();
        if(AudioManager.soundsByKey == null || isOnBonusSubscreen) return;

        if(!PlayerProfile.isSfxOn()) return;

        final SoundInstance sound = AudioManager.getSoundById(soundId);
        if(sound != null) {
            GameGDX.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    sound.setLooping(looping);
                }
            });
        }
    }

    public static void playSoundWith(int soundId, final boolean looping){
    	    playSoundWithParams(soundId, looping, 1, 0,0);
    }

    /**
     * Gives no callback and drops the play id, so the caller gets no key for stopSound.
     */
    public static void playSoundWithParams(int soundId, final boolean looping, float volume, float pan, float pitch){
    	      boolean isOnBonusSubscreen = GameFlow.isBonusUnlocked();

        if(AudioManager.soundsByKey == null || isOnBonusSubscreen) return;

        if(!PlayerProfile.isSfxOn()) return;

        final SoundInstance sound = AudioManager.getSoundById(soundId);
        if(sound != null) {

            GameGDX.postToMainThread(new Runnable(){
                @Override
                public void run() {
                    sound.playWithParams(volume, pan, pitch, looping, null);
                }
            });

        }
    }

    /**
     * Skips only a silent one-shot; a silent looping sound still starts and reports its play id.
     */
    public static void playSoundIfAudible(int soundId, float vol, boolean loop, String logInfo, ProgressListener callback) {
        if(vol == 0 && !loop) return;

        AudioManager.playSoundInternal(soundId, vol, loop, logInfo, callback);
    }

    /**
     * Disposes each instance, then empties both maps but keeps them allocated, so later loads
     * refill the same maps.
     */
    public static void disposeAll() {
        if(soundsByKey == null) return;

        Object sounds[] = soundsByKey.getValues();
        for (int i = 0; i < sounds.length; i++) {
            SoundInstance sound = (SoundInstance) sounds[i];
            sound.dispose();
        }
        soundsByKey.clear();
        soundKeyById.clear();
    }

    public static void resumeAll(){
        if(soundsByKey == null) return;

        Object sounds[] = soundsByKey.getValues();

       for (Object object : sounds) {
            SoundInstance currentSound = (SoundInstance) object;
            currentSound.resume();
       }
    }

    /**
     * key is the play id that play returned for this sound.
     */
    public static void stopSound(final int id, final long key) {
        if (soundsByKey == null) return;
        SoundInstance sound = AudioManager.getSoundById(id);
        if (sound != null)
            sound.stopInstance(key);
    }
}
