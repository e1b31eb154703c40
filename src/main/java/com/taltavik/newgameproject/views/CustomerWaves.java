/*
 * Drives the wave banner animation during a level. createSkeleton builds the Spine skeleton and
 * its listener. startWave picks the completion and intro animation ids for a wave and starts one
 * of them. updateWaveCount advances the skeleton and swaps in the wave-number attachment. render
 * draws only while waveRunning is set. The listener chains a completion animation into the intro
 * and restarts the spawner's default timer, and the end of the intro clears waveRunning.
 * createSkeleton must run before startWave, which uses the skeleton directly.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class CustomerWaves {
    /**
     * The ids are static and shared by every instance. startWave sets them, and the listener and
     * updateWaveCount compare against them.
     */
    public static int waveCompleteAnimId;
    public static int waveIntroAnimId;

    public String introWaveKey;
    public String completedWaveKey;
    public boolean waveRunning ;
    public boolean enabled;
    public boolean waveStarted;
    /**
     * The hitCount snapshot taken at the last wave report.
     */
    public int servedAtWaveStart ;
    public boolean objectivesMet;
   public SpineSkeleton skeleton ;

    public void reset() {
        // True only when the level has customer waves and its id is a special-wave level.
        objectivesMet = (LevelObjectivesInfo.getNoOfCustomerWaves() > 0) &&
                LevelObjectivesInfo.isSpecialWaveLevel(LevelInfo.getCurrentLevel().getId());
        waveStarted = false;
        enabled = false;
        servedAtWaveStart = 0;
    }
    public void createSkeleton() {
        BitmapCacher.loadObjectivePanel();
        skeleton = new SpineSkeleton(new AnimationEventListener() {

            @Override
            public void animationEventOfSkeleton(int id, float time, String event) {
                // Event id 200 plays the confetti effects. Id 619 calls showAdThenScreen with
                // "waveComplete" and starts random level music.
                if (id == 200) {

                    Player.playConfettiEffects();
                }else if(id==619)
                {
                    GamePlayInfo.showAdThenScreen("waveComplete");
                    GamePlayInfo.playRandomLevelMusic();
                }
            }

            @Override
            public void animationStateCompleteOfSkeleton(int animationId)
            {
                if (animationId == waveCompleteAnimId) {
                    // When the completion animation ends, the intro chosen by startWave plays, and
                    // the spawner's default timer restarts here.
                    skeleton.setAnimationLoop(waveIntroAnimId, false);
                    GamePlayInfo.customerSpawner.startDefaultTimer();
                }else if(animationId==waveIntroAnimId)
                {
                    // When the intro ends, render and updateWaveCount stop acting.
                    waveRunning = false;
                }
            }

            @Override
            public void animationInterruptedOfSkeleton(int animationId, int loopCount) {
            }

        }, BitmapCacher.objectivePanelSkeleton);

        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        skeleton.update();
        skeleton.update();
        // The banner stays hidden until startWave.
        waveRunning = false;
    }

    public void render(PolygonSpriteBatch spriteBatch) {
        if (skeleton != null && waveRunning) {

            SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);

        }
    }
    public void reportWaveComplete(int waveNumber) {
        // Wave 0 has nothing completed. servedAtWaveStart stays untouched, so those customers
        // count toward the next report.
        if (waveNumber == 0)
            return;
        try {
            // Example: hitCount 25 with a previous snapshot of 10 reports 15 customers served, and
            // the new snapshot is 25.
            int noOfCustomersServed = ScoreManager.hitCount - servedAtWaveStart;
            servedAtWaveStart = ScoreManager.hitCount;
            DictionaryKeyValue<String, Object> map = new DictionaryKeyValue<String, Object>();
            map.put("waveNumber",   waveNumber);
            map.put ( "noOfCustomersServed" , noOfCustomersServed );
            AnalyticsManager.logEvent ( "waveComplete" , map, false);
        } catch (Exception e) {
            e . printStackTrace ();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void startWave(int wave) {
        int currentWave;
        // A non-null waveFoods selects the multi-wave animations with fixed names. Otherwise the
        // numbered names capped at wave 3 are used.
        if (GamePlayInfo.customerSpawner.waveFoods != null) {
            //New multi level waves
            currentWave = wave - 1;
            if (currentWave >= 1) {
                completedWaveKey = "" + currentWave;
                introWaveKey = "" + wave;
                // The ids are the same for every wave, so the number shown comes from the
                // attachment keys. Example: wave 4 sets completed "3" and intro "4".
                waveCompleteAnimId = PlatformService.stringToId("wave1_complete_multiWave");
                waveIntroAnimId = PlatformService.stringToId("wave2_intro_multiWave");
                skeleton.setAnimationLoop(waveCompleteAnimId, false);
            }else {
                completedWaveKey = null;
                introWaveKey = "" + wave;
                // The animation name is built from wave, so wave 1 plays "wave1_intro".
                waveIntroAnimId = PlatformService.stringToId("wave" + wave + "_intro");
                skeleton.setAnimationLoop(waveIntroAnimId, false);
            }
        } else {
            //Old waves, at most three wave animations
            wave = wave > 3 ? 3 : wave;
            // Example: wave 5 clamps to 3, plays "wave2_complete" then "wave3_intro", and reports
            // wave 2. This path leaves both attachment keys unchanged.
            currentWave = wave - 1;
            if (currentWave >= 1) {
                waveCompleteAnimId = PlatformService.stringToId("wave" + (wave - 1) + "_complete");
                waveIntroAnimId = PlatformService.stringToId("wave" + wave + "_intro");
                skeleton.setAnimationLoop(waveCompleteAnimId, false);
            } else {
                waveIntroAnimId = PlatformService.stringToId("wave" + wave + "_intro");
                skeleton.setAnimationLoop(waveIntroAnimId, false);
            }
        }
        waveRunning = true;
        // Gets the clamped number on the older path, so every wave from 3 upward reports as 2.
        reportWaveComplete(currentWave);
    }

    /** Shows wave as the one completed, without a new intro: the label stays on the last wave. */
    public void showWave(int wave) {
        // The intro key is set to null, so during an intro animation updateWaveCount leaves the
        // attachment as it is.
        completedWaveKey = "" + wave;
        introWaveKey = null;
    }

    public void updateWaveCount() {
        if (skeleton != null && waveRunning) {
            skeleton.update();
            // The attachment is set on every update while a matching animation plays. A null key
            // leaves it unchanged.
            if (skeleton.currentAnimation == waveCompleteAnimId) {
                if(completedWaveKey != null)
                    skeleton.skeleton.setAttachment("waveCount", "waveComplete/wave/" + completedWaveKey);
            } else if (skeleton.currentAnimation == waveIntroAnimId) {
                if(introWaveKey != null)
                    skeleton.skeleton.setAttachment("waveCount", "waveComplete/wave/" + introWaveKey);
            }
        }
    }
}
