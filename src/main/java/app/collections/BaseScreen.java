package app.collections;

import com.taltavik.gamemanager.GameCanvas;
import app.common.SkeletonListener;

public abstract class BaseScreen extends GameCanvas implements SkeletonListener
{
	/**
	 * Builds the canvas with a null argument; subclasses also receive skeleton animation
	 * callbacks.
	 */
	protected BaseScreen()
	{
		super(null);
	}
}
