/*
 * Runs a group of Wave objects as an always-updated, gridless game object driven by switch events.
 * Static linkWaves and linkSwitchWaves attach map entities to their manager through the belongsTo
 * attribute; an activation event then calls startWaves, which sorts the waves and spawns the
 * first. Each update advances waveTimer while isActive; on expiry spawnCount and waveIndex move on
 * together, and checkWaveEnd either loops, resets, or finishes the manager, otherwise the next
 * wave spawns. All instances share one static GameObjectConfig for default settings.
 */
package com.taltavik.newgameproject;
import com.taltavik.debug.Debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.GameObjectListener;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * WaveManager and Spawner
 * ----------
 * Hierarchy: WaveManager ---> Wave ---> GameObject
 */
    public class WaveManager extends GameObject implements GameObjectListener {
        /**
         * Gates the timer in update and is returned by areObjectBoundsInsideRect; activation,
         * pause, resume and checkWaveEnd change it.
         */
        public boolean isActive;
        public Timer waveTimer;
        public GameEntity waveSwitch;
        /**
         * Built only for random order: hands out indices into waves through acquire() when
         * isSequence is false.
         */
        public NumberPool spawnPointOrder;
        public int waveNumber;

        public int waveCounter = 0;
        /**
         * Set while _deallocateClass runs so a nested call returns at once, then cleared at its
         * end.
         */
        public boolean isDisposed = false;

        /**
         * Incremented with waveIndex on every timer expiry and compared with waves.size() to
         * detect the end of a round; both reset to 0 together.
         */
        public int spawnCount;
        public int waveIndex;

        public String[] intervalRange;
        public boolean isLoop;
        public boolean isSequence;
        public boolean isActivatedFromSwitch;
        public ArrayList waves;
        public ArrayList switchWaves;

        /**
         * Rebuilt from all spawn points each time addSwitchWave adds one.
         */
        public NumberPool waveSequence;
        public Wave currentWave;

        /**
         * Loaded once and shared by every manager; attributes on each map entity override its
         * values.
         */
        public static GameObjectConfig waveConfig;
        public EntityCreatorAlphaGuns2 spawnPointPicker;
        public int startWaveAt;
        public boolean useNonRepeatingSpawnPoints;

        /**
         * loadWaveConfig must run before readWaveConfig because attribute defaults come from
         * waveConfig, and readWaveConfig must run before the timer because intervalRange supplies
         * its length.
         */
        public WaveManager(SpawnerConfig data) {
            super(99998, data);
            loadWaveConfig();
            readWaveConfig(data.attributes);
            waves = new ArrayList();
            switchWaves = new ArrayList();
            waveTimer = new Timer(Float.parseFloat(intervalRange[0]));
            waveNumber = 1;
            spawnPointPicker = new EntityCreatorAlphaGuns2();

            // Only sequence mode honours startWaveAt: a value of 3 sets both counters to 2, so the
            // third wave in sorted order spawns first.
            if (startWaveAt > 1 && isSequence) {
                spawnCount = waveIndex = startWaveAt - 1;
            }
        }

        /**
         * Builds a quick list for the next non-repeating random spawn point
         */
        private void buildSpawnOrder() {
            // For three waves the pool holds 0, 1 and 2, indices into the already sorted waves
            // list.
            int numberOfWaves = waves.size();
            Integer[] waveIndices = new Integer[numberOfWaves];
            for (int i = 0; i < numberOfWaves; i++) {
                waveIndices[i] = i;
            }
            spawnPointOrder = new NumberPool(waveIndices);
        }

        /**
         * Returns early when a config is already loaded, so the file is read once until
         * _deallocateStatic clears it.
         */
        public static void loadWaveConfig() {
            if (waveConfig != null) {
                return;
            }
            waveConfig = new GameObjectConfig("Configs/GameObjects/WaveManager.csv");

        }

        private void readWaveConfig(DictionaryKeyValue attr) {
            // A value such as "2-5" becomes the pair "2" and "5"; createWaveTimer(-1) reads both
            // parts, so that path needs a min-max pair.
            String timeRangeData = attr.containsKey("intervalBetweenTwoWaves") ? (String) attr.get("intervalBetweenTwoWaves") : waveConfig.intervalBetweenTwoWaves;
            intervalRange = Utility.splitString(timeRangeData, "-");
            isLoop = attr.containsKey("isLoop") ? Boolean.parseBoolean((String) attr.get("isLoop")) : waveConfig.isLoop;
            isSequence = attr.containsKey("isSequence") ? Boolean.parseBoolean((String) attr.get("isSequence")) : waveConfig.isSequence;
            // The attribute key is read exactly as spelled here, with waveConfig.isEnabled as the
            // fallback.
            isActivatedFromSwitch = attr.containsKey("isActivatedFormWaveSwitch") ? Boolean.parseBoolean((String) attr.get("isActivatedFormWaveSwitch")) : waveConfig.isEnabled;
            startWaveAt = Integer.parseInt((String)attr.getOrDefault("startWaveAt", "1"));
            useNonRepeatingSpawnPoints = Boolean.parseBoolean((String) attr.getOrDefault("useNonRepeatingRandomSpawnPoints", "true"));
        }

        /**
         * Adds Wave To its Manager
         *
         * @param waveMap
         */
        public static void linkWaves(DictionaryKeyValue waveMap) {
            // Each wave looks up its manager by the name in belongsTo; optional delayForNextWave
            // and waveNumber set waveDelay and the waveIndex used for sorting. A wave whose
            // manager is not found is left unlinked, with no error.
            Object[] waveNames = waveMap.keyArray();
            for (int j = 0; j < waveNames.length; j++) {
                Wave wave = (Wave) waveMap.get((waveNames[j]));
                String waveBelongsTo = wave.entityMapInfo.attributes.get("belongsTo");
                WaveManager waveManager = (WaveManager) PolygonMap.entityMap.get(waveBelongsTo);
                if (wave.entityMapInfo.attributes.get("delayForNextWave") != null) {
                    wave.waveDelay = Float.parseFloat(wave.entityMapInfo.attributes.get("delayForNextWave"));
                }
                if (wave.entityMapInfo.attributes.get("waveNumber") != null) {
                    wave.waveIndex = Integer.parseInt(wave.entityMapInfo.attributes.get("waveNumber"));
                }

                if (waveManager != null) {
                    waveManager.addWave(wave, waveManager);
                }
            }
        }

        public static void setWaves(DictionaryKeyValue waveMap) { linkWaves(waveMap); }

        public static void setSpawnPoints(DictionaryKeyValue spawnPointMap) { linkSwitchWaves(spawnPointMap); }

        /**
         * belongsTo may list several manager names separated by commas, so one spawn point can
         * join several managers.
         */
        public static void linkSwitchWaves(DictionaryKeyValue waveMap) {
            Object[] waveNames = waveMap.keyArray();
            for (int j = 0; j < waveNames.length; j++) {
                WaveManagerSpawnPoint wave = (WaveManagerSpawnPoint) waveMap.get((waveNames[j]));
                String waveBelongsTo = wave.entityMapInfo.attributes.get("belongsTo");
                String[] wavemanagerList = Utility.splitString(waveBelongsTo, ",");
                for (int t = 0; t < (wavemanagerList).length; t++) {
                    WaveManager waveManager = (WaveManager) PolygonMap.entityMap.get(wavemanagerList[t]);
                    if (waveManager != null) {
                        waveManager.addSwitchWave(wave);
                    }
                }
            }
        }

        /**
         * Sorts the waves based on their order
         */
        public final void sortWaves() {
            sortWavesByNumber(waves);
        }

        /**
         * Bubble sort ascending by waveIndex, swapping only on strictly greater, so waves with
         * equal numbers keep their link order. For indices 3, 1, 2 the first pass gives 1, 3, 2
         * and then 1, 2, 3. Each swap is two remove/insert pairs on the same list.
         */
        public static void sortWavesByNumber(ArrayList list) {
            // description: sort the waves based on the "Number" property defined in the map
            // it input waves list is already sorted, nothing will change
            int count = list.size();

            for (int i = 0; i < count; i++) {
                for (int j = 1; j < count - i; j++) {
                    if ((((Wave) list.get(j - 1)).waveIndex) > (((Wave) list.get(j)).waveIndex)) {
                        Wave temp = (Wave) list.get(j - 1);
                        Wave temp2 = (Wave) list.get(j);
                        list.remove( j - 1);
                        list.insert(j - 1, temp2);
                        list.remove(j);
                        list.insert(j, temp);
                    }
                }
            }
        }

        /**
         * Releases the shared config before dropping it, so the next loadWaveConfig reads the file
         * again.
         */
        public static void _deallocateStatic() {
            if (waveConfig != null) {
                waveConfig.release();
            }
            waveConfig = null;
        }

        public static void _initStatic() {
            waveConfig = null;
        }

        /**
         * Deallocates every linked wave, spawn point and the current wave, then nulls the lists,
         * so later calls find null lists and skip those loops.
         */
        public void _deallocateClass() {
            if (isDisposed) {
                return;
            }
            isDisposed = true;
            if (waves != null) {
                for (int i = 0; i < waves.size(); i++) {
                    if (waves.get(i) != null) {
                        ((Wave)  waves.get(i))._deallocateClass();
                    }
                }
                waves.clear();
            }

            waves = null;
            if (switchWaves != null) {
                for (int i = 0; i < switchWaves.size(); i++) {
                    if (switchWaves.get(i) != null) {
                        ((WaveManagerSpawnPoint)  switchWaves.get(i))._deallocateClass();
                    }
                }
                switchWaves.clear();
            }

            switchWaves = null;
            spawnPointPicker = null;
            spawnPointOrder = null;

            if(currentWave != null) {
                currentWave._deallocateClass();;
            }
            currentWave = null;

            super._deallocateClass();
            isDisposed = false;
        }


        /**
         * Always true and marks the manager global, so it keeps updating wherever the camera is.
         */
        public boolean shouldUpdateObject(Rect size) {
            isGlobalEntity = true;
            return true;
        }

        public void resetGameObject() {
        }

        /**
         * Returning false here and in shouldUpdateGridCell keeps the manager out of spatial grid
         * cells.
         */
        public boolean shouldAddGameObjectToCell() {

            return false;
        }

        public boolean shouldUpdateGridCell() {
            return false;
        }

        
        public boolean areObjectBoundsInsideRect(Rect size) {
            return isActive;
        }

        public void onObjectAdded(GameObject gameObject) {

        }

        public void onObjectRemoved(GameObject gameObject) {

        }

        public void onAwake() {

        }

        public void delayedUpdate() {
        }

        /**
         * Event names match case-insensitively and each if is checked separately. Activation with
         * 1 starts waves only when inactive, so a repeated 1 does nothing; 0 finishes and removes
         * the manager. Values other than exactly 1 or 0 are ignored by these branches.
         */
        public void onSwitchEvent(Switch_v2 switchObject, String eventNamee, float value) {

            if (eventNamee.equalsIgnoreCase("activation")) {
                if (value == 1f && !isActive) {
                    Debug.logInfo("Activate WaveManager: " + this);
                    isActive = true;
                    startWaves();
                } else if (value == 0f) {
                    finishWaveManager(); // TODO: Should we destroy after deactivation
                }
            }

            if (eventNamee.equalsIgnoreCase("pause") && value == 1f) {
                Debug.logInfo("Pause WaveManager: " + this);
                isActive = false;
                // Clearing isActive stops update from advancing waveTimer; the current wave is
                // deactivated only when waveTimer is not running, that is, while no countdown to
                // the next wave is under way.
                if (currentWave != null && !waveTimer.isRunning()) {
                    currentWave.deactivate();
                }
            }
            if (eventNamee.equalsIgnoreCase("resume") && value == 1f) {
                Debug.logInfo("Resume WaveManager: " + this);
                isActive = true;
                if (currentWave != null && !waveTimer.isRunning()) {
                    currentWave.activate();
                }
            }

            if (eventNamee.equalsIgnoreCase("lockScreenAndPlayer")) {
                if (value == 1f) {
                    CameraController.lockCamera();
                    GamePlayInfo.getPlayer().lockControls();
                } else if (value == 0f) {
                    CameraController.unlockCamera();
                    GamePlayInfo.getPlayer().unlockControls();
                }
            }
            if (eventNamee.equalsIgnoreCase("scale")) {
                setScale(value);

            }
            if (eventNamee.equalsIgnoreCase("rotation")) {
                rotation = value;
            }
        }

        public void onEventFired(int EVENT_ID, GameObject objects, Object[] param) {

        }

        /**
         * keepAlive defaults to true when the attribute is absent, and in that case the manager is
         * removed from the map lookup.
         */
        public void setKeepAlive() {
            keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
            if (keepAlive) {
                PolygonMap.getInstance().removeFromLookup(this);
            }
        }

        public void addSwitchWave(WaveManagerSpawnPoint wave) {
            switchWaves.add(wave);
            int count = switchWaves.size();
            WaveManagerSpawnPoint[] spawnPoints = new WaveManagerSpawnPoint[count];
            for (int i = 0; i < count; i++) {
                spawnPoints[i] = (WaveManagerSpawnPoint) switchWaves.get((i));
            }
            waveSequence = new NumberPool(spawnPoints);
        }

        /**
         * Sets the wave's back-reference; waves stay in link order until startWaves sorts them.
         */
        public void addWave(Wave wave, WaveManager waveManager) {
            wave.waveManager = waveManager;
            waves.add(wave);
        }

        /**
         * Runs after update has incremented the counters. With three waves and no looping,
         * expiries move spawnCount to 1, 2, then 3, and at 3 the round ends. A manager not driven
         * by a switch finishes; a switch-driven one resets its waves and counters and goes
         * inactive so a later activation can start it again. Returns true when it has handled the
         * round end, so update spawns nothing more.
         */
        public boolean checkWaveEnd() {
            if (!isLoop && spawnCount >= waves.size()) {
                if (!isActivatedFromSwitch) {
                    finishWaveManager(); // TODO: Should we destroy after deactivation
                } else {
                    for (int i = 0; i < waves.size(); i++) {
                        ((Wave) waves.get(i)).resetEntity();
                    }
                    spawnCount = 0;
                    waveIndex = 0;
                    isActive = false;
                }
                return true;
            }

            if (spawnCount >= waves.size()) { // next wave or restart
                // spawnNextEntity adds waves to the map only while waveNumber is 1, so this
                // increment must come before it to avoid adding them again.
                waveNumber++; //Dont change the position
                spawnCount = 0;
                waveIndex = 0;
                for (int i = 0; i < waves.size(); i++) {
                    ((Wave) waves.get(i)).resetEntity();
                }
                spawnNextEntity();
                return true;
            }
            return false;
        }

        /*
        Spawns the next entity
         */
        public final void spawnNextEntity() {
            // Sequence mode takes waves in sorted order by waveIndex; random mode draws an index
            // from spawnPointOrder while spawnCount is below the wave count. When neither applies
            // it returns without changing currentWave.
            Wave spawner;

            // there are waves left in the list
            if (isSequence && waveIndex < waves.size()) {
                spawner = (Wave) waves.get(waveIndex);

                if (waveNumber == 1) {
                    // first time
                    EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), spawner, entityMapInfo.name, entityMapInfo.attributes);
                }
                // is random or sequence?
            } else if (spawnCount < waves.size()) {
                int rndWaveIndex = (Integer) spawnPointOrder.acquire();
                spawner = (Wave) waves.get(rndWaveIndex);
                if (waveNumber == 1) {
                    // first time
                    EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), spawner, entityMapInfo.name, entityMapInfo.attributes);
                }
            } else {
                // list is finished
                return;
            }
            // Refreshes the chosen wave, clears its removal flag and records it as currentWave
            // before starting it, so pause and resume act on the running wave.
            spawner.refreshEntities();
            spawner.setRemove(false);
            currentWave = spawner;
            spawner.startWave();
        }

        public void update() {
            // The timer advances only while active, so a paused manager keeps its remaining time.
            if (isActive && waveTimer.advance(deltaTime)) { // TODO: Check if this can exceed max wave size
                // time is up
                waveTimer.stop(); // deactivate timer
                waveIndex++;
                spawnCount++;
                if (checkWaveEnd() == false) {
                    // not the end of wave -> load next
                    spawnNextEntity();
                }
            }
        }

        /**
         * Passing -1 draws a random length between the two intervalRange bounds, for example
         * between 2 and 5 for "2-5"; any other value is used as given.
         */
        public void resetWaveTimer(float time) {
            waveTimer = createWaveTimer(time);
        }

        /**
         * Unlocks the camera, notifies the switch named in belongsTo with event 604 when one is
         * found, then flags the manager for removal.
         */
        public void finishWaveManager() {
            CameraController.unlockCamera();
            findSwitch();
            if (waveSwitch != null) {
                waveSwitch.onExternalEvent(604, this);
            }
            setRemove(true);
        }

        /**
         * Looks up the entity named in belongsTo; when it is missing, the lookup is only logged
         * and waveSwitch stays null.
         */
        public void findSwitch() {
            String existSwitch = entityMapInfo.attributes.get("belongsTo");
            waveSwitch = (GameEntity) PolygonMap.entityMap.get(existSwitch);
            if (waveSwitch == null) {
                Debug.logInfo("ERORR :Exist Switch Not Found!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + existSwitch);
            }
        }

        public Timer createWaveTimer(float time) {
            if (time == -1f) {
                return new Timer(PlatformService.randomRange(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
            } else {
                return new Timer(time);
            }
        }

        /**
         * Sorting first means both the sequence index and the random pool refer to the final
         * order, so waves must be linked before activation.
         */
        public final void startWaves() {
            sortWaves();
            if (!isSequence) {
                buildSpawnOrder();
            }
            spawnNextEntity();
        }

        public void restartTimer() {
            waveTimer.start();
        }

        public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        }

        public void animationEvent(int trackIndex, float value, String name) {
        }

        public void animationStateComplete(int animIndex) {
        }

        public void deallocate() {
        }
    }
