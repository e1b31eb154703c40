/*
 * Wraps a raw map and renders it as a JSON object string in toString, one entry per key.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.Game;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBlob {

    public Map values;

    public DataBlob() {
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        // values must be set before toString is called, and every key must be a String; any other
        // key type throws a ClassCastException, which the catch below does not handle.
        Object[] keys = this.values.keySet().toArray();

        for(int i = 0; i < keys.length; ++i) {
            try {
                String key = (String)keys[i];
                json.put(key, this.values.get(key));
            } catch (JSONException e) {
                if (Game.isVerboseLogging) {
                    e.printStackTrace();
                }
            }
        }

        return json.toString();
    }
}
