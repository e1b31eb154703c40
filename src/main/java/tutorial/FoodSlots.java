/*
 * An invisible, clickable entity that owns a static list of CookingPot slots and routes placed
 * food names into them. onCreatedAllObjects builds the slots, so placeFood and the finders depend
 * on it having run. Each update moves every slot onto the live-event point, scale and bone with
 * the same index, so the event must supply at least as many points and bones as there are slots. A
 * slot counts as empty while its animation name is null, and is otherwise matched by that name.
 */
package tutorial;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.LevelManager;
import app.flow.GameFlow;
import debug.DebugLog;
import utils.ObjectList;

public class FoodSlots extends Entity
{

    /**
     * Static and shared, and rebuilt each time onCreatedAllObjects runs.
     */
    public static ObjectList slots;

    public FoodSlots(GameObjectData data)
    {
        super(368, data);
        isClickable = true;
    }

    /**
     * A food already in a slot only raises that slot's count. A new food takes the first empty
     * slot, and with none free it is dropped after a debug log.
     */
    public void placeFood(String food)
    {
        // Find if food in a slot
        CookingPot slot = findSlotWith(food);
        if (slot == null)
        {
            // Food not seen. Add to an empty slot
            slot = findEmptySlot();
            if (slot != null)
            {
                slot.startEffect(food);
            }
            else
            {
                DebugLog.log("EMPTY FOOD SPACE NOT FOUND");
            }
        } else
        {
            // Already existing. Update counter.
            slot.increaseCount();
        }
    }

    public final CookingPot findEmptySlot(){
        for(int i=0;i<slots.size();i++)
        {
            CookingPot slot = (CookingPot) slots.get(i);
            if (slot.getAnimationName() == null)
            {
                return slot;
            }
        }
        return null;
    }

    public final CookingPot findSlotWith(String foodName)
    {
        for(int i=0;i<slots.size();i++)
        {
            CookingPot slot = (CookingPot) slots.get(i);
            // foodName is the receiver of equals, so slots whose name is null never throw here;
            // foodName itself must not be null.
            if (foodName.equals(slot.getAnimationName()))
            {
                return slot;
            }
        }
        return null;
    }

    @Override
    public void onCreatedAllObjects()
    {
        super.onCreatedAllObjects();
        slots = new ObjectList();
        // The count starts from the live event, is replaced by initialLevel when a dish order
        // exists, and a resulting -1 falls back to the level's lastLevelUnlocked.
        int size = ActiveLiveEvent.slotCount;
        if(GameFlow.hasDishOrder()) size  = GameFlow.initialLevel;
        if(size==-1) size = LevelManager.getCurrentLevel().lastLevelUnlocked;
        for(int i=0;i<size;i++)
        {
            slots.add(CookingPot.spawn(baseDrawOrder));
        }


    }

    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint){
        // Draw nothing
    }

    public void resetGameObject(){

    }

    public void update(){
        // Keep each slot on its matching point
        if(slots!=null) {
            for (int i=0;i<slots.size();i++) {
                CookingPot slot = (CookingPot) slots.get(i);
                slot.position.x = ActiveLiveEvent.getInstance().slotPoints[i].getX();
                slot.position.y = ActiveLiveEvent.getInstance().slotPoints[i].getY();
                slot.setScale(ActiveLiveEvent.getInstance().slotPoints[i].getScale());
                slot.destinationBone = ActiveLiveEvent.getInstance().bones[i];
            }
        }
    }

    public void updateObjectBounds(){
        // A fixed 20-by-20 box centred on the entity's position.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    public void delayedUpdate(){

    }

    public void animationStateComplete(int animId){

    }

    public void animationEvent(int animId,float f,String str){

    }

}
