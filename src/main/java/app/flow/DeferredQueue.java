/*
 * Holds pending entries. Only while active is true, flush reports the first pending entry through
 * GameError and then throws (throw null raises a NullPointerException). reset only clears active
 * and leaves pending untouched.
 */
package app.flow;

import com.taltavik.debug.GameError;
import com.taltavik.platform.ArrayList;

public class DeferredQueue {
    public ArrayList pending = new ArrayList();
    public boolean active;

    public void reset() {
        active = false;
    }

    public void flush() {
        if (!active) {
            return;
        }

        if (pending.size() > 0) {
            GameError.report(pending.get(0));
            throw null;
        }
    }


}
