/*
 * Wraps one libGDX sound effect: it loads the audio, starts plays and loops, and keeps
 * per-instance bookkeeping so sounds can be paused, stopped and reported as finished. Non-looping
 * plays are recorded in a shared static ring of 100 SoundTime slots with an estimated end time,
 * and update(), called once per tick, checks that ring every eighth tick and calls onFinished for
 * expired instances. initialize() must run before any play, because queueSoundTime and
 * updateSoundTimes index soundTimes directly. play() limits how often a sound starts through a
 * per-cycle id count, a shared three-second timer for throttled sounds, and a duration-based
 * instance budget.
 */
package com.taltavik.platform;

import com.taltavik.newgameproject.SoundManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;

public class Sound {

    /**
     * A reusable slot that remembers which instance of which sound ends when; only initialize()
     * creates slots, so the ring size stays fixed.
     */
    public static class SoundTime {
        public Sound sound;
        public long endTime = -1;
        public String tag = "";
        public long instanceId;

        private SoundTime() {
        }

        public void finish() {
            if (sound != null) {
                Sound.finishInstance(sound, this.instanceId);
            }
        }

        public boolean isExpired(long currentTime) {
            // The comparison is strict, so an instance whose end time equals the current time is
            // not yet expired.
            if (currentTime > endTime) {
                return true;
            } else {
                return false;
            }
        }

        public void reset() {
            // Clearing sound is what marks the slot as free, because updateSoundTimes skips slots
            // whose sound is null.
            this.instanceId = -1;
            this.endTime = -1;
            this.sound = null;
            this.tag = "";
        }

        @Override
        public String toString() {
            return " Sound = " + this.sound + " endTime " + this.endTime;
        }
    }

    public static int soundTimeIndex = 0;
    public static Sound.SoundTime[] soundTimes;

    public static boolean soundEnabled = true;
    public static int loadedSoundCount = 0;
    public static long lengthLookupTime = 0;

    public com.badlogic.gdx.audio.Sound audio;
    public boolean playing = false;
    public DictionaryKeyValue playingInstances;
    public long instanceCount;
    public long maxInstances;
    public long lastPlayTime;
    public DictionaryKeyValue instanceVolumes;
    public int duration;
    public SoundEventListener listener;
    public String path;
    public DictionaryKeyValue activeIds;
    public static Timer playTimer;

    /**
     * Writes into the next ring slot and replaces whatever that slot held, even an entry that has
     * not yet finished. The end time is the current clock plus the sound's duration, for example
     * 5000 + 1200 = 6200; a duration of -1 gives an end time that has already passed, so the next
     * check finishes it.
     */
    public static void queueSoundTime(long instanceId, Sound sound, String tag) {
        if (tag == null) {
            tag = "";
        }
        if (soundTimeIndex >= soundTimes.length) {
            soundTimeIndex = 0;
        }
        Sound.SoundTime sndTime = soundTimes[soundTimeIndex];
        sndTime.sound = sound;
        sndTime.endTime = PlatformService.currentTimeMillis() + sndTime.sound.duration;
        sndTime = soundTimes[soundTimeIndex];
        sndTime.tag = tag;
        sndTime.instanceId = instanceId;
        soundTimeIndex++;
        if (soundTimeIndex >= soundTimes.length) {
            soundTimeIndex = 0;
        }
    }

    public static void finishInstance(Sound sound, long id) {
        sound.onFinished(id);
    }

    public static void updateSoundTimes() {
        long currentTime;
        Sound.SoundTime soundTime;
        for (int i = 0; i < soundTimes.length; i++) {
            currentTime = PlatformService.currentTimeMillis();
            soundTime = soundTimes[i];
            // Sounds that are paused are skipped, but their end time is not pushed back, so after
            // resume an overdue instance is finished at the next check.
            if (soundTime.sound != null && !soundTime.sound.paused && soundTime.isExpired(currentTime)) {
                try {
                    soundTimes[i].finish();
                    // Resetting after finish stops the same slot from being finished again on the
                    // next pass; an exception affects only this slot and the loop goes on.
                    soundTimes[i].reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /** Loads the sound at path into SoundManager under the id of its path, and returns that id. */
    public static int loadSound(String path) {
        int id = PlatformService.getSoundId(path);
        SoundManager.loadSound(id, path);
        return id;
    }

    public static void pauseAll() { SoundManager.pauseAll(); }

    /**
     * Replaces any earlier ring, so entries queued before a second call are dropped without being
     * finished.
     */
    public static void initialize() {
        soundTimeIndex = 0;
        soundTimes = new Sound.SoundTime[100];
        for (int i = 0; i < soundTimes.length; i++) {
            soundTimes[i] = new Sound.SoundTime();
        }
        loadedSoundCount = 0;
    }

    public static int getInstanceLimit(String name) {
        // Returns 99 whatever name is given.
        return 99;
    }

    public Sound(String path, int maxInstances) {
        this(path);
        this.maxInstances = maxInstances;
    }

    public static int cycleIndex = 1;
    public static int tickCounter = 0;

    /**
     * cycleIndex runs 1, 2, 3, 1 and so on, and play() compares it with cycleStamp to clear its
     * per-cycle ids.
     */
    public static void update() {
        if (++cycleIndex > 3) {
            cycleIndex = 1;
        }
        // tickCounter counts 0 to 7 and resets on the eighth tick.
        if (++tickCounter > 7) { // every 8 ticks, finish the sounds whose time is over
            tickCounter = 0;
            updateSoundTimes();
        }
        if (playTimer != null && playTimer.tickFrame()) {
            playTimer.stop();
        }
    }

    public boolean callSound;
    public int cycleStamp;
    public boolean paused;
    public boolean throttled;

    /**
     * The duration from the platform is added to currentTimeMillis elsewhere, so it is used as
     * milliseconds; if the lookup fails it is set to -1, which turns off the instance budget in
     * play().
     */
    public Sound(String path) {
        LoadingTimeTracker.audioLoadTimer.resetTimestamp();
        instanceCount = 0;
        maxInstances = -1;
        lastPlayTime = 0;
        // A leading slash is removed so the stored path and the file lookup use the relative form.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.path = path;
        try {
            long pt = PlatformService.currentTimeMillis();
            duration = GameGDX.instance.platform.getAudioLength(path);
            lengthLookupTime += PlatformService.currentTimeMillis() - pt;
        } catch (Exception e) {
            duration = -1;
            if (!Game.isCustomBuildEnabled) {
                Debug.logWithLevel("audio length not found: " + path, (short) 2);
            }
        }
        loadAudio(path);
        playingInstances = new DictionaryKeyValue(5);
        activeIds = new DictionaryKeyValue();
        instanceVolumes = new DictionaryKeyValue();
        // Any path containing "/call/" becomes a call sound, which is throttled by the shared
        // playTimer and muted when soundEnabled is false.
        if (path.contains("/call/")) {
            this.callSound = true;
            throttled = true;
        }
        // A single static timer is shared by every throttled sound, so a play of one call sound
        // can hold back the others.
        if (playTimer == null) {
            playTimer = new Timer(3.0F);
        }
        LoadingTimeTracker.audioLoadTimer.logElapsed("audio: " + path);
    }

    public int getDuration() {
        return this.duration;
    }

    public void pause() {
        // Only instances stored with the value true are paused; every key is cast to Long as an
        // instance id.
        Iterator i = this.playingInstances.iterator();
        boolean pausable;
        while (i.hasNext()) {
            Object id = i.next();
            pausable = (Boolean) this.playingInstances.get(id);
            if (pausable) {
                this.audio.pause((Long) id);
            }
        }
        // The paused flag also keeps updateSoundTimes from finishing this sound's instances.
        this.paused = true;
    }

    public void resume() {
        Iterator i = this.playingInstances.iterator();
        boolean pausable;

        while (i.hasNext()) {
            Object id = i.next();
            pausable = (Boolean) this.playingInstances.get(id);
            if (pausable) {
                this.audio.resume((Long) id);
            }
        }
        this.paused = false;
    }

    public final boolean isListedInGameplay() {

        // Returns true only when the gameplay view exists and the current screen list contains the
        // food-match screen.
        if (ViewGameplay2.getInstance() != null && GamePlayInfo.screenFoodMatch != null) {

            ArrayList list = GamePlayInfo.getScreenList();
            if (list != null && list.contains(GamePlayInfo.screenFoodMatch)) {
                return true;
            }
        }
        return false;
    }

    public void stopInstance(long id) {
        playing = false;
        // An id of -1, which is what failed plays return, stops every instance of this sound.
        if (id == -1) {
            stop();
            return;
        }
        DebugScreenDisplay.removeEntry(id + " " + path);
        this.playingInstances.remove(id);
        this.activeIds.remove(id);
        this.audio.stop(id);
    }

    public boolean isPlaying(long id) {
        if (this.duration == -1) {
            Debug.logWithLevel("Sound->isPlaying: Sound duration is not set!!! " + this.path, (short) 2);
        }
        // True only while the id is still in playingInstances; onFinished, stopInstance and stop
        // remove it.
        Boolean playing = (Boolean) this.playingInstances.get(id);
        return playing == null ? false : playing;
    }

    public long playAtVolume(float volumeScale, boolean isLooping, String tag) {
        return play(volumeScale, 0.0f, 0.0f, isLooping, tag);
    }

    public long playWithLoop(boolean isLooping) {
        return play(1.0f, 0.0f, 0.0f, isLooping, null);
    }

    public long play(float volume, float pitch, float pan, boolean isLooping, String tag) {
        // activeIds keeps only the ids started during the current cycleIndex value, and cycleStamp
        // changes only on a successful start.
        if (cycleStamp != cycleIndex) { // reset every cycle
            this.activeIds.clear();
        }

        Debug.noopLog("play: " + path + ", vol: " + volume);

        // Caps starts at two per cycle value: two plays while cycleIndex is 2 succeed, a third
        // returns -1, and the count clears once update() moves cycleIndex to 3.
        if (this.activeIds.size() > 1) {
            return -1;
        }

        if (this.throttled) {
            if (playTimer.isRunning()) {
                return -1;
            }
            // Outside the food-match gameplay the timer starts, so further throttled plays return
            // -1 until the timer stops; inside that gameplay throttled sounds only wait for a
            // timer that is already running.
            if (!isListedInGameplay()) {
                playTimer.start();
            }
        }

        long instanceId;
        // The requested volume is scaled by the game time scale and the player's effect volume,
        // the same factors setVolume applies.
        volume = volume * Game.timeScale;
        volume *= PlayerProfile.getSfxVolume();

        // With no known duration the instance budget cannot be worked out, so playback starts with
        // no limit.
        if (this.duration <= 0) {
            instanceId = startPlayback(volume, pitch, pan, isLooping, tag);
            if (instanceId != -1) {
                this.playingInstances.put(instanceId, true);
                this.activeIds.put(instanceId, true);
                cycleStamp = cycleIndex;
            }
            return instanceId;
        }
        long currentTime = PlatformService.currentTimeMillis();
        long deltaTime = currentTime - lastPlayTime;
        // Each full duration since the last start frees one slot; with duration 500, maxInstances
        // 3, instanceCount 3 and 1200 ms elapsed, 1200 / 500 = 2, so the count drops to 1, the
        // play is allowed and the count becomes 2.
        long restoredInstances = deltaTime / this.duration;
        instanceCount -= restoredInstances;
        if (instanceCount < 0) {
            instanceCount = 0;
        }
        // A maxInstances of zero or below, the default -1, means no limit.
        if (this.maxInstances <= 0 || instanceCount < this.maxInstances) {
            instanceCount++;
            lastPlayTime = PlatformService.currentTimeMillis();
            instanceId = startPlayback(volume, pitch, pan, isLooping, tag);
            if (instanceId != -1) {
                this.playingInstances.put(instanceId, true);
                this.activeIds.put(instanceId, true);
                cycleStamp = cycleIndex;
            }
            return instanceId;
        } else {
            Debug.logWithLevel("Cant play " + path + " as max exceding max instances " + this.maxInstances + " current " + instanceCount, (short) 32);
            return -1;
        }
    }

    public final long startPlayback(float volume, float pitch, float pan, boolean isLooping, String tag) {
        // soundEnabled only blocks call sounds; other sounds still depend on the effect setting
        // and GameManager.soundPending.
        if (!Sound.soundEnabled && callSound) {
            return -1;
        }
        if (!PlayerProfile.isSfxEnabled()) {
            return -1;
        }
        if (GameManager.soundPending) {
            return -1;
        }
        long soundId;
        if (isLooping) {
            // A pitch offset of 0 plays at rate 1.0, and the rate is never below 0.5; for example
            // an offset of -0.8 gives 0.2, which becomes 0.5.
            float pitchRemap = pitch + 1.00f;
            soundId = this.audio.loop(volume, Math.max(0.5f, pitchRemap), pan);
        } else {
            float pitchRemap = pitch + 1.00f;
            soundId = this.audio.play(volume, Math.max(0.5f, pitchRemap), pan);
            // Only one-shot plays are queued for the end-time check; loops stay listed as playing
            // until stop or stopInstance removes them.
            if (soundId != -1) {
                queueSoundTime(soundId, this, tag);
            }
        }
        if (soundId != -1) {
            DebugScreenDisplay.addEntry(soundId + " " + path, isLooping ? "looping" : "once");
            this.playing = true;
        }
        return soundId;
    }

    public void stop() {
        if (this.audio == null) {
            return;
        }
        // Clears all bookkeeping before stopping every instance, so none of them is reported
        // through onFinished.
        this.playing = false;
        this.playingInstances.clear(); // clear list of playing instances;
        activeIds.clear();
        this.audio.stop();
    }

    public boolean loadAudio(String file) {
        // A path with no dot anywhere gets ".ogg" added, so "sfx/click" loads "sfx/click.ogg".
        if (!file.contains(".")) {
            file = file + ".ogg";
        }
        com.badlogic.gdx.audio.Sound audio = null;
        FileHandle handle;
        handle = AssetsBundleManager.resolveFile(file);
        audio = Gdx.audio.newSound(handle);
        this.audio = audio;
        loadedSoundCount++;
        return true;
    }

    public final void onFinished(long soundId) {
        this.playing = false;
        // The listener is called once for each instance that finishes, with no instance id passed.
        if (this.listener != null) {
            this.listener.onComplete();
        }
        this.playingInstances.remove(soundId);
        activeIds.remove(soundId);
        DebugScreenDisplay.removeEntry(soundId + " " + path);
    }

    public boolean dispose() {
        try {
            if (this.audio != null) {
                this.audio.stop();
                this.audio.dispose();
            }
        } catch (Exception e) {
            if (Game.isVerboseLogging) {
                e.printStackTrace();
            }
        }
        // The handle is cleared and the loaded count lowered even when stopping or disposing
        // throws; the exception is printed only with verbose logging.
        this.audio = null;
        loadedSoundCount--;
        return true;
    }

    public void setVolume(long id, float volume) {
        // The per-instance multiplier defaults to 1.0 when no entry exists for this id.
        Float volMult = (Float) this.instanceVolumes.get(id);
        float vmult = volMult == null ? 1.0f : volMult;
        this.audio.setVolume(id, volume * vmult * Game.timeScale * PlayerProfile.getSfxVolume());
    }
}
