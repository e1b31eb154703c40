/*
 * Shows a five-star rating prompt with a submit button over a darkened screen, and reacts to the
 * chosen rating. The constructor decides from GameConfig.rateMeSetting and the current level
 * whether to prompt; only then does it load the rating bitmaps and build dismissButton. handleTap
 * sets the rating or presses the button, and drawOverlay draws the panel with stars filled up to
 * the rating. onSubmit, on a release over the button, logs analytics, marks the app as rated, and
 * either thanks the player or opens the store page.
 */
package app.screens;

import analytics.Analytics;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import core.DebugLog;
import data.KeyValueMap;
import utils.GameUtils;
import utils.Storage;

public class RateAppDialog
{
    public Point centerPos;
    public Point star1Pos;
    public Point star2Pos;
    public Point star3Pos;
    public Point star4Pos;
    public Point star5Pos;
    public Point buttonPosition;
    public Sprite2 dismissButton;
    /**
     * Cleared on submit; while it is false, incrementPromptCount does nothing.
     */
    public boolean shouldPrompt;
    /**
     * 0 until a star is tapped, then 1 to 5; drawStars fills that many stars and onSubmit branches
     * on it.
     */
    public int rating;
    /**
     * A two-second countdown that is created already stopped.
     */
    public CountdownTimer particles;

    public RateAppDialog()
    {
        String s = GameConfig.rateMeSetting;
        String[] numbers = s.split("-");
        // With "3-true", promptCount is 2, so the prompt shows once the current level index is 2
        // or more. A false second part never prompts.
        int promptCount = Integer.parseInt(numbers[0]) - 1;
        shouldPrompt = GameUtils.parseBoolean(numbers[1]) && LevelManager.getCurrentLevel().getIndex() >= promptCount;

        // dismissButton exists only in this branch, so handleTap, onSubmit and drawStars require
        // prompting to have been enabled at construction.
        if (shouldPrompt)
        {
            GameAssets.initRateUsBitmaps();
            buttonPosition = new Point(358, 816);
            dismissButton = createDismissButton();
        }
        // The center follows the screen size, but the star and button positions are fixed pixel
        // coordinates.
        centerPos = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        star1Pos = new Point(193, 693);
        star2Pos = new Point(267, 692);
        star3Pos = new Point(340, 692);
        star4Pos = new Point(414, 692);
        star5Pos = new Point(488, 692);
        particles = new CountdownTimer(2.0f);
        particles.stop();
    }


    /**
     * Used for ratings 1 to 4. It sends the rating with coins, the highest unlocked level and the
     * stored prompt count ("1" if none is saved). Any exception is caught and logged, so a failed
     * report never interrupts the dialog.
     */
    public final void logRatingEvent()
    {
        try
        {
            KeyValueMap params = new KeyValueMap();
            params.put("UserRating", rating + "");
            params.put("currency", CoinManager.getTotalCoins());
            params.put("unlockedLevel", LevelManager.getMaxSelectableLevel());
            params.put("promptCount", Storage.load("rateAppPrompt", "1"));
            boolean follow = false;
            Analytics.logEvent("BadRating", params, follow);
        } catch (Exception e)
        {
            DebugLog.printError("Error while logging event");
        }
    }

    /**
     * Frame 0 is the normal bitmap and frame 1 the pressed one; handleTap advances the frame on a
     * press.
     */
    public final Sprite2 createDismissButton()
    {
        Bitmap b1 = GameAssets.rateButtonBitmap;
        Bitmap b2 = GameAssets.rateButtonPressedBitmap;
        Bitmap[] spr = new Bitmap[]
                {
                        b1, b2
                };
        return Sprite2.createFromFrames(1, (int) buttonPosition.x, (int) buttonPosition.y, spr);
    }

    /**
     * Treats p as the top-left corner and uses strict comparisons, so a tap exactly on an edge
     * misses. Star 1 at (193,693) accepts x only from 194 up to 192 plus the bitmap width.
     */
    public final boolean isInside(int x, int y, Point p, Bitmap b)
    {
        return x > p.x && x < (p.x + b.getWidth()) && y > p.y && y < (p.y + b.getHeight());
    }

    /**
     * Reads the stored count (0 if missing), adds one and saves it back as text.
     */
    public void incrementPromptCount()
    {
        if (shouldPrompt)
        {
            String count = Storage.load("rateAppPrompt", "0");
            int c = Integer.parseInt(count);
            c++;
            Storage.save("rateAppPrompt", c + "");
        }
    }

    public final void setRating(int i)
    {
        rating = i;
        GameConfig.playTapSound();
    }

    public final void disablePrompt()
    {
        shouldPrompt = false;
    }

    /**
     * Darkens a rectangle reaching 500 pixels past every screen edge with black at alpha 100, then
     * draws the panel on top.
     */
    public void drawOverlay(PolygonSpriteBatch g)
    {
        Bitmap.fillRect(g, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 100);
        drawStars(g);
    }

    /**
     * Stars are tested in order from 1 to 5 using the filled star's size, and the first hit wins.
     * The button gets its press feedback only when no star is hit.
     */
    public void handleTap(int id, int x, int y)
    {
        if (isInside(x, y, star1Pos, GameAssets.reviewFilledBitmap))
        {
            setRating(1);
        } else if (isInside(x, y, star2Pos, GameAssets.reviewFilledBitmap))
        {
            setRating(2);
        } else if (isInside(x, y, star3Pos, GameAssets.reviewFilledBitmap))
        {
            setRating(3);
        } else if (isInside(x, y, star4Pos, GameAssets.reviewFilledBitmap))
        {
            setRating(4);
        } else if (isInside(x, y, star5Pos, GameAssets.reviewFilledBitmap))
        {
            setRating(5);
        } else if (dismissButton.containsPoint(x, y))
        {
            GameConfig.playTapSound();
            dismissButton.advanceFrame();
        }
    }

    /**
     * Acts only when the release lands on the button. The RateApp event is logged whatever the
     * rating. Then rating 0 only stops prompting, 1 to 4 log a BadRating event and show a
     * thank-you dialog, and 5 opens the store page.
     */
    public void onSubmit(int id, int x, int y)
    {
        if (dismissButton.containsPoint(x, y))
        {
            try
            {
                KeyValueMap params = new KeyValueMap();
                params.put("UserRating", rating + "");
                String count = Storage.load("rateAppPrompt", "1");
                params.put("promptCount", count);
                params.put("currency", CoinManager.getTotalCoins());
                params.put("unlockedLevel", LevelManager.getMaxSelectableLevel());
                boolean follow = false;
                Analytics.logEvent("RateApp", params, follow);
            } catch (Exception e)
            {
                DebugLog.printError("Error while logging event");
            }
            // Saving "rated" and clearing shouldPrompt happen before the switch, so every branch
            // ends with the prompt turned off.
            Storage.save("rateApp", "rated");
            shouldPrompt = false;
            switch (rating)
            {
                case 0:
                    disablePrompt();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    logRatingEvent();
                    GameUtils.showDialog(1, "Cafe Story", "Thank you for rating", new String[]
                            {
                                    "OK"
                            }, null, new boolean[]
                            {
                                    true
                            });

                    break;
                case 5:
                    GameGDX.instance.platform.openStorePage();
                    disablePrompt();
                    break;
            }
        }
    }

    /**
     * Star k is filled when rating is at least k, so rating 3 fills stars 1 to 3 and leaves 4 and
     * 5 empty. The panel is drawn centered first and the button last, on top.
     */
    public final void drawStars(PolygonSpriteBatch g)
    {
        Bitmap.drawBitmap(g, GameAssets.ratePanelBitmap, centerPos.x - GameAssets.ratePanelBitmap.getWidth() / 2, centerPos.y - GameAssets.ratePanelBitmap.getHeight() / 2);
        if (rating > 0)
        {
            Bitmap.drawBitmap(g, GameAssets.reviewFilledBitmap, star1Pos.x, star1Pos.y);
        } else
        {
            Bitmap.drawBitmap(g, GameAssets.reviewEmptyBitmap, star1Pos.x, star1Pos.y);
        }
        if (rating > 1)
        {
            Bitmap.drawBitmap(g, GameAssets.reviewFilledBitmap, star2Pos.x, star2Pos.y);
        } else
        {
            Bitmap.drawBitmap(g, GameAssets.reviewEmptyBitmap, star2Pos.x, star2Pos.y);
        }
        if (rating > 2)
        {
            Bitmap.drawBitmap(g, GameAssets.reviewFilledBitmap, star3Pos.x, star3Pos.y);
        } else
        {
            Bitmap.drawBitmap(g, GameAssets.reviewEmptyBitmap, star3Pos.x, star3Pos.y);
        }
        if (rating > 3)
        {
            Bitmap.drawBitmap(g, GameAssets.reviewFilledBitmap, star4Pos.x, star4Pos.y);
        } else
        {
            Bitmap.drawBitmap(g, GameAssets.reviewEmptyBitmap, star4Pos.x, star4Pos.y);
        }
        if (rating > 4)
        {
            Bitmap.drawBitmap(g, GameAssets.reviewFilledBitmap, star5Pos.x, star4Pos.y);
        } else
        {
            Bitmap.drawBitmap(g, GameAssets.reviewEmptyBitmap, star5Pos.x, star5Pos.y);
        }
        dismissButton.render(g);
    }
}
