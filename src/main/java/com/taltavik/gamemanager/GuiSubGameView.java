/*
 * Abstract game view whose subclasses must handle touch press and release, key down and up, and
 * scrolling.
 */
package com.taltavik.gamemanager;

public abstract class GuiSubGameView extends GameView {
    public GuiSubGameView() {
        super("GuiSubGameView");
    }

    public abstract boolean onTouchPress(int x, int y, int id);

    public abstract boolean onTouchRelease(int x, int y, int id);

    public abstract boolean onKeyDown(int keycode);

    public abstract boolean onKeyUp(int keycode);

    public abstract void onScroll(int x, int y);
}
