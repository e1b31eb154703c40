/*
 * Abstract callbacks for a dialog's boolean result, its dismissal and a named action.
 */
package dialog;

public abstract class DialogListener {
    public abstract void onResult(boolean result);
    public abstract void onDismiss();
    public abstract void onAction(String action);
}
