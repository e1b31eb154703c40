/*
 * Holds a static pending item and two mode values; reset restores modes 1 and 2 and clears the
 * pending item.
 */
package app.session;

import com.taltavik.platform.DictionaryKeyValue;

public abstract class SessionState {
    public static DictionaryKeyValue pendingItem = null;

    public static int modeOne = 1;
    public static int modeTwo = 2;
    public static void clearPending() {
        pendingItem = null;
    }
    public static void reset() {
        modeOne = 1;
        modeTwo = 2;
        clearPending();
    }
}
