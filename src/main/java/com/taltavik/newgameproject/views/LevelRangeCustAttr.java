/*
 * Holds one customer's per-level settings, read from a JSON child named like customer3, with a
 * default for every missing key.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.utils.JsonValue;

public class LevelRangeCustAttr {
    public int customerNumber;
    public boolean spawnAndAutoSit;
    public boolean showTutorial;
    public int nextCustSpawnTime;
    public boolean autoSit;
    public int waitingTime;

    public boolean autoOrder;
    public String foods;

    public LevelRangeCustAttr(JsonValue value) {
        // A child named customer3 yields customerNumber 3.
        this.customerNumber = Integer.parseInt(value.name.replace("customer", "").trim());
        this.spawnAndAutoSit = value.getBoolean("spawnAndAutoSit", false);
        this.showTutorial = value.getBoolean("showTutorial", false);
        // Spawn and waiting times default to -1 when absent, the boolean flags to false, and foods
        // to null.
        this.nextCustSpawnTime = value.getInt("nextCustSpawnTime", -1);
        this.autoSit = value.getBoolean("autoSit", false);
        this.waitingTime = value.getInt("waitingTime", -1);
        this.autoOrder = value.getBoolean("autoOrder", false);
        this.foods = value.getString("foods", null);

    }

    @Override
    public String toString() {
        return "{" + "customerNumber=" + customerNumber + "" + ", foods=" + foods + "" + ", spawnAndAutoSit=" + spawnAndAutoSit + "" + ", autoOrder=" + autoOrder + "" + '}';
    }
}
