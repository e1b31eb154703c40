/*
 * Keeps a static registry of loaded sound effects and plays them through queued tasks. Loading
 * normalizes a path, hashes it, and stores the Sound under that hash in sounds, while soundIndexes
 * maps each caller's sound constant to the hash, so several constants can share one Sound. Play
 * requests check the special gameplay mode and the player's SFX setting, resolve the Sound, then
 * hand a Runnable to GameGDX.addPendingTask. The variants that report a result post the callback
 * back to the libGDX application thread with the instance id, or -1 when nothing played. init or a
 * first load must run before getSound, which dereferences both maps without a null check.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundManager {
    /**
     * Loaded Sound objects keyed by the hash of their normalized path; null until init or the
     * first load.
     */
    public static DictionaryKeyValue sounds;
    /**
     * Maps a sound constant to the path hash used as a key in sounds; loading the same constant
     * with another path remaps it to the new hash.
     */
    public static DictionaryKeyValue soundIndexes;

    /**
     * Stops one playing instance, identified by the id a play call returned; does nothing when
     * nothing has been loaded or the constant resolves to no Sound.
     */
    public static void stopSound(int SoundConstant, long instanceId){
        if(sounds==null) return;
        Sound sound = getSound(SoundConstant);
        if(sound!=null)sound.stopInstance(instanceId);
    }

    public static void stopAll() {
        if (sounds == null) {
            return;
        }

        // Values are unique per path hash, so a Sound shared by several constants is stopped once.
        Object[] allSounds = sounds.valueArray();
        for (int i = 0; i < allSounds.length; i++) {
            ((Sound) allSounds[i]).stop();
        }
    }

    public static void init(){
        // Replaces both maps with empty ones, dropping references to any loaded sounds without
        // disposing them, which unloadAll does.
        sounds = new DictionaryKeyValue();
        soundIndexes = new DictionaryKeyValue();
    }
    public static DictionaryKeyValue getSounds() {
        return sounds;
    }

    public static void loadSound(int SoundConstant, String path) {
        // A loop count of -1 is passed unchanged to the Sound constructor.
        loadSoundWithLoops(SoundConstant,path,-1);
    }



    public static void loadSoundWithLoops(int SoundConstant, String path,int numLoops) {
        if(sounds==null){
            sounds = new DictionaryKeyValue();
        }

        if(soundIndexes==null){
            soundIndexes = new DictionaryKeyValue();
        }

        // Example: "\audio\gui\popUp" becomes "audio/gui/popUp" after the slash steps and then
        // "audio/gui/popUp.ogg"; only one leading and one trailing slash are removed.
        String strBuf = path.replace('\\', '/');
        if (strBuf.startsWith("/")) {
            strBuf = strBuf.substring(1);
        }

        if (strBuf.endsWith("/")) {
            strBuf = strBuf.substring(0, strBuf.length() - 1);
        }

        // This is a substring test, so a path containing ".ogg" anywhere, not just at the end, is
        // left as is.
        if (!strBuf.contains(".ogg")) {
            strBuf = strBuf + ".ogg";
        }

        int soundIndex = PlatformService.getHashCode(strBuf);
        // The mapping is stored before the duplicate check and before loading, so a second
        // constant with the same path reuses the existing Sound, and the constant stays mapped
        // even if loading below fails.
        soundIndexes.put(SoundConstant, soundIndex);

        if (sounds.containsKey(soundIndex)) {
            return;
        }

        // A failed load leaves no entry in sounds for this hash, so a later load of the same path
        // tries again; the failure is logged at level 2 unless Game.isCustomBuildEnabled is set.
        try {
            Sound sound = new Sound(strBuf, numLoops);
            sounds.put(soundIndex, sound);


        } catch (GdxRuntimeException e) {
            if (!Game.isCustomBuildEnabled) {
                Debug.logWithLevel("audio file exception: " + strBuf, (short) 2);
            }
        } catch (Exception ex) {
            if (!Game.isCustomBuildEnabled) {
                Debug.logWithLevel("audio file exception: " + strBuf, (short) 2);
            }

        }
    }

    public static Sound getSoundById(int SoundConstant){
        return getSound(SoundConstant);
    }

    public static Sound getSound(int SoundConstant){
        // Two-step lookup: constant to path hash through soundIndexes, then hash to Sound through
        // sounds.
        return ((Sound) sounds.get(soundIndexes.get(SoundConstant)));
    }



    public static boolean isPlaying(int SoundConstant,long instanceId){
        // Returns false when nothing is loaded or the constant resolves to no Sound.
        if(sounds==null) return false;
        Sound sound = getSound(SoundConstant);
        if(sound!=null)return sound.isPlaying(instanceId);
        return false;
    }

    public static void loadAngrySounds() {
        // Constants 232 to 235 use male files and 236 to 239 female ones; repeated calls load each
        // path only once.
        loadSound(232,"audio/sfx/male/angry/male_angry1.ogg");
        loadSound(233,"audio/sfx/male/angry/male_angry2.ogg");
        loadSound(234,"audio/sfx/male/angry/male_angry3.ogg");
        loadSound(235,"audio/sfx/male/angry/male_angry4.ogg");
        loadSound(236,"audio/sfx/female/angry/female_angry1.ogg");
        loadSound(237,"audio/sfx/female/angry/female_angry2.ogg");
        loadSound(238,"audio/sfx/female/angry/female_angry3.ogg");
        loadSound(239,"audio/sfx/female/angry/female_angry4.ogg");
    }
    
    public static void loadMergeSounds() {
        loadSound(376, "audio/mergeGame/merge1.ogg");
        loadSound(377, "audio/mergeGame/merge2.ogg");
        loadSound(378, "audio/mergeGame/merge3.ogg");
        loadSound(12342, "audio/mergeGame/generator.ogg");
    }

    public static void loadGameOverSounds(){
        loadSound(151, "audio/gui/gameover.ogg");
    }



    public static void loadSurroundingSounds() {

        SoundManager.loadSound(230, "audio/gui/powerUp.ogg");

        SoundManager.loadSound(2291, "audio/surrounding/dishReady.ogg");
        SoundManager.loadSound(223, "audio/surrounding/coffeeMaking.ogg");
        SoundManager.loadSound(224, "audio/surrounding/orderPanel.ogg");
        SoundManager.loadSound(225, "audio/surrounding/click.ogg");
        SoundManager.loadSound(226, "audio/surrounding/foodPickUp.ogg");
        SoundManager.loadSound(111, "audio/surrounding/coinCollected.ogg");
        SoundManager.loadSound(227, "audio/surrounding/dishPlaced1.ogg");
        SoundManager.loadSound(228, "audio/surrounding/dishPlaced2.ogg");
        SoundManager.loadSound(229, "audio/surrounding/dishPlaced3.ogg");
        SoundManager.loadSound(231, "audio/gui/barFill.ogg");
        // The firework is the only sound here with an explicit loop count, 1; the rest get -1
        // through loadSound.
        SoundManager.loadSoundWithLoops(925, "audio/surrounding/firework.ogg",1);
    }

    public static void loadGuiSounds() {
        SoundManager.loadSound(152,"audio/gui/insufficient.ogg");
        SoundManager.loadSound(153,"audio/gui/itemBought.ogg");

        SoundManager.loadSound(156,"audio/gui/buttonBackward.ogg");
        SoundManager.loadSound(157,"audio/gui/buttonForward.ogg");

        SoundManager.loadSound(380,"audio/gui/popUp.ogg");
    }

    public static void loadEmptySounds(){
    }


    public static void loadVictorySounds(){
        loadSound(367,"audio/gui/incrementing.ogg");

        // Constant 367 is loaded either way; the file behind VICTORY_ID depends on whether a
        // ViewGameplay2 instance exists at load time, and a later call can remap it.
        if(ViewGameplay2.getInstance()!=null){
            loadSound(Constants.SOUND.VICTORY_ID,"audio/fastVictory.ogg");
        }else loadSound(Constants.SOUND.VICTORY_ID,"audio/victory.ogg");
    }
    public static void loadBulletSounds() {

       // Constant 229 is also loaded by loadSurroundingSounds; whichever loader runs last decides
       // which file that constant plays.
       loadSound(229, "audio/surrounding/bulletHit.ogg");

    }

    public static void loadExplosionSounds() {
        loadSound(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg");
    }

    /**
     * Calls pause on every loaded Sound; the sounds stay loaded and mapped.
     */
    public static void releaseAll() {
        if (sounds == null) return;
        Object[] soundArray = sounds.valueArray();
        for (Object sound : soundArray) {
            ((Sound) sound).pause();
        }
    }

    public static void playSound(int SoundConstant, float volume, boolean looping) {
        playSoundWithCallback(SoundConstant, volume, looping, null, null);
    }

    public static void playSound(int SoundConstant, float volume, boolean looping, SoundCallBack callBack) {
        playSoundWithCallback(SoundConstant, volume, looping, null,callBack);
    }

    /**
     * When sounds is null, the special mode is on, or SFX is disabled, the callback runs at once
     * on the calling thread with instance id -1 and -1.0f; otherwise it runs later through
     * PlayResultCallback.
     */
    public static void playSoundWithCallback(int SoundConstant, float volume, final boolean looping, String instanceName,SoundCallBack callBack) {
        boolean isStateSwitching = GamePlayInfo.isSpecialMode();
        if(sounds==null || isStateSwitching) {
            if(callBack!=null)callBack.onSoundEvent(SoundConstant, -1L, -1.0f);
            return;
        }
        if(!PlayerProfile.isSfxEnabled()){
            if(callBack!=null)callBack.onSoundEvent(SoundConstant, -1L, -1.0f);
            return;
        }

        // The Sound is resolved now rather than when the task runs and may be null; the queued
        // task then still reports -1.
        final Sound sound = getSound(SoundConstant);

        GameGDX.addPendingTask(new QueuedSoundPlayer(sound, volume, looping, instanceName, callBack, SoundConstant));

    }

    /**
     * Queues a playWithLoop call with the given flag; unlike playSoundWithCallback it returns
     * silently when the Sound is missing and reports nothing back.
     */
    public static void setLooping(int SoundConstant, final boolean looping){
        boolean isStateSwitching = GamePlayInfo.isSpecialMode();
        if(sounds==null || isStateSwitching) return;
        if(!PlayerProfile.isSfxEnabled()) return;

        final Sound sound = getSound(SoundConstant);
        if(sound!=null){
            GameGDX.addPendingTask(new Runnable() {
                @Override
                public void run() {
                    sound.playWithLoop(looping);
                }
            });
        }

    }

    public static void playSoundEffect(int SoundConstant, boolean looping){
        playSoundSpatial(SoundConstant,looping,1.0f,0.0f,0.0f);
    }

    /**
     * pan and dist go to Sound.play unchanged; no instance id or callback comes back, so stopSound
     * cannot target these plays.
     */
    public static void playSoundSpatial(int SoundConstant, final boolean looping, final float volume, final float pan, final float dist){
        boolean isStateSwitching = GamePlayInfo.isSpecialMode();
        if(sounds==null || isStateSwitching) return;
        if(!PlayerProfile.isSfxEnabled()) return;

        final Sound sound = getSound(SoundConstant);
        if(sound!=null){
            GameGDX.addPendingTask(new Runnable() {
                @Override
                public void run() {
                    sound.play(volume, pan, dist, looping, null);
                }
            });
        }
    }

    public static void playSoundIfAudible(int SoundConstant, float volume, boolean looping,String instanceName,SoundCallBack callBack) {
        // Only a non-looping request at exactly 0.0f volume is dropped, and then the callback is
        // not invoked; a looping sound at zero volume is still started.
        if((volume==0.0f) && !looping){
            return;
        }
        playSoundWithCallback(SoundConstant, volume, looping, instanceName, callBack);

    }

    /**
     * Disposes every Sound and clears both maps; afterwards lookups miss until sounds are loaded
     * again, and reloading a path builds a new Sound because its hash is gone.
     */
    public static void unloadAll() {
        if (sounds == null) {
            return;
        }

        Object[] list = sounds.valueArray();
        for (int i = 0; i < list.length; i++) {
            ((Sound) list[i]).dispose();
        }

        sounds.clear();
        soundIndexes.clear();
    }

    /**
     * Calls resume on every loaded Sound.
     */
    public static void pauseAll() {
        if (sounds == null) {
            return;
        }

        Object[] list = sounds.valueArray();
        for (Object o : list) {
            ((Sound) o).resume();
        }
    }

    /**
     * Pairs a sound constant with an end time; toString prints both.
     */
    public static class SoundTime{
        public int soundId;
        //the time at which the sound will end
        public double endTime;

        @Override
        public String toString() {
            return " ID = "+soundId+" endTime "+endTime;
        }
    }

    /**
     * Unlike QueuedSoundPlayer, it repeats the map, special-mode and SFX checks when it runs
     * rather than when queued, and resolves the Sound by constant at that moment; its fields are
     * set directly since it has no constructor.
     */
    static class CheckedSoundPlayer implements Runnable {
        public int soundId;
        public boolean looping;
        public SoundCallBack callBack;

        @Override
        public void run() {
            boolean isStateSwitching = GamePlayInfo.isSpecialMode();

            long instanceId = -1;
            if (SoundManager.getSounds() != null && !isStateSwitching) {

                if (PlayerProfile.isSfxEnabled()) {
                    Sound sound = SoundManager.getSound(soundId);
                    if (sound != null) {
                        instanceId = sound.playWithLoop(looping);
                    }
                }
            }

            // The callback is posted to the application thread even when nothing played, carrying
            // -1 in that case.
            final long finalInstanceId = instanceId;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if(callBack != null)callBack.onSoundEvent(soundId,finalInstanceId, -1.0f);
                }
            });
        }
    }

    /**
     * Carries one request from playSoundWithCallback to the pending-task queue; every field is
     * final and fixed at enqueue time.
     */
    static class QueuedSoundPlayer implements Runnable {
        public final Sound sound;
        public final float volume;
        public final boolean looping;
        public final String name;
        public final SoundCallBack callBack;
        public final int soundId;

        public QueuedSoundPlayer(Sound sound, float volume, boolean looping, String name, SoundCallBack callBack, int soundId) {
            this.sound = sound;
            this.volume = volume;
            this.looping = looping;
            this.name = name;
            this.callBack = callBack;
            this.soundId = soundId;
        }

        @Override
        public void run() {
            long instanceId = -1;
            if (sound != null) {
                instanceId = sound.playAtVolume(volume, looping, name);
            }

            // Posting through Gdx.app.postRunnable runs the callback on the application thread; it
            // is posted even when sound was null, with -1.
            Gdx.app.postRunnable(new PlayResultCallback(this, instanceId));
        }

    }

    /**
     * Delivers a finished request to its callback, taking the constant and callback from the
     * originating QueuedSoundPlayer; the third argument is always -1.0f here.
     */
    static class PlayResultCallback implements Runnable {

        public final QueuedSoundPlayer player;
        public final long finalInstanceId;

        public PlayResultCallback(QueuedSoundPlayer outer, long finalInstanceId) {
            this.player = outer;
            this.finalInstanceId = finalInstanceId;
        }

        @Override
        public void run() {
            QueuedSoundPlayer outer = player;
            SoundCallBack callBack = outer.callBack;
            if (callBack != null)
                callBack.onSoundEvent(outer.soundId, finalInstanceId, -1.0f);
        }
    }
}
