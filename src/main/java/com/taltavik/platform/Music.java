package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

/**
 * One music track (a libGDX Music streamed from its file), with the volume it was made with
 * as its base volume. Every track made is kept in tracks until it is released.
 */
public class Music {

    public static java.util.ArrayList<Music> tracks = new java.util.ArrayList<Music>();

    public com.badlogic.gdx.audio.Music music;
    public String name;
    public float baseVolume;
    /** -1 loops for ever; any other count plays the track once. */
    public int loops;

    /** The track is loaded but does not play until resume. */
    public Music(float volume, String path, int loops) {
        this.name = path;
        this.baseVolume = volume;
        this.loops = loops;
        music = Gdx.audio.newMusic(LoadResources.handle(path));
        music.setLooping(loops == -1);
        music.setVolume(volume);
        tracks.add(this);
    }

    /** Stops and frees every track; run when the game restarts its statics. */
    public static void initialize() {
        for (int i = tracks.size() - 1; i >= 0; i--) {
            tracks.get(i).release();
        }
        tracks.clear();
    }

    public String getName() { return name; }
    public float getBaseVolume() { return baseVolume; }
    public float getVolume() { return music == null ? 0 : music.getVolume(); }
    public void setVolume(float volume) { if (music != null) music.setVolume(volume); }
    public boolean isPlaying() { return music != null && music.isPlaying(); }
    public void pause() { if (music != null) music.pause(); }
    /** Plays from where it was paused, or from the start. */
    public void resume() { if (music != null) music.play(); }
    public void stop() { if (music != null) music.stop(); }

    public void dispose() {
        if (music != null) music.dispose();
        music = null;
    }

    /** Disposes the track and forgets it. */
    public void release() {
        dispose();
        tracks.remove(this);
    }
}
