/*
 * Shows one numbered level button, borrowing an animated LevelNode from a static pool only while
 * its position is in view. update checks visibility on each call, attaching the pool's first node
 * when the button comes into view and returning it when it leaves, and attach redraws that node's
 * stars and state animation from LevelInfo. Releasing the button selects the level if it is
 * unlocked or the build allows it; otherwise it shows a locked dialog. releasePool empties and
 * nulls the pool so the next constructor builds a new one.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.LevelNode;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class LevelSelectButton implements AnimationEventListener, GUIObjectEventListener {
   // Shared pool of animated button objects, handed to buttons while they are on screen
   public static ArrayList pool;
   public static final int idleStateId = PlatformService.stringToId("idle");
   public static final int clickedStateId = PlatformService.stringToId("clicked");
   public static final int idleCurrentLevelStateId = PlatformService.stringToId("idle_currentLevel");
   public static final int idleLockStateId = PlatformService.stringToId("idle_lock");
   public LevelNode animation;
   public boolean active;
   public boolean onScreen;
   public Point position;
   public int levelNumber;

   public LevelSelectButton(int levelNumber, Point position) {
      initPool();
      this.levelNumber = levelNumber;
      this.position = position;
   }

   public static void releasePool() {
      // Exceptions, including one from a null pool, are swallowed, and pool is set to null anyway
      // so that initPool rebuilds it later.
      try {
         for(int i = 0; i < pool.size(); ++i) {
            ((LevelNode)pool.get(i)).deallocate();
         }

         pool.clear();
      } catch (Exception e) {
      }

      pool = null;
   }

   public static void initPool() {
      // pool is assigned before the loop, so the constructors called inside the loop run initPool
      // again, find pool non-null and return instead of recursing.
      if (pool == null) {
         pool = new ArrayList();
         Point pp = Point.ZERO;

         // Creates 100 centred nodes with ids 1 to 100. attach never checks for an empty pool, so
         // at most 100 buttons can be attached at once.
         for(int i = 0; i < 100; ++i) {
            LevelSelectButton temp = new LevelSelectButton(0, pp);
            LevelNode node = LevelNode.create(i + 1, new SpineSkeleton(temp, BitmapCacher.levelSelectPaletteSkeleton), GameManager.screenWidth / 2.0F, GameManager.screenHeight / 2.0F, new String[]{PlatformService.idToString(idleStateId), PlatformService.idToString(idleLockStateId), PlatformService.idToString(clickedStateId), PlatformService.idToString(idleCurrentLevelStateId)}, new LevelSelectButton(0, pp));
            pool.add(node);
         }

      }
   }

   public void onPointerMoved(int x, int y) {
      try {
         // Exceptions here are swallowed, such as those from a null animation before attach or
         // after deallocate.
         this.animation.containsPoint(x, y);
      } catch (Exception e) {
      }

   }

   public final boolean isInView(Point p) {
      // Tests only y, with a 200-unit margin past offsetX at the top and past screenHeight -
      // offsetX at the bottom: with offsetX 0 and screenHeight 1000, y must lie strictly between
      // -200 and 1200.
      return p.y > GameManager.offsetX - 200.0F && p.y < GameManager.screenHeight - GameManager.offsetX + 200.0F;
   }

   public void deallocate() {
      try {
         if (this.animation != null) {
            this.animation.deallocate();
         }

         this.animation = null;
         this.position = null;
      } catch (Exception e) {
      }

   }

   public void attach() {
      this.active = true;
      // Takes the pool's first node and retags its id and level number with this button's level
      // before redrawing its stars.
      this.animation = (LevelNode)pool.get(0);
      this.animation.objectId = this.levelNumber;
      this.animation.levelNumber = this.levelNumber;
      pool.removeAt(0);
      this.updateStars();
      this.animation.setEventListener(this);
   }

   public void detach() {
      this.active = false;
      // Returned nodes go to the end of the pool, so attach hands out the longest-idle node first.
      pool.add(this.animation);
   }

   @Override
   public boolean onGUIObjectPressed(Button button) {
      return false;
   }

   @Override
   public boolean onGUIObjectReleased(Button button) {
      if (this.levelNumber <= LevelInfo.getMaxSelectableLevel() || Game.isDebugMode || !Game.isReleaseBuild) {
         // selectLevel takes a zero-based index, so level 1 maps to 0.
         LevelInfo.selectLevel(this.levelNumber - 1);
         Game.setCurrentLevelId(500);
      } else {
         PlatformService.showDialog(1, "Level Locked", "Complete the previous level to unlock", new String[]{"OK"}, null, new boolean[]{true});
      }

      return false;
   }

   public void render(PolygonSpriteBatch batch) {
      // Needs an attached node, and the level number overlay is drawn only in debug.
      this.animation.drawLevelLabel(batch, Game.font1Asset);
      if (Debug.topLevelDebug || Game.isDebugMode) {
         Bitmap.gameFont.drawAt("" + this.levelNumber, batch, this.animation.getX(), this.animation.getY());
      }

   }

   public final void updateStars() {
      // Resetting to the setup pose and clearing all six star slots keeps any stars from the
      // node's previous level from showing.
      this.animation.spineSkeleton.skeleton.setToSetupPose();
      this.animation.spineSkeleton.skeleton.setAttachment("blankStar", null);
      this.animation.spineSkeleton.skeleton.setAttachment("blankStar2", null);
      this.animation.spineSkeleton.skeleton.setAttachment("blankStar3", null);
      this.animation.spineSkeleton.skeleton.setAttachment("Star1", null);
      this.animation.spineSkeleton.skeleton.setAttachment("Star2", null);
      this.animation.spineSkeleton.skeleton.setAttachment("Star3", null);
      // The highest selectable level plays the current-level loop with its root bone scaled to
      // 0.1, lower levels play idle and higher levels play the lock loop. With a max of 5, levels
      // 5, 3 and 7 get current, idle and locked.
      if (this.levelNumber == LevelInfo.getMaxSelectableLevel()) {
         this.animation.spineSkeleton.setAnimationLoop(idleCurrentLevelStateId, true);
         this.animation.spineSkeleton.skeleton.getRootBone().setScaleX(0.1F);
         this.animation.spineSkeleton.skeleton.getRootBone().setScaleY(0.1F);
      } else if (this.levelNumber < LevelInfo.getMaxSelectableLevel()) {
         this.animation.spineSkeleton.setAnimationLoop(idleStateId, true);
      } else {
         this.animation.spineSkeleton.setAnimationLoop(idleLockStateId, true);
      }

      // A count of 1 to 3 attaches that many filled stars; any other count leaves every star slot
      // empty.
      int stars = LevelInfo.getLevelStars(this.levelNumber);
      switch (stars) {
         case 1:
            this.animation.spineSkeleton.skeleton.setAttachment("blankStar", null);
            this.animation.spineSkeleton.skeleton.setAttachment("Star1", "Star");
            break;
         case 2:
            this.animation.spineSkeleton.skeleton.setAttachment("blankStar", null);
            this.animation.spineSkeleton.skeleton.setAttachment("blankStar2", null);
            this.animation.spineSkeleton.skeleton.setAttachment("Star1", "Star");
            this.animation.spineSkeleton.skeleton.setAttachment("Star2", "Star");
            break;
         case 3:
            this.animation.spineSkeleton.skeleton.setAttachment("blankStar", null);
            this.animation.spineSkeleton.skeleton.setAttachment("blankStar2", null);
            this.animation.spineSkeleton.skeleton.setAttachment("blankStar3", null);
            this.animation.spineSkeleton.skeleton.setAttachment("Star1", "Star");
            this.animation.spineSkeleton.skeleton.setAttachment("Star2", "Star");
            this.animation.spineSkeleton.skeleton.setAttachment("Star3", "Star");
      }

      // Position and update are applied here so the node shows its new pose right after attach.
      this.animation.setPosition(this.position.x, this.position.y);
      this.animation.update();
   }

   @Override
   public void animationInterruptedOfSkeleton(int animationId, int loopCount) {
   }

   @Override
   public void animationStateCompleteOfSkeleton(int animationId) {
   }

   @Override
   public void animationEventOfSkeleton(int animationId, float time, String eventName) {
   }

   public void update() {
      if (this.isInView(this.position)) {
         if (!this.active) {
            this.attach();
         }

         this.onScreen = true;
         this.animation.setPosition(this.position.x, this.position.y);
         this.animation.update();
      } else {
         if (this.active) {
            this.detach();
         }

         this.onScreen = false;
      }

   }
}
