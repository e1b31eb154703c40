/*
 * Animates a set of bubble sprites that rise from a spawn point, either as a map-placed entity
 * built from SpawnerConfig or as a follower of a target entity and a Spine bone. Unspawned bubble
 * indices wait in pendingBubbles; delayedUpdate spawns the first waiting one each interval, update
 * moves bubbles and requeues those that leave the screen, and paint draws them with a parallax
 * offset. The bubble arrays are indexed in parallel and sized by bubbleCount in initBubbles, which
 * both constructors call after creating pendingBubbles.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.debug.Debug;
import app.enemy.BaseEnemy;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ArrayList;

/**
 * Bubbles rise from a bone, or from this entity's position when there is no bone. They are active
 * only while LevelInfo.isState11() holds. Once followComplete is set, bubbles that leave upward
 * pop for good, and the entity removes itself when all have popped.
 */
public class BubbleChain extends GameEntity implements EntityLifecycleListener {
   public boolean deallocating = false;
   public Bone bone;
   public GameEntity target;
   public float boneWidth;
   public float boneHeight;
   public Point bubbles[];
   public boolean bubbleFlags[];
   /**
    * Per-bubble size multiplier; zero until a bubble's first reset, so an unspawned bubble does
    * not move in update and draws at zero scale.
    */
   public float bubbleScales[];
   public boolean bubblePopped[];

   /**
    * Spawn y of the most recently reset bubble, shared by every bubble in update's 100-unit rise
    * check.
    */
   public float spawnY;
   public float parallaxFactor = 0;
   public int bubbleCount = 10;
   /**
    * Negative, so y falls each update by riseSpeed times the bubble's scale, e.g. -1.1 * 0.7 =
    * -0.77.
    */
   public float riseSpeed = -1.1f;
   public int minBubbleSize = 5;
   public int maxBubbleSize = 10;
   public float baseScale = 1;
   /**
    * -99 marks the debug label offset as not yet chosen; paint picks it once.
    */
   public int debugLabelX = -99;

   public ArrayList pendingBubbles;

   public BubbleChain(SpawnerConfig data) {
      super(347, data);
      baseScale = getScaleX();
      updateObjectBounds();

      // A "moveWithPlayer" attribute overrides depth z in both the config and position before the
      // parallax factor is derived.
      if (data.attributes.containsKey("moveWithPlayer")) {
         data.position[2] = Float.parseFloat(data.attributes.get("moveWithPlayer"));
         position.z = data.position[2];
      }

      // Depths within 20 of zero give no parallax; otherwise the factor is -z/1000, e.g. z = 200
      // gives -0.2, so with the camera 100 right of position the bubbles draw 20 further left.
      if (Math.abs(data.position[2]) > 20)
         parallaxFactor = -data.position[2] / 1000;
      else
         parallaxFactor = 0;

      callDelayedUpdateEvery(120);
      boneWidth = BitmapCacher.bubblesBitmap.getWidth();
      boneHeight = BitmapCacher.bubblesBitmap.getHeight();
      pendingBubbles = new ArrayList();
      initBubbles();
   }

   public final float randomScale() {
      // Divides by 10, so e.g. a draw of 7 gives scale 0.7.
      return PlatformService.randomInt(minBubbleSize, maxBubbleSize) / 10f;
   }

   public final void initBubbles() {
      bubbles = new Point[bubbleCount];
      bubbleScales = new float[bubbleCount];
      bubblePopped = new boolean[bubbleCount];
      // Every index starts pending, so bubbles appear one per delayed update rather than all at
      // once.
      for (int i = 0; i < bubbles.length; i++) {
         bubbles[i] = new Point();
         pendingBubbles.add(i);
      }
   }

   /**
    * True once y drops below the paint rect's top value, which rising bubbles reach since their y
    * only decreases.
    */
   public final boolean isBelowScreen(int i) {
      return bubbles[i].y < PolygonMap.paintRect.getTop();
   }

   public final boolean isOutsideScreen(int i) {
      return bubbles[i].x < PolygonMap.paintRect.getLeft() ||
              bubbles[i].x > PolygonMap.paintRect.getRight() ||
              bubbles[i].y > PolygonMap.paintRect.getBottom();
   }

   public final void resetBubble(int i) {
      bubbleScales[i] = randomScale();
      updateBubblePosition(i);
      if (pendingBubbles != null) {
         if (pendingBubbles.contains(i))
            pendingBubbles.remove(i);
      }
   }

   /**
    * Uses the bone's world position when following a bone, otherwise the entity position, and
    * records that y in spawnY.
    */
   public final void updateBubblePosition(int i) {
      if (bone != null) {
         bubbles[i].x = bone.getWorldX();
         bubbles[i].y = bone.getWorldY();
         spawnY = bubbles[i].y;
      } else {
         bubbles[i].x = position.x;
         bubbles[i].y = position.y;
         spawnY = bubbles[i].y;
      }
   }

   @Override
   public void _deallocateClass() {
      // A nested call made while this teardown runs returns at once; the flag is cleared again at
      // the end.
      if (deallocating)
         return;

      deallocating = true;
      bubbles = null;
      bubbleScales = null;
      bubbleFlags = null;
      bubblePopped = null;

      if (target != null)
         target._deallocateClass();
      target = null;

      bone = null;
      if (pendingBubbles != null)
         pendingBubbles.clear();
      pendingBubbles = null;

      super._deallocateClass();
      deallocating = false;
   }

   @Override
   public boolean areObjectBoundsInsideRect(Rect rect) {
      // Once followComplete is set this reports inside regardless of bounds; before that a
      // follower defers to its target.
      if (followComplete) return true;
      if (target != null)
         return target.areObjectBoundsInsideRect(rect);
      else
         return super.areObjectBoundsInsideRect(rect);
   }

   @Override
   public void onEntityEvent(int actionType, GameEntity eventActor, Object[] actionParams) {
   }

   @Override
   public void onEntityCreated(GameEntity gameEntity) {
      // Any creation notification from an entity this is registered with switches update into
      // pop-and-remove mode.
      followComplete = true;
   }

   @Override
   public void onEntityDestroyed(GameEntity gameEntity) {
   }

   @Override
   public void resetGameObject() {
   }

   @Override
   public void deallocate() {
      bubbles = null;
      bubbleScales = null;
      // Also clears the shared static bubblesBitmap that both constructors read for their sizes.
      BitmapCacher.bubblesBitmap = null;
   }

   @Override
   public void delayedUpdate() {
      if (pendingBubbles.size() > 0) {
         resetBubble((int) pendingBubbles.get(0));
      }
   }

   @Override
   public void paint(PolygonSpriteBatch g, Point cameraPosition) {

      if (!LevelInfo.isState11()) {
         return;
      }

      float xPos = 0, yPos = 0;

      xPos = (CameraController.getCameraCenterX() - position.x) * parallaxFactor;
      yPos = (CameraController.getCameraCenterY() - position.y) * parallaxFactor;
      for (int i = 0; i < bubbles.length; i++) {
         if (!bubblePopped[i]) {
            // Subtracting half the scaled bitmap size centres each sprite on its bubble point.
            Bitmap.drawBitmapRotated(g, BitmapCacher.bubblesBitmap, (int) (bubbles[i].x - boneWidth * bubbleScales[i] * baseScale / 2 - cameraPosition.x + xPos), (int) (bubbles[i].y - boneHeight * bubbleScales[i] * baseScale / 2 - cameraPosition.y + yPos), 0, 0, 0, bubbleScales[i] * baseScale, bubbleScales[i] * baseScale);
            drawBounds(g, cameraPosition);
         }
      }

      if (entityMapInfo != null)
         Bitmap.drawRedDot(g, position.x - cameraPosition.x + xPos, position.y - cameraPosition.y + yPos);

      if (target != null) {
         if (debugLabelX == -99)
            debugLabelX = PlatformService.randomInt(30, 200);
         Bitmap.drawTextAt(g, "bg: " + target.name + ": " + target.UID, position.x, position.y + debugLabelX, cameraPosition);

         Bitmap.drawLineOffset(g, position.x, position.y, target.position.x, target.position.y, 1, 255, 0, 0, 255, cameraPosition);
      }

   }

   @Override
   public void animationEvent(int trackIndex, float event, String name) {
   }

   @Override
   public void animationStateComplete(int trackIndex) {
   }

   public boolean followComplete;
   public int poppedCount;

   @Override
   public void update() {
      if (!LevelInfo.isState11()) {
         return;
      }

      if (bone != null) {
         position.x = bone.getWorldX();
         position.y = bone.getWorldY();
      }

      if(target instanceof BaseEnemy) {
         Debug.logDebug("bubbleGene: " + target + " : " + target.UID);
      }

      for (int i = 0; i < bubbles.length; i++) {
         bubbles[i].y += riseSpeed * bubbleScales[i];

         if (isBelowScreen(i)) {
            // Each bubble past the top is flagged popped once; when the count reaches bubbleCount
            // the entity marks itself for removal.
            if (followComplete) {
               if (!bubblePopped[i]) {
                  bubblePopped[i] = true;
                  poppedCount++;
                  if (poppedCount == bubbleCount) {
                     setRemove(true);
                  }
               }
            } else {
               // respawn only once the bubble has risen far enough from its spawn point
               if (!bubblePopped[i] && spawnY - bubbles[i].y >= 100 && !pendingBubbles.contains(i)) {
                  // E.g. spawnY 500 and y 390 differ by 110, which qualifies; y 420 gives 80 and
                  // the bubble keeps rising.
                  pendingBubbles.add(i);
               }
            }

         } else {
            // Bubbles leaving by the sides or bottom are requeued with no distance rule.
            if (isOutsideScreen(i)) {
               if (!pendingBubbles.contains(i))
                  pendingBubbles.add(i);
            }
         }
      }

   }

   @Override
   public void updateObjectBounds() {
      // Only config-placed chains use bitmap-sized bounds; depths beyond 1000 skip the growth.
      if (entityMapInfo != null) {
         left = position.x - boneWidth / 2 * Math.abs(getScaleX());
         right = position.x + boneWidth / 2 * Math.abs(getScaleX());
         top = position.y - boneHeight / 2 * Math.abs(getScaleY());
         bottom = position.y + boneHeight / 2 * Math.abs(getScaleY());

         // Bounds grow by |z|/(1000-|z|). For example, z = 500 gives factor 1, so each side widens
         // by (boneWidth + screenWidth*2.2)/2.
         if (Math.abs(entityMapInfo.position[2]) <= 1000) {
            left -= Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (boneWidth + GameManager.screenWidth * 2.2f) / 2;
            right += Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (boneWidth + GameManager.screenWidth * 2.2f) / 2;
            top -= Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (boneHeight + GameManager.screenHeight * 2.2f) / 2;
            bottom += Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (boneHeight + GameManager.screenHeight * 2.2f) / 2;

         }

      } else {
         super.updateObjectBounds();
      }
   }

   /**
    * Registers this chain as the target's lifecycle listener, so target must be non-null;
    * baseScale stays 1 and parallax 0.
    */
   public BubbleChain(GameEntity target, Bone bone) {
      super(347);
      this.bone = bone;
      this.target = target;
      callDelayedUpdateEvery(90);
      boneWidth = BitmapCacher.bubblesBitmap.getWidth();
      boneHeight = BitmapCacher.bubblesBitmap.getHeight();
      target.registerForlifecycleListener(this);
      pendingBubbles = new ArrayList();
      initBubbles();
   }
}
