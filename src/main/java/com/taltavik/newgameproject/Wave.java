/*
 * Spawns the entities of one wave for a WaveManager, one at a time on a randomized interval, and
 * reports when the wave is done. Static setup reads each entity's parentWave, spawn locations and
 * order from its map attributes, adds it to that wave and sorts sequence waves by order_in_wave.
 * startWave spawns the first entity at once or after a start delay, and update drives the rest:
 * spawnEntity picks the next entity by list index or from an index pool, scales its HP, places it
 * and restarts the spawn timer. Events 606, 607 and 634 move the counters that gate spawning and
 * completion.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ChildParentManager;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.ForceLevelClearInfo;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

/**
 * Registers itself as its own lifecycle listener in the constructor; its entity created, destroyed
 * and event callbacks do nothing, so the counters change only through onExternalEvent.
 */
public class Wave extends GameObject implements EntityLifecycleListener {
    public int waveIndex;
    public ArrayList entities;        // Entities associated with this wave
    public boolean isSequence;        // true if should spawn according to spawnOrder
    public float[] intervals;         // delay range between spawns
    public int totalEnemies;          // total number of enemies in this wave
    public int remainingEnemies;      // enemies to spawn before wave complete
    public int nextSpawnIndex;        // index in 'entities' for the next spawn
    public int spawnedCount;          // numbers of spawned enemies
    public Timer spawnTimer;          // timer that controls spawn intervals
    public boolean isActive;
    /**
     * Raised by event 606 and lowered by 607; with waitForEnemiesToDie it must fall to zero or
     * below before the wave may complete.
     */
    public int activeEnemies;
    public boolean showWaveNumber;
    public boolean waitForEnemiesToDie;
    /**
     * Entity chosen by the latest spawnEntity call; findSpawnPoint and onEntityReady read it, so
     * it must be set before they run.
     */
    public GameEntity currentEntity;
    /**
     * Passed to waveManager.resetWaveTimer on the first spawn; nothing in this class assigns it,
     * so it keeps whatever value its owner sets.
     */
    public float waveDelay;
    /**
     * Maps a VFX UID to the entity that is added to the map's list when that VFX completes.
     */
    public DictionaryKeyValue vfxEntities;
    public WaveManager waveManager;

    /**
     * Built by createSpawnPool in startWave for non-sequence waves; spawnEntity acquires one
     * entity index from it per spawn.
     */
    public NumberPool spawnOrderPool;
    public GameObject spawnPoint;
    /**
     * Created only when startDelay is positive; while it runs nothing spawns, and when it ends the
     * first entity spawns.
     */
    public Timer startDelayTimer;
    /**
     * Switches named in the waveEndSwitch attribute, resolved in onCreatedAllObjects and activated
     * by finishWave.
     */
    public ArrayList waveEndSwitches;
    public boolean hasSpawnLimit = false;
    /**
     * True while the rest of a customer group is being spawned; held spawns skip the spawn limit
     * and customer caps, and update keeps running for them during a forced level clear even when
     * the wave is inactive.
     */
    public boolean isSpawnHeld;
    /**
     * Group members still to spawn back to back after a group customer, counted down in
     * onEntityReady.
     */
    public int pendingSpawns;
    public int spawnLimit;            // max enemies spawnable
    /**
     * Live count compared with spawnLimit, raised by 606 and lowered by 607, so removed enemies
     * free slots and let spawning resume.
     */
    public int spawnLimitCount;
    /**
     * Makes a nested _deallocateClass call made while one is running return at once.
     */
    public boolean isDeallocating = false;

    /**
     * Shared by every wave: customers spawned so far across waves, checked against the level caps
     * and shown by getWaveProgress; 606 raises it and 634 lowers it.
     */
    public static int globalSpawnCount = 0;

    /**
     * Defaults loaded once for all waves; parseConfig falls back to them when an attribute is
     * missing.
     */
    public static GameObjectConfig config = null;

    public static void loadConfig() {
        if (config != null) return;
        config = new GameObjectConfig("Configs/GameObjects/Wave.csv");
    }

    public Wave(SpawnerConfig entityMapInfo) {
        super(-1, entityMapInfo);
        // loadConfig has to run before parseConfig, which reads its fallback values from config.
        loadConfig();
        this.vfxEntities = new DictionaryKeyValue();
        parseConfig(entityMapInfo.attributes);

        // The list starts empty; addEntity, called from linkEntitiesToWaves, fills it later.
        this.entities = new ArrayList();
        registerForlifecycleListener(this);
    }

    private void createSpawnPool() {
        // Builds the indices 0..n-1 into entities, e.g. 0, 1, 2 for three entities; they refer to
        // list positions at build time, which is why startWave rebuilds the pool on each start.
        int count = entities.size();
        Integer[] indices = new Integer[count];
        for (int i = 0; i < count; i++) {
            indices[i] = i;
        }
        spawnOrderPool = new NumberPool(indices);
    }


    private void parseConfig(DictionaryKeyValue attributes) {
        // The interval is numbers split on "-", such as "5-8"; spawnEntity reads the first two
        // values as a random range, so the string needs at least two parts.
        String intervalStr = attributes.containsKey("intervalBetweenTwoObjects") ? (String) attributes.get("intervalBetweenTwoObjects") : config.intervalBetweenTwoObjects;
        String[] parts = Utility.splitString(intervalStr, "-");
        intervals = new float[parts.length];

        for (int i = 0; i < parts.length; i++) {
            float val = Float.parseFloat(parts[i]);
            // Each bound is lowered by 3 and a negative result becomes 0.1: "5-8" gives 2 and 5,
            // "2-4" gives 0.1 and 1, and a bound of exactly 3 stays 0. The shift applies only to
            // the wave's own intervals, not to the objective or forced-clear overrides.
            val+=-3;//we need to follow minus 3
            if(val<0)
                val=0.1f;
            intervals[i] = val;

        }

        isSequence = attributes.containsKey("isSequence") ? Boolean.parseBoolean((String) attributes.get("isSequence")) : config.isSequence;
        showWaveNumber = Boolean.parseBoolean((String) attributes.getOrDefault("showWaveNumber", "false"));
        // Waiting is on unless turned off, which makes isClearedForNext require activeEnemies to
        // reach zero.
        waitForEnemiesToDie = Boolean.parseBoolean((String) attributes.getOrDefault("waitForEnemiesToDie", "true"));

        float startDelay = Float.parseFloat(((String) attributes.getOrDefault("startDelay", "0")));
        // A zero or negative delay creates no timer, so startWave spawns the first entity
        // immediately.
        if (startDelay > 0) {
            startDelayTimer = new Timer(startDelay);
        }

        // The same limit can also be switched on later by a switch event through onSwitchEvent.
        if (attributes.containsKey("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = Integer.parseInt((String) attributes.get("limitSpawnedEnemies"));
        }
    }

    public static String getWaveProgress()
    {
        String progress="";
        // Formats spawned-so-far over the cap, e.g. 3 spawned against a cap of 10 gives "3/10";
        // the objective's cap is used when it limits customers, otherwise the forced-clear cap.
        if(LevelObjectivesInfo.isLimitPrimaryCustomersInQueue())
        {
            progress= globalSpawnCount+"/"+LevelObjectivesInfo.getCurrentObjective().getPrimaryCustomerQueueCapForCurrentLevel();
        }
        else
        {
            progress= globalSpawnCount+"/"+ForceLevelClearInfo.getPrimaryCustomerQueueCapForCurrentLevel();
        }
        return progress;
    }

    public final void sortEntitiesByOrder() {
        // While the customer spawner is enabled, sorting is skipped and the list stays in
        // insertion order.
        if (GamePlayInfo.customerSpawner.enabled) return;
        int count = entities.size();
        GameEntity[] sorted = new GameEntity[count];

        for (int i = 0; i < entities.size(); i++) {
            GameEntity e = (GameEntity) entities.get(i);
            try {
                // order_in_wave must be unique and within 0..count-1. A duplicate throws, because
                // only the out-of-range case is caught. An out-of-range order is reported and
                // leaves its slot null, which is skipped below.
                if (sorted[e.order_in_wave] != null) {
                    throw new RuntimeException("Order In Wave slot is not empty: " + e + ", " + name + ", order:" + e.order_in_wave);
                }

                sorted[e.order_in_wave] = e;
            } catch (ArrayIndexOutOfBoundsException ex) {
                GameError.report(name + ": invalid order_in_wave: " + e.order_in_wave + ", " + e.name);
            }
        }

        // Rebuilds the list from the filled slots only, so an entity with an out-of-range order is
        // dropped from the wave.
        entities.clear();
        for (int i = 0; i < count; i++) {
            GameEntity e = sorted[i];
            if (e != null) entities.add(e);
        }
    }

    public void addEntity(GameEntity entity) {
        entities.add(entity);
    }

    public void removeEntity(GameEntity entity) {
        entities.remove(entity);
    }

    public boolean isAllSpawned() {
        // spawnedCount is raised before each spawn, so with three entities this turns true as the
        // third one starts spawning.
        return entities != null && spawnedCount >= entities.size();
    }

    public void startWave() {
        // Counts come from the current list, so every entity must be added before this call.
        totalEnemies = entities.size();
        if (!isSequence)
            createSpawnPool();
        isActive = true;

        if (startDelayTimer != null) {
            startDelayTimer.start();
        } else {
            advanceSpawn();
        }
    }

    public void activate() {
        isActive = true;
    }

    public void deactivate() {
        isActive = false;
    }


    /**
     * This is used only for the first spawn, so nextSpawnIndex is not advanced and stays at 0. It
     * is also the only path that notifies waveManager.resetWaveTimer.
     */
    public final void advanceSpawn() {
        spawnedCount++;
        remainingEnemies = totalEnemies - spawnedCount;

        waveManager.resetWaveTimer(waveDelay);
        spawnEntity(); // fetch and activate one entity from pool
    }

    public final void checkWaveComplete() {
        // A non-looping wave asks to be removed once everything has spawned and it is cleared; a
        // looping wave resets its counters instead so it can start again. When not cleared,
        // nothing happens and the check repeats on a later frame, except that a looping manager
        // with a single wave resets and finishes without waiting for enemies.
        if (isAllSpawned() && !waveManager.isLoop && isClearedForNext()) {
            this.setRemove(true);  // request removal
            finishWave();
        } else if (isAllSpawned() && waveManager.isLoop && isClearedForNext()) {
            resetEntity();
            finishWave();
        }
        else if(isAllSpawned())
        {
            if(waveManager.isLoop && waveManager.waves.size()==1)
            {
                resetEntity();
                finishWave();
            }
        }
    }

    public final void checkSingleEntityWave() {
        // A one-entity wave goes through update here once its start delay is over, not through
        // updateSpawning.
        if (remainingEnemies > 0) return;

        if (!waveManager.isLoop && isClearedForNext()) {
            this.setRemove(true);
            finishWave();
        } else if (waveManager.isLoop && isClearedForNext()) {
            resetEntity();
            finishWave();
        } else if (waveManager.isLoop && waveManager.waves.size() == 1) {
            resetEntity();
            finishWave();
        }
    }

    public final boolean isClearedForNext() {
        if (!waitForEnemiesToDie) return true;
        return activeEnemies <= 0;
    }

    public final void finishWave() {
        // Stopping the spawn timer keeps a pending interval from counting down once the wave is
        // over.
        if (spawnTimer != null) spawnTimer.stop();
        if (showWaveNumber) {
            // Only waves flagged showWaveNumber add to the player's session count.
            PlayerProfile.incrementSessionCount();
        }
        // Wave-end switches are activated before the manager's timer restarts.
        resetSwitches();
        waveManager.restartTimer();
    }


    public void refreshEntities() {
        for (int i = 0; i < entities.size(); i++) {
            GameEntity entity = (GameEntity) entities.get(i);
            // Persistent entities and ID 9992 keep their instance; every other entity is replaced
            // in place with a fresh one built from its stored config by the spawn point picker and
            // registered by name in the entity map.
            if (Constants.isPersistentEntity(entity.ID) || entity.ID == 9992)
                continue;

            SpawnerConfig storedEntityMapInfo = entity.storedEntityMapInfo;
            entities.removeAt(i);
            GameEntity e = waveManager.spawnPointPicker.getGameObject(PolygonMap.getInstance(), storedEntityMapInfo);
            entities.insertAt(i, e);
            PolygonMap.entityMap.put(e.name, e);
        }

        // This pass starts only after every replacement is in the list and entity map; it links
        // parents, finishes object creation and rereads spawn info and order, and then paths are
        // reassigned over the whole list.
        for (int i = 0; i < entities.size(); i++) {
            GameEntity entity = (GameEntity) entities.get(i);
            if (Constants.isPersistentEntity(entity.ID) || entity.ID == 9992)
                continue;

            ChildParentManager.linkParent(entity);
            entity.createdAllObjects();
            readSpawnInfo(entity);
            readOrderInWave(entity);
        }
        PathWay.assignPaths(PolygonMap.getInstance().paths, entities);
    }

    public final void setPendingSpawns(int pendingSpawns) {
        this.pendingSpawns = pendingSpawns;
    }


    public static String readSpawnInfo(GameEntity entity) {
        // Returns the parentWave attribute as the wave name and stores the comma-separated
        // spawnlocations as the names findSpawnPoint matches against; an optional scale attribute
        // sets the entity's scale.
        String waveName = entity.entityMapInfo.attributes.get("parentWave");
        entity.spawnPointsFromWave = Utility.splitString(entity.entityMapInfo.attributes.get("spawnlocations"), ",");
        if(entity.entityMapInfo.attributes.get("scale") !=null) entity.setScale(Float.parseFloat(entity.entityMapInfo.attributes.get("scale")));
        return waveName;
    }

    public static void readOrderInWave(GameEntity enemy) {
        // A missing order_in_wave reads as 0, so in a sequence wave two entities without one
        // collide in sortEntitiesByOrder.
        enemy.order_in_wave = Integer.parseInt(enemy.entityMapInfo.attributes.getOrDefault("order_in_wave", "0"));
    }

    public static void linkEntitiesToWaves(DictionaryKeyValue keyValues) {
        Object[] keys = keyValues.keyArray();
        for (int i = 0; i < keys.length; i++) {
            GameEntity entity = (GameEntity) keyValues.get(keys[i]);
            // Spawn info is read even for an entity whose wave is not found; that entity is then
            // skipped and joins no wave.
            String waveName = readSpawnInfo(entity);

            Wave wave = (Wave) PolygonMap.waves.get(waveName);
            if (wave == null) continue;

            wave.addEntity(entity);
            readOrderInWave(entity);
            entity.createdAllObjects();
        }

        // Sorting waits until every entity is added, because sortEntitiesByOrder sizes its slots
        // to the final list.
        Iterator it = PolygonMap.waves.iterator2();
        while (it.hasNext()) {
            Wave wave = (Wave) PolygonMap.waves.get(it.next());
            if (wave.isSequence) {
                wave.sortEntitiesByOrder();
            }
        }
    }
    @Override
    public void _deallocateClass() {
        // The flag is cleared again at the end, so only calls nested inside a running deallocation
        // are skipped.
        if (isDeallocating) return;
        isDeallocating = true;
        if (waveManager != null) {
            // Deallocating the wave also deallocates its WaveManager and each non-null wave-end
            // switch.
            waveManager._deallocateClass();
        }
        waveManager = null;
        if (spawnTimer != null) {
            spawnTimer.clearFinished();
        }
        spawnTimer = null;
        spawnOrderPool = null;
        if (waveEndSwitches != null) {
            for (int i = 0; i < waveEndSwitches.size(); i++) {
                if (waveEndSwitches.get(i) != null) {
                    ((Switch_v2) waveEndSwitches.get(i))._deallocateClass();
                }
            }
            waveEndSwitches.clear();
        }
        waveEndSwitches = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    public static void _deallocateStatic() {
        // Releases the shared config; the next loadConfig loads it again.
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        // Resets static state so config is loaded afresh on the next loadConfig and the global
        // spawn count starts from zero.
        config = null;
        globalSpawnCount = 0;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Reports the manager's active state rather than any geometry, and needs waveManager to be
        // set.
        return this.waveManager.isActive;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Runs once all objects exist, so each name in waveEndSwitch can be looked up in the
        // entity map, in list order.
        if (entityMapInfo.attributes.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ArrayList();
            String[] splits = Utility.splitString(entityMapInfo.attributes.get("waveEndSwitch"), ",");
            for (int i = 0; i < splits.length; i++) {
                Switch_v2 sw = (Switch_v2) PolygonMap.entityMap.get(splits[i]);
                waveEndSwitches.add(sw);
            }
        }
    }

    public final void resetSwitches() {
        if (waveEndSwitches != null) {
            Iterator iterator = waveEndSwitches.iterator();
            while (iterator.hasNext())
              ((Switch_v2)iterator.next()).activate();
        }
    }

    public final void updateSpawning() {
        Timer timer = startDelayTimer;

        // With nothing left to spawn and no start delay running, only completion is checked; while
        // the start delay runs, remainingEnemies is still 0, so control must fall through to the
        // timer below.
        if (remainingEnemies <= 0) {
            if (timer == null || !timer.isRunning()){
                checkWaveComplete();
                return;
            }
        }


        // The end of the start delay spawns the first entity through advanceSpawn, which also
        // resets the manager's wave timer.
        if (timer != null && timer.tickFrame()) {
            timer.stop();
            advanceSpawn();
            return;
        }

        if (timer != null && timer.isRunning()) return;

        // Held group spawns skip these three checks, so a group's remaining members are not
        // stopped by the spawn limit or the customer caps.
        if (!isSpawnHeld && hasSpawnLimit && spawnLimitCount >= spawnLimit) return;

        // stop spawning once the objective's or the forced clear's customer cap is reached
        if (!isSpawnHeld && LevelObjectivesInfo.isLimitPrimaryCustomersInQueue() && globalSpawnCount >= LevelObjectivesInfo.getCurrentObjective().getPrimaryCustomerQueueCapForCurrentLevel()) return;
        if (!isSpawnHeld && ForceLevelClearInfo.limitPrimaryCustomersInQueue && globalSpawnCount >= ForceLevelClearInfo.getPrimaryCustomerQueueCapForCurrentLevel()) return;
        // The interval timer advances by this frame's delta; when it runs out the next entity
        // spawns and spawnEntity starts a new timer.
        if (spawnTimer != null && spawnTimer.advance(deltaTime)) {
            spawnTimer.stop();
            advanceToNextSpawn();
        }
    }

    @Override
    public void update() {
        // && binds tighter than ||, so this runs when the wave is active, or when a forced level
        // clear is on and a group spawn is held.
        if (isActive || GamePlayInfo.isForceLevelClearing() && isSpawnHeld) {
            // A one-entity wave has already spawned its only entity, directly in startWave or when
            // its start delay ended, so only completion remains.
            if (entities.size() == 1 && (startDelayTimer == null || !startDelayTimer.isRunning())) {
                // a wave with a single entity only checks for completion
                checkSingleEntityWave();
            } else {
                // All pooled Enemies Spawning Logic Done Here Only
                updateSpawning();
            }
        }


    }

    /**
     * Advance spawn index and spawn next entity.
     */
    public final void advanceToNextSpawn() {
        // Unlike advanceSpawn, this moves nextSpawnIndex on; that matters only for sequence waves,
        // since pool waves overwrite it from the pool.
        nextSpawnIndex++;
        spawnedCount++;
        remainingEnemies = totalEnemies - spawnedCount;
        spawnEntity();
    }


    /**
     * Spawns the next entity of this wave and starts the interval timer.
     */
    public final void spawnEntity() {
        // A sequence wave takes entities in list order by nextSpawnIndex; other waves use the
        // index acquired from spawnOrderPool in the else branch.
        if (isSequence && nextSpawnIndex < entities.size()) {
            currentEntity = (GameEntity) entities.get(nextSpawnIndex);
            // HP grows by waveNumber times waveCounter percent: maxHP 100, waveNumber 2 and
            // waveCounter 10 give 100 + 200 × 0.1 = 120. The result is stored back into maxHP, so
            // a later spawn of the same entity starts from the raised value.
            currentEntity.maxHP = (currentEntity.maxHP+(waveManager.waveNumber*currentEntity.maxHP)*(waveManager.waveCounter/100f));
            Debug.logInfo("WAVE SPAWN::" + currentEntity);
            currentEntity.currentHP = currentEntity.maxHP;
            currentEntity.setRemove(false);
            currentEntity.parentWave = this;

            if (currentEntity.enemy != null)
                currentEntity.enemy.enemyNotNormalSpawn = true;

            // onExternalEvent in this class counts event 606 as a spawn; here it is sent to the
            // entity after parentWave has been set.
            currentEntity.onExternalEvent(606, currentEntity);
            spawnPoint = findSpawnPoint();

            if (currentEntity.SpawnAtPlayerX) {
                // This writes into the chosen spawn point's own position, so that point keeps the
                // player coordinate for later spawns that use it.
                spawnPoint.position.x = GamePlayInfo.getPlayer().position.x;
            } else if (currentEntity.SpawnAtPlayerY) {
                spawnPoint.position.y = GamePlayInfo.getPlayer().position.y;
            }
            // Parachute entities start at the spawn point with a 10-second parachute timer; ID
            // 9992 without a parachute keeps its current position.
            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.copyFrom(spawnPoint.position);
                currentEntity.createParachuteObject();
                if (currentEntity.enemy != null)
                    currentEntity.enemy.parachuteTimer.setDuration(10);

            } else if (currentEntity.ID != 9992) {
                currentEntity.position.copyFrom(spawnPoint.position);
            }
            if (currentEntity.enemy != null) {
                // In this branch prepareForSpawn runs after positioning; the pool branch calls it
                // before event 606 and before a spawn point is chosen.
                currentEntity.enemy.prepareForSpawn();
            }
            currentEntity.onExternalEvent(604, waveManager);

            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.attachEntity(currentEntity, -1);
            }

            //Entity Spawning Delay Logic here
            //When a level is having LevelObjectives and customers spawning objective is having Specific spawn interval config then we will use the LevelObjectives scope interval
            //Else if ForceLevelClearing is having customer spawn interval then we will use it
            //Else we will use the default Wave level intervals
            float[] intervals = this.intervals;
            if (LevelObjectivesInfo.isEnabledForCurrentLevel() && (LevelObjectivesInfo.getCurrentObjective() != null) && (LevelObjectivesInfo.getCurrentObjective().getCustomerSpawnIntervalForCurrentLevel() != null)) {
                intervals = LevelObjectivesInfo.getCurrentObjective().getCustomerSpawnIntervalForCurrentLevel();
            } else if (ForceLevelClearInfo.getSpawnIntervalForCurrentLevel() != null) {
                intervals = ForceLevelClearInfo.getSpawnIntervalForCurrentLevel();
            }
            // The random range comes from the first two entries of the chosen array; the new timer
            // replaces the previous one, and onEntityReady may replace it again with a short group
            // delay.
            spawnTimer = new Timer(PlatformService.getRandomRange(intervals[0], intervals[1]));
            spawnTimer.start();

            onEntityReady();
        } else {
            // Stops once more entities are counted as spawned than the list holds.
            if (spawnedCount > entities.size()) return;

            // The acquired index becomes nextSpawnIndex, so in this branch it follows the pool
            // rather than list order.
            nextSpawnIndex = (int) spawnOrderPool.acquire();
            currentEntity = (GameEntity) entities.get(nextSpawnIndex);

            currentEntity.maxHP = currentEntity.currentHP = (currentEntity.maxHP+(waveManager.waveNumber*currentEntity.maxHP)*(waveManager.waveCounter/100f));
            currentEntity.setRemove(false);
            currentEntity.parentWave = this;
            if (currentEntity.enemy != null) {
                currentEntity.enemy.enemyNotNormalSpawn = true;
                currentEntity.enemy.prepareForSpawn();
            }

            currentEntity.onExternalEvent(606, currentEntity);
            try {
                // Unlike the sequence branch, a failure to pick a spawn point falls back to the
                // WaveManager's own position.
                spawnPoint = findSpawnPoint();
            } catch (Exception e) {
                spawnPoint = waveManager;
                if (Game.isVerboseLogging)
                    e.printStackTrace();
            }

            if (currentEntity.SpawnAtPlayerX) {
                spawnPoint.position.x = GamePlayInfo.getPlayer().position.x;
            } else if (currentEntity.SpawnAtPlayerY) {
                spawnPoint.position.y = GamePlayInfo.getPlayer().position.y;
            }

            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.copyFrom(spawnPoint.position);
                currentEntity.createParachuteObject();
                if (currentEntity.enemy != null)
                    currentEntity.enemy.parachuteTimer.setDuration(10);

            } else if (currentEntity.ID != 9992) {
                currentEntity.position.copyFrom(spawnPoint.position);
            }

            currentEntity.onExternalEvent(604, waveManager);

            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.attachEntity(currentEntity, -1);
            }

            //Entity Spawning Delay Logic here
            //When a level is having LevelObjectives and customers spawning objective is having Specific spawn interval config then we will use the LevelObjectives scope interval
            //Else if ForceLevelClearing is having customer spawn interval then we will use it
            //Else we will use the default Wave level intervals
            float[] intervals = this.intervals;
            if (LevelObjectivesInfo.isEnabledForCurrentLevel() && (LevelObjectivesInfo.getCurrentObjective() != null) && (LevelObjectivesInfo.getCurrentObjective().getCustomerSpawnIntervalForCurrentLevel() != null)) {
                intervals = LevelObjectivesInfo.getCurrentObjective().getCustomerSpawnIntervalForCurrentLevel();
            } else if (ForceLevelClearInfo.getSpawnIntervalForCurrentLevel() != null) {
                intervals = ForceLevelClearInfo.getSpawnIntervalForCurrentLevel();
            }
            // Same interval choice as the sequence branch: objective override first, then forced
            // clear, then the wave's own shifted range.
            spawnTimer = new Timer(PlatformService.getRandomRange(intervals[0], intervals[1]));
            spawnTimer.start();

            onEntityReady();
        }
    }

    /**
     * Picks the spawn point for the current entity.
     */

    public GameObject findSpawnPoint() {
        // Spawn point selection
        ArrayList possibleSpawnPoints = new ArrayList();
        int closeEntityIndex = -1;
        // closeEntityIndex stays -1 unless some point lies within 9999 units, in which case a
        // random point is picked instead.
        float smallestDistance = 9999f;
        int len = currentEntity.spawnPointsFromWave.length;
        // Collects enabled spawn points whose names match the entity's spawn locations, ignoring
        // case; a name listed twice adds its point twice, doubling its chance in a random pick.
        for (int i = 0; i < len; i++) {
            String strSpawnName = currentEntity.spawnPointsFromWave[i];
            for (int j = 0; j < waveManager.switchWaves.size(); j++) {
                WaveManagerSpawnPoint spawnPoint = (WaveManagerSpawnPoint) waveManager.switchWaves.get(j);
                if (!spawnPoint.spawnEnabled) continue;
                if (spawnPoint.name.equalsIgnoreCase(strSpawnName))
                    possibleSpawnPoints.add(spawnPoint);
            }
        }

        if (possibleSpawnPoints.size() > 0) {
            // Named points honour only SpawnAtPlayerX, picking the one nearest the player on x;
            // SpawnAtPlayerY falls through to a random pick here.
            if (currentEntity.SpawnAtPlayerX) {

                for (int i = 0; i < possibleSpawnPoints.size(); i++) {
                    WaveManagerSpawnPoint point = (WaveManagerSpawnPoint) possibleSpawnPoints.get(i);
                    float x = GamePlayInfo.getPlayer().position.x;
                    if (Math.abs(x - point.position.x) < smallestDistance) {
                        smallestDistance = Math.abs(x - point.position.x);
                        closeEntityIndex = i;
                    }
                }

                if (closeEntityIndex >= 0) {
                    return (GameObject) possibleSpawnPoints.get(closeEntityIndex);
                }

                return (GameObject) possibleSpawnPoints.get(PlatformService.getRandomInt(possibleSpawnPoints.size()));
            }

            return (GameObject) possibleSpawnPoints.get(PlatformService.getRandomInt(possibleSpawnPoints.size()));
        }

        // With no named match, any of the manager's spawn points may be used.
        if (waveManager.switchWaves.size() > 0 && waveManager.switchWaves.get(0) != null) {
            if (waveManager.useNonRepeatingSpawnPoints) {
                // With non-repeating spawn points the manager's sequence pool decides, and the
                // enabled flag is not checked on this path.
                return (WaveManagerSpawnPoint) waveManager.waveSequence.acquire();
            }

            // newly created array containing enabled spawn points
            ArrayList enabledSpawnPoints = new ArrayList();
            for (int i = 0; i < waveManager.switchWaves.size(); i++) {
                if (((WaveManagerSpawnPoint) waveManager.switchWaves.get(i)).spawnEnabled)
                    enabledSpawnPoints.add(waveManager.switchWaves.get(i));
            }
            // If every spawn point is disabled, the manager itself serves as the spawn point.
            if (enabledSpawnPoints.size() == 0) return waveManager;

            // Both axes are honoured here: nearest on x for SpawnAtPlayerX, otherwise nearest on y
            // for SpawnAtPlayerY; on a tie the earlier point wins, because only a strictly smaller
            // distance replaces it.
            if (currentEntity.SpawnAtPlayerX) {
                for (int i = 0; i < enabledSpawnPoints.size(); i++) {
                    WaveManagerSpawnPoint point = (WaveManagerSpawnPoint) enabledSpawnPoints.get(i);
                    float x = GamePlayInfo.getPlayer().position.x;
                    if (Math.abs(x - point.position.x) < smallestDistance) {
                        smallestDistance = Math.abs(x - point.position.x);
                        closeEntityIndex = i;
                    }
                }

                if (closeEntityIndex >= 0) {
                    return (GameObject) enabledSpawnPoints.get(closeEntityIndex);
                }

                return (GameObject) enabledSpawnPoints.get(PlatformService.getRandomInt(enabledSpawnPoints.size()));
            } else if (currentEntity.SpawnAtPlayerY) {
                for (int i = 0; i < enabledSpawnPoints.size(); i++) {
                    WaveManagerSpawnPoint point = (WaveManagerSpawnPoint) enabledSpawnPoints.get(i);
                    float y = GamePlayInfo.getPlayer().position.y;
                    if (Math.abs(y - point.position.y) < smallestDistance) {
                        smallestDistance = Math.abs(y - point.position.y);
                        closeEntityIndex = i;
                    }
                }

                if (closeEntityIndex >= 0) {
                    return (GameObject) enabledSpawnPoints.get(closeEntityIndex);
                }

                return (GameObject) enabledSpawnPoints.get(PlatformService.getRandomInt(enabledSpawnPoints.size()));
            }

            return (GameObject) enabledSpawnPoints.get(PlatformService.getRandomInt(enabledSpawnPoints.size()));
        }

        // Fall back to the WaveManager's position if no spawn point was found
        return waveManager;
    }


    // Called after an entity has been spawned (in spawnEntity)
    public final void onEntityReady() {
        int id = currentEntity.ID;

        // ID 9992 entries are not added to the map list; the next entity spawns at once within
        // this call, so consecutive 9992 entries chain through advanceToNextSpawn and spawnEntity
        // before returning.
        if (id == 9992) {
            if (remainingEnemies > 0) {
                spawnTimer.stop();
                advanceToNextSpawn();
            } else if (remainingEnemies <= 0) {
                checkWaveComplete();
            }
        } else if (id != 44) {
            if (id == 432) {
                boolean bot = currentEntity.showWarningLine;
            }
            GameEntity addedEntity = this.currentEntity;
            SpawnerConfig emi = this.entityMapInfo;
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), addedEntity, emi.name, emi.attributes);
        }

        // The hold is cleared on every spawn and set again only while group members remain.
        isSpawnHeld = false;
        if (currentEntity != null && currentEntity instanceof CafeCustomer) {
            CafeCustomer customer = (CafeCustomer) currentEntity;

            // for group customers, set pending spawns = number of remaining in group
            if (customer.groupMembers.size() > 0)
                setPendingSpawns(customer.groupMembers.size());

            // For a leader with two group members, pendingSpawns becomes 2; if those members have
            // no group members of their own, each follows 0.3 seconds after the previous spawn
            // while the count drops to 0, and then the normal interval resumes.
            if (pendingSpawns > 0) {
                isSpawnHeld = true;
                pendingSpawns--;

                // This short timer replaces the interval timer that spawnEntity has just started.
                spawnTimer = new Timer(0.3f);
                spawnTimer.start();
            }
        }
    }

    @Override
    public void animationStateComplete(int loop) {

    }

    @Override
    public void animationEvent(int loop, float frame, String event) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        // Debug drawing only; nothing is painted unless top-level debug is on.
        if (!Debug.topLevelDebug) return;

        if (isActive) {

            if (Debug.topLevelDebug) {
                DebugScreenDisplay.showWaveInfo(this, activeEnemies);

                Bitmap.drawString(spriteBatch, "spawn customer timer : " + spawnTimer.getFormattedTime(), GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.40f, Point.ZERO, 1.5f);
            }
        }
    }

    @Override
    public void resetEntity() {
        // Clears spawn progress and deactivates the wave; activeEnemies, spawnLimitCount and the
        // global count keep their values, and startWave rebuilds the index pool.
        totalEnemies = 0;
        remainingEnemies = 0;
        nextSpawnIndex = 0;
        spawnedCount = 0;
        isActive = false;
        if (spawnTimer != null) {
            spawnTimer.stop();
        }
    }

    @Override
    public void onEntityCreated(GameEntity entity) {

    }

    @Override
    public void onEntityDestroyed(GameEntity entity) {

    }

    @Override
    public void onEntityEvent(int eventId, GameEntity entity, Object[] linkedObjects) {

    }

    @Override
    public void onExternalEvent(int eventType, GameEntity e) {
        super.onExternalEvent(eventType, e);

        // 606 counts a spawn in all three counters, 607 takes one from the two live counters, and
        // 634 lowers only the global count, so it affects the customer caps but not the per-wave
        // limit or completion.
        switch (eventType) {
            case 634:
                globalSpawnCount--;
                break;
            case 606:
                globalSpawnCount++;

                activeEnemies++;
                spawnLimitCount++;
                break;
            case 607:
                activeEnemies--;
                spawnLimitCount--;
                break;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String name, float value) {
        // A switch event named limitSpawnedEnemies turns the limit on, with its value truncated to
        // an int, e.g. 4.7 gives 4.
        if (name.equals("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = (int) value;
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int animIndex) {
        System.out.println("VFX oomplete = " + vfx.UID + " anim " + PlatformService.getAnimationName(animIndex));
        super.onVFXComplete(vfx, animIndex);

        // An entity mapped to the completed VFX is added to the map list in the same way
        // onEntityReady adds spawned entities.
        GameEntity entity = (GameEntity) vfxEntities.get(vfx.UID);
        if (entity != null) {
            PolygonMap map = PolygonMap.getInstance();
            GameEntity addedEntity = entity;
            SpawnerConfig emi = this.entityMapInfo;
            EntityCreatorAlphaGuns2.addToList(map, addedEntity, emi.name, emi.attributes);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onAwake() {

    }
}
