/*
 * Plans waves of cafe customers for the current level, releases them over time and moves from wave
 * to wave as they leave. setupWave (or beginWave) fills groupSizes with one list of group sizes
 * per wave, taken from a special formation, the level manager's partitions, or the seat counts of
 * all tables. buildSpawnPlan then turns those sizes into ready Customer groups and sets
 * currentWave to 1. Once a timer is started, updateSpawning releases one group each time the timer
 * fires. onCustomerDone advances currentWave once no customer is waiting or queued, and calls
 * onAllWavesCompleted after the last wave; the shared public fields require this call order.
 */
package tutorial;

import anim.SkeletonResource;
import analytics.Analytics;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.ShuffleBag;
import com.taltavik.newgameproject.EntityFactory;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Renderer;
import events.EventParams;
import app.flow.CustomerConfig;
import app.flow.GameFlow;
import app.flow.GameplayScreen;
import app.flow.LevelRangeAsset;
import app.flow.LevelRangeManager;

import java.util.regex.Pattern;

public class WaveSpawner {
    /**
     * One entry per wave, each a list of Customer[] groups built by buildGroups; updateSpawning
     * indexes it by currentWave - 1 and groupIndex.
     */
    public util.ObjectList spawnPlan;
    /**
     * One-based wave counter; it is 0 until buildSpawnPlan sets it to 1, which is why isMiniBossAt
     * maps 0 to 1.
     */
    public int currentWave;
    public int totalWaves;
    /**
     * Set by setupWave on special-wave levels; it makes getSpawnDelay read the level's
     * spawnCustomerDelay attribute and changes how onCustomerDone and hasPendingWaves treat waves.
     */
    public boolean specialWave;
    public CountdownTimer timer;
    /**
     * Cap on queued plus waiting customers; -1 means no cap, and updateSpawning holds back the
     * next group while the count is at or above it.
     */
    public int customerLimit;
    public int defaultMaxCustomers;
    /**
     * Index of the next group to release within the current wave; onCustomerDone resets it to 0
     * when the wave advances.
     */
    public int groupIndex;
    public boolean hasLevelData;
    public boolean autoAdvance;
    /**
     * Guards onAllWavesCompleted so it is called at most once.
     */
    public boolean finished;
    public boolean enabled;

    /**
     * Per-wave lists of group sizes, e.g. [[1],[2,3]] for a one-customer wave followed by a wave
     * holding a pair and a trio.
     */
    public util.ObjectList groupSizes;
    /**
     * Wave names from the current objective; announceWave and configureCustomer index it with a
     * wave number minus one, so it needs an entry for every wave they reach.
     */
    public String[] formationNames;

    /**
     * When set, a first wave of a single customer is added and the starting food goes to the very
     * first group; onCustomerDone clears it when a customer finishes.
     */
    public boolean useFood;

    /**
     * Set only on level 10 when the objective system is off; the first group leader spawned while
     * it is set gets firstArrival and clears it.
     */
    public boolean pendingOrder;

    /**
     * Starts at -1 so the pre-increment in nextSpawnDelay reads index 0 first.
     */
    public int delayIndex;

    /**
     * Set when the default third wave starts; on the next timer tick updateSpawning calls
     * finishServe on every seated customer before spawning.
     */
    public boolean needsReset;

    public util.ObjectList spawnQueue;

    /**
     * Delays added here feed nextSpawnDelay, which cycles through them in insertion order.
     */
    public void addDelay(float delay) {
        delays.add(delay);
    }

    /**
     * Any exception from building or logging the analytics event is printed and swallowed, so
     * gameplay continues.
     */
    public static void sendWaveStartEvent(String waveNumber) {
        try {
            EventParams param = new EventParams();
            param.put("waveNumber", waveNumber);

            Analytics.logEvent("WAVE_START", param, false);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * True only when a gameplay screen with a level manager exists and the level is a special-wave
     * level.
     */
    public static boolean isFormationLevel(int levelNumber) {
        return GameplayScreen.getInstance() != null && GameplayScreen.getInstance().levelManager != null && LevelObjectives.isSpecialWaveLevel(levelNumber);
    }

    /**
     * Under the F-two flag on a default-enabled, non-special level, a value of 3 counts as 2 for
     * both counters, so the third wave never counts as pending: currentWave 2 and totalWaves 3
     * both become 2 and the result is false, where without the flag it would be true.
     */
    public boolean hasPendingWaves() {
        if (LevelObjectives.isCurrentObjectiveFlagFTwo()) {
            int currWave = currentWave;
            int totWave = totalWaves;

            if (LevelObjectives.isDefaultEnabledForLevel() && !specialWave) {
                if (currWave == 3) currWave = 2;
                if (totWave == 3) totWave = 2;
            }

            return currWave < totWave;
        }
        return currentWave < totalWaves;
    }

    public final void startDefaultTimer() {
        startTimer(-1);
    }

    /**
     * A time of -1 picks a random interval instead; either way a new timer replaces the old one
     * and is restarted, and announceWave then passes the current wave's name on for position
     * parsing.
     */
    public final void startTimer(float time) {
        if (time == -1) {
            // Fallback range used when neither the objective nor ForceLevelClearConfig supplies
            // one, giving an interval of exactly 1.
            float[] objective = {1, 1};

            if (LevelObjectives.isObjectiveSystemActive() && LevelObjectives.getCurrentObjective() != null && LevelObjectives.getCurrentObjective().getSpawnInterval() != null)
                objective = LevelObjectives.getCurrentObjective().getSpawnInterval();
            else if (ForceLevelClearConfig.getCustomerSpawnIntervalRange() != null)
                objective = ForceLevelClearConfig.getCustomerSpawnIntervalRange();

            // The interval is drawn between the first and second range values.
            timer = new CountdownTimer(util.RandomUtils.range(objective[0], objective[1]));
            timer.restart();
        } else {
            timer = new CountdownTimer(time);
            timer.restart();
        }
        announceWave();
    }

    /**
     * A default-field instance stays disabled and skips all level lookups, so every method that
     * checks enabled does nothing for it.
     */
    public WaveSpawner(boolean isDefaultField) {
        enabled = false;
        delayIndex = -1;
        customerLimit = -1;
        finished = false;
        delays = new util.ObjectList();
        spawnQueue = new util.ObjectList();

        if (isDefaultField) {
            enabled = false;
            return;
        }

        int level = LevelManager.getCurrentLevel().getLevelCount();

        // Spawning is enabled when the level allows customers, the H objective flag is set, or a
        // gameplay screen exists.
        if (GameConfig.isSpawnCustomersEnabled(level) || LevelObjectives.isCurrentObjectiveFlagH())
            enabled = true;
        else if ((GameplayScreen.getInstance() != null))
            enabled = true;

        if (enabled) {
            // Bonus levels never auto-advance; otherwise the E flag or the spawnAndAutoSitRanges
            // setting turns it on, and a misc range with forceShowTables turns it back off.
            if (LevelObjectives.isOnBonusLevel()) {
                autoAdvance = false;
            } else if (LevelObjectives.isCurrentObjectiveFlagE()) {
                autoAdvance = true;
            } else if ((Boolean) GameConfig.spawnAndAutoSitRanges.getValue()) {
                autoAdvance = true;
                if (GameplayScreen.getInstance() != null && LevelRangeManager.findMiscRange(LevelManager.getCurrentLevel().getLevelCount()).forceShowTables) {
                    autoAdvance = false;
                }
            }
        }

        // Without a gameplay screen, only level 6 starts with a single food-ordering customer.
        if (GameplayScreen.getInstance() == null) {
            useFood = LevelManager.getCurrentLevel().getLevelCount() == 6;
        }
    }

    /**
     * Requires groupSizes from setupWave; the starting food comes from the level manager's first
     * food, or from MapLoader's selected name when no gameplay screen exists.
     */
    public void buildSpawnPlan() {
        if (!enabled) return;
        String orderingFood = null;
        if (useFood) {
            if (GameplayScreen.getInstance() != null) {
                orderingFood = GameplayScreen.getInstance().levelManager.getFirstFood();
            } else {
                orderingFood = MapLoader.findSelectedName();
            }
        }
        spawnPlan = buildGroups(groupSizes, orderingFood);
        // Waves are one-based from here on; updateSpawning reads spawnPlan at currentWave - 1.
        currentWave = 1;
    }

    public void beginWave() {
        setupWave(null, 0);
    }

    /**
     * customers lists the table sizes to fill (null means the sizes of all tables); maxCust is a
     * caller-chosen customer total used only when CustomerLimit gives -1 and no objective rule
     * overrides it. The first matching source wins: special formation, wave partitions, table
     * partitions, then sizes computed from the tables.
     */
    public void setupWave(Integer[] customers, int maxCust) {
        if (!enabled) return;
        if (LevelObjectives.isCurrentObjectiveFlagFTwo()) {
            GameFlow.updateGame();
        }

        int levelNo = LevelManager.getCurrentLevel().getLevelCount();
        boolean isSpecialLevel = LevelObjectives.isSpecialWaveLevel(levelNo);

        if (GameplayScreen.getInstance() != null && isSpecialLevel) {
            specialWave = true;
            WaveSet objective = LevelObjectives.getObjectiveForLevel(levelNo);
            util.ObjectList readSpecialFormation = readSpecialFormation(objective);

            // readSpecialFormation already leaves out a trailing boss wave, so totalWaves counts
            // only formation waves.
            totalWaves = readSpecialFormation.size();

            groupSizes = readSpecialFormation;
        } else if ((GameplayScreen.getInstance() != null && GameplayScreen.getInstance().levelManager.hasWavePartitions())) {
            hasLevelData = true;
            customerLimit = GameplayScreen.getInstance().levelManager.getCustomerLimit();
            util.ObjectList partitions = GameplayScreen.getInstance().levelManager.getWavePartitions();

            useFood = GameplayScreen.getInstance().levelManager.usesFirstFood();
            // A leading wave holding one group of one customer is inserted for the food-ordering
            // customer.
            if (useFood) {
                util.ObjectList l = new util.ObjectList();
                l.add(1);
                partitions.insert(0, l);
            }

            totalWaves = partitions.size();
            groupSizes = partitions;
        } else if ((GameplayScreen.getInstance() != null && GameplayScreen.getInstance().levelManager.hasTablePartitions())) {
            hasLevelData = true;
            customerLimit = GameplayScreen.getInstance().levelManager.getCustomerLimit();

            useFood = GameplayScreen.getInstance().levelManager.usesFirstFood();

            util.ObjectList partitions = GameplayScreen.getInstance().levelManager.getWavePartitions();

            useFood = GameplayScreen.getInstance().levelManager.usesFirstFood();
            if (useFood) {
                util.ObjectList l = new util.ObjectList();
                l.add(1);
                partitions.insert(0, l);
            }

            totalWaves = partitions.size();
            groupSizes = partitions;
        } else {
            if (customers == null) {
                customers = getCustomerSizes();
            }

            // custLeft is the total seat count and serves as the size of one full wave.
            int custLeft = GameMathUtils.sumIntegers(customers);


            // Resolving maxCust: a CustomerLimit other than -1 always wins; if it is -1 and the
            // caller passed a positive maxCust, that value stays; otherwise defaultMaxCustomers is
            // used, falling back to -1 when it is not positive.
            CustomerLimit fw = new CustomerLimit();
            int waveMax = fw.getLimit();
            if (waveMax != -1 || maxCust <= 0) {
                if (waveMax == -1) {
                    maxCust = defaultMaxCustomers;
                    if (maxCust <= 0) {
                        maxCust = waveMax;
                    }
                } else {
                    maxCust = waveMax;
                }
            }

            // Objective rules override the total: flag J gives one full wave, a bonus level scales
            // the seats by spawnMultiplier (truncated, so 10 seats at 1.5 give 15), and an
            // objective count gives that many full waves.
            if (LevelObjectives.isCurrentObjectiveFlagJ())
                maxCust = custLeft;
            else if (LevelObjectives.isOnBonusLevel()) {
                float a = LevelObjectives.getCurrentObjective().spawnMultiplier;
                int size = (int) (custLeft * a);

                maxCust = size;
            } else if (LevelObjectives.getCurrentObjectiveCount() > -1) {
                int objectiveCount = LevelObjectives.getCurrentObjectiveCount();
                formationNames = LevelObjectives.getCurrentWaves();

                //check if the last wave is boss wave
                boolean isBossCustomerLevel = LevelObjectives.isBossCustomerLevel(LevelManager.getCurrentLevel().getLevelCount());

                boolean hasBossWave = false;
                if (isBossCustomerLevel) {
                    formationNames = LevelObjectives.getCurrentCustomerWaves();
                    hasBossWave = true;
                }

                // With named waves the count is their number less any boss wave, e.g. four names
                // ending in a boss wave give 3, so maxCust becomes 3 * custLeft.
                if (formationNames != null) {
                    objectiveCount = formationNames.length;
                    if (hasBossWave) objectiveCount -= 1; // exclude the boss wave from objective count
                } else {
                    if (GameFlow.isFirstRun()) {
                        objectiveCount = 1;
                    }

                    // A count of 2 becomes 3 here, adding the default third wave that
                    // hasPendingWaves and onCustomerDone treat specially.
                    if (objectiveCount == 2 && LevelObjectives.isCurrentObjectiveFlagFTwo() && LevelObjectives.isDefaultEnabledForLevel()) {
                        objectiveCount = 3;
                    }
                }

                maxCust = objectiveCount * custLeft;
            }


            // A total of -1 falls back to 10 customers; with 12 seats and a total of 30 this
            // yields waves of 12, 12 and 6.
            util.ObjectList waves = splitIntoGroups(custLeft, maxCust == -1 ? 10 : maxCust);

            if (GameplayScreen.getInstance() != null) {
                useFood = GameplayScreen.getInstance().levelManager.usesFirstFood();
            }
            if (useFood) {
                // The food customer's one-person wave goes first, ahead of the table-sized waves.
                waves.insert(0, 1);
            }

            util.ObjectList partitions = new util.ObjectList();

            // Each wave size is split into group sizes drawn from the table sizes.
            for (int i = 0; i < waves.size(); i++) {
                Integer wave = (Integer) waves.get(i);
                partitions.add(partitionCustomers(wave, customers));
            }

            // On bonus levels all waves merge into one, and the cap allows every seat plus one.
            if (LevelObjectives.isOnBonusLevel()) {
                customerLimit = custLeft + 1;
                util.ObjectList ll = (util.ObjectList) partitions.get(0);

                for (int i = 1; i < partitions.size(); i++) {
                    util.ObjectList list = (util.ObjectList) partitions.get(i);
                    ll.addAll(list);
                }
                partitions = new util.ObjectList();
                partitions.add(ll);
            } else if (!LevelObjectives.isObjectiveSystemActive()) {
                if (GameplayScreen.getInstance() != null) {
                    hasLevelData = true;
                    customerLimit = GameplayScreen.getInstance().levelManager.getCustomerLimit();
                    if (!useFood) {
                        // Level 10 replaces the first wave's groups with a fixed pair and two
                        // singles and marks the first leader for firstArrival.
                        if (LevelManager.getCurrentLevel().getLevelCount() == 10) {
                            pendingOrder = true;

                            util.ObjectList list = (util.ObjectList) partitions.get(0);
                            list.clear();
                            list.add(2);
                            list.add(1);
                            list.add(1);
                        } else if (partitions.size() > 1) {
                            //combine all the waves into the first one
                            util.ObjectMap map = new util.ObjectMap();
                            for (int i = 0; i < partitions.size(); i++) {
                                util.ObjectList list = (util.ObjectList) partitions.get(i);
                                map.put(i + 1, list);
                            }

                            util.ObjectList ll = (util.ObjectList) map.get(1);
                            // Keys run from 1 to n with no gaps, so the loop appends every later
                            // wave to the first and stops at the first missing key.
                            for (int i = 2; ; i++) {
                                util.ObjectList list = (util.ObjectList) map.get(i);
                                if (list == null) break;
                                ll.addAll(list);
                            }
                            partitions = new util.ObjectList();
                            partitions.add(ll);
                        }
                    }
                }
            }

            // totalWaves always matches the size of groupSizes, one entry per wave.
            totalWaves = partitions.size();
            groupSizes = partitions;
        }
    }

    /**
     * custCount is a one-element array so createGroup can advance one running customer number
     * across every group and wave; that number selects each customer's config. Only the very first
     * group receives orderedFood. Example: [[1],[2,3]] numbers the customers 1, then 2-3 and 4-6.
     */
    public util.ObjectList buildGroups(util.ObjectList selectedTables, String orderedFood) {
        util.ObjectList results = new util.ObjectList();

        int[] custCount = {0};
        String nextFood = orderedFood;

        for (int i = 0; i < selectedTables.size(); i++) {
            int waveNumber = i + 1;
            util.ObjectList tableSizes = (util.ObjectList) selectedTables.get(i);

            // Every group in a mini-boss wave is built with the mini flag.
            boolean mini = isMiniBossAt(waveNumber);

            util.ObjectList entry = new util.ObjectList();
            for (int j = 0; j < tableSizes.size(); j++) {
                Customer[] squad = createGroup(custCount, (Integer) tableSizes.get(j), nextFood, mini, waveNumber);
                entry.add(squad);
                nextFood = null;
            }

            results.add(entry);
        }

        return results;
    }

    /**
     * Returns the group's customers with the leader first; a size of 0 gives an empty array.
     */
    public final Customer[] createGroup(int[] custCount, Integer sizeObj, String nextFood, boolean mini, int waveNumber) {

        int size = sizeObj;
        Customer[] customers = new Customer[size];

        // A single customer is fully initialised before configureCustomer runs and stands exactly
        // on the player bone.
        if (size == 1) {
            Customer customer = new Customer(nextSpawnDelay(), false, mini);

            custCount[0]++;
            customer.createdAllObjects();
            customer.createdAllObjects2();

            configureCustomer(custCount[0], nextFood, customer, waveNumber);
            customers[0] = customer;
            customer.position.set(Customer.playerBone);
        } else if (sizeObj > 1) {
            Customer customer = new Customer(nextSpawnDelay(), false, mini);

            int size1 = sizeObj;
            customers[0] = customer;

            // In a group, each customer is configured right after creation, before
            // createdAllObjects runs.
            custCount[0]++;
            configureCustomer(custCount[0], nextFood, customer, waveNumber);

            for (int j = 1; j < size1; j++) {
                Customer member = new Customer(nextSpawnDelay(), false, mini);
                custCount[0]++;

                // Each member is linked to the leader in both directions and marked as a
                // companion.
                customer.addGroupMember(member);
                member.groupLeader = customer;
                member.isCompanion = true;
                configureCustomer(custCount[0], nextFood, member, waveNumber);
                customers[j] = member;
            }

            float centreX = GameFlow.getCameraX();
            // Members line up 150 apart on the side of the player bone away from the camera
            // centre: with the bone right of centre, index 0 sits at +150 and index 1 at +300.
            float directionMultiplier = Customer.playerBone.getX() > centreX ? 1 : -1;
            for (int i = 0; i < size; i++) {
                GameEntity member = customers[i];
                member.createdAllObjects();
                member.position.set(Customer.playerBone);
                member.position.x += 150 * directionMultiplier * (i + 1);
            }

            // createdAllObjects2 runs only after every member has been placed.
            for (int i = 0; i < size; i++) {
                Customer member = customers[i];
                member.createdAllObjects2();
            }

            // Each member then gets another order, using its config's food when set and otherwise
            // the group's starting food.
            for (int i = 0; i < customers.length; i++) {
                CustomerConfig config = customers[i].pendingTask;
                String food = config != null && config.foods != null ? config.foods : nextFood;
                util.ObjectMap args = new util.ObjectMap();
                if (food != null) args.put("food", food);
                customers[i].createOrder(args);
            }
        }

        return customers;
    }

    /**
     * Splits maxCustomers into chunks of baseSize with the remainder as a final smaller chunk;
     * e.g. (6, 20) gives 3 full chunks and remainder 2, so [6, 6, 6, 2]. baseSize is a divisor and
     * must be non-zero; a maxCustomers of 0 gives an empty list.
     */
    public final util.ObjectList splitIntoGroups(int baseSize, int maxCustomers) {
        util.ObjectList waveSizes = new util.ObjectList();
        int numTables;
        int leftOver;

        numTables = maxCustomers / baseSize;
        leftOver = maxCustomers % baseSize;

        int totalGroups = numTables;

        if (leftOver > 0)
            totalGroups += 1;

        for (int i = 0; i < totalGroups; i++) {
            if (i == totalGroups - 1 && leftOver > 0)
                waveSizes.add(leftOver);
            else waveSizes.add(baseSize);
        }

        return waveSizes;
    }

    //a custom function for the Special Waves (this is a data structure for the waves of this particular level)
    public util.ObjectList readSpecialFormation(WaveSet objective) {
        // Poses the table formation skeleton for each wave and reads one group size from each
        // bone's name.
        SkeletonResource skeletonData = GameAssets.tableFormationSkeleton;

        Renderer poses;
        poses = new Renderer(null, skeletonData);

        int size = objective.waves.length;
        // A trailing boss wave has no formation and is left out.
        if (objective.endsWithBoss()) size--;

        util.ObjectList results = new util.ObjectList();
        for (int i = 0; i < size; i++) {
            // Animation names are built from the formation entries, e.g. an entry of 3 plays
            // specialFormation3.
            String pose = "specialFormation" + objective.formations[i];
            poses.skeleton.resetPose();
            poses.setAnimation(pose, false);

            //update the skeleton
            poses.update();
            poses.update();

            //find the bones
            util.ObjectList bones = GameFlow.filterSkeletonBones(poses);

            //it's time to convert the bones into data
            util.ObjectList formation = new util.ObjectList();
            for (int j = 0; j < bones.size(); j++) {
                Bone bone = (Bone) bones.get(j);
                int custSize;
                // Bone names containing double give 2, triple (or the spelling tripple) give 3,
                // and anything else 1.
                if (bone.getData().getName().contains("double")) {
                    custSize = 2;
                } else if (bone.getData().getName().contains("triple") || bone.getData().getName().contains("tripple")) {
                    custSize = 3;
                } else {
                    custSize = 1;
                }

                formation.add(custSize);
            }
            results.add(formation);
        }
        return results;
    }

    //returns which mini-boss the current wave holds, or -1 if it is not a mini-boss wave
    public int miniBossOrdinal() {
        int levelNumber = LevelManager.getCurrentLevel().getLevelCount();
        int waveNumber = currentWave;

        if (LevelObjectives.isSpecialWaveLevel(levelNumber)) {
            WaveSet objective = LevelObjectives.getObjectiveForLevel(levelNumber);
            int ordinal = 0;
            // Counts miniBoss waves up to and including the current one; with waves a, miniBoss,
            // b, miniBoss, currentWave 4 gives 2 while currentWave 3 gives -1.
            for (int i = 0; i < objective.formations.length; i++) {
                if (objective.waves[i].equals("miniBoss")) {
                    ordinal++;
                    if (waveNumber == i + 1) {
                        return ordinal;
                    }
                }
            }
        }


        return -1;
    }

    /**
     * Fills venueSize by drawing table sizes from a shuffle bag, keeping each draw that still fits
     * and stopping at the first that does not; any remainder becomes one smaller group. If the bag
     * yields 4 then 2 for venueSize 5, the result is [4, 1].
     */
    public final util.ObjectList partitionCustomers(int venueSize, Integer[] custSet) {
        util.ObjectList partition = new util.ObjectList();

        int maxSize = GameMathUtils.sumIntegers(custSet);
        // Asking for more customers than all the tables seat together throws.
        if (venueSize > maxSize) {
            throw new RuntimeException("awoo nooo");
        }

        ShuffleBag shuffler = new ShuffleBag(custSet);
        int size = venueSize;

        while (true) {
            Integer next = (Integer) shuffler.next();
            if (size >= next) {
                partition.add(next);
                size -= next;
            } else break;
        }

        if (size > 0) {
            partition.add(size);
        }

        return partition;
    }

    /**
     * i is a one-based wave number. Outside special waves the objective label holds per-wave
     * delays separated by '|', and waves past the end reuse the last value, so "2|1.5|1" gives 2
     * for wave 1 and 1 for wave 5. A label of --- gives -1, which startTimer treats as a random
     * interval.
     */
    public final float getSpawnDelay(int i) {
        int wave = i - 1;
        if (specialWave) {
            return (Float) LevelObjectives.getLevelAttributes().get("spawnCustomerDelay");
        }

        String currentObjectiveLabel = LevelObjectives.getCurrentObjectiveLabel();

        if (currentObjectiveLabel.equals("---"))
            return -1;

        String[] atoms = currentObjectiveLabel.split(Pattern.quote("|"));
        if (wave < atoms.length) {
            return Float.parseFloat(atoms[wave]);
        } else {
            return Float.parseFloat(atoms[atoms.length - 1]);
        }
    }

    public util.ObjectList getGroupSizes() {
        return groupSizes;
    }

    /**
     * One entry per table holding its seat count, in the order of CafeTable.allTables.
     */
    public final Integer[] getCustomerSizes() {
        Integer[] a = new Integer[CafeTable.allTables.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = ((CafeTable) CafeTable.allTables.get(i)).tableSize;
        }
        return a;
    }

    public util.ObjectList delays;

    /**
     * A positive level-manager spawn delay overrides the list; otherwise the list is cycled, so
     * delays 0.5 and 1 give 0.5, 1, 0.5 on successive calls, and an empty list gives 0.
     */
    public final float nextSpawnDelay() {
        if (GameplayScreen.getInstance() != null && GameplayScreen.getInstance().levelManager.getSpawnDelay() > 0) {
            return GameplayScreen.getInstance().levelManager.getSpawnDelay();
        }
        if (delays.size() == 0) return 0;
        int index = ++delayIndex % delays.size();
        return (Float) delays.get(index);
    }

    public boolean isCurrentMiniBoss() {
        return isMiniBossAt(currentWave);
    }

    /**
     * Wave 0 counts as wave 1, since currentWave is 0 before buildSpawnPlan runs.
     */
    public boolean isMiniBossAt(int waveNumber) {
        if (waveNumber == 0) waveNumber = 1;
        int levelNumber = LevelManager.getCurrentLevel().getLevelCount();

        if (LevelObjectives.isSpecialWaveLevel(levelNumber)) {
            WaveSet objective = LevelObjectives.getObjectiveForLevel(levelNumber);
            return objective.waves[waveNumber - 1].equals("miniBoss");
        }
        return false;
    }

    //callback for Customer
    public void onCustomerDone(Customer customer) {
        if (!enabled) return;
        if (GameplayScreen.getInstance() != null && TutorialManager.enabled) TutorialManager.customerIndex++;
        CustomerConfig config = (customer.pendingTask);
        // The tutorial hand shown for this customer or for the food customer is cancelled or
        // dismissed, and the food flag ends with it.
        if (config != null && config.showTutorial) TutorialHand.getInstance().cancel();
        if (useFood) {
            TutorialHand.getInstance().dismiss();
            useFood = false;
        }

        // The wave advances only once no customer is waiting or queued, so every customer of the
        // current wave must finish first.
        if (Customer.waitingCustomers.size() != 0) return;
        if (Customer.queuedCustomers.size() != 0) return;

        if (BossLights.instance != null && BossLights.instance.isBossFight) {
            BossLights.instance.playExit();
        }

        int total = totalWaves;

        // Advancing resets the group index and queue so updateSpawning starts the new wave from
        // its first group.
        if (currentWave < total) {
            currentWave++;
            groupIndex = 0;
            spawnQueue.clear();

            // Under the F-two flag, special waves stop the timer and pass currentWave - 1 to the
            // wave tracker; default-enabled levels pause after wave 2 and time wave 3 by the
            // objective size with needsReset; other levels stop, set difficulty and pause. Without
            // the flag the next wave's timer starts at once.
            if (LevelObjectives.isCurrentObjectiveFlagFTwo()) {
                if (specialWave) {
                    timer.stop();
                    GameplayScreen.getInstance().levelManager.waveTracker.setWave(currentWave - 1);
                } else if (LevelObjectives.isDefaultEnabledForLevel()) {
                    if (currentWave == 1) {
                        timer.stop();
                        GameFlow.setDifficulty(currentWave);
                    } else if (currentWave == 2) {
                        timer.stop();
                        GameFlow.setDifficulty(currentWave);
                        GameFlow.pauseWave();
                    } else if (currentWave == 3) {
                        startTimer(LevelObjectives.getCurrentObjectiveSize());
                        needsReset = true;
                    }
                } else {
                    timer.stop();
                    GameFlow.setDifficulty(currentWave);
                    GameFlow.pauseWave();
                }
            } else {
                startDefaultTimer();
            }
        } else {
            if (!finished) {
                GameFlow.gameController.onAllWavesCompleted(total);
                finished = true;
            }
        }
    }

    /**
     * Special and F-two waves restart on the wave's configured delay and log wave "1"; other waves
     * use a random default interval.
     */
    public void restartWave() {
        if (!enabled) return;

        if (specialWave) {
            startTimer(getSpawnDelay(currentWave));
            sendWaveStartEvent("1");
        } else if (LevelObjectives.isCurrentObjectiveFlagFTwo()) {
            GameFlow.setDifficulty(currentWave);
            startTimer(getSpawnDelay(currentWave));
            sendWaveStartEvent("1");
        } else {
            startDefaultTimer();
        }
    }

    /**
     * Does nothing on the first wave; later waves restart the timer with that wave's delay, resume
     * play and log the wave number.
     */
    public void retreatWave() {
        int wave = currentWave;

        if (wave > 1) {
            startTimer(getSpawnDelay(wave));
            GameFlow.resumeWave();
            sendWaveStartEvent(currentWave + "");
        }
    }

    /**
     * custCount is the running customer number from buildGroups and waveNumber is one-based. A
     * config for that number takes precedence over the level's misc range flags, and its food
     * replaces nextFood. Without a config only the range flags apply, and wave names containing
     * autoOrder make the customer skip ordering.
     */
    public final void configureCustomer(int custCount, String nextFood, Customer customer, int waveNumber) {
        int levelNumber = LevelManager.getCurrentLevel().getLevelCount();

        if (GameplayScreen.getInstance() != null) {
            LevelRangeAsset range = LevelRangeManager.findMiscRange(levelNumber);
            CustomerConfig config = GameplayScreen.getInstance().levelManager.getCustomerConfig(custCount, levelNumber);

            if (config != null) {
                if (config.spawnAndAutoSit) {
                    customer.setAutoServe(true);
                } else if (range != null && range.spawnAndAutoSitCustomers) {
                    customer.setAutoServe(true);
                }
                if (config.autoSit) {
                    customer.setAutoSit(true);
                } else if (range != null && range.autoSitCustomers) {
                    customer.setAutoSit(true);
                }
                if (config.autoOrder) {
                    customer.setSkipOrder(true);
                } else if (range != null && range.autoOrderCustomers) {
                    customer.setSkipOrder(true);
                }
                if (config.waitingTime > 0) {
                    customer.resetHp(config.waitingTime);
                }

                if (config.foods != null) {
                    nextFood = config.foods;
                }

                customer.pendingTask = config;
            } else {
                if (range != null) {
                    if (range.spawnAndAutoSitCustomers) {
                        customer.setAutoServe(true);
                    }

                    if (range.autoSitCustomers) {
                        customer.setAutoSit(true);
                    }

                    if (range.autoOrderCustomers) {
                        customer.setSkipOrder(true);
                    }
                }

                levelNumber = LevelManager.getCurrentLevel().getLevelCount();
                if (LevelObjectives.isSpecialWaveLevel(levelNumber)) {
                    WaveSet objective = LevelObjectives.getObjectiveForLevel(levelNumber);
                    if (objective.waves[waveNumber - 1].contains("autoOrder")) {
                        customer.setSkipOrder(true);
                    }
                }
                if (formationNames != null && formationNames[waveNumber - 1].contains("autoOrder")) {
                    customer.setSkipOrder(true);
                }
            }
        }

        // The order's food is set only when one is known.
        util.ObjectMap args = new util.ObjectMap();
        if (nextFood != null) args.put("food", nextFood);

        customer.createOrder(args);
    }

    /**
     * Needs currentWave of at least 1; the wave's name comes from the level objective on formation
     * levels, otherwise from formationNames.
     */
    public final void announceWave() {
        int levelNumber = LevelManager.getCurrentLevel().getLevelCount();

        if (isFormationLevel(levelNumber)) {
            WaveSet objective = LevelObjectives.getObjectiveForLevel(levelNumber);
            String pose = objective.waves[currentWave - 1];
            GameFlow.parsePositions(pose);
        } else if (formationNames != null) {
            String pose = formationNames[currentWave - 1];
            GameFlow.parsePositions(pose);
        }
    }

    public boolean hasGroupSizes() {
        return groupSizes != null;
    }

    /**
     * Called repeatedly and does nothing until a timer exists; each time the timer fires it
     * releases one group of the current wave.
     */
    public void updateSpawning() {
        if (!enabled) return;

        if (timer == null) return;

        if (timer.advanceOne()) {
            if (needsReset) {
                needsReset = false;

                util.ObjectList tables = CafeTable.allTables;
                for (int i = 0; i < tables.size(); i++) {
                    CafeTable table = (CafeTable) tables.get(i);

                    util.ObjectList people = table.customers.values();
                    for (int cc = 0; cc < people.size(); cc++) {
                        Customer customer = (Customer) people.get(cc);
                        customer.finishServe();
                    }
                }
            }

            // At the cap, the group is held back and groupIndex does not move, so the same group
            // stays next.
            int currentCount = Customer.queuedCustomers.size() + Customer.waitingCustomers.size();
            if (customerLimit > -1 && currentCount >= customerLimit) return;

            int waveNumber = (currentWave - 1);
            util.ObjectList tablePartitions = (util.ObjectList) spawnPlan.get(waveNumber);
            Customer[] members = (Customer[]) tablePartitions.get(groupIndex);

            int nextSpawnDelay = -1;
            for (int i = 0; i < members.length; i++) {
                Customer customer = members[i];
                // Entity names use the zero-based wave and one-based member, e.g. the second
                // member in wave 2 becomes CafeCustomer_1-2.
                EntityFactory.addEntity(MapLoader.getInstance(), customer, "CafeCustomer_" + waveNumber + "-" + (i + 1));

                // In the default third wave, customers skip ordering.
                if (LevelObjectives.isDefaultEnabledForLevel() && !LevelObjectives.isSpecialWaveLevel(LevelManager.getCurrentLevel().getLevelCount()) && LevelObjectives.isCurrentObjectiveFlagFTwo() && currentWave == 3) {
                    customer.setSkipOrder(true);
                }

                customer.onExternalEvent(6123, null);

                CustomerConfig config = customer.pendingTask;
                if (config != null) {
                    // The last member with a config sets the delay before the next group; without
                    // one it stays -1, giving a random interval.
                    nextSpawnDelay = config.nextCustSpawnTime;
                    if (config.showTutorial) TutorialHand.getInstance().show(0.1f);
                }

                if (pendingOrder && customer.isGroupLeader()) {
                    customer.firstArrival = true;
                    pendingOrder = false;
                }
            }

            if (useFood) {
                TutorialHand.getInstance().show(0.1f);
            }

            // After the wave's last group the timer stops; onCustomerDone starts the next wave.
            groupIndex++;
            if (groupIndex >= tablePartitions.size()) {
                timer.stop();
            } else {
                startTimer(nextSpawnDelay);
            }
        }
    }
}
