/*
 * Builds a static food catalog from a JSON file. Each top-level entry becomes a FoodDefinition
 * stored under its name, and that name is sorted into the cook, side-table, drink or plain list.
 * init must run before reset or loadFoods, because both use the collections it creates. After
 * parsing, the drink names and then the side-table names are inserted at regular steps into
 * plainFoods, so plainFoods becomes the mixed sequence of non-cook foods while cookFoods stays
 * separate. loadFoodFile wraps the load of the cafe catalog in a load-timer step.
 */
package tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LoadTimer;
import app.bundles.AssetBundleManager;
import dialog.DialogButton;
import utils.GameUtils;
import utils.ObjectList;
import utils.ObjectMap;

import java.util.HashMap;

public abstract class FoodCatalog
{
    /**
     * Filled by loadFoods. A repeated name replaces the earlier definition in this map but is
     * still added to a list a second time.
     */
    public static ObjectMap foods;   // Key:String, Val:FoodDefinition
    /**
     * After loadFoods this holds the drink and side-table names interleaved with the plain ones,
     * not only plain foods.
     */
    public static ObjectList plainFoods; // Val:String
    /**
     * Set only once parsing actually begins, so it stays null after init when the asset check
     * exits early.
     */
    public static String loadedPath;
    public static ObjectList sideTableFoods;
    public static ObjectList drinkFoods;
    public static ObjectList cookFoods;

    /**
     * Creates the empty collections that reset and loadFoods assume already exist.
     */
    public static void init()
    {
        foods = new ObjectMap();
        plainFoods = new ObjectList();
        loadedPath = null;
        sideTableFoods = new ObjectList();
        drinkFoods = new ObjectList();
        cookFoods = new ObjectList();
    }
    /**
     * Empties the collections but leaves loadedPath untouched; it is needed before a second load,
     * since loadFoods only appends to the lists.
     */
    public static void reset()
    {
        foods.clear();
        plainFoods.clear();
        sideTableFoods.clear();
        drinkFoods.clear();
        cookFoods.clear();
    }
    public static boolean loadFoods(final String path)
    {

        HashMap retMap = new HashMap();
        // When checkAssetExists returns true, nothing is parsed and the method returns true. A
        // fileNotFound key in retMap then also shows a restart dialog when online, or a
        // download-failure message when offline.
        if(AssetBundleManager.checkAssetExists(path, retMap))
        {
            if (retMap.containsKey("fileNotFound"))
            {
                if(GameConfig.hasNetworkConnection())
                {
                    // The dialog is posted with postRunnable so it is shown on the application
                    // thread; its OK button disposes the game resources.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameConfig.applyViewId(505);
                            GameUtils.showDialog(5, "Cooking Cafe", "Application Needs To Restart", true, new DialogButton[]{new DialogButton("OK", new Runnable() {
                                @Override
                                public void run() {

                                    GameConfig.disposeGameResources();
                                }
                            })});
                        }
                    });

                }
                else
                {
                    AssetBundleManager.showDownloadFailure(path, 5, "fileNotFound");
                }
            }
            return true;
        }

        loadedPath = path;

        // Children are read by position and each child's name becomes the food key.
        JsonValue jsonData = new JsonReader().parse(AssetBundleManager.resolveAssetFile(path));
        if(jsonData==null) throw new RuntimeException("Not Found: "+ path);

        for(int k=0;k<jsonData.size;k++)
        {
            JsonValue entry = jsonData.get(k);
            final String name = entry.name;

            FoodDefinition food = new FoodDefinition();
            // The 1-based position in file order; FoodOrder.findNewFood compares it to tell two
            // foods apart.
            food.index = k + 1;
            food.name = name;
            // cost and produceType are required, because entry.get returns null for a missing key
            // and asInt or asString would then throw.
            food.cost = entry.get("cost").asInt();
            food.produceType = entry.get("produceType").asString();
            if(entry.has("cookingType"))
            {
                food.cookingType = entry.get("cookingType").asString();
            }
			if(entry.has("consumeType"))
			{
				food.consumeType = entry.get("consumeType").asString();
			}
            else
            {
                food.consumeType = "eat";
            }
            if(entry.has("scale"))
            {
                food.scale = entry.get("scale").asFloat();
            }
            else
            {
                food.scale = 1.0f;
            }
            // -1 marks a food with no producing time.
            if (entry.has("producingTime"))
            {
                food.producingTime = entry.get("producingTime").asFloat();
            } else {
                food.producingTime = -1;
            }
            // Without the key, forceSideTable keeps its default of false.
            if (entry.has("forceSideTable")){
                food.forceSideTable = entry.get("forceSideTable").asBoolean();
            }
            // getFloat with a default returns 1 when chefFoodTableScale is absent.
            food.chefTableScale = entry.getFloat("chefFoodTableScale", 1);
            foods.put(name, food);

            // The order of the checks matters: a cook food goes only to cookFoods even when it is
            // a drink or forced to the side table, and a forced side-table drink goes only to
            // sideTableFoods.
            if(food.produceType.equals("cook"))
            {
                cookFoods.add(name);
            }
            else if(food.forceSideTable)
            {
                sideTableFoods.add(name);
            }
            else if(food.consumeType.equals("drink"))
            {
                drinkFoods.add(name);
            }
            else
            {
                plainFoods.add(name);
            }
        }

        // Spread drinks evenly through the plain food list
        int plainSize = plainFoods.size()+drinkFoods.size();
        if(drinkFoods.size()>0)
        {
        	// The step is the combined size divided by the drink count. For example, 6 plain foods
        	// and 2 drinks give a total of 8 and a step of 4: the first drink is inserted at index
        	// 4, making the length 7, and index 8 is not less than 7, so the second drink is
        	// appended.
        	int sliceTak = plainSize/drinkFoods.size();
        	for(int i = 0;i<drinkFoods.size();i++)
        	{
        		String drinkName = (String) drinkFoods.get(i);
        		if((i+1)*sliceTak>=plainFoods.length())
				{
					plainFoods.add(drinkName);
				}
        		else
				{
					plainFoods.insert((i+1)*sliceTak,drinkName);
				}
			}
		}

        // Spread side table foods evenly through the plain food list
        plainSize = plainFoods.size()+sideTableFoods.size();
        if(sideTableFoods.size()>0)
        {
            // Same spacing as above, but measured on the list that already contains the drinks.
            // For example, 8 entries and 2 side-table foods give a step of 5, so the insertions
            // land at index 5 and then index 10, which is appended.
            int sliceTak = plainSize/sideTableFoods.size();
            for(int i = 0;i<sideTableFoods.size();i++)
            {
                String sideTableFood = (String) sideTableFoods.get(i);
                if((i+1)*sliceTak>=plainFoods.length())
                {
                    plainFoods.add(sideTableFood);
                }
                else
                {
                    plainFoods.insert((i+1)*sliceTak,sideTableFood);
                }
            }
        }


        // false marks a completed parse; true comes only from the early exit above.
        return false;
    }
    public static void loadFoodFile()
    {
        LoadTimer.miscLoadTimer.restart();


        // The boolean result of loadFoods is ignored here.
        loadFoods("jsonFiles/cafe/food.json"); // Load json food catalog

        LoadTimer.miscLoadTimer.markStep("parse food.json");
    }
}
