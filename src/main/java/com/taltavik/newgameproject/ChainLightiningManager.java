/*
 * Spawns a chain of lightning bolts. On each timer tick it picks the nearest object to
 * currentTarget given hitObjects, obtains a bolt from lightningBoltPool, and makes that object the
 * next target, up to maxBolts. Every update also ticks all live bolts and returns finished ones to
 * the pool. Removing the last bolt stops the timer and resets the target, hit list and count,
 * which ends the chain.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.ArrayList;

public class ChainLightiningManager {
    public ArrayList bolts;
    public GameObject currentTarget;
    public float damage;
    public Timer timer;
    public int boltCount;//keeps track of bolts spawned
    public int maxBolts;
    public ArrayList hitObjects;//array of gameObjects that have already been hit

    public String vfxName;//name of the VFX used to spawn lightning bolts
    public VFXData vfxData;

    public void addBolt(LightningBolt b) {
        bolts.add(b);
    }

    public void clearBolts() {
        // Always removes index 0; removeBolt shrinks the list so the loop ends, and the final
        // removal resets the chain state.
        while (bolts.size() > 0) {
            ((LightningBolt) bolts.get(0)).onDestroy();
            lightningBoltPool.free(((LightningBolt) bolts.get(0)));
            removeBolt((LightningBolt) bolts.get(0));
        }
    }

    public void paintBolts(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        for (int i = 0; i < bolts.size(); i++) {
            ((LightningBolt) bolts.get(i)).paint(polygonSpriteBatch, point);
        }
    }

    public void removeBolt(LightningBolt b) {
        bolts.remove(b);

        if (bolts.size() == 0) {
            timer.stop();
            currentTarget = null;
            hitObjects.clear();
            boltCount = 0;
        }
    }

    public void update() {

        if (timer.tickFrame() && boltCount < maxBolts && currentTarget != null) {
            GameObject target = PolygonMap.getInstance().findNearestObject(currentTarget, hitObjects);
            if (target != null) {

                // boltCount is passed before it is incremented, so the first bolt of a chain gets
                // 0.
                LightningBolt bolt = lightningBoltPool.obtain(currentTarget, target, vfxName, vfxData, damage, boltCount);

                if (bolt != null) {
                    boltCount++;


                    hitObjects.add(target);

                    currentTarget = target;

                    addBolt(bolt);

                    // The timer stops once five bolts are live, regardless of maxBolts.
                    if (bolts.size() == 5) {
                        timer.stop();
                    }
                }
            }
        }
        for (int i = 0; i < bolts.size(); i++) {
            ((LightningBolt) bolts.get(i)).update();

            if (((LightningBolt) bolts.get(i)).shouldRemove()) {
                ((LightningBolt) bolts.get(i)).onDestroy();
                lightningBoltPool.free(((LightningBolt) bolts.get(i)));
                removeBolt(((LightningBolt) bolts.get(i)));
                // removeBolt shifts later bolts down one place, so the index steps back to avoid
                // skipping the next bolt.
                i--;
            }
        }
    }

}
