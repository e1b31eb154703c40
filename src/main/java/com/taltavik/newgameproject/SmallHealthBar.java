/*
 * Tracks a parent entity's HP for a bar. Each update eases displayedHP toward the parent's HP,
 * optionally runs the fade, and copies the parent bone's transform when there is one. Without a
 * parent bone, updateFromParent moves the bar by the parent's position and rotation deltas.
 * Settings come from a CSV config loaded once for all bars and are overridden per bar by its spawn
 * attributes; culling and update decisions go to the parent, so a parent must be set.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

/** Health bar that follows its parent entity and can fade out after the parent's HP changes.
 */
public class SmallHealthBar extends GameObject {
    public boolean deallocating=false;
    /**
     * Shared by all bars; loadConfig fills it only once.
     */
    public static GameObjectConfig config;
    public boolean rotateWithBone, ignoreBoneScale, rotateWithParent;
    public boolean bossBar;
    public int alpha = 255;
    public Timer fadeTimer;
    public boolean fadeOutBar;
    public float lastHP;
    public int targetAlpha;
    public float displayedHP;

    public SmallHealthBar(SpawnerConfig mapInfo) {
        super(357, mapInfo);
        // loadConfig must run before readSettings, which reads the shared config through
        // getConfigValue.
        loadConfig();
        readSettings();
        fadeTimer = new Timer(1);
        alpha = 255;
    }

    public static void loadConfig() {
        if (config != null) {
            return;
        }
        config = new GameObjectConfig("Configs/GameObjects/SmallHealthBar.csv");
    }

    private String getConfigValue(String key) {
        // A spawn attribute wins over the CSV value; a key found in neither gives null.
        return entityMapInfo.attributes.getOrDefault(key, config.configMap.get(key));
    }

    public final void syncWithParentBone() {
        position.x = parentBone.getWorldX();
        position.y = parentBone.getWorldY();

        // Position always follows the bone; rotation and scale follow it only as the settings
        // allow.
        if (rotateWithBone) {
            rotation = parentBone.getRotation();
        }

        if (!ignoreBoneScale)
            setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
    }

    public final void updateFade(){

        // lastHP starts at 0, so the first update with non-zero HP also counts as a change. Any
        // change restarts the timer and makes the bar fully opaque again.
        if(lastHP != parent.currentHP) {
            //start bar fade out
            fadeTimer.start();
            alpha = 255;
            targetAlpha=255;
        }

        // Alpha is lerped toward targetAlpha with factor 0.1 each frame and cut to an int each
        // time.
        alpha = (int) Utility.lerp(alpha, targetAlpha, 0.1f);

        // When the timer runs out with no further HP change, the target drops to 0 and the bar
        // fades out.
        if(fadeTimer.advance(deltaTime)) {
            //hide bar
            targetAlpha=0;
        }

        // Stored last so the next frame compares against this frame's HP.
        lastHP = parent.currentHP;
    }

    public final void updateDisplayedHP(){
        float targetValue = parent.currentHP;
        float lerpFactor = 0.05f;
        // The step is scaled by deltaTime and doubles once the parent's HP is at or below 0, so a
        // dead parent's bar drains faster.
        if(targetValue<=0) lerpFactor = 0.1f;
        displayedHP = Utility.lerp(displayedHP, targetValue, lerpFactor*deltaTime);
    }

    public final void readSettings() {
        // Negatively named keys are inverted, and Boolean.parseBoolean reads null or any text but
        // "true" as false. So a bar with no "visible" key starts hidden, and one without
        // "dontRotateWithParentBone" rotates with the bone.
        rotateWithBone = !Boolean.parseBoolean(getConfigValue("dontRotateWithParentBone"));
        ignoreBoneScale = Boolean.parseBoolean(getConfigValue("ignoreParentBoneScale"));
        rotateWithParent = !Boolean.parseBoolean(getConfigValue("dontRotateWithParent"));
        hide = !Boolean.parseBoolean(getConfigValue("visible"));
        bossBar = Boolean.parseBoolean(getConfigValue("bossBar"));
        fadeOutBar = Boolean.parseBoolean(getConfigValue("fadeOutBar"));
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String tag, String value) {
        if (tag.equalsIgnoreCase("visible")) {
            // Any value other than "true", in any letter case, hides the bar.
            this.hide = !value.equalsIgnoreCase("true");
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraDelta) {
        // Nothing is drawn without a visible parent, or once the displayed HP is at or below 0.1
        // while the parent's HP is at or below 0.
        if (this.parent == null || parent.hide || hide) return;
        if(displayedHP<=0.1f && parent.currentHP<=0) return;

        float posX = position.x - cameraDelta.x;
        float posY = position.y - cameraDelta.y;

        float sX = getScaleX();
        float sY = getScaleY();

        float maxHP = parent.maxHP;

        if (Debug.topLevelDebug) {
            Bitmap.drawPointOnCamera(g, position.x, position.y,cameraDelta, ColorRGBA.YELLOW);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraDelta) {
        super.paintDebug(g, cameraDelta);
        Bitmap.drawPoint(g, position.x - cameraDelta.x,position.y - cameraDelta.y, ColorRGBA.YELLOW);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {
        updateDisplayedHP();
        if(fadeOutBar) updateFade();
        if (parentBone != null) {
            syncWithParentBone();
        }
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity sender) {
    }

    @Override
    public void animationEvent(int trackIndex, float eventSecond, String event) {
    }

    @Override
    public void animationStateComplete(int stateIndex) {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void _deallocateClass() {
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 200 by 200 box around the position.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }

    @Override
    public void updateFromParent(float deltaPX, float deltaPY, float deltaRotation, float originX, float originY) {
        // No movement means nothing to do, and bars on a bone are placed by syncWithParentBone in
        // update instead.
        if(deltaRotation ==0 && deltaPY ==0 && deltaPX ==0) return;

        if (this.parentBone == null) {
            saveOldParameters();

            // The compound assignments move the position by the delta and take the moved value as
            // the target.
            float targetPX = this.position.x += deltaPX;
            float targetPY = this.position.y += deltaPY;

            if (this.rotateWithParent) {
                targetPX = Utility.rotateXWithSinCos(parent.position.x, parent.position.y, targetPX, targetPY, originX, originY);
                targetPY = Utility.combineCoordinateY(parent.position.x, parent.position.y
                        , position.x, position.y,
                        originX, originY);

                this.rotation += deltaRotation;

                // A lerpSpeed of 1 moves the bar straight to the rotated target in one step.
                float lerpSpeed = 1;
                this.position.x += (targetPX-position.x) *lerpSpeed;
                this.position.y += (targetPY-position.y) * lerpSpeed;
            }

            // The bar goes back into the map's grid only when a map exists and gameObject is set;
            // its children are updated after that.
            if (PolygonMap.getInstance() != null && this.gameObject != null) {
                PolygonMap.getInstance().grid.insertEntity(this);
            }
            updateChildren();
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect) {
        // Culling follows the parent, so the bar is drawn and updated exactly when its parent is.
        return parent.areObjectBoundsInsideRect(cameraRect);
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return this.parent.shouldUpdateObject(cameraRect);
    }
}
