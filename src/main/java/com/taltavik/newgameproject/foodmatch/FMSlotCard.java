/*
 * Represents one fixed cell of the food match grid: a centred slot image with an axis-aligned box
 * built once from the image size, holding a reference to whatever FMFoodCard sits in it. Hit tests
 * come in an exact form and a padded form, and the debug overlay draws the padded box.
 */
package com.taltavik.newgameproject.foodmatch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

public class FMSlotCard extends GameObject
{
	public Bitmap image;
	public FMFoodCard foodCard;
	public final ColorRGBA debugColor;
	public int row;
	public int column;
	
	
	public FMSlotCard(float x, float y, Bitmap slotImage)
	{
		super(-1);
		position.set(x, y);
		image = slotImage;
		// Bounds are fixed at construction, so moving position later does not move them.
		left = x - image.getWidth() / 2;
		right = x + image.getWidth() / 2;
		top = y - image.getHeight() / 2;
		bottom = y + image.getHeight() / 2;
		setDrawOrder(100);
		debugColor = ColorRGBA.random();
	}
	
	
	@Override
	public void paint(PolygonSpriteBatch g, Point point)
	{
		paintImage(g);
	}
	
	
	public final void paintImage(PolygonSpriteBatch g)
	{
		Bitmap.drawImage(g, image, position.x, position.y, 1.0F);
	}
	
	
	public FMFoodCard getFoodCard()
	{
		return foodCard;
	}
	
	
	public boolean containsPoint(int x, int y)
	{
		// All four edges count as inside.
		return x >= left && x <= right && y >= top && y <= bottom;
	}
	
	
	public boolean containsPointWithMargin(int x, int y)
	{
		float w = right - left;
		float h = bottom - top;
		// pixelSize is used as a percentage of the slot's size added on each side. For a slot 100
		// wide with pixelSize 10, the box grows by 10 on the left and 10 on the right.
		float margin = FoodMatchInfo.pixelSize / 100.0F;
		return x >= left - w * margin && x <= right + w * margin && y >= top - h * margin && y <= bottom + h * margin;
	}
	
	
	@Override
	public void paintDebug(PolygonSpriteBatch g, Point point)
	{
		// Uses the same maths as containsPointWithMargin, so the drawn rectangle matches the
		// padded hit area.
		if (Debug.collisionsAndPaths)
		{
			float w = right - left;
			float h = bottom - top;
			float margin = FoodMatchInfo.pixelSize / 100.0F;
			float l = left - w * margin;
			float t = top - h * margin;
			float r = right + w * margin;
			float b = bottom + h * margin;
			Bitmap.drawRectFloat(g, l, t, r - l, b - t, debugColor.red, debugColor.green, debugColor.blue, debugColor.alpha, 2);
		}
	}
	
	
	public void setFoodCard(FMFoodCard card)
	{
		// Stores the reference only; it does not move the card or add it to the screen.
		foodCard = card;
	}
	
	
	@Override
	public void animationStateComplete(int animIndex)
	{
	}
	
	
	@Override
	public void delayedUpdate()
	{
	}
	
	
	@Override
	public void resetGameObject()
	{
	}
	
	
	@Override
	public void update()
	{
	}
	
	
	@Override
	public void setDrawOrderAccToBottom()
	{
	}
	
	
	@Override
	public void animationEvent(int animIndex, float time, String event)
	{
	}
	
	
	@Override
	public void resetEntity()
	{
	}
}
