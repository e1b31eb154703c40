/*
 * Drives one slot of an ability bar: a Spine skeleton whose "abilities" attachment is set to the
 * ability id, pulsed in scale while wobbling or while the level's countdown for that ability runs,
 * and drawn with an index label, a remaining-time number and its collision boxes. setAbility must
 * run before count, consume or any drawing, since they all key on abilityId. updateItem should run
 * each frame before drawing so bone world positions and hit boxes match the current pose.
 */
package app.ability;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;

import app.entities.SkeletonLoader;
import app.flow.GameFlow;
import app.collections.GameRecorder;
import collision.CollisionBoxFactory;

import core.GameUtils;
import core.Preferences;
import core.SkeletonListener;
import ui.RewardedAdListener;

public class AbilityItem implements SkeletonListener, RewardedAdListener {

    public Renderer character; // Skeleton renderer of the item

    public String abilityId;

    /**
     * In updateItem the running-timer pulse uses pulseSpeedSlow as its scale amplitude and
     * pulseSpeedFast as its degree step per update, while the wobble uses pulseAmountSmall as
     * amplitude and pulseAmountLarge as step.
     */
    public float pulseSpeedSlow = 0.10f;//Animation pulse slow
    public float pulseSpeedFast = 1.0f;//Animation pulse fast
    public float pulseAmountSmall = 0.5f;//Animation pulse smooth
    public float pulseAmountLarge = 10.0f;//Animation pulse strong

    public Bone activeBone; // Bone where the remaining time is drawn
    /**
     * Hit boxes built from the skeleton; isTouched queries them and updateItem refreshes them
     * after posing.
     */
    public CollisionBoxFactory label;

    /**
     * Resolved once when the class loads and compared with character.animKey when drawing.
     */
    public static int idleKey = GameUtils.getAnimationId("idleAbilities");//Animation key's
    public static int lockKey = GameUtils.getAnimationId("lockAbilities");
    public static int selectedKey = GameUtils.getAnimationId("selectedAbilities");//Animation key's

    public Point offset; //Item position x,y
    public float baseScale;//Animation scale
    public float angle;
    public float timer;// timer for animation
    public boolean wobbling;// wobbling animation flag
    public Color tint;
    public float currentSpeed;// Pulse amplitude

    public AbilityItem(SkeletonLoader loader) {
        character = new Renderer(this, loader);
        // Without an "activeTime" bone, drawCount uses the bone from skeleton.getRootBone() instead.
        activeBone = character.skeleton.findBone("activeTime");
        if (activeBone == null) {
            activeBone = character.skeleton.getRootBone();
        }
        label = new CollisionBoxFactory(character.skeleton);
        offset = new Point();
        baseScale = 1.0f;
        angle = 0.0f;
        timer = 0.0f;
        wobbling = false;
        tint = new Color();
        currentSpeed = 1.0f;
    }

    /**
     * Looks up the active level's timer for abilityId on every call, so it needs a running level
     * and an id set by setAbility.
     */
    public final CountdownTimer count() {
        return GameFlow.getActiveLevel().getPowerUpTimer(abilityId);
    }

    /**
     * Returns false whenever the countdown runs; otherwise true only for index 0, so idle index 0
     * gives true and idle index 3 gives false.
     */
    public boolean isHidden(int index) {
        if (isUnavailable()) {
            return false;
        }

        if (index == 0 && LevelManager.getCurrentLevel().getLevelCount() >= PowerUpEntity.maxSpawnCount) {
            return true;
        }

        if (index == 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when the stored stock for abilityId is above zero and the point falls in a box
     * whose name isn't empty; a null map or missing entry counts as zero stock.
     */
    public boolean isTouched(float x, float y) {
        String label = this.label.boxNameAt(x, y);
        Integer pick = PowerUpEntity.powerUps != null ? (Integer) PowerUpEntity.powerUps.get(abilityId) : null;
        return (pick != null ? pick : 0) > 0 && !label.equals("");
    }

    public boolean isUnavailable() {
        return count().isRunning();
    }

    public void setAbility(String ability, float x, float y) {
        abilityId = ability;
        character.skeleton.setAttachment("abilities", ability);
        offset.set(x, y);
    }

    public void highlightItem() {
        character.setFlag(selectedKey, true);
    }

    @Override
    public void consume() {
        Integer currentCount = (Integer) PowerUpEntity.powerUps.get(abilityId);
        if (currentCount == null) {
            currentCount = 0;
        }

        // Decrement the count
        currentCount -= 1;

        // Ensure the count doesn't go below zero
        if (currentCount < 0) {
            currentCount = 0;
        }

        // Update ObjectMap and Preferences with the new count
        PowerUpEntity.powerUps.put(abilityId, currentCount);
        // The clamped count is persisted as a string under "powerUp_" plus the id, so consuming at
        // 0 still stores 0, plays the sound, highlights and notifies.
        Preferences.setValue("powerUp_" + abilityId, "" + currentCount);

        AudioManager.setSoundLooping(230,false);
        highlightItem();

        // Notify the PowerUpEntity
        PowerUpEntity.onConsumed(abilityId);
    }

    public void selectItem() {
        character.setFlag(idleKey, true);
        active = true;
    }

    public void updateItem() {
        // While wobbling the timer climbs 10 degrees per update by default, so scale is baseScale
        // + 0.5 times sin(timer), peaking at 1.5 at 90 degrees; on the 19th update the timer
        // reaches 190, passes 180 and the wobble ends.
        if (wobbling) {
            currentSpeed = pulseAmountSmall;
            timer += pulseAmountLarge;
            if (timer > 180.0f) {
                timer = 0.0f;
                wobbling = false;
                angle = 0.0f;
            }
            angle = GameMathUtils.sinDegrees(timer);
        }

        // While the countdown runs it overrides any wobble values from the same update: a 1 degree
        // step, 0.1 amplitude and abs(sin) keep the scale between baseScale and baseScale + 0.1,
        // one pulse every 180 updates.
        if (count().isRunning()) {
            currentSpeed = pulseSpeedSlow;
            timer += pulseSpeedFast;
            if (timer > 360.0f) {
                timer = 0.0f;
            }
            angle = Math.abs(GameMathUtils.sinDegrees(timer));
        }

        // Scale is set before refresh so the pose uses it, and label.update runs last so hit boxes
        // follow the posed skeleton.
        character.skeleton.getRootBone().setScale(baseScale + (currentSpeed * angle));
        character.skeleton.setPosition(offset.x, offset.y);
        character.refresh();
        label.update();
    }

    /**
     * Index 0 draws nothing; any other index is drawn as text centered 20 left of and 30 below the
     * root bone, with the fourth color value at 0 while the timer runs.
     */
    public void drawCostLabel(PolygonSpriteBatch render, SpriteFont sf, int index) {
        if (character.animKey == lockKey) {
            return;
        }
        if (isHidden(index)) {
            return;
        }

        CountdownTimer timer = count();
        float scale = 1.1f;

        if (index != 0) {
            String text = "" + index;
            float xPos = character.skeleton.getRootBone().getWorldX() - 20f;
            float yPos = character.skeleton.getRootBone().getWorldY() - 30f;

            sf.drawTinted(
                    text,
                    render,
                    xPos - sf.measureWidth(text) * scale / 2f,
                    yPos - sf.getLineHeight() * scale / 2f,
                    255,255,255,
                    timer.isRunning() ? 0 : 255,
                    scale
            );
        }
    }

    public void drawCount(PolygonSpriteBatch render, SpriteFont sf) {
        CountdownTimer timer = count();
        if (!timer.isRunning()) {
            return;
        }
        // This is remaining time: a duration of 10 with 7 seconds left draws 7.
        int remainingCount = (int) timer.getRemainingSeconds();
        // Text scale follows the bone's world X scale times 1.5, so the number grows with the
        // pulse.
        sf.drawCentered(render, remainingCount + "", activeBone.getWorldX(), activeBone.getWorldY(), activeBone.getWorldScaleX() * 1.5f);
    }

    public void lockItem() {
        character.setFlag(lockKey, true);
        active = false;
    }

    public void resetTimers() {
        timer = 0.0f;
        angle = 0.0f;
        selectItem();
    }

    public void markWobbling() {
        wobbling = true;
    }

    public void drawItem(PolygonSpriteBatch render, int index) {
        tint.set(Color.WHITE);

        // Alpha is multiplied by zero when idle at index 0 or locked, hiding the skeleton while
        // the label and boxes are still drawn afterward.
        if ((character.animKey == idleKey && index == 0) || character.animKey == lockKey) {
            tint.a *= 0.0f;
        }
        if (isHidden(index)) return;
        character.skeleton.setColor(tint);
        Renderer.drawSkeleton(render, character.skeleton);

        String label = abilityId;
        float xPos = character.skeleton.getX() - Bitmap.getTextWidth(label) / 2.0f;
        GameRecorder.recordText(label, xPos, character.skeleton.getY(), 1.5f, 6);

        this.label.draw(render, Point.origin);
    }

    public boolean active;

    @Override
    public void animationStartOfSkeleton() {
    }

    @Override
    public void animationEndOfSkeleton() {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {
    }
}
