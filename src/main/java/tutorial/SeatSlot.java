/*
 * Places a level's food producers and food items on five fixed seats, setting each seated entity's
 * world position and draw order. init must run first. It creates the five static slots and sets
 * their layers and per-level coordinates. It then seats entities in three passes: fixed rules, a
 * priority order for whatever is left, and finally moving unlocked right-side slots to new spots.
 * assign is where an entity gets its position, and reset clears the static slots, so init must
 * build them again before they are used.
 */
package tutorial;

import app.flow.GameplayScreen;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import collections.KeyValueMap;
import collections.ObjectIterator;
import collections.ObjectList;

public class SeatSlot {
    public final String label;
    /**
     * These slots are shared by the whole game and are null until init runs or after reset. Each
     * init builds new slots, so every slot starts empty and unlocked.
     */
    public static SeatSlot belowLeftSlot, belowMiddleSlot, belowRightSlot, rightUpSlot,rightDownSlot;
    public float x, y;
    /**
     * Only the integer part feeds the draw order in assign, and the UID supplies the fraction.
     */
    public float layer = 0;
    /**
     * The entity seated here, or null while the slot is free. The seating passes in init test this
     * field to find open slots, and it may hold a producer or a food item.
     */
    public GameEntity customer;
    /**
     * Set only through assignLocked. A locked right slot keeps its table coordinates when init
     * moves the unlocked right slots at the end.
     */
    public boolean locked;

    public SeatSlot(String label) {
        this.label = label;
    }

    /**
     * Reads the current level and GameManager canvas size, so both must be ready before this is
     * called.
     */
    public static void init() {

        belowLeftSlot = new SeatSlot("belowLeft");
        belowMiddleSlot = new SeatSlot("belowMiddle");
        belowRightSlot = new SeatSlot("belowRight");
        rightUpSlot = new SeatSlot("rightUp");
        rightDownSlot = new SeatSlot("rightDown");
        // By default the two left-hand lower slots share layer 8, the lower right slot gets 9, and
        // the right slots stay at 0.
        belowLeftSlot.layer = 8;
        belowMiddleSlot.layer = 8;
        belowRightSlot.layer = 9;

        // Without a MapLoader instance, all lower slots move to layer 19 and the right slots to
        // -4, replacing the values above.
        if(MapLoader.getInstance() == null) {
            belowLeftSlot.layer = 19;
            belowMiddleSlot.layer = 19;
            belowRightSlot.layer = 19;
            rightUpSlot.layer = -4;
            rightDownSlot.layer = -4;
        }

        // level is the level index plus one. Levels outside 1–6 and 13–14 use the final else table
        // in each branch.
        int level = LevelManager.getCurrentLevel().getLevelIndex()+1;
            // Each coordinate is a percentage of the canvas passed through worldOffsetX or
            // worldOffsetY, with GameConfig.getDefaultOffset subtracted from y; on a 1000-wide
            // canvas, 45% passes 450 to worldOffsetX. Both branches hold the same numbers except
            // in the 4–6 group. There, with a gameplay screen the right slots sit at (90, 73) and
            // (92, 78); without one they sit at (90, 76.62) and (91.5, 83).
            if(GameplayScreen.getInstance()!=null) {
                if (level==1 || level==2 || level==3) {
                    belowLeftSlot.x = GameMathUtils.worldOffsetX(45f*GameManager.canvasWidth/100);
                    belowLeftSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowMiddleSlot.x = GameMathUtils.worldOffsetX(65f*GameManager.canvasWidth/100);
                    belowMiddleSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowRightSlot.x = GameMathUtils.worldOffsetX(90f*GameManager.canvasWidth/100);
                    belowRightSlot.y = GameMathUtils.worldOffsetY(92.5f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightUpSlot.x = GameMathUtils.worldOffsetX(96.12f*GameManager.canvasWidth/100);
                    rightUpSlot.y = GameMathUtils.worldOffsetY(76.62f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightDownSlot.x = GameMathUtils.worldOffsetX(100.25f*GameManager.canvasWidth/100);
                    rightDownSlot.y = GameMathUtils.worldOffsetY(84.44f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();
                }
                else if (level==4 || level==5 || level==6) {
                    belowLeftSlot.x = GameMathUtils.worldOffsetX(48f*GameManager.canvasWidth/100);
                    belowLeftSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowMiddleSlot.x = GameMathUtils.worldOffsetX(71f*GameManager.canvasWidth/100);
                    belowMiddleSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowRightSlot.x = GameMathUtils.worldOffsetX(93f*GameManager.canvasWidth/100);
                    belowRightSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightUpSlot.x = GameMathUtils.worldOffsetX(90f*GameManager.canvasWidth/100);
                    rightUpSlot.y = GameMathUtils.worldOffsetY(73f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightDownSlot.x = GameMathUtils.worldOffsetX(92f*GameManager.canvasWidth/100);
                    rightDownSlot.y = GameMathUtils.worldOffsetY(78f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();
                }
                else if (level==13 || level==14) {
                    belowLeftSlot.x = GameMathUtils.worldOffsetX(30f*GameManager.canvasWidth/100);
                    belowLeftSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowMiddleSlot.x = GameMathUtils.worldOffsetX(50f*GameManager.canvasWidth/100);
                    belowMiddleSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowRightSlot.x = GameMathUtils.worldOffsetX(80f*GameManager.canvasWidth/100);
                    belowRightSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightUpSlot.x = GameMathUtils.worldOffsetX(90f*GameManager.canvasWidth/100);
                    rightUpSlot.y = GameMathUtils.worldOffsetY(76.62f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightDownSlot.x = GameMathUtils.worldOffsetX(91.5f*GameManager.canvasWidth/100);
                    rightDownSlot.y = GameMathUtils.worldOffsetY(83f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();
                }
                else {
                    belowLeftSlot.x = GameMathUtils.worldOffsetX(47f*GameManager.canvasWidth/100);
                    belowLeftSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowMiddleSlot.x = GameMathUtils.worldOffsetX(70f*GameManager.canvasWidth/100);
                    belowMiddleSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowRightSlot.x = GameMathUtils.worldOffsetX(92f*GameManager.canvasWidth/100);
                    belowRightSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightUpSlot.x = GameMathUtils.worldOffsetX(90f*GameManager.canvasWidth/100);
                    rightUpSlot.y = GameMathUtils.worldOffsetY(73f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightDownSlot.x = GameMathUtils.worldOffsetX(92f*GameManager.canvasWidth/100);
                    rightDownSlot.y = GameMathUtils.worldOffsetY(78f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();
                }
            }
            else {
                if (level==1 || level==2 || level==3) {
                    belowLeftSlot.x = GameMathUtils.worldOffsetX(45f*GameManager.canvasWidth/100);
                    belowLeftSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowMiddleSlot.x = GameMathUtils.worldOffsetX(65f*GameManager.canvasWidth/100);
                    belowMiddleSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowRightSlot.x = GameMathUtils.worldOffsetX(90f*GameManager.canvasWidth/100);
                    belowRightSlot.y = GameMathUtils.worldOffsetY(92.5f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightUpSlot.x = GameMathUtils.worldOffsetX(96.12f*GameManager.canvasWidth/100);
                    rightUpSlot.y = GameMathUtils.worldOffsetY(76.62f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightDownSlot.x = GameMathUtils.worldOffsetX(100.25f*GameManager.canvasWidth/100);
                    rightDownSlot.y = GameMathUtils.worldOffsetY(84.44f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();
                }
                else if (level==4 || level==5 || level==6) {
                    belowLeftSlot.x = GameMathUtils.worldOffsetX(48f*GameManager.canvasWidth/100);
                    belowLeftSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowMiddleSlot.x = GameMathUtils.worldOffsetX(71f*GameManager.canvasWidth/100);
                    belowMiddleSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowRightSlot.x = GameMathUtils.worldOffsetX(93f*GameManager.canvasWidth/100);
                    belowRightSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightUpSlot.x = GameMathUtils.worldOffsetX(90f*GameManager.canvasWidth/100);
                    rightUpSlot.y = GameMathUtils.worldOffsetY(76.62f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightDownSlot.x = GameMathUtils.worldOffsetX(91.5f*GameManager.canvasWidth/100);
                    rightDownSlot.y = GameMathUtils.worldOffsetY(83f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();
                }
                else if (level==13 || level==14) {
                    belowLeftSlot.x = GameMathUtils.worldOffsetX(30f*GameManager.canvasWidth/100);
                    belowLeftSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowMiddleSlot.x = GameMathUtils.worldOffsetX(50f*GameManager.canvasWidth/100);
                    belowMiddleSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowRightSlot.x = GameMathUtils.worldOffsetX(80f*GameManager.canvasWidth/100);
                    belowRightSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightUpSlot.x = GameMathUtils.worldOffsetX(90f*GameManager.canvasWidth/100);
                    rightUpSlot.y = GameMathUtils.worldOffsetY(76.62f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightDownSlot.x = GameMathUtils.worldOffsetX(91.5f*GameManager.canvasWidth/100);
                    rightDownSlot.y = GameMathUtils.worldOffsetY(83f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();
                }
                else {
                    belowLeftSlot.x = GameMathUtils.worldOffsetX(47f*GameManager.canvasWidth/100);
                    belowLeftSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowMiddleSlot.x = GameMathUtils.worldOffsetX(70f*GameManager.canvasWidth/100);
                    belowMiddleSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    belowRightSlot.x = GameMathUtils.worldOffsetX(92f*GameManager.canvasWidth/100);
                    belowRightSlot.y = GameMathUtils.worldOffsetY(93f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightUpSlot.x = GameMathUtils.worldOffsetX(90f*GameManager.canvasWidth/100);
                    rightUpSlot.y = GameMathUtils.worldOffsetY(73f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();

                    rightDownSlot.x = GameMathUtils.worldOffsetX(92f*GameManager.canvasWidth/100);
                    rightDownSlot.y = GameMathUtils.worldOffsetY(78f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();
                }
            }

        // Any exception during seating is printed and ends init. The coordinates set above stay in
        // place, and entities seated before the failure keep their slots.
        try {
            // Food items are added before producers, so items come first in both passes.
            // numberOfProducers decides which lower-slot pattern the producers follow.
            ObjectList<GameEntity> customers = new ObjectList<>();

            for(int i=0;FoodItem.instances!=null && i< FoodItem.instances.size();i++){
                customers.add((GameEntity) FoodItem.instances.get(i));
            }
            int numberOfProducers=0;
            for(int i=0;FoodProducer.instances!=null && i<FoodProducer.instances.size();i++){
                customers.add((GameEntity) FoodProducer.instances.get(i));
                numberOfProducers++;
            }
            //assign the fixed seats to customers first, if it's already assigned ignore
            ObjectIterator itr = customers.iterator();
            while (itr.hasNext()){
                GameEntity customer = (GameEntity) itr.next();
                if(customer instanceof FoodProducer){
                    // With a gameplay screen and exactly 3 producers, they fill left, middle, then
                    // right. With exactly 2, they fill middle then right. Otherwise (no screen, or
                    // another count) they fill right then middle. A producer that finds none of
                    // its slots free stays in the list for the priority pass.
                    if(GameplayScreen.getInstance()!=null && numberOfProducers==3){//below screen
                        if(belowLeftSlot.customer==null) {
                            belowLeftSlot.assign(customer);
                            itr.remove();
                        }
                        else if(belowMiddleSlot.customer==null){
                            belowMiddleSlot.assign(customer);
                            itr.remove();
                        }
                        else if(belowRightSlot.customer==null){
                            belowRightSlot.assign(customer);
                            itr.remove();
                        }
                    }
                    else if(GameplayScreen.getInstance()!=null && numberOfProducers==2){//below screen
                        if(belowMiddleSlot.customer==null){
                            belowMiddleSlot.assign(customer);
                            itr.remove();
                        }
                        else if(belowRightSlot.customer==null){
                            belowRightSlot.assign(customer);
                            itr.remove();
                        }
                    }
                    else {
                        if (belowRightSlot.customer == null) {
                            belowRightSlot.assign(customer);
                            itr.remove();
                        } else if (belowMiddleSlot.customer == null) {
                            belowMiddleSlot.assign(customer);
                            itr.remove();
                        }
                    }
                }
                else if(customer instanceof FoodItem){
                    FoodItem foodItem = (FoodItem) customer;
                    // An item with a parent takes rightUp, and one with maxItems above 0 takes
                    // rightDown. Both are locked and placed without checking whether the slot is
                    // taken, so the last such item in the list becomes the slot's occupant.
                    if(foodItem.parentItem!=null) {
                        rightUpSlot.assignLocked(customer,true);
                        itr.remove();
                    }
                    else if(foodItem.maxItems>0) {
                        rightDownSlot.assignLocked(customer,true);
                        itr.remove();
                    }
                    else if(FoodCatalog.foodInfoMap.get(foodItem.foodName)!=null && ((FoodInfo) FoodCatalog.foodInfoMap.get(foodItem.foodName)).forceSideTable){
                        if(rightDownSlot.customer==null){
                            rightDownSlot.assignLocked(customer,true);
                        }
                        else if(rightUpSlot.customer==null){
                            rightUpSlot.assignLocked(customer,true);
                        }
                        itr.remove();
                    }
                }
            }
            // the entities still unassigned take the free slots in this priority order
            int totalCount = customers.size();
            // Keys 1 to 5 give the order in which slots are tried. A slot filled in this pass is
            // removed from the map. A slot filled by the fixed rules stays in the map but is
            // skipped because its customer is set.
            KeyValueMap<Integer, SeatSlot> slotMap = new KeyValueMap<>();

            slotMap.put(1, SeatSlot.belowMiddleSlot);
            slotMap.put(2, SeatSlot.belowLeftSlot);
            slotMap.put(3, SeatSlot.belowRightSlot);
            slotMap.put(4, SeatSlot.rightDownSlot);
            slotMap.put(5, SeatSlot.rightUpSlot);

            // Alternate seating applies only with a gameplay screen, a level manager that reports
            // it, and at least 2 entities left. It swaps the first two choices to left, then
            // middle.
            if(GameplayScreen.getInstance()!=null && GameplayScreen.getInstance().levelManager.hasAlternateSeating() && totalCount>1) {
                slotMap.put(1, SeatSlot.belowLeftSlot);
                slotMap.put(2, SeatSlot.belowMiddleSlot);
                slotMap.put(3, SeatSlot.belowRightSlot);
                slotMap.put(4, SeatSlot.rightDownSlot);
                slotMap.put(5, SeatSlot.rightUpSlot);
            }

            // now from customers fill the empty slots in the defined order
            itr = customers.iterator();
            // Example with the default order, all slots free and two entities left: the first goes
            // to belowMiddle and the second to belowLeft.
            while (itr.hasNext()) {
                GameEntity customer = (GameEntity) itr.next();
                // try slots in the defined order
                for (int i = 1; i <= 5; i++) {
                    SeatSlot slotObj = slotMap.get(i);
                    if (slotObj != null && slotObj.customer == null) {
                        slotObj.assign(customer);
                        slotMap.remove(i);
                        break;
                    }
                }

                // Removal happens whether or not a slot was found, so an entity that met no free
                // slot stays unseated and the list ends empty.
                itr.remove();
            }

            // A right slot filled by the priority pass, and so not locked, moves to another spot
            // and is assigned again. This is needed because assign copies coordinates only when it
            // is called. The two branches differ only in rightDown's y: 81% with a gameplay
            // screen, 82.5% without.
            if(GameplayScreen.getInstance()!=null) {

                if (SeatSlot.rightUpSlot.customer != null && SeatSlot.rightUpSlot.locked == false) {
                    SeatSlot.rightUpSlot.x = GameMathUtils.worldOffsetX(88f * GameManager.canvasWidth / 100);
                    SeatSlot.rightUpSlot.y = GameMathUtils.worldOffsetY(74f * GameManager.canvasHeight / 100) - GameConfig.getDefaultOffset();
                    SeatSlot.rightUpSlot.assign(SeatSlot.rightUpSlot.customer);
                }
                if (SeatSlot.rightDownSlot.customer != null && SeatSlot.rightDownSlot.locked == false) {
                    SeatSlot.rightDownSlot.x = GameMathUtils.worldOffsetX(90*GameManager.canvasWidth/100f);
                    SeatSlot.rightDownSlot.y = GameMathUtils.worldOffsetY(81f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();
                    SeatSlot.rightDownSlot.assign(SeatSlot.rightDownSlot.customer);
                }
            } else {
                if (SeatSlot.rightUpSlot.customer != null && SeatSlot.rightUpSlot.locked == false) {
                    SeatSlot.rightUpSlot.x = GameMathUtils.worldOffsetX(88f * GameManager.canvasWidth / 100);
                    SeatSlot.rightUpSlot.y = GameMathUtils.worldOffsetY(74f * GameManager.canvasHeight / 100) - GameConfig.getDefaultOffset();
                    SeatSlot.rightUpSlot.assign(SeatSlot.rightUpSlot.customer);
                }
                if (SeatSlot.rightDownSlot.customer != null && SeatSlot.rightDownSlot.locked == false) {
                    SeatSlot.rightDownSlot.x = GameMathUtils.worldOffsetX(90*GameManager.canvasWidth/100f);
                    SeatSlot.rightDownSlot.y = GameMathUtils.worldOffsetY(82.5f*GameManager.canvasHeight/100)-GameConfig.getDefaultOffset();
                    SeatSlot.rightDownSlot.assign(SeatSlot.rightDownSlot.customer);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * After this every static slot is null until the next init.
     */
    public static void reset(){
        belowLeftSlot = null;
        belowMiddleSlot = null;
        belowRightSlot = null;
        rightUpSlot = null;
        rightDownSlot = null;
    }


    //This will set the world position of customer, and set a layer for better sprite ordering
    public void assign(GameEntity customer) {
        // Coordinates are copied at call time, so a later change to x or y moves the entity only
        // if assign runs again, as init does for the right slots.
        this.customer = customer;
        customer.position.x=x;
        customer.position.y=y;

        // The draw order is the integer part of layer plus the UID in hundred-thousandths, on the
        // side of layer away from zero: layer 8 with UID 1 gives 8.00001 and with UID 10 8.0001,
        // layer -4 with UID 5 gives -4.00005. Below UID 100000 no two UIDs in one layer tie.
        customer.drawOrder = customer.baseDrawOrder = (int)layer + Math.copySign(customer.UID/100000f, layer);
    }

    /**
     * locked is set before seating, so passing false clears a lock left by an earlier call.
     */
    public void assignLocked(GameEntity customer,boolean locked){
        this.locked = locked;
        assign(customer);
    }
    /**
     * Returns the label given at construction, such as belowLeft.
     */
    @Override
    public String toString() {
        return label;
    }
}
