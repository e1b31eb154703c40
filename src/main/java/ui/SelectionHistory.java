/*
 * Keeps a static trail of view ids: removeAfter appends an unseen id or cuts the trail back to one
 * seen before; init or reset must create the list first.
 */
package ui;

import com.taltavik.platform.ArrayList;

public abstract class SelectionHistory {
	public static int lastKey;
	public static ArrayList entries;

	public static void init() {
		entries = new ArrayList();
		lastKey = 0;
	}

	public static void clear() {
		if (entries != null) entries.clear();
	}

	public static void reset() {
		entries = new ArrayList();
	}

	public static void removeAfter(int viewId, int currentViewId) {
    	if (viewId == 500 || viewId == 506 || viewId == 0x20c|| viewId == 0x20d || currentViewId == viewId || lastKey == currentViewId) return;
		// A revisited id removes everything after its first occurrence, so [3, 7, 9] with viewId 7
		// becomes [3, 7].
		if (entries.contains(viewId)) {
			int i = entries.indexOf(viewId);
			while (true) {
				i++;
				if (i >= entries.size()) break;
				entries.removeAt(i);
				i--;
			}
		} else {
			entries.add(viewId);
		}
	}
}
