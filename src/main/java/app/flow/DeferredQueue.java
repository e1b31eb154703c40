package app.flow;

import app.bundles.ErrorReporter;
import app.util.ObjectList;

public class DeferredQueue {
    public ObjectList pending = new ObjectList();
    public boolean active;

    public void reset() {
        active = false;
    }

    public void flush() {
        if (!active) {
            return;
        }

        // With anything pending, reports the first item, then throw null raises a
        // NullPointerException.
        if (pending.size() > 0) {
            ErrorReporter.report(pending.get(0));
            throw null;
        }
    }


}
