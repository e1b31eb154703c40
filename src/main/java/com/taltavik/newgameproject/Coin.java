/*
 * A HUD coin kept in screen coordinates: spawn converts a world point to screen space, stores the
 * value and adds the coin to the HUD. In bonus or new-art levels the coin travels along a curve to
 * targetPoint and, on arrival, adds its value to the coin HUD and plays an impact effect.
 * Otherwise it eases toward targetX and targetY and is removed without adding coins here. The
 * first update only poses the skeleton.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Coin extends GameObject {
    /**
     * Static, so each new coin overwrites the target shared by all coins; the constructor sets it
     * from the screen size and GameManager.offsetX.
     */
    public static float targetY;
    public static final int spawnAnim = PlatformService.stringToId("coin");
    public static final int loopAnim = PlatformService.stringToId("coin");
    public static float targetX;
    public final boolean travelling;
    /**
     * Progress added per travelling update. At 0.017, progress reaches 1 after 59 updates, since
     * 58 steps give only 0.986.
     */
    public float speed = 0.012f;
    public Point startPoint;
    public Point targetPoint;
    public Interpolation yInterp;
    public Interpolation xInterp;
    public int travelAnim;
    public float progress;
    public float value;
    public boolean firstUpdate;

    public Coin(float x, float y) {
        super(359);
        startPoint = new Point(x, y);
        position.copyFrom(startPoint);
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);

        travelling = LevelObjectivesInfo.isBonusLevel() || Game.isNewArtForLevel();

        if (travelling) {
            // Picks one of the travel_coin animations by appending a random number to the name.
            travelAnim = PlatformService.stringToId("travel_coin" + PlatformService.getRandomRange(1, 4));
            animation.setAnimation(travelAnim, false, -1);
            LevelObjectivesInfo.isBonusLevel();
            speed = 0.017f;
        } else {
            animation.setAnimation(spawnAnim, false, 1);
        }

        animation.spineSkeleton.setSpeed(3.0f);
        firstUpdate = true;

        targetX = GameManager.screenWidth * 0.25f;
        targetY = GameManager.screenHeight * 0.02f + GameManager.offsetX;

        targetPoint = new Point(GameManager.screenWidth * 0.13f, GameManager.screenHeight * 0.025f + GameManager.offsetX);
        // x follows a libGDX Swing curve with a random scale from 0.1 to 0.5, so paths differ per
        // coin; y follows pow2In, which starts slowly and speeds up toward the target.
        xInterp = new Interpolation.Swing(randomSwingScale());
        yInterp = Interpolation.pow2In;

    }

    public static void initPoint(Point position) {
    }

    public static Coin spawn(float x, float y, float value) {
        x = Utility.worldToScreenX(x);
        y = Utility.worldToScreenY(y);
        Coin coin = new Coin(x, y);
        coin.setValue(value);
        HUDManager.addEntity(coin);
        return coin;
    }


    private void spawnImpactVfx() {
        GameEntity impactVfx = VFX.createVFX(VFX.COIN_IMPACT, position.x, position.y, false, 1, this);
        if (impactVfx != null) {
            impactVfx.drawOnGuiLayer = true;
            impactVfx.drawOrder = 200f;
        }
    }

    public final float randomSwingScale() {
        return PlatformService.getRandomFloat(0.1f, 0.5f);
    }

    public final void collect() {
        spawnImpactVfx();
        HUDManager.coinHud.addCoins(value);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

        if (trackIndex == spawnAnim) {
            animation.setAnimation(loopAnim, true, -1);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // Drawn only while travelling, while GamePlayInfo has pending screens, or while a
        // ViewGameplay2 instance exists.
        if (travelling || GamePlayInfo.hasPendingScreens() || ViewGameplay2.getInstance() != null)
            SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if (firstUpdate) {
            // The first update only advances the animation, so the skeleton is posed before any
            // movement.
            firstUpdate = false;
            animation.updateFrames(3);
            return;
        }

        if (travelling) {
            progress += speed;
            // Progress is clamped to 1 so both curves end exactly at targetPoint.
            progress = Utility.clamp(0, 1, progress);
            position.x = (xInterp.apply(startPoint.x, targetPoint.x, progress));
            position.y = (yInterp.apply(startPoint.y, targetPoint.y, progress));

            // Collection happens within 10 pixels on both axes, which can be before progress
            // reaches 1.
            if (Math.abs(position.x - targetPoint.x) < 10 && Math.abs(position.y - targetPoint.y) < 10) {
                collect();
                setRemove(true);
            }
        } else {
            // Non-travelling coins ease by factor 0.1 on each update toward the shared static
            // target and are removed without collect.
            position.x = Utility.lerp(position.x, targetX, 0.1f);
            position.y = Utility.lerp(position.y, targetY, 0.1f);
            if (Math.abs(position.x - targetX) < 10 && Math.abs(position.y - targetY) < 10) {
                setRemove(true);
            }
        }

        // Scale is fixed at 0.2 and pushed to the root bone on each update, because paint draws
        // the skeleton directly.
        setScale(0.2f);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
        animation.updateFrames(3);
    }

}
