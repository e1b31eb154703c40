/*
 * Holds one tunable value that can vary by level range, with a fallback default.
 * loadFromRemoteConfig fetches a JSON string by key. loadRanges turns each field into a typed
 * value stored under the int[] range parsed from the field's name. getValueForLevel returns the
 * value of the first range containing the level, or the default when none does.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import utils.KeyValueMap;
import utils.ObjectIterator;

public class RemoteLevelValues {
    public final String valueType;
    public final Object defaultValue;
    public KeyValueMap rangeValues;

    public RemoteLevelValues(String valueType,Object defaultValue) {
        this.valueType=valueType;
        this.rangeValues=new KeyValueMap();
        this.defaultValue=defaultValue;
    }

    public void loadRanges(JsonValue jsonValue){
        // The map is replaced before the null check, so null input clears earlier ranges and
        // lookups fall back to the default.
        rangeValues=new KeyValueMap();
        if(jsonValue==null) {
            return;
        }
        for (JsonValue d : jsonValue){
            String key=d.name();
            Object value= parseValue(d, valueType);
            // The word "level" is removed from the key before the range is parsed.
            int[] range= GameMathUtils.parseIntRange(key.replace("level","").trim());
            rangeValues.put(range,value);
        }
    }

    public Object getValueForCurrentLevel(){
        return getValueForLevel(LevelManager.getCurrentLevel().getLevelNumber());
    }
    /**
     * Bounds are inclusive, and with overlapping ranges the first one in the map's iteration order
     * wins.
     */
    public Object getValueForLevel(int level){
        if(rangeValues==null) {
            return defaultValue;
        }
        for(ObjectIterator it=rangeValues.keys();it.hasNext();){
            int[] arr=(int[]) it.next();
            Object res=rangeValues.get(arr);
            if(level>=arr[0]&&level<=arr[1]){
                return res;
            }
        }
        return defaultValue;
    }

    public  void loadFromRemoteConfig(String key){
        try {
            String value= RemoteConfigManager.getValue(key);
            // A disabled config, a null value or an empty string keeps the ranges already loaded.
            // A malformed string throws inside parse, before loadRanges runs, so the old ranges
            // stay.
            if(GameConfig.remoteConfigDisabled || value==null||value.equals("")){
                return;
            }
            JsonReader jsonReader=new JsonReader();
            JsonValue jsonValue= jsonReader.parse(value);
            loadRanges(jsonValue);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Type names match case-insensitively, with int/integer and bool/boolean as aliases; any other
     * type name throws.
     */
    public final Object parseValue(JsonValue value,String valueType){
        valueType=valueType.toLowerCase();
        if(valueType.equals("float")){
            return value.asFloat();
        }
        if(valueType.equals("string") ){
            return value.asString();
        }
        if(valueType.equals("int") || valueType.equals("integer")){
            return value.asInt();
        }
        if(valueType.equals("bool") || valueType.equals("boolean")){
            return value.asBoolean();
        }
        throw new RuntimeException("Class Type not set: " + valueType );
    }
}
