package com.taltavik.gamemanager;

import collision.CollisionBoxFactory;
import com.esotericsoftware.spine.Bone;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import engine.AnimationListener;
import engine.GameUtils;
import engine.SkeletonListener;
import app.entities.SkeletonLoader;

/**
 * Button driven by a skeleton; its bounds come from the collision boxes, and animationIds holds
 * idle, enable (looping), select and lock in that order, with -999 for none.
 */
public class LevelNode extends Button implements SkeletonListener {

	public Renderer scene;
	public int animationState;
	public int currentAnimation;
	public int[] animationIds;
	public Bone levelBone;
	public CollisionBoxFactory collisionBoxes;
	public short boneFlags = 0;
	public String label;
	public Bone animatedBone;
	public Bone followBone;
	public float forcedScale = -1;
	public float delayTimer = 0;

	public boolean disposed = false;

	public int levelNumber;
	public boolean locked;

	public LevelNode(int id) {
		super(id);
	}

	public static LevelNode createLevelNode(int id, SkeletonLoader resource, float xPos, float yPos, String[] animations, AnimationListener listener) {
		LevelNode result = new LevelNode(id);
		initialize(new Renderer(null, resource), (int) xPos, (int) yPos, animations, listener, result);
		return result;
	}

	/**
	 * scene and collisionBoxes must exist before setPosition, which this class overrides to use
	 * both, and animationIds must be parsed before setAnimationState reads it.
	 */
	public static void initialize(Renderer s, int x, int y, String[] animations, AnimationListener listener, LevelNode node) {
		node.scene = s;
		node.collisionBoxes = new CollisionBoxFactory(node.scene.loader);
		// The skeleton is stepped before the boxes update so they read a posed skeleton.
		node.scene.step();
		node.collisionBoxes.update();
		node.visible = true;
		s.attach(node);
		node.parseAnimationIds(animations);
		node.setAnimationState(0);
		node.listener = listener;
		node.setPosition(x, y);
		node.update();
		node.levelBone = s.loader.b("levelNumber");
	}

	/**
	 * Same order as initialize, but visible is not set here and stays false.
	 */
	public static LevelNode createInScene(int id, Renderer scene, float x, float y, String[] animations, AnimationListener animationListener) {
		LevelNode result = new LevelNode(id);
		result.scene = scene;
		result.collisionBoxes = new CollisionBoxFactory(result.scene.loader);
		result.scene.step();
		result.collisionBoxes.update();

		scene.attach(result);
		result.parseAnimationIds(animations);
		result.setAnimationState(0);
		result.listener = animationListener;
		result.setPosition((int) x, (int) y);
		result.update();
		result.levelBone = scene.loader.b("levelNumber");
		return result;
	}

	@Override
	public float getX2(){

		return this.x;
	}

	@Override
	public float getY2(){
		return this.y;
	}

	@Override
	public void update() {
		// count down the start delay before doing anything else
		if (delayTimer > 0) {
			// Each update counts as one 60 fps frame; a delay of 40 skips three updates (40, 23.3,
			// 6.7, then below zero).
			delayTimer = delayTimer - 16.6666f;
			return;
		}
		if (followBone != null) {
			// The node is moved onto the followed bone before the skeleton steps, so boxes match
			// the new spot.
			setPosition(followBone.p(), followBone.q());
		}
		// boneFlags selects which properties of animatedBone are copied onto the skeleton
		if (boneFlags != 0 && animatedBone != null) {
			if ((boneFlags & 4) != 0) {
				scene.loader.k().x(animatedBone.j(), animatedBone.k());
			}
			if ((boneFlags & 8) != 0) {
				scene.loader.k().v(animatedBone.i());
			}
			if ((boneFlags & 0x10) != 0) {
				scene.loader.s(animatedBone.l().g());
			}
		}
		// With no animation (-999) the skeleton is not stepped and the boxes keep their last
		// state; forcedScale -1 means no forced scale.
		if (currentAnimation != -999) {
			if (forcedScale != -1) {
				scene.loader.k().w(forcedScale);
			}
			scene.step();
			collisionBoxes.update();
		}
	}

	@Override
	public void advanceFrame() {
	}

	@Override
	public void render(PolygonSpriteBatch batch) {

		// Nothing is drawn while the start delay runs.
		if (delayTimer > 0) {
			return;
		}

		Renderer.drawSkeleton(batch, scene.loader);

		collisionBoxes.draw(batch, Point.CENTER);

		if (label != null) {
			Bitmap.drawDebugText(batch, label, left, getY2());
		}
	}

	@Override
	public void drawBounds(PolygonSpriteBatch batch) {
	}

	@Override
	public void setPosition(float x1, float y1) {

		x = x1;
		y = y1;
		scene.loader.w(x1, y1);
		collisionBoxes.update();
		// Bounds come from the collision boxes, truncated to whole units, not from width and
		// height.
		left = (int) collisionBoxes.getLeft();
		right = (int) collisionBoxes.getRight();
		bottom = (int) collisionBoxes.getBottom();
		top = (int) collisionBoxes.getTop();
	}

	@Override
	public void setScale2(float value) {
		scene.loader.k().w(value);
	}

	public boolean checkTouch(int x2, int y2) {

		return collisionBoxes.containsPoint(x2, y2);
	}

	/**
	 * References are dropped without being disposed.
	 */
	public void releaseResources() {
		collisionBoxes = null;
		scene = null;
	}

	public final void drawTextLabel(PolygonSpriteBatch batch, String text, float x, float y, SpriteFont sprite, float scaleFactor, int r, int g, int b) {
		// Dividing by 1.7 rather than 2 starts the text further left than centring; a width of 34
		// at factor 1 starts 20 left of x.
		sprite.drawTinted(text, batch, x - sprite.measureWidth(text) / 1.7f * scaleFactor, y - sprite.getLineHeight() / 2f * scaleFactor, r, g, b, 255, scaleFactor);
	}

	public void onFinished() {
	}

	public void drawLevelLabel(PolygonSpriteBatch batch, SpriteFont levelPBoldFont) {
		if (delayTimer > 0) {
			return;
		}
		Renderer.drawSkeleton(batch, scene.loader);
		collisionBoxes.draw(batch, Point.CENTER);

		if (label != null) {
			Bitmap.drawDebugText(batch, label, left, getY2());
		}

		// Only levels up to the highest selectable show a number; numbers above 999 draw at 1.0
		// instead of 1.2.
		if (levelBone != null && levelNumber <= LevelManager.getMaxSelectableLevel()) {
			if (levelNumber > 999)
				drawTextLabel(batch, "" + levelNumber, levelBone.p(), levelBone.q(), levelPBoldFont, 1.0f, 255, 255, 255);
			else
				drawTextLabel(batch, "" + levelNumber, levelBone.p(), levelBone.q(), levelPBoldFont, 1.2f, 255, 255, 255);
		}

	}

	public void onSelected() {
		setAnimationState(2);
	}

	public final void applyAnimation(int animation, boolean loop) {
		// -999 calls r() on the loader instead of playing, and still becomes currentAnimation,
		// which stops update from stepping.
		if (animation == -999) {
			scene.loader.r();
		} else {
			scene.applyAnimation(animation, loop);
		}

		currentAnimation = animation;
	}

	public int[] parseAnimationIds(String[] animations) {
		// animations needs at least four entries; null ones map to -999.
		int idle = (animations[0] != null) ? GameUtils.animationIdOf(animations[0]) : -999;
		int toEnable = (animations[1] != null) ? GameUtils.animationIdOf(animations[1]) : -999;
		int onSelect = (animations[2] != null) ? GameUtils.animationIdOf(animations[2]) : -999;
		int onLock = (animations[3] != null) ? GameUtils.animationIdOf(animations[3]) : -999;

		animationIds = new int[]{idle, toEnable, onSelect, onLock};

		return animationIds;
	}

	/**
	 * Only the enable state loops; values outside 0 to 3 are stored but apply no animation.
	 */
	public void setAnimationState(int i) {
		animationState = i;
		switch (animationState) {
			case 0:
				applyAnimation(animationIds[0], false);
				break;
			case 1:
				applyAnimation(animationIds[1], true);
				break;
			case 2:
				applyAnimation(animationIds[2], false);
				break;
			case 3:
				applyAnimation(animationIds[3], false);
				break;
		}
	}

	@Override
	public void animationEventOfSkeleton(int animationId, float normalizedTime, String name) {

	}

	@Override
	public void animationStateCompleteOfSkeleton(int animationId) {

		// Idle leads into the enable loop; select notifies the listener, returns to the loop and
		// calls onFinished; lock only notifies. When ids match, the first branch wins.
		if (animationId == animationIds[0]) {
			setAnimationState(1);
		} else if (animationId == animationIds[1]) {
			return;
		} else if (animationId == animationIds[2]) {
			if (listener != null) listener.onAnimationCompleted(this);
			setAnimationState(1);
			onFinished();
		} else if (animationId == animationIds[3]) {
			if (listener != null) listener.onAnimationEnded(this);

		}
	}

	@Override
	public void animationInterruptedOfSkeleton(int animationId, int index) {

	}

	@Override
	public void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;

		if (scene != null) {
			scene.dispose();
		}
		scene = null;

		if (collisionBoxes != null) {
			collisionBoxes.dispose();
			collisionBoxes = null;
		}

		if (animatedBone != null) {
			animatedBone = null;
		}

		if (animationIds != null) {
			animationIds = null;
		}

		super.dispose();

		disposed = false;
	}

	@Override
	public boolean containsPoint(int x, int y) {

		// A hit starts the select animation even when locked; the button press is reported only
		// when unlocked. visible is not checked.
		boolean result = collisionBoxes.containsPoint(x, y);
		if (result) {
			onSelected();
		}
		if (result && !locked) {
			GameConfig.onButtonPressed();
		}
		return result;
	}

	@Override
	public int getId() {

		return objectId;
	}

}
