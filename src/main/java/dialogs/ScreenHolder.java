package dialogs;

/**
 * Something a view holds on screen until it takes itself off again (detach); its type tells the
 * kinds apart.
 */
public interface ScreenHolder {
    void detach();

    int getType();
}
