/*
 * Draws one reward as a Spine skeleton with an optional count label, placed at an anchor bone's
 * world position and scale. The constructor picks an idle animation from the reward name and loops
 * it, and a highlight idle returns to that loop when it completes. The count is drawn with a font
 * at the skeleton's count bone, and a collision shape is kept in step with the skeleton's bounds.
 * Setting hidden stops both drawing and repositioning.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class LiveEventRewardIcon implements AnimationEventListener {
    public static boolean debugDraw;

    public Point position;
    public String iconName;
    public Bone anchorBone;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone countBone;
    /**
     * Font scale set by setFont, multiplied by countBoneScale when the count is drawn.
     */
    public float countScale = 1;
    public float countOffsetY = 0;
    public int count;
    public boolean showCount;
    public int idleAnimId;
    public final int highlightIdleAnimId = PlatformService.getAnimationId("keyHighlight_idle");
    public final int clickAnimId = PlatformService.getAnimationId("click");

    public GameFont font;
    public float iconScale;
    /**
     * World scale of the count bone, read again whenever setTransform moves the skeleton.
     */
    public float countBoneScale;
    public boolean isCoins;
    public boolean hidden;
    public boolean alwaysShowCount;

    public LiveEventRewardIcon(String iconName, Bone anchorBone, int count, boolean showCount, SkeletonResources skeletonResource, int levelNoIfGun) {
        this(iconName, anchorBone, count, showCount, skeletonResource, levelNoIfGun, null, Game.brownFont);
    }

    public LiveEventRewardIcon(String iconName, Bone anchorBone, int count, boolean showCount, SkeletonResources skeletonResource, int levelNoIfGun,  String animName, GameFont _font) {
        this.iconName = iconName;
        this.anchorBone = anchorBone;
        this.count = count;
        this.showCount = showCount;

        // Without an anchor the icon keeps scale 1 and has no position until setTransform places
        // it.
        this.iconScale = anchorBone != null ? anchorBone.getWorldScaleX() : 1;

        skeleton = new SpineSkeleton(this, skeletonResource);
        collision = new CollisionSpine(skeleton.skeleton);
        // The label bone may be named rewardCount or count; with neither, renderCount draws
        // nothing.
        countBone = skeleton.skeleton.findBone("rewardCount");
        if (countBone == null) {
            countBone = skeleton.skeleton.findBone("count");
        }
        if (countBone != null) countBoneScale = countBone.getWorldScaleX();
        skeleton.update();
        collision.updateBounds();

        // An explicit animName wins; otherwise a level of 0 or more is put between name and
        // suffix, e.g. keys with level 3 gives keys3_idle, and level -1 gives keys_idle.
        String idleAnimName = animName;
        if (idleAnimName == null) {
            idleAnimName = iconName + "_idle";
            if (levelNoIfGun > -1) {
                idleAnimName = iconName + levelNoIfGun + "_idle";
            }
        }

        // Case-insensitive substring test, so a name like bigCoins also counts as coins.
        if (iconName.toLowerCase().contains("coins")) {
            isCoins = true;
        }

        if (idleAnimId == 0) idleAnimId = PlatformService.getAnimationId(idleAnimName);
        skeleton.setAnimationLoop(idleAnimId, true);
        skeleton.update();
        collision.updateBounds();

        if (anchorBone != null) {
            position = new Point(anchorBone.getWorldX(), anchorBone.getWorldY());
            skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
            skeleton.skeleton.getRootBone().setScale(anchorBone.getWorldScaleX());
        }
        font = _font;
        // The skeleton's rewardCount attachment is shown only when a count is shown.
        if (showCount) {
            skeleton.skeleton.setAttachment("rewardCount", "rewardCount");
        }
    }

    public void render(PolygonSpriteBatch spriteBatch) {
        // A hidden icon draws nothing, not even its count.
        if (hidden) return;
        SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
        collision.render(spriteBatch, Point.ORIGIN);

        renderCount(spriteBatch);

        if (Debug.topLevelDebug && debugDraw) {
            Bitmap.drawTextCentered(spriteBatch, PlatformService.getAnimationName(skeleton.currentAnimation), skeleton.skeleton.getX(), skeleton.skeleton.getY() + 100, Point.ORIGIN);
        }

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationResumeID) {
        if (animationResumeID == highlightIdleAnimId) {
            skeleton.setAnimationLoop(idleAnimId, true);
        }
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int loopCount) {
    }

    public final void renderCount(PolygonSpriteBatch spriteBatch) {
        // Coins show the bare number and other rewards an x prefix: count 5 becomes x5, while 500
        // coins stay 500. A count of 0 is not drawn unless alwaysShowCount is set.
        String countStr = "x" + count;
        if (isCoins) countStr = "" + count;
        if (showCount && (count > 0 || alwaysShowCount) && countBone != null) {
            font.drawCenteredRotated(spriteBatch, countStr, countBone.getWorldX(), countBone.getWorldY(), countScale * countBoneScale, countOffsetY);
        }
    }

    public void setFont(GameFont _font, float scale) {
        countScale = scale;
        font = _font;
    }

    public void setIconScale(float scale) {
        iconScale = scale;
    }

    /**
     * Releases the skeleton and collision and drops every reference, so the icon cannot be drawn
     * afterwards.
     */
    public void deallocate() {
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        if (collision != null) ((Collision) collision).deallocate();
        collision = null;
        iconName = null;
        anchorBone = null;
        countBone = null;
        font = null;
    }

    public void setTransform(float x, float y, float scale) {
        // Ignored while hidden, so a hidden icon stays where it was. The update must come before
        // the count bone's scale and the collision bounds are read, since both depend on the new
        // pose.
        if (hidden) return;
        this.skeleton.skeleton.getRootBone().setScale(scale);
        skeleton.skeleton.setPosition(x, y);
        skeleton.update();
        if (countBone != null) countBoneScale = countBone.getWorldScaleX();
        collision.updateBounds();
    }
}
