/*
 * Animation driven by a 3D model animator. It sizes itself from a bounding box, restarts clips by
 * ID and copies the owner's position and scale into the model transform each time applyTransform
 * runs.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.collision.BoundingBox;
import com.taltavik.platform.PlatformService;

public class Model3DAnimation extends Animation {
    public boolean isDeallocating = false;
    public BoundingBox bounds;

    @Override
    public void releaseResources() {
        if(isDeallocating) return;
        isDeallocating =  true;
        bounds = null;
        super.releaseResources();
        isDeallocating =  false;
    }

    /**
     * Truncates the box height to an int; bounds must be set, and releaseResources nulls it.
     */
    @Override
    public int getHeight() {
        return (int) bounds.getHeight();
    }

    @Override
    public int getWidth(){
        return (int) bounds.getWidth();
    }

    @Override
    public void deallocate() {
        modelAnimator = null;
    }

    /**
     * Plays the clip when the ID changes, or when the ID is the same and newAni is true. With
     * current 5, aID 5 and newAni false, playback is skipped and repeatCount keeps its old value.
     */
    @Override
    public void setAnimation(int aID, boolean newAni, int numberOfRepetitions) {
        if (currentAnimation == aID && newAni || currentAnimation != aID) {
            modelAnimator.playAnimation(PlatformService.getStringFromID(aID), numberOfRepetitions);
            repeatCount = numberOfRepetitions;
        }
        currentAnimation = aID;
    }

    @Override
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /**
     * Rebuilds the transform from scratch on each call, and the rotation uses an angle of 0.
     * Completion is reported only while repeatCount is above -1, so a count of -1 never reports.
     */
    @Override
    public void applyTransform() {

        this.modelAnimator.instance.transform.setToTranslation(gameObject.position.x, gameObject.position.y, gameObject.position.z);
        this.modelAnimator.instance.transform.rotate(0, 0, 1, 0);
        this.modelAnimator.instance.transform.scale(gameObject.getScaleX(), gameObject.getScaleY(), gameObject.getScaleZ());

        if (this.modelAnimator.isComplete() && this.repeatCount > -1) {
            gameObject.animationStateComplete(this.currentAnimation);
        }
    }
}
