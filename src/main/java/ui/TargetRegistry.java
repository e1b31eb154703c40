package ui;

import util.ObjectList;

public abstract class TargetRegistry {
	public static ObjectList registry = new ObjectList();

	public static void clear() {
		if (registry != null) registry.clear();
		// Leaves registry null rather than empty, so it must be recreated before use.
		registry = null;
	}

	public static void logEvent(String str, int i) {
	}
}
