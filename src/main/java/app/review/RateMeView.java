/*
 * Shows the rating dialog, a Spine skeleton with hit boxes. Its input, per-frame work and
 * animation completions all go to a RateMeHandler chosen in the constructor: StarRatingHandler on
 * TV and TabRatingHandler otherwise. The handlers parse the chosen star count into the static
 * rating, which FeedbackView reads to pick its first screen.
 */
package app.review;

import D.AiProfile;
import com.taltavik.platform.Bitmap;
import D.DialogManager;
import com.taltavik.gamemanager.GameView;

import D0.Analytics;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import R.RewardBubble;
import R.SkeletonResources;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.riextensions.ExtensionManager;

import com.taltavik.platform.PlatformService;

import com.taltavik.platform.DictionaryKeyValue;

public class RateMeView extends GameView implements AiProfile {

    public static float assetScale = 0.6f;

    public final boolean ready = true;
    public RateMeHandler handler;

    /**
     * Last chosen star count, written by the handlers. FeedbackView shows the issue tabs for 2 or
     * less and the thank-you screen otherwise.
     */
    public static int rating;

    public RateMeView() {
        super("RateMe", 17, null);

        skeleton = new RewardBubble(this, new SkeletonResources("extensionRequiredAssets/rating",assetScale));
        hitBoxes = new CollisionSpine(skeleton.skeleton);

        // Centred in the view.
        skeleton.skeleton.setPosition(DialogManager.gameController.getViewWidth()/2.0f, DialogManager.gameController.getViewHeight()/2.0f);

        if (ExtensionManager.isTV) {
            handler = new StarRatingHandler(skeleton, hitBoxes);
        } else {
            handler = new TabRatingHandler(skeleton, hitBoxes);
        }
        // setup starts the handler's entry animation; the handler shares this skeleton and
        // hitBoxes.
        handler.setup(skeleton);




        enablePostRender = true;

        logImpression();

        try {
            // Unlike FeedbackView, this sets the cursor bitmap without checking for an existing
            // one; deallocate clears it.
            Bitmap.setCursorBitmap(new Bitmap("extensionRequiredAssets/feedback/selectionCorner.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean keyPressed(int keycode) {
        return handler.onKeyDown(keycode);
    }

    @Override
    public boolean keyReleased(int keycode) {
        return handler.onKeyUp(keycode);
    }

    @Override
    public boolean onBackPressed() {
       // Dismissing with back writes the same ri_appRated preference as rating or closing does.
       PlatformService.savePreference("ri_appRated", "true");
       DialogManager.closeView();
       return false;
    }

    @Override
    public void deallocate() {
        Bitmap.setCursorBitmap(null);
        skeleton.dispose();
        hitBoxes.dispose();


    }

    public RewardBubble skeleton;
    public CollisionSpine hitBoxes;

    @Override
    public void update() {
        // refresh reads the selection before the skeleton advances. updateVisuals runs after it,
        // so its attachment changes apply to the newly advanced pose.
        handler.refresh();
        skeleton.update();
        hitBoxes.update();
        handler.updateVisuals();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.fillRect(polygonSpriteBatch, -500, -500, DialogManager.getScreenWidth() + 1000, DialogManager.getScreenHeight() + 1000, 0, 0, 0, DialogManager.gameController.getOverlayAlpha());
        RewardBubble.drawSkeleton(polygonSpriteBatch, skeleton.skeleton);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        handler.animationStateCompleteOfSkeleton(trackIndex);
    }

    @Override
    public boolean pointerPressed(int x, float x1, float y) {
        return handler.onTap(x, x1, y);
    }

    @Override
    public boolean pointerReleased(int x, float x1, float y) {
        return handler.onTouchUp(x, x1, y);
    }


    private void logImpression() {
        try {
            DictionaryKeyValue keyPair = new DictionaryKeyValue();
            keyPair.put("lastLevelUnlocked", "" + DialogManager.gameController.getLastLevelUnlocked());
            Analytics.logEvent("rateMeImpression",keyPair, false);
        } catch (Exception e) {

        }
    }



}
