/*
 * Turns the restaurant's stage settings into waves of customer data, drops the customers already
 * served, and spawns one wave at a time at fixed background bones. Each served customer calls
 * onCustomersCleared, which raises the served count. When no customer is still at an order, it
 * shows the order-complete screen; that screen's listener advances waveIndex and starts waveTimer,
 * and updateSpawner spawns the next wave once the timer fires. Nothing here removes entries from
 * activeCustomers, so past customers stay listed but stop counting once they leave their order. It
 * also routes taps on waiting bubbles to the info panel and decides whether a wave ad is
 * requested.
 */
package com.taltavik.newgameproject.foodmatch;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.cafe.IGeneralListener;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class FMCustomerSpawner {

    public ScreenFoodMatch screen;

    public ArrayList waves;
    public int waveIndex;
    public Timer waveTimer;


    public ArrayList activeCustomers;
    public int spawnedCount;

    public DictionaryKeyValue bonesByCount;

    public int resourceIndex;

    public FMCustomerSpawner(ScreenFoodMatch screen) {
        this.screen = screen;

        // The timer paces the gap between waves: the order-complete listener starts it, and it is
        // stopped after each spawn.
        this.waveTimer = new Timer(1);
        FMRestaurantInfo restaurantInfo = screen.restaurantInfo;
        ArrayList rawWaves = buildWaves(restaurantInfo);
        // Waves are rebuilt on each construction, random ranges included, and then trimmed by the
        // served count, so a resumed restaurant picks up at the next unserved customer.
        waves = skipCustomers(restaurantInfo.getCustomersServed(), rawWaves);



        this.activeCustomers = new ArrayList();

        bonesByCount = new DictionaryKeyValue();
        initBoneSlots(screen);

        waveIndex = 0;
        resourceIndex = 0;
    }
    public boolean handleTouch(int x, int y) {
        for (int i = 0; i < activeCustomers.size(); i++) {

            FMCustomer customer = (FMCustomer) activeCustomers.get(i);
            // Only bubbles of customers waiting at their order react. The first hit opens the info
            // panel and consumes the touch.
            if (customer.isAtOrder()) {

                if (customer.orderBubble.collidesAt(x, y)) {
                    screen.openInfoPanel();
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Plan for one customer: how many foods it orders, and which of them are fixed bonus foods
     * (null when none are left).
     */
    public class FMCustomerData {
        public int count;
        public ArrayList fixedOrders;

    }
    /**
     * stageNames give wave sizes and stageIds give each customer's food count; each entry is a
     * plain number or an "a-b" range picked at random, b included. Stages past the end reuse the
     * last one, and waves are added until the target is reached. Example: target 5 with stageNames
     * ["1","2-3"]. Wave one has 1 customer. The range then picks, say, 3, which stays under the 4
     * still needed. The last stage is reused, picks 2 or 3 and is capped to 1, giving waves of 1,
     * 3 and 1.
     */
    public final ArrayList buildWaves(FMRestaurantInfo info) {
        int targetCustomers = info.customersTarget;
        String[] customerScale = info.stageNames;
        String[] customerOrder = info.stageIds;
        String[] customerBonusFood = info.bonusFoods;
        int generatedCustomers = 0;
        int stageIndex = 0;

        int fixedOrderIndex = 0;
        ArrayList waves = new ArrayList();

        while (true) {
            if (stageIndex > customerScale.length - 1) stageIndex = customerScale.length - 1; //if stages end, use last stage
            String raw = customerScale[stageIndex];
            int waveCount;
            if (raw.contains("-")) {
                int[] range = Utility.parseIntRange(raw);
                waveCount = PlatformService.getRandom(range[0], range[1] + 1);
                int remaining = targetCustomers - generatedCustomers;
                // Only ranged sizes are capped to the customers still needed. A fixed size is used
                // as given, so the total may exceed the target.
                if (waveCount > remaining) waveCount = remaining;
            } else {
                waveCount = Integer.parseInt(raw);
            }

            ArrayList wave = new ArrayList();

            for (int i = 0; i < waveCount; i++) {
                FMCustomerData customerData = new FMCustomerData();
                customerData.count = pickOrderCount(generatedCustomers, customerOrder);
                customerData.fixedOrders = buildOrderList(fixedOrderIndex, customerData.count, customerBonusFood);
                // Bonus foods are handed out in sequence, each customer taking as many slots as
                // the foods it orders.
                fixedOrderIndex += customerData.count;
                generatedCustomers++;

                wave.add(customerData);
            }
            waves.add(wave);

            if (generatedCustomers >= targetCustomers) {
                break;
            }
            stageIndex++;
        }

        return waves;
    }

    /**
     * Takes up to customerCount bonus foods starting at fixedOrderIndex and stops at the array
     * end; null means no bonus foods apply. Example: bonus [a,b,c] with index 2 and count 2 gives
     * [c], and spawnWave fills the other slot with a random food.
     */
    public final ArrayList buildOrderList(int fixedOrderIndex, int customerCount, String[] bonusOrder) {
        if (bonusOrder == null) {
            return null;
        }
        if (fixedOrderIndex > bonusOrder.length - 1) return null;


        ArrayList fixedOrders = new ArrayList();
        int index = fixedOrderIndex;
        for (int i = 0; i < customerCount; i++) {
            fixedOrders.add(bonusOrder[index]);
            index++;
            if (index > bonusOrder.length - 1) break;
        }
        return fixedOrders;
    }

    /**
     * Counts only customers still waiting at their order, not those still entering, still delayed
     * or already served.
     */
    public final int countActiveCustomers() {
        int count = 0;

        for (int i = 0; i < activeCustomers.size(); i++) {
            if(((FMCustomer)activeCustomers.get(i)).isAtOrder()){
                count++;

            }

        }
        return count;
    }




    public final int pickOrderCount(int generatedCustomers, String[] customerOrder) {
        // Customer number n uses stageIds[n], clamped to the last entry. With ["1","1","2-3"], the
        // fifth customer (n = 4) uses "2-3" and orders 2 or 3 foods.
        int orderIndex = generatedCustomers >= customerOrder.length - 1 ? customerOrder.length - 1 : generatedCustomers;
        String raw = customerOrder[orderIndex];
        int orderCount;

        if (raw.contains("-")) {
            int[] range = Utility.parseIntRange(raw);
            orderCount = PlatformService.getRandom(range[0], range[1] + 1);
        } else {
            orderCount = Integer.parseInt(raw);
        }
        return orderCount;
    }

    public void onCustomersCleared() {
        // This runs once per served customer, so the saved served count matches the customers
        // skipped on the next build.
        screen.restaurantInfo.setCustomersServed(screen.restaurantInfo.getCustomersServed() + 1);

        // The wave is finished only when no customer is still waiting; serving one customer among
        // several does nothing more.
        if (countActiveCustomers() == 0) {
            screen.clearSelection();

            // When more waves remain, the flag is set true and the complete listener advances to
            // the next wave. On the last wave the flag is false and only the unlock listener is
            // set, so no further wave is started here.
            if (waveIndex < waves.size() - 1) {
                GamePlayInfo.screenFmOrderComplete.isRestaurantComplete = true;
                GamePlayInfo.screenFmOrderComplete.onUnlockListener = null;
                GamePlayInfo.screenFmOrderComplete.onCompleteListener = new IGeneralListener() {
                    @Override
                    public void onComplete(Object response) {
                        // The ad label uses the wave number before waveIndex is advanced.
                        showWaveAd("mergeWave_" + (waveIndex + 1));

                        waveIndex++;

                        // updateSpawner spawns the new wave when this timer fires.
                        waveTimer.start();
                    }
                };
                GamePlayInfo.showScreen(GamePlayInfo.screenFmOrderComplete);

            } else {
                GamePlayInfo.screenFmOrderComplete.isRestaurantComplete = false;
                GamePlayInfo.screenFmOrderComplete.onCompleteListener = null;
                GamePlayInfo.screenFmOrderComplete.onUnlockListener = new IGeneralListener() {
                    @Override
                    public void onComplete(Object response) {
                        showWaveAd("mergeWave_" + (waveIndex + 1));

                    }
                };
                GamePlayInfo.showScreen(GamePlayInfo.screenFmOrderComplete);

            }
        }



    }

    /**
     * Maps a wave size to its stand positions in the background skeleton: customer i of a wave of
     * n stands at the i-th bone of entry n. Only sizes 1 to 3 are registered, so every wave must
     * hold one to three customers.
     */
    public final void initBoneSlots(ScreenFoodMatch screen) {
        Bone[] positionB1 = new Bone[1];
        positionB1[0] = screen.bgSpine.skeleton.findBone("1A");
        bonesByCount.put(1, positionB1);
        Bone[] positionB2 = new Bone[2];
        positionB2[0] = screen.bgSpine.skeleton.findBone("2A");
        positionB2[1] = screen.bgSpine.skeleton.findBone("2B");
        bonesByCount.put(2, positionB2);
        Bone[] positionB3 = new Bone[3];
        positionB3[0] = screen.bgSpine.skeleton.findBone("3A");
        positionB3[1] = screen.bgSpine.skeleton.findBone("3B");
        positionB3[2] = screen.bgSpine.skeleton.findBone("3C");
        bonesByCount.put(3, positionB3);

    }


    /**
     * The start slot is tried first and the middle slot second. Either one needs the tutorial to
     * be inactive, the level in the ad range, ads not purchased and that slot downloaded. When one
     * slot is used the other is cached; when neither is, the reasons are logged and both are
     * cached.
     */
    public final void showWaveAd(String wave) {
        boolean inAdRange = Game.isLevelInAdRange();
        boolean adsEnabled = !Game.isAdsPurchased;
        boolean adAtStart = AdManager.isAdDownloaded("start");
        boolean adAtMiddle = AdManager.isAdDownloaded("middle");
        boolean tutorialHidden = true;
        if (screen.tutorial.active) tutorialHidden = false;

        if (tutorialHidden && inAdRange && adsEnabled && adAtStart) {
            Game.maxRetryCount = 50;
            Game.logShowAdCalled("start", wave);
            AdManager.cacheAd("middle");
        } else if (tutorialHidden && inAdRange && adsEnabled && adAtMiddle) {
            Game.maxRetryCount = 50;
            Game.logShowAdCalled("middle", wave);
            AdManager.cacheAd("start");
        } else {
            logAdNotShown(inAdRange, adsEnabled, adAtStart, adAtMiddle, tutorialHidden);
            AdManager.cacheAd("start");
            AdManager.cacheAd("middle");
        }
    }

    // Each failed condition adds its reason to the comma separated list.
    public static void logAdNotShown(boolean inAdRange, boolean adsEnabled, boolean adAtStart, boolean adAtMiddle, boolean tutorialHidden) {


        DictionaryKeyValue params = new DictionaryKeyValue();
        // Example: with the level out of the ad range and the tutorial showing, and all else
        // passing, the reason is "interstitialADThresholdFail,tutorialShowing".
        String reason = "";
        if (!inAdRange) {
            reason += "interstitialADThresholdFail";
        }
        if (!adsEnabled) {
            if (!reason.equals("")) reason += ",";
            reason += "adsDisabled";
        }
        if (!adAtStart) {
            if (!reason.equals("")) reason += ",";
            reason += "startADNotDownloaded";
        }
        if (!adAtMiddle) {
            if (!reason.equals("")) reason += ",";
            reason += "middleADDownloaded";
        }
        if (!tutorialHidden) {
            if (!reason.equals("")) reason += ",";
            reason += "tutorialShowing";
        }

        params.put("reason", reason);
        AnalyticsManager.logEvent("show_ad_not_called", params, false);

    }
    // Drops the customers already served from the front of the waves.
    public final ArrayList skipCustomers(int customersToSkip, ArrayList rawWaves) {
        // Example: wave sizes [2,3,1] with 3 served. The first wave is dropped, leaving 1 to skip.
        // The second keeps its last two customers in a new list. The third is kept as the same
        // list, giving sizes [2,1].
        ArrayList newWaves = new ArrayList();

        for (int i = 0; i < rawWaves.size(); i++) {
            ArrayList rawWave = (ArrayList) rawWaves.get(i);

            if (customersToSkip > 0) {

                if (customersToSkip >= rawWave.size()) {
                    customersToSkip -= rawWave.size();
                    continue;
                } else {
                    int firstIndex = customersToSkip;

                    ArrayList partialWave = new ArrayList();

                    for (int j = firstIndex; j < rawWave.size(); j++) {
                        partialWave.add(rawWave.get(j));
                    }

                    newWaves.add(partialWave);
                    customersToSkip = 0;
                }
            } else {
                newWaves.add(rawWave);
            }
        }

        return newWaves;
    }
    public final void spawnWave(){
        // Playing without a connection spends one offline level per wave spawned.
        if(!PlatformService.isInternetAvailable()) {
            OfflineLevelWallet.consumeOfflineLevel();
        }

        ArrayList waveData = (ArrayList) waves.get(waveIndex);
        int waveCount = waveData.size();
        // The wave size picks the bone set, so positions holds one bone per customer.
        Bone[] positions = (Bone[]) bonesByCount.get(waveCount);

        for (int i = 0; i < waveCount; i++) {
            FMCustomerData customerData = (FMCustomerData) waveData.get(i);



            ArrayList customerSkeletons = screen.customerSkeletons;
            // Skeletons rotate through screen.customerSkeletons. resourceIndex carries over
            // between waves, so the cycle continues instead of restarting.
            SkeletonResources resources = (SkeletonResources) customerSkeletons.get(resourceIndex % customerSkeletons.size());

            FMCustomer customer = new FMCustomer(resources, positions[i]);
            if (i > 0) {
                // The first customer enters at once, and each later one waits a delay of i before
                // its entry plays.
                customer.startDelay(i);
            }

            FMOrderBubble bubble = new FMOrderBubble(screen.bubbleResources);

            ArrayList foods = new ArrayList();
            int count = customerData.count;
            // Fixed bonus foods come first, and the rest of the count is filled with random foods
            // for the current difficulty.
            if (customerData.fixedOrders != null) {
                for (int j = 0; j < customerData.fixedOrders.size(); j++) {
                    foods.add((String) customerData.fixedOrders.get(j));
                }
                count -= customerData.fixedOrders.size();
            }
            for (int j = 0; j < count; j++) {
                foods.add(screen.restaurantInfo.pickFoodForDifficulty(screen.difficultySet));
            }

            ArrayList orders = new ArrayList();
            for (int j = 0; j < foods.size(); j++) {
                String foodName = (String) foods.get(j);
                FMFoodOrder order = new FMFoodOrder(foodName,screen.foodResources);
                orders.add(order);
                // Each order is also added as a screen entity of its own, alongside its bubble.
                screen.entities.add(order);
            }

            bubble.setFoodOrders(orders);

            // setBubble runs before the customer is added to the screen, so the bubble exists
            // before any entry event can fire.
            customer.setBubble(bubble);

            screen.entities.add(customer);
            screen.entities.add(bubble);

            activeCustomers.add(customer);
            spawnedCount++;
            resourceIndex++;

        }
    }
    public void startSpawning() {
        // The first wave appears at once. Stopping the timer keeps updateSpawner from spawning
        // again until a listener restarts it.
        spawnWave();
        waveTimer.stop();
    }


    public void updateSpawner() {
        // Only one wave spawns per timer run, because the timer is stopped right after spawning.
        if (waveTimer.tickFrame()) {
            spawnWave();
            waveTimer.stop();
        }
    }


}
