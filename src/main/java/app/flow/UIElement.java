/*
 * Base for laid-out text elements. layout stores a start position in x and sets bottom, which a
 * parent reads to place the next element. dispose only sets a flag.
 */
package app.flow;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class UIElement
{
	public float x;
	public float bottom;
	public boolean disposed = false;


	public abstract void draw(PolygonSpriteBatch spriteBatch);

	public abstract void layout(float startY);

	public void dispose()
	{
		if (disposed)
			return;
		disposed = true;
	}

	public void addChild(UIElement element)
	{
	}

	public float getBottom()
	{
		return bottom;
	}

	public float getX()
	{
		return x;
	}
}
