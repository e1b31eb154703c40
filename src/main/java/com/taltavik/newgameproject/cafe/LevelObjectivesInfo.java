/*
 * Holds the level-objectives settings in static fields and answers per-level gameplay questions
 * from them. loadObjectives parses the settings from the remote config string, or from the bundled
 * JSON file when that string is unavailable, and it must run before the getters because most
 * fields stay null until then. selectCurrentObjective picks currentObjective for the current
 * level. Most getters answer from that objective only while isEnabledForLevel accepts the current
 * level, and fall back to fixed defaults otherwise. Special-wave levels come from one level range
 * plus a set of last digits. Three counting helpers work out how many special levels lie between
 * the range start and a given level, and that position chooses the wave-event anim and the special
 * customer; the asset helpers list the server anims to preload or release.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonValue.JsonIterator;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelRangeValue;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.LevelRangeAssets;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import collections.ConcurrentObjectMap;

public class LevelObjectivesInfo
{
    /**
     * Maps inclusive level ranges (range[0] to range[1]) to whether objectives apply.
     * isEnabledForLevel returns the flag of the first range the iterator yields that holds the
     * level. loadObjectives keeps the previous map when enableObjectives is absent.
     */
    public static DictionaryKeyValue<int[], Boolean> enableByLevel;
    /**
     * Range-to-value table read by getIdleAnimationDuration, which returns 1 when this is null or
     * no range holds the current level. It survives a reload whose config lacks
     * idleAnimationDuration.
     */
    public static DictionaryKeyValue<int[], Float> idleDurationByLevel;
    /**
     * Range-to-flag table read by isShowMiddleWaveForLevel, which returns false when this is null
     * or no range matches. It survives a reload whose config lacks showMiddleWave.
     */
    public static DictionaryKeyValue<int[], Boolean> showMiddleWaveByLevel;
    /**
     * Objectives parsed from the objectives array in file order. That order decides which
     * ending-based objective wins in selectCurrentObjective.
     */
    public static ArrayList<LevelObjective> objectives;
    /**
     * Objective that most getters answer from. selectCurrentObjective leaves it null when nothing
     * applies, so every reader checks it for null first.
     */
    public static LevelObjective currentObjective;
    /**
     * Type of an earlier chosen objective, written by updateCurrentObjectiveName.
     * selectCurrentObjective drops the matching objective from its random pool once and then
     * clears this field.
     */
    public static String currentObjectiveName;
    /**
     * Paths from bonusLevelMusicPaths that exist as internal files, without duplicates; it is
     * rebuilt on every load.
     */
    public static ArrayList<String> bonusMusicPaths;
    public static boolean allowFoodOrderBeforeMenu;
    public static boolean showObjectivesOnLoading;
    public static boolean useSpecialTableFormation;
    /**
     * Level endings from a comma-separated config string. isSpecialWaveLevel compares them as text
     * suffixes of the level number.
     */
    public static ArrayList<Integer> bossCustomerLevelEndings;
    /**
     * Holds at most one entry, because loadSpecialWaveEndings stores only the first child. Readers
     * take keyArray()[0] as the range, whose first element is the first level that can be special,
     * mapped to the last digits that mark special levels.
     */
    public static DictionaryKeyValue<int[], ArrayList<Integer>> specialWaveEndings;
    /**
     * Customer properties that getSpecialWaveCustomer cycles through, one per special level in
     * turn.
     */
    public static ArrayList<SpecialWaveCustomerProperties> specialWaveCustomers;
    /**
     * Anims handed to the first special levels in this order. After they run out, animLoop is
     * repeated cyclically.
     */
    public static String[] animSequence;
    public static String[] animLoop;
    /**
     * Built with the default "6|6", then overwritten by bossOrdersLevelRange when the config has
     * it; getBossOrdersRangeValue reads it.
     */
    public static LevelRangeValue<String> bossOrdersRange;
    /**
     * Same pattern, read from inside specialWaves. It is null after a load without specialWaves.
     */
    public static LevelRangeValue<String> specialBossOrdersRange;
    public static String preferredObjectiveType;
    public static String[] bossCustomers;
    public static boolean onlyEnableForNewUsers;
    /**
     * Holds the install version code, read only when onlyEnableObjectivesForNewUsers is present.
     * isEnabledForLevel compares it against 252.
     */
    public static int newUserCutoff;
    public static boolean specialWavesEnabled;
    /**
     * Names of anims bundled with the app. Their paths point under
     * Images/GameObjects/waveEventAnims, and addWaveEventAnimAssets adds nothing to download for
     * them.
     */
    public static String[] animsInApk;
    public static DictionaryKeyValue<String, Float> levelAttributes;
    /**
     * Each key is a two-element list: the inclusive level range, then the level last digits. The
     * value is the wave names used for the first key whose range holds the level and whose digits
     * include its last digit.
     */
    public static DictionaryKeyValue<ArrayList<int[]>, String[]> normalWaves;
    public static DictionaryKeyValue<ArrayList<int[]>, String[]> bossWaves;
    /**
     * When non-null, this replaces the computed anim name and makes isSpecialWaveForLevel true for
     * any level enabled for objectives.
     */
    public static String forcedAnim;
    /**
     * When non-null, getSpecialWaveCustomer returns the customer whose setName equals it, or the
     * first customer when none matches.
     */
    public static String forcedCustomer;
    public static String[] blankAnims;

    /**
     * Counts special levels from startLevel up to the next multiple of ten above startLevel's
     * tens, or to currentLevel if that is earlier. Example: start 23, current 57, endings [5,0]
     * gives capLevel 30, and levels 25 and 30 match, so the result is 2. When the two levels are
     * equal, it returns 1 or 0 from currentLevel's last digit alone.
     */
    private static int countMatchingInRange(int startLevel, int currentLevel, ArrayList<Integer> endings)
    {
        int count = 0;

        if(startLevel == currentLevel)
        {
            if(endings.contains(currentLevel % 10))
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }

        // 9 + (23/10)*10 + 1 = 30. For a start of 20 the cap is also 30, so the loop covers 20
        // through 30.
        int capLevel = 9 + (startLevel/10)*10 + 1;
        int endLevel = Math.min(capLevel, currentLevel);

        for(int i = startLevel; i <= endLevel; i++)
        {
            if(endings.contains(i % 10))
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts matching levels from currentLevel's tens plus one up to currentLevel. Example:
     * current 57, endings [5] checks 51 through 57 and counts 55, giving 1. When currentLevel ends
     * in 0, decadeStart is above it and nothing is counted, because countMatchingInRange or
     * countFullDecadeMatches already covers that level.
     */
    private static int countMatchingBeforeInDecade(int currentLevel, ArrayList<Integer> endings)
    {
        int decadeStart = currentLevel / 10;
        decadeStart = decadeStart * 10 + 1;

        int count = 0;

        for (int i = decadeStart; i <= currentLevel; i++)
        {
            // For levels of 11 and above, i % (i / 10 * 10) equals the last digit. Example: 57 %
            // 50 = 7 and 121 % 120 = 1.
            if(endings.contains(i % (i / 10 * 10)))
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts matches in the whole ten-level blocks that lie between startLevel's block and
     * currentLevel's block. Example: start 23 gives 31, current 57 gives 51, and the length 20
     * means two blocks (31 to 40 and 41 to 50), giving 2 * endings.size(). The product is right
     * only when every listed digit is distinct, since each digit occurs once per block.
     */
    private static int countFullDecadeMatches(int startLevel, int currentLevel, ArrayList<Integer> endings)
    {
        int startDecadeStart = startLevel / 10;
        startDecadeStart = startDecadeStart * 10 + 11;

        int endDecadeStart = currentLevel / 10;
        endDecadeStart = endDecadeStart * 10 + 1;

        int rangeLength = endDecadeStart - startDecadeStart;


        if(rangeLength > 0)
        {
            int fullDecades = rangeLength / 10;
            return fullDecades * endings.size();
        }
        else
        {
            return 0;
        }
    }

    /**
     * The three speed getters return the objective's value even when objectives are off for the
     * current level, and 0 when no objective is selected.
     */
    public static float getPlayerSpeedXY()
    {
        if(currentObjective != null)
        {
            return currentObjective.playerSpeedXY;
        }
        else
        {
            return 0;
        }
    }

    public static float getPlayerSpeedY()
    {
        if(currentObjective != null)
        {
            return currentObjective.playerSpeedY;
        }
        else
        {
            return 0;
        }
    }

    public static float getPlayerSpeedX()
    {
        if(currentObjective != null)
        {
            return currentObjective.playerSpeedX;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the objective's spawnCustomersAfterWaveStartDelayTime string, or "---" when
     * objectives are off for the level or none is selected.
     */
    public static String getCurrentObjectiveLabel()
    {
        if(LevelObjectivesInfo.isEnabledForCurrentLevel() && currentObjective != null)
        {
            return currentObjective.spawnCustomersAfterWaveStartDelayTime;
        }
        else
        {
            return "---";
        }
    }

    /**
     * specialBossOrdersRange is null after a load without specialWaves, so this needs that section
     * to have been loaded.
     */
    public static String getSpecialBossOrdersRangeValue()
    {
        LevelRangeValue<String> levelRangeValue = specialBossOrdersRange;

        return (String) levelRangeValue.getValue();
    }

    /**
     * Adds the server anim path of each upcoming special level to assetsAll, keyed by level, and
     * returns the same map. It walks ten-level blocks from startLevel's block, handing out the
     * anims in animSequence order and then each animLoop entry once. Example: start 23, endings
     * [5,8], sequence [a,b,c], loop [d] gives 25 a, 28 b, 35 c, 38 d, then it returns. It returns
     * assetsAll unchanged when special waves are off.
     */
    public static DictionaryKeyValue<Integer, ArrayList<String>> addWaveEventAnimAssets(DictionaryKeyValue<Integer, ArrayList<String>> assetsAll)
    {
        if(specialWaveEndings == null || !specialWavesEnabled)
            return assetsAll;

        Object[] keys = specialWaveEndings.keyArray();

        // Only the first key is read; loadSpecialWaveEndings never stores more than one.
        int[] range = (int[])keys[0];

        int startLevel = range[0];

        ArrayList<Integer> endings = specialWaveEndings.get(range);

        // Both lists are consumed from the front as levels are assigned.
        ArrayList<String> animSequenceList = Utility.toArrayList(animSequence);

        ArrayList<String> animLoopList = Utility.toArrayList(animLoop);


        // Rounds startLevel down to a multiple of ten. Adding each ending digit gives that block's
        // candidate level, and candidates below startLevel are skipped.
        int decadeStart = startLevel/10;
        decadeStart = decadeStart * 10;

        while(true)
        {
            for (int i = 0; i < endings.size(); i++)
            {
                int tempLevel = (decadeStart) + endings.get(i);

                if (tempLevel >= startLevel)
                {
                    String animName = "";

                    if(animSequenceList.size() > 0)
                    {
                        animName = animSequenceList.get(0);
                        animSequenceList.removeAt(0);
                    }
                    else if(animLoopList.size() > 0)
                    {
                        animName = animLoopList.get(0);
                        animLoopList.removeAt(0);
                    }
                    else
                        return assetsAll;

                    // A bundled anim uses up its slot but adds no download. The continue also
                    // skips the empty-list check below for this level, so the next level's fetch
                    // ends the walk when both lists are empty.
                    if(Utility.arrayContainsText(animsInApk, animName))
                        continue;

                    String animServerPath = "waveEventAnimServerAssets/" + animName;

                    ArrayList<String> assets = assetsAll.get(tempLevel);

                    if(assets == null)
                    {
                        assets = new ArrayList<String>();
                        assetsAll.put(tempLevel, assets);
                    }

                    assets.add(animServerPath);


                    // After the first pass, loop anims only repeat, so nothing new is needed once
                    // each loop anim has been handed out. With animLoop empty, this returns once
                    // every sequence anim has been handed out.
                    if(animSequenceList.size() == 0 && animLoopList.size() == 0)
                    {
                        return assetsAll;
                    }
                }
            }

            // Moves to the next ten-level block, where the same ending digits give the next
            // candidate levels.
            decadeStart += 10;
        }
    }

    /**
     * Finds the 1-based position of currentLevel among special levels, counted from startLevel
     * through currentLevel, and uses it to pick the anim. Positions up to animSequence.length
     * index that array directly; later positions wrap around animLoop. Example: sequence length 3,
     * loop [d,e] gives position 4 as d, 5 as e and 6 as d again. This needs specialWaveEndings,
     * animSequence and animLoop to be loaded unless forcedAnim is set.
     */
    public static String getWaveEventAnimName(int currentLevel)
    {
        if(forcedAnim != null)
            return forcedAnim;

        Object[] keys = specialWaveEndings.keyArray();

        int[] range = (int[])keys[0];

        int startLevel = range[0];

        ArrayList<Integer> endings = specialWaveEndings.get(range);


        int endingsBeforeSpecialLevelRange = LevelObjectivesInfo.countMatchingInRange(startLevel, currentLevel, endings);

        int endingsBeforeSpecialLevelRangeInTheSameDecade = 0;

        // Within one ten-level block, countMatchingInRange covers everything. Otherwise it stops
        // at startLevel's cap, and this adds the part of currentLevel's own block.
        if(!LevelObjectivesInfo.isSameDecade(startLevel, currentLevel))
        {
            endingsBeforeSpecialLevelRangeInTheSameDecade = LevelObjectivesInfo.countMatchingBeforeInDecade(currentLevel, endings);
        }

        // Example: start 23, endings [5], current 57 gives 1 (25) + 1 (55) + 2 (35, 45) = 4.
        int totalMatches = endingsBeforeSpecialLevelRange + endingsBeforeSpecialLevelRangeInTheSameDecade + LevelObjectivesInfo.countFullDecadeMatches(startLevel, currentLevel, endings);

        int animIndex = totalMatches;

        if(animIndex <= LevelObjectivesInfo.animSequence.length)
            return LevelObjectivesInfo.animSequence[animIndex -1];
        else
        {
            // Converts the position to a 0-based index into animLoop. Example: position 4 with a
            // sequence length of 3 gives 0.
            int loopPosition = animIndex - LevelObjectivesInfo.animSequence.length - 1;
            int animLoopIndex = loopPosition % LevelObjectivesInfo.animLoop.length;
            return LevelObjectivesInfo.animLoop[animLoopIndex];
        }

    }

    public static String getWaveEventAnimPath(int levelToCheck)
    {
        String animName = getWaveEventAnimName(levelToCheck);

        // Bundled anims resolve to the app image folder; all others resolve to the server asset
        // folder that addWaveEventAnimAssets and getServerAssetNames use.
        if(Utility.arrayContainsText(animsInApk, animName))
            return "Images/GameObjects/waveEventAnims/" + animName;
        else
            return "waveEventAnimServerAssets/" + animName;
    }

    public static DictionaryKeyValue<String, Float> getLevelAttributes()
    {
        return levelAttributes;
    }

    /**
     * Cycles through specialWaveCustomers by the level's position among special levels, using the
     * same count as getWaveEventAnimName.
     */
    public static SpecialWaveCustomerProperties getSpecialWaveCustomer(int currentLevel)
    {
        if(forcedCustomer != null)
        {
            for (int i = 0; i < LevelObjectivesInfo.specialWaveCustomers.size(); i++)
            {
                SpecialWaveCustomerProperties smoothCroissant = LevelObjectivesInfo.specialWaveCustomers.get(i);

                if(smoothCroissant.setName.equals(forcedCustomer))
                    return smoothCroissant;
            }

            return LevelObjectivesInfo.specialWaveCustomers.get(0);
        }

        Object[] keys = specialWaveEndings.keyArray();

        int[] range = (int[])keys[0];

        int startLevel = range[0];

        ArrayList<Integer> endings = specialWaveEndings.get(range);


        int endingsBeforeSpecialLevelRange = LevelObjectivesInfo.countMatchingInRange(startLevel, currentLevel, endings);

        int endingsBeforeSpecialLevelRangeInTheSameDecade = 0;

        if(!LevelObjectivesInfo.isSameDecade(startLevel, currentLevel))
        {
            endingsBeforeSpecialLevelRangeInTheSameDecade = LevelObjectivesInfo.countMatchingBeforeInDecade(currentLevel, endings);
        }

        int totalMatches = endingsBeforeSpecialLevelRange + endingsBeforeSpecialLevelRangeInTheSameDecade + LevelObjectivesInfo.countFullDecadeMatches(startLevel, currentLevel, endings);


        // Makes the 1-based position 0-based before wrapping. Example: with 3 customers, position
        // 1 gives 0, position 2 gives 1, and position 4 gives (4-1) % 3 = 0.
        int rem = (totalMatches - 1) % LevelObjectivesInfo.specialWaveCustomers.size();

        SpecialWaveCustomerProperties customer = LevelObjectivesInfo.specialWaveCustomers.get(rem);

        return customer;
    }

    public static boolean hasBonusLevelMusic()
    {
        return bonusMusicPaths.size() > 0;
    }

    /**
     * Reparses every setting and rebuilds most collections. With preserveSelection false it then
     * picks or clears the current objective for the current level.
     */
    public static void loadObjectives(boolean preserveSelection)
    {
        String content = null;

        try
        {
            // A failure here is printed and leaves content null, which sends the load to the
            // bundled file.
            content = Game.getRemoteConfigString("levelObjectives");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        JsonValue jsonData = null;

        // The bundled file wraps the settings under a levelObjectives key, while the remote string
        // is the settings object itself.
        if(Game.isRemoteConfigDisabled || content == null || content.equals(""))
        {
            FileHandle objectivesFile = AssetsBundleManager.resolveFile("jsonFiles/cafe/levelObjectives.json");

            JsonReader jsonReader = new JsonReader();

            JsonValue jsonValue = jsonReader.parse(objectivesFile);

            jsonData = jsonValue.get("levelObjectives");
        }
        else
        {
            JsonReader jr = new JsonReader();

            jsonData = jr.parse(content);
        }


        // When this key is absent, the enableByLevel table from an earlier load stays in effect.
        if (jsonData.get("enableObjectives") != null)
            loadEnableObjectives(jsonData.get("enableObjectives"));

        JsonValue enableObjectivesForNewUsersOnly = jsonData.get("onlyEnableObjectivesForNewUsers");

        if(enableObjectivesForNewUsersOnly != null)
        {
            LevelObjectivesInfo.onlyEnableForNewUsers = enableObjectivesForNewUsersOnly.asBoolean();

            // The cutoff is refreshed only when the key exists. Without the key,
            // onlyEnableForNewUsers becomes false and the cutoff is not consulted.
            LevelObjectivesInfo.newUserCutoff = PlatformService.getInstallVersionCode();
        }
        else
            LevelObjectivesInfo.onlyEnableForNewUsers = false;

        JsonValue specialWavesNode = jsonData.get("specialWaves");

        if(specialWavesNode != null)
        {
            // specialWaves must contain enable, levelsEndsWith, customerProperties, animSequence,
            // animLoop, animInAPK, blankAnimsList and levelAttributes. JsonValue.get returns null
            // for a missing key, and the conversion calls below would then throw a
            // NullPointerException.
            LevelObjectivesInfo.specialWavesEnabled = specialWavesNode.get("enable").asBoolean();

            // Fresh collections are needed because loadSpecialWaveCustomers and
            // loadSpecialWaveEndings only add entries and would otherwise pile up across reloads.
            LevelObjectivesInfo.specialWaveEndings = new DictionaryKeyValue<int[], ArrayList<Integer>>();

            LevelObjectivesInfo.specialWaveCustomers = new ArrayList<SpecialWaveCustomerProperties>();

            loadSpecialWaveEndings(specialWavesNode.get("levelsEndsWith"));

            loadSpecialWaveCustomers(specialWavesNode.get("customerProperties"));

            animSequence = specialWavesNode.get("animSequence").asStringArray();

            animLoop = specialWavesNode.get("animLoop").asStringArray();

            animsInApk = specialWavesNode.get("animInAPK").asStringArray();

            blankAnims = specialWavesNode.get("blankAnimsList").asStringArray();

            loadLevelAttributes(specialWavesNode.get("levelAttributes"));

            JsonValue bossOrders = specialWavesNode.get("bossOrdersLevelRange");

            if(bossOrders != null)
            {
                LevelObjectivesInfo.specialBossOrdersRange = new LevelRangeValue<String>("String", "6|6");

                LevelObjectivesInfo.specialBossOrdersRange.load(bossOrders);
            }
            else
                LevelObjectivesInfo.specialBossOrdersRange = new LevelRangeValue<String>("String", "6|6");

        }
        else
        {
            // Without specialWaves, all special-wave state is cleared, so isSpecialWaveForLevel
            // returns false unless forcedAnim is set and the level is enabled.
            LevelObjectivesInfo.specialBossOrdersRange = null;

            LevelObjectivesInfo.specialWavesEnabled = false;

            LevelObjectivesInfo.specialWaveEndings = null;

            LevelObjectivesInfo.specialWaveCustomers = null;

            LevelObjectivesInfo.animSequence = null;

            LevelObjectivesInfo.animLoop = null;

            LevelObjectivesInfo.animsInApk = null;

            LevelObjectivesInfo.levelAttributes = null;

            LevelObjectivesInfo.blankAnims = null;
        }


        // Unlike bossOrdersRange below, these two tables are only replaced when their key exists,
        // so they keep earlier values otherwise.
        JsonValue idleAnimationDurationByLevel = jsonData.get("idleAnimationDuration");

        if(idleAnimationDurationByLevel != null)
            LevelObjectivesInfo.loadIdleAnimationDurations(idleAnimationDurationByLevel);

        JsonValue showMiddleWave = jsonData.get("showMiddleWave");

        if(showMiddleWave != null)
            LevelObjectivesInfo.loadShowMiddleWave(showMiddleWave);

        JsonValue bossCust = jsonData.get("bossCustomers");

        if (bossCust != null)
        {
            LevelObjectivesInfo.bossCustomers = bossCust.asStringArray();
        }
        else
        {
            // Fall back to the default boss customers when the key is missing
            LevelObjectivesInfo.bossCustomers = LevelObjectivesInfo.getDefaultBossCustomers();
        }


        JsonValue bossOrders = jsonData.get("bossOrdersLevelRange");

        if(bossOrders != null)
        {
            LevelObjectivesInfo.bossOrdersRange = new LevelRangeValue<String>("String", "6|6");

            LevelObjectivesInfo.bossOrdersRange.load(bossOrders);
        }
        else
            LevelObjectivesInfo.bossOrdersRange = new LevelRangeValue<String>("String", "6|6");


        JsonValue specialTableFormation = jsonData.get("useSpecialTableFormation");

        // The value is read as text, so only "true" in any letter case sets the flag. An absent
        // key leaves the earlier value.
        if(specialTableFormation != null)
            LevelObjectivesInfo.useSpecialTableFormation = Boolean.parseBoolean(specialTableFormation.asString());


        // Rebuilt on each load. Example: "5,0" gives [5, 0]; an empty string gives an empty list.
        // Integer.parseInt rejects entries with spaces.
        LevelObjectivesInfo.bossCustomerLevelEndings = new ArrayList<Integer>();

        JsonValue value = jsonData.get("spawnBossCustomerApplyOnLevelsThatEndsWith");

        if(value != null)
        {
            String endings = value.asString();

            if(!endings.equals(""))
            {
                String[] temp = endings.split(",");

                for (int i = 0; i < temp.length; i++)
                {
                    LevelObjectivesInfo.bossCustomerLevelEndings.add(Integer.parseInt(temp[i]));
                }
            }
        }


        bonusMusicPaths = new ArrayList<String>();

        if(jsonData.has("bonusLevelMusicPaths"))
        {
            String[] tempMusicPaths = jsonData.get("bonusLevelMusicPaths").asStringArray();

            for(int i = 0; i < tempMusicPaths.length; i++)
            {
                String path = tempMusicPaths[i];

                // Skips paths with no internal file and paths already added.
                if( Gdx.files.internal(path).exists() && !bonusMusicPaths.contains(path))
                    bonusMusicPaths.add(path);
            }
        }


        if(jsonData.has("multipleWaves_normal"))
        {
            JsonValue multipleWaves = jsonData.get("multipleWaves_normal");

            // A section whose enable is false clears normalWaves, as a missing section does.
            normalWaves = null;
            if(multipleWaves.get("enable").asBoolean())
            {
                normalWaves = new DictionaryKeyValue<ArrayList<int[]>, String[]>();

                JsonIterator it = multipleWaves.iterator();

                while (it.hasNext())
                {
                    JsonValue child = it.next();

                    String wave = child.name;

                    // Only children whose name contains "set" are wave sets; siblings such as
                    // enable are skipped.
                    if(wave.contains("set"))
                    {
                        int[] endings = Utility.parseIntArray(child.get("applyOnLevelEndsWith").asString());

                        String[] waves = child.get("waves").asStringArray();

                        int[] levelRange;

                        if(child.has("levelRange"))
                            levelRange = Utility.parseRange(child.get("levelRange").asString());
                        else
                            levelRange = new int[]{1, Integer.MAX_VALUE};

                        ArrayList<int[]> key = new ArrayList<>();

                        key.add(levelRange);

                        key.add(endings);

                        normalWaves.put(key, waves);
                    }
                }
            }
        }
        else
            normalWaves = null;


        if(jsonData.has("multipleWaves_boss"))
        {
            JsonValue multipleWaves = jsonData.get("multipleWaves_boss");

            bossWaves = null;
            if(multipleWaves.get("enable").asBoolean())
            {
                bossWaves = new DictionaryKeyValue<ArrayList<int[]>, String[]>();

                JsonIterator it = multipleWaves.iterator();

                while (it.hasNext())
                {
                    JsonValue child = it.next();

                    String wave = child.name;

                    if(wave.contains("set"))
                    {
                        int[] endings = Utility.parseIntArray(child.get("applyOnLevelEndsWith").asString());

                        String[] waves = child.get("waves").asStringArray();

                        int[] levelRange;

                        if(child.has("levelRange"))
                            levelRange = Utility.parseRange(child.get("levelRange").asString());
                        else
                            levelRange = new int[]{1, Integer.MAX_VALUE};

                        ArrayList<int[]> key = new ArrayList<>();

                        key.add(levelRange);

                        key.add(endings);

                        bossWaves.put(key, waves);
                    }
                }
            }
        }
        else
            bossWaves = null;


        // Both flags default to false when their key is missing.
        allowFoodOrderBeforeMenu = jsonData.getBoolean("allowTakingFoodOrderBeforeReadingMenu", false);

        showObjectivesOnLoading = jsonData.getBoolean("showObjectivesOnLoadingScreen", false);

        objectives = new ArrayList<LevelObjective>();

        // The objectives key must be present; get returns null otherwise, and iterator() would
        // throw.
        JsonIterator it = jsonData.get("objectives").iterator();

        while (it.hasNext())
        {
            JsonValue child = it.next();

            LevelObjective objective = new LevelObjective(child);

            LevelObjectivesInfo.objectives.add(objective);
        }

        // With preserveSelection true, currentObjective keeps pointing at the object parsed by the
        // earlier load, not at an entry of the new objectives list.
        if (!preserveSelection)
        {
            if (isEnabledForCurrentLevel())
            {
                selectCurrentObjective();
            }
            else
            {
                currentObjective = null;

                currentObjectiveName = null;
            }
        }
    }

    /**
     * Returns -1 when objectives are off for the current level or none is selected.
     */
    public static int getNoOfCustomerWaves()
    {
        if(!LevelObjectivesInfo.isEnabledForCurrentLevel())
        {
            return -1;
        }
        else if(currentObjective != null)
        {
            return LevelObjectivesInfo.currentObjective.noOfCustomerWaves;
        }
        else
            return -1;
    }

    public static boolean isAutoOrderCustomer()
    {
        if(LevelObjectivesInfo.isEnabledForCurrentLevel() && currentObjective != null)
        {
            return currentObjective.autoOrderCustomer;
        }
        else
            return false;
    }

    public static boolean isAutoSitCustomer()
    {
        if(LevelObjectivesInfo.isEnabledForCurrentLevel() && currentObjective != null)
        {
            return currentObjective.autoSitCustomer;
        }
        else
            return false;
    }

    /**
     * Uses getWaveEventAnimName, so it has the same loading requirements.
     */
    public static boolean isBlankAnim(int levelToCheck)
    {
        String animName = getWaveEventAnimName(levelToCheck);

        return Utility.arrayMatches(blankAnims, animName, true);
    }

    /**
     * Matches blah's decimal text against the endings of bonusLevel objectives only. Example:
     * ending 5 matches 25, and ending 15 matches both 15 and 115. It returns false when objectives
     * have not been loaded.
     */
    public static boolean isBonusLevelEnding(int blah)
    {
        String levelAsString = blah + "";

        for(int i = 0; objectives != null && i < objectives.size(); i++)
        {
            LevelObjective objective = objectives.get(i);

            if(objective.objectiveType.equals("bonusLevel"))
            {
                ArrayList<Integer> endingWith = objective.applyOnLevelsEndingWith;

                for(int j = 0; endingWith != null && j < endingWith.size(); j++)
                {
                    if (levelAsString.endsWith(endingWith.get(j) + ""))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns false without a current objective, even for matching endings. Otherwise a level
     * whose text ends with a boss ending counts as special, and so does a special-wave level whose
     * assigned customer isFinalBoss.
     */
    public static boolean isSpecialWaveLevel(int currentLevel)
    {
        if(currentObjective == null)
            return false;

        String levelStr = currentLevel + "";

        for(int i = 0; bossCustomerLevelEndings != null && i < bossCustomerLevelEndings.size(); i++)
        {
            if(levelStr.endsWith(bossCustomerLevelEndings.get(i) + ""))
            {
                return true;
            }
        }


        if(isSpecialWaveForLevel(currentLevel))
        {
            SpecialWaveCustomerProperties specialWaveCustomer = LevelObjectivesInfo.getSpecialWaveCustomer(currentLevel);

            if(specialWaveCustomer.isFinalBoss())
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /** The current objective gives the level a time limit (levelTime for its range). */
    public static boolean isTimedLevel(int level)
    {
        // Checks levelTimeSeconds for null first, so an objective without a time table counts as
        // untimed.
        return currentObjective != null && currentObjective.levelTimeSeconds != null && currentObjective.getLevelTimeForCurrentLevel() > 0;
    }

    public static boolean isBonusLevel()
    {
        return LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.getCurrentObjective() != null && LevelObjectivesInfo.getCurrentObjective().objectiveType.equals("bonusLevel");
    }

    public static float getBaseCoinMultiplier()
    {
        if(currentObjective != null)
            return currentObjective.baseCoinMultiplier;

        return 1;
    }

    /**
     * Passes on the custom build flag or at 100 percent, then tests the thresholds from highest to
     * lowest. Because any rounded-up percent above 40 passes, the star checks only decide results
     * at or below 40. Example: 40.3 rounds up to 41 and passes; 35 passes only if it meets the
     * two-star or one-star percent.
     */
    public static boolean isLevelPassedThreshold()
    {
        if(Game.isCustomBuildEnabled)
            return true;


        // This is float division, so a zero target score gives infinity, which passes at the 100
        // check, or NaN when the bonus is also zero. Every comparison with NaN is false, and the
        // cast makes its ceiling 0.
        float percent = ScoreManager.getBonusScore() * 100f / ScoreManager.getTargetScore();

        int percentInt = (int)Math.ceil(percent);


        if (percent >= 100)
            return true;

        if(GamePlayInfo.isForceLevelClearing() && percent >= ForceLevelClearInfo.get3StarCompletionPercentage())
        {
            return true;
        }

        if(LevelObjectivesInfo.isAboveThreeStarPercent(percent))
            return true;

        if(percentInt > 60)
            return true;

        if(LevelObjectivesInfo.isAboveTwoStarPercent(percent))
            return true;

        if(percentInt > 40)
            return true;

        if(LevelObjectivesInfo.isAboveOneStarPercent(percent))
            return true;

        return false;
    }

    public static boolean isSpawnAndAutoSitCustomer()
    {
        if(LevelObjectivesInfo.isEnabledForCurrentLevel() && currentObjective != null)
        {
            return currentObjective.spawnAndAutoSitCustomer;
        }
        else
            return false;
    }

    /**
     * A level is special when it lies inside the stored range and its last digit is listed.
     * Example: 137 gives 7. The result is false when special waves are off, unloaded, or
     * objectives are disabled for the level.
     */
    public static boolean isSpecialWaveForLevel(int currentLevel)
    {
        if(forcedAnim != null && isEnabledForLevel(currentLevel))
            return true;

        if(!LevelObjectivesInfo.specialWavesEnabled)
            return false;

        if(LevelObjectivesInfo.specialWaveEndings == null)
            return false;

        if(!LevelObjectivesInfo.isEnabledForLevel(currentLevel))
            return false;

        if(forcedAnim != null)
            return true;

        String levelToCheckString = String.valueOf(currentLevel);

        // The last digit is taken from the decimal text.
        String levelToCheckLastDigitStr = String.valueOf(levelToCheckString.charAt(levelToCheckString.length() -1));

        int levelToCheckLastDigit = Integer.parseInt(levelToCheckLastDigitStr);

        Iterator<int[]> it = LevelObjectivesInfo.specialWaveEndings.iterator2();

        while (it.hasNext())
        {
            int[] range = it.next();

            ArrayList<Integer> endings = LevelObjectivesInfo.specialWaveEndings.get(range);

            if(currentLevel >= range[0] && currentLevel <= range[1])
            {
                if(endings.contains(levelToCheckLastDigit))
                {
                    return true;
                }
            }
        }

        return false;
    }

    public static float getWaitressMakingMachineMultiplier()
    {
        // Returns the objective's multiplier even when objectives are off for the level, and 1
        // only when no objective is selected.
        float data;

        if(currentObjective == null)
            data = 1;
        else
            data = currentObjective.waitressMakingMachineMultiplier;

        return data;
    }

    public static boolean isLimitPrimaryCustomersInQueue()
    {
        if(LevelObjectivesInfo.isEnabledForCurrentLevel() && currentObjective != null)
        {
            return currentObjective.limitPrimaryCustomersInQueue;
        }
        else
            return false;
    }

    /**
     * Maps both levels to (level/10)*10 + 1 and compares them. Example: 23 and 29 both give 21 and
     * match; 29 and 30 give 21 and 31 and do not.
     */
    public static boolean isSameDecade(int startLevel, int currentLevel)
    {
        int startLevelDecade = startLevel/10;
        startLevelDecade = startLevelDecade * 10 + 1;


        int currentLevelDecade = currentLevel/10;
        currentLevelDecade = currentLevelDecade * 10 + 1;

        if(startLevelDecade == currentLevelDecade)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Resets only these four fields; the special-wave, wave-set and music settings stay as loaded.
     */
    public static void clearObjectives()
    {
        enableByLevel = null;

        objectives = null;

        currentObjective = null;

        currentObjectiveName = null;
    }

    /**
     * Picks the objective for the current level. A matching preferredObjectiveType comes first,
     * then the first objective in list order with an ending that fits the level, then a random
     * objective that has no endings.
     */
    public static void selectCurrentObjective()
    {
        currentObjective = null;

        if(preferredObjectiveType != null)
        {
            for(int i = 0; i < objectives.size(); i++)
            {
                LevelObjective levelObjective = objectives.get(i);

                if(levelObjective.objectiveType.equals(preferredObjectiveType))
                {
                    currentObjective = objectives.get(i);
                    return;
                }
            }
        }


        ArrayList<LevelObjective> objectivesThatDoNotEndWith = new ArrayList<LevelObjective>();

        ArrayList<LevelObjective> objectivesThatEndWith = new ArrayList<LevelObjective>();

        for(int i = 0; i < objectives.size(); i++)
        {
            LevelObjective levelObjective = objectives.get(i);

            // Every objective must have a non-null applyOnLevelsEndingWith here, because size() is
            // called on it.
            if(levelObjective.applyOnLevelsEndingWith.size() > 0)
            {
                objectivesThatEndWith.add(levelObjective);
            }
            else
            {
                objectivesThatDoNotEndWith.add(levelObjective);
            }
        }

        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();

        String currentLevelStr = currentLevel + "";

        for(int i = 0; i < objectivesThatEndWith.size(); i++)
        {
            LevelObjective levelObjective = objectivesThatEndWith.get(i);

            boolean shouldBreak = false;

            for(int j = 0; j < levelObjective.applyOnLevelsEndingWith.size(); j++)
            {
                // The match is a text suffix, so an ending of 5 fits 25 and 105, and an ending of
                // 15 fits 115.
                if(currentLevelStr.endsWith("" + levelObjective.applyOnLevelsEndingWith.get(j)))
                {
                    currentObjective = levelObjective;

                    shouldBreak = true;

                    break;
                }
            }

            if(shouldBreak)
                break;
        }

        if(currentObjective == null)
        {
            // Drops the first objective of the previous type from the random pool, then clears the
            // name so the next call does not drop it again. Example: pool [A, B] with A last time
            // always picks B; a pool of just [A] leaves currentObjective null.
            if(currentObjectiveName != null)
            {
                for(int i = 0; i < objectivesThatDoNotEndWith.size(); i++)
                {
                    LevelObjective levelObjective = objectivesThatDoNotEndWith.get(i);

                    if(levelObjective.objectiveType.equals(currentObjectiveName))
                    {
                        objectivesThatDoNotEndWith.removeAt(i);

                        currentObjectiveName = null;
                    }
                }
            }

            if(objectivesThatDoNotEndWith.size() > 0)
            {
                // The result is used directly as an index, so it must fall below the pool size.
                int randomIndex = PlatformService.getRandomInt(0, objectivesThatDoNotEndWith.size());

                currentObjective = objectivesThatDoNotEndWith.get(randomIndex);
            }
        }
    }

    public static boolean isFoodOrderBeforeMenuAllowed()
    {
        // Combines the config flag with objectives being enabled for the current level and an
        // objective being selected.
        return LevelObjectivesInfo.isEnabledForCurrentLevel() &&  currentObjective != null && allowFoodOrderBeforeMenu;
    }

    /**
     * Builds enableByLevel from child nodes whose names, minus "level" and trimmed, are parsed
     * into an inclusive range and paired with the child's boolean value.
     */
    public static void loadEnableObjectives(JsonValue enableObjectivesJson)
    {
        LevelObjectivesInfo.enableByLevel = new DictionaryKeyValue<int[], Boolean>();

        JsonIterator it = enableObjectivesJson.iterator();

        while (it.hasNext())
        {
            JsonValue singleGroupNode = it.next();

            String name = singleGroupNode.name();

            Boolean value = singleGroupNode.asBoolean();

            name = name.replace("level", "").trim();

            int[] range = Utility.parseRange(name);

            LevelObjectivesInfo.enableByLevel.put(range, value);
        }
    }

    public static boolean isAboveOneStarPercent(float bonusScore)
    {
        if(LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.currentObjective != null)
        {
            // bonusScore is compared as a percent against the objective's one-star percent for the
            // current level; the two- and three-star checks below work the same way.
            return bonusScore >= LevelObjectivesInfo.currentObjective.getOneStarPercentForCurrentLevel();
        }
        else
            return false;
    }

    public static void loadIdleAnimationDurations(JsonValue idleAnimationDurationJson)
    {
        LevelObjectivesInfo.idleDurationByLevel = new DictionaryKeyValue<int[], Float>();

        JsonIterator it = idleAnimationDurationJson.iterator();

        while (it.hasNext())
        {
            JsonValue singleGroupNode = it.next();

            String name = singleGroupNode.name();

            Float value = singleGroupNode.asFloat();

            name = name.replace("level", "").trim();

            int[] range = Utility.parseRange(name);

            LevelObjectivesInfo.idleDurationByLevel.put(range, value);
        }
    }

    public static boolean isAboveTwoStarPercent(float bonusScore)
    {
        if(LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.currentObjective != null)
        {
            return bonusScore >= LevelObjectivesInfo.currentObjective.getTwoStarPercentForCurrentLevel();
        }
        else
            return false;
    }

    public static void loadShowMiddleWave(JsonValue showMiddleWaveNode)
    {
        LevelObjectivesInfo.showMiddleWaveByLevel = new DictionaryKeyValue<int[], Boolean>();

        JsonIterator it = showMiddleWaveNode.iterator();

        while (it.hasNext())
        {
            JsonValue singleGroupNode = it.next();

            String name = singleGroupNode.name();

            Boolean value = singleGroupNode.asBoolean();

            name = name.replace("level", "").trim();

            int[] range = Utility.parseRange(name);

            LevelObjectivesInfo.showMiddleWaveByLevel.put(range, value);
        }
    }

    public static boolean isAboveThreeStarPercent(float bonusScore)
    {
        if(LevelObjectivesInfo.isEnabledForCurrentLevel() && LevelObjectivesInfo.currentObjective != null)
        {
            return bonusScore >= LevelObjectivesInfo.currentObjective.getThreeStarPercentForCurrentLevel();
        }
        else
            return false;
    }

    /**
     * Stores every child's name with its float value; the map is replaced, not merged, on each
     * load.
     */
    public static void loadLevelAttributes(JsonValue jsonValue)
    {
        LevelObjectivesInfo.levelAttributes = new DictionaryKeyValue<String, Float>();

        JsonIterator it = jsonValue.iterator();

        while (it.hasNext())
        {
            JsonValue singleNode = it.next();

            LevelObjectivesInfo.levelAttributes.put(singleNode.name, singleNode.asFloat());
        }
    }

    public static void updateCurrentObjectiveName()
    {
        if(currentObjective != null)
        {
            currentObjectiveName = currentObjective.objectiveType;
        }
        else
            currentObjectiveName = null;
    }

    /**
     * Appends to the list, so loadObjectives creates an empty list before calling this.
     */
    public static void loadSpecialWaveCustomers(JsonValue jsonValue)
    {
        JsonIterator it = jsonValue.iterator();

        while (it.hasNext())
        {
            JsonValue singleNode = it.next();

            SpecialWaveCustomerProperties specialWaveCustomer = new SpecialWaveCustomerProperties(singleNode);

            LevelObjectivesInfo.specialWaveCustomers.add(specialWaveCustomer);
        }
    }

    public static boolean isCustomersSnapToQueue()
    {
        if(LevelObjectivesInfo.isEnabledForCurrentLevel() && currentObjective != null)
        {
            return currentObjective.customersSnapToQueue;
        }
        else
            return false;
    }

    /**
     * Reads only the first child: its name, minus "level", gives the range, and its text is a
     * comma-separated list of last digits.
     */
    public static void loadSpecialWaveEndings(JsonValue jsonValue)
    {
        JsonValue singleGroupNode = jsonValue.get(0);

        String name = singleGroupNode.name();

        String endingWith = singleGroupNode.asString();

        name = name.replace("level", "").trim();

        int[] range = Utility.parseRange(name);

        LevelObjectivesInfo.specialWaveEndings.put(range, Utility.parseCommaIntList(endingWith));
    }

    public static Boolean isEnabledForCurrentLevel()
    {
        return LevelObjectivesInfo.isEnabledForLevel(LevelInfo.getCurrentLevel().getLevelNumber());
    }

    public static boolean isShowMiddleWaveForLevel()
    {
        // Returns the value of the first range holding the current level, and false when the table
        // is unset or nothing matches.
        int currentLevelPurchased = LevelInfo.getCurrentLevel().getLevelNumber();

        if(LevelObjectivesInfo.showMiddleWaveByLevel == null)
            return false;

        Iterator<int[]> it = LevelObjectivesInfo.showMiddleWaveByLevel.iterator2();

        while (it.hasNext())
        {
            int[] range = it.next();

            Boolean value = LevelObjectivesInfo.showMiddleWaveByLevel.get(range);

            if(currentLevelPurchased >= range[0] && currentLevelPurchased <= range[1])
                return value;
        }

        return false;
    }

    public static Boolean isEnabledForLevel(int level)
    {
        if(LevelObjectivesInfo.enableByLevel == null)
        {
            return false;
        }

        // With the new-users flag set, objectives stay off for every level when the install
        // version code is 252 or lower.
        if(LevelObjectivesInfo.onlyEnableForNewUsers && LevelObjectivesInfo.newUserCutoff <= 252)
        {
            return false;
        }

        Iterator<int[]> it = LevelObjectivesInfo.enableByLevel.iterator2();

        while (it.hasNext())
        {
            int[] range = it.next();

            Boolean value = LevelObjectivesInfo.enableByLevel.get(range);

            if(level >= range[0] && level <= range[1])
                return value;
        }

        return false;
    }

    public static boolean shouldShowObjectivesOnLoading()
    {
        return LevelObjectivesInfo.isEnabledForCurrentLevel() && currentObjective != null && showObjectivesOnLoading;
    }

    public static ArrayList<String> getBossCustomerImagePaths()
    {
        ArrayList<String> list = new ArrayList<String>();

        // Each boss customer name is prefixed with the boss image folder.
        for(int i = 0; i < LevelObjectivesInfo.bossCustomers.length; i++)
            list.add("Images/GameObjects/BossCustomer/" +  LevelObjectivesInfo.bossCustomers[i]);

        return list;
    }

    public static boolean isShowWaveAnimation()
    {
        if(LevelObjectivesInfo.isEnabledForCurrentLevel() && currentObjective != null)
        {
            return currentObjective.showWaveAnimation;
        }
        else
            return false;
    }

    public static boolean isForceOneRoundOfCustomers()
    {
        if(LevelObjectivesInfo.isEnabledForCurrentLevel() && currentObjective != null)
        {
            return currentObjective.forceOneRoundOfCustomers;
        }
        else
            return false;
    }

    public static boolean isSpawnCustomersAccToTables()
    {
        if(LevelObjectivesInfo.isEnabledForCurrentLevel() && currentObjective != null)
        {
            return currentObjective.spawnCustomersAccToTables;
        }
        else
            return false;
    }

    /**
     * Lists server anim names for special levels from the current level through
     * noOfLevelsToPreload levels ahead, inclusive. Example: level 40 with 5 levels to preload
     * checks 40 through 45. A path such as waveEventAnimServerAssets/x becomes
     * waveEventAnimServerAssets_x.
     */
    public static ArrayList<String> getServerAssetNames()
    {
        ArrayList<String> assets = new ArrayList<String>();

        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();

        int startLevel = currentLevel;

        int endLevel = startLevel + LevelRangeAssets.noOfLevelsToPreload;

        int levelToCheck = startLevel;

        while (levelToCheck <= endLevel)
        {
            if(LevelObjectivesInfo.isSpecialWaveForLevel(levelToCheck))
            {
                String animPath = LevelObjectivesInfo.getWaveEventAnimPath(levelToCheck);

                if(!animPath.contains("Images/GameObjects"))
                {
                    // anims outside the bundled image folder come from server assets
                    animPath = animPath.replace("/", "_");

                    assets.add(animPath);
                }
            }

            levelToCheck++;
        }

        return assets;
    }

    public static String getRandomBonusMusicPath()
    {
        if(hasBonusLevelMusic())
        {
            int index = PlatformService.getRandomInt(0, bonusMusicPaths.size());

            return bonusMusicPaths.get(index);
        }
        else
            return null;
    }

    public static String getBossOrdersRangeValue()
    {
        LevelRangeValue<String> levelRangeValue = bossOrdersRange;

        return (String) levelRangeValue.getValue();
    }

    /**
     * Returns keys of assetDictionary that contain the wave-event folder name but are not in
     * getServerAssetNames. Comparison is by exact string, so only keys in that underscore form
     * count as still required.
     */
    public static ArrayList<String> getUnusedWaveEventAssets(ConcurrentObjectMap assetDictionary)
    {
        ArrayList<String> activeAnims = new ArrayList<String>();

        Object[] keys = assetDictionary.keyArray();

        for(int i = 0; i < keys.length; i++)
        {
            String key = (String) keys[i];

            if(key.contains("waveEventAnimServerAssets"))
                activeAnims.add(key);
        }

        ArrayList<String> requiredAssets = getServerAssetNames();

        for(int i = 0; i < activeAnims.size(); i++)
        {
            if(requiredAssets.contains(activeAnims.get(i)))
            {
                activeAnims.removeAt(i);
                // Steps back so the element that shifted into index i is checked next.
                i--;
            }
        }

        return activeAnims;
    }

    public static float getChefCookSpeedMultiplier()
    {
        float data;

        // Falls back to 1 when objectives are off for the level or no objective is selected.
        if(!LevelObjectivesInfo.isEnabledForCurrentLevel())
            data = 1;
        else if(currentObjective == null)
            data = 1;
        else
            data = LevelObjectivesInfo.currentObjective.chefCookSpeedMultiplier;

        return data;
    }

    public static LevelObjective getCurrentObjective()
    {
        return currentObjective;
    }

    /**
     * Builds the ten names BossCustomer1 through BossCustomer10, used when bossCustomers is absent
     * from the config.
     */
    public static String[] getDefaultBossCustomers()
    {
        String[] bossCustomers = new String[10];

        for (int i = 0; i < bossCustomers.length; i++)
        {
            bossCustomers[i] = "BossCustomer" + (i + 1);
        }

        return bossCustomers;
    }

    public static float getIdleAnimationDuration()
    {
        int currentLevelPurchased = LevelInfo.getCurrentLevel().getLevelNumber();

        if(LevelObjectivesInfo.idleDurationByLevel == null)
            return 1;

        Iterator<int[]> it = LevelObjectivesInfo.idleDurationByLevel.iterator2();

        while (it.hasNext())
        {
            int[] range = it.next();

            float value = LevelObjectivesInfo.idleDurationByLevel.get(range);

            if(currentLevelPurchased >= range[0] && currentLevelPurchased <= range[1])
                return value;
        }

        return 1;
    }

    /**
     * Returns a per-range value from the objective's maxNoOfFoodsPerCustomer, or 2 when there is
     * no objective, no table or no range holding the level. A type containing "double" selects
     * index 1, one containing "triple" selects index 2 and overrides the first, and any other type
     * selects 0. Example: data [1,2,3] with a triple type gives 3.
     */
    public static int getLevelMultiplier(String type, int level)
    {
        int defaultData = 2;

        if(LevelObjectivesInfo.currentObjective == null)
            return defaultData;

        DictionaryKeyValue<int[], int[]> values = LevelObjectivesInfo.currentObjective.maxNoOfFoodsPerCustomer;

        if(values == null)
            return defaultData;

        Iterator<int[]> it = values.iterator2();

        while (it.hasNext())
        {
            int[] range = it.next();

            if(level >= range[0] && level <= range[1])
            {
                int[] data = LevelObjectivesInfo.currentObjective.maxNoOfFoodsPerCustomer.get(range);

                int index = 0;

                if(type.contains("double"))
                    index = 1;

                if(type.contains("triple"))
                    index = 2;

                int multiplier = data[index];

                return multiplier;
            }
        }

        return defaultData;
    }

    public static float getMiddleSpawnDelayFor2ndWave()
    {
        float data;

        if(LevelObjectivesInfo.currentObjective == null)
            data = 7;
        else
            data = LevelObjectivesInfo.currentObjective.middleSpawnDelayFor2ndWave;

        return data;
    }

    /**
     * Returns the waves of the first key, in keyArray order, whose inclusive range holds the
     * current level and whose digits include its last digit. It returns null when boss wave sets
     * are disabled, missing or unmatched.
     */
    public static String[] getBossWaveForLevel()
    {
        if(bossWaves == null)
            return null;

        int level = LevelInfo.getCurrentLevel().getLevelNumber();


        // Takes the last character of the decimal text. Example: 137 gives 7.
        String lastDigitStr = String.valueOf(level).substring(String.valueOf(level).length() - 1);
        int lastDigit = Integer.parseInt(lastDigitStr);

        Object[] keys = bossWaves.keyArray();

        for (int i = 0; i < keys.length; i++)
        {
            ArrayList<int[]> key = (ArrayList<int[]>)keys[i];

            int[] range = key.get(0);

            int[] endings = key.get(1);

            if(level >= range[0] && level <= range[1])
            {
                for(int j = 0; j < endings.length; j++)
                {
                    if(lastDigit == endings[j])
                    {
                        return bossWaves.get(key);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same lookup as getBossWaveForLevel, applied to the normal wave sets.
     */
    public static String[] getNormalWaveForLevel()
    {
        if(normalWaves == null)
            return null;

        int level = LevelInfo.getCurrentLevel().getLevelNumber();


        String lastDigitStr = String.valueOf(level).substring(String.valueOf(level).length() - 1);
        int lastDigit = Integer.parseInt(lastDigitStr);

        Object[] keys = normalWaves.keyArray();

        for (int i = 0; i < keys.length; i++)
        {
            ArrayList<int[]> key = (ArrayList<int[]>)keys[i];

            int[] range = key.get(0);

            int[] endings = key.get(1);

            if(level >= range[0] && level <= range[1])
            {
                for(int j = 0; j < endings.length; j++)
                {
                    if(lastDigit == endings[j])
                    {
                        return LevelObjectivesInfo.normalWaves.get(key);
                    }
                }
            }
        }

        return null;
    }
}
