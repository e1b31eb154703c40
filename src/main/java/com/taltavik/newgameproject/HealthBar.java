/*
 * A health bar entity attached to a parent object, whose currentHP and maxHP it reads. Each update
 * it lets a trailing HP value lag behind the parent's HP. It can also fade the bar out once HP
 * stops changing, and when bone-attached it copies the bone's position, rotation and scale.
 * Without a bone, updateFromParent moves and rotates the bar together with its parent. Behaviour
 * flags come from the object's map attributes, falling back to a shared CSV config that is loaded
 * once for all bars.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;
import debug.DebugLog;

public class HealthBar extends Entity {
    public static GameObjectConfig sharedConfig;
    /**
     * Eases toward targetAlpha. updateFadeAlpha resets both values to 255 on any HP change.
     */
    public int currentAlpha = 255;
    public int targetAlpha;
    public boolean bossBar;
    /**
     * Parent HP seen on the previous fade update, used to detect changes.
     */
    public float lastHP;
    public boolean fadeOutBar;
    /**
     * One-second countdown, restarted on each HP change. When it reports done, the target alpha
     * drops to 0.
     */
    public CountdownTimer fadeCountdown;
    /**
     * Chases the parent's HP. Painting continues after death until this value falls to 0.1 or
     * below.
     */
    public float trailingHP;
    public boolean rotateWithBone;
    public boolean ignoreParentBoneScale;
    public boolean rotateWithParent;
    public boolean wasHidden = false;

    public HealthBar(GameObjectData objectData) {
        super(357, objectData);
        // The shared config must be loaded before readConfigFlags looks up defaults.
        loadSharedConfig();
        readConfigFlags();
        fadeCountdown = new CountdownTimer(1.0f);
        currentAlpha = 255;
    }

    public static void loadSharedConfig() {
        // Loaded once and shared by every bar rather than reloaded per object.
        if (sharedConfig != null) return;
        sharedConfig = new GameObjectConfig("Configs/GameObjects/SmallHealthBar.csv");
    }

    public final void readConfigFlags() {
        // The config stores negated flags such as dontRotateWithParentBone and visible-as-hide, so
        // several values are inverted. A missing or non-"true" value leaves rotation on.
        rotateWithBone     = !Boolean.parseBoolean(getConfigValue("dontRotateWithParentBone"));
        ignoreParentBoneScale = Boolean.parseBoolean(getConfigValue("ignoreParentBoneScale"));
        rotateWithParent   = !Boolean.parseBoolean(getConfigValue("dontRotateWithParent"));
        hide               = !Boolean.parseBoolean(getConfigValue("visible"));
        bossBar            = Boolean.parseBoolean(getConfigValue("bossBar"));
        fadeOutBar         = Boolean.parseBoolean(getConfigValue("fadeOutBar"));
    }

    public final String getConfigValue(String key) {
        // A per-object attribute wins; otherwise the default from the shared CSV is used.
        return (String) entityMapInfo.attributes.i(key, sharedConfig.defaultValues.h(key));
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are a fixed 200 by 200 box around the position.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }

    @Override
    public boolean shouldUpdateObject(GameRect cameraZone) {
        // Culling defers to the parent, so the bar is updated and drawn according to its parent's
        // answers.
        return parent.shouldUpdateObject(cameraZone);
    }

    @Override
    public boolean areObjectBoundsInsideRect(GameRect zone) {
        return parent.areObjectBoundsInsideRect(zone);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onCreatedAllObjects() {

        super.onCreatedAllObjects();

    }

    @Override
    public void _deallocateClass() {

    }

    @Override
    public void animationEvent(int trackIndex, float event, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onExternalEvent(int eventId, GameObject sender) {
    }

    @Override
    public void onSwitchEvent(Switch_v2 toSwitch, String key, String value) {
        if (key.equalsIgnoreCase("visible")) {
            // Any value other than "true" (case-insensitive) hides the bar.
            hide = !value.equalsIgnoreCase("true");
        }
    }

    @Override
    public void updateFromParent(float bX, float bY, float rotation, float childX, float childY) {
        float rotatedX, rotatedY;
        // Returns early when the parent neither moved nor rotated.
        if (rotation == 0 && bY == 0 && bX == 0) return;

        // Bone-attached bars are positioned by followParentBone in update instead.
        if (parentBone == null) {
            saveOldParameters();
            this.position.x += bX;
            this.position.y += bY;

            if (rotateWithParent) {
                // Rotates about the parent's position, after the translation has been applied.
                rotatedX = GameMathUtils.rotatePointX(parent.position.x, parent.position.y, this.position.x, this.position.y, childX, childY);
                rotatedY = GameMathUtils.rotatePointY(parent.position.x, parent.position.y, this.position.x, this.position.y, childX, childY);
                this.rotation += rotation;
                this.position.x += rotatedX - this.position.x;
                this.position.y += rotatedY - this.position.y;
            }
            if (MapLoader.getInstance() != null && gameObject != null) {
                MapLoader.getInstance().grid.d(this);
            }
            // Children are updated after this bar has its final position.
            updateChildren();
        }

    }

    @Override
    public void update() {
        // Trailing HP updates every frame; the alpha fades only when fadeOutBar is set.
        updateTrailingHP();
        if (fadeOutBar) {
            updateFadeAlpha();
        }
        if (parentBone != null) {
            followParentBone();
        }
    }

    // Sync health bar position and rotation with parent bone
    public final void followParentBone() {
        this.position.x = parentBone.getWorldX();
        this.position.y = parentBone.getWorldY();

        if (rotateWithBone)       rotation = parentBone.getRotation();
        if (!ignoreParentBoneScale)    setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
    }

    // Lerp trailing HP, faster once HP is depleted
    public final void updateTrailingHP() {
        float currentHP          = parent.currentHP;
        // Example: with HP at 0 the blend factor is 0.1 times deltaTime, twice the 0.05 used while
        // alive, so the trail drains faster after death.
        float lerpSpeed  = currentHP <= 0 ? 0.1f : 0.05f;
        trailingHP = GameMathUtils.lerp(trailingHP, currentHP, lerpSpeed * deltaTime);
    }

    // Fade alpha when HP stops changing; reset fully on any HP change
    public final void updateFadeAlpha() {
        // An HP change restarts the countdown and makes the bar fully opaque at once.
        if (lastHP != parent.currentHP) {
            fadeCountdown.restart();
            currentAlpha = 255;
            targetAlpha = 255;
        }
        currentAlpha = (int) GameMathUtils.lerp(currentAlpha, targetAlpha, 0.1f);
        // Once the countdown reports it has finished, the target becomes 0 and later updates fade
        // the alpha toward it.
        boolean fadeNow = fadeCountdown.update(deltaTime);
        if (fadeNow) {
            targetAlpha = 0;
        }
        // Stored last, so the next call compares against this frame's HP.
        lastHP = parent.currentHP;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Skipped when there is no parent, when the parent or the bar is hidden, or when the
        // parent is dead and the trail has nearly drained.
        if (parent == null
                || parent.hide
                || hide
                || (trailingHP <= 0.1f && parent.currentHP <= 0)) {
            return;
        }
        float drawX       = position.x - point.x;
        float drawY       = position.y - point.y;
        float scaleX      = getScaleX();
        float scaleY      = getScaleY();
        float maxHP       = parent.maxHP;
        if (DebugLog.debugEnabled) {
            Bitmap.drawMarker(polygonSpriteBatch, position.x, position.y, point, RgbaColor.YELLOW);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        super.paintDebug(polygonSpriteBatch, point);
        Bitmap.drawMarkerColored(polygonSpriteBatch, position.x - point.x, position.y - point.y, RgbaColor.YELLOW);
    }
}
