/*
 * Describes drink boosters: a food name, a booster id, a coin cost and a container animation id,
 * where both ids come from PlatformService.stringToId. An entry is read from a JSON object or
 * filled in by hand. buildBoosterList rebuilds the static boosterList in three stages: twelve
 * fixed drinks costing 1200 each, then any boosters the current level defines, and finally, during
 * ViewGameplay2, defaults for cafe drink names that have no known drink id. No stage removes
 * duplicates, so one food name can appear more than once.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class QuickShopDrinkBoosterNames {
    public String foodName;
    public int boosterId;
    public int cost;
    public int containerAnim;

    /**
     * Rebuilt from scratch by buildBoosterList. It stays null until that method has run.
     */
    public static ArrayList<QuickShopDrinkBoosterNames> boosterList;

    /**
     * The entry's own key becomes the food name. The boosterID, cost and doubleContainerAnim
     * children must all be present, since JsonValue.get returns null for a missing child and the
     * conversion would then throw.
     */
    public QuickShopDrinkBoosterNames(JsonValue object) {
        foodName = object.name;
        boosterId = PlatformService.stringToId(object.get("boosterID").asString());
        cost = object.get("cost").asInt();
        containerAnim = PlatformService.stringToId(object.get("doubleContainerAnim").asString());
    }


    /**
     * Replaces any earlier list. A current level must be set, because its index selects the
     * level-specific boosters.
     */
    public static void buildBoosterList() {
        boosterList = new ArrayList();
        // Each fixed entry follows one pattern: the booster id comes from "double" plus the drink
        // name, the cost is 1200, and the animation id comes from the drink name plus
        // "Container2".
        QuickShopDrinkBoosterNames b0 = new QuickShopDrinkBoosterNames();
        b0.boosterId = PlatformService.stringToId("doubleCola");
        b0.foodName = "cola";
        b0.cost = 1200;
        b0.containerAnim = PlatformService.stringToId("colaContainer2");
        boosterList.add(b0);

        QuickShopDrinkBoosterNames b1 = new QuickShopDrinkBoosterNames();
        b1.boosterId = PlatformService.stringToId("doubleJuice");
        b1.foodName = "juice";
        b1.cost = 1200;
        b1.containerAnim = PlatformService.stringToId("juiceContainer2");
        boosterList.add(b1);

        QuickShopDrinkBoosterNames b2 = new QuickShopDrinkBoosterNames();
        b2.boosterId = PlatformService.stringToId("doubleCoffee");
        b2.foodName = "coffee";
        b2.cost = 1200;
        b2.containerAnim = PlatformService.stringToId("coffeeContainer2");
        boosterList.add(b2);

        QuickShopDrinkBoosterNames b3 = new QuickShopDrinkBoosterNames();
        b3.boosterId = PlatformService.stringToId("doubleBlueberryShake");
        b3.foodName = "blueBerryShake";
        b3.cost = 1200;
        b3.containerAnim = PlatformService.stringToId("blueBerryShakeContainer2");
        boosterList.add(b3);

        QuickShopDrinkBoosterNames b4 = new QuickShopDrinkBoosterNames();
        b4.boosterId = PlatformService.stringToId("doubleMilkShake");
        b4.foodName = "milkshake";
        b4.cost = 1200;
        b4.containerAnim = PlatformService.stringToId("milkShakeContainer2");
        boosterList.add(b4);

        QuickShopDrinkBoosterNames b5 = new QuickShopDrinkBoosterNames();
        b5.boosterId = PlatformService.stringToId("doubleChocolateShake");
        b5.foodName = "chocolateShake";
        b5.cost = 1200;
        b5.containerAnim = PlatformService.stringToId("chocolateShakeContainer2");
        boosterList.add(b5);

        QuickShopDrinkBoosterNames b6 = new QuickShopDrinkBoosterNames();
        b6.boosterId = PlatformService.stringToId("doubleIceTea");
        b6.foodName = "iceTea";
        b6.cost = 1200;
        b6.containerAnim = PlatformService.stringToId("iceTeaContainer2");
        boosterList.add(b6);

        QuickShopDrinkBoosterNames b7 = new QuickShopDrinkBoosterNames();
        b7.boosterId = PlatformService.stringToId("doubleLemonade");
        b7.foodName = "lemonade";
        b7.cost = 1200;
        b7.containerAnim = PlatformService.stringToId("lemonadeContainer2");
        boosterList.add(b7);

        QuickShopDrinkBoosterNames b8 = new QuickShopDrinkBoosterNames();
        b8.boosterId = PlatformService.stringToId("doubleMangoShake");
        b8.foodName = "mangoShake";
        b8.cost = 1200;
        b8.containerAnim = PlatformService.stringToId("mangoShakeContainer2");
        boosterList.add(b8);

        QuickShopDrinkBoosterNames b9 = new QuickShopDrinkBoosterNames();
        b9.boosterId = PlatformService.stringToId("doubleOrangeShake");
        b9.foodName = "orangeShake";
        b9.cost = 1200;
        b9.containerAnim = PlatformService.stringToId("orangeShakeContainer2");
        boosterList.add(b9);

        QuickShopDrinkBoosterNames b10 = new QuickShopDrinkBoosterNames();
        b10.boosterId = PlatformService.stringToId("doubleSoup");
        b10.foodName = "soup";
        b10.cost = 1200;
        b10.containerAnim = PlatformService.stringToId("soupContainer2");
        boosterList.add(b10);

        QuickShopDrinkBoosterNames b11 = new QuickShopDrinkBoosterNames();
        b11.boosterId = PlatformService.stringToId("doubleStrawberryShake");
        b11.foodName = "strawberryShake";
        b11.cost = 1200;
        b11.containerAnim = PlatformService.stringToId("strawberryShakeContainer2");
        boosterList.add(b11);

        // boosters defined for the current level
        int level = LevelInfo.getCurrentLevel().getIndex();
        // Level entries are appended after the fixed ones, cast unchecked to this type. A null
        // result adds nothing.
        ArrayList quickShopDrinkBoosterNames = GameObjectInfo.getQuickShopDrinks(level);
        if (quickShopDrinkBoosterNames != null) {
            for (int j = 0; j < quickShopDrinkBoosterNames.size(); j++) {
                QuickShopDrinkBoosterNames boosterNameToAdd = (QuickShopDrinkBoosterNames) quickShopDrinkBoosterNames.get(j);
                boosterList.add(boosterNameToAdd);
            }
        }

        // The defaults stage runs only while a ViewGameplay2 instance exists.
        if (ViewGameplay2.getInstance() != null) {
            for (int j = 0; j < CafeJsonInfo.drinkNames.size(); j++) {
                String foodName = (String) CafeJsonInfo.drinkNames.get(j);
                int foodNameID = CafeDrinkContainer.getDrinkIdByName(foodName);

                // drinks without a known id get a default booster
                if (foodNameID == -1) {
                    QuickShopDrinkBoosterNames drinkB = new QuickShopDrinkBoosterNames();
                    // For a drink named "tea", the id comes from "double" joined to the
                    // capitalized name, and the animation id from "teaContainer2".
                    drinkB.boosterId = PlatformService.stringToId("double" + Utility.capitalize(foodName));
                    drinkB.foodName = foodName;
                    drinkB.cost = 1200;
                    drinkB.containerAnim = PlatformService.stringToId(foodName + "Container2");
                    boosterList.add(drinkB);
                }
            }
        }
    }

    @Override
    public String toString() {
        // Only the food name is printed, so entries with the same name but different ids look
        // identical in logs.
        return "QuickShopDrinkBoosterNames{" + "foodName='" + foodName + '\'' + '}';
    }

    /**
     * Leaves every field at its default, null or 0, for buildBoosterList to fill in.
     */
    public QuickShopDrinkBoosterNames() {
    }
}
