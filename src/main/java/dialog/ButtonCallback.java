/*
 * Receives a dialog's id, the pressed button's index and click actions.
 */
package dialog;

public interface ButtonCallback {
    void onButtonSelected(int dialogId, int buttonIndex, Runnable[] clickActions);
}
