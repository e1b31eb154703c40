/*
 * Plays the wave-transition animation on a spine skeleton loaded from the objective panel assets.
 * start must run before playWaveAnimation, because playWaveAnimation uses the skeleton that start
 * creates. playWaveAnimation picks either an end-of-wave animation followed by an intro, or just
 * an intro, and then sets animating. The skeleton listener moves from the end animation to the
 * intro and starts the spawner's wave, and it clears animating when the intro completes. update
 * advances the skeleton and swaps the wave-number attachment, and draw paints only while animating
 * is set.
 */
package app.flow;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Renderer;
import app.ability.Player;
import app.analytics.Analytics;
import app.common.GameUtils;
import app.common.SkeletonListener;
import collections.ObjectMap;
import tutorial.LevelObjectives;

public class WaveController
{

    public static int waveEndAnimId;
    public static int waveIntroAnimId;
    public Renderer skeleton;
    public String waveNumberText;
    public String introWaveText;
    public boolean animating;
    public boolean finished;
    public boolean canPlay;
    public boolean paused;
    public int lastCustomerCount;

    public void reset()
    {
        // Wave animations are allowed only when both LevelObjectives checks pass for the current
        // level number.
        canPlay = LevelObjectives.isCurrentObjectiveFlagFTwo() && LevelObjectives.isBossCustomerLevel(LevelManager.getCurrentLevel().getNumber());
        finished = false;
        paused = false;
        lastCustomerCount = 0;
    }

    public void start()
    {
        GameAssets.loadObjectivePanel();
        skeleton = new Renderer(new SkeletonListener()
        {
            @Override
            public void animationStateCompleteOfSkeleton(int trackIndex)
            {
                // When the end animation completes, the intro starts and the spawner is told to
                // start its wave, so the next wave begins while its intro plays.
                if (trackIndex == waveEndAnimId)
                {
                    skeleton.setAnimation(waveIntroAnimId, false);
                    GameFlow.spawner.startWave();
                }
                else if (trackIndex == waveIntroAnimId)
                {
                    animating = false;
                }
            }

            @Override
            public void animationInterruptedOfSkeleton(int trackIndex, int loopCount)
            {
            }

            @Override
            public void animationEventOfSkeleton(int trackIndex, float delta, String event)
            {
                // The two track values trigger, respectively, side confetti and an ad before the
                // waveComplete screen, followed by the level music.
                if (trackIndex == 200)
                {
                    Player.spawnSideConfetti();

                }
                else if (trackIndex == 619)
                {
                    GameFlow.showAdThenScreen("waveComplete");
                    GameFlow.playLevelMusic();
                }
            }

        }, GameAssets.objectivePanelSkeleton);


        skeleton.spineSkeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        // After being centred on the screen, the skeleton is updated twice, and animating is left
        // false so that draw paints nothing yet.
        skeleton.update();
        skeleton.update();
        animating = false;
    }

    public void draw(PolygonSpriteBatch spriteBatch)
    {
        if (skeleton != null)
        {
            if (animating)Renderer.paint(spriteBatch, skeleton.spineSkeleton);
        }
    }

    public void reportWaveComplete(int waveNumber)
    {
        try
        {
            if (waveNumber == 0)
            {
                return;
            }
            // The number of customers served is the gain in hit count since the previous report.
            // For example, counts of 12 and then 20 report 8. Wave 0 returns before this step, so
            // lastCustomerCount is not updated for it.
            int noOfCustomersServed = CoinManager.getHitCount() - lastCustomerCount;
            lastCustomerCount = CoinManager.getHitCount();

            ObjectMap properties = new ObjectMap();
            properties.put("waveNumber", waveNumber);
            properties.put("noOfCustomersServed", noOfCustomersServed);
            Analytics.logEvent("waveComplete", properties, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public void playWaveAnimation(int waveNumber)
    {
        // waveIndex is the wave just finished. With multi-wave data, every wave after the first
        // uses the same complete and intro animations and shows its numbers through attachments.
        // Without multi-wave data, waves are capped at 3, so wave 5 plays wave2_complete and then
        // wave3_intro.
        int waveIndex = waveNumber - 1;
        if (GameFlow.spawner.multiWaveData != null)
        {
            if (waveIndex >= 1)
            {
                waveNumberText = waveIndex + "";
                introWaveText = waveNumber + "";

                waveEndAnimId = GameUtils.getAnimationId("wave1_complete_multiWave");
                waveIntroAnimId = GameUtils.getAnimationId("wave2_intro_multiWave");

                skeleton.setAnimation(waveEndAnimId, false);
            }
            else
            {
                // A null waveNumberText makes update skip the attachment during the end animation.
                waveNumberText = null;
                introWaveText = waveNumber + "";
                waveIntroAnimId = GameUtils.getAnimationId("wave" + waveNumber + "_intro");
                skeleton.setAnimation(waveIntroAnimId, false);
            }
        }
        else
        {
            if (waveNumber > 3) waveNumber = 3;
            waveIndex = waveNumber - 1;
            if (waveIndex >= 1)
            {
                waveEndAnimId = GameUtils.getAnimationId("wave" + waveIndex + "_complete");
                waveIntroAnimId = GameUtils.getAnimationId("wave" + waveNumber + "_intro");

                skeleton.setAnimation(waveEndAnimId, false);
            }
            else
            {
                waveIntroAnimId = GameUtils.getAnimationId("wave" + waveNumber + "_intro");
                skeleton.setAnimation(waveIntroAnimId, false);
            }
        }
        animating = true;
        // The index reported here is taken after any capping, so wave 1 reports 0 and logs
        // nothing, and an uncapped wave 5 reports 2.
        reportWaveComplete(waveIndex);

    }

    public void update()
    {
        if (skeleton != null)
        {
            if (animating)
            {
                skeleton.update();

                // The waveCount attachment is reapplied on every update while the matching
                // animation plays. The finished wave's number is used during the end animation,
                // and the new wave's number during the intro.
                if (skeleton.currentAnimation == waveEndAnimId)
                {
                    if (waveNumberText != null)
                    {
                        skeleton.spineSkeleton.setAttachment("waveCount", "waveComplete/wave/" + waveNumberText);
                    }
                }
                else if (skeleton.currentAnimation == waveIntroAnimId)
                {
                    if (introWaveText != null)
                    {
                        skeleton.spineSkeleton.setAttachment("waveCount", "waveComplete/wave/" + introWaveText);
                    }

                }
            }
        }

    }
}
