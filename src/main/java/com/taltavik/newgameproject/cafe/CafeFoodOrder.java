/*
 * Represents one food order tied to a CafeTable: it holds the ordered food's CafeFoodInfo, draws
 * either its own order skeleton or a chef skeleton, and runs timed behaviours. The item
 * constructor first runs the no-argument constructor, which loads skeletons and builds three
 * timers from level values or remote config overrides, then looks up the food and its animation
 * ids. Each update() polls the timers to swap the food or toggle blinking, calls refreshOrder() to
 * start or reset the chef display from the selected cafe table, and rescales the skeleton by
 * vertical position. deliverToCustomer() ends the cycle, and when the tick animation completes the
 * order is handed back to the customer.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CafeFoodOrder extends GameObject {
    /**
     * Stage codes as used below: 0 and 1 are skipped by drawSkeleton, only 3 and 9 are drawn by
     * paint, and 8 is set on delivery; like 5, it stops refreshOrder from changing anything.
     */
    public int state;
    public boolean skipPaint;
    public CafeTable table;
    public CafeCustomer customer;
    public float baseScale;
    public CafeFoodInfo info;
    /**
     * Set once in the constructor as the food's category times the remote food cost multiplier,
     * truncated by the int cast: category 3 with multiplier 1.5 gives 4.
     */
    public int totalCost;
    public int idleAnim;
    public int fillingAnim;
    public int impactAnim;
    public int finishAnim;
    public int idleSmokeAnim;

    public static final int tick2Anim = PlatformService.getAnimationId("tick2");
    public static final int tickAnim = PlatformService.getAnimationId("tick");
    public static final int blankAnim = PlatformService.getAnimationId("blank");
    public static final int touchAnim = PlatformService.getAnimationId("touch");

    public static int hideFoodAnim = PlatformService.getAnimationId("hideFood");
    public static int magician1Anim = PlatformService.getAnimationId("magician1");
    public static int magician2Anim = PlatformService.getAnimationId("magician2");
    public static int magician3Anim = PlatformService.getAnimationId("magician3");

    public SpineSkeleton chefSkeleton;

    /**
     * These timers drive update(): primaryTimer swaps the ordered food, while secondaryTimer and
     * tertiaryTimer hand off to each other to toggle blinking.
     */
    public Timer primaryTimer;
    public Timer secondaryTimer;
    public Timer tertiaryTimer;

    public float distanceScale;

    public boolean chefActive;
    /**
     * When true, or when chefActive is false, both draw paths show the order skeleton instead of
     * the chef skeleton.
     */
    public boolean blinking;
    public boolean isOrdering;
    /**
     * The last stage passed to setStage; resetOrder replays it, so that stage's timers and chef
     * animation come back after the chef display is reset.
     */
    public int pendingState;
    public boolean done;

    public CafeFoodOrder() {
        super(371);

        BitmapCacher.loadFoodSkeletons();

        animation = new SkeletonAnimation(this, BitmapCacher.foodOrderSkeleton);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);

        chefSkeleton = new SpineSkeleton(this, BitmapCacher.specialFoodSkeleton);

        searchForFootBone();

        // Level defaults come first; each is replaced below when its remote config value is not
        // the "---" marker, and that value is parsed as a float.
        primaryTimer = new Timer(GamePlayInfo.getLevelSpeed());
        secondaryTimer = new Timer(GamePlayInfo.getLevelMinSpeed());
        tertiaryTimer = new Timer(GamePlayInfo.getLevelDuration());

        String s_in = (String) Game.randomFoodChangeTimeRange.getValue();
        if (!s_in.equals("---")) {
            primaryTimer = new Timer(Float.parseFloat(s_in));
        }
        s_in = (String) Game.hideFoodShowTimeRange.getValue();
        if (!s_in.equals("---")) {
            secondaryTimer = new Timer(Float.parseFloat(s_in));
        }
        s_in = (String) Game.hideFoodHideTimeRange.getValue();
        if (!s_in.equals("---")) {
            tertiaryTimer = new Timer(Float.parseFloat(s_in));
        }

    }

    /**
     * Builds the order through the item constructor and adds it to the entity list of the shared
     * PolygonMap instance before returning it.
     */
    public static CafeFoodOrder create(String item, Point position, float dO, int state) {
        Debug.logInfo("Creating food order: " + item);
        CafeFoodOrder foodOrder = new CafeFoodOrder(item, position, dO, state);
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), foodOrder, null);
        return foodOrder;
    }

    // Grows from 1 to 1.5 as the order moves between the camera's top and bottom bounds.
    private float getDistanceScale() {
        if(position.y<com.taltavik.gamemanager.camera.CameraController.getTop()){
            return 1f;
        }else if(position.y> CameraController.getTop() && position.y< CameraController.getBottom()){
            // Example: top 100, bottom 500 and y 300 give range 400, pos 200, ratio 0.5 and a
            // scale of 1.25.
            float range = CameraController.getBottom()- CameraController.getTop();
            float pos = position.y- CameraController.getTop();
            float ratio = pos/range;
            return 1f+(ratio/2);
        }else if(position.y>= CameraController.getBottom()){
            return 1.5f;
        }
        // Reached only when y equals the top exactly.
        return 1f;
    }

    public final void refreshOrder() {
        // Delivered orders (state 8), state 5 and orders with no table ignore table selection;
        // update() calls this every frame, so these checks run every frame.
        if (state == 8 || state == 5 || table == null) {
            return;
        }
        if (GamePlayInfo.getCafeTable() == table) {
            return;
        }

        // Selecting another table starts the chef display. Clearing the selection resets only an
        // order that was started, so resetOrder does not replay setStage and restart timers on
        // every frame.
        if (GamePlayInfo.getCafeTable() != null) {
            startOrder();
        } else if (GamePlayInfo.getCafeTable() == null && isOrdering) {
            resetOrder();
        }
    }

    /**
     * Draws random names from CafeFoodContainer up to 20 times and returns the first food whose
     * level differs from currentFood's. Because level is each entry's 1-based position in the food
     * file, any other entry qualifies. If all 20 draws repeat the current food it returns null,
     * and update() then keeps the current food.
     */
    public final CafeFoodInfo pickOtherFood(CafeFoodInfo currentFood) {
        int retry = 0;
        while (true) {
            if (++retry > 20) return null;
            String movedItem = CafeFoodContainer.chooseFood();
            CafeFoodInfo foodInfo = CafeJsonInfo.foodInfoByName.get(movedItem);
            if (foodInfo.level != currentFood.level) {
                return foodInfo;
            }
        }
    }

    public final boolean isMagicianAnim(int anim) {
        return anim == magician1Anim || anim == magician2Anim || anim == magician3Anim;
    }

    public boolean isDone() {
        return done;
    }

    public void drawSkeleton(PolygonSpriteBatch patchBatch, Point cameraPosition) {
        if (hide) return;
        // States 0 and 1 and the skipPaint flag hide the order; the chef skeleton replaces the
        // food skeleton only while the chef is active and not blinking.
        if (state == 0 || state == 1 || skipPaint) return;

        if (!blinking && chefActive) {
            SpineSkeleton.drawAtPoint(patchBatch, chefSkeleton.skeleton, cameraPosition);
        } else {
            SpineSkeleton.drawAtPoint(patchBatch, this.animation.spineSkeleton.skeleton, cameraPosition);
        }

        if (Debug.topLevelDebug) {
            Bitmap.drawTextCentered(patchBatch, info.name, position.x, position.y, cameraPosition);
        }
    }

    /**
     * Ids are looked up from the food name plus a suffix, so info must be set first; update()
     * calls this again after swapping the food.
     */
    public final void loadAnimNames() {
        fillingAnim = PlatformService.getAnimationId(info.name + "_filling");
        idleAnim = PlatformService.getAnimationId(info.name + "_idle");
        impactAnim = PlatformService.getAnimationId(info.name + "_impact");
        finishAnim = PlatformService.getAnimationId(info.name + "_finish");
        idleSmokeAnim = PlatformService.getAnimationId(info.name + "_idle_smoke");
    }

    public final void playStateAnim(int state) {
        // Stage 9 starts the filling animation and any other stage starts idle; when filling
        // completes, animationStateComplete falls through to idle.
        if (state != 9) {
            playIdle();
        } else {
            animation.setAnimation(fillingAnim, false, 1);
        }
    }

    public void playFinish() {
        animation.setAnimation(finishAnim, false, 1);
    }

    public void playIdle() {
        animation.setAnimation(idleAnim, false, -1);
    }

    public void setPosition(float x, float y) {
        position.set(x, y);
    }

    public void startOrder() {
        isOrdering = true;
        chefActive = true;
        blinking = false;
        // refreshOrder calls this every frame while another table is selected, so a magician loop
        // that is already running is kept rather than restarted.
        if (isMagicianAnim(chefSkeleton.currentAnimation)) {
            return;
        }

        // Values 0 to 2 each pick one of three magician loops; any other value leaves the chef
        // animation as it is.
        switch (PlatformService.getRandom(3)) {
            case 0:
                chefSkeleton.setAnimationLoop(magician1Anim, true);
                break;
            case 1:
                chefSkeleton.setAnimationLoop(magician2Anim, true);
                break;
            case 2:
                chefSkeleton.setAnimationLoop(magician3Anim, true);
                break;
        }
    }

    public void applyContainerScale() {
        float drinkScale = CafeFoodScaleMultipliers.getDrinkScale(info.name);
        setScale(baseScale * drinkScale);
    }
    public void applyHandScale() {
        float playerHandScale = CafeFoodScaleMultipliers.getPlayerHandScale(info.name);
        setScale(baseScale * playerHandScale);
    }

    public void playSmoke() {
        animation.setAnimation(idleSmokeAnim, false, -1);
    }

    /**
     * Every stage is recorded in pendingState, but only stages 1, 2 and 3 have side effects here.
     * Stage 2 shows the chef's hideFood loop and starts tertiaryTimer, which begins the blink
     * hand-off in update().
     */
    public void setStage(int state) {
        pendingState = state;
        if (state == 1) {
            chefActive = false;
        } else if (state == 3) {
            primaryTimer.start();
        } else if (state == 2) {
            chefActive = true;
            blinking = false;
            chefSkeleton.setAnimationLoop(hideFoodAnim, true);
            tertiaryTimer.start();
        }
    }

    public void deliverToCustomer(CafeCustomer customer, boolean delivered) {
        // State 8 makes refreshOrder ignore later table changes. Stopping all three timers ends
        // food swaps and blinking, and with chefActive false both draw paths use the order
        // skeleton, so the tick animation is visible.
        state = 8;
        this.customer = customer;
        if (delivered) {
            animation.setAnimation(tick2Anim, false, 1);
        } else {
            animation.setAnimation(tickAnim, false, 1);
        }
        primaryTimer.stop();
        secondaryTimer.stop();
        tertiaryTimer.stop();
        chefActive = false;
        blinking = true;
    }

    /**
     * Checks primary, then tertiary, then secondary, and returns the first one running, or null
     * when none is.
     */
    public Timer getActiveTimer() {
        if (primaryTimer != null && primaryTimer.isRunning()) {
            return primaryTimer;
        } else if (tertiaryTimer != null && tertiaryTimer.isRunning()) {
            return tertiaryTimer;
        } else if (secondaryTimer != null && secondaryTimer.isRunning()) {
            return secondaryTimer;
        } else {
            return null;
        }
    }

    public void resetOrder() {
        isOrdering = false;
        chefActive = false;
        blinking = false;
        if (pendingState != 0) {
            setStage(pendingState);
        }
    }

    @Override
    public void animationStateComplete(int anim) {
        // Tick completion blanks the order and notifies the customer stored by deliverToCustomer,
        // which must have run first. Impact or touch completion moves to the smoke idle, finish
        // completion starts nothing new, and any other completion, such as filling, returns to
        // idle.
        if (anim == tickAnim || anim == tick2Anim) {
            animation.setAnimation(blankAnim, false, -1);
            customer.onOrderDelivered(this);
        } else if (anim == impactAnim || anim == touchAnim) {
            playSmoke();
        } else if (anim != finishAnim) {
            playIdle();
        }
    }


    @Override
    public void animationEvent(int trackIndex, float value, String name) {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Only stages 9 and 3 are drawn here; drawSkeleton draws every stage except 0 and 1.
        if (!(state == 9 || state == 3)) return;

        if (!blinking && chefActive) {
            SpineSkeleton.drawAtPoint(polygonSpriteBatch, chefSkeleton.skeleton, point);
        } else {
            SpineSkeleton.drawAtPoint(polygonSpriteBatch, this.animation.spineSkeleton.skeleton, point);
        }
    }

    @Override
    public String toString() {
        return super.toString() + info.name;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {

        // A primaryTimer tick swaps to a different food, reloads its animation ids and rescales it
        // to its JSON scale times the order bubble multiplier. Slots are reset to the setup pose
        // first, so slot changes made by the old food's animations are cleared.
        if (primaryTimer.tickFrame()) {
            CafeFoodInfo newInfo = pickOtherFood(info);
            if (newInfo != null) {
                animation.spineSkeleton.skeleton.setSlotsToSetupPose();
                info = newInfo;
                loadAnimNames();
                baseScale = info.price;
                float bubbleScale = CafeFoodScaleMultipliers.getOrderBubbleScale(info.name);
                setScale(baseScale * bubbleScale);
                playIdle();
                // When the new food's produceType is cook, Player is also asked to discard surplus
                // food for this order.
                if (info.texturePath.equals("cook")) {
                    GamePlayInfo.getPlayer();
                    Player.discardSurplusFood(this, GamePlayInfo.getPlayer());
                }

                VFX.createVFX(VFX.RANDOM_FOOD, position.x, position.y, false, 1, this);
            }
        }
        // The two timers alternate: whichever fires flips blinking, stops itself and starts the
        // other, so blinking keeps toggling until deliverToCustomer stops both.
        if (this.secondaryTimer.tickFrame()) {
            VFX.createVFX(VFX.RANDOM_FOOD, position.x, position.y, false, 1, this);
            blinking = !blinking;
            secondaryTimer.stop();
            tertiaryTimer.start();
        }
        if (tertiaryTimer.tickFrame()) {
            VFX.createVFX(VFX.RANDOM_FOOD, position.x, position.y, false, 1, this);
            blinking = !blinking;
            tertiaryTimer.stop();
            secondaryTimer.start();
        }
        refreshOrder();

        // The root bone scale is rebuilt from getScaleX() every frame, so the distance factor
        // multiplies the current object scale instead of compounding from frame to frame.
        distanceScale = getDistanceScale();
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX() * distanceScale);
        animation.update();
        collision.update();

        // The chef skeleton follows the order's position only while the chef is shown.
        if (chefActive) {
            chefSkeleton.skeleton.setX(position.x);
            chefSkeleton.skeleton.setY(position.y);
            chefSkeleton.update();
        }
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Runs the base constructor first and then looks up the food by name; loadAnimNames, the cost
     * and the scale all read info. baseScale keeps the JSON scale, so later multipliers are
     * applied to it rather than stacked on each other.
     */
    public CafeFoodOrder(String item, Point pos_in, float dO, int baseAnim_in) {
        this();
        info = CafeJsonInfo.foodInfoByName.get(item);
        if (!Game.isReleaseBuild && info == null) {
            PlatformService.showMessage("ERROR", "Food not found: " + item);
        }
        loadAnimNames();
        totalCost = (int) (info.category * (Float) Game.foodCostMultiplierRange.getValue());

        playStateAnim(baseAnim_in);
        state = baseAnim_in;
        position.copyFrom(pos_in);
        baseDrawOrder = dO;
        drawOrder = dO;
        setScale(info.price);
        baseScale = info.price;
    }
}
