/*
 * Contract for the two rating screens RateMeView delegates to: input callbacks, per-frame refresh
 * and visuals, setup on the skeleton, and animation completion.
 */
package app.review;

import R.RewardBubble;

public interface RateMeHandler {

    public boolean onTap( int type, float x, float y);

    public boolean onTouchUp(int type, float x, float y);

    public boolean onKeyDown(int keycode);

    public boolean onKeyUp(int keycode);

    public void refresh();

    public void updateVisuals();

    public void setup(RewardBubble skeleton);

    public void animationStateCompleteOfSkeleton(int trackIndex);

}
