/*
 * Abstract GameView listening for animation events, built with a null superclass argument.
 */
package ui;

import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.AnimationEventListener;

public abstract class BaseView extends GameView implements AnimationEventListener {

	public static void init() {
	}

	protected BaseView() {
		super(null);
	}

}
