package dialogs;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;

import java.util.ArrayList;

/**
 * The in-game dialogs shown over the current view. The newest one is on top and takes keys and
 * touches; GameManager asks here before it hands input to the view. A dialog shown from another
 * thread waits until the render thread's next frame (reset).
 */
public class DialogManager {
    public static final ArrayList<GuiSubGameView> dialogs = new ArrayList<>();
    public static final ArrayList<GuiSubGameView> pending = new ArrayList<>();
    public static long renderThreadId = -1;

    public static void show(GuiSubGameView dialog) {
        if (Thread.currentThread().getId() == renderThreadId) {
            dialogs.add(dialog);
        } else {
            synchronized (pending) {
                pending.add(dialog);
            }
        }
    }

    public static void close(GuiSubGameView dialog) {
        dialogs.remove(dialog);
    }

    /**
     * Called at the start of every frame on the render thread.
     */
    public static void reset(long threadId) {
        renderThreadId = threadId;
        synchronized (pending) {
            dialogs.addAll(pending);
            pending.clear();
        }
    }

    public static int getScreenWidth() {
        return GameManager.screenWidth;
    }

    public static int getScreenHeight() {
        return GameManager.screenHeight;
    }

    public static boolean isShowing() {
        return !dialogs.isEmpty();
    }

    public static GuiSubGameView top() {
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    public static boolean onKeyDown(int keyCode) {
        return top() != null && top().onKeyDown(keyCode);
    }

    public static boolean onKeyUp(int keyCode) {
        return top() != null && top().onKeyUp(keyCode);
    }

    public static void paint(PolygonSpriteBatch batch) {
        for (int i = 0; i < dialogs.size(); i++) {
            dialogs.get(i).paintGUI(batch);
        }
    }

    public static boolean pointerPressed(int x, int y, int pointer) {
        return top() != null && top().onTouchPress(x, y, pointer);
    }

    public static boolean pointerReleased(int x, int y, int pointer) {
        return top() != null && top().onTouchRelease(x, y, pointer);
    }
}
