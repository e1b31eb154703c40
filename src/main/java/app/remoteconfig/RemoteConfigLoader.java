/*
 * Copies remote configuration values from a JSON object into a key-value map, then activates them.
 * applyConfig wraps the copy and activate in InitTracker begin and finish calls and records failed
 * if either throws. applyRemoteParams expects the values under remote_config.params and stores
 * each one as a string under its own key.
 */
package app.remoteconfig;

import config.RemoteConfigBase;

import com.taltavik.platform.DictionaryKeyValue;

import com.taltavik.riextensions.InitTracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigLoader extends RemoteConfigBase {

    @Override
    public void applyConfig(JSONObject initObject, DictionaryKeyValue tempStringMap) {
        try {
            InitTracker.begin("RC.fetchAndActivate");
            applyRemoteParams(initObject, tempStringMap);
            activate();
            InitTracker.finish("RC.fetchAndActivate", InitTracker.status.success);
        }catch (Exception e){
            InitTracker.finish("RC.fetchAndActivate", InitTracker.status.failed);
        }
    }

    public void applyRemoteParams(JSONObject json, DictionaryKeyValue tempMap) {
        // A null object or one without remote_config leaves the map unchanged.
        if(json == null) return;

        if (json.has("remote_config")) {
            try {
                JSONObject remoteConfig = json.getJSONObject("remote_config");
                JSONObject params = remoteConfig.getJSONObject("params");

                JSONArray keys = params.names();
                // names() gives null for an empty params object, so nothing is copied.
                if (keys != null) {
                    for (int i = 0; i < keys.length(); i++) {
                        String key = keys.getString(i);
                        String value = params.getString(key);

                        tempMap.put(key, value);

                    }
                }
            } catch (Exception e) {
                log("RI_RemoteConfig", "Error while parsing data");
            }
        }
    }
}
