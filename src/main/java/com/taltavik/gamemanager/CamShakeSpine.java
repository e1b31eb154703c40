/*
 * Counts completed loops of a skeleton animation used for a camera shake. Each completion replays
 * the track until loopCount completions are reached, and then the static isShaking that
 * Camera2D.setZoom checks is cleared. With a loopCount of 3, the third completion ends the shake.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

public class CamShakeSpine  implements AnimationEventListener {
    public static boolean isShaking = false;
    public SpineSkeleton skeleton;
    public int loopCount;
    public int currentLoop;

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        currentLoop++;
        if(currentLoop>=loopCount){
            isShaking = false;
        }else {
            skeleton.setAnimationLoop(trackIndex, false);
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float eventIndex, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int lastTrack) {

    }
}
