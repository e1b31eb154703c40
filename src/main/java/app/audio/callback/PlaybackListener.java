/*
 * Callback interface for item added, removed, changed, selected and cleared events, results, start
 * and stop.
 */
package app.audio.callback;

public interface PlaybackListener {

    void onItemAdded(Object item);

    void onItemRemoved(Object args);

    void onItemChanged(int index, int percent, Object stat);

    void onItemSelected(Object stat);

    void onResult(boolean success, String code);

    void onItemCleared(Object item);

    void onStart();

    void onStop();
}
