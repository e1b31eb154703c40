/*
 * Moves a highlight between Selectable items with direction keys. A key press picks the nearest
 * candidate inside an angular sector around the current selection, draw outlines that item with a
 * pulsing box, and key 118 or a pointer release acts on it or clears it. The selection is kept in
 * a static field, so every instance shares it. Candidates come from addTarget or addTargets, and
 * the optional targets list filters them through isSelectable. update advances the pulse and ticks
 * the repeat timer; while that timer runs, onPointerUp leaves the selection alone.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Button;
import com.taltavik.platform.Bitmap;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.ArrayList;

public class TargetSelector {
	/**
	 * Being static, a selection made in one instance replaces it for all; clearSelection drops it
	 * without calling setSelected(false), unlike deselect.
	 */
	public static Selectable selected;
	/**
	 * Guards dispose against re-entry while it runs.
	 */
	public boolean clearing = false;
	public Timer repeatTimer = new Timer(.1f);
	public ArrayList candidates;
	public float pulseScale;
	public float pulseAngle;
	public boolean disabled;
	public ArrayList targets;

	public static void clearSelection() {
		selected = null;
	}

	// Key codes 114-117 each pick a range of angles around the origin; every widening step adds 10 degrees on both sides.
	public static boolean isInSector(Selectable target, Selectable origin, int direction, int widening) {
		// Angles are measured from the origin item, or from the screen centre when there is none;
		// an item never lies in its own sector.
		float originX = GameManager.screenWidth / 2;
		float originY = GameManager.screenHeight / 2;
		if (origin != null) {
			originX = origin.getX();
			originY = origin.getY();
		}
		if (origin == target) {
			return false;
		}
		switch (direction) {
		case 114: {
			float angle = Utility.normalizeAngle360((float)Utility.angleBetweenDegrees(originX, originY, target.getX(), target.getY()));
			// Each base sector spans 70 degrees; with widening 2 the margin is 20, so key 114
			// accepts 35 up to but not including 145 degrees.
			float margin = widening * 10.0f;
			return angle >= 55.0f - margin && angle < 125.0f + margin;
		}
		case 115: {
			float angle = Utility.normalizeAngle360((float)Utility.angleBetweenDegrees(originX, originY, target.getX(), target.getY()));
			float margin = widening * 10.0f;
			return angle >= 235.0f - margin && angle < 305.0f + margin;
		}
		case 116: {
			float angle = Utility.normalizeAngle360((float)Utility.angleBetweenDegrees(originX, originY, target.getX(), target.getY()));
			float margin = widening * 10.0f;
			return angle >= 145.0f - margin && angle < 215.0f + margin;
		}
		case 117: {
			float angle = Utility.normalizeAngle360((float)Utility.angleBetweenDegrees(originX, originY, target.getX(), target.getY()));
			float margin = widening * 10.0f;
			// This sector straddles 0/360 and is tested as two ranges; at widening 0 it keeps
			// angles below 35 or above 325.
			return angle < 35.0f + margin || angle > 325.0f - margin;
		}
		default:
			return false;
		}
	}

	public static boolean isOnScreen(Selectable target) {
		if (target.isHidden()) return false;
		float x = target.getX();
		float y = target.getY();
		// Items count as on screen within a 10-pixel margin past each edge; hidden items never do.
		return x > -10.0f && x < GameManager.screenWidth + 10.0f && y > -10.0f && y < GameManager.screenHeight + 10.0f;
	}

	public static boolean anyOnScreen(ArrayList list) {
		for (int i = 0; i < list.size(); i++) {
			if (isOnScreen((Selectable)list.get(i))) return true;
		}
		return false;
	}

	/**
	 * Empties and drops the candidates, drops targets, and clears and drops the repeat timer;
	 * addTarget and addTargets create a fresh candidate list afterwards.
	 */
	public void dispose() {
		if (clearing) return;
		clearing = true;
		targets = null;
		if (candidates != null) {
			candidates.clear();
		}
		candidates = null;
		if (repeatTimer != null) {
			repeatTimer.clearFinished();
		}
		repeatTimer = null;
		clearing = false;
	}

	public void addTarget(Button sprite) {
		if (candidates == null) {
			candidates = new ArrayList();
		}
		candidates.add(sprite);
	}

	/**
	 * Needs at least one marker, because the first one is selected immediately.
	 */
	public void addTargets(TargetMarker[] markers) {
		if (candidates == null) {
			candidates = new ArrayList();
		}
		for (int i = 0; i < markers.length; i++) {
			candidates.add(markers[i]);
		}
		select(markers[0]);
	}

	/**
	 * Returns true when every entry of targets is hidden, including when targets is empty;
	 * isSelectable is not consulted.
	 */
	public final boolean allUnselectable() {
		for (int i = 0; i < targets.size(); i++) {
			if (!((Selectable)targets.get(i)).isHidden()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the distance of the first on-screen entry in list order, or 0.0 when none is on
	 * screen.
	 */
	public final double firstOnScreenDistance() {
		for (int i = 0; i < targets.size(); i++) {
			if (isOnScreen((Selectable)targets.get(i))) {
				return ((Selectable)targets.get(i)).getDistance();
			}
		}
		return 0.0;
	}

	public void selectNearest(int direction) {
		if (candidates == null) {
			candidates = new ArrayList();
		}
		// Starts as the current selection, so if no candidate qualifies after all passes the
		// selection stays where it was.
		Selectable nearest = selected;
		boolean found = false;
		int widening = 0;
		// Widen the sector on each pass until a candidate is found
		while (!found) {
			Iterator iterator = candidates.iterator();
			Point from = new Point();
			Point to = new Point();
			float nearestDistance = Float.MAX_VALUE;
			while (iterator.hasNext()) {
				Selectable candidate = (Selectable)iterator.next();
				// A candidate must lie in the sector, be on screen, pass the targets filter and
				// not be disabled.
				if (isInSector(candidate, selected, direction, widening) && isOnScreen(candidate) && isSelectable(candidate) && !candidate.isDisabled()) {
					if (selected != null) {
						// Distance is measured from the same origin that isInSector uses.
						from.x = selected.getX();
						from.y = selected.getY();
					} else {
						from.x = GameManager.screenWidth / 2;
						from.y = GameManager.screenHeight / 2;
					}
					to.x = candidate.getX();
					to.y = candidate.getY();
					float distance = Utility.pointDistance(to, from);
					if (distance < nearestDistance) {
						found = true;
						nearest = candidate;
						nearestDistance = distance;
					}
				}
			}
			// Passes run with widening 0 through 5, giving margins of 0 to 50 degrees; a found
			// candidate ends the loop after its pass.
			if (widening > 4) break;
			widening++;
		}
		select(nearest);
	}

	public void deselect() {
		if (selected != null) {
			selected.setSelected(false);
			selected = null;
		}
	}

	/**
	 * Besides selecting, this recentres the viewport on the new item and starts the repeat timer,
	 * so an immediate onPointerUp does not clear it.
	 */
	public void forceSelect(Selectable selectable) {
		select(selectable);
		if (selectable != null) {
			GameManager.onViewportChanged(selected.getX(), selected.getY());
			repeatTimer.start();
		} else {
			Debug.warn("forceSetSelectableButton null");
		}
	}

	/**
	 * Returns null while disabled, even though the shared selection is kept.
	 */
	public Selectable getSelected() {
		if (disabled) {
			return null;
		}
		return selected;
	}

	/**
	 * When targets is set, has a non-hidden entry and has at least one entry on screen, a
	 * candidate must be selectable and farther than the first on-screen target. For example, with
	 * that target at distance 3, a candidate at 3 fails and one at 4 passes. Otherwise every
	 * candidate passes.
	 */
	public final boolean isSelectable(Selectable candidate) {
		if (targets != null && !allUnselectable() && anyOnScreen(targets)) {
			if (candidate.isSelectable()) {
				return candidate.getDistance() > firstOnScreenDistance();
			}
			return false;
		}
		return true;
	}

	public void onActionPressed(int keyCode) {
		// Only key 118 acts here, and nothing happens while disabled or while
		// GameManager.trackingEnabled is set.
		if (!disabled && selected != null && !GameManager.trackingEnabled && keyCode == 118) {
			selected.reset();
		}
	}

	public void onKeyPressed(int keyCode) {
		if (!disabled && !GameManager.trackingEnabled) {
			switch (keyCode) {
			case 117:
			case 114:
			case 115:
			case 116:
				// Starting the timer before moving keeps a pointer release from clearing the new
				// selection until update stops the timer.
				repeatTimer.start();
				selectNearest(keyCode);
				if (selected != null) {
					GameManager.onViewportChanged(selected.getX(), selected.getY());
				}
				break;
			case 118:
				if (selected != null) {
					// For a TargetMarker this starts its fade-out, after which the marker fires
					// itself.
					selected.release();
				}
				break;
			}
		}
	}

	public void onPointerUp(int x, int y) {
		if (!disabled && !GameManager.trackingEnabled) {
			// A running repeat timer means a key just moved the selection, so the release is
			// ignored.
			if (repeatTimer.isRunning()) {
				return;
			}
			deselect();
		}
	}

	public void draw(PolygonSpriteBatch polygonSpriteBatch) {
		if (!disabled && !GameManager.trackingEnabled) {
			if (selected != null) {
				// pulseScale runs from -1 to 1, so the box's width and height swing between 0.9
				// and 1.1 times the item's size.
				Bitmap.drawSelectionBox(polygonSpriteBatch, selected.getX(), selected.getY(), selected.getWidth() * (1.0f + pulseScale * 0.1f), selected.getHeight() * (1.0f + pulseScale * 0.1f));
			}
		}
	}

	public final void select(Selectable selectable) {
		deselect();
		if (selectable != null) {
			selected = selectable;
			selected.setSelected(true);
			selected.setScale(1.0f);
			// Restarts the pulse cycle for each new selection.
			pulseAngle = 0.0f;
		}
	}

	public void update() {
		if (!disabled && !GameManager.trackingEnabled) {
			if (selected != null) {
				// Adds 5 degrees per call and restarts at 1 past 360, so one full pulse takes
				// about 72 calls.
				pulseAngle += 5.0f;
				if (pulseAngle > 360.0f) {
					pulseAngle = 1.0f;
				}
				pulseScale = Utility.sinDegrees(pulseAngle);
			}
			// tickFrame returning true ends the window in which pointer releases are ignored.
			if (repeatTimer.tickFrame()) {
				repeatTimer.stop();
			}
		}
	}
}
