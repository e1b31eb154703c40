package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * One element of the scrolling credits list. layout places it at a y and sets bottom to the y just
 * below it; draw paints it at that y.
 */
public abstract class CreditComponent
{
	public float x;
	public float top;
	public float bottom;
	public boolean disposed = false;

	public abstract void draw(PolygonSpriteBatch spriteBatch);

	public abstract void layout(float y);

	public void dispose()
	{
		disposed = true;
	}

	/**
	 * Leaf elements ignore children; CreditCategory overrides this.
	 */
	public void addChild(CreditComponent child)
	{
	}

	public float getBottom()
	{
		return bottom;
	}

	/** The y the element is drawn at: the top it was laid out at. */
	public float getDrawY()
	{
		return top;
	}
}
