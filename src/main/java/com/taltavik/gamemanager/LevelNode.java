/*
 * Turns a Spine skeleton into a level-select button whose bounds and hit box come from the
 * skeleton's collision boxes rather than from a bitmap. Four animation names become ids for the
 * idle, enable, select and lock states. The skeleton reports completions back through
 * animationStateCompleteOfSkeleton, which chains idle into the looping enable state and reports
 * the end of the select animation to the listeners. A touch accepted by containsPoint starts the
 * select animation, so selection and the release callback follow from hit testing. update runs
 * once per frame to step the skeleton, follow bones and count down the start delay.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.esotericsoftware.spine.Bone;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import engine.AnimationListener;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.gamemanager.decorations.SkeletonResources;

public class LevelNode extends Button implements AnimationEventListener {

	/**
	 * Must be set before any setPosition call; setPosition, update and rendering read it without a
	 * null check.
	 */
	public SpineSkeleton spineSkeleton;
	public int animationState;
	public int currentAnimation;
	public int[] animationIds;
	/**
	 * Bone named levelNumber, looked up after the skeleton is set; null when the skeleton has no
	 * such bone, in which case no number is drawn.
	 */
	public Bone levelBone;
	public CollisionSpine collisionBoxes;
	/**
	 * Bit flags choosing which properties of animatedBone update copies onto this skeleton.
	 */
	public short boneFlags = 0;
	public String label;
	public Bone animatedBone;
	public Bone followBone;
	/**
	 * -1 means no forced scale; any other value overrides the root bone scale on each stepping
	 * update.
	 */
	public float forcedScale = -1;
	/**
	 * While positive, the node is not drawn and update only counts it down.
	 */
	public float delayTimer = 0;

	public boolean disposed = false;

	/**
	 * Drawn only while it does not exceed the highest selectable level.
	 */
	public int levelNumber;
	/**
	 * Only silences the click sound; a locked node is still hit and still starts its select
	 * animation.
	 */
	public boolean locked;
	/** Told when the select animation has played, for the buttons made by create. */
	public GUIObjectEventListener eventListener;

	public LevelNode(int id) {
		super(id);
	}

	public static LevelNode createLevelNode(int id, SkeletonResources resource, float xPos, float yPos, String[] animations, AnimationListener listener) {
		LevelNode result = new LevelNode(id);
		initialize(new SpineSkeleton(null, resource), (int) xPos, (int) yPos, animations, listener, result);
		return result;
	}

	/**
	 * The skeleton and collision boxes are stored before setPosition, which reads them. The node
	 * also registers as the skeleton's listener before the first animation is applied, so that
	 * animation's completion comes back to this node.
	 */
	public static void initialize(SpineSkeleton s, int x, int y, String[] animations, AnimationListener listener, LevelNode node) {
		node.spineSkeleton = s;
		node.collisionBoxes = new CollisionSpine(node.spineSkeleton.skeleton);
		node.spineSkeleton.update();
		node.collisionBoxes.update();
		node.visible = true;
		s.setListener(node);
		node.parseAnimationIds(animations);
		node.setAnimationState(0);
		node.listener = listener;
		node.setPosition(x, y);
		node.update();
		node.levelBone = s.skeleton.findBone("levelNumber");
	}

	/**
	 * Same steps as initialize, for a skeleton the caller supplies, except that visible stays
	 * false; create sets it to true.
	 */
	public static LevelNode createInScene(int id, SpineSkeleton scene, float x, float y, String[] animations, AnimationListener animationListener) {
		LevelNode result = new LevelNode(id);
		result.spineSkeleton = scene;
		result.collisionBoxes = new CollisionSpine(result.spineSkeleton.skeleton);
		result.spineSkeleton.update();
		result.collisionBoxes.update();

		scene.setListener(result);
		result.parseAnimationIds(animations);
		result.setAnimationState(0);
		result.listener = animationListener;
		result.setPosition((int) x, (int) y);
		result.update();
		result.levelBone = scene.skeleton.findBone("levelNumber");
		return result;
	}

	/**
	 * A visible node on the given skeleton whose select animation, once played, is reported to
	 * the listener as a release of the button.
	 */
	public static LevelNode create(int id, SpineSkeleton skeleton, float x, float y, String[] animations, GUIObjectEventListener listener) {
		LevelNode result = createInScene(id, skeleton, x, y, animations, null);
		result.eventListener = listener;
		result.visible = true;
		return result;
	}

	public void setEventListener(GUIObjectEventListener listener) {
		eventListener = listener;
	}

	public void setAnimations(String[] animations) {
		parseAnimationIds(animations);
	}

	public void setState(int state) {
		setAnimationState(state);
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
			// Each call removes 16.6666: a delay of 50 stays positive after three calls (about
			// 0.0002 left) and turns negative on the fourth, so the fifth call does the real work.
			delayTimer = delayTimer - 16.6666f;
			return;
		}
		if (followBone != null) {
			// Following a bone recomputes the bounds on every call through setPosition.
			setPosition(followBone.getWorldX(), followBone.getWorldY());
		}
		// boneFlags selects which properties of animatedBone are copied onto the skeleton
		if (boneFlags != 0 && animatedBone != null) {
			// Bit 4 copies world scale, 8 rotation and 0x10 the colour of the driving bone's
			// skeleton onto this skeleton; other bits have no effect here.
			if ((boneFlags & 4) != 0) {
				spineSkeleton.skeleton.getRootBone().setScale(animatedBone.getWorldScaleX(), animatedBone.getWorldScaleY());
			}
			if ((boneFlags & 8) != 0) {
				spineSkeleton.skeleton.getRootBone().setRotation(animatedBone.getRotation());
			}
			if ((boneFlags & 0x10) != 0) {
				spineSkeleton.skeleton.setColor(animatedBone.getSkeleton().getColor());
			}
		}
		// -999 means setup pose with no animation, so the skeleton and its collision boxes stop
		// being stepped.
		if (currentAnimation != -999) {
			if (forcedScale != -1) {
				spineSkeleton.skeleton.getRootBone().setScale(forcedScale);
			}
			spineSkeleton.update();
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

		SpineSkeleton.drawAtOrigin(batch, spineSkeleton.skeleton);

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
		// The skeleton is moved and the collision boxes refreshed before they are read, so the
		// bounds, truncated to whole pixels, match the new spot.
		spineSkeleton.skeleton.setPosition(x1, y1);
		collisionBoxes.update();
		left = (int) collisionBoxes.getLeft();
		right = (int) collisionBoxes.getRight();
		bottom = (int) collisionBoxes.getBottom();
		top = (int) collisionBoxes.getTop();
	}

	@Override
	public void setScale2(float value) {
		// Scales the skeleton root instead of storing a field; a forcedScale other than -1
		// overwrites it on the next stepping update.
		spineSkeleton.skeleton.getRootBone().setScale(value);
	}

	/**
	 * Hit test with no side effects, unlike containsPoint.
	 */
	public boolean checkTouch(int x2, int y2) {

		return collisionBoxes.containsPoint(x2, y2);
	}

	public void releaseResources() {
		collisionBoxes = null;
		spineSkeleton = null;
	}

	public final void drawTextLabel(PolygonSpriteBatch batch, String text, float x, float y, GameFont sprite, float scaleFactor, int r, int g, int b) {
		// Shifts left by the text width divided by 1.7 and down by half the font height, both
		// multiplied by scaleFactor, from the given point.
		sprite.drawColored(text, batch, x - sprite.getWidth(text) / 1.7f * scaleFactor, y - sprite.getHeight() / 2f * scaleFactor, r, g, b, 255, scaleFactor);
	}

	public void onFinished() {
	}

	public void drawLevelLabel(PolygonSpriteBatch batch, GameFont levelPBoldFont) {
		if (delayTimer > 0) {
			return;
		}
		SpineSkeleton.drawAtOrigin(batch, spineSkeleton.skeleton);
		collisionBoxes.draw(batch, Point.CENTER);

		if (label != null) {
			Bitmap.drawDebugText(batch, label, left, getY2());
		}

		// Numbers above 999 use scale 1.0 instead of 1.2, so four-digit labels are drawn smaller.
		if (levelBone != null && levelNumber <= LevelInfo.getMaxSelectableLevel()) {
			if (levelNumber > 999)
				drawTextLabel(batch, "" + levelNumber, levelBone.getWorldX(), levelBone.getWorldY(), levelPBoldFont, 1.0f, 255, 255, 255);
			else
				drawTextLabel(batch, "" + levelNumber, levelBone.getWorldX(), levelBone.getWorldY(), levelPBoldFont, 1.2f, 255, 255, 255);
		}

	}

	public void onSelected() {
		setAnimationState(2);
	}

	public final void applyAnimation(int animation, boolean loop) {
		// -999 calls setToSetupPose() on the skeleton instead of playing, and still becomes currentAnimation,
		// which stops update from stepping.
		if (animation == -999) {
			spineSkeleton.skeleton.setToSetupPose();
		} else {
			spineSkeleton.setAnimationLoop(animation, loop);
		}

		currentAnimation = animation;
	}

	public int[] parseAnimationIds(String[] animations) {
		// Needs at least four entries; a null entry becomes -999, which applyAnimation treats as
		// setup pose.
		int idle = (animations[0] != null) ? PlatformService.animationIdOf(animations[0]) : -999;
		int toEnable = (animations[1] != null) ? PlatformService.animationIdOf(animations[1]) : -999;
		int onSelect = (animations[2] != null) ? PlatformService.animationIdOf(animations[2]) : -999;
		int onLock = (animations[3] != null) ? PlatformService.animationIdOf(animations[3]) : -999;

		animationIds = new int[]{idle, toEnable, onSelect, onLock};

		return animationIds;
	}

	/**
	 * Only state 1 loops; values outside 0 to 3 update animationState but apply nothing.
	 */
	public void setAnimationState(int state) {
		animationState = state;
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

		// Slots are checked in order, so when two slots share an id, such as two -999 entries, the
		// earlier slot wins. Idle ends in the looping enable state, and completions of the enable
		// state itself are ignored.
		if (animationId == animationIds[0]) {
			setAnimationState(1);
		} else if (animationId == animationIds[1]) {
			return;
		} else if (animationId == animationIds[2]) {
			// Select completion notifies both listeners, returns to the enable loop and then runs
			// the onFinished hook.
			if (listener != null) listener.onAnimationCompleted(this);
			if (eventListener != null) eventListener.onGUIObjectReleased(this);
			setAnimationState(1);
			onFinished();
		} else if (animationId == animationIds[3]) {
			// Lock completion is only reported; no new state is set.
			if (listener != null) listener.onAnimationEnded(this);

		}
	}

	@Override
	public void animationInterruptedOfSkeleton(int animationId, int index) {

	}

	@Override
	public void dispose() {
		// Guards against re-entry during disposal; the flag is cleared again at the end.
		if (disposed) {
			return;
		}
		disposed = true;

		if (spineSkeleton != null) {
			spineSkeleton.dispose();
		}
		spineSkeleton = null;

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

		// Base cleanup then disposes any frames; afterwards setPosition, update and render would
		// fail on the cleared skeleton.
		super.dispose();

		disposed = false;
	}

	@Override
	public boolean containsPoint(int x, int y) {

		// Ignores visible, unlike the base test. Every hit switches to the select state, and the
		// click sound plays only for unlocked nodes.
		boolean result = collisionBoxes.containsPoint(x, y);
		if (result) {
			onSelected();
		}
		if (result && !locked) {
			Game.playButtonClickSound();
		}
		return result;
	}

	@Override
	public int getId() {

		return objectId;
	}

}
