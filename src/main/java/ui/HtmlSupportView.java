/*
 * Shows a full-screen bitmap until the user drags or swipes, then leaves the view the next time it
 * is resumed. The input handlers only set closeRequested, and resume acts on it: it goes back to
 * the stored returnView or, when none was set, switches with Game.changeViewTo(500). returnView is
 * cleared after use, so a caller must set it again before each visit.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.debug.Debug;

public class HtmlSupportView extends GameView {
    
    
    public Bitmap background;
    public boolean closeRequested;
    public GameView returnView;
    public HtmlSupportView() {
        super("HtmlSupportView");
        Debug.log("htmlSupportView const. ");
        viewType = 530;
        // Loaded in the constructor and freed in dispose, so paintGUI must not run after dispose.
        background = new Bitmap ("Images/GUI/LevelClearScreen/SCREEN.png");
    }
    
    @Override
    public void paint(PolygonSpriteBatch g, float screenY) {

        
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) { 
        // All of this view's drawing happens here, at the top-left corner; paint and render draw
        // nothing.
        Bitmap.drawBitmap(g, background, 0, 0);
        Debug.log("paint htmlsupportview");
    }

   

    @Override
    public void update() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // Closing waits for resume, so a drag or swipe has no visible effect until then.
        if (closeRequested) {
            closeRequested = false;
            if (returnView == null)
                Game.changeViewTo(500);
            else {
                // Sets GameManager.currentView directly rather than going through
                // Game.changeViewTo.
                GameManager.currentView = returnView;
                returnView = null;
            }
        }
    }

    @Override
    public void pointerPressed(int x, int y, int touchId) {
    }

    @Override
    public void pointerReleased(int x, int y, int touchId) {
    }

    @Override
    public void pointerDragged(int x, int y, int touchId) {
        // Only a drag plays the click sound; a swipe closes silently.
        Game.playButtonClickSound();
        closeRequested = true;
    }

    @Override
    public void onHover(int x, int y) {
    }

    @Override
    public void onKeyUp(int keyCode, int keyAction) {
    }

    @Override
    public void onBackKey(int keyAction, String text) {
    }

    @Override
    public void onSwipe(int direction, int swipeFlag) {
      closeRequested = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void dispose() {
        background.dispose ();
        background = null;
    }

    public static void reset() {
    }
    
    public void onAdEvent(String jsData) {
    }
    public void onAdStatus(String jsData) {
    }
    
 


    // The view steps of GameView; GameManager drives this view through update, paint and paintGUI.
    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        paint(spriteBatch, 0);
    }

    @Override
    public void onFrameUpdate() {
        update();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onNotification(int notificationID, String data) {
    }

    @Override
    public void onExternalCommand(int command, int data, String[] aData) {
    }
}
