/*
 * Per-level settings for the matching minigame, loaded from JSON into the static configs list.
 * loadConfigs prefers the remote minigamesInfo string and falls back to a bundled file. Each child
 * of matchingGame names a level range and becomes one config. findForLevel then picks the config
 * whose range holds a given level, and it needs loadConfigs to have run first.
 */
package app.minigame.match;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.newgameproject.GameConfig;
import app.bundles.AssetBundleManager;
import app.shop.TimeFormat;
import util.ObjectList;

public class MatchGameConfig {

    public int gridCols;
    public int gridRows;
    public boolean countMoveOnWrong;
    public int cardGap;
    public float cardScale;
    public int timeLimit;
    public int maxMoves;
    public final int[] levelRange;
    public int uniqueItems;

    public static ObjectList configs;

    public MatchGameConfig(JsonValue child, int[] levels) {

        this.levelRange = levels;

        // gridSize is written as columns x rows, so "4x3" gives 4 columns and 3 rows. A string
        // without an x fails on split[1].
        String gridSize = child.getString("gridSize", "2x2");
        String[] split = gridSize.split("x");
        gridCols = Integer.parseInt(split[0]);
        gridRows = Integer.parseInt(split[1]);
        countMoveOnWrong = child.getBoolean("countMoveOnIncorrectMatch", false);
        cardGap = child.getInt("cardGap", 180);
        cardScale = child.getFloat("cardScale", 1);
        // The parsed time is divided by 1000 and truncated to an int.
        timeLimit = (int) (TimeFormat.parseDuration(child.getString("time", "2m")) / 1000);
        maxMoves = child.getInt("moves", 10);
        uniqueItems = child.getInt("noOfUniqueItems", 3);


    }

    public static MatchGameConfig findForLevel(int l) {
        // The first config whose inclusive range holds l wins. Otherwise the first config is the
        // fallback, so the list must not be empty.
        for (int i = 0; i < configs.size(); i++) {
            MatchGameConfig cnf = (MatchGameConfig) configs.get(i);
            if (l >= cnf.levelRange[0] && l <= cnf.levelRange[1]) {
                return cnf;
            }
        }
        return (MatchGameConfig) configs.get(0);
    }

    public static void loadConfigs() {
        String memoryJson = null;
        try {
            // A failed remote read is printed and treated as no value.
            memoryJson = GameConfig.getRemoteString("minigamesInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remote JSON is used only when remote config is enabled and the string is non-empty. The
        // remote root must hold matchingGame directly, while the bundled file nests it under
        // minigamesInfo.
        JsonValue o = GameConfig.remoteConfigDisabled == false && memoryJson != null && !memoryJson.equals("") ?
                new JsonReader().parse(memoryJson) : new JsonReader().parse(AssetBundleManager.resolveAssetFile("jsonFiles/cafe/minigamesInfo.json")).get("minigamesInfo");
        // Each call replaces the whole list.
        configs = new ObjectList();

        JsonValue.JsonIterator it = o.get("matchingGame").iterator();


        while (it.hasNext()) {
            JsonValue child = it.next();

            // The word levels is stripped from the child name and the rest is trimmed.
            // parseIntRange must return at least two values, which findForLevel uses as inclusive
            // bounds.
            String a = child.name.replace("levels", "").trim();

            int[] levels =GameMathUtils.parseIntRange(a);
            MatchGameConfig mc = new MatchGameConfig(child, levels);
            configs.add(mc);
        }
    }
}
