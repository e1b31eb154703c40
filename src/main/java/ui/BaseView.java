package ui;

import com.taltavik.gamemanager.ScreenManager;
import util.SkeletonListener;

public abstract class BaseView extends ScreenManager implements SkeletonListener {

	public static void init() {
	}

	protected BaseView() {
		// Passes null as the screen name.
		super(null);
	}

}
