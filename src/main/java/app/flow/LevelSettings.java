/*
 * Holds one level set's tuning values as their JSON strings, and the getters parse them on every
 * call. Ranges are "min-max" strings split on "-"; times are plain floats.
 */
package app.flow;

import com.badlogic.gdx.utils.JsonValue;

public class LevelSettings {

    public LevelSettings(JsonValue node){
        String setName = node.name;
        // The node name must be "set" followed by digits: "set3" gives 3, and any other name makes
        // parseInt throw.
        setNumber = Integer.parseInt(setName.replace("set", ""));
        randomCustomerProbability = node.getString("randomCustomerProbability", "25-0");
        // Float.parseFloat accepts the trailing f, so this default reads as 8.0.
        randomFoodChangeTime = node.getString("randomFoodChangeTime", "8.0f");
        hideFoodCustomerProbability = node.getString("hideFoodCustomerProbability", "30-0");
        hideFoodShowTime = node.getString("hideFoodShowTime", "2.0");
        hideFoodHideTime = node.getString("hideFoodHideTime", "2.2");
        magicianCustomerProbability = node.getString("magicianCustomerProbability", "30-0");
    }
    public int setNumber;

    public float getHideFoodCustomerMin(){
        // Example: "30-0" gives min 30 and max 0; a value without "-" makes the max getters throw
        // ArrayIndexOutOfBoundsException.
        return Float.parseFloat(hideFoodCustomerProbability.split("-")[0]);
    }

    public float getHideFoodCustomerMax(){
        return Float.parseFloat(hideFoodCustomerProbability.split("-")[1]);
    }
    public String hideFoodCustomerProbability;

    public float getHideFoodHideTime(){
        return Float.parseFloat(hideFoodHideTime);
    }
    public String hideFoodHideTime;


    public float getHideFoodShowTime(){
        return Float.parseFloat(hideFoodShowTime);
    }

    public String hideFoodShowTime;

    public float getMagicianCustomerMin(){
        // Unlike the other getters, this one rethrows any parse failure wrapped in a
        // RuntimeException.
        try {
            return Float.parseFloat(magicianCustomerProbability.split("-")[0]);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }
    public float getMagicianCustomerMax(){
        return Float.parseFloat(magicianCustomerProbability.split("-")[1]);
    }

    public String magicianCustomerProbability;

    /**
     * Rebuilt from the number, so a name like "set03" comes back as "set3".
     */
    public String getSetName(){
        return "set" + setNumber;
    }

    public float getRandomCustomerMin(){
        return Float.parseFloat(randomCustomerProbability.split("-")[0]);
    }
    public float getRandomCustomerMax(){
        return Float.parseFloat(randomCustomerProbability.split("-")[1]);
    }

    public String randomCustomerProbability;


    public float getRandomFoodChangeTime(){
        return Float.parseFloat(randomFoodChangeTime);
    }

    public String randomFoodChangeTime;
}
