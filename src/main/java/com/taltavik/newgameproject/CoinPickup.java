/*
 * Animates a collected coin in screen space. create converts the world position to screen
 * coordinates, stores the value and adds the coin to the HUD entity list. The constructor fixes
 * one of two modes. On a bonus level, or with random levels enabled, the coin follows eased curves
 * to hudTarget and on arrival spawns an impact effect and credits pickupValue to the coin HUD.
 * Otherwise it glides toward the static targetX/targetY and is removed without crediting anything.
 */
package com.taltavik.newgameproject;

import app.flow.GameFlow;
import app.flow.GameplayScreen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.platform.Renderer;
import gameplay.hud.CoinHud;
import gameplay.hud.HudButtons;
import tutorial.LevelObjectives;
import util.GameUtils;

public class CoinPickup extends Entity {
    public static final int spawnAnimId;
    public static final int idleAnimId;
    /**
     * These are static, so every new pickup overwrites them from the current screen size, and all
     * coins in the gliding mode head for the latest values.
     */
    public static float targetX, targetY;
    public final boolean flyToHud;
    public float pickupValue;
    public float flySpeed;
    public int travelAnimId;
    public float flyProgress;
    public Point hudTarget;
    public Point startPosition;
    public Interpolation xInterpolation, yInterpolation;
    /**
     * While this is set, the next update only advances the animation and returns, so movement
     * starts on the second update.
     */
    public boolean firstFrame;

    public CoinPickup(float screenX, float screenY) {
        super(359);
        flySpeed = 0.012f;
        startPosition = new Point(screenX, screenY);
        position.copyFrom(startPosition);

        animation = new SpineAnimation(this, GameAssets.powerUpSkeleton);
        flyToHud = LevelObjectives.isOnBonusLevel() || GameConfig.isRandomLevelsEnabled();
        if (flyToHud) {
            // Appends a random number from randomBetween(1, 4) to "travel_coin", so coins vary
            // their travel animation.
            travelAnimId = GameUtils.getId("travel_coin" + GameUtils.randomBetween(1, 4));
            animation.setAnimation(travelAnimId, false, -1);
            LevelObjectives.isOnBonusLevel();
            flySpeed = 0.017f;
        } else {
            animation.setAnimation(spawnAnimId, false, 1);
        }
        animation.skeletonAnimation.setTimeScale(3.0f);
        firstFrame = true;

        // Targets are fractions of the screen: targetX is at 25% of screenWidth, and hudTarget x is
        // at 13%.
        targetX = GameManager.screenWidth * 0.25f;
        targetY = GameManager.screenHeight * 0.02f + GameManager.offsetX + CoinHud.iconOffsetY;
        hudTarget = new Point(GameManager.screenWidth * 0.13f, GameManager.screenHeight * 0.025f + CoinHud.iconOffsetY + GameManager.offsetX);
        // Each coin gets a swing size between 0.1 and 0.5, so horizontal paths differ between
        // coins. pow2In makes the vertical move start slow and speed up.
        xInterpolation = new Interpolation.Swing(randomSwingSize());
        yInterpolation = Interpolation.pow2In;
    }

    public static CoinPickup create(float x, float y, float val) {
        float screenX = GameMathUtils.worldToScreenX(x);
        float screenY = GameMathUtils.worldToScreenY(y);
        CoinPickup pickup = new CoinPickup(screenX, screenY);
        pickup.setPickupValue(val);
        HudButtons.addEntity(pickup);
        return pickup;
    }

    public final float randomSwingSize() {
        float val = GameUtils.randomFloat(0.1f, 0.5f);
        return val;
    }

    public static void setPosition(Point point) {
    }

    public void animationStateComplete(int stateId) {
        // Both ids come from "coin", so finishing the one-shot spawn restarts the same animation
        // as a loop.
        if (stateId == spawnAnimId) {
            animation.setAnimation(idleAnimId, true, -1);
        }
    }

    public final void onCollected() {
        spawnImpactEffect();
        HudButtons.coinHud.addCoins(pickupValue);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        // A gliding coin is hidden when there is neither a level with customers nor a gameplay
        // screen instance. A flying coin always draws.
        if (!flyToHud && !GameFlow.hasActiveLevelWithCustomers() && GameplayScreen.getInstance() == null) return;

        Renderer.drawSkeleton(spriteBatch, animation.skeletonAnimation.skeleton, point);
    }

    public void delayedUpdate() {

    }

    public void resetGameObject() {

    }

    public void update() {
        if (firstFrame) {
            firstFrame = false;
            animation.update(3);
            return;
        }

        if (flyToHud) {
            // At 0.017 per update, progress reaches 1 after 59 updates (1/0.017 is about 58.8).
            // Clamping holds it at 1, so the coin then sits exactly on hudTarget and the 10-pixel
            // check below fires.
            flyProgress = GameMathUtils.clamp(0, 1, flyProgress + flySpeed);
            position.x = xInterpolation.apply(startPosition.x, hudTarget.x, flyProgress);
            position.y = yInterpolation.apply(startPosition.y, hudTarget.y, flyProgress);
            if (Math.abs(position.x - hudTarget.x) < 10 && Math.abs(position.y - hudTarget.y) < 10) {
                onCollected();
                setRemove(true);
            }
        } else {
            position.x = GameMathUtils.lerp(position.x, targetX, 0.1f);
            position.y = GameMathUtils.lerp(position.y, targetY, 0.1f);
            if (Math.abs(position.x - targetX) < 10 && Math.abs(position.y - targetY) < 10) {
                // Removal here credits no coins, because only the flying mode calls onCollected.
                setRemove(true);
            }
        }

        setScale(0.2f);
        animation.skeletonAnimation.skeleton.getRootBone().setScale(getScaleX());
        animation.update(3);
    }

    public void animationEvent(int trackId, float time, String eventName) {
    }

    public final void spawnImpactEffect() {
        GameEntity vfx = VFX.createVFX(VFX.COIN_IMPACT, position.x, position.y, false, 1, this);
        if (vfx != null) {
            vfx.drawOnGuiLayer = true;
            vfx.drawOrder = 200.0f;
        }
    }

    public void setPickupValue(float value) {
        this.pickupValue = value;
    }

    static {
        spawnAnimId = GameUtils.getId("coin");
        idleAnimId = GameUtils.getId("coin");
    }

}
