/*
 * Turns JSON dialog descriptions into dialogs shown on the UI thread. receivedNewDialog2 keeps at
 * most one STICKY dialog in storage under "dialog" and passes either the stored one or the new one
 * to processDialog2. processDialog2 drops blocked or filtered dialogs and starts a thread that
 * waits out the dialog's "delay" before calling showFromJson. showFromJson builds the buttons,
 * hands their texts to showDialog, and runs the pressed button's actions from the callback. The
 * static dialogThread is shared between calls, so a newer dialog interrupts an older one still
 * waiting.
 */
package dialog;

import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import settings.DialogSettings;
import com.taltavik.platform.Storage;
import com.taltavik.platform.PlatformService;
import com.taltavik.debug.Debug;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DialogBoxManager {

    /**
     * Holds the latest delay thread started by processDialog2, replaced on each call that passes
     * the block checks.
     */
    public static Thread dialogThread;

    public static void log(String message){
        Debug.log("DialogBoxManager >>> " + message);
    }

    /**
     * Posts construction and display to the UI thread, so this may be called from the delay thread
     * or any other worker.
     */
    public static void showDialog(final int id, final String Title, final String message, final String[] buttonText, final ButtonCallback callback){
        PlatformService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AndroidDialogbox(id, Title, message, buttonText, callback).show();
            }
        });
    }

    /**
     * A missing "notification_type" throws into the outer catch and nothing is shown. For STICKY,
     * a stored dialog with the same signature wins over the incoming one and is not saved again. A
     * different signature removes the stored key and saves the new dialog. Types other than STICKY
     * skip storage and are processed as they arrive.
     */
    public static void receivedNewDialog2(JSONObject dialog2){
        log("receivedNewDialog(" + dialog2 + ")");
        JSONObject newStickyDialog2 = null;
        try {
            String notificationType = dialog2.getString("notification_type");
            if (notificationType.equals("STICKY")){
                try {
                    // If the stored text is not valid JSON, the exception skips the save below and
                    // the incoming dialog is shown without being stored.
                    JSONObject currentStickyDialog2 = ((Storage.get("dialog", null) != null) ? new JSONObject(Storage.get("dialog", null)) : null);
                    if (currentStickyDialog2 != null){
                        try {
                            String currentSignature = currentStickyDialog2.getString("signature");
                            String newSignature = dialog2.getString("signature");
                            if (currentSignature.equals(newSignature)){
                                newStickyDialog2 = currentStickyDialog2;
                            } else {
                                DialogSettings.removeKey("dialog");
                            }
                        } catch (Exception e) {
                            // On failure the stored dialog is kept and the new one is not saved
                            newStickyDialog2 = currentStickyDialog2;
                            throw e;
                        }

                    }
                    if (newStickyDialog2 == null){
                        Storage.save("dialog", dialog2.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (notificationType.equals("NON-STICKY")){

            }
            // Shows the stored sticky dialog when its signature matched, otherwise the incoming
            // one.
            try {
                if (newStickyDialog2 != null){
                    processDialog2(newStickyDialog2);
                } else {
                    processDialog2(dialog2);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A missing title leaves both the default title and an empty body, because "body" is only read
     * after "title" succeeds. Each button that fails to parse is skipped and the array trimmed:
     * three entries with the second lacking "actions" give count 2 and a two-button dialog. A
     * missing "buttons" array falls back to one OK button with a single dismiss action.
     */
    public static void showFromJson(JSONObject dialog2){
        log("startURLOnUIThread(" + dialog2 + ")");
        String title = "Example Studio";
        String message = "";
        try {
            title = dialog2.getString("title");
            message = dialog2.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogButton[] buttons = null;
        try {
            JSONArray buttonsArray = dialog2.getJSONArray("buttons");
            buttons = new DialogButton[buttonsArray.length()];
            int count = 0;
            for (int i = 0; i < buttonsArray.length(); i++){
                try {
                    DialogButton button = new DialogButton(buttonsArray.getJSONObject(i));
                    buttons[count++] = button;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (count < buttons.length){
                buttons = Arrays.copyOf(buttons, count);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                buttons = new DialogButton[]{new DialogButton(new JSONObject("{\"text\": \"OK\",\"actions\": [{\"type\": \"dismiss\",\"thread\": \"ui\"}]}"))};
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // buttonsText is filled in the same order as finalButtons, so the index the callback
        // receives selects the matching button.
        String[] buttonsText = new String[buttons.length];
        for (int i = 0; i < buttons.length;i++){
            buttonsText[i] = buttons[i].text;
        }

        final DialogButton[] finalButtons = buttons;
        showDialog(-1, title, message, buttonsText, new ButtonCallback() {
            @Override
            public void onButtonSelected(int id, int buttonIndex, Runnable[] clickActions) {
                // Only the button index is used; the id and clickActions passed back by the dialog
                // are ignored.
                finalButtons[buttonIndex].runActions();
            }
        });
    }

    /**
     * A null dialog, or one that DialogSettings blocks or filters out, returns without touching
     * dialogThread.
     */
    public static void processDialog2(final JSONObject dialog2){
        log("processDialog(" + dialog2 + ")");
        if (dialog2 == null){
            return;
        }
        try {
            boolean dialogBlocked = DialogSettings.isBlocked(dialog2, "dialog", true);
            boolean filterBlocked = DialogSettings.isFilteredOut(dialog2, "dialog", true);
            if (dialogBlocked || filterBlocked ){
                return;
            }
            try {
                // Interrupting the previous thread makes it drop its dialog if it is still
                // sleeping; a thread already past the check still shows.
                if (dialogThread != null) {
                    if (dialogThread.isAlive()) {
                        dialogThread.interrupt();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            dialogThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A missing or non-numeric "delay" lands in the empty catch, so the dialog
                        // shows without waiting.
                        PlatformService.sleep(Integer.parseInt(dialog2.getString("delay")));
                    } catch (Exception e) {
                    }
                    // PlatformService.sleep keeps the interrupt as the thread's flag and throws nothing.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    try {
                        showFromJson(dialog2);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            dialogThread.start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
