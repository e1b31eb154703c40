/*
 * Loads the level-objective configuration into shared static fields and answers per-level
 * questions from them: whether objectives are on, which objective applies, which levels hold wave
 * events and what animation each uses, boss-customer levels, multi-wave sets and star progress.
 * The config comes from a remote config string when one is available, and from a bundled JSON file
 * otherwise. loadLevelObjectives fills every map and list that the query methods read. Several
 * queries dereference levelEndingWaves, animSequence or customerProperties without null checks, so
 * they need a config that has a "specialWaves" section. selectCurrentObjective sets
 * currentObjective, and saveObjectiveName records it so the next random pick can leave it out.
 */
package tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonValue.JsonIterator;
import app.flow.GameFlow;
import app.flow.LevelRangeManager;
import collections.ConcurrentObjectMap;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.RemoteLevelValues;
import app.AppUtils;
import util.GameUtils;
import util.ObjectIterator;
import util.ObjectList;
import util.ObjectMap;

public abstract class LevelObjectives {

   /**
    * Internal music files that exist on disk, with no duplicates; rebuilt on each load and sampled
    * at random by getBonusLevelMusicPath.
    */
   public static ObjectList bonusLevelMusicPaths;
   // wave-level restriction
   public static ObjectMap levelEndingWaves;
   /**
    * WaveSet entries, one per "customerProperties" item; getObjectiveForLevel cycles through them
    * by wave-event ordinal.
    */
   public static ObjectList customerProperties;
   /**
    * Wave animation names, each used once in order by the first wave events; after these run out,
    * animLoop takes over.
    */
   public static String[] animSequence;
   /**
    * Animation names used after animSequence is exhausted; getWaveAnimName cycles through them,
    * while addWaveEventAnims uses each one once.
    */
   public static String[] animLoop;
   /**
    * Maps an inclusive int[]{min, max} level range to a Boolean; the first range containing a
    * level decides isEnabledForLevel.
    */
   public static ObjectMap objectiveEnabledLevels; // flag to enable/disable objectives for levels
   /**
    * Attribute name mapped to a Float, straight from the "levelAttributes" node; nulled when the
    * config has no "specialWaves" section.
    */
   public static ObjectMap levelAttributes;
   public static RemoteLevelValues bossOrdersRange;
   /**
    * Null when the config has no "specialWaves" section, so getSpecialBossOrder needs that section
    * to be present.
    */
   public static RemoteLevelValues specialBossOrdersRange;

   // animations shipped inside the APK
   public static String[] animsInApk;
   /**
    * Animation names that isBlankAnim reports as blank, matched against the name getWaveAnimName
    * computes.
    */
   public static String[] blankAnimsList;
   // overrides the computed wave animation name
   public static String cachedWaveAnim;
   /**
    * Level suffixes (for example 5 matches 5, 15 and 125) that make a level a boss-customer level;
    * rebuilt empty on each load.
    */
   public static ObjectList bossCustomerLevels;
   /**
    * Inclusive int[] level range mapped to a Float duration; getIdleAnimationDuration falls back
    * to 1.0 when nothing matches.
    */
   public static ObjectMap idleAnimationDurations;
   /**
    * Key is an ObjectList of [int[] level range, int[] last digits], value is the String[] of
    * waves; null when the section is missing or its "enable" flag is false.
    */
   public static ObjectMap multipleWavesNormal;
   public static ObjectMap multipleWavesBoss;
   /**
    * Inclusive int[] level range mapped to a Boolean, read by isDefaultEnabledForLevel.
    */
   public static ObjectMap middleWaveLevels;
   /**
    * Boss image file names that getBossCustomerImages appends to the BossCustomer image folder;
    * defaults to BossCustomer1 through BossCustomer10.
    */
   public static String[] bossCustomers;
   /**
    * Chosen by selectCurrentObjective; most feature getters return a default while this is null.
    */
   public static LevelConfig currentObjective;
   public static boolean allowFoodOrderBeforeMenu;
   public static String pendingObjectiveName; // objective name to leave out of the next random selection
   public static boolean useSpecialTableFormation; // table formation

   public static boolean specialWavesEnabled; // wave events
   public static boolean showObjectivesOnLoading;
   public static boolean onlyForNewUsers;
   /**
    * Only refreshed from AppUtils when the config sets "onlyEnableObjectivesForNewUsers";
    * otherwise it keeps its previous value.
    */
   public static int installDay;
   /**
    * When it matches an objective's name, selectCurrentObjective picks that objective before any
    * level-suffix or random choice.
    */
   public static String preferredObjectiveName;
   /**
    * When set, getObjectiveForLevel ignores wave counting and returns the WaveSet with this
    * setName, or the first WaveSet if none matches.
    */
   public static String objectiveOverride;

   /**
    * LevelConfig entries from the "objectives" array; null until loadLevelObjectives runs and
    * again after resetObjectives.
    */
   public static ObjectList objectives = null;

   /**
    * Counts the wave-event levels from startLevel up to the end of startLevel's ten-level group,
    * or up to endLevel if that comes first. A wave-event level is one whose last digit is listed
    * in endingWaves. Together with countWaveEventsBefore and countRepeatingWaves, it gives the
    * 1-based ordinal of wave events up to a level.
    */
   public static int countWaveEventsInRange(int startLevel, int endLevel, ObjectList endingWaves) {
      if (startLevel == endLevel) {
         // Gives the last digit: 25 % 10 = 5, 30 % 10 = 0, 125 % 10 = 5.
         int lastDigit = endLevel % 10;
         if (endingWaves.contains(lastDigit))
            return 1;
         return 0;
      }

      int count = 0;
      // The next multiple of ten is included, so a 0 digit counts at the close of the group.
      // Example: start 23, end 57 gives rangeEnd 30; with digits {5, 0}, levels 25 and 30 are
      // counted, giving 2.
      int rangeEnd = Math.min(startLevel / 10 * 10 + 10, endLevel);

      for (int i = startLevel; i <= rangeEnd; i++) {
         int digit = i % 10;
         if (endingWaves.contains(digit))
            count++;
      }
      return count;
   }

   /**
    * Counts wave-event levels in the group that holds level, from the group's x1 level up to level
    * itself. Example: level 57 scans 51 to 57, and with digits {5, 0} only 55 counts, giving 1.
    * For a level ending in 0 the scan is empty: level 60 starts at 61.
    */
   public static int countWaveEventsBefore(int level, ObjectList endingWaves) {
      int groupStart = (level / 10) * 10 + 1;
      int count = 0;
      for (int i = groupStart; i <= level; i++) {
         // Subtracting the group base gives the last digit for levels 11 and above; for example 57
         // % 50 = 7.
         int digit = i % (i / 10 * 10);
         if (endingWaves.contains(digit))
            count++;
      }
      return count;
   }

   /**
    * Counts the wave events in the whole ten-level groups strictly between startLevel's group and
    * endLevel's group. Each such group adds endingWaves.size().
    */
   public static int countRepeatingWaves(int startLevel, int endLevel, ObjectList endingWaves) {
      int baseLevel = startLevel / 10 * 10;
      int secondGroup = 11 + baseLevel;
      int targetGroup = endLevel / 10 * 10 + 1;
      int repeatingCycles = targetGroup - secondGroup;
      if (repeatingCycles > 0) {
         // Example: start 23, end 57 gives base 20, second group 31, target group 51, and a
         // difference of 20. That is two full groups (31 to 40 and 41 to 50), so with two digits
         // the result is 4. Adding the counts of 2 and 1 from the other helpers gives 7: levels
         // 25, 30, 35, 40, 45, 50 and 55.
         return (repeatingCycles / 10) * endingWaves.size();
      }
      return 0;
   }

   /**
    * Returns the objective's playerSpeedX. Unlike the label and weight getters, it does not check
    * whether objectives are enabled for the current level.
    */
   public static float getCurrentObjectiveSpeed() {
      return currentObjective != null ? currentObjective.playerSpeedX : 0f;
   }

   public static float getCurrentObjectiveDelay() {
      return currentObjective != null ? currentObjective.playerSpeedXY : 0f;
   }

   public static float getCurrentObjectiveRadius() {
      return currentObjective != null ? currentObjective.playerSpeedY : 0f;
   }

   public static String getCurrentObjectiveLabel() {
      // Returns "---" when objectives are off for the current level or none is selected, so
      // callers always get a displayable string.
      return isObjectiveSystemActive() && currentObjective != null ? currentObjective.spawnCustomersAfterWaveStartDelayTime : "---";
   }

   /**
    * Picks the boss order from the special-wave ranges for the current level; this field is null
    * when the config lacks "specialWaves".
    */
   public static String getSpecialBossOrder() {
      return (String) specialBossOrdersRange.getValueForCurrentLevel();
   }

   /**
    * Assigns a server-side animation path to each upcoming wave-event level, taking names from
    * animSequence first and then each animLoop name once. Levels are visited cycle by cycle: for
    * each ten-level block, the digits are added in list order. Example: minLevel 23, digits [5,
    * 8], sequence [A, B], loop [C] gives 25 to A, 28 to B, 35 to C, then it returns. Animations
    * shipped with the app use up a slot without adding an entry.
    */
   public static ObjectMap addWaveEventAnims(ObjectMap targetMap) {
      if (levelEndingWaves == null || !specialWavesEnabled)
         return targetMap;
      // Only the first range is used; loadLevelEndingWaves stores just one entry.
      int[] range = (int[]) levelEndingWaves.keyArray()[0];
      int minLevel = range[0];
      ObjectList digits = (ObjectList) levelEndingWaves.get(range);
      // Works on copies, so consuming names here leaves animSequence and animLoop unchanged.
      ObjectList unusedAnims = GameMathUtils.toObjectList(animSequence);
      ObjectList loopAnims = GameMathUtils.toObjectList(animLoop);
      int cycleStart = (minLevel / 10) * 10;
      // walk wave cycles of ten levels until the animation lists run out
      while (true) {
         for (int i = 0; i < digits.size(); i++) {
            // Digits are offsets into the current block; levels before the configured start are
            // skipped without using up an animation.
            int checkLevel = (Integer) digits.get(i) + cycleStart;
            if (checkLevel < minLevel)
               continue;
            String animName;
            if (unusedAnims.size() > 0) {
               animName = (String) unusedAnims.get(0);
               unusedAnims.removeIndex(0);
            } else if (loopAnims.size() > 0) {
               animName = (String) loopAnims.get(0);
               loopAnims.removeIndex(0);
            } else
               return targetMap;

            if (!GameMathUtils.arrayContains(animsInApk, animName)) {
               String filePath = "waveEventAnimServerAssets/" + animName;
               ObjectList existingAnims = (ObjectList) targetMap.get(checkLevel);
               if (existingAnims == null) {
                  existingAnims = new ObjectList();
                  targetMap.put(checkLevel, existingAnims);
               }
               existingAnims.add(filePath);
               // Returns right after an entry is added once both lists are empty at that point.
               if (unusedAnims.size() == 0 && loopAnims.size() == 0)
                  return targetMap;
            }
         }
         cycleStart += 10;
      }
   }

   /**
    * Maps a level to its wave animation by its wave-event ordinal. Ordinals 1 to
    * animSequence.length index the sequence directly, and later ordinals cycle through animLoop.
    * Example: sequence length 3, loop length 2, ordinal 7 gives (7 - 3 - 1) % 2 = 1, which is
    * animLoop[1].
    */
   public static String getWaveAnimName(int level) {
      if (cachedWaveAnim != null)
         return cachedWaveAnim;

      int[] range = (int[]) levelEndingWaves.keyArray()[0];
      int startLevel = range[0];
      ObjectList digits = (ObjectList) levelEndingWaves.get(range);
      int waveCount = countWaveEventsInRange(startLevel, level, digits);
      // The before-group count is added only when level sits in a later group; otherwise
      // countWaveEventsInRange already stopped at level.
      if (!isSameWaveGroup(startLevel, level))
         waveCount += countWaveEventsBefore(level, digits);
      waveCount += countRepeatingWaves(startLevel, level, digits);
      if (waveCount <= animSequence.length) {
         return animSequence[waveCount - 1];
      } else {
         int loopIdx = (waveCount - animSequence.length - 1) % animLoop.length;
         return animLoop[loopIdx];
      }
   }

   /**
    * Animations listed in animsInApk load from the bundled images folder; every other one is
    * expected among the server-downloaded assets.
    */
   public static String getWaveAnimPath(int level) {
      String name = getWaveAnimName(level);
      return GameMathUtils.arrayContains(animsInApk, name) ? "Images/GameObjects/waveEventAnims/" + name
            : "waveEventAnimServerAssets/" + name;
   }

   public static ObjectMap getLevelAttributes() {
      return levelAttributes;
   }

   /**
    * Without an override, this uses the same wave-event ordinal as getWaveAnimName, wrapped around
    * the WaveSet list. Example: three sets and ordinal 7 give index 6 % 3 = 0.
    */
   public static WaveSet getObjectiveForLevel(int level) {
      if (objectiveOverride != null) {
         for (int i = 0; i < customerProperties.size(); i++) {
            WaveSet set = (WaveSet) customerProperties.get(i);
            if (set.setName.equals(objectiveOverride))
               return set;
         }
         return (WaveSet) customerProperties.get(0);
      } else {
         int[] range = (int[]) levelEndingWaves.keyArray()[0];
         int startLevel = range[0];
         ObjectList endingWaves = (ObjectList) levelEndingWaves.get(range);
         int waveCount = countWaveEventsInRange(startLevel, level, endingWaves);
         if (!isSameWaveGroup(startLevel, level))
            waveCount += countWaveEventsBefore(level, endingWaves);
         waveCount += countRepeatingWaves(startLevel, level, endingWaves);
         int idx = waveCount - 1;
         idx = idx % customerProperties.size();
         return (WaveSet) customerProperties.get(idx);
      }
   }

   public static boolean hasBonusLevelMusic() {
      return bonusLevelMusicPaths.size() > 0;
   }

   /**
    * Rebuilds all objective state from the config. When keepCurrentObjective is false, it also
    * reselects or clears the current objective. Sections that are absent either reset their fields
    * to null or defaults, or leave earlier values alone, depending on the section.
    */
   public static void loadLevelObjectives(boolean keepCurrentObjective) {
      String remoteJson = null;
      JsonValue config = null;
      try {
         // get from remote config first
         remoteJson = GameConfig.getRemoteString("levelObjectives");

      } catch (Exception e) {
         e.printStackTrace();
      }
      // The remote text is parsed as the objectives object itself, while the local file nests it
      // under "levelObjectives". An exception from the remote read is printed and handled by
      // falling back to the local file.
      boolean hasRemote = !GameConfig.remoteConfigDisabled;
      // use remote if available, otherwise fallback to local json file
      config = remoteJson != null && !remoteJson.equals("") && hasRemote ? new JsonReader().parse(remoteJson)
            : new JsonReader().parse(AssetBundleManager.instance.resolveAssetFile("jsonFiles/cafe/levelObjectives.json"))
                  .get("levelObjectives");

      // enable/disable objectives per level range
      JsonValue enableObjectives = config.get("enableObjectives");
      // Without this section objectiveEnabledLevels is not rebuilt, so an earlier map stays in
      // effect until resetObjectives clears it.
      if (enableObjectives != null)
         loadObjectiveEnableMap(enableObjectives);

      // Restricting to new users only takes effect together with installDay, which
      // isEnabledForLevel compares against a fixed day.
      JsonValue onlyForNewUsersJson = config.get("onlyEnableObjectivesForNewUsers");
      if (onlyForNewUsersJson != null) {
         onlyForNewUsers = onlyForNewUsersJson.asBoolean();
         installDay = AppUtils.getInstallDay();
      } else {
         onlyForNewUsers = false;
      }

      // wave events
      JsonValue spw = config.get("specialWaves");
      // Every listed key inside "specialWaves" is read without a presence check, so a partial
      // section throws instead of falling back.
      if (spw != null) {
         specialWavesEnabled = spw.get("enable").asBoolean();
         levelEndingWaves = new ObjectMap();
         customerProperties = new ObjectList();
         loadLevelEndingWaves(spw.get("levelsEndsWith"));
         loadCustomerProperties(spw.get("customerProperties"));
         animSequence = spw.get("animSequence").asStringArray();
         animLoop = spw.get("animLoop").asStringArray();
         animsInApk = spw.get("animInAPK").asStringArray();
         blankAnimsList = spw.get("blankAnimsList").asStringArray();
         loadLevelAttributes(spw.get("levelAttributes"));

         // Both branches start from the same "6|6" default, and only a configured range list
         // overrides it.
         JsonValue bossRange = spw.get("bossOrdersLevelRange");
         if (bossRange != null) {
            // parse ranges
            specialBossOrdersRange = new RemoteLevelValues("String", "6|6");
            specialBossOrdersRange.loadRanges(bossRange);
         } else {
            specialBossOrdersRange = new RemoteLevelValues("String", "6|6");
         }

      } else {
         // Turns wave events off entirely; isSpecialWaveLevel then answers false unless
         // cachedWaveAnim is set.
         specialBossOrdersRange = null;
         specialWavesEnabled = false;
         levelEndingWaves = null;
         customerProperties = null;
         animSequence = null;
         animLoop = null;
         animsInApk = null;
         levelAttributes = null;
         blankAnimsList = null;
      }

      JsonValue idleAnimationDurationJson = config.get("idleAnimationDuration");
      if (idleAnimationDurationJson != null)
         loadIdleAnimationDurations(idleAnimationDurationJson);

      JsonValue middleWaveJson = config.get("showMiddleWave");
      if (middleWaveJson != null)
         loadMiddleWaveFlags(middleWaveJson);
      JsonValue bossCustomersJson = config.get("bossCustomers");
      if (bossCustomersJson != null) {
         bossCustomers = bossCustomersJson.asStringArray();
      } else {
         // Falls back to ten generated boss names.
         bossCustomers = getDefaultBossCustomers();
      }

      // load boss orders level range
      JsonValue bossOrdersJson = config.get("bossOrdersLevelRange");
      if (bossOrdersJson != null) {
         // The default applies whenever the config has no "bossOrdersLevelRange" of its own.
         bossOrdersRange = new RemoteLevelValues("String", "6|6");
         bossOrdersRange.loadRanges(bossOrdersJson);

      } else {
         bossOrdersRange = new RemoteLevelValues("String", "6|6");
      }

      // table formation
      JsonValue specialTableFormationJson = config.get("useSpecialTableFormation");
      // The value is read as a string and then parsed, so only the text "true", ignoring case,
      // enables it; if the key is absent, the previous value is kept.
      if (specialTableFormationJson != null)
         useSpecialTableFormation = Boolean.parseBoolean(specialTableFormationJson.asString());

      // load boss customer levels
      bossCustomerLevels = new ObjectList();

      JsonValue bossLevelsJson = config.get("spawnBossCustomerApplyOnLevelsThatEndsWith");
      if (bossLevelsJson != null) {
         String levelsStr = bossLevelsJson.asString();
         if (!levelsStr.equals("")) {
            // A comma-separated list such as "5,0". Entries must be plain integers with no spaces,
            // since Integer.parseInt rejects anything else.
            String[] levels = levelsStr.split(",");
            for (int i = 0; i < levels.length; i++) {
               int level = Integer.parseInt(levels[i]);
               bossCustomerLevels.add(level);
            }
         }
      }

      // Load bonus level music paths from JSON
      bonusLevelMusicPaths = new ObjectList();

      if (config.has("bonusLevelMusicPaths")) {
         String[] musicPaths = config.get("bonusLevelMusicPaths").asStringArray();
         for (int i = 0; i < musicPaths.length; i++) {
            String musicPath = musicPaths[i];

            // Paths that don't exist as internal files are dropped silently, so
            // getBonusLevelMusicPath never returns a missing file.
            if (Gdx.files.internal(musicPath).exists()) {
               if (!bonusLevelMusicPaths.contains(musicPath)) {
                  bonusLevelMusicPaths.add(musicPath);
               }
            }

         }

      }

      if (config.has("multipleWaves_normal")) {
         JsonValue comboWavesValue = config.get("multipleWaves_normal");
         multipleWavesNormal = null;
         if (comboWavesValue.get("enable").asBoolean()) {
            multipleWavesNormal = new ObjectMap();
            JsonIterator ji = comboWavesValue.iterator();
            while (ji.hasNext()) {
               JsonValue set = ji.next();
               // Only children whose name contains "set" become entries, which skips the sibling
               // "enable" flag. A missing levelRange means the set applies from level 1 upward.
               if (set.name.contains("set")) {
                  int[] applyOnLevelEnds = GameMathUtils.parseIntArray(set.get("applyOnLevelEndsWith").asString());
                  String[] waves = set.get("waves").asStringArray();
                  int[] levelRange = set.has("levelRange") ? GameMathUtils.parseRange(set.get("levelRange").asString())
                        : new int[] { 1, Integer.MAX_VALUE };

                  // The composite key is never rebuilt for lookup; getCurrentWaves reuses the key
                  // objects from keyArray.
                  ObjectList key = new ObjectList();
                  key.add(levelRange);
                  key.add(applyOnLevelEnds);
                  multipleWavesNormal.put(key, waves);
               }
            }
         }
      } else {
         multipleWavesNormal = null;
      }

      // Same parsing as the normal sets, stored separately for getCurrentCustomerWaves.
      if (config.has("multipleWaves_boss")) {
         JsonValue comboWavesValue = config.get("multipleWaves_boss");
         multipleWavesBoss = null;
         if (comboWavesValue.get("enable").asBoolean()) {
            multipleWavesBoss = new ObjectMap();
            JsonIterator ji = comboWavesValue.iterator();
            while (ji.hasNext()) {
               JsonValue set = ji.next();
               if (set.name.contains("set")) {
                  int[] applyOnLevelEnds = GameMathUtils.parseIntArray(set.get("applyOnLevelEndsWith").asString());
                  String[] waves = set.get("waves").asStringArray();
                  int[] levelRange = set.has("levelRange") ? GameMathUtils.parseRange(set.get("levelRange").asString())
                        : new int[] { 1, Integer.MAX_VALUE };

                  ObjectList key = new ObjectList();
                  key.add(levelRange);
                  key.add(applyOnLevelEnds);
                  multipleWavesBoss.put(key, waves);
               }
            }
         }
      } else {
         multipleWavesBoss = null;
      }

      allowFoodOrderBeforeMenu = config.getBoolean("allowTakingFoodOrderBeforeReadingMenu", false);
      showObjectivesOnLoading = config.getBoolean("showObjectivesOnLoadingScreen", false);

      // The "objectives" array is required; every entry becomes a LevelConfig in file order, and
      // that order decides ties in selectCurrentObjective.
      objectives = new ObjectList();
      JsonIterator it = config.get("objectives").iterator();
      while (it.hasNext()) {
         LevelConfig newObjective = new LevelConfig(it.next());
         objectives.add(newObjective);
      }

      // Passing true keeps a selection already in progress, for example when the config reloads
      // mid-level.
      if (!keepCurrentObjective) {
         if (isObjectiveSystemActive())
            selectCurrentObjective();
         else {
            currentObjective = null;
            pendingObjectiveName = null;
         }
      }

   }

   public static boolean isAutoOrderCustomer() {
      return isObjectiveSystemActive() && currentObjective != null && currentObjective.autoOrderCustomer;
   }

   public static boolean isAutoSitCustomer() {
      return isObjectiveSystemActive() && currentObjective != null && currentObjective.autoSitCustomer;
   }

   /**
    * Blank is judged by the computed wave animation name, so this shares getWaveAnimName's
    * preconditions.
    */
   public static boolean isBlankAnim(int level) {
      String name = getWaveAnimName(level);
      return GameMathUtils.isInArray(blankAnimsList, name, true);
   }

   /**
    * Matches by string suffix against the "bonusLevel" objective's levelSet. Example: an entry 5
    * matches levels 5, 15 and 125, and an entry 25 matches 125 but not 15.
    */
   public static boolean isBonusLevelNumber(int level) {
      String levelStr = "" + level;
      for (int i = 0; objectives != null && i < objectives.size(); i++) {
         LevelConfig objective = (LevelConfig) objectives.get(i);
         if (objective.name.equals("bonusLevel")) {
            ObjectList levelsList = objective.levelSet;
            for (int j = 0; levelsList != null && j < levelsList.size(); j++) {
               String checkLevel = "" + ((Integer) levelsList.get(j)).intValue();
               if (levelStr.endsWith(checkLevel))
                  return true;
            }
         }

      }
      return false;
   }

   /**
    * Boss status comes either from a configured level suffix or, on a wave-event level, from
    * whether that level's WaveSet ends with a boss. It is always false while no objective is
    * selected.
    */
   public static boolean isBossCustomerLevel(int level) {
      if (currentObjective == null)
         return false;
      String levelStr = "" + level;
      for (int i = 0; bossCustomerLevels != null && i < bossCustomerLevels.size(); i++) {
         String checkLevel = "" + ((Integer) bossCustomerLevels.get(i)).intValue();
         if (levelStr.endsWith(checkLevel))
            return true;
      }
      if (isSpecialWaveLevel(level)) {
         WaveSet waveSet = getObjectiveForLevel(level);
         return waveSet.endsWithBoss();
      }
      return false;
   }

   public static boolean isOnBonusLevel() {
      return isObjectiveSystemActive() && getCurrentObjective() != null && getCurrentObjective().name.equals("bonusLevel");
   }

   /**
    * Returns true once progress reaches any threshold, with progress as pending coins times 100
    * divided by the coin target. Example: 45 coins out of 100 is 45%, which rounds to 45 and
    * exceeds 40, so it returns true.
    */
   public static boolean shouldSkipObjectives() {
      if (GameConfig.isFirstSession)
         return true;

      float moneyCollected = CoinManager.getPendingCoins();
      float coinTarget = CoinManager.getCoinTarget();
      float progressPercent = moneyCollected * 100 / coinTarget;
      int roundedProgress = (int) Math.ceil(progressPercent);

      if (progressPercent >= 100)
         return true;
      if (GameFlow.isLevelEnding() && progressPercent >= ForceLevelClearConfig.getThreeStarPercent())
         return true;
      // The rounded checks make anything whose ceiling passes 40 percent return true whatever the
      // star thresholds are; for example, 40.2% rounds to 41.
      if (hasReachedThreeStar(progressPercent) || roundedProgress > 60)
         return true;
      if (hasReachedTwoStar(progressPercent) || roundedProgress > 40)
         return true;
      return hasReachedOneStar(progressPercent);
   }

   public static boolean isSpawnAndAutoSitCustomer() {
      return isObjectiveSystemActive() && currentObjective != null && currentObjective.spawnAndAutoSitCustomer;
   }

   /**
    * A set cachedWaveAnim makes every enabled level a wave-event level. Otherwise the level must
    * fall inside the configured range, and its last digit must be listed.
    */
   public static boolean isSpecialWaveLevel(int level) {
      if (cachedWaveAnim != null && isEnabledForLevel(level))
         return true;
      if (!specialWavesEnabled)
         return false;
      if (levelEndingWaves == null)
         return false;
      if (!isEnabledForLevel(level))
         return false;
      if (cachedWaveAnim != null)
         return true;

      String strLevel = String.valueOf(level);
      // The last decimal digit comes from the string form; for example, 125 gives 5.
      int lastDigit = Integer.parseInt(String.valueOf(strLevel.charAt(strLevel.length() - 1)));
      ObjectIterator keys = levelEndingWaves.keys();

      while (keys.hasNext()) {
         int[] range = (int[]) keys.next();
         ObjectList digits = (ObjectList) levelEndingWaves.get(range);
         if (level >= range[0] && level <= range[1] && digits.contains(lastDigit))
            return true;
      }
      return false;
   }

   public static boolean isLimitPrimaryCustomersInQueue() {
      return isObjectiveSystemActive() && currentObjective != null && currentObjective.limitPrimaryCustomersInQueue;
   }

   /**
    * Groups are tens by integer division, so 20 to 29 share a group, labelled 21, while 30 starts
    * the next group, labelled 31.
    */
   public static boolean isSameWaveGroup(int level1, int level2) {
      return (level1 / 10) * 10 + 1 == (level2 / 10) * 10 + 1;
   }

   /**
    * Clears the state selection needs. The next loadLevelObjectives must run before
    * selectCurrentObjective, which iterates objectives.
    */
   public static void resetObjectives() {
      objectiveEnabledLevels = null;
      objectives = null;
      currentObjective = null;
      pendingObjectiveName = null;
   }

   /**
    * Selects in priority order: the preferred name, then the first objective with a levelSet entry
    * that is a suffix of the current level, then a random pick among objectives without a
    * levelSet. If none qualifies, currentObjective stays null.
    */
   public static void selectCurrentObjective() {
      currentObjective = null;

      // use the preferred objective if one is set
      if (preferredObjectiveName != null) {
         for (int i = 0; i < objectives.size(); i++) {
            if (((LevelConfig) objectives.get(i)).name.equals(preferredObjectiveName)) {
               currentObjective = (LevelConfig) objectives.get(i);
               return;
            }
         }
      }

      ObjectList noSetElements = new ObjectList();
      ObjectList setElements = new ObjectList();

      for (int i = 0; i < objectives.size(); i++) {
         LevelConfig config = (LevelConfig) objectives.get(i);
         // Objectives with a levelSet only compete in the suffix match; they are never chosen at
         // random.
         if (config.levelSet.size() > 0) {
            setElements.add(config);
         } else {
            noSetElements.add(config);
         }
      }

      String levelStr = "" + LevelManager.getCurrentLevel().getLevelNumber();

      // objectives whose level set matches the end of the current level take priority
      for (int i = 0; i < setElements.size(); i++) {
         // The first match in objectives order wins. Example: for level 125, an objective listing
         // 5 beats a later one listing 25.
         LevelConfig objective = (LevelConfig) setElements.get(i);
         for (int j = 0; j < objective.levelSet.size(); j++) {
            String checkLevel = "" + objective.levelSet.get(j);
            if (levelStr.endsWith(checkLevel)) {
               currentObjective = objective;
               return;
            }
         }
      }

      // skip the objective that was saved from the previous level when random-selecting
      if (pendingObjectiveName != null) {
         // Taking out the previous level's objective keeps the same objective from being drawn
         // twice in a row; the name is cleared once it has been used.
         for (int i = 0; i < noSetElements.size(); i++) {
            if (((LevelConfig) noSetElements.get(i)).name.equals(pendingObjectiveName)) {
               noSetElements.removeIndex(i);
               pendingObjectiveName = null;
            }
         }
      }

      // If no match, randomly select from objectives without sets
      if (noSetElements.size() > 0) {
         // The result is used directly as an index into noSetElements. With the previous objective
         // removed, a pool of one leaves no alternative.
         int randomIndex = GameUtils.randomInt(0, noSetElements.size());
         currentObjective = (LevelConfig) noSetElements.get(randomIndex);
      }
   }

   public static boolean canTakeFoodOrderEarly() {
      return isObjectiveSystemActive() && currentObjective != null && allowFoodOrderBeforeMenu;
   }

   /**
    * Keys are level-range names; after "level" is stripped, the rest is parsed into an inclusive
    * int[]{min, max}.
    */
   public static void loadObjectiveEnableMap(JsonValue config) {
      objectiveEnabledLevels = new ObjectMap();
      JsonIterator iterator = config.iterator();
      while (iterator.hasNext()) {
         JsonValue item = iterator.next();
         String key = item.name();
         Boolean value = item.asBoolean();
         key = key.replace("level", "").trim();
         int[] levelRange = GameMathUtils.parseRange(key);
         objectiveEnabledLevels.put(levelRange, value);
      }
   }

   /**
    * Compares progress with the objective's one-star percentage; false when objectives are off or
    * none is selected.
    */
   public static boolean hasReachedOneStar(float progressPercent) {
      return isObjectiveSystemActive() && currentObjective != null
            && progressPercent >= currentObjective.getOneStarPercent();
   }

   /**
    * Same key format as the enable map; values are per-range idle durations.
    */
   public static void loadIdleAnimationDurations(JsonValue config) {
      idleAnimationDurations = new ObjectMap();
      JsonIterator iterator = config.iterator();
      while (iterator.hasNext()) {
         JsonValue item = iterator.next();
         String key = item.name();
         float duration = item.asFloat();
         key = key.replace("level", "").trim();
         int[] levelRange = GameMathUtils.parseRange(key);
         idleAnimationDurations.put(levelRange, duration);
      }
   }

   public static boolean hasReachedTwoStar(float progressPercent) {
      return isObjectiveSystemActive() && currentObjective != null
            && progressPercent >= currentObjective.getTwoStarPercent();
   }

   /**
    * Same key format; values become the per-range flags isDefaultEnabledForLevel reads.
    */
   public static void loadMiddleWaveFlags(JsonValue config) {
      middleWaveLevels = new ObjectMap();
      JsonIterator iterator = config.iterator();
      while (iterator.hasNext()) {
         JsonValue item = iterator.next();
         String key = item.name();
         boolean value = item.asBoolean();
         key = key.replace("level", "").trim();
         int[] levelRange = GameMathUtils.parseRange(key);
         middleWaveLevels.put(levelRange, value);
      }
   }

   public static boolean hasReachedThreeStar(float progressPercent) {
      return isObjectiveSystemActive() && currentObjective != null
            && progressPercent >= currentObjective.getThreeStarPercent();
   }

   /**
    * Replaces the whole attribute map; values are read as floats.
    */
   public static void loadLevelAttributes(JsonValue value) {
      levelAttributes = new ObjectMap();
      JsonIterator it = value.iterator();
      while (it.hasNext()) {
         JsonValue attrNode = it.next();
         levelAttributes.put(attrNode.name, attrNode.asFloat());
      }
   }

   /**
    * Called before moving on, so the next selectCurrentObjective leaves this objective out of its
    * random pick.
    */
   public static void saveObjectiveName() {
      if (currentObjective != null)
         pendingObjectiveName = currentObjective.name;
      else
         pendingObjectiveName = null;
   }

   /**
    * Appends to customerProperties, which loadLevelObjectives creates fresh just before calling
    * this.
    */
   public static void loadCustomerProperties(JsonValue customerJsonArray) {
      JsonIterator it = customerJsonArray.iterator();
      while (it.hasNext()) {
         JsonValue item = it.next();
         WaveSet waveSet = new WaveSet(item);
         customerProperties.add(waveSet);
      }
   }

   public static boolean isCustomersSnapToQueue() {
      return isObjectiveSystemActive() && currentObjective != null && currentObjective.customersSnapToQueue;
   }

   /**
    * Only the first child of "levelsEndsWith" is read. Its name gives the level range and its
    * value the list of last digits.
    */
   public static void loadLevelEndingWaves(JsonValue levelWavesArray) {
      JsonValue wave = levelWavesArray.get(0);
      String levelRangeStr = wave.name();
      String endsWith = wave.asString();
      levelRangeStr = levelRangeStr.replace("level", "").trim();
      int[] levelRange = GameMathUtils.parseRange(levelRangeStr);
      levelEndingWaves.put(levelRange, GameMathUtils.parseIntList(endsWith));
   }

   /**
    * Checks the current level number against the enable ranges; the feature getters rely on this.
    */
   public static Boolean isObjectiveSystemActive() {
      return isEnabledForLevel(LevelManager.getCurrentLevel().getLevelNumber());
   }

   /**
    * Returns the flag of the first middle-wave range containing the current level, or false when
    * there is none or no data.
    */
   public static boolean isDefaultEnabledForLevel() {
      int level = LevelManager.getCurrentLevel().getLevelNumber();
      if (middleWaveLevels == null)
         return false;
      ObjectIterator it = middleWaveLevels.keys();
      while (it.hasNext()) {
         int[] levelRange = (int[]) it.next();
         boolean isEnabled = (Boolean) middleWaveLevels.get(levelRange);
         if (level >= levelRange[0] && level <= levelRange[1])
            return isEnabled;
      }
      return false;
   }

   /**
    * Returns the flag of the first range containing level. With overlapping ranges the map's key
    * order decides. Without an enable map, the answer is false.
    */
   public static Boolean isEnabledForLevel(int level) {
      if (objectiveEnabledLevels == null) {
         return false;
      }
      // With the new-users restriction on, installs whose day is 252 or earlier never get
      // objectives.
      if (onlyForNewUsers && installDay <= 252) {
         return false;
      }
      ObjectIterator it = objectiveEnabledLevels.keys();
      while (it.hasNext()) {
         int[] levelRange = (int[]) it.next();
         Boolean isEnabled = (Boolean) objectiveEnabledLevels.get(levelRange);
         if (level >= levelRange[0] && level <= levelRange[1]) {
            return isEnabled;
         }
      }
      return false;
   }

   /**
    * Returns the duration for the first range containing the current level, or 1.0 when nothing is
    * configured or matched.
    */
   public static float getIdleAnimationDuration() {
      int level = LevelManager.getCurrentLevel().getLevelNumber();
      if (idleAnimationDurations == null) {
         return 1.0f;
      }

      ObjectIterator it = idleAnimationDurations.keys();
      while (it.hasNext()) {
         int[] levelRange = (int[]) it.next();
         float duration = (Float) idleAnimationDurations.get(levelRange);
         if (level >= levelRange[0] && level <= levelRange[1]) {
            return duration;
         }
      }
      return 1.0f;
   }

   public static boolean canShowObjectivesOnLoading() {
      return isObjectiveSystemActive() && currentObjective != null && showObjectivesOnLoading;
   }

   /**
    * Builds a fresh list on each call, so changes by the caller don't affect bossCustomers.
    */
   public static ObjectList getBossCustomerImages() {
      ObjectList paths = new ObjectList();

      for (int i = 0; i < bossCustomers.length; i++) {
         paths.add("Images/GameObjects/BossCustomer/" + bossCustomers[i]);
      }

      return paths;
   }

   public static boolean isShowWaveAnimation() {
      return isObjectiveSystemActive() && currentObjective != null && currentObjective.showWaveAnimation;
   }

   public static boolean isForceOneRoundOfCustomers() {
      return isObjectiveSystemActive() && currentObjective != null && currentObjective.forceOneRoundOfCustomers;
   }

   public static boolean isSpawnCustomersAccToTables() {
      return isObjectiveSystemActive() && currentObjective != null && currentObjective.spawnCustomersAccToTables;
   }

   /**
    * Lists the server-side wave animations needed from the current level through levelsToPreload
    * levels ahead, in the resource-key form used by getWaveEventAnimsFromResources.
    */
   public static ObjectList getWaveAnimNamesForLevels() {

      int currentLevel = LevelManager.getCurrentLevel().getLevelNumber();
      ObjectList animNames = new ObjectList();

      for (int level = currentLevel; level <= currentLevel + LevelRangeManager.levelsToPreload; level++) {
         if (isSpecialWaveLevel(level)) {
            String animPath = getWaveAnimPath(level);
            if (animPath.contains("Images/GameObjects")) {
               continue;
            }
            // Slashes become underscores; for example, "waveEventAnimServerAssets/intro" becomes
            // "waveEventAnimServerAssets_intro".
            animNames.add(animPath.replace("/", "_"));
         }
      }

      return animNames;
   }

   public static float getCurrentObjectiveScale() {
      return currentObjective != null ? currentObjective.baseCoinMultiplier : 1.0f;
   }

   public static String getBonusLevelMusicPath() {
      if (hasBonusLevelMusic()) {
         int index = GameUtils.randomInt(0, bonusLevelMusicPaths.size());
         return (String) bonusLevelMusicPaths.get(index);
      }
      return null;
   }

   public static String getBossOrder() {
      return (String) bossOrdersRange.getValueForCurrentLevel();
   }

   /**
    * Returns the loaded wave-event resources that the upcoming levels don't need. It starts from
    * every resource key naming the server folder and removes those that match
    * getWaveAnimNamesForLevels.
    */
   public static ObjectList getWaveEventAnimsFromResources(ConcurrentObjectMap resMap) {
      ObjectList waveAnims = new ObjectList();
      Object[] fileNames = resMap.keys();
      for (int i = 0; i < fileNames.length; i++) {
         String file = (String) fileNames[i];
         if (file.contains("waveEventAnimServerAssets"))
            waveAnims.add(file);
      }
      ObjectList waveEventAnimNames = getWaveAnimNamesForLevels();
      for (int i = 0; i < waveAnims.size(); i++) {
         String animName = (String) waveAnims.get(i);
         if (waveEventAnimNames.contains(animName)) {
            // Stepping back re-checks the element that moved into this index after removal.
            waveAnims.removeIndex(i);
            i--;
         }
      }
      return waveAnims;
   }

   /**
    * Returns 1.0 when objectives are off or none is selected, leaving cook speed unchanged.
    */
   public static float getCurrentObjectiveWeight() {
      return isObjectiveSystemActive() && currentObjective != null ? currentObjective.chefCookSpeedMultiplier : 1.0f;
   }

   public static LevelConfig getCurrentObjective() {
      return currentObjective;
   }

   /**
    * Produces "BossCustomer1" through "BossCustomer10".
    */
   public static String[] getDefaultBossCustomers() {
      String[] arr = new String[10];
      for (int i = 0; i < 10; i++) {
         arr[i] = "BossCustomer" + (i + 1);
      }
      return arr;

   }

   /**
    * Looks up the first maxFoodsPerCustomer range containing level and picks one of its values by
    * tag: index 0 by default, 1 for "double" and 2 for "triple", with triple winning when both
    * appear. Returns 2 when there is no objective, no map or no matching range.
    */
   public static int getCurrentRewardMultiplier(String tag, int level) {
      if (currentObjective == null)
         return 2;
      ObjectMap map = currentObjective.maxFoodsPerCustomer;
      if (map == null)
         return 2;

      ObjectIterator it = map.keys();
      while (it.hasNext()) {
         int[] levelRange = (int[]) it.next();
         if (level >= levelRange[0] && level <= levelRange[1]) {
            int[] values = (int[]) map.get(levelRange);
            int index = tag.contains("double") ? 1 : 0;
            index = tag.contains("triple") ? 2 : index;
            return values[index];
         }
      }
      return 2;
   }

   /**
    * Returns the objective's middleSpawnDelayFor2ndWave, or 7.0 when none is selected.
    */
   public static float getCurrentObjectiveSize() {
      return currentObjective != null ? currentObjective.middleSpawnDelayFor2ndWave : 7.0f;
   }

   /**
    * Returns the first boss wave set whose level range contains the current level and whose digit
    * list includes its last digit, or null if no set matches or the feature is off.
    */
   public static String[] getCurrentCustomerWaves() {
      if (multipleWavesBoss == null)
         return null;

      int level = LevelManager.getCurrentLevel().getLevelNumber();
      String strLevel = String.valueOf(level);
      int lastDigit = Integer.parseInt(String.valueOf(strLevel.charAt(strLevel.length() - 1)));
      Object[] keys = multipleWavesBoss.keyArray();

      for (int i = 0; i < keys.length; i++) {
         ObjectList keyList = (ObjectList) keys[i];
         int[] levelRange = (int[]) keyList.get(0);
         int[] applyOnLevelEnds = (int[]) keyList.get(1);
         if ((level < levelRange[0]) || (level > levelRange[1]))
            continue;

         for (int j = 0; j < applyOnLevelEnds.length; j++) {
            if (lastDigit == applyOnLevelEnds[j])
               return (String[]) multipleWavesBoss.get(keyList);
         }
      }
      return null;
   }

   /**
    * Same matching as getCurrentCustomerWaves, applied to the normal wave sets.
    */
   public static String[] getCurrentWaves() {
      if (multipleWavesNormal == null)
         return null;

      int level = LevelManager.getCurrentLevel().getLevelNumber();
      String strLevel = String.valueOf(level);
      int lastDigit = Integer.parseInt(String.valueOf(strLevel.charAt(strLevel.length() - 1)));
      Object[] keys = multipleWavesNormal.keyArray();

      for (int i = 0; i < keys.length; i++) {
         ObjectList keyList = (ObjectList) keys[i];
         int[] levelRange = (int[]) keyList.get(0);
         int[] applyOnLevelEnds = (int[]) keyList.get(1);
         if ((level < levelRange[0]) || (level > levelRange[1]))
            continue;

         for (int j = 0; j < applyOnLevelEnds.length; j++) {
            if (lastDigit == applyOnLevelEnds[j])
               return (String[]) multipleWavesNormal.get(keyList);
         }
      }
      return null;
   }

   public static float getCurrentObjectiveFactor() {
      return currentObjective == null ? 1.0f : currentObjective.waitressMakingMachineMultiplier;
   }

   /**
    * Returns -1 when objectives are off or none is selected.
    */
   public static int getCurrentObjectiveCount() {
      return isObjectiveSystemActive() && currentObjective != null ? currentObjective.noOfCustomerWaves : -1;
   }
}
