package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.IScreenInsufficientCoinsCaller;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Intro screen shown when the player opens a live event.
 * <p>
 * It shows the entry popup (play / close), steps through the tutorial animations
 * found in the intro skeleton and, once the player joins, either plays the
 * searching overlay or closes straight away and hands over to the event's own screen.
 * <p>
 * Tutorial steps are taken from the animations whose names contain "tutorial" and
 * "_idle"; each step uses its {@code _enter}, {@code _idle} and {@code _exit} animations.
 * The {@code blank} animation hides the overlay and tutorial skeletons.
 */
public class ScreenLiveEventIntro extends Screen {

    /** Text shown on the intro popup. */
    public TextBlock introTextBlock;
    public float introScale = 1f;

    /** Text of the tutorial step currently shown. */
    public TextBlock tutorialTextBlock;

    /** Player avatar bitmap, its frame and the bone they are drawn at in the search skeleton. */
    public Bitmap avatarBitmap;
    public Bitmap avatarFrameBitmap;
    public Bone avatarBone;
    public float avatarScale = 0.25f;

    /** Main popup skeleton with the play and close buttons. */
    public SpineSkeleton introSkeleton;
    public CollisionSpine introCollision;

    /** Overlay skeleton that plays {@code searching_idle} together with the player's avatar. */
    public SpineSkeleton searchSkeleton;
    public int searchingIdleAnimId;

    /** Tutorial skeleton. */
    public SpineSkeleton popupSkeleton;
    public CollisionSpine popupCollision;

    /** Set when the event screen should be opened once the popup exit animation ends. */
    public boolean pendingLaunch;

    /** True when the current stage is not past the previous one. */
    public boolean failScreen;

    /** Fee type from stageRequirement[0] (e.g. "unlockLevel", "coins"). Null if none. */
    public String entryFeeType;

    /** Fee amount from stageRequirement[1]. 0 means no entry fee. */
    public int entryFeeAmount;

    /** The live event being introduced. */
    public LiveEvent liveEvent;

    public ArrayList tutorialNames;
    public int stepEnterAnimId, stepIdleAnimId, stepExitAnimId;

    public int  popupEnterAnimId;
    public int  popupIdleAnimId;
    public int  popupExitAnimId;
    public int  playClickAnimId;
    public int  closeClickAnimId;
    /** Parent panel, used to open the event screens and to close this one. */
    public final LiveEventPanel panel;

    public static final int blankAnimId = PlatformService.stringToId("blank");

    public ScreenLiveEventIntro(int id, GameView gameView, LiveEventPanel panel, String name) {
        super(id, gameView, name);
        this.panel = panel;
    }

    //<editor-fold desc="Lifecycle">
    /**
     * Starts the event if needed, builds the skeletons, reads the entry requirement
     * and picks the intro text block.
     */
    @Override
    public void onEnter() {
        // The event is started only while its intro has not been shown yet, so reopening the intro
        // keeps the running event as it is.
        if (!liveEvent.isIntroShown()) {
            liveEvent.start();
        }
        // setLiveEvent must have been called before entering, because initSkeletons reads the
        // event data. The skeletons must also exist before the text blocks below are built against
        // introSkeleton.
        initSkeletons();
        String[] req = liveEvent.getStageRequirement();
        // No requirement means free entry. isFreeEntry then returns early in every fee check, so a
        // null entryFeeType is never compared.
        if (req == null) {
            entryFeeType = null;
            entryFeeAmount = 0;
        } else {
            entryFeeType   = req[0];
            // The requirement needs at least two entries and req[1] must be a decimal integer, or
            // parseInt throws NumberFormatException.
            entryFeeAmount = Integer.parseInt(req[1]);
        }
        // A player who already joined gets pendingLaunch set, so the popup's exit animation opens
        // the event screen instead of just closing.
        pendingLaunch = liveEvent.isParticipating();
        loadAnimIds();

        // An unchanged stage also counts as a fail, because the comparison is <=.
        failScreen = liveEvent.getStage() <= liveEvent.getPreviousStage();
        if (failScreen) {
            introTextBlock = new TextBlock(liveEvent, "introFailScreen", introSkeleton);
            // The fee-specific text replaces the default only when the event has that text and
            // entry is free or the level requirement is already met.
            TextBlock feeBlock = createFeeBlock("introFailScreen_entryFeeLevelReachedOrDoesNotExist");
            if (feeBlock != null) introTextBlock = feeBlock;
        } else {
            introTextBlock = new TextBlock(liveEvent, "introScreen", introSkeleton);
            TextBlock feeBlock = createFeeBlock("introScreen_entryFeeLevelReachedOrDoesNotExist");
            if (feeBlock != null) introTextBlock = feeBlock;
        }

        introSkeleton.setAnimationLoop(popupEnterAnimId, false);
        introSkeleton.update();
        introSkeleton.update();
        // The fee text is null for free entry.
        LiveEventAnalytics.sendArrivalScreenEvent(liveEvent, getEntryFeeText());
    }

    @Override
    public void onExit() {
    }

    @Override
    public void deallocate() {
        if (introSkeleton  != null) introSkeleton.dispose();
        introSkeleton  = null;
        if (searchSkeleton != null) searchSkeleton.dispose();
        searchSkeleton = null;
        if (popupSkeleton != null) popupSkeleton.dispose();
        popupSkeleton  = null;
        if (introCollision != null) introCollision.deallocate();
        introCollision = null;
        if (popupCollision != null) popupCollision.deallocate();
        popupCollision = null;
    }
    //</editor-fold>

    //<editor-fold desc="Update / Render / Input">
    @Override
    public void update() {
        introSkeleton.skeleton.getRootBone().setScale(introScale);
        introSkeleton.update();

        introCollision.refresh();

        searchSkeleton.skeleton.getRootBone().setScale(introScale);
        searchSkeleton.update();

        popupSkeleton.skeleton.getRootBone().setScale(introScale);
        popupSkeleton.update();
        popupCollision.refresh();

        // Auto-mark event as completed when its end timer runs out.
        if (liveEvent.getTimeRemaining() <= 0 && liveEvent.getEventState() != 2) {
            LiveEventsSystem.completeEvent(liveEvent);

            // If we're in a non-exit animation, roll popup out to dismiss.
            if (introSkeleton.currentAnimation != popupExitAnimId) {
                // The check stops the exit animation from restarting every frame while the
                // remaining time stays at or below zero.
                introSkeleton.setAnimationLoop(popupExitAnimId, false);
            }
        }
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, introSkeleton.skeleton);
        introCollision.draw(polygonSpriteBatch, Point.ORIGIN);
        introTextBlock.renderTexts(polygonSpriteBatch, introScale);
        if (Debug.topLevelDebug) {
            liveEvent.drawDebugInfo(polygonSpriteBatch);
            Bitmap.drawTextCentered(polygonSpriteBatch, PlatformService.idToString(introSkeleton.currentAnimation),
                    GameManager.screenWidth / 2, GameManager.screenHeight * 0.9f, Point.ORIGIN);
        }
    }

    /**
     * Draws the dimmed search overlay with the avatar while searching, and the dimmed
     * tutorial skeleton with its text while a tutorial step is shown.
     */
    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // The overlay is drawn only while searching_idle plays. The dim rectangle reaches 500 past
        // every edge of screenWidth by screenHeight, and alpha 180 of 255 darkens the content without
        // hiding it.
        if (searchSkeleton.currentAnimation == searchingIdleAnimId) {
            Bitmap.drawPixelRectInt(polygonSpriteBatch, -500, -500,
                    GameManager.screenWidth + 1000, GameManager.screenHeight + 1000,
                    0, 0, 0, 180);
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, searchSkeleton.skeleton);
            drawAvatar(polygonSpriteBatch);
        }

        // blank marks the tutorial skeleton as hidden, so this dimmed layer appears only while a
        // tutorial step animation is set.
        if (popupSkeleton.currentAnimation != blankAnimId) {
            Bitmap.drawPixelRectInt(polygonSpriteBatch, -500, -500,
                    GameManager.screenWidth + 1000, GameManager.screenHeight + 1000,
                    0, 0, 0, 180);
            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, popupSkeleton.skeleton);
            popupCollision.draw(polygonSpriteBatch, Point.ORIGIN);
            if (tutorialTextBlock != null){
                tutorialTextBlock.renderTexts(polygonSpriteBatch, introScale);
            }
            if (Debug.topLevelDebug) {
                Bitmap.drawTextCentered(polygonSpriteBatch, PlatformService.idToString(popupSkeleton.currentAnimation),
                        GameManager.screenWidth / 2, GameManager.screenHeight * 0.85f, Point.ORIGIN);
            }
        }
    }

    @Override
    public void onTouchDown(int pointerIndex, int x, int y) {
    }

    /**
     * Taps are only handled while the popup is idle: a shown tutorial step takes
     * the tap first, otherwise the popup's close and play buttons.
     */
    @Override
    public void onTouchUp(int pointerIndex, int x, int y) {
        // Taps during the enter, click and exit animations are ignored, so a button cannot fire
        // twice or interrupt an exit.
        if (introSkeleton.currentAnimation != popupIdleAnimId) return;

        // The popup buttons react only while no tutorial step is shown. A step takes taps only in
        // its idle animation, so taps during its enter or exit are dropped.
        if (popupSkeleton.currentAnimation == blankAnimId) {
            String name = introCollision.getNameAt(x, y);
            if (name.equals("close_box")) {
                introSkeleton.setAnimationLoop(closeClickAnimId, false);
            } else if (name.equals("play_box")) {
                introSkeleton.setAnimationLoop(playClickAnimId, false);
            }
        } else if (popupSkeleton.currentAnimation == stepIdleAnimId) {
            if (popupCollision.getNamesAt(x, y).contains("tutorialBox")) {
                popupSkeleton.setAnimationLoop(stepExitAnimId, false);
            }
        }
    }

    @Override public void onKeyEvent(int keyCode, int type, int timeStamp) {}
    public void onTextInput(final String text) {}
    @Override public void onExternalCommand(int cmd, int wParam, String[] lParam) {}
    //</editor-fold>

    //<editor-fold desc="Event entry flow">

    /**
     * Checks the entry requirement and pays a coin fee. Returns {@code true} when there
     * is no fee, the level requirement is met or the coins were deducted. A missed level
     * requirement shows the level-clear prompt and closes the panel; missing coins
     * show the "not enough coins" popup.
     */
    public final boolean tryPayEntry() {
        // No fee type or a zero amount always passes.
        if (isFreeEntry()) {
            return true;
        }

        // Level-based fee check.
        if (entryFeeType.equals("clearLevel")) {
            int requiredLevel = liveEvent.levelsPlayedAtStartOfEvent + entryFeeAmount;
            if (LevelInfo.getLatestLevelCleared() >= requiredLevel) {
                return true;
            }
            GamePlayInfo.showLevelClear();
            // There is no return here. The later type checks do not match, so the method ends with
            // false.
            panel.requestPop();
        }
        if (entryFeeType.equals("unlockLevel")) {
            // Unlike clearLevel, this compares the current level number directly with the amount,
            // with no offset.
            if (LevelInfo.getCurrentLevel().getLevelNumber() >= entryFeeAmount) {
                return true;
            }
            GamePlayInfo.showLevelClear();
            panel.requestPop();
        }
        if (entryFeeType.equals("coins")) {
            float totalCoins = ScoreManager.getTotalCoins();
            if (totalCoins >= entryFeeAmount) {
                // Coins are removed and reported as a sink in the same step, under the key
                // "entryFee_<eventID>_stage<stage>".
                ScoreManager.removeTotalCoins(entryFeeAmount);
                ScoreManager.sendLiveEventCurrencySink("entryFee_" + liveEvent.data.eventID + "_stage" + liveEvent.getStage(), entryFeeAmount, Level.getTitle());
                return true;
            }
            // Returning false sends onStartPressed back to the looping idle animation while the
            // coins popup is shown.
            GamePlayInfo.showInsufficientCoins(createInsufficientCoinsCaller(entryFeeAmount));
            return false;
        }
        // Unknown fee types never let the player in.
        return false;
    }

    //</editor-fold>

    //<editor-fold desc="Helpers">

    /**
     * Returns the text block for the given key when the event has that text and there is
     * no fee or the level requirement is already met; otherwise null.
     */
    public final TextBlock createFeeBlock(String textKey) {
        // A coins fee never produces a fee block, so coin-priced events keep the default intro
        // text.
        if(isFreeEntry()){
            if (liveEvent.hasTextsToShow(textKey)) {
                return new TextBlock(liveEvent, textKey, introSkeleton);
            }
        }
        else if (entryFeeType.equals("clearLevel")) {
            int requiredLevel = liveEvent.levelsPlayedAtStartOfEvent + entryFeeAmount;
            if (LevelInfo.getLatestLevelCleared() >= requiredLevel && liveEvent.hasTextsToShow(textKey)) {
                return new TextBlock(liveEvent, textKey, introSkeleton);
            }
        }
        else if (entryFeeType.equals("unlockLevel")) {
            if (LevelInfo.getCurrentLevel().getLevelNumber() >= entryFeeAmount && liveEvent.hasTextsToShow(textKey)) {
                return new TextBlock(liveEvent, textKey, introSkeleton);
            }
        }
        return null;
    }

    /**
     * Returns the progress towards the entry fee as "current/required", or null if free entry.
     * Used for the arrival screen analytics.
     */
    public String getEntryFeeText() {
        if(isFreeEntry()){
            return null;
        }
        else if (entryFeeType.equals("clearLevel")) {
            int required = liveEvent.levelsPlayedAtStartOfEvent + entryFeeAmount;
            return LevelInfo.getLatestLevelCleared() + "/" + required;
        }
        else if (entryFeeType.equals("unlockLevel")) {
            return LevelInfo.getCurrentLevel().getLevelNumber() + "/" + entryFeeAmount;
        }
        else if (entryFeeType.equals("coins")) {
            // The float cast prints coins with a decimal, for example "250.0/300".
            return (float) ScoreManager.getTotalCoins() + "/" + entryFeeAmount;
        }
        return null;
    }

    /**
     * Builds the callback for the "not enough coins" popup; its callback starts the event.
     */
    public final IScreenInsufficientCoinsCaller createInsufficientCoinsCaller(final int fee) {
        return new IScreenInsufficientCoinsCaller() {
            @Override
            public void onCoinsInsufficient() {
                beginEventFor(ScreenLiveEventIntro.this);
            }
            @Override
            public Timer getTimer() { return null; }
            @Override public String getName() { return "LiveEvent_" + getLiveEvent(ScreenLiveEventIntro.this).data.eventID; }
            @Override public boolean canShowPrompt() { return true; }
        };
    }

    /**
     * Collects one "tutorial" + number entry for every animation of the skeleton whose
     * name contains "tutorial" and "_idle". This is used to loop through all tutorials.
     */
    public final ArrayList collectTutorialNames(SpineSkeleton skeleton) {
        ArrayList names = new ArrayList<>();
        Array<Animation> animations = skeleton.skeleton.getData().getAnimations();

        for (int i = 0; i < animations.size; i++){
            String name = animations.get(i).getName();
            if(name.contains("tutorial") && name.contains("_idle")){
                // Steps run in the order their idle animations appear in the skeleton data. Each
                // entry is later extended with _enter, _idle and _exit.
                names.add("tutorial" + Utility.extractDigits(name));
            }
        }
        return names;
    }

    /**
     * Static accessor for the outer class's {@link #liveEvent}, used by the
     * anonymous class in {@code createInsufficientCoinsCaller}.
     */
    public static LiveEvent getLiveEvent(ScreenLiveEventIntro outer) { return outer.liveEvent; }

    /**
     * Static accessor for the outer class's {@link #beginEvent()}, used by the
     * anonymous class in {@code createInsufficientCoinsCaller}.
     */
    public static void beginEventFor(ScreenLiveEventIntro outer) { outer.beginEvent(); }
    //</editor-fold>

    public void initSkeletons() {
        // A missing key falls back to 1.0. A stored value must be a Float, or the cast throws
        // ClassCastException.
        introScale = liveEvent.data.overallScale.getOrDefault("introScreen", 1.0f);

        // All three skeletons are built from the same cached resources, but each SpineSkeleton
        // plays its own animation.
        SkeletonResources skeleton = BitmapCacher.getCachedSkeleton(liveEvent.data.getAssetPath() + "/intro_skeleton");
        introSkeleton    = new SpineSkeleton(this, skeleton);
        introCollision   = new CollisionSpine(introSkeleton.skeleton);
        introSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        // The intro and tutorial skeletons are shifted by the panel's top margin; the search
        // skeleton is not.
        introSkeleton.skeleton.setY(GameManager.screenHeight / 2 + panel.getTopMargin());
        introSkeleton.update();
        introSkeleton.update();

        searchSkeleton    = new SpineSkeleton(this, skeleton);
        // Starting on blank keeps the search overlay from being drawn until beginEvent sets
        // searching_idle.
        searchSkeleton.setAnimationLoop(blankAnimId, false);
        searchSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        searchSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        searchSkeleton.update();

        popupSkeleton = new SpineSkeleton(this, skeleton);
        // Starting on blank keeps the tutorial layer hidden until the popup's enter animation
        // completes.
        popupSkeleton.setAnimationLoop(blankAnimId, false);
        popupSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        popupSkeleton.skeleton.setY(GameManager.screenHeight / 2 + panel.getTopMargin());
        popupSkeleton.update();
        popupCollision   = new CollisionSpine(popupSkeleton.skeleton);

        tutorialNames = collectTutorialNames(popupSkeleton);
        // Emptying the list skips tutorials already seen, so the popup goes straight to idle after
        // entering.
        if(liveEvent.introScreenTutorialShown){
            tutorialNames.clear();
        }

        avatarScale = liveEvent.data.overallScale.getOrDefault("introScreenAvatar", avatarScale);
        avatarBone = searchSkeleton.skeleton.findBone("avatar1");

        // The avatar file is named after PlayerProfile.getAvatar() inside the event's avatars
        // folder.
        avatarBitmap = BitmapCacher.getCachedBitmap(liveEvent.data.getAssetPath() + "/avatars/" + PlayerProfile.getAvatar() + ".png");
        avatarFrameBitmap = BitmapCacher.getCachedBitmap(liveEvent.data.getAssetPath() + "/avatars/playerFrame.png");
    }

    public final boolean isFreeEntry(){
        return entryFeeType == null || entryFeeAmount == 0;
    }

    private void loadAnimIds(){
        popupEnterAnimId  = PlatformService.stringToId("popup1_enter");
        popupIdleAnimId   = PlatformService.stringToId("popup1_idle");
        popupExitAnimId   = PlatformService.stringToId("popup1_exit");
        playClickAnimId   = PlatformService.stringToId("popup1_playClick");
        closeClickAnimId  = PlatformService.stringToId("popup1_closeClick");
        searchingIdleAnimId = PlatformService.stringToId("searching_idle");
    }

    public final void onStartPressed(){
        if (tryPayEntry()) {
            beginEvent();
        } else {
            // Returning to the looping idle animation makes the buttons react again, since
            // onTouchUp accepts taps only in idle.
            introSkeleton.setAnimationLoop(popupIdleAnimId, true);
        }
    }

    //<editor-fold desc="Avatar rendering">

    /**
     * Draws the player's avatar bitmap and its frame at the avatar bone of the search skeleton.
     */
    public void drawAvatar(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawBoneBitmapScaled(polygonSpriteBatch, avatarBitmap, avatarBone, avatarBone.getWorldScaleX() * avatarScale);
        // The frame is drawn after the avatar, at the same bone and scale, so it sits on top.
        Bitmap.drawBoneBitmapScaled(polygonSpriteBatch, avatarFrameBitmap, avatarBone, avatarBone.getWorldScaleX() * avatarScale);
    }
    //</editor-fold>

    public void setLiveEvent(LiveEvent liveEvent) {
        this.liveEvent = liveEvent;
    }

    /**
     * Joins the event. Race and puzzle events, and events that play checkpoint enter
     * animations, show the searching overlay first; others close the popup directly.
     */
    public final void beginEvent(){
        liveEvent.setParticipating(true);
        LiveEventsSystem.queueParticipationReward(liveEvent);
        GamePlayInfo.checkLiveEventNotification();

        LiveEventData d = liveEvent.data;
        // Race and puzzle events, and any event with checkpoint enter animations, go through
        // searching_idle first. The popup exits only when that animation completes.
        if (!("RaceEvent".equals(d.eventType) || "PuzzleEvent".equals(d.eventType))
                && !d.playCheckPointEnterAnims) {
            // pendingLaunch makes the popup's exit animation open the event screen.
            pendingLaunch = true;
            introSkeleton.setAnimationLoop(popupExitAnimId, false);
        } else {
            // searching_idle is not looped, so its completion starts the popup exit with the
            // launch pending.
            searchSkeleton.setAnimationLoop(searchingIdleAnimId, false);
            // The stage state is reset and saved only on the searching path.
            liveEvent.resetStageState();
            liveEvent.saveState();
        }
    }

    @Override
    public void onAnimationComplete(int animId) {
        // A tutorial step runs enter, then looping idle, then exit after a tap, then the next step
        // or blank.
        if (animId == stepEnterAnimId) {
            popupSkeleton.setAnimationLoop(stepIdleAnimId, true);
        } else if (animId == stepExitAnimId) {
            // The head of the list is always the step being shown, so the finished step is removed
            // before the next one is read.
            tutorialNames.removeAt(0);
            if (tutorialNames.size() > 0) {
                String name =  (String) tutorialNames.get(0);
                stepEnterAnimId = PlatformService.stringToId(name + "_enter");
                stepIdleAnimId = PlatformService.stringToId(name + "_idle");
                stepExitAnimId = PlatformService.stringToId(name + "_exit");
                popupSkeleton.setAnimationLoop(stepEnterAnimId, false);
                tutorialTextBlock = new TextBlock(liveEvent, name, popupSkeleton);
            } else {
                // After the last step the tutorial is marked as shown, so a later initSkeletons
                // empties the list.
                liveEvent.setIntroTutorialShown();
                popupSkeleton.setAnimationLoop(blankAnimId, true);
            }
        }

        if (animId == popupEnterAnimId) {
            // The first tutorial step starts together with the popup's idle animation. Taps reach
            // only the tutorial until it returns to blank.
            if (tutorialNames.size() > 0) {
                String name =  (String) tutorialNames.get(0);
                stepEnterAnimId = PlatformService.stringToId(name + "_enter");
                stepIdleAnimId = PlatformService.stringToId(name + "_idle");
                stepExitAnimId = PlatformService.stringToId(name + "_exit");
                popupSkeleton.setAnimationLoop(stepEnterAnimId, false);
                tutorialTextBlock = new TextBlock(liveEvent, name, popupSkeleton);
            }
            introSkeleton.setAnimationLoop(popupIdleAnimId, true);
        } else if (animId == closeClickAnimId) {
            introSkeleton.setAnimationLoop(popupExitAnimId, false);
        } else if (animId == playClickAnimId) {
            // Payment starts when the play-click animation finishes, not at the tap itself.
            onStartPressed();
        } else if (animId == popupExitAnimId) {
            if (pendingLaunch) {
                // Delayed push to next event screen.
                pendingLaunch = false;
                searchSkeleton.setAnimationLoop(blankAnimId, true);

                LiveEvent event = liveEvent;
                String eventType = liveEvent.data.eventType;

                if ("RaceEvent".equals(eventType)) {
                    // On the first visit the info screen replaces this one via setScreen. Later
                    // visits queue the event screen on the panel.
                    if (!event.infoScreenTutorialShown) {
                        panel.infoScreen.setLiveEvent(event);
                        view.setScreen(panel.infoScreen);
                    } else {
                        panel.raceScreen.setLiveEvent(event);
                        panel.queueScreen(panel.raceScreen);
                    }
                }
                else if ("PuzzleEvent".equals(eventType)) {
                    if (!event.infoScreenTutorialShown) {
                        panel.infoScreen.setLiveEvent(event);
                        view.setScreen(panel.infoScreen);
                    } else {
                        panel.puzzleScreen.setLiveEvent(event);
                        panel.queueScreen(panel.puzzleScreen);
                    }
                }
                else if ("TaskEvent".equals(eventType)) {
                    if(!event.infoScreenTutorialShown){
                        panel.infoScreen.setLiveEvent(event);
                        view.setScreen(panel.infoScreen);
                    } else {
                        panel.taskScreen.setEvent(event);
                        panel.queueScreen(panel.taskScreen);
                    }
                }
            } else {
                GamePlayInfo.popTopScreen();
            }
            // The panel pop is requested on both the launch path and the close path.
            panel.requestPop();
        } else if (animId == searchingIdleAnimId) {
            pendingLaunch = true;
            introSkeleton.setAnimationLoop(popupExitAnimId, false);
        }
    }

    @Override
    public boolean isReady() {
        return searchSkeleton.currentAnimation == searchingIdleAnimId;
    }

    @Override
    public void onFocusChanged(int gainFocus) {

    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    @Override
    public boolean isDone() {
        return searchSkeleton.currentAnimation == searchingIdleAnimId;
    }

    @Override
    public void onBackPressed() {
        if(introSkeleton.currentAnimation == popupIdleAnimId)
            introSkeleton.setAnimationLoop(popupExitAnimId, false);
    }

    public void onTapAdvance() {
        if (introSkeleton.currentAnimation == popupEnterAnimId && tutorialNames.size() == 0) {
            // During the enter animation a tap advances only when there are no tutorial steps. It
            // skips the play-click animation and goes straight to payment.
            onStartPressed();
        } else if (introSkeleton.currentAnimation == popupIdleAnimId) {
            onStartPressed();
        }
    }

    @Override
    public void renderBackground(PolygonSpriteBatch polygonSpriteBatch) {
        GamePlayInfo.drawPolygonMap(polygonSpriteBatch);
    }

}
