/*
 * Builds the customer waves of a cafe level and releases them onto the map over time. setupSpawns
 * (or prepareWaves) fills spawnGroups with one list of group sizes per wave. buildWaves turns
 * those sizes into CafeCustomer arrays in waves. scheduleFirstWave starts spawnTimer, and
 * updateSpawning releases one group per timer tick. onCustomerServed moves currentWave on once no
 * customer is waiting or pending. currentWave, groupIndex and spawnTimer are shared by these
 * steps, so buildWaves must run before the timer is started, because updateSpawning and
 * updateWaveInfo index waves by currentWave - 1.
 */
package com.taltavik.newgameproject.cafe;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.LevelRangeAssetValue;
import com.taltavik.newgameproject.views.LevelRangeAssets;
import com.taltavik.newgameproject.views.LevelRangeCustAttr;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.regex.Pattern;

public class CustomerSpawner {

    /**
     * One-based number of the wave being spawned; buildWaves sets it to 1 and onCustomerServed
     * raises it up to waveCount.
     */
    public int currentWave;
    public int waveCount = 0;
    public ArrayList waves;  // [Second Dimension] = CafeCustomer[]
    public ArrayList spawnGroups; // [Second Dimension] = Integer

    /**
     * Index of the next group to release inside the current wave; updateSpawning advances it and
     * onCustomerServed resets it to 0.
     */
    public int groupIndex;

    public Timer spawnTimer;
    public int defaultSpawnCount;

    /**
     * Cap on waiting plus pending customers checked in updateSpawning; -1 means no cap.
     */
    public int maxCustomers = -1;
    /**
     * When set, the next spawn tick first removes every customer seated at any table.
     */
    public boolean clearPending = false;
    public boolean endless;
    public boolean enabled = false;

    public boolean specialWave = false;

    public boolean tutorialActive;
    public String[] waveFoods;
    /**
     * Starts at -1 so that the first nextDelay call reads delays[0].
     */
    public int delayIndex = -1;

    public boolean allSpawned = false;

    public ArrayList delays = new ArrayList();
    public boolean usesLevelLayout = false;

    public ArrayList activeCustomers = new ArrayList();
    public boolean markFirstCustomer = false;
    /** While set, customers arrive hidden (bosses excepted). */
    public boolean hideCustomers = false;

    /**
     * Passing true leaves enabled false, which turns every public entry point that checks it into
     * a no-op. Otherwise spawning is enabled either by the table-based spawn settings or by the
     * presence of the gameplay view. endless is chosen in priority order: bonus level, then
     * objective auto-sit, then the global auto-sit setting, and the last can be cancelled by
     * forceShowTables on the gameplay scene. tutorialActive is only set here when there is no
     * gameplay view.
     */
    public CustomerSpawner(boolean disabled) {
        if (disabled) {
            enabled = false;
            return;
        }

        if (Game.isSpawnCustomersAccToTables(LevelInfo.getCurrentLevel().getId()) || LevelObjectivesInfo.isSpawnCustomersAccToTables()) {
            enabled = true;
        } else if (ViewGameplay2.getInstance() != null) {
            enabled = true;
        }

        if (enabled) {
            if (LevelObjectivesInfo.isBonusLevel()) {
                endless = false;
            } else if (LevelObjectivesInfo.isSpawnAndAutoSitCustomer()) {
                endless = true;
            } else if ((Boolean) Game.spawnAndAutoSitRanges.getValue()) {
                endless = true;
                //only on gameplay scene
                if (ViewGameplay2.getInstance() != null && LevelRangeAssets.findMiscRange(LevelInfo.getCurrentLevel().getId()).forceShowTables) {
                    endless = false;
                }
            }
        }
        if (ViewGameplay2.getInstance() == null) {
            tutorialActive = LevelInfo.getCurrentLevel().getId() == 6;
        }
    }

    /**
     * Reports a WAVE_START analytics event; any exception is printed and swallowed, so analytics
     * failures never interrupt spawning.
     */
    public static void sendWaveStart(String waveNumber) {
        try {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("waveNumber", waveNumber);

            AnalyticsManager.logCustomEvent("WAVE_START", data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasSpecialWave(int level) {
        // False whenever there is no gameplay view or no story map, even if the objectives mark
        // the level as having a special wave.
        return ViewGameplay2.getInstance() != null && ViewGameplay2.getInstance().cafeStoryMap != null && (LevelObjectivesInfo.isSpecialWaveForLevel(level));
    }

    public boolean hasMoreWaves() {
        // Both branches compare the same way, but with the middle-wave setting on a normal level,
        // wave 3 and a count of 3 are each treated as 2. Example: currentWave 2 and waveCount 3
        // gives 2 < 2, so no more waves are reported while the third, middle wave is still ahead.
        int wave = currentWave, maxWaves = waveCount;
        if ((LevelObjectivesInfo.getNoOfCustomerWaves() > 0)) {
            if (LevelObjectivesInfo.isShowMiddleWaveForLevel() && !specialWave) {
                if (currentWave == 3) wave = 2;
                if (waveCount == 3) maxWaves = 2;
            }
            return wave < maxWaves;
        } else {
            return wave < maxWaves;
        }
    }

    public final void startDefaultTimer() {
        startTimer(-1);
    }

    /**
     * A delay of -1 asks for a random interval between the two bounds. The bounds are taken from
     * the current objective if it has them, otherwise from ForceLevelClearInfo, otherwise {1, 1},
     * which always gives 1. Any other value is used as the exact timer duration. updateWaveInfo
     * runs afterwards and reads index currentWave - 1, so currentWave must already be at least 1.
     */
    public final void startTimer(float newDelay) {
        if (newDelay == -1) {
            float[] spawnDelay = new float[]{1, 1};
            if (LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getCurrentObjective() != null && LevelObjectivesInfo.getCurrentObjective().getCustomerSpawnIntervalForCurrentLevel() != null) {
                spawnDelay = LevelObjectivesInfo.getCurrentObjective().getCustomerSpawnIntervalForCurrentLevel();
            } else if (ForceLevelClearInfo.getSpawnIntervalForCurrentLevel() != null) {
                spawnDelay = ForceLevelClearInfo.getSpawnIntervalForCurrentLevel();
            }

            this.spawnTimer = new Timer(PlatformService.getRandomFloat(spawnDelay[0], spawnDelay[1]));
            this.spawnTimer.start();
        } else {
            this.spawnTimer = new Timer(newDelay);
            this.spawnTimer.start();
        }
        updateWaveInfo();
    }

    public void addDelay(float delay) {
        delays.add(delay);
    }

    /**
     * Creates the customers of every wave from the spawn groups.
     */
    public void buildWaves() {
        // spawnGroups must already be filled by setupSpawns; the food is only looked up for the
        // tutorial and is applied to the first group only.
        if (!enabled) return;

        String food = null;
        if (tutorialActive) {
            food = ViewGameplay2.getInstance() != null ? ViewGameplay2.getInstance().cafeStoryMap.findFirstFood() : PolygonMap.findFoodName();
        }
        waves = createCustomerGroups(spawnGroups, food);
        currentWave = 1;
    }

    public void prepareWaves() {
        setupSpawns(null, 0);
    }

    /**
     * Tries four sources in order and stops at the first that applies. First, special-wave
     * formations read from a skeleton. Second, the story map's spawn pattern. Third, the story
     * map's customer list. Last, a count derived from table capacities. The first path leaves
     * maxCustomers and usesLevelLayout unchanged. spawnCount is only used when CustomerModifier
     * returns -1.
     */
    public void setupSpawns(Integer[] tableCaps, int spawnCount) {
        if (!enabled) return;

        // Wave-based objectives set up the on-screen wave display before any grouping is chosen.
        if ((LevelObjectivesInfo.getNoOfCustomerWaves() > 0))
            GamePlayInfo.startCustomerWaves();

        int level = LevelInfo.getCurrentLevel().getId();
        boolean hasSpecialWave = LevelObjectivesInfo.isSpecialWaveForLevel(level);
        if (ViewGameplay2.getInstance() != null && hasSpecialWave) {
            specialWave = true;
            SpecialWaveCustomerProperties props = LevelObjectivesInfo.getSpecialWaveCustomer(level);
            ArrayList groups = readFormations(props);
            waveCount = groups.size();
            spawnGroups = groups;
            return;
        }
        if (ViewGameplay2.getInstance() != null && ViewGameplay2.getInstance().cafeStoryMap.hasSpawnPattern()) {
            usesLevelLayout = true;
            maxCustomers = ViewGameplay2.getInstance().cafeStoryMap.getSpawnLimit();
            ArrayList groups = ViewGameplay2.getInstance().cafeStoryMap.buildSpawnPattern();
            // In the tutorial, a single-customer wave is put in front of the pattern, so waveCount
            // grows by one.
            tutorialActive = (NewTutorialManager.enabled && LevelInfo.getCurrentLevel().getIndex() == 0);
            if (tutorialActive) {
                ArrayList tut = new ArrayList();
                tut.add(1);
                groups.insertAt(0, tut);
            }
            waveCount = groups.size();
            spawnGroups = groups;
            return;
        }
        //only on gameplay screen
        if (ViewGameplay2.getInstance() != null && ViewGameplay2.getInstance().cafeStoryMap.hasCustomerList()) {
            usesLevelLayout = true;
            maxCustomers = ViewGameplay2.getInstance().cafeStoryMap.getSpawnLimit();
            tutorialActive = (NewTutorialManager.enabled && LevelInfo.getCurrentLevel().getIndex() == 0);
            ArrayList groups = ViewGameplay2.getInstance().cafeStoryMap.buildSpawnPattern();
            tutorialActive = (NewTutorialManager.enabled && LevelInfo.getCurrentLevel().getIndex() == 0);
            if (tutorialActive) {
                ArrayList tut = new ArrayList();
                tut.add(1);
                groups.insertAt(0, tut);
            }
            waveCount = groups.size();
            spawnGroups = groups;
            return;
        }

        // The capacities must sum above zero, because splitIntoBatches divides by the chair total.
        if (tableCaps == null) tableCaps = getTableCapacities();
        int totalChairs = Utility.sumIntegers(tableCaps);
        CustomerModifier customerModifier = new CustomerModifier();
        int levelGenCount = customerModifier.getCustomerCountForLevel();

        // -1 from CustomerModifier means no per-level count: then a positive spawnCount is used,
        // else defaultSpawnCount, else -1, which later becomes 10 customers.
        if (levelGenCount == -1 && spawnCount > 0) {
            levelGenCount = spawnCount;
        } else if (levelGenCount == -1 && spawnCount <= 0) {
            levelGenCount = defaultSpawnCount;
            if (levelGenCount <= 0) {
                levelGenCount = -1;
            }
        }

        // Objective rules replace the count from above. Example for a bonus level: 8 chairs and a
        // multiplier of 1.5 give 12 customers, with fractions truncated.
        if (LevelObjectivesInfo.isForceOneRoundOfCustomers()) {
            levelGenCount = totalChairs;
        } else if (LevelObjectivesInfo.isBonusLevel()) {
            levelGenCount = (int) (totalChairs * LevelObjectivesInfo.getCurrentObjective().customerCountMultiplier);
        } else if (LevelObjectivesInfo.getNoOfCustomerWaves() > -1) {

            int amount = LevelObjectivesInfo.getNoOfCustomerWaves();

            // This local flag shadows the field of the same name, so the field specialWave is not
            // changed here.
            boolean specialWave = false;
            waveFoods = LevelObjectivesInfo.getNormalWaveForLevel();
            if (LevelObjectivesInfo.isSpecialWaveLevel(LevelInfo.getCurrentLevel().getId())) {
                waveFoods = LevelObjectivesInfo.getBossWaveForLevel();
                specialWave = true;
            }
            if (waveFoods != null) {
                // One round of seating per wave entry; on a special level the last entry is not
                // counted. Example: 3 entries on a special level and 8 chairs give amount 2, so 16
                // customers.
                amount = waveFoods.length;
                if (specialWave) {
                    amount--;
                }
            } else {
                // With no food list, an active formation forces a single round, and a 2-wave level
                // showing the middle wave becomes 3 rounds.
                if (GamePlayInfo.isFormationActive()) amount = 1;
                if (amount == 2 && (LevelObjectivesInfo.getNoOfCustomerWaves() > 0)) {
                    if (LevelObjectivesInfo.isShowMiddleWaveForLevel()) amount = 3;
                }
            }
            levelGenCount = amount * totalChairs;
        }
        // split the customers into batches of at most one full seating each
        ArrayList customerGroupSizes = splitIntoBatches(totalChairs, levelGenCount == -1 ? 10 : levelGenCount);

        // Each batch holds at most one full seating. Example: 8 chairs and 20 customers give
        // batches 8, 8 and 4.
        if (ViewGameplay2.getInstance() != null) {
            tutorialActive = (NewTutorialManager.enabled && LevelInfo.getCurrentLevel().getIndex() == 0);
        }

        // The tutorial batch of one customer becomes a separate first wave.
        if (tutorialActive) customerGroupSizes.insertAt(0, 1);

        ArrayList table_customerGroups = new ArrayList();

        // Each batch is split into group sizes that fit the tables, and each resulting list is one
        // wave.
        for (int i = 0; i < customerGroupSizes.size(); i++) {
            ArrayList get = splitByPool((Integer) customerGroupSizes.get(i), tableCaps);
            table_customerGroups.add(get);
        }

        // A bonus level merges all waves into one, and the cap allows one customer more than the
        // chairs.
        if (LevelObjectivesInfo.isBonusLevel()) {
            maxCustomers = totalChairs + 1;
            ArrayList combined = (ArrayList) table_customerGroups.get(0);
            for (int a = 1; a < table_customerGroups.size(); a++) {
                ArrayList g = (ArrayList) table_customerGroups.get(a);
                combined.addAllList(g);
            }
            table_customerGroups = new ArrayList();
            table_customerGroups.add(combined);
        } else if (!LevelObjectivesInfo.isEnabledForCurrentLevel() && ViewGameplay2.getInstance() != null) {//only if ViewGamePlay2.getInstance() !=null
            usesLevelLayout = true;
            maxCustomers = ViewGameplay2.getInstance().cafeStoryMap.getSpawnLimit();
            if (!tutorialActive) {
                if (LevelInfo.getCurrentLevel().getId() == 10) {//hardcoded customer groups for level 10
                    markFirstCustomer = true;
                    // Only the first wave is replaced; any later waves stay as computed.
                    ArrayList combined = (ArrayList) table_customerGroups.get(0);
                    combined.clear();
                    combined.add(2);
                    combined.add(1);
                    combined.add(1);
                } else if (table_customerGroups.size() > 1) {
                    // Waves are keyed 1..n, and the loop stops at the first missing key, so all n
                    // waves are appended to wave 1 in order and one wave is left.
                    com.taltavik.platform.DictionaryKeyValue keyCombined = new com.taltavik.platform.DictionaryKeyValue();
                    for (int a = 0; a < table_customerGroups.size(); a++) {
                        ArrayList g = (ArrayList) table_customerGroups.get(a);
                        keyCombined.put(a + 1, g);
                    }
                    ArrayList keyGroup = (ArrayList) keyCombined.get(1);
                    for (int a = 2; ; a++) {
                        ArrayList g = (ArrayList) keyCombined.get(a);
                        if (g != null) {
                            keyGroup.addAllList(g);
                        } else {
                            break;
                        }
                    }
                    table_customerGroups = new ArrayList();
                    table_customerGroups.add(keyGroup);
                }
            }
        }

        //create complete pool for levels
        waveCount = table_customerGroups.size();
        // waveCount always matches the number of entries in spawnGroups after every path.
        spawnGroups = table_customerGroups;
    }

    /**
     * Returns one list per wave, each holding a CafeCustomer array per group. The one-element
     * counter array is passed by reference, so customer ids keep counting across groups and waves
     * instead of restarting. Waves are numbered from 1 for the special-wave check and for
     * configureCustomer. tutorialFood is cleared after the first group, so only that group gets
     * the tutorial order.
     */
    public ArrayList createCustomerGroups(ArrayList customerGroups, String tutorialFood) {
        // second dimension of customerGroups (ArrayList) is a Integer
        int[] spawnedCustomers = {0};

        ArrayList second_Dim = new ArrayList();
        int wave = 1; //because this variable counts first wave with 1 instead of zero;
        for (int i = 0; i < customerGroups.size(); i++, wave++) {
            ArrayList waveGroup = (ArrayList) customerGroups.get(i);
            boolean isSpecialWave = isSpecialWave(wave);
            ArrayList thisWave = new ArrayList();

            for (int x = 0; x < waveGroup.size(); x++) {
                Integer customerCount = (Integer) waveGroup.get(x);
                CafeCustomer[] groupCustomers = createGroupCustomers(spawnedCustomers, customerCount, tutorialFood, isSpecialWave, wave);
                tutorialFood = null;
                thisWave.add(groupCustomers);
            }
            second_Dim.add(thisWave);
        }

        return second_Dim;
    }

    /**
     * A size of 1 is built, configured and placed at the entrance. Larger sizes make the first
     * customer the leader and link every follower to it. Ids run on from the shared counter. A
     * size of 0 returns an empty array.
     */
    public final CafeCustomer[] createGroupCustomers(int[] spawnedCustomers, Integer customerCount, String tutorialFood, boolean specialWave, int wave) {
        CafeCustomer[] group = new CafeCustomer[customerCount];

        if (customerCount == 1) {
            CafeCustomer cafeCustomer = new CafeCustomer(nextDelay(), false, specialWave);

            spawnedCustomers[0]++;
            cafeCustomer.createdAllObjects();
            cafeCustomer.createdAllObjects2();
            configureCustomer(spawnedCustomers[0], tutorialFood, cafeCustomer, wave);
            group[0] = cafeCustomer;
            cafeCustomer.position.set(CafeCustomer.entranceBone);
        } else if (customerCount > 1) {
            CafeCustomer groupLeader = new CafeCustomer(nextDelay(), false, specialWave);
            group[0] = groupLeader;
            // Pre-increment, so the leader takes the next id before the followers take theirs.
            configureCustomer(++spawnedCustomers[0], tutorialFood, groupLeader, wave);
            for (int a = 1; a < customerCount; a++) {
                CafeCustomer follower = new CafeCustomer(nextDelay(), false, specialWave);
                spawnedCustomers[0]++;
                groupLeader.addGroupMember(follower);
                follower.groupLeader = groupLeader;
                follower.isFollower = true;

                configureCustomer(spawnedCustomers[0], tutorialFood, follower, wave);
                group[a] = follower;
            }

            //update location of all members
            float camXMid = GamePlayInfo.getCameraCenterX();
            // Members are lined up beyond the entrance, on the side away from the camera centre:
            // +1 when the entrance is right of centre. Example: index 0 is shifted 150, index 2 is
            // shifted 450.
            float sign = CafeCustomer.entranceBone.getWorldX() > camXMid ? 1 : -1;

            for (int x = 0; x < group.length; x++) {
                CafeCustomer customer = group[x];
                customer.createdAllObjects();
                customer.position.set(CafeCustomer.entranceBone);

                customer.position.x = customer.position.x + sign * 150 * (x + 1);
            }
            // createdAllObjects2 runs only after every member has been positioned with
            // createdAllObjects.
            for (int x = 0; x < group.length; x++) {
                CafeCustomer customer = group[x];
                customer.createdAllObjects2();
            }

            for (int x = 0; x < group.length; x++) {
                CafeCustomer customer = group[x];
                // Every group member is configured again with the same id and food, so the orders
                // are created after all objects exist.
                configureCustomer(spawnedCustomers[0] - group.length + 1 + x, tutorialFood, customer, wave);
            }
        }

        return group;
    }

    /**
     * Returns full batches of maxSize followed by one smaller remainder batch. A total of 0 gives
     * an empty list, and maxSize 0 throws from the division.
     */
    public final ArrayList splitIntoBatches(int maxSize, int totalCustomers) {
        ArrayList con = new ArrayList();

        int batchCount = totalCustomers / maxSize;
        int remainder = totalCustomers % maxSize;

        // If a remainder exists, we need to add one more batch to handle it
        if (remainder > 0) {
            // Example: 20 customers and maxSize 8 give 2 full batches plus a remainder of 4, so
            // batchCount is 3.
            batchCount++;
        }

        for (int i = 0; i < batchCount; i++) {
            if (i == batchCount - 1 && remainder > 0) {
                // This is the last batch, and there's a remainder
                con.add(remainder);
            } else {
                // This is a full batch
                con.add(maxSize);
            }
        }
        return con;
    }

    /**
     * Plays each wave's formation animation on a shared skeleton, resetting it to the setup pose
     * first. The skeleton is updated twice so the bones reflect the animation. Each sorted bone
     * becomes one entry whose value is 3 if its name contains triple or tripple, 2 if it contains
     * double, otherwise 1. A final boss drops the last wave from the result.
     */
    public ArrayList readFormations(SpecialWaveCustomerProperties props) {
        SpineSkeleton spine = new SpineSkeleton(null, BitmapCacher.tableFormationSkeleton);

        int formationWaves = props.waves.length;
        if (props.isFinalBoss()) formationWaves--;

        ArrayList formations = new ArrayList(); //format of dimensions [wave][tablesize]

        for (int i = 0; i < formationWaves; i++) {
            String animName = "specialFormation" + props.formations[i];
            spine.skeleton.setToSetupPose();
            spine.setAnimationNameLoop(animName, false);
            spine.update();
            spine.update();
            ArrayList bones = GamePlayInfo.getSortedBones(spine);
            ArrayList boneA = new ArrayList();
            for (int x = 0; x < bones.size(); x++) {
                Bone b = (Bone) bones.get(x);

                int tableCount = 1;

                if (b.getData().getName().contains("double")) {
                    tableCount = 2;
                } else if (b.getData().getName().contains("triple") || b.getData().getName().contains("tripple")) {
                    tableCount = 3;
                }

                boneA.add(tableCount);
            }

            formations.add(boneA);
        }

        return formations;
    }

    /**
     * Returns the one-based position of the current wave among the miniBoss waves, or -1 when the
     * current wave is not one. Example: waves normal, miniBoss, normal, miniBoss with currentWave
     * 4 gives 2.
     */
    public int getMiniBossIndex() {
        int index = -1;
        int level = LevelInfo.getCurrentLevel().getId();
        if (LevelObjectivesInfo.isSpecialWaveForLevel(level)) {
            SpecialWaveCustomerProperties props = LevelObjectivesInfo.getSpecialWaveCustomer(level);
            for (int i = 0, c = 0; i < props.formations.length; i++) {
                if (props.waves[i].equals("miniBoss")) {
                    index = ++c;
                    if (currentWave == i + 1) return index;
                }
            }
        }
        return -1;
    }

    /**
     * Draws values from a NumberPool built from the capacities and keeps each one that still fits
     * the remaining total. The first value that does not fit ends the loop, and whatever is left
     * becomes a final, smaller group. Example: 3 left and a draw of 4 adds a group of 3. A total
     * above the sum of the capacities throws.
     */
    public final ArrayList splitByPool(int total, Integer[] poolValues) {
        ArrayList con = new ArrayList();

        int value = total;
        if (value > Utility.sumIntegers(poolValues)) {
            throw new RuntimeException("awoo nooo");
        }

        NumberPool pool = new NumberPool(poolValues);
        do {
            Integer action = (Integer) pool.acquire();
            if (value >= action) {
                con.add(action);
                value -= action;
            } else
                break;

        } while (true);

        if (value > 0)
            con.add(value);

        return con;
    }

    /**
     * A special wave reads a single delay from the level attributes. Otherwise the objective label
     * holds one delay per wave separated by |, and waves past the end reuse the last entry.
     * Example: "2|3.5" for wave 3 gives 3.5. The label --- returns -1, which startTimer treats as
     * the default random interval.
     */
    public final float getSpawnDelay(int wave) {
        if (specialWave) {
            com.taltavik.platform.DictionaryKeyValue levelParams = LevelObjectivesInfo.getLevelAttributes();
            return (float) levelParams.get("spawnCustomerDelay");
        } else {
            int wav = wave - 1;
            String spawnCustomerTimer = LevelObjectivesInfo.getCurrentObjectiveLabel();
            if (spawnCustomerTimer.equals("---")) {
                return -1;
            } else {
                String[] entries = spawnCustomerTimer.split(Pattern.quote("|"));
                float delays;
                if (wav < entries.length) {
                    delays = Float.parseFloat(entries[wav]);
                } else {
                    delays = Float.parseFloat(entries[entries.length - 1]);
                }
                return delays;
            }
        }

    }

    public ArrayList getSpawnGroups() {
        return spawnGroups;
    }

    /**
     * One seat count per table, in the same order as CafeTable.allTables.
     */
    public final Integer[] getTableCapacities() {
        Integer[] out = new Integer[CafeTable.allTables.size()];

        for (int i = 0; i < out.length; i++) {
            out[i] = ((CafeTable) CafeTable.allTables.get(i)).seatCount;
        }

        return out;
    }

    /**
     * A positive range scale on the story map overrides the list. Otherwise delays are handed out
     * round-robin. Example: delays 1 and 2 give 1, 2, 1, 2 and so on. An empty list gives 0.
     */
    public final float nextDelay() {
        if (ViewGameplay2.getInstance() != null && ViewGameplay2.getInstance().cafeStoryMap.getRangeScale() > 0) {
            return ViewGameplay2.getInstance().cafeStoryMap.getRangeScale();
        }

        if (delays.size() == 0) return 0;
        else {
            delayIndex++;
            return (float) delays.get(delayIndex % delays.size());
        }
    }

    public boolean isCurrentSpecial() {
        return isSpecialWave(currentWave);
    }

    public boolean isSpecialWave(int wave) {
        // Wave 0 is read as wave 1; the entry at wave - 1 must exist in the special-wave list.
        if (wave == 0) wave = 1;
        int level = LevelInfo.getCurrentLevel().getId();
        return LevelObjectivesInfo.isSpecialWaveForLevel(level) && LevelObjectivesInfo.getSpecialWaveCustomer(level).waves[wave - 1].equals("miniBoss");
    }

    /**
     * Tutorial state is cleared on the first serve. A wave only advances once both the waiting and
     * pending lists are empty, and the mini-boss background exits at that point. Wave-based levels
     * stop the timer between waves, so scheduleNextWave must restart it. On a middle-wave level,
     * reaching wave 3 restarts the timer and sets clearPending so the tables are emptied on the
     * next tick. Levels without waves start the default timer at once.
     */
    public void onCustomerServed(CafeCustomer customer) {
        if (!enabled) return;

        if (ViewGameplay2.getInstance() != null && NewTutorialManager.enabled) {
            NewTutorialManager.customerIndex++;
        }
        if (customer.levelRangeAttr != null && customer.levelRangeAttr.showTutorial) {
            TutorialHand.getInstance().deactivate();
        }

        if (tutorialActive) {
            TutorialHand.getInstance().hideHand();
            tutorialActive = false;
        }

        if (CafeCustomer.pendingServeCustomers.size() == 0 && CafeCustomer.waitingCustomers.size() == 0) {
            BossBGAnim b = BossBGAnim.instance;
            if (b != null && b.miniBoss) {
                b.playExit();
            }
            if (currentWave < waveCount) {
                currentWave++;
                groupIndex = 0;
                activeCustomers.clear();
                if ((LevelObjectivesInfo.getNoOfCustomerWaves() > 0)) {
                    if (specialWave) {
                        spawnTimer.stop();//stop spawning customers until next wave;
                        // Needs the gameplay view; the panel takes the zero-based index of the new
                        // wave.
                        ViewGameplay2.getInstance().cafeStoryMap.waveEventPanel.goToWave(currentWave - 1); //move to next wave
                    } else if (LevelObjectivesInfo.isShowMiddleWaveForLevel()) {

                        if (currentWave == 1) {
                            spawnTimer.stop();
                            GamePlayInfo.setCustomerWaveCount(currentWave);
                        } else if (currentWave == 2) {
                            spawnTimer.stop();
                            GamePlayInfo.setCustomerWaveCount(currentWave);
                            GamePlayInfo.pauseObjectiveTimer(); //pause duration timer
                        } else if (currentWave == 3) {
                            startTimer(LevelObjectivesInfo.getMiddleSpawnDelayFor2ndWave());//activate next wave timer
                            clearPending = true;
                        }

                    } else {
                        spawnTimer.stop();//stop spawning customers until next wave;
                        GamePlayInfo.setCustomerWaveCount(currentWave);
                        GamePlayInfo.pauseObjectiveTimer(); //pause duration timer
                    }
                } else {
                    startDefaultTimer();
                }
            } else {
                //no wave left;
                if (!allSpawned) {
                    GamePlayInfo.customerWaves.showWave(waveCount);//move label to last wave
                    allSpawned = true;
                }
            }
        }
    }

    /**
     * Must follow buildWaves, because getSpawnDelay and updateWaveInfo read currentWave, which
     * buildWaves sets to 1.
     */
    public void scheduleFirstWave() {
        if (!enabled) return;

        if (specialWave) {
            startTimer(getSpawnDelay(currentWave));
            sendWaveStart("1");
        } else if ((LevelObjectivesInfo.getNoOfCustomerWaves() > 0)) {

            GamePlayInfo.setCustomerWaveCount(currentWave);
            startTimer(getSpawnDelay(currentWave));
            sendWaveStart("1");

        } else startDefaultTimer();
    }

    public void scheduleNextWave() {
        // Has no effect on wave 1. It restarts spawning and the objective timer that
        // onCustomerServed stopped between waves.
        if (currentWave > 1) {
            startTimer(getSpawnDelay(currentWave));
            GamePlayInfo.resumeObjectiveTimer();
            sendWaveStart((currentWave) + "");
        }
    }

    /**
     * In the gameplay view, per-customer attributes come first and level range flags are the
     * fallback. Without attributes, the special-wave and wave-food entries can force skipping the
     * order when they contain autoOrder. Outside the gameplay view, only the order is created. An
     * attribute food list replaces tutorialFood for this customer's order.
     */
    public final void configureCustomer(int customerID, String tutorialFood, CafeCustomer customer, int wave) {
        int level = LevelInfo.getCurrentLevel().getId();
        if (ViewGameplay2.getInstance() != null) {
            LevelRangeAssetValue ranges = LevelRangeAssets.findMiscRange(level);
            LevelRangeCustAttr customerAttributes = ViewGameplay2.getInstance().cafeStoryMap.findCustomerAttr(customerID, level);
            if (customerAttributes != null) {
                if (customerAttributes.spawnAndAutoSit) customer.setAutoSitAtTable(true);
                else if (ranges != null && ranges.spawnAndAutoSitCustomers) customer.setAutoSitAtTable(true);

                if (customerAttributes.autoSit) customer.setAutoSitAtTable(true);
                else if (ranges != null && ranges.autoSitCustomers) customer.setAutoSitAtTable(true);

                if (customerAttributes.autoOrder) customer.setSkipOrdering(true);
                else if (ranges != null && ranges.autoOrderCustomers) customer.setSkipOrdering(true);

                if (customerAttributes.waitingTime > 0) customer.resetHealth(customerAttributes.waitingTime);

                if (customerAttributes.foods != null) tutorialFood = customerAttributes.foods;
                customer.levelRangeAttr = customerAttributes;

            } else {
                if (ranges != null) {
                    if (ranges.spawnAndAutoSitCustomers) customer.setAutoSitAtTable(true);
                    if (ranges.autoSitCustomers) customer.setAutoSitAtTable(true);
                    if (ranges.autoOrderCustomers) customer.setSkipOrdering(true);
                }

                int level1 = LevelInfo.getCurrentLevel().getId();
                // wave must be at least 1 here, because it indexes the wave entries as wave - 1.
                if (LevelObjectivesInfo.isSpecialWaveForLevel(level1) && LevelObjectivesInfo.getSpecialWaveCustomer(level1).waves[wave - 1].contains("autoOrder")) {
                    customer.setSkipOrdering(true);
                }
                if (waveFoods != null && waveFoods[wave - 1].contains("autoOrder")) {
                    customer.setSkipOrdering(true);
                }
            }
        }

        com.taltavik.platform.DictionaryKeyValue orders = new com.taltavik.platform.DictionaryKeyValue();
        if (tutorialFood != null) orders.put("food", tutorialFood);
        customer.createOrders(orders);
    }

    public final void updateWaveInfo() {
        // Loads the order probabilities from the current wave's entry, with special-wave data
        // taking priority over waveFoods.
        int level = LevelInfo.getCurrentLevel().getId();
        if (hasSpecialWave(level)) {
            SpecialWaveCustomerProperties props = LevelObjectivesInfo.getSpecialWaveCustomer(level);
            GamePlayInfo.parseProbabilities(props.waves[currentWave - 1]);
        } else if (waveFoods != null) {
            GamePlayInfo.parseProbabilities(waveFoods[currentWave - 1]);
        }
    }

    public boolean hasSpawnGroups() {
        return spawnGroups != null;
    }

    /**
     * Does work only on a frame when the timer fires. It releases the group at groupIndex of the
     * current wave, then restarts the timer for the next group or stops it after the wave's last
     * group. The next wave then starts from onCustomerServed. When the customer cap is reached, no
     * group is released on that tick.
     */
    public void updateSpawning() {
        if (!enabled) return;
        if (spawnTimer != null && spawnTimer.tickFrame()) {
            if (clearPending) {
                clearPending = false;
                ArrayList tables = CafeTable.allTables;
                for (int a = 0; a < tables.size(); a++) {
                    CafeTable cc = (CafeTable) tables.get(a);
                    // iterate over a copy of the table's customers
                    ArrayList muh = cc.customers.copy();
                    for (int b = 0; b < muh.size(); b++) {
                        CafeCustomer mc = (CafeCustomer) muh.get(b);
                        mc.collectAndRemove();
                    }
                }
            }

            int existingCustomerCount = CafeCustomer.waitingCustomers.size() + CafeCustomer.pendingServeCustomers.size();
            if (maxCustomers > -1 && existingCustomerCount >= maxCustomers) return;

            int waveIndex = currentWave - 1;
            ArrayList waveGroup = (ArrayList) waves.get(waveIndex);
            CafeCustomer[] group = (CafeCustomer[]) waveGroup.get(groupIndex);

            int nextDelay = -1;
            //		adding to active containers
            for (int x = 0; x < group.length; x++) {
                CafeCustomer c = group[x];

                // Entity names combine the zero-based wave and the one-based member. Example: the
                // second member in wave 1 is CafeCustomer_0-2.
                EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), c, "CafeCustomer_" + (waveIndex + "-" + (x + 1)));

                // On a normal middle-wave level, every customer of wave 3 skips ordering.
                if (LevelObjectivesInfo.isShowMiddleWaveForLevel() && !LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getId()) && (LevelObjectivesInfo.getNoOfCustomerWaves() > 0) && currentWave == 3) {
                    c.setSkipOrdering(true);
                }

                c.onExternalEvent(6123, null);

                if (c.levelRangeAttr != null) {
                    // The last member with attributes sets the next delay; -1 leaves startTimer on
                    // its default random interval.
                    nextDelay = c.levelRangeAttr.nextCustSpawnTime;
                    if (c.levelRangeAttr.showTutorial) {
                        TutorialHand.getInstance().start(0.1f);
                    }
                }

                // Only the first group leader released after the flag is set gets the hand; the
                // flag is then cleared.
                if (markFirstCustomer && c.isGroupLeader()) {//level 10 only
                    c.showTutorialHand = true;
                    markFirstCustomer = false;
                }
            }

            if (tutorialActive) {
                TutorialHand.getInstance().start(0.1f);
            }
            groupIndex++;
            if (groupIndex >= waveGroup.size()) {
                spawnTimer.stop();
            } else {
                startTimer(nextDelay);
            }
        }
    }


}
