package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.cinematic.Cinematic;

/**
 * One step of a cinematic for one entity: at frame time the action is sent to the entity
 * (GameEntity.onCinematicAction), whichever way the cinematic runs.
 */
public class CinematicTimeLine {
    public int time;
    public String action;
    public String[] args;

    public CinematicTimeLine(int time, String action, String[] args) {
        this.time = time;
        this.action = action;
        this.args = args;
    }

    /**
     * Called each frame with the frame before and after the step; fires when time lies between.
     */
    public void apply(GameEntity entity, int from, int to, Cinematic cinematic) {
        boolean crossed = from < to ? ((time > from || (time == 0 && from == 0)) && time <= to)
                : (time <= from && (time > to || (time == 0 && to == 0 && from > 0)));
        if (!crossed) return;
        fire(entity);
        entity.onCinematicTimeLineApplied(this, to, cinematic);
    }

    public void fire(GameEntity entity) {
        entity.onCinematicAction(action, args);
    }

    /** Timelines that start sounds stop the ones they started for the entity. */
    public void stopSoundsForEntity(GameEntity entity) {
    }
}
