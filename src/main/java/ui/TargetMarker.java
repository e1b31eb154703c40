/*
 * Draws a tinted, animated nine-patch and a text label over a Button, and exposes that button's
 * position and size as a Selectable. Each draw advances a grow-and-fade-in animation. Release
 * starts a fade-out, and ten draws later the marker fires its slot on the owning TimedDialog,
 * removes that dialog from the current view and restores the dialog's input.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Button;
import com.taltavik.platform.GameGDX;
import com.taltavik.debug.Debug;
import dialogs.TimedDialog;
import dialogs.UiAssets;

public class TargetMarker implements Selectable {
	public int slot;

	public Button target;
	public float scale = 1.0f;
	public boolean active = false;
	public TimedDialog owner;
	public NinePatchDrawable background;
	public float offsetX = 0, offsetY = 0;
	public boolean released = false;
	public int frames = 0;

	public TargetMarker(int slot, String text, Button target, NinePatchDrawable background, TimedDialog owner) {
		this.slot = slot;
		this.target = target;
		this.background = background;
		this.label = new TextBox(UiAssets.screenManager, target.width, text, 1, 4, 1.2f, 5, null, null);
		this.owner = owner;
	}

	public TextBox label;
	/**
	 * Starts at 0 and serves as the 0-255 opacity of the tint.
	 */
	public int alpha;

	/**
	 * Runs once per draw: the two scales step toward 1 and -1, and alpha climbs 15 per draw until
	 * release, reaching 255 after 17 draws.
	 */
	private void animate() {
		if (offsetX < 1.0f) {
			offsetX += Utility.lerp(0, .95f, 0.09f);
		}
		if (offsetY > -1.0f) {
			offsetY += Utility.lerp(0, -.95f, 0.09f);
		}
		if (alpha < 255) {
			if (!released) {
				alpha += 15;
			}
		}
	}

	public Color tint = new Color(Color.WHITE);

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public float getDistance() {
		return 0;
	}

	@Override
	public float getX() {
		return target.getX2();
	}

	@Override
	public void setSelected(boolean isSelected) {
		// The flag is ignored; both selecting and deselecting restore the normal label scale.
		this.scale = 1.0f;
	}

	@Override
	public float getY() {
		return target.getY2();
	}

	@Override
	public void reset() {

	}

	@Override
	public boolean isDisabled() {
		return false;
	}

	@Override
	public float getWidth() {
		return target.getRight() - target.getLeft();
	}

	@Override
	public float getHeight() {
		return target.getTop() - target.getBottom();
	}

	@Override
	public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	public void draw(PolygonSpriteBatch g) {
		animate();
		if (released) {
			frames++;
			// animate stops raising alpha once released, so alpha drops 15 per draw: from 255 it
			// is 105 when the tenth draw fires.
			alpha -= 15;
		}
		if (frames == 10) {
			frames = 0;
			fire();
			if (GameManager.currentView != null) {
				GameManager.currentView.removeSubGameView(this.owner);
			}
			this.owner.restoreInput();
		}

		tint.a = (float)alpha / 255;
		NinePatchDrawable bak = background.tint(tint);
		// offsetX and offsetY are the scaleX and scaleY of this draw, about the button centre, so
		// the background grows from nothing, and the negative Y scale mirrors it vertically.
		bak.draw(g, target.getX2() - target.width / 2, target.getY2() - target.height / 2, target.width / 2, target.height / 2, target.width, target.height, offsetX, offsetY, 0);
		label.draw(g, target.getX2(), target.getY2(), scale, 0xff, 0xff, 0xff, 0xff);
		if (Debug.enabled)
			target.render(g);

		if (GameManager.currentView != null) {
			GameManager.currentView.paintOverlay(g, 0);
		}
	}

	public final void fire() {
		// An option configured in this slot takes precedence; when options is set, slot must lie
		// within it.
		if (owner.options != null && owner.options[slot] != null) {
			owner.options[slot].activate();
			return;
		}
		GameGDX.instance.handleEvent(owner.viewType, slot, owner.actionNames);
	}

	public void beginRelease() {
		this.released = true;
		// Scales past 1 and -1 keep animate from changing them during the fade-out.
		this.offsetX = 1.2f;
		this.offsetY = -1.2f;
	}

	@Override
	public void release() {
		beginRelease();
	}
}
