/*
 * Maps inclusive ranges of level numbers to values of one configured type, with a default for
 * numbers outside every range. load rebuilds the map from a JSON object whose child names hold the
 * ranges, and loadFromFile does the same from remote config text. getValueForLevel scans the
 * ranges for a match.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class LevelRangeValue <T> {

    public final String typeName;
    public DictionaryKeyValue valuesByRange;
    public final Object defaultValue;


    public LevelRangeValue(String type, Object defaultValue){
        typeName = type;
        valuesByRange = new DictionaryKeyValue();
        this.defaultValue = defaultValue;
    }

    /**
     * The map is replaced before parsing, so a null root leaves it empty and a type error leaves
     * it partly filled. Each child's name has level removed and is trimmed before
     * Utility.parseIntRange turns it into bounds.
     */
    public void load(JsonValue root){

        valuesByRange = new DictionaryKeyValue();

        if(root == null){
            return;
        }
        for (JsonValue jrange : root) {

            String rangeString = jrange.name();
            T value = (T) readValue(jrange, typeName);

            int[] range = Utility.parseIntRange(rangeString.replace("level","").trim());
            valuesByRange.put(range, value);

        }

    }

    public Object getValue(){
        return getValueForLevel(LevelInfo.getCurrentLevel().getLevelNumber());
    }

    /**
     * Returns the value of the first range the iteration reaches that contains the number, both
     * bounds inclusive.
     */
    public Object getValueForLevel(int levelNumber){
        if(valuesByRange == null) return defaultValue;

        for (Iterator it = valuesByRange.iterator2(); it.hasNext();) {
            int[] range = (int[]) it.next();
            Object value = valuesByRange.get(range);
            if (levelNumber >= range[0] && levelNumber <= range[1]) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * Missing or empty text, or disabled remote config, keeps the current values; parse errors are
     * printed and also keep them.
     */
    public void loadFromFile(String path){
        try {

            String configText = Game.getRemoteConfigString(path);
            if(!Game.isRemoteConfigDisabled && configText != null && !configText.equals("")) {
                JsonReader jsonReader = new JsonReader();

                JsonValue root = jsonReader.parse(configText);
                load(root);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Type names match case-insensitively, with int/integer and bool/boolean accepted as pairs;
     * any other name throws.
     */
    public final Object readValue(JsonValue levelValue, String typeName) {

        typeName = typeName.toLowerCase();

        if (typeName.equals("float")) {
            return levelValue.asFloat();
        }
        if (typeName.equals("string")) {
            return levelValue.asString();
        }
        if (typeName.equals("int") || typeName.equals("integer")) {
            return levelValue.asInt();
        }
        if (typeName.equals("bool") || typeName.equals("boolean")) {
            return levelValue.asBoolean();
        }
        throw new RuntimeException("Class Type not set: " + typeName);
    }

}
