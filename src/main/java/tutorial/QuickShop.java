/*
 * Runs the in-gameplay quick shop: a Spine skeleton button that opens a menu of boosters bought
 * with coins. All state is static. init builds the skeleton, its collision boxes and the items
 * list, and must run before updateShop, render or onTouch. The list holds three fixed boosters on
 * bones "1" to "3" and one item per producible food on bones "4" onward. Each frame, updateShop
 * refreshes the hint and layout and render draws the badge, the button and, while open, the items.
 * onTouch toggles shopOpen and routes item taps to tryQuickShop; dispose drops the references, so
 * init must run again before further use.
 */
package tutorial;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import collision.CollisionBoxFactory;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import gameplay.hud.CoinHud;
import collections.ParameterMap;
import app.flow.GameplayScreen;
import app.bundles.AssetBundleManager;
import analytics.Analytics;
import debug.Debug;
import utils.GameUtils;
import utils.ObjectList;
import utils.SkeletonListener;

public abstract class QuickShop {


    /**
     * Extra shift read from GameConfig ranges, added once to the shop bone's position at the end
     * of init.
     */
    public static float offsetX;
    public static float offsetY;
    /**
     * True while the item menu is shown; onTouch sets it and showShopMenu clears it.
     */
    public static boolean shopOpen;
    public static Renderer shopSkeleton;
    public static CollisionBoxFactory shopUi;
    /**
     * BoosterItem objects in display order. Null before init and after dispose, which is why
     * updateShop and render guard on it.
     */
    public static ObjectList items;
    public static Point badgePosition;
    /**
     * Whether the "!" hint icon is drawn over the closed button; init seeds it and updateShop
     * recomputes it each frame.
     */
    public static boolean showHint;
    /**
     * Set in init when the level index is non-negative. When false, updates, shop drawing and
     * touches are skipped, though render still draws the coin badge first.
     */
    public static boolean enabled;
    public static Bone costBone;
    public static Bone shopBone;

    /**
     * Ids cached from names at class load; reloadAnimIds recomputes the same ids from the same
     * names.
     */
    public static int idleAnimId = GameUtils.getId("idle");
    public static int pressAnimId = GameUtils.getId("press");
    public static int pressNoMoneyAnimId = GameUtils.getId("press_noMoney");
    public static String fastCookKey = "fastCook";
    public static String doubleWaitTimeKey = "doubleWaitTime";
    public static String player4FoodKey="player4Food";
    public static int fastCookId = GameUtils.getId("fastCook");
    public static int doubleWaitTimeId = GameUtils.getId(doubleWaitTimeKey);
    public static int player4FoodId = GameUtils.getId(player4FoodKey);

    /**
     * Calls playFinishAnimation on every item whose isUsed is true; tryQuickShop runs it right
     * after an activation.
     */
    public static void tickReadyItems() {
        for (int i = 0; i < items.size(); i++) {
            BoosterItem boosterItem = (BoosterItem) items.get(i);
            if (boosterItem.isUsed()) {
                boosterItem.playFinishAnimation();
            }
        }
    }

    /**
     * Called by activateItem after an item is consumed; its body is empty.
     */
    public static void onItemSelected(BoosterItem selectedItem) {

    }

    /**
     * True when any item has a positive amount. onTouch uses it so the no-money press is not
     * played while an item is still running.
     */
    public static boolean anyItemRunning() {
        for (int i = 0; i < items.size(); i++) {
            if (((BoosterItem) items.get(i)).amount > 0)
                return true;
        }
        return false;
    }

    /**
     * Returns early when there are no items, when the shop is disabled or when the level is
     * outside GameConfig's range. The hint shows only when at least one price is affordable and at
     * least one item is not yet used.
     */
    public static void updateShop() {

        if (items == null || !enabled || !GameConfig.isLevelInRange())
            return;
        showHint = !cannotAffordAny() && !allItemsCompleted();
        for (int i = 0; i < items.size(); i++) {
            ((BoosterItem) items.get(i)).updatePosition();
        }
        updateShopLayout();
    }

    /**
     * The vertical position shifts with screenHeight. For example, a screenHeight of 100 gives an
     * extra 9 units.
     */
    public static void updateShopLayout() {
        // X is fixed at 660. Y is GameManager.offsetX plus 9% of the screen height; for example, a
        // height of 1280 adds 115.2. The skeleton updates before its collision boxes.
        float extraX = GameManager.screenHeight * 0.09f;
        shopSkeleton.skeleton.setX(660.0f);
        shopSkeleton.skeleton.setY(GameManager.offsetX + extraX);
        shopSkeleton.update();
        shopUi.update();
    }

    public static Renderer getShopSkeleton() {
        return shopSkeleton;
    }

    /**
     * Consumes only the first item whose boosterType matches bid; an unknown id does nothing.
     */
    public static void activateItem(int bid) {
        for (int i = 0; i < items.size(); i++) {
            BoosterItem boosterItem = (BoosterItem) items.get(i);
            if (bid == boosterItem.boosterType) {
                boosterItem.consume();
                onItemSelected(boosterItem);
                return;
            }
        }
    }

    /**
     * True when every item reports isUsed, and also for an empty list. getLowestCost uses it to
     * decide whether used items count.
     */
    public static boolean allItemsReady() {
        for (int i = 0; i < items.size(); i++) {
            if (!((BoosterItem) items.get(i)).isUsed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test as allItemsReady; updateShop uses it to hide the hint once every item is used.
     */
    public static boolean allItemsCompleted() {
        for (int i = 0; i < items.size(); i++) {
            if (!((BoosterItem) items.get(i)).isUsed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Buys one item. An item that is already used fails at once with no sound. An item with a
     * positive amount is activated without taking coins. Otherwise its price, the duration field
     * via getItemCost, must not exceed the total coins and is spent before activation. Both
     * success paths mark used items through tickReadyItems and report the price as a currency sink
     * tagged with the item name and current map. For example, a price of 800 with 500 coins
     * returns false and spends nothing.
     */
    public static boolean tryQuickShop(final BoosterItem boosterItem) {
        int itemBoosterId = boosterItem.boosterType;
        if (isItemDone(itemBoosterId))
            return false;
        int cost = getItemCost(itemBoosterId);
        int remainingSec = getItemWaitTime(itemBoosterId);
        if (remainingSec > 0) {
            AudioManager.setSoundLooping(153, false);
            activateItem(itemBoosterId);
            tickReadyItems();
            CoinManager.sendCurrencySink("quickShop_" + getItemName(itemBoosterId), cost, LevelManager.getCurrentLevel().getCurrentMapName());
            return true;
        } else if (cost <= CoinManager.getTotalCoins()) {
            CoinManager.spendTotalCoins(cost);
            AudioManager.setSoundLooping(153, false);
            activateItem(itemBoosterId);
            tickReadyItems();
            CoinManager.sendCurrencySink("quickShop_" + getItemName(itemBoosterId), cost, LevelManager.getCurrentLevel().getCurrentMapName());
            return true;
        } else {
            AudioManager.setSoundLooping(152, false);
            return false;
        }
    }

    /**
     * Closes the item menu: it clears shopOpen, shows the "SHOP" attachment on the button and
     * resets each item's exit idle state.
     */
    public static void showShopMenu() {
        shopOpen = false;
        shopSkeleton.skeleton.setAttachment("shop","SHOP");
        for (int i = 0; i < items.size(); i++) {
            ((BoosterItem) items.get(i)).resetExitIdle();
        }
    }

    /**
     * Takes the lowest duration over all items, used or not, as the cheapest price and compares
     * the coins against it. With an empty list the minimum stays Integer.MAX_VALUE, so this
     * returns true.
     */
    public static boolean cannotAffordAny() {
        int cost = Integer.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            BoosterItem boosterItem = (BoosterItem) items.get(i);
            int itemCost = boosterItem.duration;
            if (cost > itemCost)
                cost = itemCost;
        }
        return CoinManager.getTotalCoins() < cost;
    }

    /**
     * Nulls the skeleton, boxes, items and bones. enabled, shopOpen and showHint keep their values
     * until init sets them again.
     */
    public static void dispose() {
        items = null;
        shopSkeleton = null;
        shopUi = null;
        badgePosition = null;
        costBone = null;
        shopBone = null;
    }

    /**
     * Appends the names of used items to output without clearing it first.
     */
    public static void collectReadyItems(ObjectList output) {
        for (int i = 0; i < items.size(); i++) {
            BoosterItem boosterItem = (BoosterItem) items.get(i);
            if (boosterItem.isUsed()) {
                output.add(boosterItem.itemName);
            }
        }
    }

    /**
     * Returns the amount of the first item with that type, or -1 when no item matches.
     */
    public static int getItemWaitTime(int _itemType) {
        for (int i = 0; i < items.size(); i++) {
            BoosterItem boosterItem = (BoosterItem) items.get(i);
            if (_itemType == boosterItem.boosterType) {
                return boosterItem.amount;
            }
        }
        return -1;
    }

    /**
     * When a press or no-money press completes, the listener returns the button to a looping idle.
     * It shows "close" on the shop slot while the menu is open and "SHOP" otherwise. Because
     * onTouch swallows touches while a press animation is current, switching to idle here lets
     * touches through again. The other callbacks are empty.
     */
    public static SkeletonListener createAnimationListener() {
        return new SkeletonListener() {
            @Override
            public void animationEventOfSkeleton(int trackIndex, float pp, String eventName) {

            }

            @Override
            public void animationInterruptedOfSkeleton(int trackEntry, int loopCount) {

            }

            @Override
            public void animationStateCompleteOfSkeleton(int animation) {

                if (animation == pressAnimId || animation == pressNoMoneyAnimId) {
                    QuickShop.getShopSkeleton().playAnimation(idleAnimId, true);
                    String animName = QuickShop.isShopOpen() ? "close" : "SHOP";
                    QuickShop.getShopSkeleton().skeleton.setAttachment("shop", animName);
                }
            }
        };
    }

    /**
     * Name of the first item with that type, or an empty string when none matches.
     */
    public static String getItemName(int _itemType) {
        for (int i = 0; i < items.size(); i++) {
            BoosterItem boosterItem = (BoosterItem) items.get(i);
            if (_itemType == boosterItem.boosterType) {
                return boosterItem.itemName;
            }
        }
        return "";
    }

    /**
     * The price is the item's duration field; -1 when no item matches.
     */
    public static int getItemCost(int _itemType) {
        for (int i = 0; i < items.size(); i++) {
            BoosterItem boosterItem = (BoosterItem) items.get(i);
            if (_itemType == boosterItem.boosterType) {
                return boosterItem.duration;
            }
        }
        return -1;
    }

    /**
     * Collects distinct food ids from CounterMap containers in container order. Null containers
     * and foods mapping to -1 are skipped, and a null containers list gives an empty result. init
     * places one item per id.
     */
    public static ObjectList getAvailableFoodIds() {
        ObjectList list = new ObjectList();
        ObjectList cafeDrinkContainer = CounterMap.containers;
        if(cafeDrinkContainer==null)
            return list;
        for (int i = 0; i < cafeDrinkContainer.size(); i++) {
            CounterMap counterMap = (CounterMap) cafeDrinkContainer.get(i);
            if(counterMap!=null){
                int produceID= CounterMap.getFoodId(counterMap.foodToProduce);
                if(!list.contains(produceID)&&produceID!=-1){
                    Debug.log("Quickshop: cafeDrinkContainer.foodToProduce: " + counterMap + " " + counterMap.foodToProduce);
                    list.add(produceID);
                }
            }
        }
        return list;
    }

    /**
     * Moves the given point 30 left of the skeleton origin and to a fixed height of 335, then
     * returns that same object.
     */
    public static Point placeBadge(Point _coin){
        _coin.set(shopSkeleton.skeleton.getX(), shopSkeleton.skeleton.getY());
        _coin.x -= 30.0f;
        _coin.y = 335.0f;
        
        return _coin;
    }

    /**
     * Lowest price among items not yet used; when every item is used it falls back to all items.
     * An empty list gives Integer.MAX_VALUE. render shows this value during the no-money
     * animation.
     */
    public static int getLowestCost() {
        int cost = Integer.MAX_VALUE;
        if(QuickShop.allItemsReady()) {
            for (int i = 0; i < items.size(); i++) {
                BoosterItem boosterItem = (BoosterItem) items.get(i);
                int itemCost = boosterItem.duration;
                if (cost > itemCost)
                    cost = itemCost;
            }
            return cost;
        }
        for (int i = 0; i < items.size(); i++) {
            BoosterItem boosterItem = (BoosterItem) items.get(i);
            if(boosterItem.isUsed())
                continue;
            int itemCost = boosterItem.duration;
            if (cost > itemCost)
                cost = itemCost;
        }
        return cost;
    }

    public static void reloadAnimIds() {
        idleAnimId = GameUtils.getId("idle");
        pressAnimId = GameUtils.getId("press");
        pressNoMoneyAnimId = GameUtils.getId("press_noMoney");
        fastCookId = GameUtils.getId("fastCook");
        doubleWaitTimeId = GameUtils.getId("doubleWaitTime");
        player4FoodId = GameUtils.getId("player4Food");
    }

    /**
     * Reports isUsed of the first matching item. Returns false when items is null or no item
     * matches, so unknown ids are never treated as done.
     */
    public static boolean isItemDone(int itemBoosterId) {
        if(items==null)
            return false;
        for (int i = 0; i < items.size(); i++) {
            BoosterItem boosterItem = (BoosterItem) items.get(i);
            if (itemBoosterId == boosterItem.boosterType) {
                return boosterItem.isUsed();
            }
        }
        return false;
    }

    public static boolean isShopOpen() {
        return shopOpen;
    }

    /**
     * Steps run in order: the skeleton assets are loaded, the Renderer is created with the
     * listener, the bones are looked up, and the items are built. Layout runs before the final
     * bone shift, so offsetX and offsetY apply on top of the laid-out position.
     */
    public static void init() {
        GameAssets.initShopSkeletons();
        SkeletonListener shopListener = createAnimationListener();
        int levelID = LevelManager.getCurrentLevel().getLevelIndex();
        shopSkeleton = new Renderer(shopListener, GameAssets.shopButtonSkeleton);
        shopBone = shopSkeleton.skeleton.findBone("shop");
        shopUi = new CollisionBoxFactory(shopSkeleton.skeleton);
        shopSkeleton.setAnimation(idleAnimId, -1);
        costBone = shopSkeleton.skeleton.findBone("cost");
        shopOpen = false;
        items = new ObjectList();

        //adding fast cook item to item list
        Debug.log("Quickshop: FAST_COOK");
        // The three fixed boosters take bones "1", "2" and "3", so food items start at "4".
        BoosterItem fastCookItem = new BoosterItem(fastCookId, shopSkeleton.skeleton.findBone("1"));
        items.add(fastCookItem);
        Debug.log("Quickshop: DOUBLE_WAIT_TIME");
        BoosterItem doubleWaitTimeItem = new BoosterItem(doubleWaitTimeId, shopSkeleton.skeleton.findBone("2"));
        items.add(doubleWaitTimeItem);
        Debug.log("Quickshop: PLAYER_4_FOODS");
        BoosterItem player4FoodItem = new BoosterItem(player4FoodId, shopSkeleton.skeleton.findBone("3"));
        items.add(player4FoodItem);
        ObjectList dishes = getAvailableFoodIds();
        for (int i = 0; i < dishes.size(); i++) {
            Integer dishId = (Integer) dishes.get(i);
            Bone b;
            // A food without a matching bone is skipped. For example, dishes [7, 9] go to bones
            // "4" and "5".
            if ((b = shopSkeleton.skeleton.findBone((i+4) + "")) != null) {
                // In gameplay, an image path from the level manager gives an image item only when
                // item.png exists under it; otherwise that food gets no item at all. A null path
                // gives a plain item. Outside gameplay, GameObjectInfo supplies the path and no
                // file check is made.
                if (GameplayScreen.getInstance() != null) {
                    String imagePath = GameplayScreen.getInstance().levelManager.getItemImagePath(dishId);
                    if (imagePath != null) {
                        if(AssetBundleManager.resolveAssetFile(imagePath+"/item.png").exists()){
                            ImageBoosterItem b1 = new ImageBoosterItem(dishId, b, imagePath);
                            items.add(b1);
                        }
                    } else {
                        items.add(new BoosterItem(dishId, b));
                    }
                } else {
                    String imagePath = GameObjectInfo.getQuickShopPath(levelID, dishId);
                    if (imagePath != null) {
                        ImageBoosterItem b1 = new ImageBoosterItem(dishId, b, imagePath);
                        items.add(b1);
                    }else{
                        items.add(new BoosterItem(dishId,b));
                    }
                }
            }
        }

        offsetX = (float) GameConfig.shopButtonOffsetXRange.getValue();
        offsetY = (float) GameConfig.shopButtonOffsetYRange.getValue();

        // The hint starts on only at level index 0, and a negative index disables the shop.
        showHint = LevelManager.getCurrentLevel().getLevelIndex() == 0;
        enabled = LevelManager.getCurrentLevel().getLevelIndex() >= 0;

        // renderBadge overwrites these coordinates every frame from the skeleton.
        badgePosition = new Point(100, 50);
        updateShopLayout();
        updateShopLayout();
        // Adds the offsets to the bone's current world position once per init.
        shopBone.setPosition(shopBone.getWorldX() + offsetX, shopBone.getWorldY() + offsetY);
    }

    /**
     * Sends a "quickShopOpen" event with the place, level name and coin count. Any exception is
     * caught and printed only when GameConfig allows, so logging does not break the touch.
     */
    public static void logQuickShopOpen(boolean auto) {
        try {
            ParameterMap parameters = new ParameterMap();

            if (auto)
                parameters.put("place", "ViewGameplay-Auto");
            else
                parameters.put("place", "ViewGameplay");

            parameters.put("level", LevelManager.getCurrentLevel().getLevelName());
            parameters.put("count", "" + CoinManager.getTotalCoins());
            parameters.put("currencyName", "Regular");

            Analytics.logEvent("quickShopOpen", parameters, false);
        } catch (Exception e) {
            if (GameConfig.printStackTraceEnabled)
                e.printStackTrace();
        }
    }

    /**
     * The badge is drawn before the guard, so the coin count shows even when the shop is disabled.
     * While the menu is open, a rectangle from (-100, -500), 200 wider and 1000 taller than the
     * screen, covers the whole view. Items draw only while open. During the no-money animation,
     * the lowest price is written at the "cost" bone at 70% of its scale.
     */
    public static void render(PolygonSpriteBatch spriteBatch) {
        renderBadge(spriteBatch);
        if (items == null || !enabled || !GameConfig.isLevelInRange())
            return;
        if (isShopOpen()) {
            Bitmap.drawPixelAt(spriteBatch, -100, -500, GameManager.screenWidth + 200, GameManager.screenHeight + 1000, 0, 0, 0, 200);
        }
        Renderer.render(spriteBatch, shopSkeleton.skeleton);
        shopUi.render(spriteBatch, Point.ZERO);

        if (!isShopOpen() && showHint) {
            renderHintIcon(spriteBatch);
        }

        for (int i = 0; i < items.size(); i++) {
            BoosterItem boosterItem = (BoosterItem) items.get(i);
            if(shopOpen) {
                boosterItem.render(spriteBatch);
            }
        }

        if (shopSkeleton.currentAnimation == pressNoMoneyAnimId) {
            int cost = getLowestCost();
            GameConfig.font5.drawCentered(spriteBatch, "" + cost, costBone.getWorldX(), costBone.getWorldY(), costBone.getWorldScaleX() * 0.7f);
        }
    }

    /**
     * Draws the count bitmap at 60% scale, centred 30 to the right of the shop bone with y 20
     * lower, and centres "!" on the same point.
     */
    public static void renderHintIcon(PolygonSpriteBatch spriteBatch) {
        float hintX = shopBone.getWorldX() + 30;
        float hintY = shopBone.getWorldY() - 20;
        float scale = 0.6f;
        Bitmap.drawBitmapScaled(spriteBatch, GameAssets.foodCountBitmap,
                hintX - GameAssets.foodCountBitmap.getWidth() * scale / 2.0f, hintY - GameAssets.foodCountBitmap.getHeight() * scale / 2.0f, scale);
        GameConfig.font3.drawCentered(spriteBatch, "!", hintX, hintY, scale);
    }

    /**
     * Rebuilds the badge position every frame, 30 left of the skeleton origin with y lowered by
     * 75. The coin icon is centred there and the coin total is drawn 15 further left at 0.75
     * scale.
     */
    public static void renderBadge(PolygonSpriteBatch _spriteBatch) {
        badgePosition.set(shopSkeleton.skeleton.getX(), shopSkeleton.skeleton.getY());
        badgePosition.x -= 30.0f;
        badgePosition.y-=75.0f;

        Bitmap.drawBitmapRotated(_spriteBatch, CoinHud.coinIcon, badgePosition.x - CoinHud.coinIcon.getWidth() / 2, badgePosition.y - CoinHud.coinIcon.getHeight() / 2, CoinHud.coinIcon.getWidth() / 2, CoinHud.coinIcon.getHeight() / 2, 0, -1, 1);
        GameConfig.coinCountFont.drawCentered(_spriteBatch, "" + CoinManager.getTotalCoins(), badgePosition.x-15, badgePosition.y + 0, 0.75f);
    }

    /**
     * Same drawing as renderBadge, but placed through placeBadge at the fixed height 335 rather
     * than an offset from the skeleton.
     */
    public static void renderBadgeOnly(PolygonSpriteBatch _spriteBatch) {
        badgePosition = placeBadge(badgePosition);
        Bitmap.drawBitmapRotated(_spriteBatch, CoinHud.coinIcon, badgePosition.x - CoinHud.coinIcon.getWidth() / 2, badgePosition.y - CoinHud.coinIcon.getHeight() / 2, CoinHud.coinIcon.getWidth() / 2, CoinHud.coinIcon.getHeight() / 2, 0, -1, 1);
        GameConfig.coinCountFont.drawCentered(_spriteBatch, "" + CoinManager.getTotalCoins(), badgePosition.x-15, badgePosition.y + 0, 0.75f);
    }

    /**
     * Returns true when the touch is consumed; every touch is swallowed while a press animation is
     * current. A tap on "booster_box" plays the no-money press when nothing is affordable, nothing
     * runs and the menu is closed. Otherwise it plays the normal press and toggles the menu,
     * logging and resetting the items on opening. With the menu open, a tap on an item tries to
     * buy it, and a tap anywhere else closes the menu.
     */
    public static boolean onTouch(float x, float y) {
        if (enabled && GameConfig.isLevelInRange()) {
            if (shopSkeleton.currentAnimation == pressAnimId || shopSkeleton.currentAnimation == pressNoMoneyAnimId) {
                return true;
            }
            String boxName = shopUi.getCollisionBoxName(x, y);
            if (boxName.equals("booster_box")) {
                if (cannotAffordAny() && !anyItemRunning() && !isShopOpen()) {
                    shopSkeleton.playAnimation(pressNoMoneyAnimId, false);
                    GameConfig.showOverlayB();
                    return true;
                }
                shopSkeleton.playAnimation(pressAnimId, false);
                GameConfig.showOverlayB();
                if (!isShopOpen()) {
                    logQuickShopOpen(false);
                    shopOpen = true;
                    for (int i = 0; i < items.size(); i++) {
                        ((BoosterItem) items.get(i)).reset();
                    }
                } else {
                    showShopMenu();
                }
                return true;
            }
            if (isShopOpen()) {
                for (int i = 0; i < items.size(); i++) {
                    BoosterItem boosterItem = (BoosterItem) items.get(i);
                    if (boosterItem.isItemBoxAt(x, y)) {
                    
                        // Used items get the failure sound here, because tryQuickShop returns
                        // false for them silently; onPress still runs either way.
                        if (QuickShop.isItemDone(boosterItem.boosterType)) {
                            AudioManager.setSoundLooping(152, false);
                        }
                        
                        QuickShop.tryQuickShop(boosterItem);
                        boosterItem.onPress();
                        return true;
                    }
                }
            }
            if (isShopOpen()) {
                showShopMenu();
                return true;
            }
            return false;
        }
        return false;

    }
}
