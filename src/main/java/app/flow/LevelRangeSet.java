/*
 * Reads one level-range asset entry from JSON. Its type picks the sequence key, and its pool size
 * comes from defaults and override keys. The set's first level is found from its place among
 * levelData.entries.
 */
package app.flow;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameMathUtils;

import java.util.Arrays;

public class LevelRangeSet
{
    public String type;
    public int typeIndex;
    public String[] sequence;
    public boolean inAPK;
    public int rangeStart;
    public int rangeLength;
    public int rangeIndex;
    public int customerCount;
    public boolean random;
    public LevelRangeAsset levelData;
    public int poolSize;
    public int[] formationPool;

    public LevelRangeSet(int typeIndex, JsonValue levelRangeAssetsJson, String type, LevelRangeAsset assetData)
    {
        this.levelData = assetData;
        this.type = type;
        this.typeIndex = typeIndex;
        inAPK = levelRangeAssetsJson.getBoolean("inAPK", false);


        // Pool size defaults to 30 for "bg" and to -1 otherwise; tablePool and then formationPool
        // override it in that order, so the later key wins.
        if (type.equals("bg")) {
            poolSize = levelRangeAssetsJson.getInt("poolSize", 30);
        } else {
            this.poolSize = levelRangeAssetsJson.getInt("poolSize", -1);
        }


        if(levelRangeAssetsJson.has("tablePool")){
            poolSize = levelRangeAssetsJson.getInt("tablePool");
        }

        if(levelRangeAssetsJson.has("formationPool")){
            formationPool = GameMathUtils.parseIntRange(levelRangeAssetsJson.getString("formationPool"));
            // Example: a formationPool parsed to {3, 7} gives poolSize 7 - 3 + 1 = 5.
            poolSize = formationPool[1] - formationPool[0] + 1;
        }


        // Foods use a quarter of the pool with integer division, so 10 becomes 2; the default -1
        // is left as it is.
        if(type.equals("foods") && poolSize > 0) {
            poolSize = poolSize / 4;
        }


        random = levelRangeAssetsJson.getBoolean("random",false);
        customerCount = levelRangeAssetsJson.getInt("customerCount", 1);

        String sequenceName = getSequenceKey(type);
        if (sequenceName != null && levelRangeAssetsJson.has(sequenceName)) {
            JsonValue secNode = levelRangeAssetsJson.get(sequenceName);
            sequence =secNode.asStringArray();
        }


    }

    /**
     * Adds the rangeLength of every entry before this one to minLevel - 1 and returns one past the
     * sum: minLevel 1 with earlier lengths 10 and 5 gives 16. If this set is not in entries, all
     * lengths are summed.
     */
    public int getStartIndex(){
        int start = levelData.minLevel - 1;
        for(int i = 0;i<levelData.entries.size();i++){
            LevelRangeSet range = (LevelRangeSet) levelData.entries.get(i);
            if(range == this){
                break;
            }
            start = range.rangeLength + start;
        }
        return start + 1;
    }

    public String getAssetGroup(){
        return inAPK ? "levelRangeAssets" : "levelRangeServerAssets";
    }


    /**
     * Unknown types return null, which leaves sequence null in the constructor.
     */
    public final String getSequenceKey(String type) {
        switch (type) {

            case "bg":
                return "bgSequence";
            case "foods":
                return "foodSequence";
            case "music":
                return "musicSequence";
            case "tableTheme":
                return "tableSequence";
            case "tableFormation":
                return "formationSequence";

        }
        return null;
    }


    @Override
    public String toString() {
        return "LevelRangeSet{" +
                "type='" + type + '\'' +
                ", customerCount=" + customerCount +
                ", random=" + random +
                ", inAPK=" + inAPK +
                ", sequence=" + Arrays.toString(sequence) +
                ", poolSize=" + poolSize +
                ", formationPool=" + Arrays.toString(formationPool) + "}";
    }


}
