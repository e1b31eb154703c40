package app.orders;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.foodmatch.FoodMatchVFX;
import com.taltavik.platform.Renderer;
import app.collections.GameRecorder;
import app.entities.SkeletonLoader;
import tutorial.Callback;
import utils.GameUtils;

/**
 * Entity representing a food icon that can fly toward a target point.
 *
 * <h3>Target flight system:</h3>
 * {@link #flyTo} sets a target position and scale. Each update frame, the
 * entity lerps toward that point at 0.1 speed. When within 5px, the food
 * snaps to the target and the optional callback fires. While
 * {@link #spawnTimer} runs, trail VFX are spawned.
 *
 * <h3>Spine animations:</h3>
 * <ul>
 *   <li>{@code food_spawn} / {@code food_enter} — played when the food is set</li>
 *   <li>{@code food_idle} — played once spawn or enter completes</li>
 *   <li>{@code food_delete} — played by {@link #playDeleteAnim()}</li>
 * </ul>
 */
public class FlyingFood extends Entity {
    public static final int spawnAnimId = GameUtils.getId("food_spawn");
    public static final int enterAnimId = GameUtils.getId("food_enter");
    public static final int idleAnimId = GameUtils.getId("food_idle");
    public static final int deleteAnimId = GameUtils.getId("food_delete");

    public String foodName;
    public float baseScale;
    public Point target;
    public float targetScale;
    public Callback onArrive;
    public CountdownTimer spawnTimer;

    public Point flyOffset;

    public FlyingFood(Point spawnPos, SkeletonLoader foodSkeleton) {
        super(-1);

        position.copyFrom(spawnPos);

        SpineAnimation spineAnimation = (SpineAnimation) (animation = new SpineAnimation(this, foodSkeleton));
        spineAnimation.spineSkeleton.skeleton.setAttachment("food", null);
        spineAnimation.update();
        // The default draw order is 500. With a fly offset it is 550, which puts the food above
        // the order tick VFX at 510.
        setDrawOrder(500);

        // While running, this emits a trail VFX every 0.02 timer units. resetAndSpawnVfx starts
        // it; arrival stops it.
        spawnTimer = new CountdownTimer(0.02f);

    }

    private void createFoodVFX() {

        int vfxId = pickTrailVfx();

        GameEntity gameEntity = FoodMatchVFX.createVFX(vfxId, position.x, position.y, null);
        if (gameEntity != null) {
            // Trail VFX draw one layer above the food.
            gameEntity.setDrawOrder((int) (drawOrder + 1.0F));
        }
    }

    public final int pickTrailVfx() {
        // Rolls 1–5 pick one of five trails. Any other value falls back to PLAYER_FAST_RUN_1.
        int roll = GameUtils.randomInt(1, 6);
        if (roll == 1)
            return FoodMatchVFX.TRAIL_1;

        if (roll == 2)
            return FoodMatchVFX.TRAIL_2;

        if (roll == 3)
            return FoodMatchVFX.TRAIL_3;

        if (roll == 4)
            return FoodMatchVFX.TRAIL_4;

        if (roll == 5)
            return FoodMatchVFX.TRAIL_5;

        return VFX.PLAYER_FAST_RUN_1;
    }

    public final void drawFood(PolygonSpriteBatch polygonSpriteBatch) {
        Renderer.drawSkeleton(polygonSpriteBatch, animation.spineSkeleton.skeleton);
        GameRecorder.recordText(foodName, position.x, position.y, 2.0F, 6);
    }

    public void playDeleteAnim() {
        animation.setAnimation(deleteAnimId, false, -1);
        animation.spineSkeleton.skeleton.setAttachment("icon", null);
    }

    public void playIdleAnim() {
        animation.setAnimation(idleAnimId, false, -1);
        String[] parts = foodName.split("_");
        // The icon uses the part of the name before the first underscore, so "burger_2" gives
        // "burger". A name without an underscore is used whole.
        animation.spineSkeleton.skeleton.setAttachment("icon", parts[0]);
    }

    public void setFlyOffset(Point offset) {
        if (offset == null) {
            setDrawOrder(500);
            flyOffset = null;
        } else {
            if (flyOffset == null) {
                flyOffset = new Point();
            }

            setDrawOrder(550);

            flyOffset.copyFrom(offset);
        }
    }

    public void setFoodAndEnter(String foodName) {
        // baseScale is the size used whenever the food is not flying.
        baseScale = CafeMergeScreen.activeScreen.restaurantState.getScore(foodName);
        this.foodName = foodName;
        animation.spineSkeleton.skeleton.setAttachment("food", foodName);
        animation.setAnimation(enterAnimId, false, 1);

        String[] parts = foodName.split("_");

        animation.spineSkeleton.skeleton.setAttachment("icon", parts[0]);

    }

    public void setFoodAndSpawn(String foodName) {
        baseScale = CafeMergeScreen.activeScreen.restaurantState.getScore(foodName);
        this.foodName = foodName;
        animation.spineSkeleton.skeleton.setAttachment("food", foodName);
        animation.setAnimation(spawnAnimId, false, 1);

        String[] parts = foodName.split("_");

        animation.spineSkeleton.skeleton.setAttachment("icon", parts[0]);

    }

    @Override
    public void animationEvent(int event, float soundType, String boneName) {
        // No animation events handled by FlyingFood
    }

    @Override
    public void delayedUpdate() {
        // No delayed update logic for FlyingFood
    }

    @Override
    public void animationStateComplete(int event) {
        // When the enter/spawn animation finishes, switch to the looping idle state
        if (event == enterAnimId || event == spawnAnimId) {
            playIdleAnim();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        drawFood(polygonSpriteBatch);
    }

    @Override
    public void update() {


        if (spawnTimer.advanceOne()) {
            createFoodVFX();
        }
        // Fly toward target: smoothly move position and scale via lerp
        if (target != null) {
            // Each update covers 10% of the remaining gap. From 100px away that is 90, then 81,
            // and so on, reaching 5px after 29 frames.
            position.x = GameMathUtils.lerp(position.x, target.x, 0.1f);
            position.y = GameMathUtils.lerp(position.y, target.y, 0.1f);
            setScale(GameMathUtils.lerp(getScaleX(), targetScale, 0.1f));

            // Only position snaps; scale keeps its lerped value. target is cleared before the
            // callback, so the callback may call flyTo again.
            if (GameMathUtils.distanceBetween(target, position) <= 5) {
                spawnTimer.stop();
                position.copyFrom(target);
                target = null;
                if (onArrive != null)
                    onArrive.onEvent(null);
            }
        } else {
            // While not flying, scale is reset to baseScale every frame, which overrides any
            // outside setScale.
            setScale(baseScale);
        }

        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());

        if (flyOffset != null) {
            ((SpineAnimation) animation).updateAt(flyOffset.x, flyOffset.y, 0);
        } else
            animation.update();
    }

    @Override
    public void setDrawOrderAccToBottom() {
        // Draw order is set explicitly; no bottom sorting
    }

    @Override
    public void resetGameObject() {
        // No resettable state
    }

    /**
     * Each call replaces the previous target and callback.
     */
    public void flyTo(float x, float y, float scale, Callback callback) {
        target = new Point(x, y);
        targetScale = scale;
        onArrive = callback;
    }

    public void resetAndSpawnVfx() {
        // Restarts the trail and emits one VFX at once, without waiting for the first tick.
        spawnTimer.restart();
        createFoodVFX();
    }

    @Override
    public void resetEntity() {
        // No resettable state
    }
}
