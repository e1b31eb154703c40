/*
 * Holds one static list; clear empties it, then sets the field to null.
 */
package ui;

import com.taltavik.platform.ArrayList;

public abstract class TargetRegistry {
	public static ArrayList registry = new ArrayList();

	public static void clear() {
		if (registry != null) registry.clear();
		registry = null;
	}

	public static void logEvent(String str, int i) {
	}
}
