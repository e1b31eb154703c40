/*
 * Stand-in for the riextensions native Android dialog box. The desktop has no native dialog:
 * show() only writes the dialog to the log; no button is pressed for the player.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import com.badlogic.gdx.Gdx;

import dialog.ButtonCallback;

public class AndroidDialogbox {
    public static boolean isDialogueBoxShown;
    public int id;
    public String title;
    public String message;
    public String[] buttonText;
    public ButtonCallback callback;

    public AndroidDialogbox(int id, String title, String message, String[] buttonText, ButtonCallback callback) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.callback = callback;
    }

    public void show() {
        if (Gdx.app != null) Gdx.app.log("Dialog", id + " " + title + ": " + message);
    }
}
