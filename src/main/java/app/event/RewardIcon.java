package app.event;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.GameConfig;
import app.entities.SkeletonLoader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import collision.CollisionBoxFactory;
import debug.DebugLog;
import util.GameUtils;
import util.SkeletonListener;

/**
 * Displays a single reward: a skeleton from the given loader playing an idle animation chosen by
 * name, a collision-box helper that follows it, and an optional count text drawn at a
 * "rewardCount" or "count" bone. When an anchor bone is given, the icon starts at its position and
 * scale. Afterwards updateTransform moves it and refreshes the count scale and collision boxes.
 * Setting hidden stops both drawing and transform updates.
 */
public class RewardIcon implements SkeletonListener {
    public Renderer animator;
    public CollisionBoxFactory skeletonHelper;
    public Bone anchorBone, countBone;
    public String iconName;
    public Point anchorPos;
    public float anchorY;
    public boolean showCount;
    public SpriteFont countFont;
    public int count;
    /**
     * Static, so one switch enables the debug animation labels for every icon.
     */
    public static boolean showCounts = false;
    public float scale = 1.0f;
    public float offsetY = 0.0f;
    public boolean isCoin;
    public boolean forceCount;
    public boolean hidden;

    /**
     * A fixed animation whose completion switches back to idleAnimId; the constructor's idleAnim
     * parameter shadows this field.
     */
    public final int idleAnim = GameUtils.getAnimId("keyHighlight_idle");
    public final int clickAnim = GameUtils.getAnimId("click");
    public int idleAnimId;

    public float countScale;

    public RewardIcon(String iconName, Bone anchorBone, int count, boolean showCount, SkeletonLoader skeletonLoader, int idx){
        // The short form uses no explicit idle name and the brown font.
        this(iconName, anchorBone, count, showCount, skeletonLoader, idx, null, GameConfig.brownFont);
    }
    public RewardIcon(String iconName, Bone anchorBone, int count, boolean showCount, SkeletonLoader skeletonLoader, int idx, String idleAnim, SpriteFont font){
        this.iconName = iconName;
        this.anchorBone = anchorBone;
        this.count = count;
        this.showCount = showCount;
        // Without an anchor bone the scale defaults to 1.
        this.anchorY = (anchorBone == null) ? 1 : anchorBone.getWorldScaleX();

        animator = new Renderer(this, skeletonLoader);
        skeletonHelper = new CollisionBoxFactory(animator.skeleton);
        // rewardCount is preferred over count; if neither exists, countScale stays 0 and drawCount
        // draws nothing.
        countBone = animator.skeleton.findBone("rewardCount");
        if(countBone == null)
            countBone = animator.skeleton.findBone("count");
        if(countBone != null) countScale = countBone.getWorldScaleX();
        animator.update();
        skeletonHelper.update();

        String animName;
        // With no explicit name, idx above -1 is inserted: "gem" with idx 2 plays "gem2_idle", and
        // idx -1 plays "gem_idle".
        if (idleAnim == null) {
            animName = iconName + "_idle";
            if (idx > -1) animName = iconName + idx + "_idle";
        } else
            animName = idleAnim;

        // Case-insensitive match; coin icons show their count without the "x" prefix.
        if (iconName.toLowerCase().contains("coins")) {
            isCoin = true;
        }

        // The field is still 0 on a freshly built icon, so the id is always resolved here.
        if (idleAnimId == 0)
            idleAnimId = GameUtils.getAnimId(animName);
        animator.setAnimation(idleAnimId, true);
        animator.update();
        skeletonHelper.update();

        if (anchorBone != null) {
            anchorPos = new Point(anchorBone.getWorldX(), anchorBone.getWorldY());
            animator.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
            animator.skeleton.getRootBone().setScale(anchorBone.getWorldScaleX());
        }

        countFont = font;

        if (showCount) {
            // The count attachment is switched on only for icons that show a count.
            animator.skeleton.setAttachment("rewardCount", "rewardCount");
        }
    }

    public void dispose() {
        if (animator != null)
            animator.dispose();
        animator = null;
        if(skeletonHelper != null)
            skeletonHelper.dispose();
        skeletonHelper = null;

        iconName = null;
        anchorBone = null;
        countBone = null;

        countFont = null;
    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        if(hidden) return;
        Renderer.drawSkeleton(spriteBatch, animator.skeleton);
        skeletonHelper.draw(spriteBatch, Point.ORIGIN);
        drawCount(spriteBatch);
        if (DebugLog.showDebugButtons && showCounts) {
            Bitmap.drawDebugString(spriteBatch, GameUtils.getAnimName(animator.currentAnimId), animator.skeleton.getX(), animator.skeleton.getY() + 100.0f, Point.ORIGIN);
        }
    }

    public void setCountFont(SpriteFont font, float fontScale) {
        this.scale = fontScale;
        this.countFont = font;
    }

    public final void drawCount(PolygonSpriteBatch spriteBatch) {
        // Count 5 shows "x5", or "5" for coins. It is drawn only with showCount, a count above
        // zero (or forceCount), and a count bone.
        String countStr = "x" + count;
        if(isCoin) countStr = "" + count;
        if(showCount && (count > 0 || forceCount)) {
            if(countBone != null)
            countFont.drawCenteredRotated(spriteBatch, countStr, countBone.getWorldX(), countBone.getWorldY(), scale * countScale, offsetY);
        }
    }

    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    public void updateTransform(float x, float y, float scale) {
        // Hidden icons keep their last transform.
        if (hidden) return;
        animator.skeleton.getRootBone().setScale(scale);
        animator.skeleton.setPosition(x, y);
        animator.update();
        if (countBone != null)
            countScale = countBone.getWorldScaleX();
        skeletonHelper.update();
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationType) {
        // When the idleAnim field's animation finishes, the icon goes back to looping its own
        // idle.
        if(animationType == idleAnim)
            animator.setAnimation(idleAnimId, true);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float evenetTime, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationType) {

    }
}
