/*
 * Keeps its own stack of screens for one live event, drawn on top of whichever GameScreen opened
 * it. Screens are not pushed directly. queueScreen fills a single pending slot, and requestPop
 * sets a flag. applyPendingScreen, run from onResume, performs the pop first, then calls update2
 * and sendViewEvent on the pending screen and pushes it. Rendering goes through the stack from
 * bottom to top, and drags reach the top screen only. showFrom picks the first screen from the
 * caller type and the event's state. Debug buttons can expire the event or toggle a debug flag.
 */
package app.event;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.MusicManager;
import app.bundles.AssetBundleManager;
import app.screens.LevelClearScreen;
import debug.DebugLog;
import util.ObjectList;

public class ScreenHolder {
    public final GameCanvas gameContext;
    public final LiveEvent event;
    /**
     * Ordered bottom to top; peek returns the top screen.
     */
    public ObjectList screenStack;
    /**
     * The screen that last opened this holder; a different caller clears the stack.
     */
    public GameScreen currentScreen;

    /**
     * Only one screen can wait at a time; a later accepted queueScreen replaces the earlier one.
     */
    public GameScreen pendingScreen;
    public boolean switchPending;
    public boolean popRequested;
    public boolean playingScreen = false;
    public boolean eventEnded;

    public RaceEventScreen2 raceScreen;
    public RaceEventScreen puzzleScreen;
    public EventScreen taskScreen;
    public EventEntryPopup introScreen;
    public RewardStage rewardScreen;
    public LiveEventInfoScreen infoScreen;
    public EventLosePopup losePopupScreen;

    public Sprite2 expireButton;
    public Sprite2 textToShowButton;

    public ScreenHolder(GameCanvas gameContext, LiveEvent event) {
        this.gameContext = gameContext;
        this.event = event;
        this.screenStack = new ObjectList();
        this.raceScreen = new RaceEventScreen2(548, gameContext, this, "ScreenRaceEvent");
        this.puzzleScreen = new RaceEventScreen(559, gameContext, this, "ScreenPuzzleLiveEvent");
        this.taskScreen = new EventScreen(552, gameContext, this, "ScreenTaskEvent");
        this.introScreen = new EventEntryPopup(549, gameContext, this, "ScreenLiveEventIntro");
        this.rewardScreen = new RewardStage(550, gameContext, this, "ScreenLiveEventReward");
        this.infoScreen = new LiveEventInfoScreen(551, gameContext, this, "ScreenLiveEventInfo");
        this.losePopupScreen = new EventLosePopup(554, gameContext, this, "ScreenLiveEventLosePopup");

        // Event fonts are preloaded before any of the screens can draw.
        LiveEventManager2.preloadEventFonts(event);

        if (DebugLog.showDebugButtons && !GameConfig.showStartupLogs) {

            expireButton = Sprite2.createText(1, "Expire Event", (int)(GameManager.screenWidth * 0.2f), (int)((GameManager.screenHeight)*0.2f+GameManager.offsetX), 270, 70);
            expireButton.update();

            textToShowButton = Sprite2.createText(1, "TextToShow JSON", (int)(GameManager.screenWidth * 0.2f), (int)((GameManager.screenHeight)*0.25f+GameManager.offsetX), 270, 70);
            textToShowButton.update();

        }

    }

    /**
     * showFrom and showEventScreen dereference these fields, so they must not run after this.
     */
    public void releaseScreens(){
        raceScreen = null;
        puzzleScreen = null;
        taskScreen = null;
        introScreen = null;
        infoScreen = null;
        losePopupScreen = null;
        rewardScreen = null;
    }

    public final boolean handleDebugButtons(int ax, int ay) {
        if (expireButton != null && DebugLog.showDebugButtons) {
            if (expireButton.containsPoint(ax, ay)) {
                // Rewinds by the remaining time to end the event, then reruns update2 on the top
                // screen so it reflects the expiry. This is reached only from onTouchDrag, which
                // already checks the stack is not empty.
                event.rewindTime(event.getTimeRemaining());
                ((GameScreen) screenStack.peek()).update2();
                return true;
            }
        }

        if (textToShowButton != null && DebugLog.showDebugButtons) {
            if (textToShowButton.containsPoint(ax, ay)) {
                DebugLog.textToShowEnabled = !DebugLog.textToShowEnabled;
                return true;
            }
        }

        return false;
    }

    public float getOffset() {
        return 0;
    }

    public void markEventEnded() {
        eventEnded = true;
    }

    public boolean isLosePopupShowing() {
        // Counts the lose popup whether it sits on this stack or is shown by the game context.
        return screenStack.contains(losePopupScreen) || gameContext.isShowing(losePopupScreen);
    }

    public boolean isEventEnded() {
        return eventEnded;
    }

    public boolean isEventMusicPlaying() {
        String audioFile = event.config.getFolder() + "/audio/bgMusic.ogg";
        // True only when the playing track is this event's background music path.
        if (MusicManager.getCurrentTrackName() != null && MusicManager.getCurrentTrackName().equals(audioFile)) return true;
        else return false;
    }

    public boolean isTopScreen(GameScreen screen) {
        return screenStack.size() > 0 && (GameScreen) screenStack.peek() == screen;
    }

    public boolean hasScreens() {
        // A queued switch counts as a screen, so the holder stays active until applyPendingScreen
        // runs.
        return screenStack.size() > 0 || switchPending;
    }

    public boolean isTopScreenTransparent() {
        if (screenStack.size() > 0) {
            // Get whether the top screen is transparent.
            return ((GameScreen) screenStack.peek()).isTransparent();
        }
        return false;
    }

    public boolean isIntroShowing() {
        return isTopScreen(introScreen);
    }

    public boolean isTopScreenPaused() {
        if (screenStack.size() > 0) {
            // Get whether the top screen is paused.
            return ((GameScreen) screenStack.peek()).isPaused();
        }
        return false;
    }

    public void onBack() {
        // Perform back action on the top screen.
        ((GameScreen) screenStack.peek()).onBack();
    }

    public void showFrom(GameScreen originCaller){
        // A new caller unloads and discards every stacked screen before anything is queued.
        if (originCaller != currentScreen) {
            currentScreen = originCaller;
            clearScreens();
        }
        if (originCaller instanceof LevelClearScreen) {
            // After a level clear, an ended event with no time left shows the reward screen
            // through the game context immediately instead of queueing it.
            playingScreen = true;
            if (eventEnded && event.getTimeRemaining() <= 0) {
                rewardScreen.setupParticipation(event);
                gameContext.showScreen(rewardScreen);
            } else {
                if (!event.participating) {
                    introScreen.setEvent(event);
                        queueScreen(introScreen);

                } else {
                    showEventScreen();
                }

            }

            try {
                // Event music plays only if the file exists; any failure is printed and does not
                // stop the screen from showing.
                String audioFile = event.config.getFolder() + "/audio/bgMusic.ogg";
                if (AssetBundleManager.resolveAssetFile(audioFile).exists()) {
                    MusicManager.playTrack(1.0f, audioFile, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            playingScreen = false;
            if (eventEnded && event.getTimeRemaining() <= 0) {
                rewardScreen.setupParticipation(event);
                    queueScreen(rewardScreen);
            } else if (event.getTimeRemaining() > 0 && event.participating && (!event.isProgressAtMax() && event.hasPendingTask() || event.getEventState() == 1)) {
                showEventScreen();
            } else if (!event.isParticipating()) {
                popScreen();
            } else {
                DebugLog.log("didnt find any screen to set.. setting main screen");
                showEventScreen();
            }
        }
    }

    public void renderScreens(PolygonSpriteBatch polygonSpriteBatch){
        if (screenStack.size() > 0) {
            // Bottom to top, so the top screen draws last and covers the others.
            for (int i = 0; i < screenStack.size(); i++) {
                GameScreen s = (GameScreen) screenStack.get(i);
                // Draw the background behind the top screen once it is loaded.
                if (i == screenStack.size() - 1 && s.isLoaded())
                    s.drawBackground(polygonSpriteBatch);
                s.renderOverlay(polygonSpriteBatch);
            }

            if(expireButton != null && DebugLog.showDebugButtons){
                expireButton.render(polygonSpriteBatch);
            }
            if(textToShowButton != null && DebugLog.showDebugButtons){
                textToShowButton.render(polygonSpriteBatch);
            }
        }
    }


    public void drawScreensOverlay(PolygonSpriteBatch polygonSpriteBatch){
        if (screenStack.size() > 0) {
            //Loop through the screen stack in order, drawing each onscreen.
            for (int i = 0; i < screenStack.size(); i++) {
                GameScreen s = (GameScreen) screenStack.get(i);
                // Draw the background behind the top screen once it is loaded.
                if (i == screenStack.size() - 1 && s.isLoaded())
                    s.drawBackground(polygonSpriteBatch);
                // Same layering as renderScreens, using each screen's drawOverlay.
                s.drawOverlay(polygonSpriteBatch);
            }

            if(expireButton != null && DebugLog.showDebugButtons){
                expireButton.render(polygonSpriteBatch);
            }
            if(textToShowButton != null && DebugLog.showDebugButtons){
                textToShowButton.render(polygonSpriteBatch);
            }
        }
    }

    public void onTouchDrag(int ax, int ay) {
        if (screenStack.size() > 0) {
            // A drag over a debug button is consumed and not forwarded.
            if (handleDebugButtons(ax, ay)) {
                return;
            }
            // Pass the drag event on to the screen.
            ((GameScreen) screenStack.peek()).onTouchDrag(1, ax, ay);
        }
    }

    public final void clearScreens(){
        for (int i = 0; i < screenStack.size(); i++) {
            ((GameScreen)screenStack.get(i)).unload();
        }
        screenStack.clear();
    }

    public void popScreen() {
        if (screenStack.size() == 0) return;

        // Pop a screen off the stack, unloading it and notifying the screen below.
        GameScreen screen = (GameScreen) screenStack.peek();


        // With stack [A, B, C], C is unloaded, B receives onPause, then C is removed.
        screen.unload();
        if (screenStack.size() > 1) {
            int i = screenStack.indexOf(screen);
            ((GameScreen)screenStack.get(i-1)).onPause();
        }
        screenStack.pop();
    }

    public void requestPop() {
        // Deferred; the pop happens at the next applyPendingScreen.
        popRequested = true;
    }
    public final void showEventScreen(){
        // An unknown event type queues nothing.
        if("RaceEvent".equals(event.config.eventType)){
            raceScreen.setRacer(event);
                queueScreen(raceScreen);
        }else if("PuzzleEvent".equals(event.config.eventType)){
            puzzleScreen.setRace(event);
                queueScreen(puzzleScreen);
        }else if("TaskEvent".equals(event.config.eventType)){
            taskScreen.setProgress(event);
                queueScreen(taskScreen);
        }
    }
    public final void applyPendingScreen() {
        // The pop runs before the push, so a screen that exits and queues its successor in one
        // step is handled in one pass.
        if (this.popRequested) {
            popScreen();
            this.popRequested = false;
        }
        if (this.switchPending) {
            this.switchPending = false;
            // A null pending screen means pop instead of push.
            if (this.pendingScreen == null) {
                // A null pending screen pops the current one.
                popScreen();
                return;
            }
            // A screen already on the stack is not pushed twice.
            if (this.screenStack.contains(this.pendingScreen)) {
                this.pendingScreen = null;
                return;
            }

            // update2 prepares the screen before it is stacked; LiveEventInfoScreen loads its
            // skeleton there.
            this.pendingScreen.update2();
            this.pendingScreen.sendViewEvent();
            if (this.pendingScreen != null) {
                this.screenStack.add(this.pendingScreen);
            }
            this.pendingScreen = null;
        }
    }

    public void queueScreen(GameScreen screen){
        // Rejected only while something else is pending. With nothing pending, a screen already
        // stacked is accepted here and then dropped by applyPendingScreen.
        if (this.pendingScreen != null && (this.pendingScreen == screen || this.screenStack.contains(screen))) {
            return;
        }
        this.switchPending = true;
        this.pendingScreen = screen;
    }

    public void onResume() {
        // Pending changes are applied before resuming, so the top screen resumed is the new one.
        applyPendingScreen();
        if (screenStack.size() > 0) {
            ((GameScreen) screenStack.peek()).onResume();
        }
        if (expireButton != null) expireButton.update();
        if (textToShowButton != null) textToShowButton.update();
    }
}
