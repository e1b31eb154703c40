/*
 * Models a rectangular on-screen button that is blank, a single bitmap, a cycle of bitmap frames
 * or a text label, chosen by kind. Static factories fill in size, kind and visibility and then
 * call setPosition. setPosition derives left, right, bottom and top from the centre x, y, the
 * width and height, scale and extraScale, with top above bottom. Those bounds drive hit testing in
 * containsPoint and the width and height reported through the selection interface, while rendering
 * centres the current frame or text on x, y. advanceFrame changes frameIndex, which for text
 * buttons acts as a highlight flag rather than an index into frames.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.debug.Debug;
import engine.AnimationListener;
import ui.Selectable;

public class Button implements Selectable {

	/**
	 * Images for kinds 1 and 2, indexed by frameIndex; text buttons made by createText leave it
	 * null, and dispose disposes each entry.
	 */
	public Bitmap[] frames;

	public int width, height;

	/**
	 * scale and extraScale both widen the bounds computed in setPosition; scale also multiplies
	 * the drawn image size.
	 */
	public float left, top, scale = 1.0f, extraScale = 1;

	/**
	 * scaleFactor is a draw-only multiplier set through setScale and reset to 1 by setSelected; no
	 * bounds calculation here reads it.
	 */
	public float scaleFactor = 1.0f, x, y;
	public boolean released = false;
	public boolean visible;
	public String name;

	/**
	 * Index into frames for kind 2; for kind 3 it is 0 or 1, and 1 draws the green highlight.
	 */
	public int frameIndex;
	public float bottom;

	public int objectId;

	// 0 = blank, 1 = single bitmap, 2 = animated frames, 3 = text
	public short kind;

	public float right;

	public AnimationListener listener;
	/** On/off state of a toggle button. */
	public boolean toggled;

	public Button(int id2) {
		objectId = id2;
		listener = null;
	}

	public static Button createFromBitmap(int id, float x, float y, Bitmap frame) {
		return createFromBitmapSized(id, x, y, frame, frame.getWidth(), frame.getHeight());
	}

	/**
	 * Size is set before placing so that setPosition can derive the bounds from it; the frame's
	 * own pixel size is not consulted on this path.
	 */
	public static Button createFromBitmapSized(int id, float x, float y, Bitmap frame, float width, float height) {
		Button result = createBlank(id, x, y, width, height);
		result.frames = new Bitmap[1];
		result.frames[0] = frame;
		result.frameIndex = 0;
		result.kind = 1;
		result.visible = true;
		return result;
	}

	public static Button createText(int id, String text, int x, int y, int width, int height) {
		return createTextScaled(id, text, x, y, width, height, 1);
	}

	/**
	 * Width and height are stored already multiplied by scale, and setPosition multiplies by scale
	 * again: width 100 at scale 2 stores 200 and gives left = x - 200, right = x + 200, a hit box
	 * 400 wide.
	 */
	public static Button createTextScaled(int id, String text, int x, int y, int width, int height, float scale) {
		Button result = new Button(id);
		result.scale = scale;
		result.width = (int) (width * scale);
		result.height = (int) (height * scale);
		result.setPosition(x, y);
		result.kind = 3;
		result.visible = true;
		result.name = text;
		return result;
	}

	public static Button create(int id, String text, int x, int y, int width, int height) {
		return createText(id, text, x, y, width, height);
	}

	public static Button createButton(int id, String text, int x, int y, int width, int height) {
		return createText(id, text, x, y, width, height);
	}

	public static Button createTextButton(int id, String text, int x, int y, int width, int height) {
		return createText(id, text, x, y, width, height);
	}

	public static Button createScaledTextButton(int id, String text, int x, int y, int width, int height, float scale) {
		return createTextScaled(id, text, x, y, width, height, scale);
	}

	public static Button createFromFrames(int id, int x, int y, Bitmap[] frames) {
		// Sizes the button from the first frame, so frames must hold at least one bitmap.
		Button result = createAnimated(id, x, y, frames, frames[0].getWidth(), frames[0].getHeight());
		result.scale = 1.0f;
		return result;
	}

	public static Button createAnimated(int id, int x, int y, Bitmap[] frames, float width, float height) {
		// Reuses the single-bitmap path with a null frame to get size, position and visibility,
		// then replaces the frame array and kind.
		Button result = createFromBitmapSized(id, x, y, null, width, height);
		result.frames = frames;
		result.frameIndex = 0;
		result.kind = 2;
		return result;
	}

	/**
	 * Blank buttons start invisible, so containsPoint rejects every touch until activate or
	 * visible is set.
	 */
	public static Button createBlank(int id, float x, float y, float width, float height) {
		Button result = new Button(id);
		result.width = (int) width;
		result.height = (int) height;
		result.setPosition(x, y);
		result.kind = 0;
		result.visible = false;
		return result;
	}

	public float getCenterX() {
		return x;
	}

	public float getCenterY() {
		return y;
	}

	public float getX2(){
		return this.x;
	}

	public float getY2(){
		return this.y;
	}

	public float getTop() {
		return top;
	}

	public float getBottom() {
		return bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public int getId() {
		return objectId;
	}

	@Override
	public String toString() {
		return super.toString() + " ID : " + objectId;
	}

	public void render(PolygonSpriteBatch batch) {
		renderFrame(batch, 255);
		drawBounds(batch);
	}

	public void renderFrame(PolygonSpriteBatch batch, float alpha) {
		// Kind 0 and hidden buttons draw nothing; text buttons take their own path and skip the
		// bitmap code below.
		if (kind != 0 && visible) {
			if (kind == 3) {
				drawText(batch);
				return;
			}

			Bitmap frame;
			float rectLeft, rectTop, rectWidth, rectHeight;
			frame = frames[frameIndex];
			// Subtracting half the frame size centres the frame on x, y; x and y are truncated to
			// whole pixels first.
			rectLeft = (int) x - frames[frameIndex].getWidth() / 2;
			rectTop = (int) y - frames[frameIndex].getHeight() / 2;
			rectWidth = frames[frameIndex].getWidth() / 2;
			rectHeight = frames[frameIndex].getHeight() / 2;

			// Draw scale combines scale with the selection factor, so a selected button grows on
			// screen while its hit box stays fixed.
			Bitmap.drawBitmapAlpha(batch, frame, rectLeft, rectTop, rectWidth, rectHeight, 0.0f, scale * scaleFactor, scale * scaleFactor, alpha);

			drawBounds(batch);
		}
	}

	public void drawBounds(PolygonSpriteBatch batch) {
		if (Debug.showBounds) {
			// The outline traces the same bounds that containsPoint tests, and appears only while
			// the global debug flag is on.
			Bitmap.drawRectFloat(batch, left, bottom, Math.abs(left - right), Math.abs(bottom - top), 255, 0, 0, 255, 1);
		}
	}

	public void setListener(AnimationListener l) {
		listener = l;
	}

	/**
	 * Bounds extend half the scaled size each way, with y growing upward. For width 80, scale 1,
	 * extraScale 1 at x = 100, left is 60 and right 140. Call this again after changing width,
	 * height, scale or extraScale, since nothing else recomputes the bounds.
	 */
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		left = x - width * scale * extraScale / 2;
		right = x + width * scale * extraScale / 2;
		bottom = y - height * scale * extraScale / 2;
		top = y + height * extraScale * scale / 2;
	}

	/**
	 * Changes only the field; the bounds and stored width keep their old values until setPosition
	 * runs.
	 */
	public void setScale2(float scale2) {
		scale = scale2;
	}

	/**
	 * The second argument becomes the new width: setText("Go", 120) with this.scale 1 gives width
	 * 120, left = x - 60 and right = x + 60, while top and bottom keep their values.
	 */
	public void setText(String text, float scale) {
		name = text;
		width = (int) (scale * this.scale);
		left = x - scale * this.scale * extraScale / 2;
		right = x + scale * this.scale * extraScale / 2;
	}

	/**
	 * A text button flips frameIndex between 0 and 1 and then leaves through the kind check below.
	 * An animated button wraps from its last frame back to 0, and other kinds are unchanged.
	 */
	public void advanceFrame() {
		if (kind == 3) {
			frameIndex++;
			if (frameIndex > 1) {
				frameIndex = 0;
			}
		}

		if (kind != 2) {
			return;
		}
		frameIndex++;
		if (frameIndex >= frames.length) {
			frameIndex = 0;
		}
	}

	/** Click feedback: the next frame, which for a text button switches its highlight. */
	public void onClick() {
		advanceFrame();
	}

	/** Flips the toggled state and, for a text button, its on/off highlight (frameIndex 1/0). */
	public void toggle() {
		toggled = !toggled;
		advanceFrame();
	}

	/** Shows the button, so that it draws and takes touches. */
	public void activate() {
		visible = true;
	}

	public void paint(PolygonSpriteBatch batch) {
		render(batch);
	}

	public void update() {

	}

	@Override
	public float getWidth() {

		return getRight() - getLeft();
	}

	@Override
	public void release() {
	}

	@Override
	public float getHeight() {
		// Reads the bounds, so the result includes scale and extraScale.
		return getTop() - getBottom();
	}

	@Override
	public void setScale(float scale) {
		scaleFactor = scale;
	}

	@Override
	public void setSelected(boolean isSelected) {
		// Whatever the argument, the draw-only factor returns to 1.
		scaleFactor = 1;
	}

	@Override
	public float getDistance() {
		return 0;
	}

	@Override
	public boolean isDisabled() {
		return false;
	}

	@Override
	public float getY() {
		return y;
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public boolean isHidden() {
		return !visible;
	}

	public void dispose() {
		// The flag blocks re-entry while frames are disposed and is cleared again at the end; a
		// later call finds frames null and only clears the listener.
		if (released) {
			return;
		}
		released = true;
		if (frames != null) {
			int i;
			for (i = 0; i < frames.length; i++) {
				frames[i].dispose();
			}
		}

		frames = null;
		listener = null;
		released = false;
	}

	public boolean contains(int x2, int y2) {
		return containsPoint(x2, y2);
	}

	public boolean isClicked(int x2, int y2) {
		return containsPoint(x2, y2);
	}

	public boolean isInside(int x2, int y2) {
		return containsPoint(x2, y2);
	}

	public void deallocate() {
		dispose();
	}

	public boolean containsPoint(int x2, int y2) {
		// Edges are exclusive, so a point exactly on an edge misses; hidden buttons never report a
		// hit.
		if (visible && x2 > left && x2 < right && y2 > bottom && y2 < top) {
			return true;
		}
		return false;
	}

	public final void drawText(PolygonSpriteBatch batch) {
		// frameIndex above 0 is the highlighted state set by advanceFrame.
		if (frameIndex > 0) {
			Bitmap.drawPixelRect(batch, left, bottom, right - left, top - bottom, 0, 255, 0, 255);
		}
		// Text is sized by scale squared and centred on x, y; at scale 2, a string 40 pixels wide
		// spans 160.
		float w = Bitmap.gameFont.getWidth(name) * scale * scale;
		float h = Bitmap.gameFont.getHeight() * scale * scale;
		Bitmap.drawDebugTextScaled(batch, name, x - w / 2, y - h / 2, scale * scale);

		// For text buttons these four red lines outline the bounds regardless of the debug flag.
		Bitmap.drawLine(batch, left, bottom, right, bottom, 2, 255, 0, 0, 255);
		Bitmap.drawLine(batch, right, bottom, right, top, 2, 255, 0, 0, 255);
		Bitmap.drawLine(batch, left, bottom, left, top, 2, 255, 0, 0, 255);
		Bitmap.drawLine(batch, left, top, right, top, 2, 255, 0, 0, 255);
	}
}
