/*
 * Moves the camera rectangle from startRect toward a rectangle built from targetView's position
 * and scale. startTransition must run first, since it zeroes the static
 * CamNode.transitionProgress. Each updateTransition call then advances that value by 0.02, and the
 * value is shared by every CamNode.
 */
package app.level;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;

public class TeleportNode extends CamNode
{
	public boolean disposing = false;
	public int area;
	@Override
	public void dispose()
	{
		// The flag blocks reentry, so a second dispose that super.dispose() triggers on this node
		// returns at once.
		if (disposing)
			return;
		disposing = true;
		super.dispose();
		disposing = false;
	}
	public TeleportNode(String name, Point origin, DictionaryKeyValue properties, DictionaryKeyValue attributes)
	{
		super(name, origin, properties, attributes);
		// Integer.parseInt throws NumberFormatException when the area attribute is missing or not
		// an integer.
		area = Integer.parseInt((String)attributes.get("area"));
	}

	@Override
	public void startTransition(Rect newRect)
	{
		super.startTransition(newRect);

		CamNode.transitionProgress = 0;
	}

	@Override
	public void updateTransition()
	{
		// Width is screenWidth over the target scale and height follows CamNode.aspectRatio.
		// Example: 800 and 0.5 give a width of 1600.
		float width = (float)GameManager.screenWidth / targetView.scale;
		float height = width / CamNode.aspectRatio;

		Rect newRect = new Rect(targetView.position.x, targetView.position.y, width, height);
		if (CameraController.freeCam)
		{
			focus.x = newRect.getCenterX();
			focus.y = newRect.getCenterY();
		}

		// This is checked before the step, so the last call still interpolates at a progress near
		// 1, after about fifty calls.
		if (Math.abs(CamNode.transitionProgress - 1) < 0.02f)
			transitioning = false;

		currentRect.setX(Utility.lerp(startRect.getX(), newRect.getX(), CamNode.transitionProgress));
		currentRect.setY(Utility.lerp(startRect.getY(), newRect.getY(), CamNode.transitionProgress));

		currentRect.setWidth(Utility.lerp(startRect.getWidth(), newRect.getWidth(), CamNode.transitionProgress));
		currentRect.setHeight(Utility.lerp(startRect.getHeight(), newRect.getHeight(), CamNode.transitionProgress));

		CamNode.transitionProgress += 0.02f;

		outputRect.set(currentRect);

		scale = targetView.scale;
	}
}
