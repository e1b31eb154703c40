package com.taltavik.newgameproject.cafe;

import com.taltavik.newgameproject.Game;

public class CafeFoodInfo {
    public int category;
    public String name;
    public String description;
    public float price;
    public float makeTime;
    public int level;
    public float scale;

    public String texturePath;

    public String soundName;
    public boolean unlocked;
    /** Skin variant, container skeleton name and eat animation of a dish that has its own container (the wonder dish). */
    public int variant;
    public String containerName;
    public String eatAnimation;


    public static String[] remoteFoods;

    // Checks the remotely configured list first, then the built-in defaults
    public static boolean isKnownFood(String query) {
        // Fetched lazily. If the remote lookup returns null, it is asked again on the next call.
        if (remoteFoods == null) remoteFoods = Game.parseJsonStringArray("waitressMakingFoodsFromRemote");
        for (int i = 0; remoteFoods != null && i < remoteFoods.length; ++i) {
            // Matching is exact and case-sensitive. The built-in list below is checked after the
            // remote one.
            if (remoteFoods[i].equals(query)) return true;
        }
        for (int i = 0; i < defaultFoods.length; ++i) {
            if (defaultFoods[i].equals(query)) return true;
        }
        return false;
    }

    public static final String[] defaultFoods = {"cottonCandy", "cupcake", "iceCream", "jelly", "muffins", "pancake", "pinkPastry", "puff", "shawrma", "starCake", "waffle", "yellowpudding"};



    @Override
    public String toString() {
        return name;
    }
}
