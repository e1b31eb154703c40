/*
 * Holds one parsed dialog button and runs its actions off the calling thread.
 */
package dialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import settings.DialogSettings;

public class DialogButton {
    public String text;
    public JSONArray actions;

    /**
     * Throws when "text" or "actions" is missing, which showFromJson relies on to skip the button.
     */
    public DialogButton(JSONObject jsonObject) throws JSONException{
        this.text = jsonObject.getString("text");
        this.actions = jsonObject.getJSONArray("actions");
    }

    public void runActions(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DialogSettings.executeActions(actions, false);
            }
        }).start();
    }
}
