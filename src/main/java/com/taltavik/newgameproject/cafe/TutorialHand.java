/*
 * Guides the player through a cafe level by choosing, every frame, the entity they should use next
 * and placing a Spine hand and an optional text bubble on it. update() calls findTarget(), which
 * checks several cases in priority order: deliver dishes already held, fetch the source of the
 * first unserved order, serve a waiting table, or seat the first queued group at an empty table.
 * State is shared through the static singleton and through static lists owned by the customer,
 * table, container and chef classes. Three timers control the pacing: pointTimer limits how often
 * the target can change, bubbleTimer delays the bubble, and resetTimer clears finished on level
 * index 0. In paint() the hand is drawn in world space, but for a chef slot a separate skeleton is
 * drawn in GUI space instead.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class TutorialHand extends GameObject {
    /**
     * Singleton reference assigned by each constructor call, so the most recently built hand wins;
     * clearInstance() sets it back to null.
     */
    public static TutorialHand instance;
    public static float speed = 250f;
    /**
     * Both animation ids are resolved once, when the class loads, and then reused by every
     * instance.
     */
    public static final int idleAnimId = PlatformService.getAnimationId("idle");
    public static final int chefFoodAnimId = PlatformService.getAnimationId("chefFood");
    /**
     * Starts with a zero duration; in level index 0 it is activated while the hand is finished,
     * and when its update() reports true it clears finished again if the hand is still active.
     */
    public Timer resetTimer = new Timer(0);
    /**
     * Read only in update(): when it is true and no task remains with no current target, the
     * "TutorialShown" flag is stored; the flag is then cleared either way.
     */
    public boolean tutorialPending;
    /**
     * Delay before the bubble appears, six seconds by default; positionBubble() and
     * pointAtDustBin() replace the duration depending on the target.
     */
    public Timer bubbleTimer = new Timer(6f);
    public boolean bubbleVisible;
    /**
     * Centre of the bubble, used by paintOnGUI() for both the panel and the text; positionBubble()
     * sets it.
     */
    public float bubbleX = 0;
    public float bubbleY = 0;

    public SpineSkeleton handSkeleton;
    public GameEntity target; // entity the hand currently points at
    /**
     * Scratch list reused by findEmptyTable(), which clears it before each fill.
     */
    public ArrayList candidateTables;
    public boolean active;
    /**
     * While this timer runs, update() keeps the current target; start() and hideHand() set its
     * duration, and the constructor sets four seconds.
     */
    public Timer pointTimer;

    public TextBox textBox;
    /**
     * Panel stretched behind the bubble text using the scales computed in updateBubbleScale().
     */
    public final Bitmap panelImage;
    public float bubbleScaleX, bubbleScaleY;
    /**
     * When true, paint() skips the world-space hand; completeStep() sets it, and so does update()
     * once nothing is left to point at.
     */
    public boolean finished;
    /**
     * Set only by pointAtDustBin(); completeStep() deactivates the hand only when this is set.
     */
    public boolean pointing;

    /**
     * Gates hasTarget() and isShowingTarget(); start() and update() set it to true, while
     * hideHand() and deactivate() clear it.
     */
    public boolean enabled;

    /**
     * Builds two skeletons from the same data: animation is drawn at world positions, and
     * handSkeleton is drawn on the GUI only when the target is a chef slot.
     */
    public TutorialHand() {
        super(-1);
        animation = new SkeletonAnimation(this, BitmapCacher.tutorialHandSkeleton);
        handSkeleton = new SpineSkeleton(this, BitmapCacher.tutorialHandSkeleton);
        handSkeleton.setAnimation(chefFoodAnimId, -1);

        // Registers the singleton before anything else reads instance.
        instance = this;
        drawOrder = 100f;
        baseDrawOrder = 100f;
        candidateTables = new ArrayList();
        pointTimer = new Timer(4f);

        // The hand starts inactive; start(), pointAtDustBin() or the level 0 logic in update()
        // turn it on.
        setActive(false);

        // The collision boxes come from the animation skeleton; hitsCollision() queries them by
        // name.
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);

        // The wrap width is 35% of the screen width; positionBubble() replaces the initial text
        // before the bubble is shown.
        textBox = new TextBox(Game.defaultFont, (int) (GameManager.screenWidth * 0.35f), "Somebody please take my order", 1, 4, 0.65f, 1, null, null);
        panelImage = new Bitmap("Images/tutorialPanel.png");

        // This must run after textBox and panelImage exist, because it divides by the panel size;
        // it gives the bubble valid scales before the first positionBubble().
        updateBubbleScale();
        // Resets the tutorial cursor so getCurrentCustomerInfo() starts at list index 1.
        NewTutorialManager.customerIndex = 1;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Builds the hand, which sets instance, then adds it to the polygon map's entity list under
     * the name "tutorialHand".
     */
    public static TutorialHand spawn() {
        TutorialHand p = new TutorialHand();
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), p, "tutorialHand");
        return p;
    }

    /**
     * Returns non-null only while the new tutorial is enabled on level index 0, so most callers
     * null-check the result before using its timings.
     */
    public static NewTutorialManager.CustomerTutorialInfo getCurrentCustomerInfo() {
        if ((NewTutorialManager.enabled) && LevelInfo.getCurrentLevel().getLevelIndex() == 0) {
            return NewTutorialManager.customerTutorials.get(NewTutorialManager.customerIndex);
        } else
            return null;
    }

    public static TutorialHand getInstance() {
        return instance;
    }

    /**
     * The loop condition also checks the static list for null, so this method does nothing when no
     * drink containers exist.
     */
    public static void hideDrinkContainers() {
        ArrayList drinkContainers = CafeDrinkContainer.instances;
        for (int i = 0; drinkContainers != null && i < drinkContainers.size(); i++) {
            CafeDrinkContainer container = (CafeDrinkContainer) drinkContainers.get(i);
            container.hide = true;
        }
    }

    public static void hideFoodContainers() {
        ArrayList foodContainers = CafeFoodContainer.instances;

        for (int i = 0; i < foodContainers.size(); i++) {
            CafeFoodContainer container = (CafeFoodContainer) foodContainers.get(i);
            container.hide = true;
        }
    }

    /**
     * Hides every drink container, every food container and the chef; findTarget() later unhides
     * whichever entity it picks.
     */
    public static void hideAllContainers() {
        hideDrinkContainers();
        hideFoodContainers();
        hideChef();
    }

    public static void hideChef() {
        CafeChef chef = CafeChef.getInstance();
        chef.hide = true;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Each guard returns early; otherwise positionBubble() sets the text and the duration before
     * the timer starts, so the new duration applies to this countdown, and update() shows the
     * bubble when it elapses.
     */
    public final void tryShowBubble() {
        if (!NewTutorialManager.enabled) {
            return;
        }
        if (!active) {
            return;
        }
        if (finished) {
            return;
        }
        if (bubbleVisible) {
            return;
        }
        if (bubbleTimer.isEnabled()) {
            return;
        }
        positionBubble();
        bubbleTimer.activate();
    }

    /**
     * Scans customers, and then each customer's orders, in list order for the first order in state
     * 7 whose dish is not already in the player's hands, then maps that order to where the dish is
     * picked up: a chef slot for "cook", or otherwise a drink or food container. It returns null
     * when no such order exists or no matching source is found.
     */
    public final GameEntity findOrderTarget(Player player) {
        ArrayList customers = CafeCustomer.servingCustomers;

        CafeFoodOrder order = null;
        for (int i = 0; i < customers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) customers.get(i);
            ArrayList orders = customer.foodOrders;

            for (int j = 0; j < orders.size(); j++) {
                CafeFoodOrder o = (CafeFoodOrder) orders.get(j);

                // find first unserved order
                if (o.state == 7) {
                    if (!player.handsContain(o.info.name)) {
                        order = o;
                        // This break leaves only the inner loop; the check below stops the outer
                        // loop too.
                        break;
                    }
                }
            }
            if (order != null) {
                break;
            }
        }

        if (order == null) {
            // all customers served
            return null;
        }

        // find the container that contains the first unserved order
        if (order.info.texturePath.equals("cook")) {
            ArrayList chefSlots = ChefTable.chefSlots;

            for (int i = 0; i < chefSlots.size(); i++) {
                ChefTableSlot slot = (ChefTableSlot) chefSlots.get(i);
                // Runs once per slot, so the chef is unhidden whenever a "cook" order is pending
                // and at least one slot exists, even if no slot matches.
                showChef();

                if (slot.foodName != null && slot.foodName.equals(order.info.name)) {
                    return slot;
                }
            }
        }

        if (order.info.texturePath.equals("container")) {
            if (order.info.description.equals("drink")) {
                ArrayList drinkContainers = CafeDrinkContainer.instances;

                for (int i = 0; CafeDrinkContainer.instances != null && i < drinkContainers.size(); i++) {
                    CafeDrinkContainer container = (CafeDrinkContainer) drinkContainers.get(i);
                    if (container.foodName.equals(order.info.name)) {
                        return container;
                    }
                }
            } else {
                ArrayList foodContainers = CafeFoodContainer.instances;

                for (int i = 0; i < foodContainers.size(); i++) {
                    CafeFoodContainer container = (CafeFoodContainer) foodContainers.get(i);

                    if (container.foodName.equals(order.info.name)) {
                        // Prefers the parent while it has stock: a parent with itemCount 3 is
                        // returned, while a parent with 0 items, or no parent at all, returns the
                        // matching container itself.
                        CafeFoodContainer parent = container.parentContainer;
                        if (parent != null && parent.itemCount > 0) {
                            return parent;
                        } else {
                            return container;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the table of the first serving customer in state 3, skipping customers that both sit
     * and order automatically, since the hand has nothing to show for them.
     */
    public final GameEntity findUnservedCustomer() {
        ArrayList customers = CafeCustomer.servingCustomers;

        for (int i = 0; i < customers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) customers.get(i);

            if (customer.state == 3) {
                if ((customer.canAutoSit() && customer.isOrderAutomatic())) {
                    continue;
                }

                return customer.table;
            }
        }

        return null;
    }

    /**
     * Looks only at the first occupied queue slot and treats its customers as one group that needs
     * a single table. Example: for a group of 2, empty tables with 2 and 4 seats qualify but a
     * 1-seat table does not; one of the qualifying tables is then chosen by height.
     */
    public final GameEntity findEmptyTable() {
        CafeCustomerQueue customerQueue = CafeCustomerQueue.getInstance();
        CafeCustomerQueue.QueueSlot slot = customerQueue.firstOccupiedSlot();

        if (slot == null) {
            return null;
        }

        ArrayList customers = slot.customers;

        if (customers == null || customers.size() == 0) {
            return null;
        }

        // The list is non-empty here, so this stays true only if every queued customer can
        // auto-sit; a single customer who cannot sit alone makes the hand point to a table.
        boolean areCustomersWaiting = true;
        for (int i = 0; i < customers.size(); i++) {
            if (!((CafeCustomer) customers.get(i)).canAutoSit())
                areCustomersWaiting = false;
        }
        if (areCustomersWaiting)
            return null;

        candidateTables.clear();
        ArrayList tables = CafeTable.allTables;

        for (int i = 0; i < tables.size(); i++) {
            CafeTable table = (CafeTable) (tables.get(i));

            // A table whose customers list is null is not treated as empty and is never picked.
            boolean tableIsEmpty = (table.customers != null && table.customers.size() == 0);
            boolean spaceAvailable = (table.seatCount >= customers.size());

            if (tableIsEmpty && spaceAvailable) {
                // found an empty table with at least customers.size() number of seats
                candidateTables.add(table);
            }
        }

        if (candidateTables.size() == 0) {
            // no empty table is available!
            return null;
        }

        // The lowest candidate table is chosen while the spawner's tutorial is active in the
        // gameplay view; otherwise the highest one is chosen.
        if (ViewGameplay2.getInstance() != null && GamePlayInfo.customerSpawner.tutorialActive) {
            return findLowestTable(candidateTables);
        } else
            return findHighestTable(candidateTables);

    }

    /**
     * Returns the table of the first customer with a state 7 order whose dish is already in either
     * hand, so the player is sent to deliver it.
     */
    public final GameEntity findReadyCustomer(Player player) {
        ArrayList customers = CafeCustomer.servingCustomers;

        for (int i = 0; i < customers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) customers.get(i);
            ArrayList orders = customer.foodOrders;

            for (int j = 0; j < orders.size(); j++) {
                CafeFoodOrder o = (CafeFoodOrder) orders.get(j);

                if (o.state == 7) {
                    if (playerHasIngredient(player, o)) {
                        return customer.table;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Priority example: when each hand holds an order, delivering comes first; when only one hand
     * holds an order, the hand first points to the next order's source, then to waiting tables and
     * empty seats, and only after those to delivery.
     */
    public final GameEntity findTarget() {
        Player player = GamePlayInfo.getPlayer();

        // Both hands count as full only when each holds at least one order.
        boolean bothHandsFull = (player.rightHand.getOrderCount() > 0 && player.leftHand.getOrderCount() > 0);

        GameEntity target = null;

        if (bothHandsFull) {
            target = findReadyCustomer(player);
            if (target != null) {
                return target;
            }
        }

        target = findOrderTarget(player);
        if (target != null) {
            return target;
        }

        target = findUnservedCustomer();
        if (target != null) {
            return target;
        }

        target = findEmptyTable();
        if (target != null) {
            return target;
        }

        if (player.leftHand.getOrderCount() > 0) {
            target = findReadyCustomer(player);
            if (target != null) {
                return target;
            }
        }

        if (player.rightHand.getOrderCount() > 0) {
            target = findReadyCustomer(player);
            if (target != null) {
                return target;
            }
        }

        return null;
    }

    public boolean hasTarget() {
        if (!enabled) {
            return false;
        }

        return target != null;
    }

    /**
     * A target alone is not enough: the hand must also be active and not finished for the target
     * to count as shown.
     */
    public boolean isShowingTarget() {
        if (!enabled) {
            return false;
        }

        return target != null && active && !finished;
    }

    /**
     * Deactivating pointTimer lets the next update() pick a target at once; the duration then
     * becomes the minimum hold time for each target after that.
     */
    public void start(float duration) {
        setActive(true);
        clearFinished();

        pointTimer.setDuration(duration);
        pointTimer.deactivate();

        target = null;
        pointing = false;
        enabled = true;
    }

    /**
     * Requires a non-empty list, which findEmptyTable() guarantees; on equal y the earlier table
     * is kept because the comparison is strict.
     */
    public final CafeTable findHighestTable(ArrayList candidateTables) {
        CafeTable candidate = (CafeTable) candidateTables.get(0);

        for (int i = 1; i < candidateTables.size(); i++) {
            CafeTable table = (CafeTable) candidateTables.get(i);

            if (table.position.y > candidate.position.y) {
                candidate = table;
            }
        }

        return candidate;
    }

    /**
     * Mirror of findHighestTable(): picks the smallest y, and on ties the earlier table is kept.
     */
    public final CafeTable findLowestTable(ArrayList candidateTables) {
        CafeTable candidate = (CafeTable) candidateTables.get(0);

        for (int i = 1; i < candidateTables.size(); i++) {
            CafeTable table = (CafeTable) candidateTables.get(i);

            if (table.position.y < candidate.position.y) {
                candidate = table;
            }
        }

        return candidate;
    }

    /**
     * A point counts as a hit only when a bounding box with a non-empty name lies under it.
     */
    public boolean hitsCollision(float x, float y) {
        String res = ((CollisionSpine) collision).getBoxNameAt(x, y);
        return !(res == null || res.equals(""));

    }

    public boolean isPointing() {
        return pointing;
    }

    public final boolean isTargetNotBin() {
        CafeDustBin bin = CafeDustBin.getInstance();
        // Compares identities; with no bin instance the target is never the bin, so this is true.
        if (bin == null || bin != target) {
            return true;
        }
        return false;
    }

    /**
     * Checks the left hand first, then the right; a dish in either hand is enough.
     */
    public final boolean playerHasIngredient(Player player, CafeFoodOrder order) {
        if (player.leftHand.containsDish(order.info.name)) {
            return true;
        }

        if (player.rightHand.containsDish(order.info.name)) {
            return true;
        }
        return false;
    }

    /**
     * While the hand points at the dust bin, no other target can replace it; otherwise any entity
     * that differs by identity counts as new.
     */
    public final boolean isNewTarget(GameEntity newTarget) {
        CafeDustBin bin = CafeDustBin.getInstance();

        if (bin != null && bin == target) {
            return false;
        }

        if (target != newTarget) {
            return true;
        }

        return false;
    }

    /**
     * Forces the bin as target and starts pointTimer; because isNewTarget() refuses to leave the
     * bin, the bin stays the target until completeStep() clears it.
     */
    public void pointAtDustBin() {
        setActive(true);
        pointing = true;
        finished = false;
        target = CafeDustBin.getInstance();
        pointTimer.activate();
        if (NewTutorialManager.enabled) {
            bubbleTimer.setDuration(NewTutorialManager.dustbinBubbleTime);
        }


    }

    /**
     * Logs analytics for the step in level index 0, then clears the target and the bubble and
     * starts pointTimer, so update() waits one full interval before choosing the next target.
     */
    public void completeStep() {
        if (pointing) {
            setActive(false);
        }
        if ((NewTutorialManager.enabled) && LevelInfo.getCurrentLevel().getLevelIndex() == 0) {
            if (target instanceof CafeTable) {
                // A table target with no seated customers is reported as a completed seating step,
                // but only when customer info exists.
                if (!((((CafeTable) target).customers != null) && (((CafeTable) target).customers.size() > 0))) {
                    if (getCurrentCustomerInfo() != null)
                        getCurrentCustomerInfo().reportCompleted("customerSeated", "NA", "false");
                }
            } else if (target instanceof CafeDustBin) {
                DictionaryKeyValue extraParams = new DictionaryKeyValue();
                extraParams.put("tutorialName", "dustbin");
                extraParams.put("customerIndex", "NA");
                extraParams.put("foodName", "NA");
                AnalyticsManager.logCustomEvent("tutorialCompleted", extraParams, false);
            }
        }
        bubbleVisible = false;
        bubbleTimer.deactivate();
        target = null;
        pointTimer.activate();
        finished = true;
        pointing = false;
    }

    /**
     * Clears the text first, so a target type with no matching branch, or missing customer info,
     * leaves the text empty, and paintOnGUI() then draws no bubble; updateBubbleScale() runs at
     * the end so the panel fits the new text.
     */
    public final void positionBubble() {
        if (textBox != null) {
            textBox.setText("");
        }
        if (target instanceof ChefTableSlot) {
            // The offsets for a chef slot are fractions of its collision height and use the world
            // position directly, without the world-to-screen conversion the other cases use.
            bubbleX = target.position.x + (((ChefTableSlot) target).collision.getHeight() * 0.12f);
            bubbleY = target.position.y - (((ChefTableSlot) target).collision.getHeight() * 0.9f);
            if (getCurrentCustomerInfo() != null) {
                bubbleTimer.setDuration(getCurrentCustomerInfo().chefFoodReadyBubbleTime);
                textBox.setText(NewTutorialManager.chefTableOrderReadyMessage);
            }
        } else if (target instanceof CafeDrinkContainer) {
            bubbleX = Utility.worldToScreenX(target.position.x - (target.animation.getWidth() * 1.5f)) ;
            bubbleY = Utility.worldToScreenY(target.position.y - (target.animation.getHeight() * 2.4f)) ;
            if (getCurrentCustomerInfo() != null)
                textBox.setText(NewTutorialManager.containerFoodReadyMessage);

        } else if (target instanceof CafeDustBin) {
            bubbleX =  Utility.worldToScreenX(target.position.x + (target.animation.getWidth() * 1.2f));
            bubbleY =  Utility.worldToScreenY(target.position.y - (target.animation.getHeight() * 1.3f));
            textBox.setText(NewTutorialManager.dustbinMessage);
        } else if (target instanceof CafeFoodContainer) {
            bubbleX = Utility.worldToScreenX(target.position.x);

            bubbleY = Utility.worldToScreenY(target.position.y - (target.animation.getHeight() * 2.4f));
            if (getCurrentCustomerInfo() != null)
                textBox.setText(NewTutorialManager.containerFoodReadyMessage);

        } else if (target instanceof CafeTable) {
            // An empty table or a null customer list means a group still has to be seated here.
            if (!((((CafeTable) target).customers != null) && (((CafeTable) target).customers.size() > 0))) {
                if (getCurrentCustomerInfo() != null) {
                    bubbleX = Utility.worldToScreenX(target.position.x);

                    bubbleY = Utility.worldToScreenY(target.position.y  + (((CafeTable) target).collision.getHeight() * 0.9f));
                    bubbleTimer.setDuration(getCurrentCustomerInfo().autoSitBubbleTime);
                    textBox.setText(NewTutorialManager.seatAvailableMessage);
                }
            } else {
                // The first seated customer decides the message: state 4 gets the delivery-wait
                // text, and any other state gets the take-order text.
                if (((CafeCustomer) ((CafeTable) target).customers.get(0)).state == 4) {
                    bubbleX = Utility.worldToScreenX(target.position.x);
                    bubbleY = Utility.worldToScreenY(target.position.y - ((CafeTable) target).collision.getHeight());
                    if (getCurrentCustomerInfo() != null) {
                        bubbleTimer.setDuration(getCurrentCustomerInfo().waitingForOrderToDeliverBubbleTime);
                        textBox.setText(NewTutorialManager.customerWaitingToBeServedMessage);
                    }

                } else {
                    if (getCurrentCustomerInfo() != null) {
                        bubbleX = Utility.worldToScreenX(target.position.x);

                        bubbleY = Utility.worldToScreenY(target.position.y  - ((CafeTable) target).collision.getHeight());
                        bubbleTimer.setDuration(getCurrentCustomerInfo().waitingToPlaceOrderBubbleTime);
                        textBox.setText(NewTutorialManager.customerWaitingToTakeOrderMessage);
                    }
                }
            }
        }
        updateBubbleScale();
    }

    /**
     * Pads the text by 100 horizontally and 50 vertically in panel units; for example, text 300
     * wide on a panel 200 wide gives (300+100)/200 = 2.0.
     */
    public final void updateBubbleScale() {
        bubbleScaleX = (textBox.getTextWidth() + 100) / panelImage.getWidth();
        bubbleScaleY = (textBox.height + 50) / panelImage.getHeight();

    }

    /**
     * Chef-slot targets skip this world-space drawing because paintOnGUI() draws handSkeleton for
     * them instead; the collision boxes are painted along with the hand.
     */
    @Override
    public void paint(PolygonSpriteBatch gfx, Point cameraPos) {
        if (finished) {
            return;
        }

        if (!active) {
            return;
        }

        if (target instanceof ChefTableSlot) {
            return;
        }

        SpineSkeleton.drawSkeleton(gfx, animation.spineSkeleton.skeleton, cameraPos);
        collision.paint(gfx, cameraPos);
    }

    /**
     * handSkeleton is drawn for a chef slot without checking active or finished; the panel is
     * centred on bubbleX/bubbleY by subtracting half of its scaled size.
     */
    @Override
    public void paintOnGUI(PolygonSpriteBatch gfx) {
        if (target instanceof ChefTableSlot) {
            SpineSkeleton.drawSkeleton(gfx, handSkeleton.skeleton, Point.ZERO);
        }

        if (NewTutorialManager.enabled) {
            if (bubbleVisible) {
                if (target != null) {
                    if (!(textBox.text.equals(""))) {
                        Bitmap.drawScaled(gfx, panelImage, bubbleX - (panelImage.getWidth() * bubbleScaleX / 2), bubbleY - (panelImage.getHeight() * bubbleScaleY / 2), 0, 0, 0, bubbleScaleX, bubbleScaleY);
                        if (target != null) {
                            textBox.draw(gfx, bubbleX, bubbleY, 1f, 255, 255, 255, 255);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returning true keeps update() running even when the hand is off camera, so targeting and
     * timers never pause.
     */
    @Override
    public boolean shouldUpdateObject(Rect cameraWorldRect) {
        return true;
    }


    @Override
    public void resetGameObject() {

    }

    /**
     * Order matters: the level 0 state is refreshed, timers are ticked, a target is chosen, the
     * bubble is hidden if the target changes, and finally the hand is moved and animated.
     */
    @Override
    public void update() {
        // In level index 0 with the new tutorial on, active and enabled follow whether customer
        // info exists, which overrides start(), hideHand() and deactivate().
        if (LevelInfo.getCurrentLevel().getLevelIndex() == 0) {
            if (NewTutorialManager.enabled) {
                if (getCurrentCustomerInfo() == null) {
                    setActive(false);
                    enabled = false;
                } else {
                    setActive(true);
                    enabled = true;
                }
            }
            if (resetTimer.update()) {
                resetTimer.deactivate();
                if (active)
                    finished = false;
            }
        }
        // pointTimer is ticked before the active check, so the hold interval also counts down
        // while the hand is hidden.
        if (pointTimer.update()) {
            pointTimer.deactivate();
        }

        if (!active) {
            return;
        }

        if (bubbleTimer.update()) {
            bubbleTimer.deactivate();

            bubbleVisible = true;
        }
        GameEntity newTarget = findTarget();

        // A change of target hides the bubble and restarts its wait, except while the bin is the
        // current target, whose bubble is kept.
        if (newTarget == null) {
            bubbleVisible = false;
            bubbleTimer.deactivate();
        } else if (newTarget != target) {
            if (!(target instanceof CafeDustBin)) {
                bubbleVisible = false;
                bubbleTimer.deactivate();
            }
        }

        if (newTarget != null) {
            // This reveals an entity hidden by hideAllContainers() as soon as the hand picks it.
            newTarget.hide = false;
        }

        // Reaching the bin is not a finished state: with the bin as target, a null result here
        // does not mark the tutorial done.
        if (newTarget == null && isTargetNotBin()) {
            // all tasks done
            finished = true;

            if (tutorialPending) {
                // "TutorialShown" is stored only once no target remains from earlier frames.
                if (target == null) {
                    try {
                        if (!NewTutorialManager.enabled)
                            AnalyticsManager.logCustomEvent("TutorialComplete", new DictionaryKeyValue(), false);
                    } catch (Exception e) {
                        if (Game.isVerboseLogging) {
                            e.printStackTrace();
                        }
                    }

                    Storage.saveString("TutorialShown", "true");
                }
                tutorialPending = false;
            }
        } else if (!pointTimer.isEnabled()) {
            // resume pointing only if an interval of pointTimer.duration seconds has passed since the last point
            if (isNewTarget(newTarget)) {
                finished = false;
                target = newTarget;
                pointTimer.activate();
            }
        }

        if (target != null) {
            float targetX = target.position.x;
            float targetY = target.position.y;

            // A finished hand in level index 0 starts resetTimer, which later clears finished so
            // the next step can be shown.
            if (LevelInfo.getCurrentLevel().getLevelIndex() == 0 && finished) {
                if (!resetTimer.isEnabled()) {
                    resetTimer.activate();
                }
            }

            // For a chef slot, handSkeleton is placed at the world position at half scale, while
            // this object's own position is moved to the converted screen coordinates.
            if (target instanceof ChefTableSlot) {
                handSkeleton.skeleton.setX((target.position.x ));
                handSkeleton.skeleton.setY((target.position.y));
                handSkeleton.skeleton.getRootBone().setScale(0.5f);
                handSkeleton.update();

                targetX =  Utility.worldToScreenX(target.position.x);
                targetY = Utility.worldToScreenY(target.position.y );
                tryShowBubble();
            } else {
                tryShowBubble();
                animation.setAnimation(idleAnimId, false, -1);
            }

            // A factor of 1 moves the hand straight onto the target coordinates instead of easing
            // toward them.
            position.x = Utility.lerp(position.x,targetX,1f);
            position.y = Utility.lerp(position.y,targetY,1f);
        }
        // The root bone is set to half scale every frame before the animation and the collision
        // boxes are updated.
        animation.spineSkeleton.skeleton.getRootBone().setScale(0.5f);
        animation.update();
        collision.update();
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void delayedUpdate() {

    }

    public void clearFinished() {
        finished = false;
    }

    /**
     * Ignored during the level 0 tutorial, where update() would turn the hand on again anyway;
     * otherwise it disables the hand and restores the default four-second hold interval.
     */
    public void hideHand() {
        if (NewTutorialManager.enabled) {
            if (LevelInfo.getCurrentLevel().getLevelIndex() == 0)
                return;
        }
        setActive(false);
        enabled = false;
        pointTimer.setDuration(4f);
        pointTimer.deactivate();
    }

    /**
     * Same guard as hideHand(), but this one leaves pointTimer's duration and state unchanged.
     */
    public void deactivate() {
        if (NewTutorialManager.enabled) {
            if (LevelInfo.getCurrentLevel().getLevelIndex() == 0)
                return;
        }
        setActive(false);
        enabled = false;
    }

    public final void showChef() {
        CafeChef chef = CafeChef.getInstance();
        chef.hide = false;
    }
}
