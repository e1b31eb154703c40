package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Sound;

/**
 * A timeline step that plays a sound ("playSound:path[,loop]"). Looping instances are kept so
 * they can be stopped when the entity leaves the cinematic.
 */
public class SoundTimeLine extends CinematicTimeLine {
    public Sound sound;
    public boolean loop;
    public ArrayList loopingIds = new ArrayList();

    public SoundTimeLine(int time, String action, String[] args) {
        super(time, action, args);
        sound = new Sound(args[0]);
        loop = args.length > 1 && Boolean.parseBoolean(args[1]);
    }

    @Override
    public void fire(GameEntity entity) {
        long id = sound.playWithLoop(loop);
        if (loop) loopingIds.add(id);
    }

    @Override
    public void stopSoundsForEntity(GameEntity entity) {
        for (int i = 0; i < loopingIds.size(); i++) {
            sound.stopInstance((Long) loopingIds.get(i));
        }
        loopingIds.clear();
    }

    /** Logs the looping sounds still playing for the entity, and forgets finished ones. */
    public void printLoopingSounds(GameEntity entity) {
        for (int i = loopingIds.size() - 1; i >= 0; i--) {
            long id = (Long) loopingIds.get(i);
            if (!sound.isPlaying(id)) {
                loopingIds.removeAt(i);
            } else if (Debug.enabled) {
                Debug.log("cinematic sound " + sound.path + " looping on " + entity.name);
            }
        }
    }
}
