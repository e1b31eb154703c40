package tutorial;

import com.taltavik.newgameproject.GameConfig;

public class FoodDefinition
{

    public String name;        // Key of the food in food.json
    public int cost;           // Nominal value
    public String produceType;
    public String cookingType;
    public String consumeType; // "eat" | "drink"
    public float scale;        // Base draw scale
    public float producingTime;// Time needed to produce this food; -1 when not set
    public boolean forceSideTable; // Food that goes on the side table
    public int index;          // Position in food.json, used to compare foods when picking a random one
    public float chefTableScale;

    public static final String[] defaultFoodNames =
            {
                    "cottonCandy", "cupcake","iceCream","jelly","muffins","pancake", "pinkPastry",	"puff","shawrma",
                    "starCake" ,"waffle","yellowpudding"
            };

    public static String[] remoteFoodNames;

    /**
     * Remote names are parsed on the first call and then cached. If parsing yields null, it is
     * retried on every call. A name in either the remote or the default list counts as known.
     */
    public static boolean isKnownFood(String foodName)
    {
        if(remoteFoodNames == null)
        {
            remoteFoodNames = GameConfig.parseStringArray("waitressMakingFoodsFromRemote");
        }

        // The null guard lets the default list still be checked when no remote list exists.
        for(int i = 0; remoteFoodNames!=null && i < remoteFoodNames.length; i++)
        {
            if(remoteFoodNames[i].equals(foodName))
            {
                return true;
            }
        }

        for(int i = 0; i < defaultFoodNames.length; i++)
        {
            if(defaultFoodNames[i].equals(foodName))
            {
                return true;
            }
        }
        return false;
    }

    public String toString()
    {
        return name;
    }
}
