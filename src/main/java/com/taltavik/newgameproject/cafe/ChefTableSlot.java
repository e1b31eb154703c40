/*
 * Holds one plated food item waiting on the chef's counter, counting how many identical servings
 * are stacked there and letting the player or an assistant collect them. setFood fills the slot
 * and raises the count, then plays the impact animation either at once or after an instant-cook
 * VFX finishes, and animationStateComplete then settles on idle smoke. A tap sends the player
 * toward the touch bone, and external events 622 and 633 hand a new CafeFoodOrder to the player or
 * assistant and call releaseOne, which blanks the slot once the count reaches zero. The blank
 * animation doubles as the empty marker that renderSlot and renderCount check, and update applies
 * foodScale to the root bone every frame.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.DestinationPoint;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerAssistant;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ChefTableSlot extends GameObject {
    public DestinationPoint destinationPoint;
    public int slotIndex;
    public String foodName;
    public int idleSmokeVfxId;
    public int impactVfxId;
    public float foodScale;
    public Bone timerBone;
    public Bone touchBone;
    /**
     * Number of servings stacked in this slot; setFood adds one and each hand-off to a player or
     * assistant removes one.
     */
    public int occupancy = 0;
    public boolean ready = false;

    /**
     * Starts on the blank animation, which renderSlot and renderCount treat as empty, so a new
     * slot draws nothing until setFood runs.
     */
    public ChefTableSlot(float drawOrderFactor) {
        super(373);
        animation = new SkeletonAnimation(this, BitmapCacher.foodOrderSkeleton);
        animation.setAnimation(CafeFoodOrder.blankAnim, false, -1);
        timerBone = animation.spineSkeleton.skeleton.findBone("timerBone");

        // Off desktop the collision box is built with offsets of -30 and -35 instead of 0; the
        // bounds offset of -25 on y matches the 25-unit drop used when painting destinationPoint
        // in renderSlot.
        int offsetX = PlatformService.isDesktop() ? 0 : 30;
        int offsetY = PlatformService.isDesktop() ? 0 : 35;
        collision = new CollisionAABB(this, -offsetX, -offsetY);
        collision.bounds.setOffset(0f, -25);

        drawOrder = drawOrderFactor;
        baseDrawOrder = drawOrderFactor;
    }

    /**
     * Builds the slot and adds it to the PolygonMap entity list; onAwake is where it registers
     * with CafeChef.
     */
    public static ChefTableSlot create(float drawOrderFactor) {
        ChefTableSlot chefTableSlot = new ChefTableSlot(drawOrderFactor);
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), chefTableSlot, null);
        return chefTableSlot;
    }

    public void setFood(String foodName) {
        this.foodName = foodName;
        // Animation ids are built by suffixing the food name, so a food named soup looks up
        // soup_idle_smoke and soup_impact.
        idleSmokeVfxId = PlatformService.stringToId(foodName + "_idle_smoke");
        impactVfxId = PlatformService.stringToId(foodName + "_impact");
        foodScale = getFoodScale(foodName);
        occupy();
        // With instant cook on, the slot stays hidden while the VFX plays, and onVFXComplete shows
        // it and plays the impact; if createVFX returns null, hide is false and the impact plays
        // at once.
        if (GamePlayInfo.getPlayer().isInstantCookActive()) {
            float xPosition = Utility.screenToGameX(position.x);
            float yPosition = Utility.screenToGameY(position.y);
            VFX vfx = VFX.createVFX(VFX.INSTANT_COOK_FOOD, xPosition, yPosition, 1, this);
            hide = vfx != null;
            if (!hide) playImpact();
        } else playImpact();
    }

    public void setReady() {
        this.ready = true;
    }

    /**
     * Once the count drops to zero or below, the slot forgets its food and returns to the blank
     * animation, which stops both render methods from drawing it.
     */
    public void releaseOne() {
        occupancy--;
        if (occupancy <= 0) {
            foodName = null;
            animation.setAnimation(CafeFoodOrder.blankAnim, false, -1);
        }
    }

    /**
     * Example: a JSON scale of 1.0 and a chef multiplier of 2 give 1.0 * 2 * 0.23 = 0.46. The name
     * must be a key of CafeJsonInfo.foodInfoByName, because info is read without a null check.
     */
    public final float getFoodScale(String foodName) {
        CafeFoodInfo info = CafeJsonInfo.foodInfoByName.get(foodName);
        return (info.scale) * CafeFoodScaleMultipliers.getChefFoodScale(foodName) * 0.23f;
    }

    public String getFoodName() {
        return foodName;
    }

    public void occupy() {
        occupancy++;
    }

    // Draws the stacked-count badge at the timer bone when more than one item waits here
    public void renderCount(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!hide && animation.currentAnimation != CafeFoodOrder.blankAnim && occupancy > 1) {
            float xPos = timerBone.getWorldX();
            float yPos = timerBone.getWorldY();
            // The badge is drawn at 0.6 scale and shifted back by half its scaled size so it is
            // centred on the bone; a 40-pixel-wide bitmap moves left by 40 * 0.6 / 2 = 12.
            Bitmap.drawScaled(polygonSpriteBatch, BitmapCacher.foodCountBitmap, xPos - BitmapCacher.foodCountBitmap.getWidth() * 0.6f / 2 - point.x, yPos - BitmapCacher.foodCountBitmap.getHeight() * 0.6f / 2 - point.y, 0.6f);
            Game.font3Asset.drawScaled(polygonSpriteBatch, occupancy + "", xPos - point.x, yPos - point.y, 0.6f);
        }
    }

    public void renderSlot(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!hide && animation.currentAnimation != CafeFoodOrder.blankAnim) {
            SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
            collision.paint(polygonSpriteBatch, point);
            // destinationPoint is set by onClick and cleared when event 622 arrives, so the marker
            // shows only while the player is on the way.
            if(destinationPoint != null){
                destinationPoint.paint(polygonSpriteBatch, position.x, position.y - 25f);
            }
            if (Debug.topLevelDebug) drawPosition(polygonSpriteBatch, point);
        }
    }

    @Override
    public void update() {
        // Setting the root bone scale before animation.update lets this frame's pose use
        // foodScale, which stays 0 until setFood runs.
        animation.spineSkeleton.skeleton.getRootBone().setScale(foodScale);
        animation.update();
        collision.update();
        collision.bounds.expandBy(50, 50);
    }

    @Override
    public void resetGameObject() {

    }

    public final void playIdleSmoke() {
        animation.setAnimation(idleSmokeVfxId, false, -1);
    }

    public void playImpact() {
        animation.setAnimation(impactVfxId, false, 1);
    }

    public void playPickup() {
        animation.setAnimation(CafeFoodOrder.touchAnim, false, 1);
    }

    @Override
    public void animationEvent(int index, float time, String event) {

    }

    @Override
    public void animationStateComplete(int stateIndex) {
        if (stateIndex == CafeFoodOrder.touchAnim) {
            playIdleSmoke();
        } else if (stateIndex == impactVfxId) {
            playIdleSmoke();
        }
    }

    @Override
    public void onAwake() {
        super.onAwake();
        CafeChef chef = CafeChef.getInstance();
        chef.addTableSlot(this);
    }

    @Override
    public void onClick(float xPos, float yPos) {
        // The walk target is the touch bone converted to game coordinates; the returned
        // DestinationPoint is kept for painting until the player arrives.
        float boneX = Utility.screenToGameX(touchBone.getWorldX());
        float boneY = Utility.screenToGameY(touchBone.getWorldY());
        destinationPoint = GamePlayInfo.getPlayer().addDestinationPoint(boneX, boneY, this, true, -9999, -9999);
        // A tap on an empty slot still sends the player, but only a filled slot plays the pickup
        // animation.
        if (foodName != null) {
            playPickup();
        }
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity entity) {

        super.onExternalEvent(eventId, entity);
        // An empty slot ignores every event except 633, which sends the assistant back through
        // resetToChefSlot.
        if (foodName == null) {
            if (eventId == 633) {
                ((PlayerAssistant) entity).resetToChefSlot();
            }
            return;
        }
        switch (eventId) {
            // player reached the slot
            case 622:
                Player player = GamePlayInfo.getPlayer();
                destinationPoint = null;
                // If the player cannot take an order, nothing is released and the tutorial hand
                // points at the dust bin instead.
                if (player.canTakeOrder()) {
                    CafeFoodOrder foodOrder = CafeFoodOrder.create(foodName, position, drawOrder, 6);
                    foodOrder.playSmoke();
                    player.pickUpOrder(foodOrder);
                    foodOrder.applyHandScale();
                    releaseOne();
                } else {
                    TutorialHand.getInstance().pointAtDustBin();
                }
                break;
            // assistant reached the slot
            case 633:
                // Unlike case 622, the assistant path has no capacity check and always releases
                // one serving.
                PlayerAssistant assistant = (PlayerAssistant) entity;
                CafeFoodOrder foodOrder = CafeFoodOrder.create(foodName, position, drawOrder, 6);
                foodOrder.playSmoke();
                assistant.assignOrder(foodOrder);
                releaseOne();
                break;
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int vfxFxId) {
        // Any finished VFX shows the slot again and plays the impact, completing the instant-cook
        // path started in setFood.
        hide = false;
        playImpact();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
    }

    @Override
    public void delayedUpdate() {
    }
}
