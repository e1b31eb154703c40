/*
 * Holds the settings a bullet is spawned with: Bullet.initBulletData copies its position,
 * velocity, scale and rotation, and completeBulletData checks attachedBone and rotation to decide
 * whether to turn the skeleton to face its velocity.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;

/**
 * Settings a bullet or a debris piece is spawned with. One instance is filled and handed on;
 * the receiver copies what it needs.
 */
public class BulletData {
    public float posX, posY;
    public float velocityX, velocityY;
    public float scaleX = 1, scaleY = 1;
    /**
     * When this is 0 and attachedBone is null, completeBulletData replaces it with the velocity's
     * angle minus 180, as long as the velocity is nonzero.
     */
    public float rotation;

    public GameEntity owner;
    public int animationId;
    public float speed;
    public float damage;
    public float hp = 1;
    public float lifeTime = -1;
    public float retargetDelay = -1;
    public boolean isPlayerOwned;
    public boolean useAdditiveAnimation;
    public boolean flipWithVelocity;
    public boolean bounces;
    public boolean bounceOnScreenEdges;
    public int destroyableMode;

    public boolean isHoming;
    public float initialMoveSpeed;
    public float initialMoveDuration;
    public float targetLockDuration;

    /**
     * When this is set, completeBulletData keeps the given rotation, even if it is 0.
     */
    public Bone attachedBone;
    public boolean followBoneRotation;

    public String trailPath;
    public Bone[] trailBones;
    public int trailType;
    public int trailEffectOffset;

    /**
     * Sets only the seven placement fields; every other field keeps the value it already had.
     */
    public void set(float posX, float posY, float velocityX, float velocityY, float scaleX, float scaleY, float rotation) {
        this.posX = posX;
        this.posY = posY;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
    }
}
