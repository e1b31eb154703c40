/*
 * Stand-in for the backend's push-dialog settings (server-sent dialogs handled by
 * dialog.DialogBoxManager). No backend is reached, so no dialog arrives: the server's block and
 * filter rules are absent (nothing is blocked or filtered out), and a button's server-defined
 * action list is only logged, since there is no server to carry it out.
 */
package settings;

import com.badlogic.gdx.Gdx;
import com.taltavik.platform.Storage;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogSettings {

    /** Drops a stored dialog (e.g. the sticky dialog under "dialog"). */
    public static void removeKey(String key) {
        Storage.remove(key);
    }

    /** The server's blocking rules; none exist here. */
    public static boolean isBlocked(JSONObject dialog, String kind, boolean record) {
        return false;
    }

    /** The server's audience filters; none exist here. */
    public static boolean isFilteredOut(JSONObject dialog, String kind, boolean record) {
        return false;
    }

    /** Runs a button's server-defined actions; with no backend they are only logged. */
    public static void executeActions(JSONArray actions, boolean fromNotification) {
        if (Gdx.app != null) Gdx.app.log("DialogSettings", "no backend, actions not run: " + actions);
    }
}
