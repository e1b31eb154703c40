/*
 * Builds one asset range entry of a level range from its JSON node, deriving a pool size and an
 * optional sequence array from type-specific keys. The owning LevelRangeAssetValue lists its sets
 * in order, and getStartIndex walks that list so each set starts right after the asset counts of
 * the sets before it.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;

import java.util.Arrays;

public class LevelRangeSet
{
    public int baseIndex;
    public int assetStartOffset;
    public int assetCount;
    public int index;
    public boolean inAPK;
    public String type;
    public LevelRangeAssetValue owner;
    public String[] sequence;
    public int poolSize;
    public int[] formationPool;
    public boolean random;
    public int customerCount;

    public LevelRangeSet(int index, JsonValue jsonValue, String type, LevelRangeAssetValue owner)
    {
        this.owner = owner;
        this.type = type;
        this.index = index;
        inAPK = jsonValue.getBoolean("inAPK", false);

        // The default pool size is 30 for "bg" and -1 otherwise. A "tablePool" key then overrides
        // either one, and a "formationPool" range overrides that in turn.
        if (type.equals("bg"))
        {
            poolSize = jsonValue.getInt("poolSize", 30);
        } else
        {
            poolSize = jsonValue.getInt("poolSize", -1);
        }
        if (jsonValue.has("tablePool"))
        {
            poolSize = jsonValue.getInt("tablePool");
        }

        if (jsonValue.has("formationPool"))
        {
            formationPool = Utility.parseIntRange(jsonValue.getString("formationPool"));
            // The range is counted inclusively: a parsed range of 3 to 10 gives a pool size of 8.
            poolSize = formationPool[1] - formationPool[0] + 1;
        }
        // Only a positive size is quartered, using integer division, so 10 becomes 2 while -1
        // stays -1.
        if (type.equals("foods") && poolSize > 0)
        {
            poolSize = poolSize / 4;
        }
        random = jsonValue.getBoolean("random", false);
        customerCount = jsonValue.getInt("customerCount", 1);
        // Types with no sequence key get null here, so sequence stays null for them.
        String key = getSequenceKey(type);
        if (key != null && jsonValue.has(key))
        {
            sequence = jsonValue.get(key).asStringArray();
        }

    }

    /**
     * Sums assetCount over the sets listed before this one, starting from minLevel - 1. With
     * minLevel 10 and two earlier sets of 3 and 2 assets, this returns 15.
     */
    public int getStartIndex()
    {
        int previousEnd = owner.minLevel - 1;
        for (int j = 0; j < owner.sets.size(); j++)
        {
            LevelRangeSet set = (LevelRangeSet) owner.sets.get(j);
            if (set == this)
            {
                break;
            }
            previousEnd += set.assetCount;
        }
        return previousEnd + 1;
    }

    public String getAssetKey()
    {
        return inAPK ? "levelRangeAssets" : "levelRangeServerAssets";
    }

    public final String getSequenceKey(String type)
    {
        switch (type)
        {
            case "bg":
                return "bgSequence";
            case "tableTheme":
                return "tableSequence";
            case "tableFormation":
                return "formationSequence";
            case "music":
                return "musicSequence";
            case "foods":
                return "foodSequence";
            default:
                return null;
        }
    }

    @Override
    public String toString()
    {
        return "LevelRangeSet{" +
                "type='" + type + '\'' +
                ", customerCount=" + customerCount +
                ", random=" + random +
                ", inAPK=" + inAPK +
                ", sequence=" + Arrays.toString(sequence) +
                ", poolSize=" + poolSize +
                ", formationPool=" + Arrays.toString(formationPool) +
                '}';
    }

}
