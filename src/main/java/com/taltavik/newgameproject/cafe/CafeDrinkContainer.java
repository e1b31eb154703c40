/*
 * Runs one drink station in the cafe. Each frame, while fewer orders are held than targetCount and
 * the make timer is idle, it starts the timer and spawns an order into a free tray slot. When the
 * timer ends, the newest order is set to state 3 so getReadySlot can hand it out. A click sends
 * the player to the drink point computed in update; event 622 (player path) or 633
 * (PlayerAssistant) takes a ready order out of its slot and decrements servedCount, letting the
 * next update spawn a replacement. The static maps and instances list are shared by all
 * containers, and booster purchases can raise targetCount from 1 to 2 and swap the container
 * animation.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerAssistant;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CafeDrinkContainer extends GameObject
{
    /**
     * Per-drink scale and offset tables shared by all containers, filled once by initMaps and read
     * by applyMapInfo, which falls back to (1,1) and (0,0) for drinks not listed.
     */
    public static DictionaryKeyValue<String, Point> scalePoints;
    public static DictionaryKeyValue<String, Point> offsetPoints;
    /**
     * Every constructed container is appended here in the constructor; findByFoodName scans it and
     * returns the first match.
     */
    public static ArrayList instances;
    public String foodName;
    public Timer foodTimer;
    /**
     * Animation id restored after the touch animation completes; parseAnimToSet and
     * applyBoosterAnim overwrite it.
     */
    public int currentAnim;
    /**
     * Point the player walks to when the container is clicked, recomputed every update from
     * position and the camera edges.
     */
    public float drinkX, drinkY;
    public Bone timerBone;
    public float scaleX;
    public float scaleY;
    public float offsetX;
    public float offsetY;
    /**
     * Most recently spawned order; the timer's completion marks this one ready, and a new order
     * spawns only when the timer is idle, so one order cooks at a time.
     */
    public CafeFoodOrder currentOrder;
    public static final int touchAnimId =PlatformService.stringToId("touch");
    /**
     * Orders currently held in slots: incremented in spawnOrder, decremented when a ready order is
     * taken by the player or an assistant.
     */
    public  int  servedCount = 0;


    /**
     * How many orders the container keeps at once; starts at 1, and checkBoosterNames only ever
     * raises it to 2.
     */
    public int targetCount;
    public ArrayList<String> quickShopNames;
    public Bone standBone;
    public ArrayList foodNames;
    public ArrayList<DrinkSlot> slots= new ArrayList<>();

    /**
     * Pairs the bone that places an order with the draw order slot the order is attached to, plus
     * the held order, which is null when the slot is free.
     */
    public class DrinkSlot {
        public Bone bone;
        public Slot slotRef;
        public CafeFoodOrder order;

        public void setOrder(CafeFoodOrder order) {
            this.order = order;
        }

        /**
         * Restores the order's base and hand scale before releasing it, because updateOrderScale
         * scaled it by the bone while it sat on the tray.
         */
        public void clear() {
            if (order != null) {
                order.setScale(order.baseScale);
                order.applyHandScale();
            }
            order = null;
        }

        public void updateOrderScale() {
            if(order == null)return;
            // Only orders in state 9, the state spawnOrder creates, or state 3, the finished
            // state, follow the bone; orders in other states are left where they are.
            if(order.state == 9 || order.state==3){
                float handScale = CafeFoodScaleMultipliers.getDrinkScale(order.name);
                // Example: baseScale 1, drink multiplier 1.2 and bone.getWorldScaleX() 0.5 give a scale of 0.6.
                order.setScale(order.baseScale * handScale * bone.getWorldScaleX());
                order.setPosition(bone.getWorldX(),bone.getWorldY());
            }
        }



    }

    /**
     * Step order matters: initMaps must fill the tables before applyMapInfo reads them, and the
     * skeleton must load before the collision, timer bone, slots and stand bone are looked up from
     * it.
     */
    public CafeDrinkContainer(SpawnerConfig e)
    {
        super(372, e);
        initMaps(); // Initialize static maps once.

        BitmapCacher.loadTableAndChairSkeletons();

        loadAnimation(BitmapCacher.containersSkeleton);


        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        applyMapInfo(e.attributes);
        parseAnimToSet(e.attributes.get("animToSet"));
        foodNames = new ArrayList<>();
        isClickable = true;
        targetCount = 1;
        // Slots 1 and 2 use bones item1/item2 and draw order slots draworderSlot1/2; getFreeSlot
        // and getReadySlot scan them in this order.
        DrinkSlot drinkSlot1 = new DrinkSlot();
        drinkSlot1.bone = animation.spineSkeleton.skeleton.findBone("item1");

        drinkSlot1.slotRef = animation.spineSkeleton.skeleton.findSlot("draworderSlot1");
        slots.add(drinkSlot1);

        DrinkSlot drinkSlot2 = new DrinkSlot();
        drinkSlot2.bone = animation.spineSkeleton.skeleton.findBone("item2");

        drinkSlot2.slotRef = animation.spineSkeleton.skeleton.findSlot("draworderSlot2");
        slots.add(drinkSlot2);
        if (instances == null) instances = new ArrayList();
        instances.add(this);

        standBone = animation.spineSkeleton.skeleton.findBone("playerStandBone");
        quickShopNames = new ArrayList<>();

    }

    public static CafeDrinkContainer findByFoodName (String foodName) {
        if (instances == null) return null;
        for (int i = 0; i < instances.size(); i++) {
            CafeDrinkContainer c = (CafeDrinkContainer) instances.get(i);
            if (c == null) continue;
            if (c.foodName.equals(foodName)) return c;
        }
        return null;
    }

    public final void initMaps() {
        if (scalePoints == null) {
            scalePoints = new DictionaryKeyValue<>();
            offsetPoints = new DictionaryKeyValue<>();

            scalePoints.put("coffee", new Point(2.0f, 2.0f));
            scalePoints.put("cola", new Point(2.0f, 2.0f));
            scalePoints.put("juice", new Point(2.0f, 2.0f));
            scalePoints.put("lemonade", new Point(2.0f, 2.0f));
            scalePoints.put("milkshake", new Point(2.0f, 2.0f));
            scalePoints.put("iceTea", new Point(2.0f, 2.0f));
            scalePoints.put("orangeShake", new Point(2.0f, 2.0f));
            scalePoints.put("strawberryShake", new Point(2.0f, 2.0f));
            scalePoints.put("chocolateShake", new Point(2.0f, 2.0f));
            scalePoints.put("mangoShake", new Point(2.0f, 2.0f));
            scalePoints.put("blueBerryShake", new Point(2.0f, 2.0f));

            offsetPoints.put("coffee", new Point(0.0f, -40.0f));
            offsetPoints.put("cola", new Point(0.0f, -40.0f));
            offsetPoints.put("juice", new Point(0.0f, -40.0f));
            offsetPoints.put("lemonade", new Point(0.0f, -40.0f));
            offsetPoints.put("milkshake", new Point(0.0f, -40.0f));
            offsetPoints.put("iceTea", new Point(0.0f, -40.0f));
            offsetPoints.put("orangeShake", new Point(0.0f, -40.0f));
            offsetPoints.put("strawberryShake", new Point(0.0f, -40.0f));
            offsetPoints.put("chocolateShake", new Point(0.0f, -40.0f));
            offsetPoints.put("mangoShake", new Point(0.0f, -40.0f));
            offsetPoints.put("blueBerryShake", new Point(0.0f, -40.0f));
        }
    }

    private void applyMapInfo(DictionaryKeyValue e) {
        foodName = (String) e.get("foodToProduce");
        // A food missing from the table is logged and the method returns early with no timer, so
        // this container never spawns orders, and scale and offset stay at zero.
        CafeFoodInfo info = CafeJsonInfo.foodInfoByName.get(foodName);
        if(info==null) {
            Debug.print((foodName + " not found in food.json"), (short) 4);
            return;
        }
        float t = info.makeTime;
        // A makeTime of -1 creates no timer, and update only spawns orders when a timer exists.
        if (t != -1.0f) {
            foodTimer = new Timer(t);
            timerBone = animation.spineSkeleton.skeleton.findBone("timerBone");
        }

        CafeFoodContainer.registerFoods(foodName);

        Point scale = scalePoints.get(foodName);
        if (scale == null) scale = new Point(1f, 1f);
        Point offset = offsetPoints.get(foodName);
        if (offset == null) offset = new Point(0f, 0f);

        this.scaleX = scale.x;
        this.scaleY = scale.y;
        this.offsetX = offset.x;
        this.offsetY = offset.y;
    }

    /**
     * Multiplies the current scale, so every call compounds: a scale of 1, a drink multiplier of
     * 1.1 and a new-art multiplier of 0.9 give 0.99, and the story map factor applies on top.
     */
    public final void applyContainerScale(String food) {
        // Apply Cafe Drinks scale
        float scaleMultiplier = CafeFoodScaleMultipliers.getContainerScale(food);
        // Apply the new-level art multiplier when active
        if (Game.isNewArtForLevel()) {
            scaleMultiplier *= NewLevelsArtConfig.containerScaleMultiplier;
        }

        if (ViewGameplay2.getInstance() != null) {
            scaleMultiplier *= ViewGameplay2.getInstance().cafeStoryMap.getContainerScale();
        }

        setScale(getScaleX() * scaleMultiplier);
    }

    @Override
    public void onCreatedAllObjects2() {
        super.onCreatedAllObjects2();
        if (foodName != null) {
            applyContainerScale(foodName);
        }
    }

    /**
     * Writes the drink point into the caller's Point instead of allocating one.
     */
    public void copyPositionTo(Point dst) {
        dst.x = drinkX;
        dst.y = drinkY;
    }

    @Override
    public void parseAnimToSet(String value) {
        // The value must have the form name*count with an integer count, which is passed to
        // setAnimation as its third argument.
        String animToSet[] = value.split("\\*");
        currentAnim = PlatformService.stringToId(animToSet[0]);
        animation.setAnimation(currentAnim,true,Integer.parseInt(animToSet[1]));
        // For entry animations, two extra updates advance the skeleton before the first regular
        // frame.
        if(value.contains("entry")){
            animation.update();
            animation.update();
        }
    }

    /**
     * On a null resource or a failed load, animation stays unset and the exception is printed only
     * under verbose logging.
     */
    public void loadAnimation(SkeletonResources resource) {
        if(resource==null)return;
        try {
             animation = new SkeletonAnimation(this, new SpineSkeleton(this, resource));
             animation.spineSkeleton.skeletonPath = resource.name;
        } catch (Exception e) {
            if (Game.isVerboseLogging)
                e.printStackTrace();
        }
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {}

    @Override
    public void update() {
        // Near the right or top camera edge the player stands at an offset from the container
        if(position.x>CameraController.getLeft()+ CameraController.getWidth()*CafeFoodContainer.rightEdgeRatio && position.y>CameraController.getTop()+ CameraController.getHeight()*CafeFoodContainer.topEdgeRatio){
            drinkX=position.x+CafeFoodContainer.cornerOffsetX;
            drinkY = position.y+CafeFoodContainer.cornerOffsetY;
        }
        else if(position.x>CameraController.getLeft()+ CameraController.getWidth()*CafeFoodContainer.rightEdgeRatio){
            drinkX=position.x+CafeFoodContainer.sideOffsetX;
            drinkY = position.y+CafeFoodContainer.sideOffsetY;
        }

        else if (position.y>CameraController.getTop()+ CameraController.getHeight()*CafeFoodContainer.topEdgeRatio){
            drinkX=position.x+CafeFoodContainer.topOffsetX;
            drinkY = position.y + CafeFoodContainer.stackOffsetY;
        }
        else{
            drinkX=position.x;
            drinkY = position.y;
        }

        // Booster names are checked only while targetCount is still 1, because once it is 2 it
        // stays there.
        if(targetCount==1)checkBoosterNames();
        // Keep each tray order on its slot bone
        for (int i = 0; i < slots.size(); i++) {
            slots.get(i).updateOrderScale();
        }


        applyBoosterAnim();

        // With fast cook purchased, the level multiplier is either replaced or multiplied: level
        // 1.5 and fast cook 2 give 2 when set directly, otherwise 3.
        float speedMultiplier = Game.getDrinkContainerSpeedMultiplier(LevelInfo.getCurrentLevel().getLevelNumber());

        // Apply fast cook multiplier if purchased
        speedMultiplier *= 1.0f;
        if (QuickShop.isItemPurchased(QuickShop.fastCookId)) {
            if (Game.setFastCookDeltaTimeDirectly) {
                speedMultiplier = Game.fastCookSpeedMultiplier;
            } else {
                speedMultiplier *= Game.fastCookSpeedMultiplier;
            }
        }

        if (foodTimer != null) {
            // Stopping the timer lets the spawn check below restart it in the same frame if
            // another order is still wanted.
            if (foodTimer.advance(speedMultiplier)) {
                foodTimer.stop();
                currentOrder.state = 3;
                currentOrder.playFinish();

                SoundManager.playSoundEffect(2291, false);
            }
        }

        // With targetCount 2, the second order starts cooking in the frame the first one finishes.
        if (servedCount<targetCount&&foodTimer != null) {
            if (!foodTimer.isRunning()) {
                foodTimer.start();
                spawnOrder();
            }
        }


        // The root bone scale is reapplied every frame so the skeleton matches the object scale
        // set by applyContainerScale.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX()); //Scaling Function

        animation.update();
        collision.update();
    }

    public final void spawnOrder() {
        // The order starts at the container position, 20 draw layers above it, in state 9;
        // updateOrderScale then moves it onto its slot bone.
        CafeFoodOrder order = CafeFoodOrder.create(foodName,position, baseDrawOrder+20, 9);
        order.applyContainerScale();
        servedCount++;
        // A free slot exists here: spawning needs servedCount below targetCount, which is at most
        // 2, and two slots were built.
        DrinkSlot slot = getFreeSlot();
        slot.setOrder(order);
        currentOrder = order;
        // Attaching under the spine slot draws the order at that slot's place in the draw order,
        // so it must be detached before it is handed to the player or an assistant.
        Slot parentSlot = slot.slotRef;
        if (parentSlot != null) {
            order.addSlotChild(parentSlot, order);
        }
        order.animation.update();
        order.animation.update();
    }

    /**
     * Returns the first slot whose order is in state 3, or null when nothing is ready.
     */
    public DrinkSlot getReadySlot() {
        for (int i = 0; i < slots.size(); i++) {
            DrinkSlot s = slots.get(i);
            if (s.order != null && s.order.state == 3) {
                return s;
            }
        }
        return null;
    }

    /**
     * Returns the first empty slot, or null when every slot holds an order.
     */
    public DrinkSlot getFreeSlot() {
        for (int i = 0; i < slots.size(); i++) {
            DrinkSlot s = slots.get(i);
            if (s.order == null) {
                return s;
            }
        }
        return null;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraMoved) {
        if(hide)return;

        SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraMoved);
        if (foodTimer != null && foodTimer.isRunning()) {
            paintTimer(polyBatch, cameraMoved, BitmapCacher.timerBgGreenBitmap, BitmapCacher.timerRingGreenBitmap, BitmapCacher.timerFgGreenBitmap, foodTimer);
        }

        collision.paint(polyBatch,cameraMoved);
        // Debug lines link the drink point to the container and mark the right and top thresholds
        // update uses.
        if (Debug.drawDebug) {
            Bitmap.drawLine(polyBatch, drinkX, drinkY, position.x, position.y, 3, 0, 255, 0, 255, cameraMoved);
            Bitmap.drawLine(polyBatch, CameraController.getLeft()+ CameraController.getWidth()*CafeFoodContainer.rightEdgeRatio, CameraController.getTop(), CameraController.getLeft()+ CameraController.getWidth()*CafeFoodContainer.rightEdgeRatio, CameraController.getY()+ CameraController.getHeight(), 3, 0, 255, 0, 255, cameraMoved);
            Bitmap.drawLine(polyBatch, CameraController.getLeft(), CameraController.getTop()+ CameraController.getHeight()*CafeFoodContainer.topEdgeRatio, CameraController.getLeft()+ CameraController.getWidth(), CameraController.getTop()+ CameraController.getHeight()*CafeFoodContainer.topEdgeRatio, 3, 0, 255, 0, 255, cameraMoved);
        }

    }
    @Override
    public void animationEvent(int trackIndex, float value, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // After the one-shot touch animation, the container goes back to currentAnim.
        if(trackIndex==touchAnimId){
            animation.setAnimation(currentAnim,false,-1);
        }
    }

    @Override
    public void onClick(float x, float y) {
        standBone.getWorldX();
        standBone.getWorldY();
        GamePlayInfo.getPlayer().addDestination(drinkX,drinkY,this,true,position.x,position.y);
        animation.setAnimation(touchAnimId,false,1);
    }
    public final void clearReadyDrink() {
        if(servedCount <= 0) return;
        removeReadyDrink();
    }

    /**
     * If the player's hands are full, it returns outside the tutorial; in the tutorial discarding
     * is switched off, and if the player still cannot take an order, the hand points at the dust
     * bin. Otherwise the first ready order is detached, given to the player and its slot cleared.
     */
    private void removeReadyDrink() {
        if (!GamePlayInfo.getPlayer().canTakeOrder()) {
            if (!TutorialHand.getInstance().active) return;
            GamePlayInfo.getPlayer().setDiscarding(false);
        }
        if (GamePlayInfo.getPlayer().canTakeOrder()) {
            DrinkSlot slot = getReadySlot();
            if (slot != null) {
                slot.order.disconnectFromSlotParent();
                GamePlayInfo.getPlayer().pickUpOrder(slot.order);
                slot.clear();
                servedCount--;
            }
        } else {
            TutorialHand.getInstance().pointAtDustBin();
        }
    }

    @Override
    public void onExternalEvent(int id, GameEntity e) {
        super.onExternalEvent(id, e);

        // Event 622 goes through the player checks in clearReadyDrink; event 633 casts the sender
        // to PlayerAssistant and hands it the ready order directly.
        if(id==622){
            clearReadyDrink();
        }
        else if(id==633) {
            PlayerAssistant pa = (PlayerAssistant) e;

            DrinkSlot slot = getReadySlot();
            if (slot != null) {
                slot.order.disconnectFromSlotParent();
                pa.assignOrder(slot.order);
                slot.clear();
                servedCount--;
            }
        }
    }

    /**
     * Bone coordinates are moved into screen space by subtracting the camera offset; the three
     * images are centred on timerBone with its world scale and the container rotation.
     */
    private void paintTimer(PolygonSpriteBatch polyBatch, Point cameraMoved, Bitmap back, Bitmap bar, Bitmap top, Timer timer) {

        float xx = timerBone.getWorldX();
        float yy = timerBone.getWorldY();

        xx -= cameraMoved.x;
        yy -= cameraMoved.y;
        float angle = rotation;
        float scaleX = timerBone.getWorldScaleX();
        float scaleY = timerBone.getWorldScaleY();

        // The recorder works in world coordinates, so the camera offset is added back
        Bitmap.drawRotated(polyBatch, back, xx - back.getWidth() / 2, yy - back.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, 255, back.getWidth() / 2, back.getHeight() / 2, angle, scaleX, scaleY);
        RIGamePlayRecorder.recordBitmap(back, xx + cameraMoved.x - back.getWidth() / 2, yy - back.getHeight() / 2 + cameraMoved.y, scaleX, scaleY,  angle, back.getWidth() / 2, back.getHeight() / 2);
        // The sweep shrinks as the timer runs: 30 of 120 frames leaves 360 - 90 = 270 degrees,
        // starting from 90.
        Bitmap.drawRadialBar(polyBatch, bar, (int) (xx - (bar.getWidth() / 2)), (int) (yy - (bar.getHeight() / 2)), 360 - (timer.getFrames() / timer.getDuration()) * 360f, 90, scaleX, scaleY, 255, 195, 255, 255);
        Bitmap.drawRotated(polyBatch, top, xx - top.getWidth() / 2, yy - top.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, 255, top.getWidth() / 2, top.getHeight() / 2, angle, scaleX, scaleY);
        RIGamePlayRecorder.recordBitmap(top, xx + cameraMoved.x - top.getWidth() / 2, yy - top.getHeight() / 2 + cameraMoved.y ,scaleX ,scaleY ,  angle, top.getWidth() / 2, top.getHeight() / 2);
        // Records frames against duration as text 60 units above the top image.
        RIGamePlayRecorder.recordText("T': "+timer.getFrames() + "/" + timer.getDuration(),xx + cameraMoved.x - top.getWidth() / 2 ,yy + cameraMoved.y - top.getHeight() / 2 - 60  , 2, 6);

    }


    /**
     * Runs every frame: each purchased booster for this food sets its looping animation as
     * currentAnim, and later list entries win.
     */
    public final void applyBoosterAnim() {
        for (int j = 0; j < QuickShopDrinkBoosterNames.boosterList.size(); ++j) {
            if (QuickShop.isItemPurchased(QuickShopDrinkBoosterNames.boosterList.get(j).boosterId) && foodName.equals(QuickShopDrinkBoosterNames.boosterList.get(j).foodName)) {
                int anim = QuickShopDrinkBoosterNames.boosterList.get(j).containerAnim;
                currentAnim = anim;
                animation.setAnimation(anim, true, -1);
            }
        }
    }

    /**
     * Matches purchased QuickShop names by case-insensitive substring, so a name such as
     * extraCoffee contains coffee and raises targetCount to 2.
     */
    public final void checkBoosterNames(){
        quickShopNames.clear();
        QuickShop.collectPurchasedNames(quickShopNames);
        for (int i = 0; i < quickShopNames.size(); i++) {

            if(quickShopNames.get(i).toLowerCase().contains(foodName.toLowerCase())){
                targetCount=2;
            }
        }
    }

    /**
     * Matches the exact food name, and milkshake also matches an entry spelled milkShake; returns
     * -1 when nothing matches.
     */
    public static int getDrinkIdByName(String drinkName) {
        for (int i = 0; i < QuickShopDrinkBoosterNames.boosterList.size(); i++) {
            QuickShopDrinkBoosterNames listItem = QuickShopDrinkBoosterNames.boosterList.get(i);
            if (drinkName.equals(listItem.foodName)) {
                return listItem.boosterId;
            } else if (drinkName.equals("milkshake")) {
                if (listItem.foodName.equals("milkShake")) {
                    return listItem.boosterId;
                }
            }
        }
        return -1;
    }
    /**
     * Reverse of getDrinkIdByName: returns the food name of the first booster with this id, or
     * null.
     */
    public static String getDrinkNameById(int drinkId) {
        for (int i = 0; i < QuickShopDrinkBoosterNames.boosterList.size(); i++) {
            QuickShopDrinkBoosterNames listItem = QuickShopDrinkBoosterNames.boosterList.get(i);
            if (listItem.boosterId == drinkId) {
                return listItem.foodName;
            }
        }
        return null;
    }
}
