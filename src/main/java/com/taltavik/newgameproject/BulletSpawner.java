package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.ArrayList;
import game.state.SessionStatics;

/**
 * Map object (ID 353) that fires bullets or a laser beam, often as a child of the player. Every
 * spawner is listed so the end of a level can stop them all.
 */
public abstract class BulletSpawner extends GameObject {
    public static ArrayList spawners = new ArrayList();
    public SessionStatics laserBeam;
    public boolean stopped;

    protected BulletSpawner(SpawnerConfig info) {
        super(353, info);
        spawners.add(this);
    }

    /**
     * Stops every spawner and removes their laser beams.
     */
    public static void stopAll() {
        for (int i = 0; i < spawners.size(); i++) {
            BulletSpawner spawner = (BulletSpawner) spawners.get(i);
            spawner.stopped = true;
            if (spawner.laserBeam != null) {
                spawner.laserBeam.setRemove(true);
            }
        }
    }
}
