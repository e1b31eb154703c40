package com.taltavik.newgameproject;

import app.enemy.BaseEnemy;

/**
 * An enemy that carries another enemy as its rider (parent ID 111). A rider that is hit or falls
 * calls detachRider before it breaks from the carrier.
 */
public abstract class EnemyCarrier extends BaseEnemy {
    public boolean hasRider = true;

    protected EnemyCarrier(int id, SpawnerConfig info) {
        super(id, info);
    }

    /**
     * The carrier goes on alone: it stops its ride animation and moves on.
     */
    public void detachRider() {
        hasRider = false;
        if (moveAnim != 0) {
            animation.setAnimation(moveAnim, false, -1);
        }
    }
}
