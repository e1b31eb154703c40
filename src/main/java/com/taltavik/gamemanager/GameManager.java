/*
 * Sits between the platform layer and the active GameView, passing each frame's update, the paint
 * passes, and key, swipe, hover, pointer, back, activity-result and lifecycle events to the
 * current view. When sub-views such as popups are open, it passes them to those sub-views instead.
 * Presses and releases queued with the queuePointer methods are replayed at the end of update(),
 * so they reach views on the update path. Much of the state is static and shared: the instance,
 * current view, camera, offsets, flags and the uuid seed built from early input. The constructor
 * loads the click sound, reads the stored uuid and starts the frame timer, and onAppStart then
 * counts the launch and initialises the game. Most handlers catch their exceptions and print them
 * only outside release builds.
 */
package com.taltavik.gamemanager;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.debug.DebugConfig;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import org.json.JSONException;

public class GameManager{
    public static boolean trackingEnabled = true;

    /**
     * Debug button built in onAppStart only when adsEnabled is true; a release over it forces an
     * ad instead of reaching the views.
     */
    public Button adButton;
    /**
     * Measured in update() from frameStartNs and shown as a stat by paint(), in microseconds.
     */
    public long updateTimeUs;
    public long paintTimeUs;
    /**
     * Shared start mark: update() and paint() each overwrite it before timing their own pass.
     */
    public long frameStartNs;
    public Button clearButton;
    /**
     * Set true when DialogManager takes a press while no sub-view is open, and cleared on each
     * release that gets past the button and popup checks.
     */
    public boolean pressHandled;
    /**
     * update() samples updateTimeUs only when this timer's update() returns true, and paint()
     * samples paintTimeUs only when its frame count is 0, so the two timings are not refreshed on
     * every frame.
     */
    public Timer frameTimer = new Timer(2.0f);
    /**
     * PointerEvents added by the queuePointer methods; update() replays them in order and then
     * empties the list.
     */
    public ArrayList pendingInputs = new ArrayList();

    /**
     * Restores the statics below to their starting values so a new GameManager can be built;
     * screen, isLoading, launchCount and the other statics keep whatever they hold.
     */
    public static void reset() {
        instance = null;
        isLowEnd = false;
        clickSoundId = 1;
        currentView = null;
        hasUuid = false;
        // An empty seed lets collectUuidSeed append input digits from scratch.
        uuidSeed = "";
        uuid = "";
    }


    /**
     * Must run after the constructor. The count is kept as a string under "launchCount": a stored
     * "4" becomes 5, is saved back as "5" and clears isFirstLaunch. On a first run the key is
     * missing, so it is seeded with "0" and becomes 1, and isFirstLaunch keeps its initial true.
     */
    public void onAppStart()
    {
        // launch count
        if(Storage.getValue("launchCount", null) == null) {
            // Writing "0" guarantees the parse below reads a number on a first launch.
            Storage.setValue("launchCount", "0");
        }
        // A stored value that is not an integer makes parseInt throw, and the exception leaves
        // onAppStart.
        int launchCountNew = Integer.parseInt(Storage.getValue("launchCount", "0"));
        launchCountNew++;
        Storage.setValue("launchCount", "" + launchCountNew);
        launchCount = launchCountNew;
        // isFirstLaunch starts true and is only ever cleared here.
        if(launchCount != 1){
            isFirstLaunch = false;
        }
        // Game is initialised before the platform flush and before the buttons, because the
        // clear-button check below reads Game.showClearButton.
        com.taltavik.newgameproject.Game.initGame();
        GameGDX.instance.flushPlatform();
        if(com.taltavik.newgameproject.Game.showClearButton) {
            // The debug buttons exist only when enabled; pointerReleased and paintGUI test them
            // for null.
            clearButton =Button.createText(66,"clear",300,300,100,100);
        }
        // adsEnabled is an instance field that starts false, so it must be set true before this
        // call for the ad button to exist.
        if(adsEnabled){
            adButton = Button.createText(67, "showAd", 300, 200, 100, 100);
        }
    }

    public boolean adsEnabled = false;
    /**
     * Update current canvas
     */
    public void update()
    {
        // Per-frame logic. It recomputes offsets and the debug rectangle, updates every sub-view,
        // and updates the base view only when nothing covers it. It then replays queued pointer
        // events, so taps are applied to the state just updated.
        try
        {

            // This early return also skips the replay below, so queued pointer events stay in
            // pendingInputs until the dialog box is gone.
            if( AndroidDialogbox.isDialogueBoxShown)
            {
                //Game is waiting for dialogue box to display properly
                return;
            }


            if(screen != null && screen.uiViewport != null)
            {
                // Example: a world height of 1280 gives offsetX 0, and 1400 gives -60. paintGUI
                // places the version line from offsetX.
                offsetX =640.0f -(screen.uiViewport.getWorldHeight()*0.5f);
                offsetY =360.0f -(screen.uiViewport.getWorldWidth()*0.5f);

                // set() reloads the raw corner each frame, and libGDX unproject converts it in
                // place into world coordinates.
                com.taltavik.newgameproject.Game.debugRectMin = screen.uiViewport.unproject(com.taltavik.newgameproject.Game.debugRectMin.set(com.taltavik.newgameproject.Game.debugRectMinX, com.taltavik.newgameproject.Game.debugRectMinY));
                com.taltavik.newgameproject.Game.debugRectMax = screen.uiViewport.unproject(com.taltavik.newgameproject.Game.debugRectMax.set(com.taltavik.newgameproject.Game.debugRectMaxX, com.taltavik.newgameproject.Game.debugRectMaxY));
            }

            frameStartNs = now();


            if(currentView!=null) {
                // Runs from the last (topmost) sub-view down to the first, and every sub-view is
                // updated, not only the top one.
                for(int i = currentView.subGameViews.size()-1; i>=0; i--) {
                    ((GuiSubGameView)currentView.subGameViews.get(i)).update();
                }
                // While a dialog or popup shows, Sound.pauseAll runs on every frame and the base
                // view is not updated; sub-views were already updated above.
                if(dialogs.DialogManager.isShowing()|| com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient.isAnyPopUpShowing()){
                    // canvas is not updated while a dialog or popup is showing
                    Sound.pauseAll();
                }else{
                    // An open sub-view freezes the base view under it.
                    if(currentView.subGameViews.size()<=0){
                        currentView.update();
                    }
                }
            } else {
                Debug.log("Game.update:->currentView null", (short) 64);
            }

            if(frameTimer.update()) {
                // Nanoseconds divided by 1000: a pass of 2,500,000 ns is stored as 2500 us.
                updateTimeUs = (now() - frameStartNs)/1000;
            }

            Debug.update();
            if(pendingInputs.size()>0) {
                // size() is read on each pass, so an event queued by a replayed handler is also
                // handled in this loop before the clear.
                for(int i = 0; i < pendingInputs.size(); i++) {
                    PointerEvent pointerEvent = (PointerEvent)pendingInputs.get(i);
                    // 1 is PointerEvent.TYPE_PRESS; every other type is replayed as a release.
                    if(pointerEvent.type == 1) {
                        pointerPressed(pointerEvent.x, pointerEvent.y, pointerEvent.pointerId);
                    } else {
                        pointerReleased(pointerEvent.x, pointerEvent.y, pointerEvent.pointerId);
                    }

                }
                pendingInputs.clear();
            }

        }catch (Exception e){
            // Exceptions are swallowed here, and in release builds nothing is printed.
            if(!com.taltavik.newgameproject.Game.isReleaseBuild){
                e.printStackTrace();
            }
        }
    }

    /**
     * Handle button press of back key
     */

    public void onBackKey(int keyCode, String errMsg)
    {
        // Gives the key and message to the current view, then always to Debug, even when there is
        // no view. The trace here is printed in every build type.
        try
        {
            if(currentView != null)
            {
                currentView.onBackKey(keyCode, errMsg);
            }
            else
            {
                Debug.log("Game.onBackKey:->currentView null", (short)64);
            }

            Debug.getInstance().onBackKey(keyCode, errMsg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
     * Handle the result returned by an external activity
     */

    public void onActivityResult(int requestCode, int resultCode, String[] response)
    {
        // Routes by request code: sign-in, then purchase, and any other code to the current view.
        // A resultCode of 0 is treated as success in both fixed cases, and Debug is told of every
        // result.
        try
        {
            if(requestCode == PlatformService.signInRequestCode)
            {
                // Any other result code for sign-in does nothing.
                if( resultCode == 0 )
                {
                    login.LoginManager.onLoginSuccess();
                }
            }

            else if(requestCode == com.taltavik.newgameproject.PurchaseConfig.purchaseRequestCode )
            {
                // response[0] is read only on success; an empty array throws, the catch below
                // takes it, and the Debug notice is skipped.
                if(resultCode == 0)
                {
                    // the bought item is credited as unlocked (kind 2)
                    com.taltavik.newgameproject.shop.ShopManagerV2.handlePurchaseResult(response[0], 100, 2);
                }
                // a failed purchase leaves nothing pending: ShopManagerV2 credits only on success
            }

            else if(currentView != null)
            {
                // Reached only when the code matches neither the sign-in nor the purchase request.
                currentView.onActivityResult(requestCode,resultCode,response);
            }
            else
            {
                Debug.log("Game.onBackKey:->currentView null", (short)64);
            }

            // Debug gets the codes but not the response strings.
            Debug.getInstance().onActivityResult(requestCode, resultCode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The Controller is not passed on; the view is only told that one connected.
     */
    public void onControllerConnected(Controller controller)
    {
        if(currentView!=null){
            currentView.onControllerConnected();
        }
    }

    /**
     * Monotonic nanoseconds: only differences between two calls have meaning.
     */
    public long now() {
        return System.nanoTime();
    }

    /**
     * Handle touch swipe event of user
     */

    public void onSwipe(int type, int swipeAngle)
    {
        // Every open sub-view receives the swipe, top first, and the base view gets it only when
        // none is open.
        try
        {
            if(currentView != null)
            {
                if( currentView.subGameViews.size() > 0 )
                {
                    for(int i = currentView.subGameViews.size() - 1; i >= 0; --i )
                    {
                        GuiSubGameView subGameView = (GuiSubGameView)currentView.subGameViews.get(i);
                        subGameView.onSwipe(type,swipeAngle);
                    }
                }
                else
                {
                    currentView.onSwipe(type,swipeAngle);
                }
            }
            else
            {
                Debug.log("Game.handleSwipe:->currentView null", (short)64);
            }
            Debug.getInstance().onSwipe(type, swipeAngle);
        }
        catch (Exception e)
        {
            if(!com.taltavik.newgameproject.Game.isReleaseBuild){
                e.printStackTrace();
            }
        }
    }

    /**
     * Handle key press event
     */

    public void onKeyDown(int keyCode, int unicode)//keydown
    {
        // key consumed by a dialog
        if( dialogs.DialogManager.onKeyDown(keyCode) )
            return;
        try
        {
            if(currentView != null) {
                // While Debug is enabled and the debug config menu is open, keys are kept from the
                // views and only logged; Debug still receives them below.
                if(currentView == null || (Debug.enabled && com.taltavik.newgameproject.screens.DebugConfigView.menuOpen)) {

                    Debug.log("Game.keyPressed:->currentView null", (short)64);
                } else{
                    // Only the topmost (last) sub-view gets the key, unlike update() and onSwipe,
                    // which reach all of them.
                    if(currentView.subGameViews.size() > 0 ) {

                        ((GuiSubGameView)currentView.subGameViews.get(currentView.subGameViews.size()-1)).onKeyDown(keyCode);
                    } else {

                        currentView.onKeyDown(keyCode, unicode);
                    }
                }
            } else {

                Debug.log("Game.keyPressed:->currentView null", (short)64);
            }

            // Key presses feed the uuid seed with keyCode in both places: keyCode 29 appends
            // "2929".
            collectUuidSeed(keyCode, keyCode);
            Debug.getInstance().onKeyDown(keyCode, unicode);
        } catch (Exception e) {
            if(!com.taltavik.newgameproject.Game.isReleaseBuild){
                e.printStackTrace();
            }
        }
    }//end keyDown.

    /**
     * Handle key released event
     */

    public void onKeyUp(int keyCode, int unicode)
    {
        // A release taken by a dialog reaches neither the views nor Debug.
        if( dialogs.DialogManager.onKeyUp(keyCode) )
            return;
        try
        {
            if(currentView != null)
            {
                if(currentView == null || (Debug.enabled && com.taltavik.newgameproject.screens.DebugConfigView.menuOpen))
                {
                    Debug.log("Game.keyPressed:->currentView null", (short)64);
                }
                else
                {
                    // As with key presses, only the topmost sub-view is told.
                    if(currentView.subGameViews.size() > 0 )
                    {
                        GuiSubGameView subGameView = (GuiSubGameView)currentView.subGameViews.get(currentView.subGameViews.size()-1);
                        subGameView.onKeyUp(keyCode);
                    }
                    else
                    {
                        currentView.onKeyUp(keyCode, unicode);
                    }
                }
            }
            else
            {
                Debug.log("Game.keyReleased:->currentView null", (short)64);
            }

            Debug.getInstance().onKeyUp(keyCode, unicode);

            // After normal forwarding, these two codes also run onBack, so the view sees the key
            // release first and the back handling second.
            if(keyCode == 122 || keyCode == 131)// these keys also act as back
            {
                onBack();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called when mouse is over the application window but not pressed.
     */

    public void onHover(int x, int y) {
        // Nothing is logged here; while the debug menu is open, hovering is dropped.
        if(currentView == null || (Debug.enabled && com.taltavik.newgameproject.screens.DebugConfigView.menuOpen)) {
        } else {
            // The topmost sub-view receives the hover as onPointerMoved.
            if(currentView.subGameViews.size() > 0 ) {
                ((GuiSubGameView)currentView.subGameViews.get(currentView.subGameViews.size()-1)).onPointerMoved(x, y);
            } else {
                currentView.onHover(x,y);
            }
        }
    }

    /**
     * Handle back event.
     */

    public void onBack()
    {
        // A DynamicConfigClient popup takes back first: a click sound plays, the popup closes and
        // nothing else runs. If either call throws, the trace is printed and normal back handling
        // continues.
        if(com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient.isAnyPopUpShowing()){
            try { com.taltavik.newgameproject.Game.playButtonClickSound();
                com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient.close();
                return;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        try
        {
            if(currentView != null)
            {
                if(currentView == null || (Debug.enabled && com.taltavik.newgameproject.screens.DebugConfigView.menuOpen))
                {
                    Debug.log("Game.onBackKey:->currentView null", (short)64);
                }
                else
                {
                    // Back goes only to the topmost sub-view; the base view gets it only when none
                    // is open.
                    if(currentView.subGameViews.size() > 0 )
                    {
                        int index = currentView.subGameViews.size() - 1;

                        if(index >= 0)
                        {
                            GuiSubGameView subGameView = (GuiSubGameView)currentView.subGameViews.get(currentView.subGameViews.size()-1);
                            subGameView.onBack();
                        }
                    }
                    else
                    {
                        currentView.onBack();
                    }
                }
            }
            else
            {
                Debug.log("Game.onBackKey:->currentView null", (short)64);
            }

            // Debug is always told of back as a key-down of 131, the same code onKeyUp treats as
            // back.
            Debug.getInstance().onKeyDown(131, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Paint current canvas
     * @param  g:
     * PolygonSpriteBatch object
     */

    /** The design width and height (720 x 1280), set by GameGDX. */
    public static int screenWidth, screenHeight;
    /**
     * Called each frame to draw. When no view exists the screen is still cleared, so a blank frame
     * is shown instead of stale pixels.
     */
    public void paint(PolygonSpriteBatch g, float dt)
    {
        try
        {
            frameStartNs = now();
            if(currentView!=null){
                // The base view draws first, then sub-views in list order, so later entries draw
                // on top; input goes the other way, from last to first.
                Bitmap.clearScreen(); //clear screen
                //paint the currentcanvas.
                if(currentView != null) {
                    currentView.paint(g, dt);
                }
                //paint the popups and other dialogues
                for(int i = 0 ; i< currentView.subGameViews.size() ; i++){
                    if(currentView.subGameViews.get(i) != null) {
                        ((GuiSubGameView) currentView.subGameViews.get(i)).paint(g,dt);
                    }
                }

            }else{
                Debug.log("Game.paint:->currentView null", (short)64);
                Bitmap.clearScreen();
            }
            // Sampled only on frames where the timer's frame count is 0.
            if(frameTimer.getFrames() ==0) {
                paintTimeUs = (now() - frameStartNs)/1000;
            }

            // The render-call stat needs showStats, but the timing stats below are set on every
            // frame.
            if (DebugConfig.showStats) DebugConfig.setStat("rc", GameGDX.instance.spriteBatch.renderCalls);
            //print the time elapsed on update and Paint.
            DebugConfig.setStat("UpdateTime us", updateTimeUs);
            DebugConfig.setStat("PaintTime us", paintTimeUs);
            // 16666 us is one frame at 60 frames per second; update 3000 and paint 5000 show as
            // "8000 / 16666".
            DebugConfig.setStat("TotalFrameTime us",""+(paintTimeUs + updateTimeUs) +" / 16666");
            Debug.paint(g);

        }catch(Exception e){
            if(!com.taltavik.newgameproject.Game.isReleaseBuild){
                e.printStackTrace();
            }
        }
    }

    /**
     * Paint 3D objects in current canvas if any
     * @param modelBatch :ModelBatch
     */

    public void paint3D(ModelBatch modelBatch)
    {
        // The 3D pass goes only to the base view; sub-views are not given the ModelBatch.
        try
        {
            if(currentView != null)
            {
                currentView.paint3D(modelBatch);
            }
            else
            {
                Debug.log("Game.paint3D:->currentView null", (short)64);
            }
        }
        catch (Exception e)
        {
            if(!com.taltavik.newgameproject.Game.isReleaseBuild){
                e.printStackTrace();
            }
        }
    }

    /**
     * Paint UI on the current canvas
     * @param g : PolygonSpriteBatch object
     */

    public void paintGUI(PolygonSpriteBatch g)
    {
        try
        {
            // Draw order is the view GUI, then dialogs, then sub-view GUIs, then
            // DynamicConfigClient popups, so each layer covers the one before.
            if(currentView != null)
            {
                currentView.paintGUI(g);
                dialogs.DialogManager.paint(g);

                for(int i = 0 ; i< currentView.subGameViews.size() ; i++)
                {

                    ((GuiSubGameView) currentView.subGameViews.get(i)).paintGUI(g);
                }
                // Throwable is caught here so a popup render failure does not stop the debug and
                // version drawing below.
                try { com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient.render(g); }catch (Throwable e){ e.printStackTrace();}
                //print stats if enabled.
                if (DebugConfig.showStats) DebugConfig.setStat("rc_gui", GameGDX.instance.spriteBatch.renderCalls);
            }
            else
            {
                Debug.log("Game.paintGUI:->currentView null", (short)64);
                // With no view and Debug disabled, the method ends before the overlay, version
                // text and buttons; with Debug enabled they still draw.
                if(!Debug.enabled) return;
            }

            // for debug screen
            Debug.getInstance().paintGUI(g);
            if(!com.taltavik.newgameproject.Game.isReleaseBuild || com.taltavik.newgameproject.Game.showVersionInfo){
                //drawing version info
                try {
                    // buildRemoteConfigInfo throws when "remote_config" is missing, and the empty
                    // catch then skips the whole version line.
                    String text = buildRemoteConfigInfo();
                    boolean isTestDevice = false;
                    if(com.taltavik.riextensions.ExtensionManager.configData.has("isTestDevice")){
                        // parseBoolean gives true only for "true" in any case; any other value
                        // appends testDevice_false.
                        isTestDevice = Boolean.parseBoolean(com.taltavik.riextensions.ExtensionManager.configData.get("isTestDevice").toString());
                        text += ", testDevice_"+isTestDevice;
                    }else{
                        text += ", testDevice_NA";
                    }
                    // Right-aligned 50 px from the right edge, at a height of offsetX plus 60.
                    Bitmap.drawTextRightAligned(g,text,screenWidth-50,offsetX +60, 0.8f);
                }catch (Exception e){}
            }

            // clear button
            if(clearButton != null){
                clearButton.render(g);
            }
            if(adButton != null){
                adButton.render(g);
            }
            // count of offline levels
            if(com.taltavik.newgameproject.Game.isDebugMode){
                Bitmap.drawDebugText(g, com.taltavik.newgameproject.OfflineLevelWallet.getWalletCount()+"", 0, 0);
            }
            if(com.taltavik.riextensions.ExtensionManager.debugMode) {
                // Ads left before the popup is popupInterval minus adsShown mod popupInterval: an
                // interval of 3 with 4 ads shown gives 3 - 1 = 2. An interval of 0 makes the
                // modulo throw, and the outer catch then skips drawDebugBounds.
                Bitmap.drawDebugText(g, "AdShown = " + AdManager.adsShown + " for popup "+(RemoteConfigManager.popupInterval- AdManager.adsShown %RemoteConfigManager.popupInterval),10, dialogs.DialogManager.getScreenHeight()*0.12f);
                com.taltavik.newgameproject.Game.drawDebugBounds(g);
            }

        }
        catch (Exception e)
        {
            if(!com.taltavik.newgameproject.Game.isReleaseBuild){
                e.printStackTrace();
            }
        }
    }

    /**
     * Call pause on current canvas
     */

    /** True while the app is paused: Sound starts nothing until it resumes. */
    public static boolean soundPending;

    /**
     * The only reset besides resume() and its initial false.
     */
    public static void clearSoundPending() {
        soundPending = false;
    }

    /** View id the current view was last asked to open (Game.setCurrentLevelId). */
    public static int requestedViewId;

    /**
     * The flag is set before forwarding, so it holds even when there is no view or the view's
     * pause throws.
     */
    public void pause()
    {
        soundPending = true;
        try
        {
            if(currentView != null)
            {
                currentView.pause();
            }
            else
            {
                Debug.log("Game.pause:->currentView null", (short)64);
            }
        }
        catch (Exception e)
        {
            if(!com.taltavik.newgameproject.Game.isReleaseBuild) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handle pointer drag event
     */

    public void pointerDragged(int x, int y, int pointer)
    {
        try
        {
            // Every open sub-view gets the drag, top first, with no early stop, unlike press and
            // release.
            if(currentView == null || (Debug.enabled && com.taltavik.newgameproject.screens.DebugConfigView.menuOpen))
            {
                Debug.log("Game.pointerDragged:->currentView null", (short)64);
            }
            else
            {
                if(currentView.subGameViews.size() > 0 )
                {
                    for(int i = currentView.subGameViews.size() - 1; i >= 0; i-- )
                    {
                        GuiSubGameView subGameView = (GuiSubGameView)currentView.subGameViews.get(i);
                        subGameView.pointerDragged(x, y, pointer);
                    }
                }
                else
                {
                    currentView.pointerDragged(x, y, pointer);
                }
            }

            Debug.getInstance().pointerDragged(x, y, pointer);
        }
        catch (Exception e)
        {
            if(!com.taltavik.newgameproject.Game.isReleaseBuild) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The answer to PlatformService.requestTextInput: the debug views take it by request code; the
     * current view gets it as a notification unless the debug menu is open, which holds the input.
     */
    public void onTextInput(int requestCode, String text) {
        // Debug always sees the text first, even while the debug menu holds it back from the view.
        Debug.getInstance().onTextInput(requestCode, text);
        if (currentView != null && !(Debug.enabled && com.taltavik.newgameproject.screens.DebugConfigView.menuOpen)) {
            currentView.onNotification(requestCode, text);
        }
    }

    /**
     * Defers a press until the next update(), which replays the queue in arrival order.
     */
    public void queuePointerPressed(int x, int y, int pointer) {
        pendingInputs.add(new PointerEvent(PointerEvent.TYPE_PRESS, x, y, pointer));
    }
    /**
     * Handle pointer press event
     */

    public void pointerPressed(int x, int y, int pointer)
    {
        try {
            // A DynamicConfigClient popup gets the first chance; a press it takes skips the uuid
            // seed and Debug.
            if(com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient.handleTouchInput(y,pointer)){
                return;
            }
            if(currentView == null || (Debug.enabled && com.taltavik.newgameproject.screens.DebugConfigView.menuOpen))
            {
                Debug.log("Game.pointerPressed:->currentView null", (short)64);
            }
            else
            {
                // here we get click on dialog or handled by current activeCanvas

                if( currentView.subGameViews.size() > 0 )
                {
                    // Goes from the top sub-view down and stops at the first one whose
                    // onTouchPress returns true. If none takes it, the base view is still not
                    // called.
                    for(int i = currentView.subGameViews.size() - 1; i >= 0; i-- )
                    {
                        GuiSubGameView subGameView = (GuiSubGameView)currentView.subGameViews.get(i);

                        if(subGameView.onTouchPress(x, y,pointer)) {
                            break;
                        }
                    }
                }
                else
                {
                    // With no sub-view open, a press taken by a dialog sets pressHandled and
                    // returns before the uuid seed and Debug.
                    if(dialogs.DialogManager.pointerPressed(x, y,pointer)) {
                        pressHandled = true;
                        return;
                    }
                    currentView.pointerPressed(x, y, pointer);
                }
            }
            // A press at y 512 with pointer 0 appends "5120" to the seed.
            collectUuidSeed(y, pointer);
            Debug.getInstance().pointerPressed(x, y, pointer);
        }
        catch (Exception e)
        {
            if(!com.taltavik.newgameproject.Game.isReleaseBuild) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deferred like queuePointerPressed and replayed by update() as a release.
     */
    public void queuePointerReleased(int x, int y, int pointer) {
        pendingInputs.add(new PointerEvent(PointerEvent.TYPE_RELEASE, x, y, pointer));

    }

    /**
     * Handle pointer release event
     */

    public void pointerReleased(int x, int y, int pointer)
    {
        // Resetting the popups does not end handling; the release still goes on to the checks
        // below.
        if(clearButton != null && clearButton.containsPoint(y, pointer)){
            com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient.reset();
        }
        // Clears the ad timer and count, then shows "start" and preloads "middle" if "start" is
        // loaded, else shows "middle" and preloads "start". If neither is loaded it only loads
        // "start". The return keeps this release from the views.
        if(adButton != null && adButton.containsPoint(y, pointer)){
            // show whichever ad is loaded and load the other one
            AdManager.setAdTimer(0);
            AdManager.adCount = 0;
            if(AdManager.isAdLoaded("start")){
                AdManager.showAd("start");
                AdManager.loadAd("middle");
            }else {
                if (AdManager.isAdLoaded("middle")) {
                    AdManager.showAd("middle");
                    AdManager.loadAd("start");
                }else{
                    AdManager.loadAd("start");
                }
            }
            return;
        }
        // A release inside a popup stops here, before pressHandled is cleared.
        if(com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient.isPointInAnyPopUp(y,pointer)){
            return;
        }
        pressHandled = false;
        try
        {
            if(currentView == null || (Debug.enabled && com.taltavik.newgameproject.screens.DebugConfigView.menuOpen))
            {
                Debug.log("Game.pointerReleased:->currentView null", (short)64);
            }
            else
            {
                if(currentView.subGameViews.size() > 0 )
                {
                    // Top sub-view first, stopping at the first that reports the release handled.
                    for(int i = currentView.subGameViews.size() - 1; i >= 0; i-- )
                    {
                        GuiSubGameView subGameView = (GuiSubGameView)currentView.subGameViews.get(i);

                        if(subGameView.onTouchRelease(x, y,pointer)) {
                            break;
                        }
                    }
                }
                else
                {
                    // A release taken by a dialog skips the base view and Debug.
                    if(dialogs.DialogManager.pointerReleased(x, y,pointer))
                        return;
                    currentView.pointerReleased(x, y , pointer);
                }
            }

            Debug.getInstance().pointerReleased(x, y , pointer);
        }
        catch (Exception e)
        {
            if(!com.taltavik.newgameproject.Game.isReleaseBuild) {
                e.printStackTrace();
            }
        }
    }

    // uuid is built from early input values
    public static String uuidSeed;
    /**
     * Read from storage in the constructor, or produced by saveUuid.
     */
    public static String uuid;
    /**
     * True once a uuid exists; then no more input is collected.
     */
    public static boolean hasUuid;
    /**
     * Appends y and then the pointer id as text until the seed is longer than 13 characters, then
     * saves. Presses "5120", "3001", "880" and "10000" give lengths 4, 8, 11 and 16, so the fourth
     * one triggers saveUuid.
     */
    public void collectUuidSeed(int y, int pointerId) {
        if(hasUuid == false) {
            uuidSeed += (""+y)+pointerId;
        }
        if(hasUuid == false && uuidSeed.length()>13){
            saveUuid();
        }
    }

    /**
     * Converts the seed with PlatformService.toUuid, stops further collection and stores the
     * result under "UUID", where the constructor finds it on the next launch.
     */
    public static void saveUuid() {
        uuid = PlatformService.toUuid(uuidSeed);
        hasUuid = true;
        Storage.setValue("UUID", uuid);
    }

    /**
     * Called to resume the game
     */

    public void resume()
    {
        // Cleared before forwarding, so it is reset even when there is no view.
        soundPending = false;
        try
        {
            if(currentView != null)
            {
                currentView.resume();
            }
            else
            {
                Debug.log("Game.resume:->currentView null", (short)64);
            }
        }
        catch (Exception e)
        {
            if(!com.taltavik.newgameproject.Game.isReleaseBuild) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Set by the constructor and cleared by reset().
     */
    public static GameManager instance = null;
    /**
     * Shared by every handler, and each one checks it for null before use.
     */
    public static GameView currentView = null;
    /**
     * Created in the constructor; update() reads its uiViewport when it has one.
     */
    public static Camera2D screen = null;
    public static boolean isPaused;
    /**
     * Set by startGame and cleared by clearLoadingFlag.
     */
    public static boolean isLoading;
    /** The app state the title view (ViewTitle) reads: 1 keeps its play button up and the title shown. */
    public static int appState;
    public static int launchCount;
    public static boolean isFirstLaunch = true;

    /**
     * Recomputed by update() on each frame that has a viewport.
     */
    public static float offsetX;
    public static float offsetY;
    public static boolean isLowEnd;
    /**
     * Set by the constructor's loadSound, and put back to 1 by reset().
     */
    public static int clickSoundId;

    /**
     * Constructor
     */

    public GameManager()
    {
        // Throwable is caught and sent to both Debug and the platform log; steps after a failure
        // are skipped, and the fields they set keep their old values.
        try
        {
            // The instance is assigned first, so it is set even when a later step fails.
            this.instance = this;
            screen = new Camera2D();

            // click sound for all buttons
            clickSoundId = Sound.loadSound("/audio/click.wav");

            isLowEnd = PlatformService.isLowEndDevice();

            // When a stored "UUID" exists, hasUuid is true and collectUuidSeed collects nothing.
            hasUuid = (Storage.getValue("UUID", null) != null);
            if(hasUuid) {
                uuid = Storage.getValue("UUID", null);
            }
            frameTimer.start();
        }
        catch (Throwable e)
        {
            Debug.logException("GameManager->constructor", new Exception(e));
            PlatformService.logException("GameManager->constructor", e);
        }
    }

    /**
     * Marks loading and stops all sounds; clearLoadingFlag ends the loading state.
     */
    public static void startGame(int startIndex) {
        isLoading = true;
        com.taltavik.newgameproject.SoundManager.stopAll();
    }

    public static int maxScreenWidth;
    public static int maxScreenHeight;

    public static void onViewportChanged(float viewportWidth, float viewportHeight)
    {
    }

    public static int getPointerX()
    {
        // Delegates to GameGDX, which must already exist.
        return GameGDX.instance.getPointerX();
    }

    public static int getPointerY()
    {
        return GameGDX.instance.getPointerY();
    }

    /**
     * The launch count comes from ExtensionManager, not this class's launchCount. Rule 5, no
     * "remote_asset" and a count of 7 give "v" plus the version, then ", sd_rc_5, rule_sd_raNA,
     * LC_7".
     */
    public static String buildRemoteConfigInfo() throws JSONException {
        Object rcSdRuleNum = com.taltavik.riextensions.ExtensionManager.configData.getJSONObject("remote_config").get("sd_rule_number");
        boolean containsRemoteAsset = com.taltavik.riextensions.ExtensionManager.configData.has("remote_asset");
        String rcSdAssetNum = containsRemoteAsset ? com.taltavik.riextensions.ExtensionManager.configData.getJSONObject("remote_asset").getString("sd_rule_number"):"NA";
        String text = "v"+PlatformService.getVersion()+", sd_rc_"+rcSdRuleNum+", rule_sd_ra"+rcSdAssetNum+", LC_"+com.taltavik.riextensions.ExtensionManager.launchCount;
        return text;
    }

    public static void clearLoadingFlag()
    {
        isLoading = false;
    }

    /**
     * Pointer input queued until the next update
     */
    public static class PointerEvent {
        /**
         * update() compares an event's type against the literal 1, so TYPE_PRESS must keep that
         * value.
         */
        public static int TYPE_PRESS = 1;
        public static int TYPE_RELEASE = 2;
        public int type;
        public int x;
        public int y;
        public int pointerId;

        /**
         * Holds one press or release until update() replays it.
         */
        public PointerEvent(int type, int x, int y, int pointerId) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.pointerId = pointerId;
        }
    }

}//GameManager
