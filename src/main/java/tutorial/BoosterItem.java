/*
 * Runs one shop booster button on a Spine skeleton. The constructor looks up the tick bone and
 * slot, loads the number to show from DrinkBooster entries or per-type settings, and reads the
 * stored stock count from Preferences. reset plays the enter animation and reads stock again.
 * onPress spends one unit of stock and saves the new count. consume marks the item used, hides the
 * coin and logs an analytics event. Animation-complete callbacks chain each animation into its
 * looping idle, and once the item is used they swap the coin for the tick. render draws the
 * skeleton, its hit box and then the count or number text.
 */
package tutorial;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Renderer;
import analytics.Analytics;
import collision.CollisionBoxFactory;
import collections.KeyValueMap;
import debug.DebugLog;
import app.collections.GameRecorder;
import utils.GameUtils;
import utils.ObjectList;
import utils.Preferences;
import utils.SkeletonListener;

public class BoosterItem implements SkeletonListener {

   /**
    * Animation ids are looked up once by name; animationStateCompleteOfSkeleton compares finished
    * ids against them to pick what plays next.
    */
   public static final int ENTER_ANIM = GameUtils.getAnimId("enter"),
   ENTER_IDLE_ANIM = GameUtils.getAnimId("enterIdle"),
   EXIT_IDLE_ANIM = GameUtils.getAnimId("exitIdle"),
   EXIT_IDLE_LOOP_ANIM = GameUtils.getAnimId("exitIdle"),
   PRESS_ANIM = GameUtils.getAnimId("press");

   public Renderer skeleton;
   public CollisionBoxFactory hitTester;
   public Bone tickBone;
   /**
    * Assigned once in the constructor; playFinishAnimation uses its slot name to attach the tick
    * image.
    */
   public final Slot tickSlot;
   public Bone anchorBone;

   public int boosterType;
   public String itemName;

   /**
    * The number drawn when no stock is left, set by loadDuration from the level cost table, a
    * DrinkBooster cost or a fixed per-type default.
    */
   public int duration;
   /**
    * Stock count for this booster type, mirrored in Preferences; while it is above zero,
    * renderCount shows " X n" instead of duration.
    */
   public int amount;

   /**
    * Set only by consume; once true, renderCount draws nothing and finished enter or press
    * animations show the tick.
    */
   public boolean used;

   public BoosterItem(int boosterType, Bone bone){
      this.boosterType = boosterType;
      anchorBone = bone;
      skeleton = new Renderer(this, GameAssets.shopItemsSkeleton);
      hitTester = new CollisionBoxFactory(skeleton.spineSkeleton);

      // The bone and slot are named "tick"; renderCount positions its text on this bone.
      tickBone = skeleton.spineSkeleton.findBone("tick");
      tickSlot = skeleton.spineSkeleton.findSlot("tick");

      loadDuration(this.boosterType);

      itemName = GameUtils.getBoosterName(boosterType);

      loadBoosterAmount(boosterType);

      skeleton.resetPose();
      skeleton.resetPose();
   }

   @Override
   public void animationEventOfSkeleton(int i, float v, String s) {

   }

   @Override
   public void animationInterruptedOfSkeleton(int i, int i1) {

   }

   @Override
   public void animationStateCompleteOfSkeleton(int animationID) {
      // When the enter animation finishes on an already used item, the tick is shown before the
      // looping enter idle starts.
      if (animationID == ENTER_ANIM) {
         if (used) {
            playFinishAnimation();
         }
         skeleton.setAnimation(ENTER_IDLE_ANIM, true);
      } else if (animationID == EXIT_IDLE_ANIM) {
         // The one-shot exit idle started by resetExitIdle is followed by a looping idle.
         skeleton.setAnimation(EXIT_IDLE_LOOP_ANIM, true);
      } else if (animationID == PRESS_ANIM) {
         // A press on a consumed item ends with the tick in place of the coin.
         if (used) {
            playFinishAnimation();
         }
      }
   }

   /**
    * Plays the exit idle animation once.
    */
   public void resetExitIdle(){
      skeleton.setAnimation(EXIT_IDLE_ANIM, false);
   }

   public boolean isUsed() {
      return used;
   }

   public boolean isItemBoxAt(float x, float y) {
      // True only when the hit tester names the region under (x, y) "item_box".
      String name = hitTester.getNameAt(x, y);
      return name.equals("item_box");
   }

   public void onPress(){
      // Stock is decremented only while it is positive, so this path never stores a negative
      // count; with zero stock the press animation still plays.
      if (amount > 0)decrementBoosterAmount(boosterType);
      skeleton.setAnimation(PRESS_ANIM, false);
      if (used)skeleton.spineSkeleton.setAttachment("coin", null);

   }

   /**
    * Sets the name and item attachments again, restarts the enter animation and reads stock from
    * Preferences again, so a count changed elsewhere is picked up.
    */
   public void reset() {
      applyItemNames();
      skeleton.setAnimation(ENTER_ANIM, false);
      loadBoosterAmount(boosterType);
   }

   public void render(PolygonSpriteBatch batch) {
      //Render skeleton
      Renderer.drawSkeleton(batch, skeleton.spineSkeleton);
      //Render item box collider
      hitTester.render(batch, Point.ZERO);

      //Render count
      renderCount(batch);
   }
   public void renderCount(PolygonSpriteBatch batch){
      // A used item shows no text at all.
      if (used) return;
      SpriteFont f = GameConfig.font4;
      String text = duration + "";
      // With stock, for example amount 3, the text becomes " X 3" and the coin attachment is
      // removed; with zero stock the duration number is drawn instead.
      if (amount > 0){
         text = " X " + amount;
         skeleton.spineSkeleton.findSlot("coin").setAttachment(null);
      }

      float scale = tickBone.getWorldScaleX();
      float w = f.measureWidth(text);
      float h = f.getLineHeight();
      float x = tickBone.getWorldX(), y = tickBone.getWorldY();
      if (amount > 0) {
         f.drawOnBone(batch, text, tickBone);
      }else {
         // Centres the text on the bone: a width of 40 at scale 0.5 starts it 10 units left of the
         // bone.
         f.draw(batch, text, x - w * scale / 2, y - h * scale / 2, scale);
      }
     // Records the item name from the same left edge, three line heights higher, at 1.2 times the
     // text scale.
     GameRecorder.recordText(itemName, x - w * scale / 2, y - h * scale / 2 + f.lineHeight * 3, scale * 1.2f, 4);
   }

   /**
    * Each type reads its own Preferences key, with "0" as the default; any unmatched type uses the
    * drink container key. A stored value that is not an integer makes parseInt throw.
    */
   public final void loadBoosterAmount(int boosterType) {
      if (boosterType == QuickShop.fastCookId){
         amount = Integer.parseInt(Preferences.getString("fastCookBoosterAmount", "0"));
      }else if (boosterType == QuickShop.player4FoodId){
         amount = Integer.parseInt(Preferences.getString("player4FoodBoosterAmount", "0"));
      }else if (boosterType == QuickShop.doubleWaitTimeId){
         amount = Integer.parseInt(Preferences.getString("doubleWaitTimeBoosterAmount", "0"));
      }else {
         amount = Integer.parseInt(Preferences.getString("drinkContainerBoosterAmount", "0"));
      }
   }

   /**
    * A DrinkBooster with a matching id wins and returns early. With the cost table on, its value
    * is looked up under "drinkContainer" for the current level count. Otherwise the three
    * QuickShop types use the table or fixed 1200, 1500 and 2000, and any other type gets 133.
    */
   public void loadDuration(int boosterType) {
      ObjectList<DrinkBooster> boosters = DrinkBooster.boosters;
      int lCount = boosters.size();
      for (int i = 0; i < lCount; i++) {
         DrinkBooster db = boosters.get(i);
         if (boosterType == db.boosterId) {
            if (GameConfig.quickShopBoosterCostsEnabled) {
               int lvlId = LevelManager.getCurrentLevel().getLevelCount();
               this.duration = GameConfig.getQuickShopBoosterCost(lvlId, "drinkContainer");
            } else {
               this.duration = db.cost;
            }
            return;
         }
      }

      if (boosterType == QuickShop.fastCookId){
         if (GameConfig.quickShopBoosterCostsEnabled) {
            int lvlId = LevelManager.getCurrentLevel().getLevelCount();
            this.duration = GameConfig.getQuickShopBoosterCost(lvlId, "fastCook");
         } else {
            this.duration = 1200;
         }
      }else if (boosterType == QuickShop.player4FoodId){
         if (GameConfig.quickShopBoosterCostsEnabled) {
            int lvlId = LevelManager.getCurrentLevel().getLevelCount();
            this.duration = GameConfig.getQuickShopBoosterCost(lvlId, "player4Food");
         } else {
            this.duration = 1500;
         }
      }else if (boosterType == QuickShop.doubleWaitTimeId){
         if (GameConfig.quickShopBoosterCostsEnabled) {
            int lvlId = LevelManager.getCurrentLevel().getLevelCount();
            this.duration = GameConfig.getQuickShopBoosterCost(lvlId, "doubleWaitTime");
         } else {
            this.duration = 2000;
         }
      }else {
         this.duration = 133;
      }
   }

   public void applyItemNames(){
      // Attachment names are built from itemName: an itemName of "a" selects "a_itemName" and
      // "a_item".
      skeleton.spineSkeleton.setAttachment("itemName", itemName + "_itemName");
      skeleton.spineSkeleton.setAttachment("item", itemName + "_item");
      if (boosterType == QuickShop.player4FoodId){
         skeleton.spineSkeleton.setAttachment("infinite", null);
      }
   }

   public void playFinishAnimation(){
      // Attaches the image named "tick" to the tick slot and removes the coin.
      skeleton.spineSkeleton.setAttachment(tickSlot.getData().getName(), "tick");
      skeleton.spineSkeleton.setAttachment("coin", null);
   }

   public void updatePosition() {
      applyItemNames();
      // Follows the anchor bone plus the QuickShop offsets; the pose is reset before updateBounds,
      // so the bounds are taken from the moved skeleton.
      skeleton.spineSkeleton.setX(anchorBone.getWorldX() + QuickShop.offsetX);
      skeleton.spineSkeleton.setY(anchorBone.getWorldY() + QuickShop.offsetY);
      skeleton.resetPose();
      hitTester.updateBounds();
   }

   /**
    * Each branch writes back under the same key that loadBoosterAmount reads, so memory and
    * Preferences stay in step; the lower bound is checked by onPress, not here.
    */
   public final void decrementBoosterAmount(int boosterType){
      if (boosterType == QuickShop.fastCookId){
         amount--;
         Preferences.putString("fastCookBoosterAmount", amount + "");
      }else if (boosterType == QuickShop.player4FoodId){
         amount--;
         Preferences.putString("player4FoodBoosterAmount", amount + "");
      }else if (boosterType == QuickShop.doubleWaitTimeId){
         amount--;
         Preferences.putString("doubleWaitTimeBoosterAmount", amount + "");
      }else {
         amount--;
         Preferences.putString("drinkContainerBoosterAmount", amount + "");
      }
   }

    public void consume() {
       used = true;
       skeleton.spineSkeleton.setAttachment("coin", null);
		 logUseEvent(itemName);
    }

    /**
     * Sends the coin total, current map name, highest selectable level and item name; any
     * exception while building or sending the event is caught and only logged.
     */
    public static void logUseEvent(String shopItemName) {
        try {
            KeyValueMap map = new KeyValueMap();
            map.put("currency",""+CoinManager.getTotalCoins());
            map.put("level",""+LevelManager.getCurrentLevel().getCurrentMapName());
            map.put("unlockedLevel",LevelManager.getMaxSelectableLevel());
            map.put("shopItemName",shopItemName);
            Analytics.logEvent("UseShopItem", map, false);
        } catch (Exception e) {
            DebugLog.error("Error While Creating Analytics Power Up Use Event");
        }
    }
 }
