/*
 * Stand-in for the riextensions native Android progress dialog. The desktop has no native
 * dialog: it only keeps its progress and whether it is showing.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

public class AndroidProgressDialogBox {
    private static final AndroidProgressDialogBox instance = new AndroidProgressDialogBox();
    public int progress;
    public boolean showing;

    /** Implemented by views that show the progress dialog while they download. */
    public interface AndroidProgessListener {
    }

    public static AndroidProgressDialogBox getInstance() {
        return instance;
    }

    public void show() {
        showing = true;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void dismiss() {
        showing = false;
    }
}
