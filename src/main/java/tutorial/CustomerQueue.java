/*
 * Manages a waiting queue of customers as thirteen lanes, where lane 0 is the entry lane and lanes
 * 1 to 12 hold groups waiting further back. Each Lane keeps two parallel lists, customers and slot
 * points, so index k of one matches index k of the other. Every update first follows the bone if
 * one is set, then moves all lanes down by one once the entry lane is empty and lane 1 has reached
 * its slots. It then closes gaps between busy lanes and finally recomputes every slot position
 * from origin. Origin is set in onCreatedAllObjects, which must run before update.
 */
package tutorial;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.flow.GameFlow;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import collections.ObjectList;
import collections.ObjectMap;
import debug.DebugFlags;

public class CustomerQueue extends Entity {

    /**
     * Holds the most recently constructed queue, so getInstance returns whichever one was built
     * last.
     */
    public static CustomerQueue instance;
    public Point origin = null;
    public int direction = 1;
    public ObjectList lanes = new ObjectList(13);
    public Bone bone;
    public float scale;
    /**
     * Scratch map reused by rebalanceLanes, keyed by lane index; each call overwrites keys 1 to 12
     * before reading them.
     */
    public ObjectMap pending;
    /**
     * Sign of the horizontal scale, from map data at first and from the bone each update if one is
     * set; it picks which side the back lanes zigzag toward.
     */
    public int facing;
    public CustomerQueue(GameObjectData data) {
        super(369, data);

        // A missing "customerScale" attribute parses as 1; a non-numeric value throws.
        scale = Float.parseFloat((String) data.attributes.getOrDefault("customerScale", "1"));

        for (int i = 0; i < 13; i++) {
            // Only lane 0 is marked first; the parsed scale is stored as each lane's spacing.
            lanes.add(new Lane(i, i == 0, scale));
        }

        pending = new ObjectMap();
        instance = this;
        facing = GameMathUtils.signOf(data.scale[0]);
    }

    public static CustomerQueue getInstance() {
        return instance;
    }

    public Point getOrigin() {
        return origin;
    }

    /**
     * Lane 0 is skipped, so the result ranges from 0 to 12.
     */
    public final int countEmptyLanes() {
        int count = 0;
        for (int i = 1; i < lanes.size(); i++)
            if (((Lane) lanes.get(i)).customers.size() == 0)
                count++;
        return count;
    }

    /**
     * Moves every lane's customers down one index: lane 1 into lane 0, lane 2 into lane 1, and so
     * on. Lane 12 reads key 13, which is never set, so it stays empty. All lanes 1 to 12 are
     * copied out and cleared before any refill; otherwise a refilled lane would be copied again on
     * a later pass.
     */
    public final void rebalanceLanes() {

        for (int i = 1; i < lanes.size(); i++) {
            Lane lane = (Lane) lanes.get(i);
            ObjectList copy = new ObjectList();
            copy.addAll(lane.customers);
            pending.put(i, copy);
            lane.slots.clear();
            lane.customers.clear();
        }

        for (int i = 0; i < lanes.size(); i++) {
            ObjectList l = (ObjectList) pending.get(i + 1);
            if (l != null && l.size() > 0) {
                Lane lane = (Lane) lanes.get(i);
                for (int j = 0; j < l.size(); j++) {
                    Customer c = (Customer) l.get(j);
                    lane.addCustomer(c);
                    c.setQueueSlot(lane);
                }
            }
        }
    }

    /**
     * Only movable, non-empty lanes whose size is at most the table size qualify, and safeLane is
     * the first of them. For tables of two or more, bestLane is the largest qualifying lane, with
     * the earlier one winning ties because the comparison is strict. Example: table size 3, lanes
     * of sizes 1, 3, 2 give safeLane size 1 and bestLane size 3. A table of size 1 always returns
     * safeLane, which may be null.
     */
    public Lane findLaneFor(CafeTable t) {
        Lane bestLane = null;
        Lane safeLane = null;

        for (int i = 0; i < lanes.size(); i++) {
            Lane lane = (Lane) lanes.get(i);
            if (!lane.isMovable())
                continue;
            if (lane.customers.size() == 0)
                continue;
            if (t.tableSize < lane.customers.size())
                continue;
            if (safeLane == null)
                safeLane = lane;
            if (t.tableSize > 1) { // for two or more customers select a lane with more crowd.
                if (bestLane == null)
                    bestLane = lane;
                else if (bestLane.customers.size() < lane.customers.size())
                    bestLane = lane;
            }
        }
        if (bestLane != null) {
            // safeLane is never null here, because any lane that set bestLane also set safeLane.
            return safeLane.hasAngryCustomer() && !CafeTable.fitsGroup(safeLane.customers.size(), t) ? safeLane : bestLane;
        }
        return safeLane;
    }

    /**
     * Includes the entry lane, so a busy lane 0 is returned first.
     */
    public Lane getFirstBusyLane() {
        for (int i = 0; i < lanes.size(); i++) {
            Lane lane = (Lane) lanes.get(i);
            if (lane.customers.size() != 0) {
                return lane;
            }
        }

        return null;
    }

    public Lane getEmptyLane(boolean includeEntryLane) {
        for (int i = includeEntryLane ? 0 : 1; i < lanes.size(); i++) {
            Lane lane = (Lane) lanes.get(i);
            if (lane.customers.size() == 0) {
                return lane;
            }
        }

        return null;
    }

    /**
     * Fills the first empty lane from index 1 up with the next busy lane after it. Example: lanes
     * 1 and 2 empty and lane 3 busy moves lane 3 into lane 1. If no empty lane exists, or no busy
     * lane follows one, either index stays 0 and nothing moves. The argument is not read.
     */
    public final void moveLane(int n) {
        int toIndex = 0, fromIndex = 0;

        for (int i = 1; i < lanes.size(); i++) {
            Lane lane = (Lane) lanes.get(i);
            if (lane.customers.size() == 0) {
                toIndex = i;
                break;
            }
        }

        for (int i = toIndex; i < lanes.size(); i++) {
            Lane lane = (Lane) lanes.get(i);
            if (lane.customers.size() > 0) {
                fromIndex = i;
                break;
            }
        }

        if (fromIndex == 0 || toIndex == 0)
            return;

        Lane fromLane = ((Lane) lanes.get(fromIndex));
        ObjectList customersClone = new ObjectList();
        customersClone.addAll(fromLane.customers);
        for (int i = 0; i < fromLane.customers.size(); i++) {
            Customer c = (Customer) fromLane.customers.get(i);
            // Clears each customer's queueSlot before the old lists are emptied, then points them
            // at the new lane below.
            c.queueSlot = null;
        }
        fromLane.slots.clear();
        fromLane.customers.clear();

        Lane toLane = (Lane) lanes.get(toIndex);
        if (customersClone.size() > 0) {
            for (int i = 0; i < customersClone.size(); i++) {
                Customer c = (Customer) customersClone.get(i);
                toLane.addCustomer(c);
                c.queueSlot = toLane;
            }
        }
    }

    /**
     * True only when at least one of lanes 1 to 12 is empty but not all twelve are, so there may
     * be a gap to close.
     */
    public final boolean canShiftLanes() {
        int emptyLanes = countEmptyLanes();
        return emptyLanes != 0 && emptyLanes != lanes.size() - 1;
    }

    public final boolean isFirstLaneEmpty() {
        return ((Lane) lanes.get(0)).customers.size() == 0;
    }

    /**
     * An empty lane 1 counts as ready. Otherwise every customer must be at the slot matched to its
     * position in the lane's lists.
     */
    public final boolean isHeadReady() {
        Lane lane = (Lane) lanes.get(1);
        if (lane == null)
            return false;

        ObjectList customers = lane.customers;
        if (customers == null)
            return false;

        for (int i = 0; i < customers.size(); i++) {
            Customer c = (Customer) customers.get(i);
            if (!c.isAtTarget(c.queueSlot.slotFor(c)))
                return false;
        }

        return true;
    }

    /* ---------------- Entity --------------- */

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // With belongsTo set, the named entity is only a position marker: its coordinates become
        // origin and it is flagged for removal. Otherwise the queue's own position is used.
        String belongsTo = (String) entityMapInfo.attributes.get("belongsTo");
        if (belongsTo != null) {
            GameEntity animationObj = (GameEntity) MapLoader.namedEntities.get(belongsTo);
            animationObj.setRemove(true); // only its position is used
            origin = new Point(animationObj.position.x, animationObj.position.y);
        } else {
            origin = new Point(position.x, position.y);
        }
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box around the position, independent of lanes or slots.
        left = this.position.x - 10;
        right = this.position.x + 10;
        top = this.position.y - 10;
        bottom = this.position.y + 10;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {
        if (bone != null) {
            origin.set(bone.getWorldX(), bone.getWorldY());
            facing = GameMathUtils.signOf(bone.getWorldScaleX());
        }

        if (isFirstLaneEmpty() && isHeadReady()) {
            rebalanceLanes();
        }

        if (canShiftLanes()) {
            // Each call closes one gap, and thirteen calls exceed the number of gaps twelve lanes
            // can have, so busy lanes end up packed from lane 1 upward.
            for (int i = 0; i < lanes.size(); i++)
                moveLane(1);
        }

        this.drawOrder = 100;
        this.baseDrawOrder = 100;

        Lane defaultlane = (Lane) lanes.get(0);
        // The entry lane is centred on origin, 90 apart. Capacity 4 gives startX = origin − 45 −
        // 90 = origin − 135, so slots fall at −135, −45, 45 and 135. Capacity 3 gives −90, 0 and
        // 90.
        float capacity = defaultlane.slots.size();
        // ########## Default Lane Setup (start)
        if (capacity > 0) {
            boolean isEven = capacity % 2 == 0;
            float startX = origin.x;
            if (isEven) {
                startX -= 45;
            }
            int divide = (int) (isEven ? capacity / 2 - 1 : capacity / 2);
            for (int i = 0; i < divide; i++) {
                startX -= 90;
            }
            if (capacity == 1) {
                startX = origin.x; // reset to original
            }
            for (int i = 0; i < capacity; i++) {
                Point p = (Point) defaultlane.slots.get(i);
                p.y = origin.y;
                p.x = startX + 90 * i;
            }
        }
        // ########## Default Lane Setup (end)

        // Remaining lanes zigzag in rows of two, switching side once
        direction = -1;
        int row = 1;
        if (facing == -1) {
            direction = 1;
            row = -1;
        }
        int col = 1;
        int xv = 1;
        float startX = origin.x, startY = origin.y;
        boolean flipped = false;
        Point lastSlot = null;
        for (int i = 1; i < lanes.size(); i++) {
            Lane lane = (Lane) lanes.get(i);
            float xPos = (row * 100) + startX;
            float yPos = startY - col * 100;
            int currentDirection = direction;
            if (lastSlot != null) {
                // A following lane starts 100 past the previous lane's last slot, so lanes in one
                // sweep continue one line. An empty previous lane leaves lastSlot null, so the
                // next lane is centred anew instead.
                xPos = lastSlot.x + (currentDirection * 100.0F);
            }
            lane.layoutSlots(xPos, yPos, currentDirection, lastSlot == null);
            lastSlot = lane.lastSlot();
            row += direction;
            if (row == 2) {
                // Flip the iteration after the second column
                if (!flipped && col == 2 && facing == 1) {
                    xv = -xv;
                    direction = currentDirection;
                    startX = origin.x + facing * 400;
                    flipped = true;
                    lastSlot = null;
                    row = -1;
                    continue;
                }
                col += xv;
                direction = -1;
                row = 1;
            } else if (row == -2) {
                // Flip the iteration after the second column
                if (!flipped && col == 2 && facing == -1) {
                    xv = -xv;
                    direction = currentDirection;
                    startX = origin.x + facing * 400;
                    flipped = true;
                    lastSlot = null;
                    row = 1;
                    continue;
                }
                col += xv;
                direction = 1;
                row = -1;
            } else {
                continue;
            }
            // Ending a sweep drops the chain, so the first lane of the next sweep is centred on
            // its own row and column position.
            lastSlot = null;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch ps, Point cameraOffset) {
        // draw slots of all lanes
        if (!DebugFlags.drawDebug)
            return;
        int laneIndex = 0;
        int slotIndex = 0;
        for (int i = 0; i < lanes.size(); i++) {
            Lane lane = (Lane) lanes.get(i);
            ++laneIndex;
            slotIndex = 0;
            for (int k = 0; k < lane.slots.size(); k++) {
                Point slot = (Point) lane.slots.get(k);
                ++slotIndex;
                Bitmap.drawTextOffset(ps, laneIndex + "-" + slotIndex, slot.x, slot.y, cameraOffset);
            }
        }
        Bitmap.drawDotOffset(ps, origin.x, origin.y, cameraOffset);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void animationEvent(int trackIndex, float trackTime, String eventName) {
    }

    /**
     * Inner class, so every lane is bound to its queue. Slot points are not tied to particular
     * customers: they are added and removed at the end and repositioned each update.
     */
    public class Lane {
        public ObjectList customers;
        public ObjectList slots;
        public float spacing;
        public RgbaColor timer;
        public boolean first;
        public int index;

        public Lane(int index, boolean first, float spacing) {
            this.index = index;
            this.first = first;
            customers = new ObjectList();
            slots = new ObjectList();
            timer = RgbaColor.random();
            this.spacing = spacing; // Store the spacing value
        }

        public void addCustomer(Customer customer) {
            customers.add(customer);
            slots.add(new Point());
        }

        public void removeCustomer(Customer customer, boolean removeVfx) {
            customers.remove(customer);
            // Always drops the last point, keeping both lists the same length; the remaining
            // points are laid out again on the next update.
            slots.removeAt(slots.size() - 1);
            // Exit effects are created only when asked for and while the active level is not
            // finished.
            if (removeVfx && !GameFlow.getActiveLevel().isFinished()) {
                VFX.createVFX(VFX.CUSTOMER_EXIT_1, customer.position.x, customer.position.y, false, 1, customer);
                VFX.createVFX(VFX.CUSTOMER_EXIT_2, customer.position.x, customer.position.y, false, 1, customer);
            }
        }

        public Point lastSlot() {
            if (slots.size() == 0)
                return null;
            return (Point) slots.get(slots.size() - 1);
        }

        /**
         * Relies on the parallel lists; the customer's index in customers selects its point.
         */
        public Point slotFor(Customer customer) {
            int index = customers.indexOf(customer);
            return (Point) slots.get(index);
        }

        /**
         * A lane is movable when it holds one customer with no companions who is not a companion,
         * or when some customer's companions plus that customer account for every member of the
         * lane. Example: a leader with 2 companions in a lane of 3 qualifies, but the same leader
         * in a lane of 2 does not. An empty lane is never movable.
         */
        public boolean isMovable() {
            if (customers.size() == 1) {
                Customer c = (Customer) customers.get(0);
                if (c.companions.size() == 0 && !c.isCompanion)
                    return true;
            }

            for (int i = 0; i < customers.size(); i++) {
                Customer customer = (Customer) customers.get(i);
                if (customer.companions.size() > 0) {
                    if (customers.size() == customer.companions.size() + 1)
                        return true;
                }
            }

            return false;
        }

        public boolean hasAngryCustomer() {
            for (int i = 0; i < customers.size(); i++) {
                Customer c = (Customer) customers.get(i);
                if (c.isAngry()) {
                    return true;
                }
            }

            return false;
        }

        /**
         * With resetX, slots are centred on x at 50 apart: one slot sits at x, two at x ∓ 25 and
         * three at x − 50, x and x + 50, scaled by xv. Without resetX, slot i sits at x + xv·50·i,
         * so the lane extends from x in the direction of xv.
         */
        public void layoutSlots(float x, float y, int xv, boolean resetX) {
            if (resetX) {
                if (slots.size() == 1) {
                    Point p = (Point) slots.get(0);
                    p.x = x;
                    p.y = y;
                    return;
                }

                if (slots.size() == 2) {
                    Point p = (Point) slots.get(0);
                    p.x = x - xv * 25.0F;
                    p.y = y;
                    p = (Point) slots.get(1);
                    p.x = x + xv * 25.0F;
                    p.y = y;
                    return;
                }

                if (slots.size() == 3) {
                    Point p = (Point) slots.get(0);
                    p.x = x - xv * 50.0F;
                    p.y = y;
                    p = (Point) slots.get(1);
                    p.x = x;
                    p.y = y;
                    p = (Point) slots.get(2);
                    p.x = x + xv * 50.0F;
                    p.y = y;
                    return;
                }
            } else {
                for (int i = 0; i < slots.size(); i++) {
                    Point p = (Point) slots.get(i);
                    p.x = xv * 50.0F * i + x;
                    p.y = y;
                }
            }
        }
    }
}
