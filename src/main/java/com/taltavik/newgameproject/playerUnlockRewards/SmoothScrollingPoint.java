/*
 * Tracks a one-axis scroll position driven by pointer-0 drags, with inertia after release,
 * friction, and a spring-back when past the bounds. configure sets the bounds and the axis.
 * beginDrag, updateTarget and release record pointer coordinates, and update turns the change in
 * coordinate into velocity while dragging, then applies bounce or friction until motion stops.
 * Velocity is in units per second and is integrated over the fixed frameTime of 1/15, not over
 * measured time.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;

public class SmoothScrollingPoint {

	public int previousPosition;

	public int targetPosition;

	public float velocity;

	public boolean initialized;

	public boolean active;

	public float upperBound;

	public float lowerBound;

	public float viewLength;

	public boolean useFirstValue;

	public float lastPosition;

	public float frameDelta;

	public float smoothedVelocity;

	public boolean overscrollAllowed;

	public boolean released;

	public float frameTime = 1.0f / 15.0f;

	public float totalMovement;

	public float smoothedValue;

	public final float bounceFactor = 1.5f;

	public final float acceleration = 2000.0f;

	public float friction = 100.0f;

	public float releaseScale = 1.0f;

	public final float dampingDistance = 200.0f;

	public float smoothingFactor = 0.5f;

	public boolean dragging = false;

	public float position = 0;

	/**
	 * Pointer change divided by frameTime, so update's position += velocity * frameTime moves the
	 * view exactly as far as the pointer: 10 units give 150 per second and then 10 units.
	 */
	public final void computeVelocity() {
		float delta = targetPosition - previousPosition;
		this.velocity = delta / frameTime;
		previousPosition = targetPosition;
		totalMovement += Math.abs(delta);
	}

	/**
	 * Called after the pointer is released from drag mode
	 * Resets drag-related state and keeps the release velocity unless out of bounds
	 */
	public final void resetDragState() {
		dragging = false;
		totalMovement = 0;
		// -999 marks no drag in progress; beginDrag overwrites it before it is read again.
		previousPosition = -999;

		// Outside the bounds the release speed is dropped so update's bounce logic alone pulls the
		// view back.
		if (position >= upperBound || position + viewLength < lowerBound) {
			//do not use velocity in case we have to bounce back
			velocity = 0;
		} else {
			velocity = smoothedVelocity * releaseScale;
		}
	}

	public void addOffset(float offset) {
		// Moving lastPosition too keeps this external offset out of the next frameDelta.
		lastPosition = position += offset;
	}

	/**
	 * Change in position since the previous update, covering that update's own integration step.
	 */
	public float getFrameDelta() {
		return frameDelta;
	}

	public float getPosition() {
		return position;
	}

	public float getTotalMovement() {
		return totalMovement;
	}

	/**
	 * Updates the drag target
	 */
	public void updateTarget(int pointerNumber, int x, int y) {
		// Only pointer 0 while a drag is active moves the target.
		if (pointerNumber != 0) return;
		if (!dragging) return;
		if (this.useFirstValue) {
			targetPosition = x;
		} else {
			targetPosition = y;
		}
	}

	/**
	 * Called when dragging starts
	 */
	public void beginDrag(int pointerNumber, int x, int y) {
		if (pointerNumber != 0) return;
		dragging = true;
		active = true;
		released = false;
		smoothedValue = 0;
		totalMovement = 0;
		if (useFirstValue) {
			previousPosition = x;
			targetPosition = x;
		} else {
			previousPosition = y;
			targetPosition = y;
		}
		// With previous and target equal, this starts the drag with zero velocity and no movement.
		computeVelocity();
	}

	/**
	 * Called when pointer is released
	 */
	public void release(int pointerNumber, int x, int y) {
		if (pointerNumber != 0) return;

		if (!dragging) return;
		if (this.useFirstValue) {
			targetPosition = x;
		} else {
			targetPosition = y;
		}
		// The release is applied at the end of the next update, so the final coordinate still
		// moves the view for one tick.
		released = true;
	}

	/**
	 * Ensures the view position stays within defined scroll bounds
	 */
	public final void clampPosition() {
		if (position >= upperBound) {
			position = upperBound;
		} else if (position + viewLength < lowerBound) {
			position = lowerBound - viewLength;
		}
	}

	/**
	 * Initializes scroll direction and bounds
	 */
	public void configure(float smallestValue, float largestValue, float viewSize,
						  boolean useX, boolean allowOverscroll) {
		// If the content is longer than the view, the far bound is reduced by the overflow, e.g. 0
		// to 1000 with a 400 view gives 400.
		float totalSize = largestValue - smallestValue;
		float effectiveUpper = largestValue;

		if (totalSize > viewSize) {
			effectiveUpper = largestValue - (totalSize - viewSize);
		}

		setBounds(smallestValue, effectiveUpper, viewSize);
		useFirstValue = useX;
		position = upperBound;
		overscrollAllowed = allowOverscroll;
		initialized = true;
		lastPosition = getPosition();
	}

	/**
	 * Sets the viewable bounds of the scroll region
	 */
	public void setBounds(float smallestValue, float largestValue, float viewSize) {
		// Note the mapping: smallestValue becomes upperBound and largestValue becomes lowerBound,
		// matching the comparisons in clampPosition and update.
		upperBound = smallestValue;
		lowerBound = largestValue;
		viewLength = viewSize;
	}

	/**
	 * Tuning hook for drag smoothing
	 */
	public void setSmoothingFactor(float factor) {
		smoothingFactor = factor;
	}

	/**
	 * Main physics update tick
	 * Handles drag input and post-drag motion decay
	 */
	public void update() {
		float currentPosition = getPosition();
		frameDelta = currentPosition - lastPosition;
		lastPosition = currentPosition;

		if (!active) {
			return;
		}

		if (dragging) {
			computeVelocity();

			if (position > upperBound && velocity > 0) {
				// Dragging further outward is damped by distance past the bound over 200, e.g. 50
				// past keeps 75% of the velocity.
				float distRatio = Math.abs(position - upperBound) / dampingDistance;
				velocity *= 1.0 - distRatio;
			} else if (position + viewLength < lowerBound && velocity < 0) {
				float distRatio = Math.abs(lowerBound - (position + viewLength)) / dampingDistance;
				velocity *= 1.0 - distRatio;
			} else {
				// Inside the bounds, the release speed is an exponential average of the drag
				// velocities, weighted by smoothingFactor.
				smoothedVelocity = velocity * smoothingFactor + (1 - smoothingFactor) * smoothedValue;
				smoothedValue = smoothedVelocity;
			}
		} else {
			if (position > upperBound) {
				if (velocity <= 0) {
					// Past the bound and not moving outward, the speed back is 1.5 times the
					// overshoot, e.g. 40 past gives -60 per second, 4 units per tick.
					velocity = -bounceFactor * Math.abs(position - upperBound);
				} else {
					// Still moving outward: each tick removes 2000/15, about 133 per second, until
					// the motion turns around.
					velocity -= frameTime * acceleration;
				}
			} else if (position + viewLength < lowerBound) {
				if (velocity >= 0) {
					velocity = bounceFactor * Math.abs(lowerBound - (position + viewLength));
				} else {
					velocity += frameTime * acceleration;
				}
			} else {
				// Friction removes about 6.7 per second each tick; once speed falls below that,
				// the point stops and goes inactive, so update returns early until the next drag.
				float deceleration = friction * frameTime;
				if (deceleration > Math.abs(velocity)) {
					active = false;
					velocity = 0;
				} else {
					velocity -= (velocity > 0 ? 1 : -1) * deceleration;
				}
			}
		}

		position += velocity * frameTime;

		if (!overscrollAllowed) {
			clampPosition();
		}

		if (released) {
			resetDragState();
			released = false;
		}
	}

	/**
	 * Shows the scroll position while debugging; the point itself is never drawn.
	 */
	public void paint(PolygonSpriteBatch batch) {
		// Draws only when top-level debugging is on.
		if (Debug.topLevelDebug) {
			Bitmap.drawDebugText(batch, "scroll: " + (int) position, 10, 10);
		}
	}
}
