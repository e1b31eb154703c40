/*
 * Shows a five-star rating prompt over the game, decides when it is built whether it should
 * appear, and reports the chosen rating. The constructor splits Game.rateMeValue on "-" into a
 * level number and a second part for the platform check. Only when the prompt qualifies does it
 * load its bitmaps and create the submit button. Touch down picks a star or presses submit. Touch
 * up on submit logs an analytics event, marks the app as rated in Storage, and then hides the
 * prompt, shows a thank-you dialog, or opens the platform rating flow. render, onTouchDown and
 * onTouchUp use submitButton, so they need shouldShow to have been true at construction.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class RateMePopUp {
    /**
     * Set once in the constructor; cleared by hidePrompt or by a submit.
     */
    public boolean shouldShow;
    /**
     * 0 until a star is tapped, then 1 to 5.
     */
    public int selectedRating;
    public Point centerPosition, oneStarPosition, twoStarPosition, threeStarPosition, fourStarPosition, fiveStarPosition;
    public Button submitButton;
    public Point ratingButtonPosition;
    public Timer promptTimer;

    public RateMePopUp() {
        String rateMeValue = Game.rateMeValue;
        String[] parts = rateMeValue.split("-");
        // Example: a first part of 3 gives levelLimit 2, so the prompt qualifies from level index
        // 2 on, if the platform check also passes. Text with no "-" makes parts[1] throw, and a
        // non-numeric first part makes the parse throw.
        int levelLimit = Integer.parseInt(parts[0]) - 1;//configured level is 1-based

        shouldShow = GameGDX.instance.shouldShowRateDialog(parts[1]) && LevelInfo.getCurrentLevel().getIndex() >= levelLimit;
        if (shouldShow) {
            BitmapCacher.loadRateUsBitmaps();
            // Must be set before createSubmitButton reads it.
            ratingButtonPosition = new Point(358.0f, 816.0f);
            submitButton = createSubmitButton();
        }

        centerPosition = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        oneStarPosition = new Point(193, 693);
        twoStarPosition = new Point(267, 692);
        threeStarPosition = new Point(340, 692);
        fourStarPosition = new Point(414, 692);
        fiveStarPosition = new Point(488, 692);
        // A two-second timer, created stopped; deallocate clears it.
        promptTimer = new Timer(2.0f);
        promptTimer.stop();
    }

    /**
     * Any exception while building or sending the event is caught and logged, so analytics cannot
     * stop the thank-you dialog that follows. promptCount is sent as the stored string, defaulting
     * to "1".
     */
    public final void logBadRating() {
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("UserRating", selectedRating + "");
            dict.put("currency", ScoreManager.getTotalCoins());
            dict.put("unlockedLevel", LevelInfo.getMaxSelectableLevel());
            dict.put("promptCount", Storage.getString("rateAppPrompt", "1"));
            AnalyticsManager.logEvent("BadRating", dict, false);
        } catch (Exception e) {
            Debug.logInfo("Error while logging event");
        }
    }

    public final Button createSubmitButton() {
        // Two frames, the normal and pressed submit bitmaps, placed at ratingButtonPosition.
        return Button.createFromFrames(1,
                (int) ratingButtonPosition.x,
                (int) ratingButtonPosition.y,
                new Bitmap[]{
                        BitmapCacher.submitBitmap,
                        BitmapCacher.submitPressedBitmap
                });
    }

    public final boolean isTouchInside(int x, int y, Point start, Bitmap bitmap) {
        // Strict comparisons leave out the edges: the box spans start.x to start.x plus the bitmap
        // width, and start.y to start.y plus its height.
        return x > start.x && x < (start.x + bitmap.getWidth()) && y > start.y && y < (start.y + bitmap.getHeight());
    }

    /**
     * Counts only prompts that qualified. The default here is "0", so the first stored count is 1;
     * a stored value that is not a number would make the parse throw.
     */
    public void incrementPromptCount() {
        if (!shouldShow) {
            return;
        }

        String rateAppPromptInStorage = Storage.getString("rateAppPrompt", "0");
        int rateAppPrompt = Integer.parseInt(rateAppPromptInStorage) + 1;
        Storage.saveString("rateAppPrompt", rateAppPrompt + "");
    }

    /**
     * The null checks let this run even when the prompt never qualified and ratingButtonPosition
     * was never set.
     */
    public void deallocate() {
        if (centerPosition != null) centerPosition.dispose();
        centerPosition = null;

        if (oneStarPosition != null) oneStarPosition.dispose();
        oneStarPosition = null;

        if (twoStarPosition != null) twoStarPosition.dispose();
        twoStarPosition = null;

        if (threeStarPosition != null) threeStarPosition.dispose();
        threeStarPosition = null;

        if (fourStarPosition != null) fourStarPosition.dispose();
        fourStarPosition = null;

        if (fiveStarPosition != null) fiveStarPosition.dispose();
        fiveStarPosition = null;

        if (promptTimer != null) promptTimer.clearFinished();
        promptTimer = null;

        if (ratingButtonPosition != null) ratingButtonPosition.dispose();
        ratingButtonPosition = null;
    }

    public final void setRating(int rating) {
        selectedRating = rating;
        Game.playButtonClickSound();
    }

    public final void hidePrompt() {
        shouldShow = false;
    }

    public void render(PolygonSpriteBatch spriteBatch) {
        // The rectangle reaches 500 pixels past every screen edge at alpha 100, dimming everything
        // behind the popup.
        Bitmap.drawPixelRect(spriteBatch, -500, -500, 1000 + GameManager.screenWidth, 1000 + GameManager.screenHeight, 0, 0, 0, 100);
        renderStars(spriteBatch);
    }

    public void onTouchDown(int pointer, int x, int y) {
        // Stars are tested in order from one to five using the full-star bitmap's size, and a star
        // hit wins over submit; pressing submit plays a click and toggles the button.
        if (isTouchInside(x, y, oneStarPosition, BitmapCacher.reviewFullBitmap)) {
            setRating(1);
        } else if (isTouchInside(x, y, twoStarPosition, BitmapCacher.reviewFullBitmap)) {
            setRating(2);
        } else if (isTouchInside(x, y, threeStarPosition, BitmapCacher.reviewFullBitmap)) {
            setRating(3);
        } else if (isTouchInside(x, y, fourStarPosition, BitmapCacher.reviewFullBitmap)) {
            setRating(4);
        } else if (isTouchInside(x, y, fiveStarPosition, BitmapCacher.reviewFullBitmap)) {
            setRating(5);
        } else if (submitButton.contains(x, y)) {
            Game.playButtonClickSound();
            submitButton.toggle();
        }
    }


    public void onTouchUp(int pointer, int x, int y) {
        // Releasing anywhere over submit completes the prompt, even when no star is selected.
        if (submitButton.contains(x, y)) {
            try {
                DictionaryKeyValue dict = new DictionaryKeyValue();
                dict.put("UserRating", selectedRating + "");
                dict.put("promptCount", Storage.getString("rateAppPrompt", "1"));
                dict.put("currency", ScoreManager.getTotalCoins());
                dict.put("unlockedLevel", LevelInfo.getMaxSelectableLevel());
                AnalyticsManager.logEvent("RateApp", dict, false);
            } catch (Exception e) {
                Debug.logInfo("Error while logging event");
            }

            // Saved before the rating is checked, so even a zero rating marks the app as rated.
            Storage.saveString("rateApp", "rated");
            shouldShow = false;
            // 0 just hides the prompt; 1 to 4 log BadRating and show a one-button dialog; 5 starts
            // the platform rating flow and hides. shouldShow is already false, so the hidePrompt
            // calls only repeat it.
            switch (selectedRating) {
                case 0:
                    hidePrompt();
                    return;
                case 1:
                case 2:
                case 3:
                case 4:
                    logBadRating();
                    final String title = "Cafe Story";
                    final String message = "Thank you for rating";
                    final String[] buttons = {"OK"};
                    boolean[] closeActivity = {true};
                    PlatformService.showDialog(1, title, message, buttons, null, closeActivity);
                    break;

                case 5:
                    GameGDX.instance.platform.rateApp();
                    hidePrompt();
                    break;
            }

        }
    }


    public final void renderStars(PolygonSpriteBatch spriteBatch) {
        // The base image is centred on centerPosition by subtracting half its width and height.
        Bitmap.drawBitmap(spriteBatch, BitmapCacher.rateUsBaseBitmap, centerPosition.x - BitmapCacher.rateUsBaseBitmap.getWidth() / 2, centerPosition.y - BitmapCacher.rateUsBaseBitmap.getHeight() / 2);

        // Star n is full when selectedRating is at least n; a rating of 3 fills stars one to three
        // and leaves four and five empty.
        if (selectedRating > 0) {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewFullBitmap, oneStarPosition.x, oneStarPosition.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewEmptyBitmap, oneStarPosition.x, oneStarPosition.y);
        }

        if (selectedRating > 1) {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewFullBitmap, twoStarPosition.x, twoStarPosition.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewEmptyBitmap, twoStarPosition.x, twoStarPosition.y);
        }

        if (selectedRating > 2) {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewFullBitmap, threeStarPosition.x, threeStarPosition.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewEmptyBitmap, threeStarPosition.x, threeStarPosition.y);
        }

        if (selectedRating > 3) {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewFullBitmap, fourStarPosition.x, fourStarPosition.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewEmptyBitmap, fourStarPosition.x, fourStarPosition.y);
        }

        if (selectedRating > 4) {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewFullBitmap, fiveStarPosition.x, fourStarPosition.y);
        } else {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.reviewEmptyBitmap, fiveStarPosition.x, fiveStarPosition.y);
        }

        submitButton.paint(spriteBatch);
    }
}
