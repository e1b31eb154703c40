/*
 * A collidable entity with an axis-aligned box centred on its position, an optional visual-effect
 * sprite, and a lifetime in seconds after which it flags itself for removal. spawn first sets up
 * the box, collision layer and sprite through initialize, then registers the bullet with the
 * PolygonMap's entity and collision lists. Each update adds one to a frame counter, and the bullet
 * is removed once frames times deltaTime exceeds lifetime. Deallocation also releases the sprite.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;

public class Bullet extends GameEntity {

	/**
	 * Effect entity spawned from the VFXSpec, or null when no spec is given; it is deallocated
	 * together with this bullet.
	 */
	public GameEntity sprite;

	/**
	 * Frames counted since initialize; lifetime is in seconds and is compared against frameCount *
	 * deltaTime.
	 */
	public int frameCount;
	public float lifetime;

	/**
	 * Re-entry guard: if deallocating the sprite calls back into this bullet, the second call
	 * returns at once.
	 */
	public boolean deallocating = false;

	public Bullet() {
		super(309);
	}

	/**
	 * initialize runs before registration so the box and layer are already set when the bullet
	 * joins the collision list.
	 */
	public final Bullet spawn(Point position, float width, float height, float size, String collision, float damage, VFXSpec vfxspec, float scaleFactor)
	{
		initialize(position, width, height,size,collision,damage, vfxspec, scaleFactor);
		EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), this, null);
		return this;
	}

	/**
	 * Passes size 0, so the given width and height are used without scaling (a zero value still
	 * becomes 100).
	 */
	public Bullet spawnAt(Point position, float width, float height, String collision, float damage, VFXSpec vfxspec, float scaleFactor) {
		return spawn(position, width, height, 0, collision, damage, vfxspec, scaleFactor);
	}

	/**
	 * Passes width and height 0, so the box starts at 100x100 and is then scaled by size when a
	 * sprite exists.
	 */
	public Bullet spawnOffset(Point position, float size, String collision, float damage, VFXSpec vfxspec, float scaleFactor) {
		return spawn(position,0,0, size, collision, damage, vfxspec, scaleFactor);
	}

	public final void initialize(Point position, float width, float height,float size, String collisionName, float damage, VFXSpec vfxspec, float scaleFactor)
	{
		this.position = position;
		this.damage = damage;
		// The 100 default also holds when size is non-zero but no sprite was created, so the box
		// stays 100x100.
		if (width == 0) width = 100f;
		if (height == 0) height = 100f;
		drawOrder = position.z;

		if (vfxspec != null) {
			sprite = VFXSpec.spawnAtPoint(vfxspec, position, false, 1, 0, scaleFactor, false, this, false, null);
		}

		// The box is later set to x ± width/2 and y ± height/2, truncated to int; for example
		// x=250 with width 100 gives left 200 and right 300.
		collision = new CollisionAABB(this);
		collision.setLayer(collisionName);
		// A non-zero size scales the box by the effect's dimensions.
		if(size!=0)
		{
			if(sprite!=null)
			{
				if(vfxspec.timelineFxName!=null)
				{
					// Timeline effects use a 100-unit base; for example scaleFactor 0.5 and size 2
					// give a 100x100 box.
					width=100*scaleFactor*size;
					height=100*scaleFactor*size;
				}
				else
				{
					width=sprite.animation.getFrameWidth()*scaleFactor*size;
					height=sprite.animation.getFrameHeight()*scaleFactor*size;
				}
			}
		}
		((CollisionAABB)collision).left = (int) (position.x-width/2);
		((CollisionAABB)collision).right = (int) (position.x+width/2);
		((CollisionAABB)collision).top = (int) (position.y-height/2);
		((CollisionAABB)collision).bottom = (int) (position.y+height/2);

		// Clearing the remove flag and the counter lets an instance that was removed earlier be
		// spawned again.
		setRemove(false);
		frameCount = 0;
		setLifetime(3f);
	}

	public void setLifetime(float time) {
		lifetime = time;
	}

	@Override
	public void _deallocateClass() {
		if(deallocating) return;
		deallocating = true;
		if (sprite != null) {
			sprite._deallocateClass();
		}
		sprite = null;
		super._deallocateClass();
		deallocating = false;
	}

	@Override
	public void animationStateComplete(int trackIndex) {}

	@Override
	public void animationEvent(int trackIndex, float time, String name) {}

	@Override
	public void delayedUpdate() {}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
		// Only the collision box is painted here, and nothing is painted when collision is null.
		if (collision != null) collision.paint(polygonSpriteBatch, cameraPosition);
	}

	@Override
	public void resetGameObject() {}

	@Override
	public void update() {
		frameCount++;
		// With deltaTime 1/60 and lifetime 3, frame 180 gives exactly 3, which is not greater, so
		// removal happens on frame 181; a null collision removes the bullet at once.
		if (frameCount * deltaTime > lifetime || collision == null) {
			frameCount = 0;
			setRemove(true);
		}
	}
}
