/*
 * Releases a wave's entities into the level one at a time and decides when the wave is over.
 * attachEntitiesToWaves fills each wave's waveEntities during map loading and sorts sequence waves
 * by order_in_wave. startWave then spawns the first entity through advanceWave, or waits for a
 * start delay. After that, update calls updateSpawning every frame, and each expired spawnTimer
 * runs advanceToNextEntity, then spawnNextEntity, then postSpawnSetup. Events 606, 607 and 634 in
 * onExternalEvent keep the per-wave counters aliveEnemyCount and limitCounter, and the static
 * spawnedEnemyCount shared by all waves; these counters gate spawning and the wave's end. When
 * everything has spawned, tryEndWave or checkWaveEnd removes or resets the wave, and endWave
 * activates the wave-end switches and restarts the parent's timer.
 */
package com.taltavik.newgameproject;

import Debug.DebugLog;
import app.ability.PlayerProfile;
import app.flow.GameFlow;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameObjectListener;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.ObjectGraph;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ShuffleBag;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;
import tutorial.Customer;
import tutorial.ForceLevelClearConfig;
import tutorial.LevelObjectives;
import util.GameUtils;
import util.ObjectIterator;
import util.ObjectList;
import util.ObjectMap;

public class WaveSpawner extends Entity implements GameObjectListener {
    /**
     * Shared defaults loaded once by initConfig. loadWaveSettings falls back to them for
     * intervalBetweenTwoObjects and isSequence when a wave's map attributes lack those keys.
     */
    public static GameObjectConfig waveConfig = null;

    public WaveManager waveData; // Reference to parent wave data
    public int totalSpawnCount; // Total entities to spawn in this wave
    public int currentIndex; // Index of the entity being spawned
    public int spawnedCount; // Entities already spawned
    public int remainingCount; // Entities left to spawn
    public boolean isActive; // Is this wave currently active?
    /**
     * Set for the duration of _deallocateClass so that a second call arriving while a release is
     * already under way returns at once.
     */
    public boolean isDeallocating = false;

    /**
     * Raised by event 606 and lowered by 607. canSpawnNext compares it to zero.
     */
    public int aliveEnemyCount; //Enemy at scene

    /**
     * Builds a "spawned/limit" label from the shared spawnedEnemyCount. The limit is the current
     * objective's customer limit when isCurrentObjectiveFlagR is true, otherwise the queue cap;
     * for example, 3 spawned against a cap of 5 gives "3/5".
     */
    public static String getWaveKey(){
        if(LevelObjectives.isCurrentObjectiveFlagR()) {
            return spawnedEnemyCount + "/" + LevelObjectives.getCurrentObjective().getCustomerLimit();
        }
        return spawnedEnemyCount + "/" + ForceLevelClearConfig.getQueueCap();
    }
    /**
     * One counter shared by every wave. Event 606 raises it and only event 634 lowers it, so event
     * 607 does not free a slot here. updateSpawning compares it with the objective limit and the
     * queue cap, and _initStatic zeroes it.
     */
    public static int spawnedEnemyCount; // Spawned enemies still in existence, shared by all waves
    //Extra Customer Spawmn and timer data
    public int extraSpawnCount;
    public boolean isExtraSpawn;
    public CountdownTimer spawnTimer;
    /**
     * Defaults to true. Through canSpawnNext it is consulted only by tryEndWave and checkWaveEnd,
     * so it delays the wave's end, not the next spawn.
     */
    public boolean waitForEnemiesToDie;
    public GameEntity currentEntity; //Current entity being spawned
    /**
     * Enabled by the limitSpawnedEnemies attribute or switch event. While limitCounter >=
     * spawnLimit, updateSpawning holds every non-extra spawn.
     */
    public int spawnLimit;
    public boolean hasSpawnLimit = false;
    public boolean showWaveNumber;
    public ObjectList waveEntities;
    public ObjectList waveEndSwitches;
    public float elapsedTime;
    /**
     * Shuffle bag of indices into waveEntities. It is built only for non-sequence waves.
     */
    public ShuffleBag spawnOrder;
    /**
     * Rises and falls with aliveEnemyCount on events 606 and 607, but it is compared with
     * spawnLimit rather than zero.
     */
    public int limitCounter;
    public boolean isSequence;
    public int pendingCount;

    /**
     * Created only when startDelay > 0. While it runs, updateSpawning spawns nothing; when it
     * finishes, the first spawn happens through advanceWave.
     */
    public CountdownTimer startDelayTimer;
    /**
     * Minimum and maximum seconds between spawns. spawnNextEntity reads elements 0 and 1 unless an
     * objective range or a ForceLevelClearConfig range replaces them.
     */
    public float[] spawnIntervals;
    public Entity spawnPoint;

    /**
     * Keyed by VFX UID. onVFXComplete spawns whatever entity is stored under the completed
     * effect's UID.
     */
    public ObjectMap vfxEntities;

    /**
     * initConfig runs before loadWaveSettings because the settings fall back to waveConfig
     * defaults. The wave starts with an empty entity list and registers itself as its own
     * lifecycle listener.
     */
    public WaveSpawner(GameObjectData data) {
        super(-1, data);
        initConfig();
        vfxEntities = new ObjectMap();
        loadWaveSettings(data.attributes);
        waveEntities = new ObjectList();
        registerForlifecycleListener(this);
    }

    /**
     * For three entities the bag holds 0, 1 and 2. Entities added after this call never enter the
     * bag, so it must run after the list is final.
     */
    private void createSpawnOrder() {
        int count = waveEntities.size();
        Integer[] indices = new Integer[count];

        for (int i = 0; i < count; i++) {
            indices[i] = i;
        }

        spawnOrder = new ShuffleBag(indices);
    }

    /**
     * Loads the CSV only while waveConfig is null, so repeated construction reuses one config
     * until _deallocateStatic or _initStatic clears it.
     */
    public static void initConfig() {
        if (waveConfig != null) return;
        waveConfig = new GameObjectConfig("Configs/GameObjects/Wave.csv");
    }


    /**
     * Splits the comma-separated spawnlocations into spawnPointsFromWave, which chooseSpawnPoint
     * matches against switch names, and applies an optional scale. It returns the parentWave name
     * so callers can look up the owning wave.
     */
    public static String applyWaveEntityInfo(GameEntity entity)
    {
        String parentWaveName = (String) entity.entityMapInfo.attributes.get("parentWave");
        entity.spawnPointsFromWave = GameMathUtils.splitString((String) entity.entityMapInfo.attributes.get("spawnlocations"), ",");
        if (entity.entityMapInfo.attributes.get("scale") != null) {
            entity.setScale(Float.parseFloat((String) entity.entityMapInfo.attributes.get("scale")));
        }
        return parentWaveName;
    }

    public static void parseOrderInWave(GameEntity entity) {

        // A missing order_in_wave counts as 0. A non-numeric value throws NumberFormatException
        // from parseInt.
        entity.order_in_wave = Integer.parseInt((String) entity.entityMapInfo.attributes.getOrDefault("order_in_wave", "0"));
    }

    /**
     * Entities whose parentWave name has no match in MapLoader.entityMapB are skipped: they are
     * not added, not ordered and not sent createdAllObjects. Sorting runs in a second loop, after
     * every entity has its order_in_wave parsed.
     */
    public static void attachEntitiesToWaves(ObjectMap entityMap) {
        Object[] keyList = entityMap.keyArray();
        for (int i = 0; i < keyList.length; i++) {
            GameEntity entity = (GameEntity) entityMap.get(keyList[i]);
            String parentWaveName = applyWaveEntityInfo(entity);
            WaveSpawner parentWave = (WaveSpawner) MapLoader.entityMapB.get(parentWaveName);
            if (parentWave != null) {

                parentWave.addEntity(entity);
                parseOrderInWave(entity);
                entity.createdAllObjects();
            }
        }
        ObjectIterator i = MapLoader.entityMapB.keyIterator();
        while (i.hasNext()) {
            WaveSpawner wave = (WaveSpawner) MapLoader.entityMapB.get(i.next());
            if (wave.isSequence)
                wave.sortEntitiesByOrder();
        }
    }

    /**
     * Releases the config and nulls it, so the next initConfig reloads the CSV.
     */
    public static void _deallocateStatic() {
        if (waveConfig != null) waveConfig.release();
        waveConfig = null;
    }

    /**
     * Resets the shared state without releasing the old config.
     */
    public static void _initStatic() {
        waveConfig = null;
        spawnedEnemyCount = 0;
    }

    /**
     * Calls activate on every wave-end switch. endWave runs it each time a wave finishes or loops.
     */
    public final void resetSwitches() {
        if (waveEndSwitches != null) {
            ObjectIterator iterator = waveEndSwitches.iterator();
            while (iterator.hasNext()) {
                Switch_v2 s = (Switch_v2) iterator.next();
                s.activate();
            }
        }
    }

    public void addEntity(GameEntity entity) {
        waveEntities.add(entity);
    }

    /**
     * True once spawnedCount reaches the list size; for example, 4 entities with spawnedCount 4
     * gives true. It is false while the list is null.
     */
    public boolean isAllSpawned() {
        return (waveEntities != null && spawnedCount >= waveEntities.size());
    }

    /**
     * True when the wave does not wait for kills, or when no spawned enemy is still counted alive.
     */
    public final boolean canSpawnNext() {
        return !waitForEnemiesToDie || aliveEnemyCount <= 0;
    }

    /**
     * Runs after spawnNextEntity has placed currentEntity. ID 9992 is never spawned: with entities
     * remaining, its timer is stopped and the next entity is spawned at once; otherwise the wave
     * tries to end. ID 44 is skipped, and every other ID goes to EntityFactory.spawnEntity with
     * this wave's name and attributes.
     */
    public final void postSpawnSetup() {
        int id = currentEntity.ID;
        if (id == 9992)
        {
            if (remainingCount > 0) {
                spawnTimer.stop();
                advanceToNextEntity();
            } else if (remainingCount <= 0) {
                tryEndWave();
            }

        } else if (id != 44) {
            if (id == 432) {
                if (currentEntity.showWarningLine) {

                }
            }

            EntityFactory.spawnEntity(MapLoader.getInstance(), currentEntity, entityMapInfo.name, entityMapInfo.attributes);
        }
        isExtraSpawn = false;
        if (currentEntity != null && currentEntity instanceof Customer) {
            Customer customer = ((Customer) currentEntity);
            // A nonzero companion count overwrites extraSpawnCount. If every entity is a Customer,
            // one with two companions sets the count to 2, marks an extra spawn, leaves 1 and uses
            // a 0.3 s timer; the next Customer uses up the last one the same way; the one after
            // that keeps its randomized interval.
            if(customer.companions.size()>0)setExtraSpawnCount(customer.companions.size());
            if (extraSpawnCount > 0) {
                isExtraSpawn = true;
                extraSpawnCount--;
                spawnTimer = new CountdownTimer(0.3f);
                spawnTimer.restart();
            }
        }
    }

    /**
     * Produces the first spawn. The count is raised before spawning, so with 4 entities
     * spawnedCount becomes 1 and remainingCount becomes 3. The parent's wave timer is reset with
     * elapsedTime.
     */
    public final void advanceWave() {
        spawnedCount += 1;
        remainingCount = totalSpawnCount - spawnedCount;

        waveData.resetWaveTimer(elapsedTime);

        spawnNextEntity();
    }

    /**
     * A sequence wave takes the entity at currentIndex; any other wave draws an index from
     * spawnOrder. maxHP grows by waveNumber × maxHP × waveCounter / 100: maxHP 100 with waveNumber
     * 2 and waveCounter 10 becomes 120. The stored value is overwritten, so spawning the same
     * object again scales the already scaled value.
     */
    public final void spawnNextEntity() {
        if (isSequence && currentIndex < waveEntities.size()) {
            currentEntity = (GameEntity) waveEntities.get(currentIndex);

            currentEntity.maxHP = currentEntity.maxHP + waveData.waveNumber * currentEntity.maxHP * (waveData.waveCounter / 100f);
            DebugLog.log("WAVE SPAWN::" + currentEntity);
            currentEntity.currentHP = currentEntity.maxHP;
            currentEntity.setRemove(false);
            currentEntity.parentWave = this;
            if (currentEntity.enemy != null) {
                currentEntity.enemy.enemyNotNormalSpawn = true;
            }
            currentEntity.onExternalEvent(606, currentEntity);
            spawnPoint = chooseSpawnPoint();
            if (currentEntity.SpawnAtPlayerX) {
                // This writes into the chosen spawn point entity itself, so that switch or wave
                // keeps the moved coordinate for later spawns.
                spawnPoint.position.x = GameFlow.getActiveLevel().position.x;
            } else if (currentEntity.SpawnAtPlayerY) {
                spawnPoint.position.y = GameFlow.getActiveLevel().position.y;
            }

            // Parachute spawns always take the spawn position. Otherwise ID 9992 keeps its own
            // position.
            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(spawnPoint.position);
                currentEntity.createParachuteObject();

                if (currentEntity.enemy != null) {
                    currentEntity.enemy.motion.setSpeed(10);
                }

            } else {
                if (currentEntity.ID != 9992) {
                    currentEntity.position.set(spawnPoint.position);
                }
            }
            if (currentEntity.enemy != null) {
                currentEntity.enemy.prepareSpawn();
            }
            currentEntity.onExternalEvent(604, waveData);
            if(currentEntity.pathWay!=null) currentEntity.pathWay.attachEntity(currentEntity, -1);
            // The interval range is chosen in priority order: the current objective's range, then
            // ForceLevelClearConfig's, then this wave's. With [1.5, 4] the next spawn comes
            // between 1.5 and 4 seconds later.
            float[] spawnInt = spawnIntervals;
            if(LevelObjectives.isObjectiveSystemActive() && LevelObjectives.getCurrentObjective()!=null && LevelObjectives.getCurrentObjective().getSpawnIntervalRange()!=null){
                spawnInt = LevelObjectives.getCurrentObjective().getSpawnIntervalRange();
            }
            else if(ForceLevelClearConfig.getCustomerSpawnIntervalRange() != null){
                spawnInt = ForceLevelClearConfig.getCustomerSpawnIntervalRange();
            }
            spawnTimer = new CountdownTimer(GameUtils.randomRange(spawnInt[0], spawnInt[1]));
            spawnTimer.restart();
            // Runs last so it can replace this timer for an extra spawn, or skip ahead at once for
            // ID 9992.
            postSpawnSetup();
        }else if(spawnedCount <= waveEntities.size()){
            currentIndex = (Integer) spawnOrder.next();
            currentEntity = (GameEntity) waveEntities.get(currentIndex);

            currentEntity.currentHP = currentEntity.maxHP = currentEntity.maxHP + waveData.waveNumber * currentEntity.maxHP * (waveData.waveCounter / 100f);
            currentEntity.setRemove(false);
            currentEntity.parentWave = this;
            if (currentEntity.enemy != null) {
                currentEntity.enemy.enemyNotNormalSpawn = true;
                currentEntity.enemy.prepareSpawn();


            }
            currentEntity.onExternalEvent(606, currentEntity);
            // If choosing a point throws here, for example on null spawnPointsFromWave, the wave
            // manager's own position is used instead. The sequence branch has no such catch.
            try {
                spawnPoint = chooseSpawnPoint();
            } catch (Exception e) {
                if(DebugFlags.enabled) e.printStackTrace();
                spawnPoint = waveData;
            }
            if (currentEntity.SpawnAtPlayerX) {
                spawnPoint.position.x = GameFlow.getActiveLevel().position.x;
            } else if (currentEntity.SpawnAtPlayerY) {
                spawnPoint.position.y = GameFlow.getActiveLevel().position.y;
            }
            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(spawnPoint.position);
                currentEntity.createParachuteObject();
                if (currentEntity.enemy != null) {
                    currentEntity.enemy.motion.setSpeed(10);
                }
            } else {
                if (currentEntity.ID != 9992) {
                    currentEntity.position.set(spawnPoint.position);
                }
            }

            currentEntity.onExternalEvent(604, waveData);
            if (currentEntity.pathWay != null) currentEntity.pathWay.attachEntity(currentEntity, -1);

            float[] spawnInt = spawnIntervals;
            if(LevelObjectives.isObjectiveSystemActive() && LevelObjectives.getCurrentObjective()!=null && LevelObjectives.getCurrentObjective().getSpawnIntervalRange()!=null){
                spawnInt = LevelObjectives.getCurrentObjective().getSpawnIntervalRange();
            }
            else if(ForceLevelClearConfig.getCustomerSpawnIntervalRange() != null){
                spawnInt = ForceLevelClearConfig.getCustomerSpawnIntervalRange();
            }
            spawnTimer = new CountdownTimer(GameUtils.randomRange(spawnInt[0],spawnInt[1]));
            spawnTimer.restart();
            postSpawnSetup();
        }
    }

    /**
     * Round wins count only for waves with showWaveNumber. The parent's timer restarts after the
     * switches fire.
     */
    public final void endWave() {
        if(spawnTimer != null)spawnTimer.stop();
        if (showWaveNumber)
            PlayerProfile.incrementRoundWins();
        resetSwitches();
        waveData.restartTimer();
    }

    //Logic to Pick Active Switch
    public Entity chooseSpawnPoint() {
        ObjectList list = new ObjectList();
        String[] spawnPointNames = currentEntity.spawnPointsFromWave;

        // Collect the enabled switch waves whose names match the entity's spawn points
        for (int j = 0; j < spawnPointNames.length; j++) {
            String name = spawnPointNames[j];
            for (int i = 0; i < waveData.switchWaves.size(); i++) {
                SwitchWave switchWave = (SwitchWave) waveData.switchWaves.get(i);

                if (switchWave.enabled && switchWave.name.equalsIgnoreCase(name)) {
                    // A switch listed under two of the entity's names is added twice, which
                    // doubles its chance in the random pick.
                    list.add(switchWave);
                }
            }
        }

        if (list.size() > 0) {
            // Only the x distance is checked for matched names; SpawnAtPlayerY falls through to a
            // random pick. With the player at x 100 and switches at 40 and 180, the distances are
            // 60 and 80, so the switch at 40 is chosen. Starting from 9999 means switches that far
            // away are never nearest and lead to a random pick.
            if (currentEntity.SpawnAtPlayerX) {
                float distance = 9999;
                int thisisindex = -1;

                for (int i = 0; i < list.size(); i++) {

                    SwitchWave switch_wave = (SwitchWave) list.get(i);
                    float inter_distance = Math.abs(GameFlow.getActiveLevel().position.x - switch_wave.position.x);
                    if (inter_distance < distance) {
                        distance = inter_distance;
                        thisisindex = i;
                    }
                }
                if (thisisindex >= 0) {
                    return (Entity) list.get(thisisindex);
                } else return (Entity) list.get(GameUtils.randomInt(list.size()));

            } else {
                return (Entity) list.get(GameUtils.randomInt(list.size()));
            }
        } else if (waveData.switchWaves.size() > 0 && waveData.switchWaves.get(0) != null) {
            if (waveData.useNonRepeatingSpawnPoints) {
                return (SwitchWave) waveData.waveSequence.next();
            } else {
                ObjectList list2 = new ObjectList();


                for (int i = 0; i < waveData.switchWaves.size(); i++) {
                    if (((SwitchWave) waveData.switchWaves.get(i)).enabled) {
                        list2.add(waveData.switchWaves.get(i));
                    }
                }
                // With switch waves present but none enabled, the wave manager becomes the spawn
                // point.
                if (list2.size() == 0) return waveData;
                if (currentEntity.SpawnAtPlayerX) {
                    float distance = 9999;
                    int thisisindex = -1;
                    for (int i = 0; i < list2.size(); i++) {

                        SwitchWave switch_wave = (SwitchWave) list2.get(i);
                        float inter_distance = Math.abs(GameFlow.getActiveLevel().position.x - switch_wave.position.x);
                        if (inter_distance < distance) {
                            distance = inter_distance;
                            thisisindex = i;
                        }
                    }

                    if (thisisindex >= 0) {

                        return (Entity) list2.get(thisisindex);
                    } else return (Entity) list2.get(GameUtils.randomInt(list2.size()));
                } else if (currentEntity.SpawnAtPlayerY) {
                    float distance = 9999;
                    int thisisindex = -1;

                    for (int i = 0; i < list2.size(); i++) {

                        SwitchWave switch_wave = (SwitchWave) list2.get(i);
                        float inter_distance = Math.abs(GameFlow.getActiveLevel().position.y - switch_wave.position.y);
                        if (inter_distance < distance) {
                            distance = inter_distance;
                            thisisindex = i;
                        }
                    }
                    if (thisisindex >= 0) {
                        return (Entity) list2.get(thisisindex);
                    } else return (Entity) list2.get(GameUtils.randomInt(list2.size()));
                }
                return (Entity) list2.get(GameUtils.randomInt(list2.size()));
            }

            // Final fallback to the wave manager as spawn position
        } else {
            return waveData;
        }
    }


    public final void setExtraSpawnCount(int extraSpawnCount) {
        this.extraSpawnCount =  extraSpawnCount;
    }

    /**
     * Used for every spawn after the first. currentIndex matters only to sequence waves, and
     * spawnedCount feeds remainingCount and isAllSpawned.
     */
    public final void advanceToNextEntity() {
        currentIndex++;
        spawnedCount++;
        remainingCount = totalSpawnCount - spawnedCount;
        spawnNextEntity();
    }

    public void deactivate() {
        isActive = false;
    }

    public final void loadWaveSettings(ObjectMap attributes) {
        // The range text is split on '-'. "5-8" becomes 2 and 5, while "2-4" becomes 0.1 and 1,
        // because 2 − 3 is negative.
        String intervalData = attributes.containsKey("intervalBetweenTwoObjects") ? (String) attributes.get("intervalBetweenTwoObjects") : waveConfig.intervalBetweenTwoObjects;

        String[] intervalRange = GameMathUtils.splitString(intervalData, "-");
        spawnIntervals = new float[intervalRange.length];
        for(int i = 0; i < intervalRange.length; i++) {
            // Configured intervals are shortened by 3, falling back to 0.1 when negative
            float spawninterval = Float.parseFloat(intervalRange[i]) - 3f;
            spawnIntervals[i] = spawninterval < 0 ? 0.1f : spawninterval;
        }
        isSequence = attributes.containsKey("isSequence") ? Boolean.parseBoolean((String) attributes.get("isSequence")) : waveConfig.isSequence;
        // Defaults: no wave number, wait for enemies, and no start delay. A startDelay of 0 leaves
        // startDelayTimer null.
        showWaveNumber = Boolean.parseBoolean((String) attributes.getOrDefault("showWaveNumber", "false"));
        waitForEnemiesToDie = Boolean.parseBoolean((String) attributes.getOrDefault("waitForEnemiesToDie", "true"));
        float startDelay = Float.parseFloat((String) attributes.getOrDefault("startDelay", "0"));
        if (startDelay > 0) {
            startDelayTimer = new CountdownTimer(startDelay);
        }
        if (attributes.containsKey("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = Integer.parseInt((String) attributes.get("limitSpawnedEnemies"));
        }

    }

    public void removeEntity(GameEntity entity) {
        waveEntities.removeValue(entity);

    }

    /**
     * The first pass swaps each non-persistent entry other than ID 9992 for a fresh entity built
     * from its stored map data, keeping its index and registering it by name. The second pass,
     * which runs only after every swap, attaches the new entities to their parents, sends
     * createdAllObjects and re-reads their wave info before all paths are reassigned.
     */
    public void rebuildWaveEntities() {
        for (int i = 0; i < waveEntities.size(); i++) {
            GameEntity entity = (GameEntity) waveEntities.get(i);
            if (!ObjectTypes.isPersistent(entity.ID) && entity.ID != 9992) {
                GameObjectData entityData = entity.storedEntityMapInfo;
                waveEntities.removeIndex(i);
                entity = waveData.spawnPointPicker.createEntity(MapLoader.getInstance(), entityData);
                waveEntities.insert(i, entity);
                MapLoader.entityLookup.put(entity.name, entity);
            }
        }
        for (int i = 0; i < waveEntities.size(); i++) {
            GameEntity entity = (GameEntity) waveEntities.get(i);
            if (!ObjectTypes.isPersistent(entity.ID) && entity.ID != 9992) {
                ObjectGraph.attachToParent(entity);
                entity.createdAllObjects();
                applyWaveEntityInfo(entity);
                parseOrderInWave(entity);
            }
        }
        PathWay.assignPaths(MapLoader.getInstance().secondaryMap, waveEntities);
    }

    /**
     * Nothing happens until every entity has spawned. A non-looping wave is removed once
     * canSpawnNext holds. A looping wave resets its counters and stays. A looping wave whose
     * parent has only this one wave ends even while enemies remain. Otherwise the next update
     * tries again.
     */
    public final void tryEndWave() {
        if (isAllSpawned() && !waveData.isLoop && canSpawnNext()) {
            setRemove(true);

            endWave();
        } else if (isAllSpawned() && waveData.isLoop && canSpawnNext()) {
            resetEntity();
            endWave();
        } else if (isAllSpawned() && waveData.isLoop && waveData.waves.size() == 1) {
            resetEntity();
            endWave();
        }
    }

    /**
     * Makes the same three-way decision as tryEndWave, keyed on remainingCount instead of
     * isAllSpawned. update uses it for single-entity waves.
     */
    public final void checkWaveEnd() {
        if (remainingCount <= 0) {
            if (!waveData.isLoop && canSpawnNext()) {
                setRemove(true);

                endWave();
            } else if (waveData.isLoop && canSpawnNext()) {
                resetEntity();
                endWave();
            } else if (waveData.isLoop && waveData.waves.size() == 1) {
                resetEntity();
                endWave();
            }
        }
    }

    public void activate() {
        isActive = true;
    }
    public final void sortEntitiesByOrder() {

        // The sort is skipped entirely while GameFlow.spawner.locked is set.
        if(GameFlow.spawner.locked)  return;


        GameEntity[] newWaveList = new GameEntity[waveEntities.size()];
        for(int i = 0; i < waveEntities.size(); i++) {
            GameEntity entity = (GameEntity)waveEntities.get(i);
            try {
                // The duplicate-slot RuntimeException escapes, because only
                // ArrayIndexOutOfBoundsException is caught. An order that is negative or at least
                // the list size is logged, and that entity drops out of the wave. With orders 0, 2
                // and 5 among three entities, 5 is dropped and the result holds the entities at 0
                // and 2.
                if (newWaveList[entity.order_in_wave] != null)
                    throw new RuntimeException("Order In Wave slot is not empty: " + entity + ", " + name+", order:"+entity.order_in_wave);
                newWaveList[entity.order_in_wave] = entity;
            } catch(ArrayIndexOutOfBoundsException e) {
                Debug.DebugLog2.error(name+": invalid order_in_wave: " + entity.order_in_wave + ", "+entity.name);
            }

           }
        waveEntities.clear();


        // Slots that no entity claimed stay null and are skipped.
        for(int i = 0; i < newWaveList.length; i++) {
            GameEntity entity = (GameEntity)newWaveList[i];
            if (entity != null) waveEntities.add(entity);
        }
    }
    /**
     * totalSpawnCount is taken from the list at this moment. With a start delay, the first spawn
     * waits for updateSpawning; without one, it happens here.
     */
    public void startWave() {
        totalSpawnCount = waveEntities.size();
        if (!isSequence)
            createSpawnOrder();
        isActive = true;

        if (startDelayTimer != null)
            startDelayTimer.restart();
        else
            advanceWave();

    }


    /**
     * Also releases the parent wave manager, the spawn timer and every wave-end switch before the
     * base release, then clears the guard so a later call can run again.
     */
    @Override
    public void _deallocateClass() {
        if(isDeallocating) return;
        isDeallocating = true;
        if(waveData != null) waveData._deallocateClass();
        waveData = null;
        if(spawnTimer != null) spawnTimer.clearActiveFlag();
        spawnTimer = null;

        spawnOrder = null;
        if(waveEndSwitches != null) {
            for(int i = 0; i < waveEndSwitches.size(); i++) {
                if(waveEndSwitches.get(i) != null) ((Switch_v2)waveEndSwitches.get(i))._deallocateClass();
            }
            waveEndSwitches.clear();
        }
        waveEndSwitches = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    /**
     * Checks run in order: end the wave when nothing remains and no delay is running, finish the
     * start delay, hold during the delay, then the spawn limit, the objective limit and the queue
     * cap. Only then does the spawn timer advance.
     */
    public final void updateSpawning() {
        if (remainingCount <= 0) {
            if (startDelayTimer == null || !startDelayTimer.isRunning()) {
                tryEndWave();
                return;
            }
        }

        if (startDelayTimer != null && startDelayTimer.advanceOne()) {
            startDelayTimer.stop();
            advanceWave();
            return;
        }

        if (startDelayTimer != null && startDelayTimer.isRunning()) {
            return;
        }

        // Extra spawns bypass the spawn limits
        boolean extraSpawn = isExtraSpawn;

        // While a cap holds, the spawn timer is not advanced, so it keeps its remaining time. For
        // example, with spawnLimit 3 and three 606 events, it pauses until a 607 lowers
        // limitCounter to 2.
        if (!extraSpawn && hasSpawnLimit && limitCounter >= spawnLimit) {
            return;
        }
        if (!extraSpawn && LevelObjectives.isCurrentObjectiveFlagR() &&
                spawnedEnemyCount >= LevelObjectives.getCurrentObjective().getCustomerLimit()) {
            return;
        }

        if (!isExtraSpawn && ForceLevelClearConfig.limitPrimaryCustomersInQueue &&
                spawnedEnemyCount >= ForceLevelClearConfig.getQueueCap()) {
            return;
        }

        if (spawnTimer != null && spawnTimer.advance(deltaTime)) {
            spawnTimer.stop();
            advanceToNextEntity();
        }
    }
    /**
     * The rect is ignored; the result follows only whether the wave manager is active.
     */
    @Override
    //Treated as inside the rect while the wave manager is active
    public boolean areObjectBoundsInsideRect(GameRect rect) {
        return waveData.isActive;
    }

    @Override
    public void onEventFired(int eventID, GameEntity eventGeneratorEntity, Object[] additionalEventInfo) {

    }

    @Override
    public void onObjectAdded(GameEntity obj) {

    }

    @Override
    public void onObjectRemoved(GameEntity obj) {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Names are resolved through MapLoader.entityLookup, so only switches already registered
        // at this point are found.
        if (entityMapInfo.attributes.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ObjectList();
            String[] switchID = GameMathUtils.splitString((String) entityMapInfo.attributes.get("waveEndSwitch"), ",");
            for (int i = 0; i < switchID.length; i++) {
                Switch_v2 waveSwitch = (Switch_v2) MapLoader.entityLookup.get(switchID[i]);
                waveEndSwitches.add(waveSwitch);
            }
        }
    }

    @Override
    public void onExternalEvent(int eventID, GameEntity eventGeneratorEntity) {
        super.onExternalEvent(eventID,eventGeneratorEntity);
        // Example: two 606 events and one 607 leave aliveEnemyCount and limitCounter at 1, while
        // spawnedEnemyCount stays at 2 until a 634 arrives.
        switch(eventID){
            case 606 :{
                aliveEnemyCount++;
                limitCounter++;
                spawnedEnemyCount++;
            }break;
            case 607 :{
                aliveEnemyCount--;
                limitCounter--;
            }break;
            case 634:{
                spawnedEnemyCount--;
            }break;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 activeSwitch, String switchEvent, float duration) {
        // The duration is truncated to the limit, so 4.7 gives a limit of 4.
        if (switchEvent.equals("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = (int)duration;
        }
    }

    @Override
    public void onAwake() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetEntity() {
        this.totalSpawnCount = 0;
        this.remainingCount = 0;
        this.currentIndex = 0;
        this.spawnedCount = 0;
        isActive = false;

        if(this.spawnTimer != null) this.spawnTimer.stop();
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onVFXComplete(VFX vfx, int animID) {
        System.out.println("VFX oomplete = "+vfx.UID+" anim "+GameUtils.getAnimationName(animID));
        super.onVFXComplete(vfx, animID);
        // Spawns the entity stored for the finished effect's UID with this wave's name and
        // attributes. Unknown UIDs do nothing.
        GameEntity entity = (GameEntity) vfxEntities.get(vfx.UID);
        if (entity != null) {
            EntityFactory.spawnEntity(MapLoader.getInstance(), entity, entityMapInfo.name, entityMapInfo.attributes);
        }
    }
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
       // Drawn only with debug logging on: the alive count and the remaining spawn-timer text.
       if(!DebugLog.enabled)return;
        if (isActive&&DebugLog.enabled) {
            Debug.DebugConfig.showValue(this, aliveEnemyCount);
            Bitmap.drawTextCenteredScaled(polygonSpriteBatch, "spawn customer timer : " + spawnTimer.getTimeText(), GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.4f,  Point.ZERO, 1.5f);
        }

    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public void animationEvent(int trackId, float trackTime, String eventName) {

    }

    @Override
    public void update() {
        // A pending extra spawn keeps the wave updating while the level ends, so companions still
        // appear. A wave with one entity only checks for its end once its start delay is over.
        if (isActive || (GameFlow.isLevelEnding() && isExtraSpawn)  ) {
            if (waveEntities.size() == 1 && (startDelayTimer == null || !startDelayTimer.isRunning())) {
                checkWaveEnd();
            } else {
                updateSpawning();
            }
        }
    }

    /**
     * Waves stay out of the grid cells and, through shouldUpdateObject, are updated whatever zone
     * is passed.
     */
    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(GameRect zone) {
        return true;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }
}
