/*
 * Abstract screen that passes "GuiSubGameView" to the ScreenManager constructor and requires
 * subclasses to handle key presses and releases, pointer movement, and touch down and up for a
 * given pointer id.
 */
package com.taltavik.gamemanager;

public abstract class SubGameView extends ScreenManager {
    public abstract boolean onKeyDown(int keyCode);

    public abstract boolean onKeyUp(int keyCode);

    public abstract void onPointerMoved(int x, int y);

    public abstract boolean onTouchDown(int x, int y, int pointerId);

    public abstract boolean onTouchUp(int x, int y, int pointerId);

    public SubGameView() {
        super("GuiSubGameView");
    }
}
