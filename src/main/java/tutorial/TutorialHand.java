/*
 * Drives a tutorial pointer that picks, each frame, the next entity the player should act on and
 * shows a sized speech-bubble panel beside it. update calls findNextTarget, which tries serve,
 * cook, take-order and seat targets in a fixed priority. The choice is adopted only when moveTimer
 * is not running and shouldRetarget allows it, and the hand is then moved onto that target.
 * tryShowHint places the panel through positionPanel and starts holdTimer, whose expiry in update
 * sets showingHint so paintOnGUI draws the panel. begin and end bracket a dustbin phase that pins
 * the target, and a single live instance is kept in a static field set by the constructor and
 * cleared by reset.
 */
package tutorial;

import app.ability.Player;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import collections.ObjectMap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CameraManager;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.EntityFactory;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import collision.CollisionBoxFactory;
import utils.GameUtils;
import utils.ObjectList;
import utils.Preferences;
import analytics.Analytics;

/**
 * Pointer entity whose target, timers and flags are read and written by update, begin, end, show,
 * dismiss and cancel; paint and paintOnGUI only read them.
 */
public class TutorialHand extends Entity {
    /**
     * Last constructed hand; the constructor overwrites it, so a second construction replaces the
     * first as the one getInstance returns.
     */
    public static TutorialHand instance;
    /**
     * Scratch list reused by findDeliveryTarget; it is cleared at the start of each call, so its
     * contents are only meaningful right after that call.
     */
    public ObjectList candidates;
    /**
     * Entity the hand currently points at; positionPanel, paint and paintOnGUI branch on its
     * runtime type.
     */
    public GameEntity target;
    /**
     * In the first level, restarted while the hand is finished on a target; when it runs out,
     * update clears finished again if the hand is active.
     */
    public CountdownTimer idleTimer = new CountdownTimer(0.0f);

    public boolean isActive;
    public static float speed = 250.0f;
    public boolean engaged;
    /**
     * While this timer runs, update does not switch to a new target; begin, end and a successful
     * retarget restart it.
     */
    public CountdownTimer moveTimer;
    public final Bitmap panelImage;
    /**
     * Centre of the hint panel in the coordinates paintOnGUI draws with; positionPanel recomputes
     * both for every hint.
     */
    public float panelX=0, panelY=0;
    /**
     * Stretch factors computed by updatePanelScale so the panel image fits the current bubble
     * text.
     */
    public float panelScaleX;
    public float panelScaleY;
    /**
     * When set, paint draws nothing and update may later clear it through idleTimer or a retarget.
     */
    public boolean finished;
    public boolean showingHint;
    /**
     * Delay before a hint appears: tryShowHint restarts it, and its expiry in update sets
     * showingHint. positionPanel and begin may change its duration first.
     */
    public CountdownTimer holdTimer = new CountdownTimer(6);
    public static final int idleAnimId = GameUtils.getHash("idle");
    public static final int chefFoodAnimId = GameUtils.getHash("chefFood");
    public Renderer overlayAnimation;
    public CameraManager speechBubble;
    public boolean firstShow;
    public boolean hasTarget;

    /**
     * Drops the static reference so getInstance returns null until a new hand is constructed.
     */
    public static void reset(){
        instance = null;
    }

    /**
     * Construction order matters: speechBubble and panelImage must exist before updatePanelScale
     * reads their sizes. The hand starts inactive with a 4-second moveTimer, and the static
     * customer index is set back to 1.
     */
    public TutorialHand() {
        super(-1);
        animation = new SpineAnimation(this, GameAssets.tutorialHandSkeleton);
        overlayAnimation = new Renderer(this, GameAssets.tutorialHandSkeleton);
        overlayAnimation.setAnimationState(chefFoodAnimId,-1);



        instance = this;
        drawOrder = 100;
        baseDrawOrder = 100;
        candidates = new ObjectList();
        moveTimer = new CountdownTimer(4);

        setActive(false);

        collision = new CollisionBoxFactory(animation.renderer.skeleton);

        // Bubble text is wrapped to 35% of the screen width; the initial text is replaced by
        // positionPanel before any hint is drawn.
        speechBubble = new CameraManager(GameConfig.defaultFont, (int) (GameManager.screenWidth * 0.35f), "Somebody please take my order",1,4,0.65f,1,null,null);
        panelImage=new Bitmap("Images/tutorialPanel.png");
        updatePanelScale();

        TutorialManager.customerIndex=1;
    }

    /**
     * Builds a hand and registers it with the current map under the name "tutorialHand", so it
     * joins the map's entity updates.
     */
    public static TutorialHand create() {
        TutorialHand hand = new TutorialHand();
        EntityFactory.addEntity(MapLoader.getInstance(), hand, "tutorialHand");
        return hand;
    }

    /**
     * Returns null unless tutorials are enabled and the current level has index 0; otherwise
     * returns the tutorial entry at the current customer index. Callers use the null result to
     * skip hint timings and texts.
     */
    public static TutorialManager.TutorialInfo getHintAnimation(){
        if(!TutorialManager.enabled || LevelManager.getCurrentLevel().getIndex()!=0) return null;
        return (TutorialManager.TutorialInfo) TutorialManager.tutorials.getItem(TutorialManager.customerIndex);
    }

    public static TutorialHand getInstance(){
        return instance;
    }

    /**
     * Hides every food producer; a null producer list is tolerated and simply hides nothing.
     */
    public static void hideDrinkContainers(){
        ObjectList instances = FoodProducer.instances;
        for(int i=0;instances!=null && i<instances.size();i++)
            ((FoodProducer)instances.get(i)).hide=true;
    }
    /**
     * Unlike hideDrinkContainers, this needs FoodItem.allItems to be non-null.
     */
    public static void hideFoodItems(){
        ObjectList items = FoodItem.allItems;
        for(int i=0;i<items.size();i++)
            ((FoodItem)items.get(i)).hide=true;
    }
    /**
     * Hides producers, food items and the cooking station; a CookingStation instance must exist
     * for the last step.
     */
    public static void hideAll(){
        hideDrinkContainers();
        hideFoodItems();
        hideCookingStation();
    }

    public static void hideCookingStation(){
        CookingStation.getInstance().hide=true;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * A hint is only armed when tutorials are on, the hand is active and not finished, no hint is
     * showing and no hold delay is already counting. Because update calls this every frame, the
     * running-timer guard keeps the delay from restarting on each call. positionPanel runs before
     * restart so any hold duration it sets is the one restarted.
     */
    public final void tryShowHint() {
        if (!TutorialManager.enabled) return;
        if (!isActive) return;
        if (finished) return;
        if (showingHint) return;
        if (holdTimer.isRunning()) return;

        positionPanel();

        holdTimer.restart();
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * The scan stops at the first order, in seated-customer order, whose state is 7 and whose food
     * the player does not already hold. That single order decides the result, so a later order
     * never gets a target even if this one has none.
     */
    public final GameEntity findCookTarget(Player player) {
        FoodOrder order = null;

        // 1. Find first unmatched order
        ObjectList customers = Customer.seatedCustomers;
        for (int i = 0; i < customers.size(); i++) {
            Customer c = (Customer) customers.get(i);
            ObjectList orderItems = c.orderItems;

            for (int j = 0; j < orderItems.size(); j++) {
                FoodOrder o = (FoodOrder) orderItems.get(j);
                if (o.state == 7 && !player.containsItem(o.food.name)) {
                    order = o;
                    break;
                }
            }
            if (order != null) break;
        }

        if (order == null) return null;

        // 2. Food that is cooked in a pot
        if (order.food.produceType.equals("cook")) {
            // For "cook" food the cooking station is unhidden as soon as at least one pot exists,
            // whether or not a pot matches. The first pot whose animationName equals the food name
            // is returned.
            ObjectList POTS = FoodSlots.cookingPots;
            for (int p = 0; p < POTS.size(); p++) {
                CookingPot pot = (CookingPot) POTS.get(p);
                showCookingStation();
                if (pot.animationName != null &&
                        pot.animationName.equals(order.food.name)) {
                    return pot; // Move to pot immediately
                }
            }
        }

        // 3. Food taken from a container (producers/items)
        if (order.food.produceType.equals("container")) {
            if (order.food.consumeType.equals("drink")) {
                ObjectList instances = FoodProducer.instances;
                // Drinks resolve to the first producer with a matching foodName; a null producer
                // list gives no target.
                if (FoodProducer.instances != null) {
                    for (int i = 0; i < instances.size(); i++) {
                        FoodProducer producer = (FoodProducer) instances.get(i);
                        if (producer.foodName.equals(order.food.name)) return producer;
                    }
                }
            } else {
                // Kitchen item fallback
                ObjectList items = FoodItem.allItems;
                for (int i = 0; i < items.size(); i++) {
                    FoodItem fi = (FoodItem) items.get(i);
                    if (fi.foodName.equals(order.food.name)) {
                        // For a matching kitchen item, its parent is preferred while the parent
                        // still has a positive itemCount; otherwise the item itself is returned.
                        if (fi.parentItem != null && fi.parentItem.itemCount > 0) return fi.parentItem;
                        return fi;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the table of the first seated customer in state 3. Customers that can seat
     * themselves and also skip ordering are passed over.
     */
    public final GameEntity findUnservedCustomer() {
        ObjectList customers = Customer.seatedCustomers;

        for (int i = 0; i < customers.size(); i++) {

            Customer c = (Customer) customers.get(i);

            if (c.state == 3) {

                if (c.canAutoSeat() && c.shouldSkipOrder()) continue;
                return c.table; // go to table
            }
        }

        return null;
    }

    /**
     * Only the first busy lane is considered. Null comes back when that lane is empty or when
     * every customer in it can seat itself. Otherwise the candidates are empty tables, meaning a
     * non-null but empty customer list, with tableSize at least the group size. Example: for a
     * group of 2, tables of size 2 at y=100, size 4 at y=300 and size 1 at y=500 leave the first
     * two, and pickMaxY returns the one at y=300.
     */
    public final GameEntity findDeliveryTarget() {

        Lane lane = CustomerQueue.getInstance().getFirstBusyLane();
        if (lane == null) return null;

        ObjectList group = lane.customers;
        if (group == null || group.size() == 0) return null;

        boolean allCanAutoSeat = true;

        // check whether every customer of the group can seat itself
        for (int i = 0; i < group.size(); i++) {
            Customer c = (Customer) group.get(i);
            if (!c.canAutoSeat()) {
                allCanAutoSeat = false;
            }
        }
        if(allCanAutoSeat) return null;

        candidates.clear();

        ObjectList tables = CafeTable.allTables;
        for (int i = 0; i < tables.size(); i++) {
            CafeTable t = (CafeTable) tables.get(i);
            if (t.customers == null) continue;
            if (t.customers.size() != 0) continue;
            if (t.tableSize >= group.size()) {
                candidates.add(t);
            }
        }
        if (candidates.size() == 0) return null;

        // The spawner's reversed flag is only read while a gameplay screen exists; with it set,
        // the lowest table is chosen instead of the highest.
        if(GameplayScreen.getInstance()!=null && GameFlow.spawner.reversed)
            return pickMinY(candidates);
        return pickMaxY(candidates);
    }

    /**
     * Returns the table of the first seated customer with a state-7 order for a food the player
     * holds in either hand queue.
     */
    public final GameEntity findTutorialTarget(Player player) {

        ObjectList customers = Customer.seatedCustomers;

        for (int i = 0; i < customers.size(); i++) {

            Customer c = (Customer) customers.get(i);

            ObjectList items = c.orderItems;

            for (int j = 0; j < items.size(); j++) {

                FoodOrder item = (FoodOrder) items.get(j);

                if (item.state != 7) continue;

                if (matchesPlayerItem(player, item)) {
                    return c.table;
                }
            }
        }

        return null;
    }

    /**
     * Priority: if both hand queues hold something, serving comes first. After that come cooking,
     * taking an order and seating. Serving is tried again when either queue holds something, so it
     * also wins when only one hand is full. If nothing matches, the local target is still null
     * from findDeliveryTarget, so null is returned.
     */
    public final GameEntity findNextTarget() {
        Player player = GameFlow.getPlayer();

        if (player.rightQueue.size() > 0 &&
                player.leftQueue.size() > 0) {
            GameEntity tutorialTarget = findTutorialTarget(
                    player
            );

            if (tutorialTarget != null) {

                return tutorialTarget;
            }
        }



        // 1. food ready to cook
        GameEntity target = findCookTarget(player);
        if (target != null) return target;

        // 2. customer needs order
        target = findUnservedCustomer();
        if (target != null) return target;


        // 3. seat waiting customers
        target = findDeliveryTarget();
        if (target != null) return target;

        if(
            player.leftQueue.size() > 0){

            GameEntity tutorialTarget =
                    findTutorialTarget(player);

            if (tutorialTarget != null) {

                return tutorialTarget;
            }
        }

        if(  player.rightQueue.size() > 0){

            GameEntity tutorialTarget =
                    findTutorialTarget(player);

            if (tutorialTarget != null) {

                return tutorialTarget;
            }
        }

        return target;
    }

    /**
     * Matches by food name only, so any held item with the same name counts.
     */
    public final boolean matchesPlayerItem(Player player, FoodOrder item) {

        if (player.leftQueue.contains(item.food.name)) return true;
        if (player.rightQueue.contains(item.food.name)) return true;

        return false;
    }

    public boolean hasActiveTarget(){
        // hasTarget alone is not enough; a null target also gives false.
        return hasTarget && target!=null;
    }

    /**
     * Same as hasActiveTarget but also needs the hand active and not finished, which are the
     * conditions paint uses.
     */
    public boolean isActiveTarget() {
        return hasTarget && target!=null && isActive && !finished;
    }

    /**
     * Re-arms the hand with no target. The delay becomes moveTimer's duration, but the timer is
     * left stopped, so update may retarget at once, and later restarts use the new length.
     */
    public void show(float delay) {
        setActive(true);
        resetState();
        moveTimer.setDurationSeconds(delay);
        moveTimer.stop();
        target = null;
        engaged = false;
        hasTarget = true;
    }

    /**
     * Needs a non-empty list, since element 0 is read unconditionally. A strict comparison means
     * the earliest table wins ties; for y values 100, 300 and 300, the first table at 300 is
     * returned.
     */
    public final CafeTable pickMaxY(ObjectList group) {

        CafeTable best = (CafeTable) group.get(0);

        for (int i = 1; i < group.size(); i++) {

            CafeTable current = (CafeTable) group.get(i);

            if (current.position.y > best.position.y) {
                best = current;
            }
        }

        return best;
    }
    /**
     * Mirror of pickMaxY: same non-empty precondition and the same first-wins rule on equal y.
     */
    public final CafeTable pickMinY(ObjectList group) {

        CafeTable best = (CafeTable) group.get(0);

        for (int i = 1; i < group.size(); i++) {

            CafeTable current = (CafeTable) group.get(i);

            if (current.position.y < best.position.y) {
                best = current;
            }
        }

        return best;
    }

    /**
     * True when the collision shape reports a non-empty hit-box name at the point.
     */
    public boolean hitTest(float x, float y) {
        return !this.collision.shape.getHitBoxName(
                x,
                y
        ).equals("");
    }

    public boolean isEngaged() {
        return engaged;
    }

    /**
     * Compares identities. With no dustbin and no target, both sides are null and this returns
     * false.
     */
    public final boolean isNotAtDustbin() {
        return Dustbin.getInstance()!=target;
    }

    /**
     * While the target is the dustbin, the hand stays there until end clears it. Otherwise any
     * change of entity, including a switch to null, asks for a retarget.
     */
    public final boolean shouldRetarget(GameEntity nextTarget) {

        // dustbin must finish
        if (Dustbin.getInstance() != null && Dustbin.getInstance() == target) return false;

        // retarget only when the target changes
        if (target != nextTarget) return true;

        return false;
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Pins the hand on the dustbin. Restarting moveTimer and the dustbin guard in shouldRetarget
     * keep update from moving it elsewhere until end is called. With tutorials on, the dustbin
     * hint waits dustbinBubbleTime before it shows.
     */
    public void begin() {
        setActive(true);
        engaged = true;
        finished = false;
        target = Dustbin.getInstance();
        moveTimer.restart();
        if(TutorialManager.enabled)
            holdTimer.setDurationSeconds(TutorialManager.dustbinBubbleTime);
    }

    @Override
    public void animationEvent(int trackIndex, float clipStartTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackEntryID) {

    }

    /**
     * Only an engaged hand, one started by begin, is deactivated here. In the first tutorial
     * level, it reports the seating step for an empty table target or logs a dustbin completion
     * event. The closing steps then clear the hint and target and mark the hand finished;
     * restarting moveTimer keeps update from picking a new target until the timer runs out.
     */
    public void end() {
        if(engaged) setActive(false);

        if(TutorialManager.enabled && LevelManager.getCurrentLevel().getIndex()==0) {
            if (target instanceof CafeTable) {
                if (((CafeTable) target).customers == null || ((CafeTable) target).customers.size() <= 0) {
                    {
                        if (getHintAnimation() != null)
                            getHintAnimation().reportCompleted("customerSeated", "NA", "false");
                    }
                }
            } else if(target instanceof Dustbin){
                ObjectMap  values=new ObjectMap();
                values.put("tutorialName", "dustbin");
                values.put("customerIndex", "NA");
                values.put("foodName","NA");

                Analytics.logEvent("tutorialCompleted", values,false);
            }
        }
        showingHint=false;
        holdTimer.stop();
        target = null;
        moveTimer.restart();
        finished = true;
        engaged = false;
    }

    /**
     * The text is cleared first, so a branch that sets no text, or a target type not listed,
     * leaves an empty bubble, and paintOnGUI then skips the panel. Branches that also set a hold
     * duration do so before tryShowHint restarts holdTimer.
     */
    public final void positionPanel() {
        if (speechBubble != null) speechBubble.setText("");
        if (target instanceof CookingPot) {
            // The pot branch offsets from the pot's position by fractions of its collision height,
            // with no worldToScreen conversion, unlike the other branches.
            panelX = target.position.x + ((CookingPot) target).collision.getHeight() * 0.12f;
            panelY = target.position.y - ((CookingPot) target).collision.getHeight() * 0.9f;

            if(getHintAnimation()!=null){
                holdTimer.setDurationSeconds(getHintAnimation().chefFoodHintTime);
                speechBubble.setText(TutorialManager.chefTableOrderReadyMessage);
            }
        }
        else if(target instanceof FoodProducer){
            panelX=GameMathUtils.worldToScreenX(target.position.x-target.animation.getWidth()*1.5f);
            panelY=GameMathUtils.worldToScreenY(target.position.y-target.animation.getHeight()*2.4f);

            if(getHintAnimation()!=null ) {
                speechBubble.setText(TutorialManager.containerFoodReadyMessage);
            }
        } else if(target instanceof Dustbin){
            panelX=GameMathUtils.worldToScreenX(target.position.x+target.animation.getWidth()*1.2f);
            panelY=GameMathUtils.worldToScreenY(target.position.y-target.animation.getHeight()*1.3f);
            speechBubble.setText(TutorialManager.dustbinMessage);
        }
        else if(target instanceof FoodItem){
            panelX=GameMathUtils.worldToScreenX(target.position.x);
            panelY=GameMathUtils.worldToScreenY(target.position.y-target.animation.getHeight()*2.4f);

            if(getHintAnimation()!=null){
                speechBubble.setText(TutorialManager.containerFoodReadyMessage);
            }
        }
        else if (target instanceof CafeTable) {
            // An empty table means a seating hint placed above the table. If the first seated
            // customer is in state 4, a serve hint is shown; any other state gives a take-order
            // hint, both placed below the table.
            if(((CafeTable) target).customers==null || ((CafeTable) target).customers.size()<=0){
                if(getHintAnimation()!=null) {
                    panelX = GameMathUtils.worldToScreenX(target.position.x);
                    panelY = GameMathUtils.worldToScreenY(target.position.y+(((CafeTable) target).collision.getHeight()*0.9f));
                    holdTimer.setDurationSeconds(getHintAnimation().seatHintTime);
                    speechBubble.setText(TutorialManager.seatAvailableMessage);
                }
            } else if(((Customer)(((CafeTable) target).customers.get(0))).state== 4){
                panelX = GameMathUtils.worldToScreenX(target.position.x);
                panelY = GameMathUtils.worldToScreenY(target.position.y-((CafeTable) target).collision.getHeight());
                if(getHintAnimation()!=null){
                    holdTimer.setDurationSeconds(getHintAnimation().serveHintTime);
                    speechBubble.setText(TutorialManager.customerWaitingForOrderToBeServedMessage);
                }
            } else if(getHintAnimation()!=null){
                panelX = GameMathUtils.worldToScreenX(target.position.x);
                panelY=GameMathUtils.worldToScreenY(target.position.y-((CafeTable) target).collision.getHeight());
                holdTimer.setDurationSeconds(getHintAnimation().takeOrderHintTime);
                speechBubble.setText(TutorialManager.customerWaitingForOrderToBeTakenMessage);
            }
        }

        // Resizes the panel to whatever text the branches above left in the bubble.
        updatePanelScale();
    }

    // ==========================================================
    // AUTO SIZE
    // ==========================================================

    public final void updatePanelScale() {

        // Pads the text by 100 units horizontally and 50 vertically, then divides by the image
        // size. Example: text 300 wide and 40 high on a 200 by 90 image gives scales of 2.0 and
        // 1.0.
        float targetTextWorldWidth = speechBubble.getTextWidth();

        panelScaleX = (targetTextWorldWidth + 100.0f) /panelImage.getWidth();
        panelScaleY = (speechBubble.textHeight + 50.0f) /panelImage.getHeight();
    }

    public void resetState() {
        finished = false;
    }

    /**
     * Ignored during the first-level tutorial, where update drives activity from getHintAnimation.
     * Elsewhere it hides the hand and sets moveTimer back to a stopped 4-second timer.
     */
    public void dismiss() {
        if(TutorialManager.enabled && LevelManager.getCurrentLevel().getIndex()==0 ) return;
        setActive(false);
        hasTarget=false;
        moveTimer.setDurationSeconds(4);
        moveTimer.stop();
    }

    /**
     * Same tutorial guard as dismiss, but it leaves moveTimer untouched.
     */
    public void cancel() {
        if(TutorialManager.enabled && LevelManager.getCurrentLevel().getIndex()==0) return;
        setActive(false);
        hasTarget = false;
    }

    public final void showCookingStation(){
        CookingStation.getInstance().hide=false;
    }

    /**
     * Pot targets are not drawn here, because paintOnGUI draws the overlay skeleton for them
     * instead.
     */
    @Override
    public void paint(PolygonSpriteBatch ex, Point position) {
        if (finished) return;

        if (!isActive) return;

        if(target instanceof CookingPot) return;

        Renderer.drawSkeleton(ex, animation.renderer.skeleton, position);
        collision.paint(ex, position);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch ex){
        if(target instanceof CookingPot){
            // The overlay skeleton was already placed at the pot's position in update, so it is
            // drawn at the zero point.
            Renderer.drawSkeleton(ex, overlayAnimation.skeleton, Point.zero);
        }

        // The panel only appears after holdTimer has expired and when the bubble has text. Its
        // image is centred on panelX, panelY by subtracting half its scaled size.
        if (TutorialManager.enabled && showingHint && target != null && !speechBubble.text.equals("")) {
            Bitmap.drawBitmap(ex, panelImage, panelX - (panelImage.getWidth() * panelScaleX) / 2f, panelY-(panelImage.getHeight()*panelScaleY)/2f, 0, 0, 0, panelScaleX, panelScaleY);

            if (target != null)
                speechBubble.drawText(ex,panelX, panelY, 1, 255,255,255,255);
        }
    }

    @Override
    public boolean shouldUpdateObject(GameRect cameraRect) {
        // Always active
        return true;
    }

    /**
     * The state runs from tutorial gating and timer ticks, through choosing the next target and
     * deciding whether to adopt it, to moving and animating the hand. moveTimer ticks even when
     * the hand is inactive, but holdTimer and target selection run only while it is active.
     */
    @Override
    public void update() {
        // In the first level with tutorials on, the hand is active exactly when a tutorial entry
        // exists for the current customer index, overriding setActive calls from elsewhere.
        if (LevelManager.getCurrentLevel().getIndex()==0) {
            if(TutorialManager.enabled) {
                if(getHintAnimation()==null){
                    setActive(false);
                    hasTarget=false;
                } else {
                    setActive(true);
                    hasTarget=true;
                }
            }

            if (idleTimer.advanceOne()) {
                idleTimer.stop();
                if (isActive) {
                    finished = false;
                }
            }
        }

        if (moveTimer.advanceOne()) moveTimer.stop();
        if (!isActive) return;
        if (holdTimer.advanceOne()) {
            holdTimer.stop();
            showingHint = true;
        }

        GameEntity next = findNextTarget();
        if (next != null) {
            // A new choice cancels a visible or pending hint at once, even before moveTimer allows
            // the switch, except while the dustbin is pinned.
            if (next != target && !(target instanceof Dustbin)) {
                // stop the hint immediately
                showingHint = false;
                holdTimer.stop();
            }
        } else {
            // no target → stop hint
            showingHint = false;
            holdTimer.stop();
        }

        // Whatever is chosen is unhidden, so targets hidden by hideAll become visible as the
        // tutorial reaches them.
        if (next != null) next.hide=false;

        // With no next target and the hand not parked on the dustbin, it is marked finished. On a
        // first show with no target, the completion event is logged only when tutorials are off,
        // and any logging exception is caught so the TutorialShown preference is still saved.
        if (next == null && isNotAtDustbin()) {
            finished = true;
            if (firstShow) {
                if (target == null) {
                    try{
                        if(!TutorialManager.enabled)
                            Analytics.logEvent("TutorialComplete", new ObjectMap(), false);
                    } catch (Exception ex) {
                        if (GameConfig.printStackTraceEnabled) ex.printStackTrace();
                    }
                    Preferences.setValue("TutorialShown", "true");
                }
                firstShow =false;
            }
        } else if (!moveTimer.isRunning() && shouldRetarget(next)) {
            finished = false;
            target = next;
            moveTimer.restart();
        }

        float targetX;
        float targetY;

        if (target != null) {

            targetX = target.position.x;
            targetY = target.position.y;
            // In the first level, a finished hand that still has a target starts idleTimer once;
            // update later clears finished when it expires.
            if (LevelManager.getCurrentLevel().getIndex()==0 && finished) {
                if(!idleTimer.isRunning()) {
                    idleTimer.restart();
                }
            }

            // For a pot, the overlay skeleton follows the pot at half scale, and the hand's own
            // position uses the worldOffset values of the pot's position rather than the raw ones.
            if (target instanceof CookingPot) {
                overlayAnimation.skeleton.setX(target.position.x);
                overlayAnimation.skeleton.setY(target.position.y);
                overlayAnimation.skeleton.getRootBone().setScale(0.5f);
                overlayAnimation.updateSkeleton();
                targetX=GameMathUtils.worldOffsetX(target.position.x);
                targetY=GameMathUtils.worldOffsetY(target.position.y);
                tryShowHint();
            } else{
                tryShowHint();
                animation.setAnimation(idleAnimId,false, -1);
            }

            // With a factor of 1.0, a standard linear interpolation puts the hand exactly on the
            // target position each frame.
            position.x = GameMathUtils.lerp(position.x, targetX, 1.0f);
            position.y = GameMathUtils.lerp(position.y, targetY, 1.0f);
        }

        // The hand skeleton is kept at half scale and its frame and collision box are updated
        // every frame, even when no target is set.
        animation.renderer.skeleton.getRootBone().setScale(0.5f);
        animation.updateFrame();
        collision.update();
    }
}
