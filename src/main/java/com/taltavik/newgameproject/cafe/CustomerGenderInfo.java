/*
 * Holds the customer names listed as male and female in a JSON file and answers membership checks
 * against them; load must run before isFemale or isMale, because both lists start null.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.platform.ArrayList;

public class CustomerGenderInfo {
    public ArrayList<String> maleCustomers;
    public ArrayList<String> femaleCustomers;

    public boolean isFemale(String name) {
        return femaleCustomers.contains(name);
    }

    public boolean isMale(String name) {
        return maleCustomers.contains(name);
    }

    /**
     * Replaces both lists with new ones, so a second call reloads rather than appends; a name in
     * neither list makes both checks return false.
     */
    public void load() {
        JsonValue jv = new JsonReader().parse(AssetsBundleManager.resolveFile("jsonFiles/customerGenderInfo.json"));
        maleCustomers = new ArrayList<>();
        femaleCustomers = new ArrayList<>();
        maleCustomers.addArray(jv.get("maleCustomers").asStringArray());
        femaleCustomers.addArray(jv.get("femaleCustomers").asStringArray());
    }
}
