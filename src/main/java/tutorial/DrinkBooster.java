/*
 * Builds and holds the catalog of drink boosters. Each entry pairs a food name with an integer
 * booster id, a coin cost and a container animation id. initBoosters replaces the shared static
 * list in three steps. First come twelve fixed drinks. Then come the current level's quick-shop
 * drinks from GameObjectInfo. Last, and only while a GameplayScreen instance exists, comes a
 * generated entry for every catalog drink that CounterMap does not map to a food id. The
 * one-argument constructor builds a single entry from a JSON config value instead.
 */
package tutorial;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.newgameproject.GameObjectInfo;
import com.taltavik.newgameproject.LevelManager;
import app.flow.GameplayScreen;
import utils.GameUtils;
import utils.ObjectList;

public class DrinkBooster {
    /**
     * Shared by all callers and null until the first initBoosters call; each call assigns a new
     * list rather than clearing the old one.
     */
    public static ObjectList boosters;
    public String foodName;  //food type name
    public int boosterId;    //booster id
    public int cost;         //booster price
    /**
     * Integer id from GameUtils.getId for the container animation of the doubled drink, for
     * example the name "colaContainer2".
     */
    public int containerAnimId;

    /**
     * The JSON entry's own name becomes foodName. The "boosterID" and "doubleContainerAnim"
     * strings are turned into ids through GameUtils.getId, and "cost" is read as an int. With
     * libGDX, a missing key makes get return null, so the chained call then throws.
     */
    public DrinkBooster(JsonValue config) {
        this.foodName = config.name;
        this.boosterId = GameUtils.getId(config.get("boosterID").asString());
        this.cost = config.get("cost").asInt();
        this.containerAnimId = GameUtils.getId(config.get("doubleContainerAnim").asString());
    }

    /**
     * Every fixed entry follows one pattern: the id is "double" plus the drink, the cost is 1200
     * and the animation is the drink plus "Container2". The case of foodName and of the id strings
     * differs for some drinks, for example "milkshake" with "doubleMilkShake", and
     * "blueBerryShake" with "doubleBlueberryShake", so each must stay exactly as written.
     */
    public static void initBoosters(){
        boosters = new ObjectList();
        DrinkBooster doubleCola = new DrinkBooster();
        doubleCola.boosterId = GameUtils.getId("doubleCola");
        doubleCola.foodName = "cola";
        doubleCola.cost = 1200;
        doubleCola.containerAnimId = GameUtils.getId("colaContainer2");
        boosters.add(doubleCola);

        DrinkBooster doubleJuice = new DrinkBooster();
        doubleJuice.boosterId = GameUtils.getId("doubleJuice");
        doubleJuice.foodName = "juice";
        doubleJuice.cost = 1200;
        doubleJuice.containerAnimId = GameUtils.getId("juiceContainer2");
        boosters.add(doubleJuice);

        DrinkBooster doubleCoffee = new DrinkBooster();
        doubleCoffee.boosterId = GameUtils.getId("doubleCoffee");
        doubleCoffee.foodName = "coffee";
        doubleCoffee.cost = 1200;
        doubleCoffee.containerAnimId = GameUtils.getId("coffeeContainer2");
        boosters.add(doubleCoffee);

        DrinkBooster doubleBlueberryShake = new DrinkBooster();
        doubleBlueberryShake.boosterId = GameUtils.getId("doubleBlueberryShake");
        doubleBlueberryShake.foodName = "blueBerryShake";
        doubleBlueberryShake.cost = 1200;
        doubleBlueberryShake.containerAnimId = GameUtils.getId("blueBerryShakeContainer2");
        boosters.add(doubleBlueberryShake);

        DrinkBooster doubleMilkShake = new DrinkBooster();
        doubleMilkShake.boosterId = GameUtils.getId("doubleMilkShake");
        doubleMilkShake.foodName ="milkshake";
        doubleMilkShake.cost = 1200;
        doubleMilkShake.containerAnimId = GameUtils.getId("milkShakeContainer2");
        boosters.add(doubleMilkShake);

        DrinkBooster doubleChocolateShake = new DrinkBooster();
        doubleChocolateShake.boosterId = GameUtils.getId("doubleChocolateShake");
        doubleChocolateShake.foodName = "chocolateShake";
        doubleChocolateShake.cost = 1200;
        doubleChocolateShake.containerAnimId = GameUtils.getId("chocolateShakeContainer2");
        boosters.add(doubleChocolateShake);

        DrinkBooster doubleIceTea = new DrinkBooster();
        doubleIceTea.boosterId = GameUtils.getId("doubleIceTea");
        doubleIceTea.foodName = "iceTea";
        doubleIceTea.cost = 1200;
        doubleIceTea.containerAnimId = GameUtils.getId("iceTeaContainer2");
        boosters.add(doubleIceTea);

        DrinkBooster doubleLemonade = new DrinkBooster();
        doubleLemonade.boosterId = GameUtils.getId("doubleLemonade");
        doubleLemonade.foodName = "lemonade";
        doubleLemonade.cost = 1200;
        doubleLemonade.containerAnimId = GameUtils.getId("lemonadeContainer2");
        boosters.add(doubleLemonade);

        DrinkBooster doubleMangoShake = new DrinkBooster();
        doubleMangoShake.boosterId = GameUtils.getId("doubleMangoShake");
        doubleMangoShake.foodName = "mangoShake";
        doubleMangoShake.cost = 1200;
        doubleMangoShake.containerAnimId = GameUtils.getId("mangoShakeContainer2");
        boosters.add(doubleMangoShake);

        DrinkBooster doubleOrangeShake = new DrinkBooster();
        doubleOrangeShake.boosterId = GameUtils.getId("doubleOrangeShake");
        doubleOrangeShake.foodName = "orangeShake";
        doubleOrangeShake.cost = 1200;
        doubleOrangeShake.containerAnimId = GameUtils.getId("orangeShakeContainer2");
        boosters.add(doubleOrangeShake);

        DrinkBooster doubleSoup = new DrinkBooster();
        doubleSoup.boosterId = GameUtils.getId("doubleSoup");
        doubleSoup.foodName = "soup";
        doubleSoup.cost = 1200;
        doubleSoup.containerAnimId = GameUtils.getId("soupContainer2");
        boosters.add(doubleSoup);

        DrinkBooster doubleStrawberryShake = new DrinkBooster();
        doubleStrawberryShake.boosterId = GameUtils.getId("doubleStrawberryShake");
        doubleStrawberryShake.foodName = "strawberryShake";
        doubleStrawberryShake.cost = 1200;
        doubleStrawberryShake.containerAnimId = GameUtils.getId("strawberryShakeContainer2");
        boosters.add(doubleStrawberryShake);

        // Appends the drinks for the current level index. Each element is cast to DrinkBooster, so
        // the returned list must hold only that type; a null return adds nothing. No check is made
        // against entries already in the list, so the same foodName can appear twice.
        ObjectList shopBoosters = GameObjectInfo.getQuickShopDrinks(LevelManager.getCurrentLevel().getLevelIndex());
        if(shopBoosters!=null) {
            for (int i = 0; i < shopBoosters.size(); i++) {
                DrinkBooster drinkBooster = (DrinkBooster) shopBoosters.get(i);
                boosters.add(drinkBooster);
            }
        }

        // Generated entries are built only while the gameplay screen exists; outside it, the list
        // holds just the fixed and level entries.
        if (GameplayScreen.getInstance() != null) {
            for (int i = 0; i < FoodCatalog.drinkFoods.size(); i++) {
                String drink = (String) FoodCatalog.drinkFoods.get(i);
                // Only drinks for which CounterMap.getFoodId gives -1 get an entry here. For a
                // drink "tea", the id comes from "double" plus GameMathUtils.capitalize("tea"),
                // the animation from "teaContainer2", and the cost is the same 1200.
                if(CounterMap.getFoodId(drink)==-1) {
                    DrinkBooster drinkBooster = new DrinkBooster();
                    drinkBooster.boosterId = GameUtils.getId("double" + GameMathUtils.capitalize(drink));
                    drinkBooster.foodName = drink;
                    drinkBooster.cost = 1200;
                    drinkBooster.containerAnimId = GameUtils.getId(drink + "Container2");
                    boosters.add(drinkBooster);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "QuickShopDrinkBoosterNames{" +
                "foodName='" + foodName + '\'' +
                '}';
    }

    /**
     * Used by initBoosters, which sets every field afterwards; until then foodName is null and the
     * ints are 0.
     */
    public DrinkBooster() {
    }
}
