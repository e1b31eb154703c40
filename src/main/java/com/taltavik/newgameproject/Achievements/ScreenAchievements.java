/*
 * Runs the scrolling achievements list: a dimmed overlay with a background, a stack of
 * AchievementPanel objects and a close button. initialize plays the intro, drops maxed panels,
 * stacks the rest and sizes scrollPoint to fit them. Each update feeds the scroll delta to the
 * panels, which then place themselves at their scrollOffset. Touches start and steer the scroll,
 * and short releases go to panels as taps. A drag over closeBox runs closePressed, then the exit
 * of the screen and of every panel, and then closes the screen. skeleton, collision, the bound
 * bones, panels and scrollPoint must be set before initialize.
 */
package com.taltavik.newgameproject.Achievements;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.playerUnlockRewards.SmoothScrollingPoint;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenAchievements extends Screen
{
    /**
     * The font is static, so deallocate on any instance disposes the one font shared by all
     * instances.
     */
    public static GameFont font;
    /**
     * Not final: initialize replaces it with the inter_zoo id, and animationComplete compares
     * against whatever value it holds.
     */
    public static int interAnimationId = PlatformService.getAnimationId("inter_farm");
    public static final int idleAnimationId = PlatformService.getAnimationId("idle");
    public static final int exitAnimationId = PlatformService.getAnimationId("exit");
    public static final int closePressedAnimationId =PlatformService.getAnimationId("closePressed");

    public SmoothScrollingPoint scrollPoint;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone topBoundBone;
    public Bone bottomBoundBone;
    public Bone backgroundBone;
    public ArrayList panels;
    public Bitmap background;

    protected ScreenAchievements() {
        super(0, null);
    }

    @Override
    public void paint(PolygonSpriteBatch pbs) {
        // A dark translucent fill running from -0.2 to 1.2 of the screen size on each axis, so it
        // covers beyond every edge.
        Bitmap.drawPixelRect(pbs,-GameManager.screenWidth*0.2f,-GameManager.screenHeight*0.2f,GameManager.screenWidth*1.4f,GameManager.screenHeight*1.4f,0,0,0,180);

        // The background is centered on backgroundBone and scaled by the bone's world scale.
        Bitmap.drawBitmapTransformed(pbs,background,backgroundBone.getWorldX()-background.getWidth()/2f,backgroundBone.getWorldY()-background.getHeight()/2f,background.getWidth()/2f,background.getHeight()/2f,0,backgroundBone.getWorldScaleX(),backgroundBone.getWorldScaleY());

        // Panels are drawn one layer at a time, each loop covering every visible panel, so every
        // panel skeleton lies beneath all titles, bars, fills, icons and text.
        for (int i = 0; i < panels.count(); i++) {
            AchievementPanel panel = (AchievementPanel) panels.get(i);
            if(isPanelVisible(panel)) {
                panel.drawSkeleton(pbs);
            }
        }

        for (int i = 0; i < panels.count(); i++) {
            AchievementPanel panel = (AchievementPanel) panels.get(i);
            if(isPanelVisible(panel)) {
                panel.drawTitle(pbs);
            }
        }

        for (int i = 0; i < panels.count(); i++) {
            AchievementPanel panel = (AchievementPanel) panels.get(i);
            if(isPanelVisible(panel)) {
                panel.drawProgressBarArea(pbs);
            }
        }

        for (int i = 0; i < panels.count(); i++) {
            AchievementPanel panel = (AchievementPanel) panels.get(i);
            if(isPanelVisible(panel)) {
                panel.drawProgressFill(pbs);
            }
        }

        for (int i = 0; i < panels.count(); i++) {
            AchievementPanel panel = (AchievementPanel) panels.get(i);
            if(isPanelVisible(panel)) {
                panel.drawRewardIcon(pbs);
            }
        }

        for (int i = 0; i < panels.count(); i++) {
            AchievementPanel panel = (AchievementPanel) panels.get(i);
            if(isPanelVisible(panel)) {
                panel.drawProgressText(pbs);
            }
        }

        for (int i = 0; i < panels.count(); i++) {
            AchievementPanel panel = (AchievementPanel) panels.get(i);
            if(isPanelVisible(panel)) {
                panel.drawDebugButtons(pbs);
            }
        }

        // The screen's own skeleton and the scroll indicator are drawn over every panel.
        SpineSkeleton.drawAtOrigin(pbs,skeleton.skeleton);
        scrollPoint.paint(pbs);
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // Drags only start inside the collision bounds.
        if(!isPointInside(x,y)){
            return;
        }
        if (scrollPoint != null) {
            scrollPoint.beginDrag(id,x,y);
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if (scrollPoint != null) {
            // With a scroll point, a drag outside the bounds is ignored, and so is the closeBox
            // check.
            if(!isPointInside(x,y)){
                return;
            }
            scrollPoint.updateTarget(id,x,y);
        }
        String boxName = collision.getBoxNameAt(x,y);
        // The close button reacts to drag events over closeBox.
        if(boxName.equals("closeBox")){
            Game.playButtonClickSound();
            skeleton.setAnimationLoop(closePressedAnimationId,false);
            skeleton.update();
            skeleton.update();
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        if (scrollPoint != null) {
            scrollPoint.release(id, x, y);
            // Movement above 10 counts as a scroll, so the release is not passed to the panels as
            // a tap.
            if(scrollPoint.getTotalMovement()>10){
                return;
            }
        }

        // The first visible panel that uses the touch stops the loop.
        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel) panels.get(i);
            if(isPanelVisible(panel) && panel.handleTouch(x,y)){
                return;
            }
        }
    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void update() {
        if (scrollPoint != null) {
            scrollPoint.update();
            // Scroll is applied before the panels update, so their skeletons are placed at the new
            // offset in the same frame.
            scrollPanels(scrollPoint.getFrameDelta());
        }

        skeleton.update();
        collision.update();

        for (int i = 0; i < panels.count(); i++) {
            AchievementPanel panel = (AchievementPanel) panels.get(i);
            panel.updatePanel();
        }
    }

    public void handleText(String text){

    }

    @Override
    public void backKeyPressed() {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {

    }

    public  void handleMessage(int message,int screenID,String[] args){
    }

    @Override
    public void deallocate() {
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        if (collision != null) collision.deallocate();
        collision = null;
        if (font != null) font.dispose();
        font = null;

        if(panels!=null){
            for (int i = 0; i < panels.size(); i++) {
                AchievementPanel panel = (AchievementPanel) panels.get(i);
                panel.dispose();
            }
        }
        panels = null;
    }

    @Override
    public void initialize() {
        interAnimationId = PlatformService.getAnimationId("inter_zoo");
        skeleton.setAnimationLoop(interAnimationId,false);
        // layoutPanels runs before the scroll range is read, because it removes maxed panels and
        // places the rest.
        layoutPanels();
        for (int i = 0; i < this.panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel) this.panels.get(i);
            panel.resetHeight();
        }
        if(panels!=null && panels.size()>0){
            // The scroll length is the distance from the first panel's bottomBone Y to the last
            // panel's topBone Y. The scroll bounds come from the bound bones with fixed margins of
            // 30 and 60.
            int scrollMin = (int) ((AchievementPanel) panels.get(0)).bottomBone.getWorldY();
            int scrollMax = (int) ((AchievementPanel) panels.get(panels.size()-1)).topBone.getWorldY();
            scrollPoint.configure(topBoundBone.getWorldY()+30,bottomBoundBone.getWorldY()-60, scrollMax-scrollMin, false,true);
            scrollPoint.setSmoothingFactor(0.1f);
        }
    }

    @Override
    public void animationComplete(int animID) {
        if(animID==interAnimationId){
            skeleton.setAnimationLoop(idleAnimationId,true);
        }else if(animID==closePressedAnimationId){
            skeleton.setAnimationLoop(exitAnimationId,false);
            skeleton.update();
            skeleton.update();
            playExitAnimations();
        }else if(animID==exitAnimationId){
            gameView.closeScreen();
        }
    }

    public final void layoutPanels() {
        skeleton.update();
        skeleton.update();

        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel) panels.get(i);
            if(panel.achievement.isMaxLevelReached()){
                // Removing a panel shifts the later panels down one index, so i-- rechecks the
                // same index.
                panels.remove(panel);
                i--;
            }
        }

        // Panels stack 140 apart, starting 90 past topBoundBone, so panel 2 starts at that bound
        // plus 370.
        float startY = topBoundBone.getWorldY()+90;

        for (int j = 0; j < panels.size(); j++) {
            AchievementPanel panel = (AchievementPanel) panels.get(j);
            panel.playIntroAt(startY+j*140);
        }

        skeleton.update();
        skeleton.update();
    }

    public void playExitAnimations() {
        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel) panels.get(i);
            panel.playExitAnimation();
        }
    }

    public boolean isPanelVisible(AchievementPanel panel) {
        // A panel straddling either bound is skipped entirely, both for drawing and for touches.
        return panel.topBone.getWorldY() > topBoundBone.getWorldY() && panel.bottomBone.getWorldY() < bottomBoundBone.getWorldY();
    }

    public boolean isPointInside(int x, int y) {
        // The comparisons are strict, so points exactly on an edge count as outside.
        return x > collision.getLeft() && x < collision.getRight() && y > collision.getTop() && y < collision.getBottom();
    }

    /**
     * Does nothing without panels. Scrolling waits until the first and last panels are idle, so
     * intros are not moved mid-animation.
     */
    public final void scrollPanels(float scrollDelta) {
        if (panels.size() == 0) {
            return;
        }
        // Only scroll when the first and last panels are idle
        if (((AchievementPanel) panels.get(0)).skeleton.currentAnimation != AchievementPanel.idleAnimationId ||
            ((AchievementPanel) panels.get(panels.size() - 1)).skeleton.currentAnimation != AchievementPanel.idleAnimationId) {
            return;
        }

        for (int i = 0; i < panels.size(); i++) {
            AchievementPanel panel = (AchievementPanel) panels.get(i);
            panel.scrollBy(scrollDelta);
        }
    }
}
