/*
 * Holds one customer's per-level settings read from a JSON node: the customer number comes from
 * the node's name and the remaining fields from its children, with false, -1 or null when a key is
 * absent.
 */
package app.flow;

import com.badlogic.gdx.utils.JsonValue;

public class CustomerConfig {
    public int customerNumber;
    public String foods;
    public boolean spawnAndAutoSit;
    public boolean showTutorial;
    public int nextCustSpawnTime;
    public boolean autoSit;
    public int waitingTime;
    public boolean autoOrder;

    public CustomerConfig(JsonValue customerVal) {
        // A node named "customer3" yields 3; any other text left after removing "customer" makes
        // parseInt throw.
        customerNumber = Integer.parseInt(customerVal.name.replace("customer", "").trim());
        spawnAndAutoSit = customerVal.getBoolean("spawnAndAutoSit", false);
        showTutorial = customerVal.getBoolean("showTutorial", false);
        nextCustSpawnTime = customerVal.getInt("nextCustSpawnTime", -1);
        autoSit = customerVal.getBoolean("autoSit", false);
        waitingTime = customerVal.getInt("waitingTime", -1);
        autoOrder = customerVal.getBoolean("autoOrder", false);
        foods = customerVal.getString("foods", null);
    }

    @Override
    public String toString() {
        return "{customerNumber=" + customerNumber + ", foods=" + this.foods + ", spawnAndAutoSit=" + this.spawnAndAutoSit + ", autoOrder=" + this.autoOrder + "}";
    }
}
