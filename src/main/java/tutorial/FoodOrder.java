/*
 * Entity for a single food order. It takes its FoodDefinition from FoodCatalog, plays that food's
 * named Spine animations, and draws either the food skeleton or a separate plate skeleton. Three
 * countdown timers drive it from update: the fill timer swaps the food for a different one, while
 * the impact and idle timers restart each other so that showFood keeps toggling. Each update also
 * reacts to the current level object through startBusy or reset, scales the skeleton by screen
 * depth and moves the plate with the order. serve stops all timers and records a Customer, which
 * receives finishEating when the tick animation completes.
 */
package tutorial;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.EntityFactory;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import camera.CameraController;
import collision.CollisionBoxFactory;
import app.ability.Player;
import app.flow.GameFlow;
import debug.DebugLog;
import utils.GameUtils;

public class FoodOrder extends Entity
{
    // Graphics
    public Renderer plate;

    /**
     * These ids are looked up once, when the class is initialised.
     */
    public static final int ANIM_TICK2 = GameUtils.getAnimId("tick2");
    public static final int ANIM_TICK = GameUtils.getAnimId("tick");
    public static final int ANIM_BLANK = GameUtils.getAnimId("blank");
    public static final int ANIM_TOUCH = GameUtils.getAnimId("touch");
    public static int ANIM_HIDE_FOOD = GameUtils.getAnimId("hideFood");
    public static int ANIM_MAGICIAN1 = GameUtils.getAnimId("magician1");
    public static int ANIM_MAGICIAN2 = GameUtils.getAnimId("magician2");
    public static int ANIM_MAGICIAN3 = GameUtils.getAnimId("magician3");

    /**
     * Built in loadAnimIds from the food name plus a suffix, so they must be reloaded whenever
     * food changes.
     */
    public int fillingAnimId;
    public int idleAnimId;
    public int impactAnimId;
    public int finishAnimId;
    public int idleSmokeAnimId;
    public float baseScale;
    /**
     * Set by serve and called through finishEating when a tick animation completes.
     */
    public Customer orderListener;
    /**
     * When fillTimer fires, the food is swapped. impactTimer and idleTimer alternate: each firing
     * toggles showFood, stops that timer and restarts the other one.
     */
    public CountdownTimer fillTimer;
    public CountdownTimer impactTimer;
    public CountdownTimer idleTimer;
    public int state;// Is food cooking, eating, sold...
    public int lastState;
    public CafeTable table; // Table this order follows
    public FoodDefinition food;
    /**
     * The food cost times a multiplier from the config range, truncated to an int. For example,
     * cost 10 with multiplier 1.25 gives 12.
     */
    public int priceValue; // Price charged for this order
    public boolean showFood;
    public boolean showPlate;
    public boolean active;  // Set while the table is busy
    public boolean done;
    public boolean paused;
    /**
     * Recomputed by getDepthScale on every update and applied only to the root bone's X scale.
     */
    public float depthScale;

    public FoodOrder()
    {
        super(371);
        // Must run before the animation and plate renderer below are built, because both use these
        // skeletons.
        GameAssets.initFoodSkeletons();
        animation = new SpineAnimation(this, GameAssets.foodOrderSkeleton);

        collision = new CollisionBoxFactory(animation.animator.skeleton);
        plate = new Renderer(this,GameAssets.specialFoodSkeleton);

        searchForFootBone();

        // Each timer starts with a GameFlow duration and is replaced whenever its config range
        // yields something other than "---". That value must parse as a float, or parseFloat
        // throws.
        fillTimer = new CountdownTimer(GameFlow.getLevelProgress());
        impactTimer = new CountdownTimer(GameFlow.getPlayerSpeed());
        idleTimer = new CountdownTimer(GameFlow.getLevelSpeed());

        String randomChangeTime = (String) GameConfig.randomFoodChangeTimeRange.get();
        if (!randomChangeTime.equals("---"))
        {
            fillTimer = new CountdownTimer(Float.parseFloat(randomChangeTime));
        }

        String hideFoodShowTime = (String) GameConfig.hideFoodShowTimeRange.get();
        if (!hideFoodShowTime.equals("---"))
        {
            impactTimer = new CountdownTimer(Float.parseFloat(hideFoodShowTime));
        }

        String hideFoodHideTime = (String) GameConfig.hideFoodHideTimeRange.get();
        if (!hideFoodHideTime.equals("---"))
        {
            idleTimer = new CountdownTimer(Float.parseFloat(hideFoodHideTime));
        }

    }
    public FoodOrder(String name, Point pos, float depth, int state)
    {
    	this();
        // A missing name is only logged, and only when showStartupLogs is false; loadAnimIds below
        // reads food.name, so the name has to be in the catalog.
        this.food = (FoodDefinition) FoodCatalog.foods.get(name);
        if(!GameConfig.showStartupLogs)
        {
            if (food == null)
            {
                GameUtils.log("ERROR", "Food not found: " + name);
            }
        }
        loadAnimIds();
        // The config range yields a Float, and the int cast truncates the product toward zero.
        float priceMultiplier = (Float) GameConfig.foodCostMultiplierRange.get();
        priceValue = (int)(food.cost * priceMultiplier);
        // The animation is chosen from the requested state before the field itself is assigned.
        playStateAnim(state);
        this.state=state;
        position.set(pos);
        // The given depth serves as both the base draw order and the current draw order.
        this.baseDrawOrder = depth;
        this.drawOrder = depth;
        // The food scale also becomes baseScale, which applyContainerScale and applyHandScale
        // multiply.
        setScale(this.food.scale);
        this.baseScale = this.food.scale;
    }

    /**
     * Registering the order through EntityFactory adds it to the current map's entities.
     */
    public static FoodOrder createOrder(String foodName, Point pos, float depth, int state)
    {
        DebugLog.log("Creating food order: " + foodName);
        FoodOrder foodOrder = new FoodOrder(foodName, pos, depth, state);
        EntityFactory.addEntity(MapLoader.getInstance(), foodOrder, null);
        return foodOrder;
    }

    /**
     * Returns 1.0 above the camera centre, rises linearly to 1.5 at the camera bottom, and stays
     * at 1.5 below it. For example, with centre 100 and bottom 300, y=200 gives 1.25. A y exactly
     * at the centre returns 1.0.
     */
    private float getDepthScale()
    {
        if(position.y < CameraController.getCameraCenterY())
        {
            return 1.0f;
        }
        else if(position.y > CameraController.getCameraCenterY() && position.y < CameraController.getCameraBottom())
        {
            float t=CameraController.getCameraBottom()-CameraController.getCameraCenterY();
            return 1.0f + 0.5f*((position.y-CameraController.getCameraCenterY())/t);
        }
        else if(position.y >= CameraController.getCameraBottom())
        {
            return 1.5f;
        }
        return 1.0f;
    }

    /**
     * States 8 and 5 skip the check entirely, and serve sets state 8. With a table assigned, any
     * other non-null level object starts busy mode. A null level object resets the order only
     * while active is set, so reset is not repeated on every frame.
     */
    public final void checkTableOccupancy()
	{
		if (state == 8) return;
		if (state == 5) return;
		if (table != null)
		{
			if (GameFlow.getLevelObject() == table)
			{
				// Table is ours; nothing to do
			}
			else if (GameFlow.getLevelObject() != null)
			{
				// Table taken by another object
				startBusy();
			}
			else if (GameFlow.getLevelObject() == null)
			{
				if (active == true)
				{
					// Table freed while still flagged busy
					reset();
				}
			}
		}
	}

    /**
     * Draws names from FoodItem.getFirstFoodName up to 20 times and returns the first food whose
     * catalog index differs from skip's, or null once 20 draws have all matched. skip must be
     * non-null, because its index is read.
     */
    public final FoodDefinition findNewFood(FoodDefinition skip)
    {
        int attempts = 0;
        while(true)
        {
            attempts++;
            if (attempts > 20) {
                return null;
            }
            String name = FoodItem.getFirstFoodName();
            FoodDefinition newFood = (FoodDefinition) FoodCatalog.foods.get(name);
            if (newFood.index != skip.index) return newFood;
        }
    }

	public final boolean isMagicianAnim(int animId)
	{
		return animId == ANIM_MAGICIAN1 || animId == ANIM_MAGICIAN2 || animId == ANIM_MAGICIAN3;
	}
    public boolean isDone()
    {
        return done;
    }
    public void drawFood(PolygonSpriteBatch g, Point cameraPos)
    {
        // Not drawn in states 0 and 1 or while paused
    	if(hide || state == 0 || state == 1 || paused) return;

        // The food skeleton is drawn whenever showFood is set or no plate is shown; otherwise the
        // plate is drawn.
        if (showFood || !showPlate) Renderer.draw(g, animation.animator.skeleton, cameraPos);
        else Renderer.draw(g, plate.drawable, cameraPos);
        // Debug only!
        if (DebugLog.isEnabled) Bitmap.drawTextCentered(g, food.name, position.x, position.y, cameraPos);
    }

    /**
     * For a food named cupcake, this loads the ids for cupcake_filling, cupcake_idle,
     * cupcake_impact, cupcake_finish and cupcake_idle_smoke.
     */
    public final void loadAnimIds()
    {
        fillingAnimId = GameUtils.getAnimId(food.name + "_filling");
        idleAnimId = GameUtils.getAnimId(food.name + "_idle");
        impactAnimId = GameUtils.getAnimId(food.name + "_impact");
        finishAnimId = GameUtils.getAnimId(food.name + "_finish");
        idleSmokeAnimId = GameUtils.getAnimId(food.name + "_idle_smoke");
    }

    public final void playStateAnim(int state)
    {
        // Only state 9 plays the filling animation; every other state plays the idle animation.
        if (state != 9) playIdleAnim();
        else {
            animation.setAnimation(fillingAnimId, false, 1);
        }
    }

    public void playFinishAnim()
    {
        animation.setAnimation(finishAnimId, false, 1);
    }

    public void playIdleAnim()
    {
        animation.setAnimation(idleAnimId, false, -1);
    }

    public void setFoodPosition(float x, float y)
    {
        this.position.set(x,y);
    }

    /**
     * Switches to plate view and picks one of the three magician animations at random. A magician
     * animation already running on the plate is left alone, so calling this on every frame from
     * checkTableOccupancy does not restart it.
     */
    public void startBusy()
    {
        active = true;
        showPlate=true;
        showFood=false;
        if (!isMagicianAnim(plate.currentAnim))
        {
            int rand = GameUtils.randomInt(3);
            switch (rand) {
                case 0:
                    plate.playAnim(FoodOrder.ANIM_MAGICIAN1, true);
                    break;
                case 1:
                    plate.playAnim(FoodOrder.ANIM_MAGICIAN2, true);
                    break;
                case 2:
                    plate.playAnim(ANIM_MAGICIAN3, true);
                    break;
            }
        }
    }

    /**
     * Multiplies baseScale rather than the current scale, so repeated calls do not compound.
     */
    public void applyContainerScale()
    {
        float scaleF = FoodScales.getDrinkScale(food.name);
        setScale(this.baseScale*scaleF);
    }

    public void applyHandScale()
    {
        float scaleF = FoodScales.getPlayerHandFoodScale(food.name);
        setScale(this.baseScale*scaleF);
    }

    public void playImpactAnim()
    {
        animation.setAnimation(idleSmokeAnimId, false, -1);
    }

    /**
     * Stores the phase in lastState so that reset can replay it later. Phase 2 hides the food
     * behind the plate and starts the idle timer, which begins the show/hide loop.
     */
    public void setLifecycle(int i)
    {
    	lastState = i;
        switch(i)
        {
            case 1:
                showPlate = false;
                break;
            case 2:
                showPlate = true;
                showFood = false;
                plate.playAnim(ANIM_HIDE_FOOD,true);
                idleTimer.restart();
                break;
            case 3:
                fillTimer.restart();
                break;
        }
    }

    /**
     * Stopping all three timers ends both the food swapping and the showFood toggling, and state 8
     * makes checkTableOccupancy return at once. skip chooses the second tick animation.
     */
    public void serve(Customer target, boolean skip)
    {
        state = 8;
        orderListener = target;
        if (skip)
            animation.setAnimation(ANIM_TICK2, false, 1);
        else animation.setAnimation(ANIM_TICK, false, 1);
        fillTimer.stop();
        impactTimer.stop();
        idleTimer.stop();
        showPlate=false;
        showFood=true;
    }
    public void animationEvent(int trackIndex, float aTime, String eventName)
    {
    }
    /**
     * Checked in the order fill, idle, impact, so the fill timer wins when several are running.
     */
    public CountdownTimer getActiveTimer()
    {
        if(fillTimer!=null && fillTimer.isRunning()) return fillTimer;
        if (idleTimer!=null && idleTimer.isRunning()) return idleTimer;
        if (impactTimer!=null && impactTimer.isRunning()) return impactTimer;
        return null;
    }
    /**
     * After either tick animation the order blanks itself and calls orderListener, which therefore
     * must have been set by serve. Impact or touch leads into idle smoke, finish holds the last
     * frame, and any other completed animation falls back to idle.
     */
    public void animationStateComplete(int animId)
    {
        if (animId == ANIM_TICK || animId == ANIM_TICK2)
        {
            animation.setAnimation(ANIM_BLANK, false, -1);
            orderListener.finishEating(this);
        }
        else if (animId == impactAnimId || animId == ANIM_TOUCH)
        {
            playImpactAnim();
        }
        else if (animId == finishAnimId)
        {
            // Nothing to do after the finish animation
        }
        else
        {
            playIdleAnim();
        }
    }

    public void delayedUpdate(){

    }

    public void update()
    {
        // When the fill timer fires, the food is replaced by a different catalog entry, and its
        // animation ids, base scale and order-bubble scale are reloaded together.
        if (fillTimer.advanceOne())
        {
            FoodDefinition newFood = findNewFood(food);
            if(newFood!=null) {
                animation.animator.skeleton.resetPose();
                food = newFood;
                loadAnimIds();

                baseScale = food.scale;
                float orderScale = FoodScales.getOrderBubbleScale(food.name);
                setScale(baseScale * orderScale);
                playIdleAnim();
                // For a cook food, Player.returnUnusedItem is called with this order and the
                // active level.
                if(food.produceType.equals("cook"))
                {
                    GameFlow.getActiveLevel();
                    Player.returnUnusedItem(this, GameFlow.getActiveLevel());
                }
                VFX.createVFX(VFX.RANDOM_FOOD, position.x, position.y, false, 1, this);
            }
        }
        // The impact and idle branches form a loop: each firing toggles showFood, stops its own
        // timer and restarts the other, so the food alternates between shown and hidden.
        if (impactTimer.advanceOne())
        {
            VFX.createVFX(VFX.RANDOM_FOOD, position.x, position.y, false, 1, this);
            showFood = !showFood;
            impactTimer.stop();
            idleTimer.restart();
        }
        if (idleTimer.advanceOne())
        {
            VFX.createVFX(VFX.RANDOM_FOOD, position.x, position.y, false, 1, this);
            showFood = !showFood;
            idleTimer.stop();
            impactTimer.restart();
        }
        checkTableOccupancy();

        depthScale = getDepthScale();

        // Depth affects only the X scale; for example, depthScale 1.25 with scaleX 0.8 gives 1.0.
        animation.animator.skeleton.getRootBone().setScaleX(getScaleX()*depthScale);

        animation.update();
        collision.update();

        // The plate follows the order's position only while it is shown.
        if(showPlate)
        {
            plate.drawable.setX(position.x);
            plate.drawable.setY(position.y);
            plate.refresh();
        }
    }

    public void resetEntity()
    {

    }

    public String toString()
    {
        return super.toString()+food.name;
    }

    public void resetGameObject()
    {

    }

    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint)
    {
        // paint draws only in states 9 and 3, whereas drawFood draws in every state except 0 and
        // 1.
        if(state == 9 || state == 3)
        {
            if (showFood || !showPlate)
            {
                Renderer.draw(spriteBatch, animation.animator.skeleton, cameraPoint);
            }
            else
            {
                Renderer.draw(spriteBatch, plate.drawable, cameraPoint);
            }
        }
    }
    /**
     * Leaves busy mode and replays the phase last given to setLifecycle, unless none was recorded
     * and lastState is still 0.
     */
    public void reset()
    {
        active = false;
        showPlate=false;
        showFood=false;
        if (lastState != 0){
            setLifecycle(lastState);
        }
    }
}
