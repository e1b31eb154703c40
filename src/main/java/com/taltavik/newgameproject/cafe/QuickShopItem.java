/*
 * A shop slot in the in-level quick shop, drawn as a Spine skeleton that sits on a parent bone and
 * plays enter, idle and press animations. The constructor loads the item's price, its key and the
 * count of boosters the player already owns. After a restart, updatePosition, render and the touch
 * test are driven each frame, and onPressed and useItem are called when the player takes the item.
 * Owned boosters are kept as strings in Storage, one key per item type, and are read back on
 * restart and written on each press. Animation completions bring in the tick mark once the item is
 * used.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class QuickShopItem implements AnimationEventListener {

    public SpineSkeleton skeleton;
    public Bone bone;
    public CollisionSpine collision;
    public int price;
    public String itemKey;
    public int boosterAmount;
    public boolean used;
    public static final int enterAnim = PlatformService.getAnimationId("enter");
    public static final int enterIdleAnim = PlatformService.getAnimationId("enterIdle");
    public static final int exitIdleAnim = PlatformService.getAnimationId("exitIdle");
    public static final int exitIdleAltAnim = PlatformService.getAnimationId("exitIdle");
    public static final int pressAnim = PlatformService.getAnimationId("press");
    public Bone tickBone;
    /**
     * Slot that receives the "tick" attachment when a used item finishes its enter or press
     * animation.
     */
    public final Slot tickSlot;
    public int itemType;

    public QuickShopItem(int itemType, Bone bone) {
        this.itemType = itemType;
        this.bone = bone;
        skeleton = new SpineSkeleton(this, BitmapCacher.shopItemsSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        tickBone = skeleton.skeleton.findBone("tick");
        tickSlot = skeleton.skeleton.findSlot("tick");
        // Price is loaded before itemKey is set, so loadPrice must not depend on the key.
        loadPrice(this.itemType);
        itemKey = PlatformService.getItemKey(itemType);
        loadBoosterAmount(itemType);
        skeleton.update();
        skeleton.update();
    }

    /**
     * Builds a UseShopItem analytics event with the coin total, bundle name, highest selectable
     * level and item name. Any exception is logged and swallowed, so a failed event never stops
     * the item from being used.
     */
    public static void sendUseAnalytics(String ShopItemName) {
        try {
            DictionaryKeyValue dkv = new DictionaryKeyValue();

            String currency = "" + ScoreManager.getTotalCoins();
            dkv.put("currency", currency);

            String level = "" + LevelInfo.getBundleName();
            dkv.put("level", level);

            String unlockedLevel = "" + LevelInfo.getMaxSelectableLevel();
            dkv.put("unlockedLevel", unlockedLevel);

            dkv.put("shopItemName", ShopItemName);
            AnalyticsManager.logEvent("UseShopItem", dkv, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics Power Up Use Event");
        }
    }

    public void useItem() {
        // Marks the item as spent and hides its coin at once; renderCount stops drawing the label
        // from the next frame.
        used = true;
        skeleton.skeleton.setAttachment("coin", null);
        sendUseAnalytics(itemKey);
    }

    @Override
    public void animationEventOfSkeleton(int animId, float trackTime, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int id, int trackID) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {
        // Once the enter animation finishes, an item used before this point gets its tick, and the
        // slot settles into the looping enter idle.
        if (id == enterAnim) {
            if (used) fireTickEvent();
            skeleton.setAnimationLoop(enterIdleAnim, true);
        } else if (id == exitIdleAnim) {
            skeleton.setAnimationLoop(exitIdleAltAnim, true);
        } else if (id == pressAnim && used) {
            fireTickEvent();
        }
    }

    public void stopExitIdle() {
        skeleton.setAnimationLoop(exitIdleAnim, false);
    }

    public boolean isUsed() {
        return used;
    }

    public boolean isTouched(float x, float y) {
        String touchedTag = collision.getTouchedBox(x, y);
        // CollisionSpine gives null when no box holds the point.
        return "item_box".equals(touchedTag);
    }

    public void onPressed() {
        // The stored count is only lowered while it is positive, so pressing never makes it
        // negative; a press with no boosters just plays the animation.
        if (boosterAmount > 0) {
            decrementBoosterAmount(itemType);
        }
        skeleton.setAnimationLoop(pressAnim, false);
        if (used) {
            skeleton.skeleton.setAttachment("coin", null);
        }
    }

    /**
     * Starts a new appearance: names are reapplied, the enter animation plays once, and the owned
     * count is reread from Storage in case it changed since the last load.
     */
    public void restart() {
        setItemNames();
        skeleton.setAnimationLoop(enterAnim, false);
        loadBoosterAmount(itemType);
    }

    public void render(PolygonSpriteBatch pb) {
        SpineSkeleton.drawAtOrigin(pb, skeleton.skeleton);
        collision.render(pb, Point.ZERO);
        renderCount(pb);
    }

    public void renderCount(PolygonSpriteBatch pb) {
        // Used items show no label at all.
        if (used) return;
        GameFont font = Game.font4Asset;

        String label = "" + price;

        // Owned boosters show their count instead of the price
        if (boosterAmount > 0) {
            label = " X " + boosterAmount;
            skeleton.skeleton.findSlot("coin").setAttachment(null);
        }

        float scale = tickBone.getWorldScaleX();
        float width = font.getWidth(label);
        float height = font.getHeight();
        float x = tickBone.getWorldX();
        float y = tickBone.getWorldY();

        if (boosterAmount > 0) {
            font.drawCenteredAtBone(pb, label, tickBone);
        } else {
            // The price is centred on the tick bone by subtracting half the scaled size, e.g.
            // width 40 at scale 0.5 starts 10 units left of the bone.
            font.drawScaled(pb, label, x - (width * scale) / 2, y - (height * scale) / 2, scale);
        }
        // Records the label position three line heights above its drawn spot at 1.2 times the bone
        // scale, whichever branch drew it.
        RIGamePlayRecorder.recordText(itemKey, x - (width * scale) / 2, y - (height * scale) / 2 + (font.lineHeight * 3), 1.2f * scale, 4);
    }

    /**
     * Any type that is not fast cook, 4-food or double wait time reads the drink-container key. A
     * stored value that is not a number makes parseInt throw.
     */
    public final void loadBoosterAmount(int itemType) {
        if (itemType == QuickShop.fastCookId) {
            boosterAmount = Integer.parseInt(Storage.getString("fastCookBoosterAmount", "0"));
        } else if (itemType == QuickShop.player4FoodId) {
            boosterAmount = Integer.parseInt(Storage.getString("player4FoodBoosterAmount", "0"));
        } else if (itemType == QuickShop.doubleWaitTimeId) {
            boosterAmount = Integer.parseInt(Storage.getString("doubleWaitTimeBoosterAmount", "0"));
        } else {
            boosterAmount = Integer.parseInt(Storage.getString("drinkContainerBoosterAmount", "0"));
        }

    }

    public void loadPrice(int itemType) {

        // Drink booster types are matched first. With per-level costs on, they all use the
        // "drinkContainer" cost; otherwise each uses its own listed cost.
        ArrayList<QuickShopDrinkBoosterNames> list = QuickShopDrinkBoosterNames.boosterList;

        for (int i = 0; i < list.size(); i++) {
            if (itemType == list.get(i).boosterId) {
                if (Game.isQuickShopBoosterCostsEnabled) {
                    price = Game.getQuickShopBoosterCost(LevelInfo.getCurrentLevel().getLevelId(), "drinkContainer");
                } else {
                    price = list.get(i).cost;
                }
                return;
            }
        }

        if (itemType == QuickShop.fastCookId) {
            if (Game.isQuickShopBoosterCostsEnabled) {
                price = Game.getQuickShopBoosterCost(LevelInfo.getCurrentLevel().getLevelId(), "fastCook");
            } else {
                price = 1200;
            }
            return;
        }
        if (itemType == QuickShop.player4FoodId) {
            if (Game.isQuickShopBoosterCostsEnabled) {
                price = Game.getQuickShopBoosterCost(LevelInfo.getCurrentLevel().getLevelId(), "player4Food");
            } else {
                price = 1500;
            }
            return;
        }

        if (itemType == QuickShop.doubleWaitTimeId) {
            if (Game.isQuickShopBoosterCostsEnabled) {
                price = Game.getQuickShopBoosterCost(LevelInfo.getCurrentLevel().getLevelId(), "doubleWaitTime");
            } else {
                price = 2000;
            }
            return;
        }
        // Types that match nothing above get this fixed price.
        price = 133;
    }

    public void setItemNames() {
        // Attachment names are built from the item key, e.g. key "fastCook" selects
        // "fastCook_itemName" and "fastCook_item".
        skeleton.skeleton.setAttachment("itemName", itemKey + "_itemName");
        skeleton.skeleton.setAttachment("item", itemKey + "_item");
        if (itemType == QuickShop.player4FoodId){
            skeleton.skeleton.setAttachment("infinite", null);
        }
    }

    public void fireTickEvent() {
        // Sets the tick attachment through the slot found by name in the constructor, and hides
        // the coin so a used item shows only the tick.
        skeleton.skeleton.setAttachment(tickSlot.getData().getName(), "tick");
        skeleton.skeleton.setAttachment("coin", null);
    }

    public void updatePosition() {
        setItemNames();
        // Follows the parent bone's world position plus the shop-wide offset. The skeleton is
        // updated before the collision bounds so the bounds are taken from the moved pose.
        skeleton.skeleton.setX(bone.getWorldX() + QuickShop.offsetX);
        skeleton.skeleton.setY(bone.getWorldY() + QuickShop.offsetY);
        skeleton.update();
        collision.updateBounds();
    }

    /**
     * Pre-decrement lowers the in-memory count first and then saves the new value under the same
     * key loadBoosterAmount reads, so the two stay in step.
     */
    public final void decrementBoosterAmount(int itemType) {
        if (itemType == QuickShop.fastCookId) {
            Storage.saveString("fastCookBoosterAmount", "" + --boosterAmount);
        } else if (itemType == QuickShop.player4FoodId) {
            Storage.saveString("player4FoodBoosterAmount", "" + --boosterAmount);
        } else if (itemType == QuickShop.doubleWaitTimeId) {
            Storage.saveString("doubleWaitTimeBoosterAmount", "" + --boosterAmount);
        } else {
            Storage.saveString("drinkContainerBoosterAmount", "" + --boosterAmount);
        }
    }
}
