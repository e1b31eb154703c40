/*
 * Registers a wonder dish as an extra food type and sells it from a container for coins. The
 * constructor builds the dish's food info and adds it to the shared food table under the
 * container's foodId. dispenseFood charges the price, hands the player a special order to carry,
 * and removes one stock item when the container holds more than one. When serving is not possible,
 * the tutorial hand points at the dust bin.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class CafeWonderDishContainer extends CafeFoodContainer {

    public int price;
    /**
     * Static, so each new container replaces the shared info and also overwrites the table entry
     * with the same name.
     */
    public static CafeFoodInfo wonderDishInfo;
    
    public CafeWonderDishContainer(SkeletonResources r) {
        super(r, "popcorn", "popcornContainer");
        
        wonderDishInfo = new CafeFoodInfo();
        // The level is one past the current table size, read before this dish is added. For
        // example, 12 foods give level 13.
        wonderDishInfo.level = CafeJsonInfo.foodInfoByName.size() + 1;
        wonderDishInfo.name = foodId;
        wonderDishInfo.variant = 0;
        wonderDishInfo.containerName = "container";
        wonderDishInfo.eatAnimation = "eat";
        wonderDishInfo.scale = 0.5f;
        wonderDishInfo.makeTime = -1;
        wonderDishInfo.price = 1.0f;
        price = Game.getWonderDishPrice();
        
        CafeJsonInfo.foodInfoByName.put(wonderDishInfo.name, wonderDishInfo);
    }
    
    /**
     * Loads the dish resources before constructing, because the constructor takes them from
     * BitmapCacher.
     */
    public static void spawn() {
        BitmapCacher.loadWonderDishResources();
        
        GameEntity wonderDish = new CafeWonderDishContainer(BitmapCacher.wonderDishResources);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), wonderDish, wonderDish.name, null);
    }
    
    @Override
    public void dispenseFood() {
        if (stockCapacity <= 0 || this.stockCount != 0) { // a stocked container hands out nothing once it is empty
            if (ViewGameplay.getInstance().canServe()) {
                
                // With too few coins, nothing is charged or handed out, and only sound 152 plays.
                if (ScoreManager.getTotalCoins() >= price) {
                    ScoreManager.removeTotalCoins(price);
                    ScoreManager.logSpend("wonderDish", price, LevelInfo.getCurrentLevel().getId());
    
                CafeFoodOrder wonderOrder = CafeFoodOrder.create(foodId, position, 100, 6);
                wonderOrder.setSpecial(true);

                wonderOrder.pickUp();
                ViewGameplay.getInstance().setCarriedFood(wonderOrder);

                // The visible item attachment is cleared before the count drops. For example, a
                // count of 3 hides "item3" and leaves 2. The clamp keeps the count from going
                // below zero.
                if (stockCapacity > 1) {
                    animation.spineSkeleton.skeleton.setAttachment("item" + this.stockCount, null);
                    this.stockCount -= 1;
                    if (this.stockCount < 0) this.stockCount = 0;
                }
            }
            else {
                SoundManager.playSound(152, false);

                }
            } else {
                TutorialHand.getInstance().pointAtDustBin();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        super.paint(polygonSpriteBatch, point);
        // The price label is drawn at the container position after the base drawing, so it appears
        // on top.
        Bitmap.drawText(polygonSpriteBatch, "price : " + price, position.x, position.y, point, 1.7f);
    }
}
