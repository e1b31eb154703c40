/*
 * Shows an overlay screen listing the rewards named in rewardIds and grants them as soon as it
 * opens. initialize resets the ad flags, loads the skeleton and bones, builds hidden
 * LiveEventRewardIcon objects, starts the intro and applies every reward to PlayerProfile. An
 * animation event on track 4 reveals the icons. Once a release during idle sets adWatched, update
 * starts the outro, and the outro's completion closes the screen. rewardIds must be set before
 * initialize runs.
 */
package com.taltavik.newgameproject.Achievements;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.liveevents.LiveEventRewardIcon;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenAchievementReward extends Screen {
    public int introAnimationId;
    public int idleAnimationId;
    public int outroAnimationId;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone rewardsBone;
    public ArrayList rewardIcons;
    /**
     * X positions of the icons, recomputed every frame from rewardsBone.
     */
    public float[] iconOffsets;
    /**
     * Set by any pointer release during idle; it hides the icons and lets the screen exit.
     */
    public boolean adWatched;
    public boolean adFinished;
    public ArrayList rewardIds;
    public Bone coinCostBone;

    protected ScreenAchievementReward() {
        super(0,null);
    }

    @Override
    public void paint(PolygonSpriteBatch pbs){
        SpineSkeleton.drawAtOrigin(pbs,skeleton.skeleton);
        collision.paint(pbs, Point.ZERO);

        // The icons disappear once adWatched is set.
        if(!adWatched) {
            for (int i = 0; i < rewardIcons.size(); i++) {
                ((LiveEventRewardIcon) rewardIcons.get(i)).render(pbs);
            }
        }

        // The player's coin total is drawn at coinCostBone on every frame.
        String coin = Utility.formatCount(ScoreManager.getTotalCoins());
        Game.whiteFont2.drawCenteredAtBone(pbs,coin+"", coinCostBone);

        if(Debug.topLevelDebug) {
            Bitmap.drawTextCentered(pbs, PlatformService.getAnimationName(skeleton.currentAnimation), GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f, Point.ZERO);
        }
    }

    public void handleText(String text){}

    @Override
    public void update(){
        skeleton.update();
        collision.update();
        // Spreads the icons around rewardsBone's X with a spacing argument of 10, then places each
        // one at the bone's Y and scale, so the icons follow the skeleton's animation.
        iconOffsets = Utility.spacedPositions(rewardsBone.getWorldX(),rewardIcons.size(),10);
        for (int i = 0; i < rewardIcons.size(); i++) {
            ((LiveEventRewardIcon)rewardIcons.get(i)).setTransform(iconOffsets[i],rewardsBone.getWorldY(),rewardsBone.getWorldScaleX());
        }
        // Starting the outro leaves idle, so canExit turns false on the next frame and the outro
        // is started only once.
        if(canExit()){
            skeleton.setAnimationLoop(outroAnimationId,false);
        }
    }

    /**
     * Applies each icon's type and count with the source eventReward; initialize calls this before
     * the player sees anything.
     */
    public final void grantRewards(){
        for (int i = 0; i < rewardIcons.size(); i++) {
            LiveEventRewardIcon icon = (LiveEventRewardIcon) rewardIcons.get(i);
            PlayerProfile.applyReward(icon.iconName,icon.count+"","eventReward");
        }
    }

    public final void createRewardIcons(){
        rewardIcons = new ArrayList();

        BitmapCacher.loadPackBoosters();
        for (int i = 0; i < rewardIds.size(); i++) {
            String rewardId = (String) rewardIds.get(i);
            // Each id has the form type-count, so "a-50" gives type "a" and count 50. An id with
            // no count part throws on the index, and a count that is not a number makes parseInt
            // throw.
            String[] rewardParts = rewardId.split("-");
            String rewardType = rewardParts[0];
            int count = Integer.parseInt(rewardParts[1]);
            LiveEventRewardIcon rewardIcon = new LiveEventRewardIcon(rewardType,null,count,true,BitmapCacher.packBoostersSkeleton,100);
            rewardIcon.setFont(Game.font2Asset,1);
            // Icons start hidden and are revealed by animationEvent on track 4.
            rewardIcon.hidden =true;
            rewardIcons.add(rewardIcon);
        }
    }

    public void loadSkeleton(){
        SkeletonResources skeletonResources = BitmapCacher.getCachedSkeleton("");

        skeleton = new SpineSkeleton(this, skeletonResources);
        collision=new CollisionSpine(skeleton.skeleton);

        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);

        skeleton.update();
        skeleton.update();

        // Bones are looked up after the skeleton has been positioned and updated.
        rewardsBone = skeleton.skeleton.findBone("rewards");
        coinCostBone = skeleton.skeleton.findBone("coinCost");
    }

    @Override
    public void initialize() {
        adFinished=false;
        adWatched = false;

        loadSkeleton();

        createRewardIcons();

        skeleton.setAnimationLoop(introAnimationId,false);
        skeleton.update();
        skeleton.update();

        // Rewards are granted here, before the intro plays, regardless of how the screen is later
        // left.
        grantRewards();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event){
        if(trackIndex==4){
            for (int i = 0; i < rewardIcons.size(); i++) {
                ((LiveEventRewardIcon)rewardIcons.get(i)).hidden =false;
            }
        }
    }

    @Override
    public void animationComplete(int animID){
        // The intro settles into a looping idle, and completion of the outro closes the screen.
        if(animID==introAnimationId){
            skeleton.setAnimationLoop(idleAnimationId,true);
        }else if(animID==outroAnimationId){
            gameView.closeScreen();
        }
    }

    @Override
    public void backKeyPressed() {
        // Back only acts from idle, so the intro cannot be skipped and a running outro is not
        // restarted.
        if(skeleton.currentAnimation==idleAnimationId){
            skeleton.setAnimationLoop(outroAnimationId,false);
        }
    }

    public final boolean canExit(){
        return adWatched && skeleton.currentAnimation ==idleAnimationId;
    }

    @Override
    public void pointerPressed(int id, int x, int y) {}

    @Override
    public void pointerDragged(int id, int x, int y) {}

    @Override
    public void pointerReleased(int id, int x, int y) {
        // Any release during idle sets adWatched, whichever box was hit.
        if(skeleton.currentAnimation ==idleAnimationId && !adWatched  ) {
            String boxName = collision.getBoxNameAt(x, y);
            if(!adFinished){
                boxName.equals("watchAdBox");
            }
            adWatched =true;
        }
    }

    @Override
    public void keyPressed(int keyCode) {}

    @Override
    public void keyReleased(int keyCode) {}

    public  void handleMessage(int message,int screenID,String[] args){}

    public boolean isOverlay() {
        return true;
    }

    @Override
    public  void deallocate(){
        coinCostBone = null;
        if(skeleton !=null)skeleton.dispose();
        skeleton =null;
        rewardsBone = null;
        // The null check in the loop condition covers a screen deallocated before its icons were
        // built.
        for (int i = 0; rewardIcons != null && i < rewardIcons.size(); i++) {
            ((LiveEventRewardIcon)rewardIcons.get(i)).deallocate();
        }
        rewardIcons =null;
    }

    @Override
    public void paintBackground(PolygonSpriteBatch pbs){
        GamePlayInfo.drawPolygonMap(pbs);
    }

    @Override
    public void deactivate() {
    }

}
