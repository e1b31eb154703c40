/*
 * A cooking pot entity that holds one cooked dish, tracks how many portions it holds, and hands
 * them out. startEffect loads a dish's animations and scale and adds a portion, playing an impact
 * animation right away or after an instant-cook effect ends. External events then move a portion
 * to a customer or to the player's hand, and each handoff calls release, which blanks the pot once
 * its count reaches zero. The draw methods show the skeleton, an optional destination marker and a
 * count badge, but only while the pot is visible and not on the blank animation.
 */
package tutorial;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.ability.Customer;
import app.ability.DestinationMarker;
import app.ability.Player;
import app.flow.GameFlow;
import collision.BoundingBox;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.EntityFactory;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import util.GameUtils;

public class CookingPot extends Entity {
    public Bone timerBone;
    public DestinationMarker overlay;
    public Bone destinationBone;
    public int state;
    public String animationName;
    public float scale;
    public int smokeAnimId;
    public boolean finished;
    public int impactAnimId;
    /**
     * Portions currently in the pot: startEffect adds one and each handoff removes one through
     * release.
     */
    public int useCount;

    public CookingPot(float drawOrder) {
        super(373);

        this.animation = new SpineAnimation(this, GameAssets.foodOrderSkeleton);
        this.animation.setAnimation(FoodOrder.ANIM_BLANK, false, -1);

        this.timerBone = this.animation.spine.skeleton.findBone("timerBone");
        // Non-random levels shift the box by (-30, -35), random levels leave it at (0, 0); the
        // shape offset of (0, -25) is then applied in both cases.
        int cookingPotCollisionBoxOffsetX = 0;
        int cookingPotCollisionBoxOffsetY;
        if (GameConfig.isRandomLevelsEnabled()) {
            cookingPotCollisionBoxOffsetY = 0;
        } else {
            cookingPotCollisionBoxOffsetX = 30;
            cookingPotCollisionBoxOffsetY = 35;
        }
        this.collision = new BoundingBox(this, -cookingPotCollisionBoxOffsetX, -cookingPotCollisionBoxOffsetY);
        this.collision.shape.setOffset(0, -25);

        this.drawOrder = drawOrder;
        this.baseDrawOrder = drawOrder;
    }

    public static CookingPot spawn(float drawOrder) {
        CookingPot pot = new CookingPot(drawOrder);
        EntityFactory.addEntity(MapLoader.getInstance(), pot, null);
        return pot;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void animationStateComplete(int i) {
        // When a touch or impact animation ends, the pot returns to its dish's idle smoke loop.
        if (i == FoodOrder.ANIM_TOUCH || i == this.impactAnimId) {
            playSmokeAnim();
        }
    }
    public void startEffect(String str) {
        this.animationName = str;
        // Animation ids come from the dish name plus a suffix, so a dish named "soup" uses
        // "soup_idle_smoke" and "soup_impact".
        this.smokeAnimId = GameUtils.getAnimationId(str + "_idle_smoke");
        this.impactAnimId = GameUtils.getAnimationId(str + "_impact");
        this.scale = computeScale(str);
        increaseCount();
        if (GameFlow.getActiveLevel().isInstantCookActive()) {
            // A non-null VFX hides the pot, and onVFXComplete later unhides it and plays the
            // impact animation. If no VFX was created, the impact plays at once.
            this.hide = VFX.createVFX(VFX.INSTANT_COOK_FOOD, GameMathUtils.worldOffsetX(this.position.x), GameMathUtils.worldOffsetY(this.position.y), 1, this) != null;
            if (!this.hide) {
                playImpactAnim();
                return;
            }
            return;
        }
        playImpactAnim();
    }

    public void markFinished() {
        this.finished = true;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onAwake() {
        super.onAwake();
        // Registers the pot with the cooking station when it wakes, before any event can reach it.
        CookingStation.getInstance().addCustomer(this);
    }

    @Override
    public void onClick(float f, float f2) {
        // Places the destination marker at the world position of destinationBone, and drawObject
        // draws it until a 622 event clears it.
        this.overlay = GameFlow.getActiveLevel().createDestination(GameMathUtils.worldOffsetX(this.destinationBone.getWorldX()), GameMathUtils.worldOffsetY(this.destinationBone.getWorldY()), this, true, -9999.0f, -9999.0f);
        if (this.animationName != null) {
            playActiveAnim();
        }
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity gameEntity) {
        super.onExternalEvent(eventId, gameEntity);
        String str = this.animationName;
        // An empty pot has nothing to serve, so a 633 customer is only switched to its scan state.
        if (str == null) {
            if (eventId == 633) {
                ((Customer) gameEntity).setStateScan();
            }
        } else if (eventId != 622) {
            if (eventId == 633) {
                Customer customer = (Customer) gameEntity;
                FoodOrder order = FoodOrder.createOrder(str, this.position, this.drawOrder, 6);
                order.playImpactAnim();
                customer.attachTo(order);
                release();
            }
        } else {
            Player levelFlow = GameFlow.getActiveLevel();
            this.overlay = null;
            // With no free hand the portion is kept and the tutorial hand is shown again, so
            // release is skipped.
            if (!levelFlow.hasFreeHand()) {
                TutorialHand.getInstance().begin();
                return;
            }
            FoodOrder order2 = FoodOrder.createOrder(this.animationName, this.position, this.drawOrder, 6);
            order2.playImpactAnim();
            levelFlow.receiveItem(order2);
            order2.applyHandScale();
            release();
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int instantCookVfxId) {
        this.hide = false;
        playImpactAnim();
    }

    public void increaseCount() {
        this.useCount += 1;
    }

    public void drawCount(PolygonSpriteBatch spriteBatch, Point point) {
        // The badge appears only when there are at least two portions, so a single portion shows
        // no number.
        if (!this.hide && this.animation.currentAnimation != FoodOrder.ANIM_BLANK && this.useCount > 1) {
            float p = this.timerBone.getWorldX();
            float q = this.timerBone.getWorldY();
            Bitmap bitmap = GameAssets.foodCountBitmap;
            // Centers the bitmap on the timer bone at 60% size: for a 100-wide bitmap the left
            // edge is 30 units left of the bone, minus the camera offset.
            Bitmap.drawBitmapScaled(spriteBatch, bitmap, (p - ((bitmap.getWidth() * 0.6f) / 2.0f)) - point.x, (q - ((GameAssets.foodCountBitmap.getHeight() * 0.6f) / 2.0f)) - point.y, 0.6f);
            GameConfig.font3.drawString(spriteBatch, this.useCount + "", p - point.x, q - point.y, 0.6f);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
    }

    public void drawObject(PolygonSpriteBatch spriteBatch, Point point) {
        if (!this.hide && this.animation.currentAnimation != FoodOrder.ANIM_BLANK) {
            Renderer.drawSkeleton(spriteBatch, this.animation.spine.skeleton, point);
            this.collision.paint(spriteBatch, point);
            DestinationMarker marker = this.overlay;
            if (marker != null) {
                Point point2 = this.position;
                marker.draw(spriteBatch, point2.x, point2.y - 25.0f);
            }
            if (Debug.DebugLog.enabled) {
                drawPosition(spriteBatch, point);
            }
        }
    }

    public final float computeScale(String str) {
        // The catalog scale, the chef food scale and the constant 0.23 are multiplied: for 1.0 and
        // 2.0 the result is 0.46, which update applies to the root bone.
        return ((FoodDefinition) FoodCatalog.foods.get(str)).chefTableScale * FoodScales.getChefFoodScale(str) * 0.23f;
    }

    @Override
    public void resetGameObject() {
    }

    public void release() {
        int i = this.useCount - 1;
        this.useCount = i;
        // Using <= 0 lets an extra release still blank the pot and clear the dish name.
        if (i <= 0) {
            this.animationName = null;
            this.animation.setAnimation(FoodOrder.ANIM_BLANK, false, -1);
        }
    }

    public final void playSmokeAnim() {
        this.animation.setAnimation(this.smokeAnimId, false, -1);
    }

    public void playImpactAnim() {
        this.animation.setAnimation(this.impactAnimId, false, 1);
    }

    public void playActiveAnim() {
        this.animation.setAnimation(FoodOrder.ANIM_TOUCH, false, 1);
    }

    public String getAnimationName() {
        return this.animationName;
    }

    @Override
    public void update() {
        // The scale is set again every frame, before the animation updates, so the skeleton keeps
        // the dish's size.
        this.animation.spine.skeleton.getRootBone().setScale(this.scale);
        this.animation.update();
        this.collision.update();
        // The size is set after collision.update, so every frame ends with a 50 by 50 shape.
        this.collision.shape.setSize(50, 50);
    }
}
