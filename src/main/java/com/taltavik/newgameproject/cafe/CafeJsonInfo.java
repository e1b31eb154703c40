/*
 * Parses the cafe food JSON into CafeFoodInfo records keyed by food name and sorts the names into
 * cook, force-side, drink and regular lists. init() must run before loadFile or clearAll, since
 * both use the collections it creates. After parsing, drinks and then force-side foods are spread
 * through regularFoodNames at even gaps, so that list ends up holding every non-cook food in a
 * mixed order. loadFoodData loads the main food file and logs how long it took.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import java.util.HashMap;

public class CafeJsonInfo {

    public static String currentFile;
    public static DictionaryKeyValue<String, CafeFoodInfo> foodInfoByName;
    public static ArrayList regularFoodNames;
    public static ArrayList forceSideFoodNames;
    public static ArrayList drinkNames;
    public static ArrayList cookFoodNames;

    public static void init() {
        foodInfoByName = new DictionaryKeyValue();

        regularFoodNames = new ArrayList();
        currentFile = null;

        forceSideFoodNames = new ArrayList();

        drinkNames = new ArrayList();

        cookFoodNames = new ArrayList();
    }

    public static void clearAll() {
        foodInfoByName.clear();
        regularFoodNames.clear();
        forceSideFoodNames.clear();
        drinkNames.clear();
        cookFoodNames.clear();
    }

    public static boolean loadFile(final String file_in) {
        HashMap preloadStatus = new HashMap<>();
        // When the preload returns true, the file is not parsed and true is returned. If the
        // status also marks the file as not found, an online game posts a restart dialog to the
        // render thread, whose OK button releases resources, and an offline game shows the
        // download failed dialog.
        boolean result = AssetsBundleManager.preloadWithStatus(file_in, preloadStatus);
        if (result) {
            if (preloadStatus.containsKey("fileNotFound")) {
                if (Game.isOnlineConnected()) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Game.setCurrentLevelId(505);
                            PlatformService.showDialogBox(5, "Cooking Cafe", "Application Needs To Restart", true, new DialogBoxButtonInfo[]{
                                    new DialogBoxButtonInfo("OK", new Runnable() {
                                        @Override
                                        public void run() {
                                            Game.releaseResources();
                                        }
                                    })
                            });
                        }
                    });
                } else {
                    AssetsBundleManager.showDownloadFailedDialog(file_in, 5, "fileNotFound");
                }
            }
            return true;
        }
        // A false preload result goes on to parse the file and returns false.
        currentFile = file_in;
        int index = 0;
        JsonReader reader = new JsonReader();
        JsonValue root = reader.parse(AssetsBundleManager.resolveFile(file_in));
        if (root == null) throw new RuntimeException("Not Found: " + file_in);
        while (index < root.size) {
            JsonValue itemJson = root.get(index);
            String name = itemJson.name;
            // index is incremented before it is stored, so level is the entry's 1-based position
            // in the file; pickOtherFood in CafeFoodOrder relies on this to tell foods apart.
            index++;
            CafeFoodInfo info = new CafeFoodInfo();
            info.name = name;
            info.level = index;
            // JSON keys map to fields with other names: cost to category, produceType to
            // texturePath, cookingType to soundName, consumeType to description (default eat),
            // scale to price (default 1), producingTime to makeTime (default -1), forceSideTable
            // to unlocked and chefFoodTableScale to scale (default 1).
            info.category = itemJson.get("cost").asInt();
            info.texturePath = itemJson.get("produceType").asString();
            if (itemJson.has("cookingType")) {
                info.soundName = itemJson.get("cookingType").asString();
            }

            if (itemJson.has("consumeType")) {
                info.description = itemJson.get("consumeType").asString();
            } else {
                info.description = "eat";
            }

            if (itemJson.has("scale")) {
                info.price = itemJson.get("scale").asFloat();
            } else {
                info.price = 1;
            }

            if (itemJson.has("producingTime")) {
                info.makeTime = itemJson.get("producingTime").asFloat();
            } else {
                info.makeTime = -1;
            }
            if (itemJson.has("forceSideTable")) {
                info.unlocked = itemJson.get("forceSideTable").asBoolean();
            }
            info.scale = itemJson.getFloat("chefFoodTableScale", 1f);

            foodInfoByName.put(name, info);
            // Each food goes into exactly one list, checked in this order, so a cook food is never
            // also counted as force-side or drink.
            if (info.texturePath.equals("cook")) {
                cookFoodNames.add(name);
            } else if (info.unlocked) {
                forceSideFoodNames.add(name);
            } else if (info.description.equals("drink")) {
                drinkNames.add(name);
            } else {
                regularFoodNames.add(name);
            }
        }

        // Example: 6 regular foods and 2 drinks give 8 in total and a gap of 4. The first drink is
        // inserted at index 4 and the list grows to 7, so the second drink's position 8 is past
        // the end and it is appended.
        int totalFood = regularFoodNames.size() + drinkNames.size();
        if(drinkNames.size()>0){
            int gap = totalFood/drinkNames.size();
            for(int i=0;i<drinkNames.size();i++) {
                String name = (String) drinkNames.get(i);
                if ((gap * (i + 1)) >= regularFoodNames.count()) {
                    regularFoodNames.add(name);
                } else {
                    regularFoodNames.insertAt(gap * (i + 1), name);
                }
            }
        }

        // Force-side foods are spread the same way, with the gap computed from the list that
        // already includes the drinks.
        int neoTotalFood = regularFoodNames.size() + forceSideFoodNames.size();
        if(forceSideFoodNames.size()>0){
            int gap = neoTotalFood/forceSideFoodNames.size();
            for(int i=0;i<forceSideFoodNames.size();i++) {
                String name = (String) forceSideFoodNames.get(i);
                if ((gap * (i + 1)) >= regularFoodNames.count()) {
                    regularFoodNames.add(name);
                } else {
                    regularFoodNames.insertAt(gap * (i + 1), name);
                }
            }
        }

        return false;
    }

    public static void loadFoodData() {
        LoadingTimeTracker.miscLoadTimer.resetTimestamp();
        loadFile("jsonFiles/cafe/food.json");
        LoadingTimeTracker.miscLoadTimer.logElapsed("parse food.json");
    }
}
