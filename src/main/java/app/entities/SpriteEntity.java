/*
 * Builds a drawable entity from level object data around one bitmap, working out a bounding box
 * from texture size, scale and rotation and then widening it by a depth-based margin so culling
 * keeps deep layers alive. At draw time the sprite is shifted by a parallax term, (camera centre
 * minus position) times parallaxFactor, and the same kind of term feeds the culling tests, the
 * bound getters and the debug outline. After construction, onCreatedAllObjects sets draw order,
 * lets chairs cover nearby shadow sprites and registers with listed cooking stations. paint then
 * fades evening and night layers in while the coin bonus runs.
 */
package app.entities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.GameWorld;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenInfo;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GameFlags;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.platform.Bitmap;
import app.collections.BaseScreen;
import app.collections.GameRecorder;
import debug.DebugLog;
import app.level.LevelManager;
import lists.ObjectList;
import tutorial.CookingStation;

/**
 * Renders a static sprite with optional movement
 */

public class SpriteEntity extends GameEntity {

    /**
     * Taken from the first entry of the object's bitmaps and released in _deallocateClass.
     */
    public Bitmap bitmap;
    /**
     * Read after downscaling; used unscaled for the draw offset and origin, and scaled by the
     * absolute scale for the bounds.
     */
    public float textureWidth;
    public float textureHeight;
    /**
     * Box without the depth margin: the constructor sets it to the rotated box, updateObjectBounds
     * to the unrotated scaled box.
     */
    public float baseLeft;
    public float baseRight;
    public float baseTop;
    public float baseBottom;

    /**
     * True from the matching attribute or for any GUI entity; a locked axis gets a zero parallax
     * shift everywhere.
     */
    public final boolean lockX, lockY;

    /**
     * Set in the constructor to -z/1000 when abs(z) exceeds 20, else zero. Example: z = 200 gives
     * -0.2, so the sprite moves a fifth of the camera-to-entity distance against the camera.
     */
    public float parallaxFactor;
    /**
     * Added to bottom before it is turned into draw order; the constructor sets it to zero.
     */
    public float drawOrderOffset;
    /**
     * Step per paint call by which a night or evening layer's alpha moves toward 1; shared by all
     * instances.
     */
    public static float nightTintSpeed = 0.005f;
    public static float eveningTintSpeed = 0.005f;
    /**
     * Read from the "evening" and "night" attributes; either one makes the sprite start fully
     * transparent.
     */
    public boolean isEvening;
    public boolean isNight;

    //for calculating the perspective box update origin.
    public float leftOffset,rightOffset,bottomOffset,topOffset;

    /**
     * Set by a chair within 100 units in onCreatedAllObjects; paint and paintPlayback return early
     * for a covered sprite.
     */
    public boolean shadowCovered;
    /**
     * True when the texture name contains "chair" in any case; chairs never draw in paint but hide
     * nearby shadows.
     */
    public boolean isChair;
    /**
     * Blocks a nested _deallocateClass call while teardown runs.
     */
    public boolean deallocating = false;

    /**
     * Rotation pivot passed to the renderer: the centre of the unscaled texture.
     */
    public Point origin;
    /**
     * When set, update, paint and paintPlayback copy this bone's world position into position.
     */
    public Bone attachedBone;
    /**
     * Position recorded at the end of construction.
     */
    public float startX, startY;


    /**
     * Cleared or set by setSpriteVisible and by the "visible" switch target; drawing also needs
     * hide to be false.
     */
    public boolean spriteVisible;

    public void setSpriteVisible(boolean visible) {
        this.spriteVisible = visible;
    }

    public SpriteEntity(GameObjectData objectData) {
        super(objectData);


        bitmap = objectData.bitmaps[0];

        String texture = objectData.dataMap.get("texture");
        if (texture != null && texture.toLowerCase().contains("chair")) {
            isChair = true;
        }
        // Runs before width and height are read, so the sizes below are those of the bitmap after
        // this call.
        GameEntity.downScaleTexture(bitmap);

        textureWidth = bitmap.getWidth();
        textureHeight = bitmap.getHeight();

        float scaleX = getScaleX();
        float scaleY = getScaleY();

        // Centred box of half the texture size times absolute scale on each side; abs keeps left
        // below right for a mirrored sprite. Example: x 500, width 200, scaleX -0.5 gives 450 to
        // 550. The rotated box below replaces these values.
        left = baseLeft = objectData.position[0]  - textureWidth / 2f * Math.abs(scaleX);
        right = baseRight = objectData.position[0]  + textureWidth / 2f * Math.abs(scaleX);
        top = baseTop = objectData.position[1]  - textureHeight / 2f * Math.abs(scaleY);
        bottom = baseBottom = objectData.position[1]  + textureHeight / 2f * Math.abs(scaleY);

        isEvening = Boolean.parseBoolean(objectData.attributes.getOrDefault("evening", "false"));
        isNight = Boolean.parseBoolean(objectData.attributes.getOrDefault("night", "false"));

        // Day-phase layers start invisible and only paint raises their alpha.
        if (isEvening || isNight) {
            tintColor.a = 0f;
        }

        // moveWithPlayer overrides depth z in both the map data and position, so the parallax and
        // margin below use it.
        if (objectData.attributes.contains("moveWithPlayer")) {
            objectData.position[2] = Float.parseFloat(objectData.attributes.get("moveWithPlayer"));
            position.z = objectData.position[2];
        }

        // Depths within 20 of zero get no parallax at all.
        if (Math.abs(objectData.position[2]) > 20) {
            parallaxFactor = (-objectData.position[2] / 1000);
        } else {
            parallaxFactor = 0;
        }

        String lockXValue = objectData.attributes.getOrDefault("lockX", "false");
        // An explicit "true" locks the axis; any other value leaves the lock to isGUIEntity.
        this.lockX = lockXValue.equals("true") ? true : (isGUIEntity? true : false);

        String lockYValue = objectData.attributes.getOrDefault("lockY", "false");
        this.lockY = lockYValue.equals("true") ? true : (isGUIEntity? true : false);


        drawOrderOffset = 0;

        // Rotation is replaced by the negative of its magnitude, so angles a and -a produce the
        // same corners and the same box.
        float rot = this.rotation;
        rot = -Math.abs(rot);
        // Each corner of the unrotated box is orbited around the map position; array order does
        // not matter, as findBounds takes minimum and maximum.
        Point[] corners = new Point[4];
        Point corner1 = new Point(right, top);
        Point corner2 = new Point(left, top);
        Point corner3 = new Point(right, bottom);
        Point corner4 = new Point(left, bottom);

        // Scratch point reused for every corner; its values are copied out before the next orbit.
        Point rot_pt = new Point();
        rot_pt.x = GameMathUtils.orbitX(objectData.position[0], objectData.position[1], corner1.x, corner1.y, rot);
        rot_pt.y = GameMathUtils.orbitY(objectData.position[0], objectData.position[1], corner1.x, corner1.y, rot);
        corner1.x = rot_pt.x;
        corner1.y = rot_pt.y;
        corners[0] = corner1;

        rot_pt.x = GameMathUtils.orbitX(objectData.position[0], objectData.position[1], corner4.x, corner4.y, rot);
        rot_pt.y = GameMathUtils.orbitY(objectData.position[0], objectData.position[1], corner4.x, corner4.y, rot);
        corner4.x = rot_pt.x;
        corner4.y = rot_pt.y;
        corners[1] = corner4;

        rot_pt.x = GameMathUtils.orbitX(objectData.position[0], objectData.position[1], corner2.x, corner2.y, rot);
        rot_pt.y = GameMathUtils.orbitY(objectData.position[0], objectData.position[1], corner2.x, corner2.y, rot);
        corner2.x = rot_pt.x;
        corner2.y = rot_pt.y;
        corners[2] = corner2;

        rot_pt.x = GameMathUtils.orbitX(objectData.position[0], objectData.position[1], corner3.x, corner3.y, rot);
        rot_pt.y = GameMathUtils.orbitY(objectData.position[0], objectData.position[1], corner3.x, corner3.y, rot);
        corner3.x = rot_pt.x;
        corner3.y = rot_pt.y;
        corners[3] = corner3;

        // The -1 seeds are overwritten by findBounds from the first corner.
        float bounds[] = {-1, -1, -1, -1};
        findBounds(bounds, corners);

        float finalLeft = bounds[0];
        float finalRight = bounds[1];
        float finalTop = bounds[2];
        float finalBottom = bounds[3];

        // The rotated axis-aligned box replaces the unrotated one for both the live and the base
        // bounds.
        this.left = finalLeft;
        this.right = finalRight;
        this.top = finalTop;
        this.bottom = finalBottom;

        this.baseLeft = finalLeft;
        this.baseRight = finalRight;
        this.baseBottom = finalBottom;
        this.baseTop = finalTop;

        //calculate the offset for perspective updates.
        leftOffset = finalLeft - position.x;
        // Taken before the depth margin is added, so areObjectBoundsInsideRect can rebuild the box
        // around a moved position without that margin.
        rightOffset = finalRight - position.x;
        bottomOffset = finalBottom - position.y;
        topOffset = finalTop - position.y;

        // Margin per side is abs(z)/(1000-abs(z)) times half of (2.2 screen sizes plus texture
        // size), only on unlocked axes and only on the live bounds. Example: z 500, screen width
        // 1000, texture 200 gives 1 x 2400 / 2 = 1200 px added to left and right.
        if (Math.abs(objectData.position[2]) <= 1000) {
            if (!lockX) {
                float extra = Math.abs(objectData.position[2]) / (1000 - Math.abs(objectData.position[2])) * (ScreenInfo.screenWidth * 2.2f + textureWidth) / 2;
                left -= extra;
                float extra1 = Math.abs(objectData.position[2]) / (1000 - Math.abs(objectData.position[2])) * (ScreenInfo.screenWidth * 2.2f + textureWidth) / 2;
                right += extra1;
            }
            if (!lockY) {
                float extra = Math.abs(objectData.position[2]) / (1000 - Math.abs(objectData.position[2])) * (ScreenInfo.screenHeight * 2.2f + textureHeight) / 2;
                top -= extra;
                float extra1 = Math.abs(objectData.position[2]) / (1000 - Math.abs(objectData.position[2])) * (ScreenInfo.screenHeight * 2.2f + textureHeight) / 2;
                bottom += extra1;
            }

        }

        // With GameConfig.forceNoAds, any sprite whose name contains "stamina" or "Stamina" is
        // both undrawn and hidden.
        spriteVisible = true;
        if (GameConfig.forceNoAds && (name.contains("stamina") || name.contains("Stamina"))) {
            spriteVisible = false;

            hide = true;
        }

        this.origin = new Point(textureWidth / 2, textureHeight / 2);

        startX = position.x;
        startY = position.y;
    }

    /**
     * Seeds all four bounds from corner 0, then widens them over every corner; needs at least one
     * corner. Slot 2 gets the smallest y and slot 3 the largest.
     */
    public final void findBounds(float[] bound, Point corners[]) {
        bound[0] = corners[0].x; //Left
        bound[1] = corners[0].x; //Right
        bound[2] = corners[0].y; //Top
        bound[3] = corners[0].y; //Bottom

        for (int i = 0; i < corners.length; i++) {
            Point p = corners[i];
            if (p.x < bound[0]) {
                bound[0] = p.x;
            }
            if (p.x > bound[1]) {
                bound[1] = p.x;
            }

            if (p.y < bound[2]) {
                bound[2] = p.y;
            }
            if (p.y > bound[3]) {
                bound[3] = p.y;
            }

        }
    }

    /**
     * Disposes and nulls the bitmap and origin before the superclass teardown; the flag is cleared
     * at the end so a later call runs again.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        if (bitmap != null) {
            bitmap.dispose();
        }
        bitmap = null;

        if (origin != null) {
            origin.dispose();
        }
        origin = null;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }


    /**
     * For camera type 1001 the box is rebuilt from the stored offsets around the current position,
     * with parallax from the level camera centre and no depth margin; any other camera falls back
     * to shouldUpdateObject. The overlap test is strict, so touching edges count as outside.
     */
    @Override
    public boolean areObjectBoundsInsideRect(GameRect camera) {
        if (camera.type == 1001) {
            float xFactor = (LevelManager.getCameraCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
            float yFactor = (LevelManager.getCameraCenterY() - position.y) * (lockY ? 0 : parallaxFactor);

            float left = position.x + xFactor + leftOffset;
            float right = position.x + xFactor + rightOffset;
            float top = position.y + yFactor + topOffset;
            float bottom = position.y + yFactor + bottomOffset;

            return (left < camera.right && right > camera.left && top < camera.top && bottom > camera.bottom);
        } else {
            return this.shouldUpdateObject(camera);
        }
    }


    @Override
    public void delayedUpdate() {

    }

    /**
     * Outlines the stored bounds, margin included, in four colours, with parallax taken from
     * GameWorld.camera rather than the level camera centre.
     */
    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch pbatch, Point cameraPt) {
        float xFactor = (GameWorld.camera.getX() - position.x) * (lockX ? 0 : parallaxFactor);
        float yFactor = (GameWorld.camera.getY() - position.y) * (lockY ? 0 : parallaxFactor);
        if (DebugLog.boundsEnabled) {
            Bitmap.drawLine(pbatch, left + xFactor - cameraPt.x, top + yFactor - cameraPt.y, left + xFactor - cameraPt.x, bottom + yFactor - cameraPt.y, 3, 255, 255, 0, 255);//l
            Bitmap.drawLine(pbatch, right + xFactor - cameraPt.x, top + yFactor - cameraPt.y, right + xFactor - cameraPt.x, bottom + yFactor - cameraPt.y, 3, 255, 150, 0, 255);//r
            Bitmap.drawLine(pbatch, right + xFactor - cameraPt.x, top + yFactor - cameraPt.y, left + xFactor - cameraPt.x, top + yFactor - cameraPt.y, 3, 64, 224, 208, 255);//t
            Bitmap.drawLine(pbatch, right + xFactor - cameraPt.x, bottom + yFactor - cameraPt.y, left + xFactor - cameraPt.x, bottom + yFactor - cameraPt.y, 3, 0, 0, 255, 255);//b
        }
    }

    /**
     * Each getter adds the same parallax shift used in drawBoundsWithParallax to one stored bound.
     */
    @Override
    public float getBottomWithParallax() {
        float yFactor = (GameWorld.camera.getY() - position.y) * (lockY ? 0 : parallaxFactor);
        return bottom + yFactor;
    }

    @Override
    public float getLeftWithParallax() {
        float xFactor = (GameWorld.camera.getX() - position.x) * (lockX ? 0 : parallaxFactor);
        return left + xFactor;

    }

    @Override
    public float getRightWithParallax() {
        float xFactor = (GameWorld.camera.getX() - position.x) * (lockX ? 0 : parallaxFactor);
        return right + xFactor;

    }

    @Override
    public float getTopWithParallax() {
        float yFactor = (GameWorld.camera.getY() - position.y) * (lockY ? 0 : parallaxFactor);
        return top + yFactor;
    }

    /**
     * Draw order is set first, from the bounds the constructor left. A chair marks each
     * SpriteEntity whose name contains "shadow" within squared distance 10000, that is 100 units,
     * as covered. belongsTo lists entity names split on commas without trimming; entries that are
     * missing or not cooking stations are skipped, and each station found gets this sprite as
     * listener.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        String hideCondition = entityMapInfo.attributes.get("hideCondition");

        setDrawOrderAccToBottom();
        if (isChair) {
            ObjectList entities = GameWorld.getCurrentScene().sceneEntities;
            for (int i = 0; i < entities.size(); i++) {
                GameEntity entity = (GameEntity) entities.get(i);
                if (entity instanceof SpriteEntity) {
                    if (entity.name.toLowerCase().contains("shadow")) {
                        if (GameMathUtils.squaredDistanceBetween(position, entity.position) <= 10000) {
                            ((SpriteEntity) entity).shadowCovered = true;
                        }
                    }
                }

            }
        }
        String belongsTo = entityMapInfo.attributes.get("belongsTo");
        if (belongsTo != null) {
            String blocks[] = belongsTo.split(",");
            for (int i = 0; i < blocks.length; i++) {
                String objectName = blocks[i];
                GameEntity objeftc = (GameEntity) GameWorld.entityRegistry.get(objectName);
                if(objeftc instanceof CookingStation){
                    CookingStation station=(CookingStation)objeftc;
                    station.setListener(this);
                }
            }
        }
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity eventOredBy) {

    }

    /**
     * Only the "visible" target is handled; a switch id of "true" in any case shows the sprite,
     * any other id hides it.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switchTriggered, String targetId, String switchId) {
        if (targetId.equalsIgnoreCase("visible")) {
            this.spriteVisible = switchId.equalsIgnoreCase("true");
        }
    }

    @Override
    public void paint(PolygonSpriteBatch pbatch, Point cameraPt) {

        // The bone position is copied before the early returns, so the sprite tracks the bone even
        // when it is not drawn.
        if (attachedBone != null) {
            position.set(attachedBone.getWorldX(), attachedBone.getWorldY());
        }

        if (isChair || shadowCovered) return;
        if (GameFlags.paused) return;
        // val is the coin manager's zero count over its zero rate; past the thresholds alpha only
        // rises toward 1, and nothing here lowers it again.
        if ((isEvening || isNight) && CoinManager.isCoinBonusActive()) {
            float val = CoinManager.getZeroCount() / CoinManager.getZeroRate();
            if (isEvening && val > 0.3f) { // past 0.3, fade in the evening layer
                tintColor.a = GameMathUtils.moveTowards(tintColor.a, 1, eveningTintSpeed);
            }

            if (isNight && val > 0.6f) { // past 0.6, fade in the night layer
                tintColor.a = GameMathUtils.moveTowards(tintColor.a, 1, nightTintSpeed);
            }
        }

        if (spriteVisible && !hide) {
            drawSprite(pbatch, cameraPt);
        }
    }

    @Override
    public void paintPlayback(PolygonSpriteBatch pbatch, Point cameraPt, float Alpha, BaseScreen gameScreen) {

        // Mirrors paint's bone follow, early returns and tint fading before the visibility check.
        if (attachedBone != null) {
            position.set(attachedBone.getWorldX(), attachedBone.getWorldY());
        }
        if (isChair || shadowCovered) return;
        if (GameFlags.paused) return;
        if ((isEvening || isNight) && CoinManager.isCoinBonusActive()) {
            float val = CoinManager.getZeroCount() / CoinManager.getZeroRate();
            if (isEvening && val > 0.3f) { // past 0.3, fade in the evening layer
                tintColor.a = GameMathUtils.moveTowards(tintColor.a, 1, eveningTintSpeed);
            }

            if (isNight && val > 0.6f) { // past 0.6, fade in the night layer
                tintColor.a = GameMathUtils.moveTowards(tintColor.a, 1, nightTintSpeed);
            }
        }

        if (spriteVisible && !hide) {
            // drawing a visible sprite during playback always ends in a NullPointerException
            throw new NullPointerException();
        }
    }

    @Override
    public void resetEntity() {

    }

    /**
     * Draw order grows with the bottom edge, or with the feet bone's world y when one exists.
     * Example: baseDrawOrder 5 and bottom 640 give 5.64.
     */
    @Override
    public void setDrawOrderAccToBottom() {
        float val = bottom + drawOrderOffset;
        if(feetBone != null){
            val = feetBone.getWorldY();
        }
        drawOrder = baseDrawOrder + val / 1000.f;
    }

    /**
     * Uses the stored bounds, depth margin included, shifted by parallax from the given camera
     * rect's position.
     */
    @Override
    public boolean shouldUpdateObject(GameRect camera) {

        float xFactor = (camera.getX() - position.x) * (lockX ? 0 : parallaxFactor);
        float yFactor = (camera.getY() - position.y) * (lockY ? 0 : parallaxFactor);

        float left = this.left + xFactor;
        float right = this.right + xFactor;
        float top = this.top + yFactor;
        float bottom = this.bottom + yFactor;

        return (left < camera.right && right > camera.left && top < camera.top && bottom > camera.bottom);
    }

    @Override
    public void update() {
        // Only follows the attached bone; bounds are not recomputed here.
        if (attachedBone != null) {
            position.set(attachedBone.getWorldX(), attachedBone.getWorldY());
        }

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Rebuilds the bounds after a cinematic timeline may have moved the sprite.
        updateObjectBounds();
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();

        // Unlike the constructor this box ignores rotation, and the depth margin below is added on
        // both axes whatever the locks are.
        left = baseLeft = position.x - textureWidth / 2f * Math.abs(getScaleX());
        right = baseRight = position.x + textureWidth / 2f * Math.abs(getScaleX());
        top = baseTop = position.y - textureHeight / 2f * Math.abs(getScaleY());
        bottom = baseBottom = position.y + textureHeight / 2f * Math.abs(getScaleY());

        if (Math.abs(entityMapInfo.position[2]) <= 1000) {
            float extra = Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (ScreenInfo.screenWidth * 2.2f + textureWidth) / 2;
            left -= extra;
            float extra1 = Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (ScreenInfo.screenWidth * 2.2f + textureWidth) / 2;
            right += extra1;
            float extra2 = Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (ScreenInfo.screenHeight * 2.2f + textureHeight) / 2;
            top -= extra2;
            float extra3 = Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (ScreenInfo.screenHeight * 2.2f + textureHeight) / 2;
            bottom += extra3;
        }

    }

    /**
     * The draw position is the top-left corner: position minus half the unscaled texture, minus
     * camera, plus parallax. Debug highlight forces alpha 100; otherwise tint alpha is scaled to 0
     * to 255.
     */
    public void drawSprite(PolygonSpriteBatch pbatch, Point cameraPt) {
        float xFactor = (LevelManager.getCameraCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        float yFactor = (LevelManager.getCameraCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
        int alpha = DebugLog.debugHighlight ? 100 : (int) (tintColor.a * 255);
        Bitmap.renderSprite(pbatch, bitmap, position.x - textureWidth / 2 - cameraPt.x + xFactor, position.y - textureHeight / 2 - cameraPt.y + yFactor,
                -1, -1, -1, -1, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255),alpha
                , origin.x, origin.y, rotation,
                getScaleX(), getScaleY());

        drawBounds(pbatch, cameraPt);


        // The recorder gets the same corner without the camera subtraction.
        GameRecorder.recordBitmap(bitmap, position.x - textureWidth / 2 + xFactor, position.y - textureHeight / 2 + yFactor,
                getScaleX(), getScaleY(), rotation, origin.x, origin.y
        );

    }

}
