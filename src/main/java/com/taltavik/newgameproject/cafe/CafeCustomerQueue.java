/*
 * Keeps a cafe's waiting customers in 13 slots, where each slot holds one party and a parallel
 * list of points where its members stand. Slot 0 is the front row, centred on the anchor point.
 * Slots 1 to 12 are laid out in rows behind it. Each update first moves the anchor with followBone
 * when one is set, then advances parties. It shifts every slot forward when slot 0 is empty and
 * slot 1 has arrived, then closes gaps, and finally recomputes every slot's points. The anchor is
 * only created in onCreatedAllObjects, so that must run before update or paint.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class CafeCustomerQueue extends GameObject {
    /**
     * Set by the constructor, so it refers to the most recently constructed queue.
     */
    public static CafeCustomerQueue instance;
    /**
     * Null until onCreatedAllObjects runs; update and paint read it without a null check.
     */
    public Point anchor = null;
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        // When the "belongsTo" attribute names an entity, the queue takes that entity's position
        // as its anchor and marks the entity for removal; otherwise it anchors at its own
        // position.
        String value = entityMapInfo.attributes.get("belongsTo");
        if (value != null) {
            GameEntity entity = (GameEntity) PolygonMap.entityMap.get(value);
            entity.setRemove(true);
            anchor = new Point(entity.position.x, entity.position.y);
        } else {
            anchor = new Point(position.x, position.y);
        }
    }

    /**
     * One place in the line: customers and positions are parallel lists, so the customer at index
     * k stands at the point at index k.
     */
    public class QueueSlot {
        public int index;
        public boolean first = false;
        public ArrayList customers;
        public ArrayList positions;
        public ColorRGBA color;
        public float scale;

        public QueueSlot(int index, boolean first, float scale) {
            this.index = index;
            this.first = first;
            customers = new ArrayList();
            positions = new ArrayList();
            color = ColorRGBA.random();
            this.scale = scale;
        }

        /**
         * Appends a blank point; its coordinates are filled in by the next layout pass in update.
         */
        public void addCustomer(CafeCustomer customer) {
            customers.add(customer);
            positions.add(new Point());
        }

        /**
         * Drops the last point rather than the removed customer's own point; only the count
         * matters, because update reassigns every point's coordinates each frame.
         */
        public void removeCustomer(CafeCustomer customer, boolean showVfx) {
            customers.remove(customer);
            positions.removeAt(positions.size() - 1);
            // The two exit effects are skipped when the call asks for none or once the player's
            // level has ended.
            if (showVfx && !GamePlayInfo.getPlayer().isLevelEnded()) {
                VFX.createVFX(VFX.CUSTOMER_EXIT_1, customer.position.x, customer.position.y, false, 1, customer);
                VFX.createVFX(VFX.CUSTOMER_EXIT_2, customer.position.x, customer.position.y, false, 1, customer);
            }
        }

        public Point getLastPosition() {
            if (positions.size() == 0) return null;
            return (Point) positions.get(positions.size() - 1);
        }

        /**
         * The customer must be in this slot; the lookup goes by its index in customers.
         */
        public Point getPositionOf(CafeCustomer customer) {
            int index = customers.indexOf(customer);
            return (Point) positions.get(index);
        }

        /**
         * True when the slot holds a complete party: either a single customer who has no group
         * members and is not a follower, or a leader whose group member count plus one equals the
         * slot's size. An empty slot returns false.
         */
        public boolean acceptsMoreCustomers() {
            if (customers.size() == 1 && ((CafeCustomer) customers.get(0)).groupMembers.size() == 0 && !((CafeCustomer) customers.get(0)).isFollower) {
                return true;
            } else {
                for (int i = 0; i < customers.size(); i++) {
                    CafeCustomer customer = (CafeCustomer) customers.get(i);
                    if (customer.groupMembers.size() > 0 && customers.size() == (customer.groupMembers.size() + 1)) {
                        return true;
                    }
                }
            }

            return false;
        }

        public boolean hasAngryCustomer() {
            for (int i = 0; i < customers.size(); i++) {
                CafeCustomer customer = (CafeCustomer) customers.get(i);
                if (customer.isAngry()) return true;
            }
            return false;
        }

        /**
         * With isPafr set, up to three points are centred on r, spaced by step times 25 or 50. For
         * example, step -1 with 3 points gives r+50, r and r-50. More than three points are left
         * untouched in that case.
         */
        public void layoutPositions(float r, float b, int step, boolean isPafr) {
            // a) empty
            // b) single
            // c) two
            // d) three

            if (isPafr) {
                if (positions.size() == 1) {
                    // only 1
                    Point point = (Point) positions.get(0);
                    point.x = r;
                    point.y = b;
                } else if (positions.size() == 2) {
                    // only 2
                    Point point = (Point) positions.get(0);
                    point.x = r - step * 25;
                    point.y = b;

                    point = (Point) positions.get(1);
                    point.x = r + step * 25;
                    point.y = b;
                } else if (positions.size() == 3) {
                    // only 3
                    Point point = (Point) positions.get(0);
                    point.x = r - step * 50;
                    point.y = b;

                    point = (Point) positions.get(1);
                    point.x = r;
                    point.y = b;

                    point = (Point) positions.get(2);
                    point.x = r + step * 50;
                    point.y = b;
                }
            } else {
                // Otherwise the points fan out from r in the step direction, 50 apart: with step 1
                // they sit at r, r+50, r+100.
                for (int i = 0, size = positions.size(); i < size; i++) {
                    Point point = (Point) positions.get(i);
                    point.x = r + step * 50 * i;
                    point.y = b;
                }
            }
        }
    }

    /**
     * Not assigned in this class; when set, update makes the anchor and facing follow this bone's
     * world transform.
     */
    public Bone followBone;
    public int positionStep = 1;
    public int facing;
    /**
     * Index 0 is the front slot, which gets the centred horizontal layout; indices 1 to 12 form
     * the rows behind it.
     */
    public ArrayList slots = new ArrayList(13);
    /**
     * Scratch map from slot index to that slot's customers, filled by shiftCustomersForward before
     * it redistributes them.
     */
    public DictionaryKeyValue pendingByIndex;
    public float customerScale;


    public CafeCustomerQueue(SpawnerConfig mapInfo) {
        super(369, mapInfo);

        // Defaults to "1" when the map attribute is absent; a non-numeric value makes parseFloat
        // throw.
        String data = mapInfo.attributes.getOrDefault("customerScale", "1");
        customerScale = Float.parseFloat(data);

        // Slot 0 is the only one created with first set to true.
        for (int i = 0; i < 13; i++) {
            slots.add(new QueueSlot(i, i == 0, customerScale));
        }
        pendingByIndex = new DictionaryKeyValue();

        instance = this;
        // A negative horizontal map scale gives facing -1, which mirrors the row layout in update.
        facing = Utility.signInt(mapInfo.scale[0]);
    }

    public static CafeCustomerQueue getInstance() {
        return instance;
    }

    /**
     * Counts empty slots among indices 1 to 12. It returns false when none are empty or all 12
     * are, so any empty slot beside an occupied one makes it true, even trailing empty slots.
     */
    public final boolean hasEmptyMiddleSlots() {
        int totalMiddleEmptySlots = countEmptySlots();
        if (totalMiddleEmptySlots == 0) return false;
        if (totalMiddleEmptySlots == slots.size() - 1) {
            return false;
        }

        return true;
    }

    /**
     * True when every customer in slot 1 has reached its point; an empty slot 1 also yields true.
     */
    public final boolean allFrontCustomersReady() {
        QueueSlot frontSlot = (QueueSlot) slots.get(1);
        if (frontSlot == null) return false;
        ArrayList frontCustomers = frontSlot.customers;
        if (frontCustomers == null) return false;
        for (int i = 0; i < frontCustomers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) frontCustomers.get(i);
            if (customer.hasReached(customer.queueSlot.getPositionOf(customer))) continue;
            else return false;
        }

        return true;
    }

    public QueueSlot firstOccupiedSlot() {
        for (int i = 0; i < slots.size(); i++) {
            QueueSlot slot = (QueueSlot) slots.get(i);
            if (slot.customers.size() != 0) return slot;
        }

        return null;
    }

    /**
     * Skips empty and incomplete slots and parties larger than the table. For a single-seat table
     * it returns the earliest fitting party, or null when none fits. For larger tables it picks
     * the largest fitting party, keeping the earlier slot on ties. For example, with 4 seats, a
     * solo in slot 1, a pair in slot 2 and a trio in slot 3, it chooses slot 3.
     */
    public QueueSlot findSlotFor(CafeTable table) {
        QueueSlot earlistSlot = null;
        QueueSlot firstSlot = null;
        for (int i = 0; i < slots.size(); i++) {
            QueueSlot slot = (QueueSlot) slots.get(i);
            if (!slot.acceptsMoreCustomers()) continue;
            if (slot.customers.size() == 0) continue;

            if (table.seatCount < slot.customers.size()) {
                // these customers wont fit, so skip them.
                continue;
            }
            if (firstSlot == null) firstSlot = slot;
            if (table.seatCount > 1) {
                if (earlistSlot == null) {
                    earlistSlot = slot;
                }

                if (earlistSlot.customers.size() < slot.customers.size()) {
                    earlistSlot = slot;
                }
            }
        }

        if (earlistSlot != null) {
            // The earliest fitting party still wins when it has an angry member and
            // CafeTable.hasOtherTableWithSeats reports no other table for its size.
            if (firstSlot.hasAngryCustomer() && !CafeTable.hasOtherTableWithSeats(firstSlot.customers.size(), table)) {
                // allow the next customer to pass.
                return firstSlot;
            }
            return earlistSlot;
        }

        // for a single person or solo alone return first.
        return firstSlot;
    }

    /**
     * Searches from slot 1, or from slot 0 when checkFirst is set, and returns null when every
     * searched slot is occupied.
     */
    public QueueSlot findEmptySlot(boolean checkFirst) {
        int startAt = 1;
        if (checkFirst) startAt = 0;
        for (int i = startAt; i < slots.size(); i++) {
            QueueSlot slot = (QueueSlot) slots.get(i);
            if (slot.customers.size() == 0) return slot;
        }

        return null;
    }

    public Point getAnchor() {
        return anchor;
    }

    /**
     * Slot 0 is excluded, so the result ranges from 0 to 12.
     */
    public final int countEmptySlots() {
        int total = 0;
        for (int i = 1; i < slots.size(); i++) {
            QueueSlot slot = (QueueSlot) slots.get(i);
            if (slot.customers.size() == 0) total++;
        }
        return total;
    }

    /**
     * Moves every party one slot toward the front, so slot i receives what slot i+1 held and slot
     * 12 ends empty. It only runs when slot 0 is empty; slot 0 is never cleared here.
     */
    public final void shiftCustomersForward() {
        for (int i = 1; i < slots.size(); i++) {
            QueueSlot slot = (QueueSlot) slots.get(i);
            ArrayList arrayList = new ArrayList();
            arrayList.addAllList(slot.customers);
            pendingByIndex.put(i, arrayList);
            slot.positions.clear();
            slot.customers.clear();
        }

        // Key 13 is never stored, so the last slot receives nothing; keys 1 to 12 are rewritten on
        // every call before this loop reads them.
        for (int i = 0; i < slots.size(); i++) {
            ArrayList customers = (ArrayList) pendingByIndex.get(i + 1);
            if (customers != null && customers.size() > 0) {
                QueueSlot slot = (QueueSlot) slots.get(i);
                for (int j = 0; j < customers.size(); j++) {
                    CafeCustomer customer = (CafeCustomer) customers.get(j);
                    slot.addCustomer(customer);
                    customer.setQueueSlot(slot);
                }
            }
        }
    }

    /**
     * Finds the first empty slot at index 1 or later, then the first occupied slot after it, and
     * moves that whole party into the gap. For example, with slots 1 and 2 empty and slot 3
     * occupied, slot 3's party moves to slot 1. Each call closes at most one gap. The startAt
     * argument is not read.
     */
    public final void pullCustomerForward(int startAt) {
        int emptySlotFrom = 0;
        for (int i = 1; i < slots.size(); i++) {
            QueueSlot slot = (QueueSlot) slots.get(i);
            if (slot.customers.size() == 0) {
                emptySlotFrom = i;
                break;
            }
        }

        int nonEmptySlotFrom = 0;
        for (int i = emptySlotFrom; i < slots.size(); i++) {
            QueueSlot slot = (QueueSlot) slots.get(i);
            if (slot.customers.size() > 0) {
                nonEmptySlotFrom = i;
                break;
            }
        }

        // An index of 0 means no such slot was found, since both searches start past slot 0.
        if (nonEmptySlotFrom != 0 && emptySlotFrom != 0) {
            QueueSlot nonEmptySlot = (QueueSlot) slots.get(nonEmptySlotFrom);
            ArrayList pulledCustomers = new ArrayList();
            pulledCustomers.addAllList(nonEmptySlot.customers);

            for (int i = 0; i < nonEmptySlot.customers.size(); i++) {
                CafeCustomer customer = (CafeCustomer) nonEmptySlot.customers.get(i);
                // Assigns the field directly, unlike shiftCustomersForward, which goes through
                // setQueueSlot.
                customer.queueSlot = null;
            }
            nonEmptySlot.positions.clear();
            nonEmptySlot.customers.clear();

            QueueSlot emptySlot = (QueueSlot) slots.get(emptySlotFrom);
            if (pulledCustomers.size() > 0) {
                for (int i = 0; i < pulledCustomers.size(); i++) {
                    CafeCustomer customer = (CafeCustomer) pulledCustomers.get(i);
                    emptySlot.addCustomer(customer);
                    customer.queueSlot = emptySlot;
                }
            }
        }
    }

    public final boolean isFrontSlotEmpty() {
        return ((QueueSlot) slots.get(0)).customers.size() == 0;
    }

    @Override
    public void update() {
        // The bone's world scale sign replaces the facing taken from the map scale.
        if (followBone != null) {
            anchor.set(followBone.getWorldX(), followBone.getWorldY());
            facing = Utility.signInt(followBone.getWorldScaleX());
        }

        // With slot 0 empty and slot 1 empty or already arrived, the whole line advances; if both
        // are empty this happens every frame.
        if (isFrontSlotEmpty() && allFrontCustomersReady()) {
            shiftCustomersForward();
        }

        // Repeating the single-gap pull once per slot closes every gap, because each pass moves at
        // most one party.
        if (hasEmptyMiddleSlots()) {
            for (int i = 0; i < slots.size(); i++) {
                pullCustomerForward(1);
            }
        }

        drawOrder = 100;
        baseDrawOrder = 100;

        QueueSlot slot = (QueueSlot) slots.get(0);
        // Front row points are centred on the anchor, 90 apart. For 4 points, the start is
        // anchor.x - 45 - 90, giving -135, -45, +45 and +135. For 3 points it gives -90, 0 and
        // +90.
        float total = slot.positions.size();
        if (total > 0) {
            boolean isEven = total % 2 == 0;
            float maxPosition = anchor.x;
            if (isEven) maxPosition -= 45;
            int maxTime = (int) (total / 2);
            if (isEven) maxTime -= 1;
            for (int i = 0; i < maxTime; i++) {
                maxPosition -= 90;
            }
            if (total == 1) maxPosition = anchor.x;

            for (float i = 0; i < total; i++) {
                Point slotPosition = (Point) slot.positions.get((int) i);
                slotPosition.y = anchor.y;
                slotPosition.x = maxPosition + i * 90;
            }
        }

        // Slots 1 to 12 snake along a grid of 100-unit cells below the anchor. With facing 1 and
        // single customers, the layout runs as follows. Slots 1 to 3 sit 100 below the anchor at
        // +100, 0 and -100. Slots 4 to 6 sit 200 below at -100, 0 and +100. Slots 7 to 9 jump to a
        // second column at +300, +400 and +500. Slots 10 to 12 return to the upper row at +500,
        // +400 and +300.
        int currentX = 1;
        int linesToSkip = 1;
        float startX = anchor.x;
        float startY = anchor.y;

        Point lastPosition = null;

        positionStep = -1;
        if (facing == -1) {
            positionStep = 1;
            currentX = -1;
        }

        int step = 1;
        boolean yAxisFlipped = false;
        for (int i = 1; i < slots.size(); i++) {
            QueueSlot s = (QueueSlot) slots.get(i);

            float x = startX + currentX * 100;
            float y = startY - linesToSkip * 100;
            if (lastPosition != null) {
                // A slot that follows an occupied slot in the same row starts 100 beyond that
                // slot's last point, so wider parties push later slots outward.
                x = lastPosition.x + positionStep * 100;
            }
            s.layoutPositions(x, y, positionStep, lastPosition == null);
            lastPosition = s.getLastPosition();
            currentX += positionStep;
            // Reaching column 2 or -2 ends a row: the code either drops a row or, once only, on
            // the second row on the facing side, jumps 400 over and reverses the vertical step.
            if (currentX == 2) {
                if (!yAxisFlipped && linesToSkip == 2 && facing == 1) {
                    step = -step;
                    // The continue skips the reset of lastPosition below, but lastPosition was
                    // already cleared here, so the next slot starts a centred row.
                    startX = anchor.x + facing * 400;
                    yAxisFlipped = true;
                    lastPosition = null;
                    currentX = -1;
                    continue;
                }

                positionStep = -1;
                currentX = 1;
                linesToSkip += step;
            } else if (currentX == -2) {
                if (!yAxisFlipped && linesToSkip == 2 && facing == -1) {
                    step = -step;
                    startX = anchor.x + facing * 400;
                    yAxisFlipped = true;
                    lastPosition = null;
                    currentX = 1;
                    continue;
                } else {
                    positionStep = 1;
                    currentX = -1;
                    linesToSkip += step;
                }
            } else {
                continue;
            }
            lastPosition = null;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        // Draws only in debug mode. Each point is labelled with its 1-based slot and position
        // number, such as "2-1" for slot 1's first point, and a dot marks the anchor.
        if (!Debug.topLevelDebug) return;
        int total = 0;
        for (int i = 0; i < slots.size(); i++) {
            QueueSlot slot = (QueueSlot) slots.get(i);
            total++;
            int totalPositions = 0;
            for (int j = 0; j < slot.positions.size(); j++) {
                Point point = (Point) slot.positions.get(j);
                totalPositions++;
                Bitmap.drawTextAt(polygonSpriteBatch, total + "-" + totalPositions, point.x, point.y, cameraPos);
            }
        }

        Bitmap.drawDotAt(polygonSpriteBatch, anchor.x, anchor.y, cameraPos);
    }

    @Override
    public void updateObjectBounds() {
        // The bounds are a fixed 20 by 20 box around position, not around the anchor.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackIndex, float value, String name) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }
}
