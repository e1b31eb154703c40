/*
 * Moves the BitmapCacher.reviewFullBitmap image from a start point to an end point and flags
 * itself for removal on arrival. launch stores both points, computes a velocity and sets
 * progressStep; it turns physics off. update therefore advances along an interpolated path: x
 * changes linearly, while y follows pow3In, starting slowly and speeding up toward the end.
 */
package com.taltavik.newgameproject.minigames;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.Bitmap;

public class FlyingIcon extends GameObject {
	public float speed = 10f;
	public boolean usePhysics;
	public Interpolation xInterpolation, yInterpolation;
	public float progress, progressStep;
	public Point startPoint, endPoint;
	public Bitmap image;

	public FlyingIcon(int type) {
		super(type);
		BitmapCacher.loadRateUsBitmaps();
		image = BitmapCacher.reviewFullBitmap;
	}

	private void onArrived() {

	}

	public void launch(Point start, Point end) {
		startPoint = new Point(start);
		position.set(start);
		endPoint = new Point(end);

		speed = 2f;
		// The velocity's horizontal sign is forced toward the end point. It only matters if
		// usePhysics is true.
		velocity = BulletUtils.launchVelocity(endPoint.x, endPoint.y, startPoint.x, startPoint.y, speed, 0.1f);
		if (endPoint.x >= startPoint.x) {
			velocity.x = Math.abs(velocity.x);
		} else {
			velocity.x = -Math.abs(velocity.x);
		}
		usePhysics = false;

		xInterpolation = Interpolation.linear;
		yInterpolation = Interpolation.pow3In;
		// At 0.015 per update, progress reaches 1 after 67 updates (66.7 rounded up).
		progressStep = 0.015f;
	}

	@Override
	public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
		Bitmap.drawBitmapCenteredScaled(spriteBatch, image, position.x, position.y, getScaleX());
	}

	@Override
	public void animationEvent(int animationID, float time, String eventName) {

	}

	@Override
	public void animationStateComplete(int animationId) {

	}

	@Override
	public void update() {
		if (usePhysics) {
			position.x += velocity.x * speed;
			position.y += velocity.y * speed;

			// In the physics branch, vertical velocity grows by speed * 0.1 each update and is
			// capped at 10. Arrival means being within 20 px of the end point.
			velocity.y += speed * 0.1f;
			if (velocity.y > 10f) velocity.y = 10f;
			if (Utility.pointDistance(position, endPoint) < 20) {
				onArrived();
				velocity.set(0, 0);
				speed = 0f;
				setRemove(true);
			}
		} else {
			// Clamping lets progress land exactly on 1, so the equality check below can fire.
			progress = Utility.clamp(0f, 1f, progress + progressStep);
			position.x = xInterpolation.apply(startPoint.x, endPoint.x, progress);
			position.y = yInterpolation.apply(startPoint.y, endPoint.y, progress);
			if (progress == 1f) {
				onArrived();
				setRemove(true);
			}
		}
	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void resetGameObject() {

	}
}
