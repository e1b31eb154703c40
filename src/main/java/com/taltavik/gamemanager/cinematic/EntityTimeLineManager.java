package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.platform.ArrayList;

/**
 * The timeline steps one cinematic plays on one entity. The entity keeps one per cinematic
 * (GameEntity.addCinematicData) and advances the current one a frame at a time while the
 * cinematic plays; currentTime counts frames, backwards while reversed.
 */
public class EntityTimeLineManager {
    public static ArrayList all = new ArrayList();

    public Cinematic cinematic;
    public GameEntity entity;
    public ArrayList timeLines = new ArrayList();
    public boolean isPlaying;
    public int currentTime;
    public int direction = 1;

    public EntityTimeLineManager(Cinematic cinematic) {
        this.cinematic = cinematic;
        all.add(this);
    }

    public void setEntity(GameEntity entity) {
        this.entity = entity;
    }

    public void addTimeLine(CinematicTimeLine timeLine) {
        timeLines.add(timeLine);
    }

    public void onStarted() {
        isPlaying = true;
        currentTime = direction > 0 ? 0 : cinematic.duration;
    }

    public void onReversed() {
        direction = -direction;
    }

    public void update() {
        if (!isPlaying || entity == null) return;
        int from = currentTime;
        currentTime += direction;
        for (int i = 0; i < timeLines.size(); i++) {
            ((CinematicTimeLine) timeLines.get(i)).apply(entity, from, currentTime, cinematic);
        }
        if (currentTime >= cinematic.duration || currentTime <= 0) {
            isPlaying = false;
        }
    }

    /** Runs every step not yet reached, as skipping to the end does. */
    public void finish() {
        if (entity == null) return;
        int end = direction > 0 ? cinematic.duration : 0;
        for (int i = 0; i < timeLines.size(); i++) {
            ((CinematicTimeLine) timeLines.get(i)).apply(entity, currentTime, end, cinematic);
        }
        currentTime = end;
        isPlaying = false;
    }

    public void deallocate() {
        for (int i = 0; i < timeLines.size(); i++) {
            ((CinematicTimeLine) timeLines.get(i)).stopSoundsForEntity(entity);
        }
        timeLines.clear();
        all.remove(this);
        entity = null;
    }

    public static void deallocateStatic() {
        all.clear();
    }
}
