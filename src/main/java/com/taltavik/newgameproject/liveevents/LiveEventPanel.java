/*
 * Keeps a stack of live-event screens drawn over the game's own screens, and picks which one to
 * show when the game view changes screen. Changes are never applied at once: queueScreen and
 * requestPop only set the pending fields, and processPendingScreen applies them from
 * updateTopScreen or resumeScreens. Screens can therefore ask for a push or pop from their own
 * callbacks, and the change takes effect on the next update. Every stacked screen is drawn bottom
 * to top, while touches, update and the readiness checks go only to the top one. Debug-only
 * buttons can expire the event or flip a debug key.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.platform.ArrayList;

public class LiveEventPanel {
    public final GameView view;
    public final LiveEvent liveEvent;
    /**
     * Ordered bottom to top; the last element is the top screen, which alone gets input and
     * update. Holds Screen objects that are cast on read.
     */
    public ArrayList screenStack;
    public ScreenRaceLiveEvent raceScreen;
    public ScreenPuzzleLiveEvent puzzleScreen;
    public ScreenTaskLiveEvent taskScreen;
    public ScreenLiveEventIntro introScreen;
    public ScreenLiveEventReward rewardScreen;
    public ScreenLiveEventInfo infoScreen;
    public ScreenLiveEventLosePopup losePopupScreen;

    public Button expireButton;
    public Button jsonButton;

    /**
     * Set by requestPop and cleared by processPendingScreen after it pops.
     */
    public boolean popPending;
    /**
     * With pendingScreen this forms one queued push; when the flag is set and pendingScreen is
     * null, processPendingScreen pops instead.
     */
    public boolean screenChangePending;
    /**
     * Last game-view screen passed to onScreenChanged; a different one clears the stack.
     */
    public Screen lastScreen;
    public Screen pendingScreen;
    public boolean finished;

    /**
     * True while the game view's current screen is ScreenLevelClear, kept up to date by
     * onScreenChanged.
     */
    public boolean levelClearShown = false;

    public LiveEventPanel(GameView view, LiveEvent liveEvent) {
        this.view = view;
        this.liveEvent = liveEvent;
        screenStack = new ArrayList();
        // Each screen is created once here with a fixed id and name, then reused; showing one
        // again goes through its setter and queueScreen.
        raceScreen = new ScreenRaceLiveEvent(548, view, this,"ScreenRaceEvent");
        puzzleScreen = new ScreenPuzzleLiveEvent(559, view, this,"ScreenPuzzleLiveEvent");
        taskScreen = new ScreenTaskLiveEvent(552, view, this,"ScreenTaskEvent");
        introScreen = new ScreenLiveEventIntro(549, view, this,"ScreenLiveEventIntro");
        rewardScreen = new ScreenLiveEventReward(550, view, this,"ScreenLiveEventReward");
        infoScreen = new ScreenLiveEventInfo(551, view, this,"ScreenLiveEventInfo");
        losePopupScreen = new ScreenLiveEventLosePopup(554, view, this,"ScreenLiveEventLosePopup");
        LiveEventsSystem.loadEventFont(liveEvent);

        // The debug buttons exist only in non-release builds with top-level debug on, so every
        // later use checks them for null.
        if (Debug.topLevelDebug && !Game.isReleaseBuild) {
            float buttonXTopLeft = GameManager.screenWidth * 0.2f;
            expireButton = Button.create(1, "Expire Event", (int) buttonXTopLeft, (int) (GameManager.offsetX + GameManager.screenHeight * 0.2f), 270, 70);
            expireButton.activate();
            jsonButton = Button.create(1, "TextToShow JSON", (int) buttonXTopLeft, (int) (GameManager.offsetX + GameManager.screenHeight * 0.25f), 270, 70);
            jsonButton.activate();
        }
    }

    /**
     * Consumes a tap on either debug button. Expire reduces the time by all that remains, then
     * calls onShow on the top screen so it shows again for the expired state; peekLast needs a
     * stacked screen, which onTouch ensures before calling here.
     */
    public final boolean handleDebugTap(int x, int y) {
        if (expireButton != null && Debug.topLevelDebug) {
            if (expireButton.contains(x, y)) {
                liveEvent.reduceTime(liveEvent.getTimeRemaining());
                // show the top screen again after expiring the event
                ((Screen) screenStack.peekLast()).onShow();
                return true;
            }
        }
        if (jsonButton != null && Debug.topLevelDebug) {
            if (jsonButton.contains(x, y)) {
                // XOR with true flips the flag on each tap.
                Debug.debugKeyToggleZ ^= true;
                return true;
            }
        }
        return false;
    }

    public float getTopMargin() {
        return 0;
    }

    public void finish() {
        finished = true;
    }


    /**
     * Counts the lose popup whether it sits in this panel's stack or is active on the game view
     * itself.
     */
    public boolean hasLosePopup() {
        return screenStack.contains(losePopupScreen) || view.isScreenActive(losePopupScreen);
    }

    /**
     * Only drops the screen references and calls nothing on the screens; methods that use them
     * must not run after this.
     */
    public void deallocate() {
        raceScreen = null;
        puzzleScreen = null;
        taskScreen = null;
        introScreen = null;
        infoScreen = null;
        losePopupScreen = null;
        rewardScreen = null;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isBgMusicPlaying() {
        // True only when the playing track has exactly the event's bgMusic.ogg path, the same path
        // onScreenChanged plays.
        String path = liveEvent.data.getAssetPath() + "/audio/bgMusic.ogg";
        return MusicManager.getCurrentTrackName() != null && MusicManager.getCurrentTrackName().equals(path);
    }

    public boolean isTopScreen(Screen screen) {
        return screenStack.size() > 0 && screenStack.peekLast() == screen;
    }
    public boolean hasActiveScreen() {
        // Also true while a queued screen waits, so the panel counts as busy before
        // processPendingScreen pushes it.
        return screenStack.size() > 0 || screenChangePending;
    }

    public boolean isTopScreenReady() {
        if (screenStack.size() > 0) {
            return ((Screen)screenStack.peekLast()).isReady();
        }
        return false;
    }

    public boolean isIntroTop() {
        return isTopScreen(introScreen);
    }

    public boolean isTopScreenDone() {
        if (screenStack.size() > 0) {
            return ((Screen)screenStack.peekLast()).isDone();
        }
        return false;
    }

    /**
     * Runs every frame of level clear, pause and game over, also while nothing is stacked yet:
     * game over has no other call that applies the queued screens, so they are applied first.
     */
    public void updateTopScreen() {
        processPendingScreen();
        if (screenStack.size() > 0) ((Screen)screenStack.peekLast()).update();
    }

    /**
     * Called with the game view's new screen. A different screen than last time first deactivates
     * and removes every stacked screen; the same screen keeps the stack, and processPendingScreen
     * will not stack a screen twice.
     */
    public void onScreenChanged(Screen screen) {
        if(screen != lastScreen) {
            lastScreen = screen;
            deactivateScreens();
        }

        // On level clear an expired, finished event goes straight to the reward screen on the game
        // view rather than this stack, a non-participant gets the intro, and anyone else gets the
        // event's own screen.
        if(screen instanceof ScreenLevelClear){
            levelClearShown = true;
            if (finished && liveEvent.getTimeRemaining() <= 0) {
                rewardScreen.setParticipationEvent(liveEvent);
                view.setScreen(rewardScreen);
            } else if(!liveEvent.participating) {
                introScreen.setLiveEvent(liveEvent);
                queueScreen(introScreen);
            } else {
                showEventScreen();
            }
            // Music is optional: it plays only when the event bundle has the file, and any failure
            // while looking it up or playing it is printed and ignored so the screen change still
            // completes.
            try {
                String path = liveEvent.data.getAssetPath() + "/audio/bgMusic.ogg";
                if (AssetsBundleManager.resolveFile(path).exists()) {
                    MusicManager.playTrack(1.0f, path, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            levelClearShown = false;
            if (finished && liveEvent.getTimeRemaining() <= 0) {
                rewardScreen.setParticipationEvent(liveEvent);
                queueScreen(rewardScreen);
            } else if(liveEvent.getTimeRemaining() > 0 && liveEvent.participating && ((!liveEvent.hasPlayerReachedScreenProgress() && liveEvent.hasPendingReward()) || liveEvent.getEventState() == 1)){
                showEventScreen();
            } else if(!liveEvent.isParticipating()) {
                popScreen();
            } else {
                Debug.logInfo("didnt find any screen to set.. setting main screen");
                showEventScreen();
            }
        }
    }

    /**
     * Draws every stacked screen bottom to top, so the top one is drawn last. Only the top
     * screen's backdrop is drawn, just before that screen, so it lies over all the screens beneath
     * it. The debug buttons come last to stay above everything, and an empty stack draws nothing.
     */
    public void renderScreens(PolygonSpriteBatch spriteBatch) {
        if (screenStack.size() > 0) {
            for (int i = 0; i < screenStack.size(); i++) {
                Screen screen = (Screen) screenStack.get(i);
                if (i == screenStack.size() - 1) {
                    if (screen.hasBackdrop())
                        screen.renderBackdrop(spriteBatch);
                }
                screen.render(spriteBatch);
            }
            if (expireButton != null && Debug.topLevelDebug) {
                expireButton.render(spriteBatch);
            }
            if (jsonButton != null && Debug.topLevelDebug) {
                jsonButton.render(spriteBatch);
            }
        }
    }

    /**
     * Same order as renderScreens but calls renderOverlay on each screen; the top backdrop and the
     * debug buttons are drawn here as well.
     */
    public void renderOverlay(PolygonSpriteBatch spriteBatch){
        if (screenStack.size() > 0) {
            for (int i = 0; i < screenStack.size(); i++) {
                Screen screen = (Screen) screenStack.get(i);
                if (i == screenStack.size() - 1) {
                    if (screen.hasBackdrop())
                        screen.renderBackdrop(spriteBatch);
                }
                screen.renderOverlay(spriteBatch);
            }
            if (expireButton != null && Debug.topLevelDebug) {
                expireButton.render(spriteBatch);
            }
            if (jsonButton != null && Debug.topLevelDebug) {
                jsonButton.render(spriteBatch);
            }
        }
    }

    /**
     * Touches are ignored on an empty stack, and a tap on a debug button is consumed before it
     * reaches the top screen.
     */
    public void onTouch(int x, int y) {
        if (screenStack.size() > 0) {
            if(handleDebugTap(x, y)) return;
            ((Screen)screenStack.peekLast()).handleTouch(1, x, y);
        }
    }

    /**
     * Deactivates every stacked screen, not just the top, then empties the stack without calling
     * onReturn on any of them.
     */
    public final void deactivateScreens() {
        for (int i = 0; i < screenStack.size(); i++) {
            ((Screen)screenStack.get(i)).deactivate();
        }
        screenStack.clear();
    }
    /**
     * Picks the screen by the event data's type string; any type other than these three queues
     * nothing.
     */
    public final void showEventScreen() {
        String eventType = liveEvent.data.eventType;
        if ("RaceEvent".equals(eventType)) {
            raceScreen.setLiveEvent(liveEvent);
            queueScreen(raceScreen);
        }
        else if("PuzzleEvent".equals(eventType)) {
            puzzleScreen.setLiveEvent(liveEvent);
            queueScreen(puzzleScreen);
        }
        else if("TaskEvent".equals(eventType)) {
            taskScreen.setEvent(liveEvent);
            queueScreen(taskScreen);
        }
    }
    /**
     * Does nothing on an empty stack. The top screen is deactivated, the screen under it gets
     * onReturn, and only then is the top removed.
     */
    public void popScreen() {
        if (screenStack.size() == 0)
            return;
        Screen screen = (Screen) screenStack.peekLast();
        screen.deactivate();
        if(screenStack.size() > 1) {
            // The top screen sits at size - 1 because processPendingScreen never stacks a screen
            // twice, so index - 1 is the screen beneath it.
            int index = screenStack.indexOf(screen);
            ((Screen)screenStack.get(index - 1)).onReturn();
        }
        screenStack.removeLast();
    }

    /**
     * The pop is deferred to the next processPendingScreen, so a screen may call this from its own
     * animation callbacks.
     */
    public void requestPop() {
        popPending = true;
    }


    /**
     * Applies a requested pop first, then a queued screen. A queued null becomes another pop, and
     * a screen that is already stacked is dropped. Otherwise the screen gets onShow and then
     * onActivate before it is pushed, so it is not yet on top during those calls.
     */
    public final void processPendingScreen() {
        if (popPending) {
            popScreen();
            popPending = false;
        }
        if (screenChangePending) {
            screenChangePending = false;
            if(pendingScreen == null) {
                popScreen();
                return;
            } else {
                if(screenStack.contains(pendingScreen)) {
                    pendingScreen = null;
                    return;
                }

            }
            pendingScreen.onShow();
            pendingScreen.onActivate();
            if (pendingScreen != null) {
                screenStack.add(pendingScreen);
            }
            pendingScreen = null;
        }
    }

    /**
     * Holds one pending screen, and a later call replaces an earlier one. The call is ignored only
     * when a screen is pending and s is that screen or is already stacked; with nothing pending, a
     * stacked screen is still queued and later dropped by processPendingScreen.
     */
    public void queueScreen(Screen s) {
        if (pendingScreen != null && (pendingScreen == s || screenStack.contains(s)))
            return;
        screenChangePending = true;
        pendingScreen = s;
    }

    /**
     * Applies queued changes before resuming, so onResume reaches the screen that is actually on
     * top; the debug buttons are reactivated too.
     */
    public void resumeScreens() {
        processPendingScreen();
        if (screenStack.size() > 0) {
            ((Screen) screenStack.peekLast()).onResume();
        }
        if (expireButton != null) expireButton.activate();
        if (jsonButton != null) jsonButton.activate();
    }

}
