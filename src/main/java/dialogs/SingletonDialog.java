/*
 * Provides a lazily created dialog sub-view whose handlers are all empty, so once added to the
 * current game view it draws nothing, and every key and touch method returns false. getInstance
 * builds the shared object on its first call with view type 4 and returns that same object
 * afterwards. show relies on isShown, which scans the current view's sub-views by view type, and
 * adds the dialog only when no sub-view of that type is present. render and onFrameUpdate forward
 * to paintGUI and update.
 */
package dialogs;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.platform.ArrayList;

public class SingletonDialog extends GuiSubGameView {
    /**
     * Shared object handed out by getInstance; it is public and non-final, so code that assigns it
     * changes what later getInstance calls return.
     */
    public static SingletonDialog instance;

    /**
     * Stores the given number as viewType, the key that isShown compares against; getInstance
     * passes 4.
     */
    public SingletonDialog(int numericId) {
        viewType = numericId;
    }

    public static SingletonDialog getInstance() {
        // Not synchronized: the first call creates the object and each later call returns it, as
        // long as nothing sets instance back to null.
        if (instance == null) {
            instance = new SingletonDialog(4);
        }
        return instance;
    }

    @Override
    public void update() { }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, float alpha) { }

    @Override
    public void paintGUI(PolygonSpriteBatch polyBatch) { }

    @Override
    public void paint3D(ModelBatch modelBatch) { }

    public static void reset() { }

    @Override
    public void pause() { }

    @Override
    public void pointerPressed(int pointerId, int screenX, int screenY) { }

    @Override
    public void pointerDragged(int pointerId, int screenX, int screenY) { }

    @Override
    public void pointerReleased(int pointerId, int screenX, int screenY) { }

    @Override
    public void onBackKey(int eventType, String optionalData) { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) { }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    @Override
    public void onScroll(int x, int y) { }

    @Override
    public boolean onTouchPress(int pointerId, int x, int y) {
        return false;
    }

    @Override
    public boolean onTouchRelease(int pointerId, int x, int y) {
        return false;
    }

    public boolean isShown() {
        // With no current view there is nothing to search, and returning true makes show skip
        // adding to a null view.
        if (GameManager.currentView == null) {
            return true;
        }
        ArrayList drawables = GameManager.currentView.getSubViews();
        for (int i = 0; i < drawables.size(); i++) {
            GuiSubGameView current = (GuiSubGameView) drawables.get(i);
            // Matches on view type rather than identity, so any sub-view sharing this type, even a
            // different object, makes the dialog count as shown.
            if (current.viewType == viewType) {
                return true;
            }
        }
        return false;
    }

    public void show() {
        if (!isShown()) {
            GameManager.currentView.addSubGameView(this);
        }
    }

    @Override
    public void resume() { }

    @Override
    public void onSwipe(int direction, int pointerCount) { }

    @Override
    public void onHover(int x, int y) { }

    public void onLongPress(int x, int y) { }

    @Override
    public void onBack() { }

    // The view steps of GameView; GameManager drives this dialog through update and paintGUI.
    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        paintGUI(spriteBatch);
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
