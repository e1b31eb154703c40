/*
 * Holds static trail state, a shared ObjectPool and a DictionaryKeyValue, plus helpers that build
 * trails and map trail names to ids; spawnTrail forwards to createTrail with fixed tuning.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.debug.GameError;
import com.taltavik.debug.Debug;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.DictionaryKeyValue;

public abstract class TrailFactory extends GameEntity {

    public static ObjectPool trailPool;
    public static DictionaryKeyValue trailMap;

    /**
     * Returns null on every path; the pooled object obtained is only handed to
     * GameError.report.
     */
    public static TrailFactory createTrail(int id, int angle, float x, float y, float vel, float accn, float scale, float randomVariance, float interval, int capacity, boolean shouldRandomize, float spawnDelay, Bone bone, GameEntity entity) {

            if (trailPool == null)
                return null;

            // Whenever the pool exists, "Trail Pool Empty" is logged after this report, whatever
            // obtain returned.
            GameError.report(trailPool.obtain(TrailFactory.class));

        Debug.logDebug("Trail Pool Empty");
        return null;
    }

    public static TrailFactory spawnTrail(int id, int angle, float x, float y, boolean shouldFadeOut, float fadeOutTime, Bone bone, GameEntity entity){
        // Velocity is random in 3 to 7 and acceleration in -10 to -17; shouldFadeOut and
        // fadeOutTime fill the shouldRandomize and spawnDelay parameters.
        TrailFactory.createTrail(id,angle,x,y, PlatformService.randomFloat(3,7), PlatformService.randomFloat(-10,-17), 1.5f, 500, 0.01f, 300, shouldFadeOut, fadeOutTime, bone, entity);

        return null;
    }

    protected TrailFactory() {
        super(0);
    }

    /**
     * "trail" maps to 1 and any other name to 0; a null name throws NullPointerException in the
     * string switch.
     */
    public static int getTrailType(String trailString) {
        int id = 0;

        switch (trailString) {
            case "trail":
                id = 1;
                break;
        }

        return id;
    }
}
