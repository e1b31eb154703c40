/*
 * Draws one achievement as a Spine panel in a scrolling list and routes taps on it to the
 * Achievement. The owning screen moves it through scrollBy and playIntroAt, calls updatePanel each
 * frame to place the skeleton at scrollOffset and sync the claim attachment, then calls the draw
 * methods in separate passes. Animations chain through the completion listener: claimClick, then
 * inter, then a looping idle. drawProgressFill sets targetProgress, which updatePanel later reads
 * so that a reward is flagged only after the animated bar has caught up.
 */
package com.taltavik.newgameproject.Achievements;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class AchievementPanel implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone claimBone,titleBone,bottomBone,topBone;
    /**
     * Vertical position of the skeleton, applied in updatePanel; scrollBy adds to it.
     */
    public float scrollOffset;
    public Achievement achievement;
    public TextBox progressText;
    public Button progressBarArea;
    public Button rewardIconArea;
    public Bitmap progressBarFill;
    /**
     * Horizontal scale of the fill bitmap as drawn, eased toward targetProgress.
     */
    public float displayedProgress;
    /**
     * Fill scale the bar is heading to, recomputed in drawProgressFill.
     */
    public float targetProgress;
    public float height;

    public Button debugAddButton;
    public Button debugResetButton;

    public void scrollBy(float delta) {
        scrollOffset += delta;
    }

    /**
     * These animation ids are looked up once, when the class loads.
     */
    public static final int idleAnimationId = PlatformService.getAnimationId("idle");
    public static final int interAnimationId = PlatformService.getAnimationId("inter");
    public static final int claimClickAnimationId = PlatformService.getAnimationId("claimClick");
    public static final int exitAnimationId =PlatformService.getAnimationId("exit");

    @Override
    public void animationEventOfSkeleton(int animationID, float timeInSeconds, String eventID) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int interruptedAnimationID, int skeletonID) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // A finished claimClick replays inter once, and a finished inter settles into the looping
        // idle, so a claim returns the panel to idle.
        if(animationId==claimClickAnimationId){
            skeleton.setAnimationLoop(interAnimationId,false);
        }else if(animationId==interAnimationId){
            skeleton.setAnimationLoop(idleAnimationId,true);
        }
    }

    /**
     * When debug is on, the debug buttons act on every touch, before the claim check. A tap only
     * claims while a reward is pending and it lands on claimBox; returning true tells the caller
     * the touch was used.
     */
    public boolean handleTouch(int x,int y){
        if(Debug.topLevelDebug){
            if(debugResetButton.contains(x,y)){
                achievement.reset();
            }else if(debugAddButton.contains(x,y)){
                achievement.addValue(1);
            }
        }

        if(!achievement.hasUnclaimedReward){
            return false;
        }
        if(collision.getBoxNameAt(x, y).equals("claimBox")){
            skeleton.setAnimationLoop(claimClickAnimationId,false);
            achievement.claim();
            SoundManager.setLooping(153,false);
            // Restarts the animated fill from empty for the next level.
            displayedProgress = 0;
            return true;
        }
        return  false;
    }

    public void drawSkeleton(PolygonSpriteBatch pbs){
        SpineSkeleton.drawAtOrigin(pbs, skeleton.skeleton);
    }

    public void drawDebugButtons(PolygonSpriteBatch pbs){
        if(Debug.topLevelDebug){
            debugAddButton.paint(pbs);
            debugResetButton.paint(pbs);
        }
    }

    /**
     * The null checks let repeated calls skip members that were already released.
     */
    public void dispose() {
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        if (collision != null) collision.deallocate();
        collision = null;
        if (progressBarArea != null) progressBarArea.deallocate();
        progressBarArea = null;
        if (rewardIconArea != null) rewardIconArea.deallocate();
        rewardIconArea = null;
        if (progressBarFill != null) progressBarFill.dispose();
        progressBarFill = null;
        if (progressText != null) progressText.dispose();
        progressText = null;
        topBone = null;
        bottomBone = null;
        titleBone = null;
        claimBone = null;
    }

    public void playExitAnimation(){
        skeleton.setAnimationLoop(exitAnimationId,false);
    }

    public void playIntroAt(float startY) {
        skeleton.setAnimationLoop(interAnimationId,false);
        scrollOffset = startY;
        skeleton.skeleton.setPosition(GameManager.screenWidth/2.0f,startY);

        skeleton.update();
    }

    public void drawTitle(PolygonSpriteBatch pbs){
        // description is a template: $value becomes the truncated target, and "ads" becomes "ad"
        // when the target is 1, so "Watch $value ads" with target 1 reads "Watch 1 ad".
        if(!achievement.isMaxLevelReached()){
            String targetText = achievement.description;

            // Handle pluralization for values/ads
            if ((int) achievement.targetValue == 1) {
                targetText = targetText.replace("ads", "ad");
            }

            targetText = targetText.replace("$value", (int) achievement.targetValue + "");
            progressText.setText(targetText);
        } else {
            achievement.isMaxLevelReached();
            progressText.setText("\n\n Congratulations, All Tasks Completed");
        }

        progressText.draw(pbs, titleBone.getWorldX(), titleBone.getWorldY(), 1, 255, 255, 255, 255);
    }

    public void drawProgressBarArea(PolygonSpriteBatch pbs){
        // The bar, the fill and the reward icon are all hidden while a reward waits, once the
        // achievement is maxed, and during the claimClick animation.
        if(!(achievement.hasUnclaimedReward ||achievement.isMaxLevelReached() || skeleton.currentAnimation==claimClickAnimationId)){
            progressBarArea.setPosition(claimBone.getWorldX(),claimBone.getWorldY());
            progressBarArea.setScale(claimBone.getWorldScaleX());
            progressBarArea.paint(pbs);
        }
    }

    public void drawProgressFill(PolygonSpriteBatch pbs){
        if(!(achievement.hasUnclaimedReward ||achievement.isMaxLevelReached() || skeleton.currentAnimation==claimClickAnimationId)){
            // Converts the progress fraction into an x scale for the fill bitmap, so the fill
            // spans that fraction of the bar: progress 0.5, bar width 200, fill width 100 and bone
            // scale 1 give 1.0. The displayed value then moves 6% of the remaining gap each frame.
            targetProgress = (achievement.updateProgress()*progressBarArea.width)/progressBarFill.getWidth()*claimBone.getWorldScaleX();
            displayedProgress =Utility.lerp(displayedProgress,targetProgress,0.06f);
            Bitmap.drawBitmapTransformed(pbs, progressBarFill,claimBone.getWorldX()-progressBarArea.width*claimBone.getWorldScaleX()/2f+3,claimBone.getWorldY()-progressBarFill.getHeight()/2f+2.5f,0,0,0, displayedProgress,0.85f);
        }
    }

    public void drawProgressText(PolygonSpriteBatch pbs){
        if(!(achievement.hasUnclaimedReward || achievement.isMaxLevelReached())) {
            String text = (int) achievement.currentValue + "/" + (int) achievement.targetValue;

            // Clamps the shown count to the target, so 12 of 10 reads 10/10. Unlike the bar, this
            // text stays visible during claimClick.
            text = achievement.currentValue > achievement.targetValue ? (int) achievement.targetValue + "/" + (int) achievement.targetValue : text;

            Game.whiteFont2.drawCenteredScaled(pbs, text, claimBone.getWorldX(), claimBone.getWorldY(), claimBone.getWorldScaleX());
        }
    }

    public void drawRewardIcon(PolygonSpriteBatch pbs){
        if(!(achievement.hasUnclaimedReward ||achievement.isMaxLevelReached() || skeleton.currentAnimation==claimClickAnimationId)){
            rewardIconArea.setPosition(claimBone.getWorldX(),claimBone.getWorldY());
            rewardIconArea.setScale(claimBone.getWorldScaleX());
            rewardIconArea.paint(pbs);
        }
    }

    public void resetHeight(){
        try {
            height = 100;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updatePanel() {
        skeleton.skeleton.setPosition(GameManager.screenWidth/2.0f, scrollOffset);

        skeleton.update();
        collision.update();

        // The claim attachment is visible only while a reward is pending.
        if(achievement.hasUnclaimedReward){
            skeleton.skeleton.setAttachment("claim","claim");
        } else {
            skeleton.skeleton.setAttachment("claim",null);
            // Flags the reward only after the eased fill reaches 98% of targetProgress and that
            // target exceeds 0.98, so the claim appears once the bar looks full. targetProgress
            // comes from the last drawProgressFill call.
            if (displayedProgress >= targetProgress*0.98f && targetProgress>0.98f ) {
                if (achievement.reachedTarget()) {
                    achievement.markRewardPending();
                }
            }
        }

        // The debug buttons follow topBone every frame, so they must exist even when debug drawing
        // is off.
        debugAddButton.setPosition(topBone.getWorldX() - 100, topBone.getWorldY() - 20);
        debugResetButton.setPosition(topBone.getWorldX() + 200, topBone.getWorldY() - 20);
    }
}
