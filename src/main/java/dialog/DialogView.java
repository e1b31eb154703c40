/*
 * Contract for a dialog that displays itself through show().
 */
package dialog;

public interface DialogView {
    void show();
}
