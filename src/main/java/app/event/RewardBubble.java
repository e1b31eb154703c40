/*
 * Draws a bubble skeleton anchored to a bone, holding one RewardIcon per reward placed on the
 * bubble's rewardIcon1..N bones. While the looping blank animation plays, nothing is drawn;
 * showBubble plays the bubble animation matching the reward count once, and its completion returns
 * to blank. updateScale must be called to follow the anchor's scale and position, and it
 * repositions every icon after the bubble skeleton updates.
 */
package app.event;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.platform.Renderer;
import util.GameUtils;
import util.ObjectList;
import util.SkeletonListener;

public class RewardBubble implements SkeletonListener {

    public Renderer animator;
    public int blankAnim = GameUtils.getAnimId("blank");
    public int bubbleAnim;
    public ObjectList icons;

    public Bone anchorBone;

    public RewardBubble(Bone anchorBone, String[] rewards) {
        this.anchorBone = anchorBone;
        // Shared bubble and booster skeleton assets are initialised before the renderer and icons
        // use them.
        GameAssets.initRewardBubble();
        GameAssets.initPackBoosters();

        animator = new Renderer(this, GameAssets.rewardBubbleSkeleton);
        animator.skeleton.x(anchorBone);
        animator.setAnimation(blankAnim, true);
        animator.update();
        animator.update();
        // The animation is picked by reward count; three rewards select "bubble3".
        bubbleAnim = GameUtils.getAnimId("bubble" + rewards.length);

        icons = new ObjectList();
        for (int i = 0; i < rewards.length; i++) {
            // Each reward is "type-value"; "coins-50" gives type "coins" and count 50.
            String[] temp = rewards[i].split("-");
            String type = temp[0];
            int value = Integer.parseInt(temp[1]);

            Bone bone = animator.skeleton.findBone("rewardIcon"+(i+1));
            // With idx 100 and no explicit idle name, the icon plays "<type>100_idle", such as
            // "coins100_idle".
            RewardIcon icon = new RewardIcon(type, bone, value, true, GameAssets.packBoostersSkeleton, 100);
            icon.setCountFont(GameConfig.brownFont, 1);
            icons.add(icon);
        }
    }

    public void dispose() {
        if (animator != null)
            animator.dispose();
        animator = null;

        // icons is nulled after disposal, so draw and updateScale must not be called on a disposed
        // bubble.
        for (int i = 0; i < icons.size(); i++)
            ((RewardIcon)icons.get(i)).dispose();
        icons = null;

        anchorBone = null;
    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        if(animator.currentAnimId == blankAnim) return;

        Renderer.drawSkeleton(spriteBatch, animator.skeleton);
        for (int i = 0; i < icons.size(); i++)
            ((RewardIcon)icons.get(i)).draw(spriteBatch);
    }

    public void showBubble() {
        // Starting only from blank keeps repeated calls from restarting a bubble already on
        // screen.
        if(animator.currentAnimId == blankAnim) {
            animator.setAnimation(bubbleAnim, false);
            animator.update();
            animator.update();
        }
    }

    public void updateScale(float scale) {
        // The root scale is the anchor's world scale times the factor; an anchor at 0.8 with
        // factor 1.5 gives 1.2.
        animator.skeleton.getRootBone().setScale(anchorBone.getWorldScaleX() * scale);
        animator.skeleton.x(anchorBone);
        animator.update();

        // Syncing icon states
        for(int i = 0; i < icons.size(); i++) {
            RewardIcon icon = (RewardIcon)icons.get(i);
            // The icon bones' world transforms are current only after the bubble's update, so each
            // icon reads its bone's scale and position here.
            icon.setAnchorY(icon.anchorBone.getWorldScaleX());
            icon.updateTransform(icon.anchorBone.getWorldX(), icon.anchorBone.getWorldY(), icon.anchorY);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationType) {
        if(animationType == bubbleAnim)
            animator.setAnimation(blankAnim, true);
    }

    // region Unused override methods
    @Override
    public void animationEventOfSkeleton(int trackIndex, float evenetTime, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationType) {
    }
    // endregion Unused override methods
}
