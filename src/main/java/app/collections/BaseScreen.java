/*
 * Abstract screen type that is both a GameView and an AnimationEventListener, and that constructs
 * its GameView parent with null.
 */
package app.collections;

import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.AnimationEventListener;

public abstract class BaseScreen extends GameView implements AnimationEventListener
{
	protected BaseScreen()
	{
		super(null);
	}
}
