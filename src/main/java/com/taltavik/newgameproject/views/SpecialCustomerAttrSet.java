/*
 * Reads one set of special-customer settings from a JSON node named like "set3". Each value is
 * kept as text and parsed to a float on every getter call.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.utils.JsonValue;

public class SpecialCustomerAttrSet {
    public int setNumber;
    public String randomCustomerProbability;
    public String randomFoodChangeTime;
    public String hideFoodCustomerProbability;
    public String magicianCustomerProbability;
    public String hideFoodHideTime;
    public String hideFoodShowTime;

    public SpecialCustomerAttrSet(JsonValue jsonValue) {
        // Strips "set" from the node name, so "set03" gives 3. A name containing any other text
        // makes parseInt throw NumberFormatException.
        setNumber = Integer.parseInt(jsonValue.name.replace("set",""));
        // Probabilities are "min-max" strings, so the default "25-0" gives a min of 25 and a max
        // of 0.
        randomCustomerProbability=jsonValue.getString("randomCustomerProbability","25-0");
        // Float.parseFloat accepts the trailing f, so "8.0f" parses as 8.0.
        randomFoodChangeTime=jsonValue.getString("randomFoodChangeTime","8.0f");
        hideFoodCustomerProbability=jsonValue.getString("hideFoodCustomerProbability","30-0");
        hideFoodShowTime=jsonValue.getString("hideFoodShowTime","2.0");
        hideFoodHideTime=jsonValue.getString("hideFoodHideTime","2.2");
        magicianCustomerProbability=jsonValue.getString("magicianCustomerProbability","30-0");


    }
    public float getHideFoodCustomerProbabilityMin(){
        return Float.parseFloat(hideFoodCustomerProbability.split("-")[0]);
    }
    public float getHideFoodCustomerProbabilityMax(){
        // Index 1 needs a hyphen in the text; a value such as "30" throws
        // ArrayIndexOutOfBoundsException here.
        return Float.parseFloat(hideFoodCustomerProbability.split("-")[1]);
    }
    public float getHideFoodHideTime(){
        return Float.parseFloat(hideFoodHideTime);
    }
    public float getHideFoodShowTime(){
        return Float.parseFloat(hideFoodShowTime);
    }

    public float getMagicianCustomerProbabilityMin(){
        try {
            return Float.parseFloat(magicianCustomerProbability.split("-")[0]);
        }catch (Exception e){
            // Any parse failure is rethrown unchecked, wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }
    public float getMagicianCustomerProbabilityMax(){
        return Float.parseFloat(magicianCustomerProbability.split("-")[1]);
    }

    public String getSetName() {
        // Rebuilds the name from the number, so a node named "set03" reports "set3".
        return "set"+ setNumber;
    }
    public float getRandomCustomerProbabilityMin(){
        return Float.parseFloat(randomCustomerProbability.split("-")[0]);
    }
    public float getRandomCustomerProbabilityMax(){
        return Float.parseFloat(randomCustomerProbability.split("-")[1]);
    }
    public float getRandomFoodChangeTime(){
        return Float.parseFloat(randomFoodChangeTime);
    }
}
