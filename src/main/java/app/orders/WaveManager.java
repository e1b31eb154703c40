/*
 * Plans and runs a restaurant's customer waves. The constructor builds the full wave list from the
 * restaurant's range strings, then drops the slots already served, counted by stars.
 * spawnCustomers creates one customer, order bubble and set of OrderItems per slot, laid out on
 * bones by wave size. It runs from checkSpawnTimer when timer fires, or directly from
 * startNextWave. Customers call advanceWave when their order is done. Once no customer still shows
 * an order, a help screen opens, and its callback shows an ad and, if more waves remain,
 * increments waveIndex and restarts the timer to spawn the next wave.
 */
package app.orders;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.OfflineLevelsManager;
import com.taltavik.riextensions.admanager.AdManager;
import app.entities.SkeletonLoader;
import app.AppUtils;
import analytics.Analytics;
import collections.KeyValueMap;
import screens.ScreenManager;
import tutorial.Callback;
import utils.GameUtils;
import utils.IntKeyMap;
import utils.ObjectList;

public class WaveManager {
    /**
     * A list of waves; each wave is an ObjectList of OrderSlot, already trimmed by sliceWaves.
     */
    public ObjectList waves;

    public ObjectList customers;
    /**
     * Maps a slot count (1, 2 or 3) to the array of grid bones where that many customers stand.
     */
    public IntKeyMap boneSlots;

    public int waveIndex;
    /**
     * Increases with each spawned customer and picks the customer skeleton by modulo, so skeletons
     * cycle across waves.
     */
    public int customerIndex;
    public CafeMergeScreen game;
    public CountdownTimer timer;
    public int customerCount;

    public WaveManager(CafeMergeScreen game) {
        this.game = game;

        timer = new CountdownTimer(1f);

        Restaurant restaurant = game.restaurantState;
        ObjectList fullWaves = buildWaves(restaurant);
        // The star count serves as the number of slots already completed, since advanceWave adds
        // one star per finished order.
        int alreadyServed = restaurant.getStars();
        waves = sliceWaves(alreadyServed, fullWaves);

        customers = new ObjectList();
        boneSlots = new IntKeyMap();

        createBoneSlots(game);

        waveIndex = 0;
        customerIndex = 0;
    }

    /**
     * Only customers with the served flag set, meaning their bubble is showing, are hit-tested.
     * The first hit opens the restaurant panel and consumes the tap.
     */
    public boolean handleTap(int tapX, int tapY) {
        for (int i = 0; i < customers.size(); i++) {
            Customer customer = (Customer) customers.get(i);

            if (!customer.isServed())
                continue;

            if (customer.bubble.hitTest(tapX, tapY)) {
                game.openRestaurantPanel();
                return true;
            }
        }

        return false;
    }

    /**
     * Fills waves with slots until totalCount slots exist, each with a name list from menuItems. A
     * range like "2-3" gives a random count, clamped to the slots still needed; a fixed number is
     * used as is. Past the last entry, the final entry repeats. For example, totalCount 5 with
     * ["1","2-3"] and picks of 3 then 2 gives waves of 1, 3 and 1 slot.
     */
    public final ObjectList buildWaves(Restaurant restaurant) {
        int totalCount = restaurant.index;

        String[] rawWaves = restaurant.stageNames;
        String[] rawCounts = restaurant.stageKeys;
        String[] itemOrder = restaurant.menuItems;

        ObjectList waves = new ObjectList();
        int totalServed = 0;
        int slotCounter = 0;

        // The last wave entry repeats until every customer has a slot
        for (int currentWave = 0; ; currentWave++) {
            ObjectList slots = new ObjectList();

            // Reusing the last entry keeps the loop going until enough slots exist.
            if (currentWave > rawWaves.length - 1)
                currentWave = rawWaves.length - 1;

            String range = rawWaves[currentWave];
            int minDayNo;

            if (range.contains("-")) {
                int[] parsed = GameMathUtils.parseIntRange(range);
                minDayNo = GameUtils.randomInt(parsed[0], parsed[1] + 1);

                int remaining = totalCount - slotCounter;

                if (minDayNo > remaining) {
                    minDayNo = remaining;
                }
            } else {
                minDayNo = Integer.parseInt(range);
            }

            for (int i = 0; i < minDayNo; i++) {
                OrderSlot slot = new OrderSlot();
                slot.count = parseSliceCount(slotCounter, rawCounts);

                String[] rawItems = itemOrder;

                // Menu items are handed out in order from totalServed. Once the list runs out,
                // later slots get null names and are filled at spawn time.
                slot.items = sliceNames(totalServed, slot.count, rawItems);

                totalServed += slot.count;
                slotCounter++;

                slots.add(slot);
            }

            waves.add(slots);

            // The only exit from the loop.
            if (slotCounter >= totalCount)
                break;
        }

        return waves;
    }

    /**
     * Copies up to slotCount names from startIndex, stopping at the array end. For example, length
     * 4, start 2, count 3 gives two names; start 4 gives null.
     */
    public final ObjectList sliceNames(int startIndex, int slotCount, String[] rawItems) {
        if (rawItems == null)
            return null;

        if (startIndex > rawItems.length - 1)
            return null;

        ObjectList result = new ObjectList();
        int index = startIndex;

        for (int i = 0; i < slotCount; i++) {
            result.add(rawItems[index]);
            index++;

            if (index > rawItems.length - 1)
                break;
        }

        return result;
    }

    /**
     * Counts customers whose bubble is currently showing: Customer sets served on event 32 and
     * clears it when it starts leaving.
     */
    public final int countServedCustomers() {
        int count = 0;
        for (int i = 0; i < customers.size(); i++) {
            if (((Customer) customers.get(i)).isServed())
                count++;
        }
        return count;
    }

    /**
     * Indexes past the end reuse the last entry. For example, counts ["1","2","1-3"] at index 5
     * reads "1-3" and returns a random value from randomInt, with one past its upper end passed
     * in.
     */
    public final int parseSliceCount(int index, String[] counts) {
        int idx = index >= counts.length - 1 ? counts.length - 1 : index;

        String range = counts[idx];

        if (range.contains("-")) {
            int[] parsed = GameMathUtils.parseIntRange(range);

            return GameUtils.randomInt(parsed[0], parsed[1] + 1);
        } else {
            return Integer.parseInt(range);
        }
    }

    public void advanceWave() {
        // The star is added before the wave check, so every finished order is counted even if the
        // wave goes on.
        game.restaurantState.setStars(game.restaurantState.getStars() + 1);

        // The wave ends only when no customer still shows an order.
        if (countServedCustomers() == 0) {
            game.dropSelectedFood();

            // On the last wave, the help screen gets only an unlock listener, which shows an ad
            // but does not advance waveIndex.
            if (waveIndex >= waves.size() - 1) {
                HelpScreen helpScreen = ScreenManager.helpScreen;
                helpScreen.restaurantComplete = false;
                helpScreen.onCompleteListener = null;
                helpScreen.onUnlockListener = new Callback() {
                    @Override
                    public void onEvent(Object data) {
                        showWaveAd(WaveManager.this, "mergeWave_" + (waveIndex + 1));
                    }
                };
                ScreenManager.showScreen(ScreenManager.helpScreen);
            } else {
                HelpScreen helpScreen = ScreenManager.helpScreen;
                helpScreen.restaurantComplete = true;
                helpScreen.onUnlockListener = null;
                // This callback shows the ad for the finished wave, then moves to the next wave
                // and restarts timer. checkSpawnTimer then spawns that wave when timer fires.
                helpScreen.onCompleteListener = new Callback() {
                    @Override
                    public void onEvent(Object data) {
                        // Runs before the increment, so the ad location names the wave just
                        // finished, counted from 1.
                        showWaveAd(WaveManager.this, "mergeWave_" + (waveIndex + 1));

                        waveIndex++;
                        getTimer(WaveManager.this).restart();
                    }
                };
                ScreenManager.showScreen(ScreenManager.helpScreen);
            }
        }
    }

    /**
     * Spawns now and stops timer, so checkSpawnTimer does not spawn the same wave a second time.
     */
    public void startNextWave() {
        spawnCustomers();
        timer.stop();
    }

    /**
     * Static helpers for the anonymous callbacks in advanceWave.
     */
    public static void showWaveAd(WaveManager waveManager, String adLocation) {
        waveManager.tryShowWaveAd(adLocation);
    }

    public static CountdownTimer getTimer(WaveManager waveManager) {
        return waveManager.timer;
    }

    public final void tryShowWaveAd(String adLocation) {
        boolean adPopupEnabled = GameConfig.isInterstitialThresholdMet();
        boolean adEnabled = !GameConfig.adsDisabled;
        boolean startAdLoaded = AdManager.isAdDownloaded("start");
        boolean middleAdLoaded = AdManager.isAdDownloaded("middle");
        boolean tutorialHidden = !game.inputGate.showing;

        // Prefers the "start" ad, then "middle". After one is shown, the other is loaded. If
        // neither is shown, the reasons are logged and both are requested.
        if (tutorialHidden && adPopupEnabled && adEnabled && startAdLoaded) {
            GameConfig.adCooldown = 50;
            GameConfig.showInterstitial("start", adLocation);
            AdManager.loadAd("middle");
        } else if (tutorialHidden && adPopupEnabled && adEnabled && middleAdLoaded) {
            GameConfig.adCooldown = 50;
            GameConfig.showInterstitial("middle", adLocation);
            AdManager.loadAd("start");
        } else {
            logAdNotShown(adPopupEnabled, adEnabled, startAdLoaded, middleAdLoaded, tutorialHidden);
            AdManager.loadAd("start");
            AdManager.loadAd("middle");
        }
    }

    /**
     * Joins the failing conditions into a comma-separated reason. For example, with both ads
     * loaded, ads disabled and the tutorial showing, it gives "adsDisabled,tutorialShowing".
     */
    public static void logAdNotShown(boolean adPopupEnabled, boolean adEnabled,
            boolean startAdLoaded, boolean middleAdLoaded, boolean tutorialHidden) {
        KeyValueMap params = new KeyValueMap();
        String reason = "";

        if (!adPopupEnabled) {
            reason = reason + "interstitialADThresholdFail";
        }
        if (!adEnabled) {
            if (!reason.equals(""))
                reason = reason + ",";
            reason = reason + "adsDisabled";
        }
        if (!startAdLoaded) {
            if (!reason.equals(""))
                reason = reason + ",";
            reason = reason + "startADNotDownloaded";
        }
        if (!middleAdLoaded) {
            if (!reason.equals(""))
                reason = reason + ",";
            reason = reason + "middleADDownloaded";
        }
        if (!tutorialHidden) {
            if (!reason.equals(""))
                reason = reason + ",";
            reason = reason + "tutorialShowing";
        }

        params.put("reason", reason);
        Analytics.logEvent("show_ad_not_called", params, false);
    }

    /**
     * When offline, an offline level is removed before spawning.
     */
    public final void spawnCustomers() {
        if (!AppUtils.isOnline()) {
            OfflineLevelsManager.removeOfflineLevel();
        }

        ObjectList wave = (ObjectList) waves.get(waveIndex);

        int slotCount = wave.size();

        // The wave size selects the bone layout. slotBones[i] gives each customer its spawn
        // position, and through that its entry side.
        Bone[] slotBones = (Bone[]) boneSlots.get(slotCount);

        for (int i = 0; i < slotCount; i++) {
            OrderSlot slot = (OrderSlot) wave.get(i);

            // Customer skeletons are reused in turn by customerIndex.
            SkeletonLoader cs = (SkeletonLoader) game.customerSkeletons.get(customerIndex % game.customerSkeletons.size());

            Customer customer = new Customer(cs, slotBones[i]);

            // Later customers of a wave start with a delay
            if (i > 0) {
                // The i-th customer of a wave waits i timer units before its animation starts, so
                // customers arrive one after another.
                customer.startTimer(i);
            }

            OrderBubble order = new OrderBubble(game.orderBubbleSkeleton);

            ObjectList items = new ObjectList();

            int remainingSlots = slot.count;

            if (slot.items != null) {
                for (int j = 0; j < slot.items.size(); j++) {
                    String name = (String) slot.items.get(j);

                    items.add(name);
                }

                // Menu names come first, and the rest of the count is filled with getStageText. A
                // slot with count or more names gets nothing added.
                remainingSlots = slot.count - slot.items.size();
            }

            for (int j = 0; j < remainingSlots; j++) {
                items.add(game.restaurantState.getStageText(game.costConfig));
            }

            ObjectList orderItems = new ObjectList();

            for (int j = 0; j < items.size(); j++) {
                String name = (String) items.get(j);
                OrderItem orderItem = new OrderItem(name, game.foodSkeleton);
                orderItems.add(orderItem);
                // Items, customers and bubbles all go into allObjects so the screen updates and
                // draws them.
                game.allObjects.add(orderItem);
            }

            order.setItems(orderItems);

            customer.setBubble(order);

            game.allObjects.add(customer);
            game.allObjects.add(order);

            customers.add(customer);

            customerCount++;

            customerIndex++;
        }
    }

    // Skips the first completedCount slots across the waves
    public final ObjectList sliceWaves(int completedCount, ObjectList allWaves) {
        ObjectList waves = new ObjectList();

        int remaining = completedCount;

        for (int i = 0; i < allWaves.size(); i++) {
            ObjectList wave = (ObjectList) allWaves.get(i);

            if (remaining > 0) {
                if (remaining >= wave.size()) {
                    remaining -= wave.size();
                } else {
                    int startAt = remaining;
                    ObjectList sliced = new ObjectList();
                    for (int k = startAt; k < wave.size(); k++) {
                        sliced.add((OrderSlot) wave.get(k));
                    }
                    waves.add(sliced);
                    remaining = 0;
                }
            } else {
                waves.add(wave);
            }
        }

        return waves;
    }

    /**
     * Spawns the current waveIndex wave when timer fires, then stops the timer so it spawns only
     * once per restart.
     */
    public void checkSpawnTimer() {
        if (timer.advanceOne()) {
            spawnCustomers();
            timer.stop();
        }
    }

    /**
     * A planned customer: count is the number of dishes, and items holds the menu names chosen for
     * it, which may be null or fewer than count.
     */
    public class OrderSlot {
        public int count;
        public ObjectList items;
    }

    /**
     * Bones come from the gridPanelA skeleton and are looked up once; spawnCustomers only reads
     * them by wave size.
     */
    public final void createBoneSlots(CafeMergeScreen game) {
        Bone b1a = game.gridPanelA.skeleton.findBone("1A");
        Bone[] slot1 = new Bone[] { b1a };

        boneSlots.put(1, slot1);

        Bone b2a = game.gridPanelA.skeleton.findBone("2A");
        Bone b2b = game.gridPanelA.skeleton.findBone("2B");
        Bone[] slot2 = new Bone[] { b2a, b2b };

        boneSlots.put(2, slot2);

        Bone b3a = game.gridPanelA.skeleton.findBone("3A");
        Bone b3b = game.gridPanelA.skeleton.findBone("3B");
        Bone b3c = game.gridPanelA.skeleton.findBone("3C");
        Bone[] slot3 = new Bone[] { b3a, b3b, b3c };

        boneSlots.put(3, slot3);
    }

}
