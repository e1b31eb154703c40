package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Passes key and pad input to the registered player as AG2Actions. A lock taken by a controller
 * id (for example while the player runs a scripted move) holds back all input until unlock; a
 * disabled manager passes nothing on. The key map can be edited (enterEditMode, then a key press
 * is bound to the action chosen with the pointer) and is saved in Storage under "controls".
 */
public class ControllerManager {

    public static ControllerListener player;
    public static Object controlScheme;
    public static int controllerId = -1;
    public static int lockedBy = -1;
    public static boolean enabled = true;
    public static boolean editMode;
    /** Key code to action. */
    public static DictionaryKeyValue keyMap = new DictionaryKeyValue();
    public static AG2Action editAction;

    public static void init(boolean loadSaved) {
        loadControls();
        if (loadSaved) loadLayout();
    }

    /** The default keys: arrows and WASD move, space jumps, X shoots, Z throws, C charges. */
    public static void loadControls() {
        keyMap.clear();
        bind(Input.Keys.LEFT, AG2Action.LEFT);
        bind(Input.Keys.A, AG2Action.LEFT);
        bind(Input.Keys.RIGHT, AG2Action.RIGHT);
        bind(Input.Keys.D, AG2Action.RIGHT);
        bind(Input.Keys.UP, AG2Action.UP);
        bind(Input.Keys.W, AG2Action.UP);
        bind(Input.Keys.DOWN, AG2Action.DOWN);
        bind(Input.Keys.S, AG2Action.DOWN);
        bind(Input.Keys.SPACE, AG2Action.JUMP);
        bind(Input.Keys.X, AG2Action.SHOOT);
        bind(Input.Keys.Z, AG2Action.THROW);
        bind(Input.Keys.C, AG2Action.CHARGE_GUN);
        bind(Input.Keys.ESCAPE, AG2Action.STOP_PLAYER);
    }

    private static void bind(int keyCode, AG2Action action) {
        keyMap.put(keyCode, action);
    }

    /** Saved as "key:ACTION,key:ACTION,...". */
    public static void saveLayout() {
        StringBuilder sb = new StringBuilder();
        Object[] keys = keyMap.keyArray();
        for (int i = 0; i < keys.length; i++) {
            if (sb.length() > 0) sb.append(',');
            sb.append(keys[i]).append(':').append(((AG2Action) keyMap.get(keys[i])).name());
        }
        Storage.saveString("controls", sb.toString());
    }

    public static void loadLayout() {
        String saved = Storage.getString("controls", "");
        if (saved.length() == 0) return;
        keyMap.clear();
        String[] pairs = saved.split(",");
        for (int i = 0; i < pairs.length; i++) {
            String[] kv = pairs[i].split(":");
            bind(Integer.parseInt(kv[0]), AG2Action.valueOf(kv[1]));
        }
    }

    public static void enterEditMode() {
        editMode = true;
        editAction = null;
        releaseAll();
    }

    public static void exitEditMode() {
        editMode = false;
        editAction = null;
    }

    public static void registerPlayer(ControllerListener p, int id) {
        player = p;
        controllerId = id;
    }

    public static void setPlayer(ControllerListener p, Object scheme) {
        player = p;
        controlScheme = scheme;
    }

    public static void setEnabled(boolean on) {
        if (!on) releaseAll();
        enabled = on;
    }

    public static void lock(int id) {
        releaseAll();
        lockedBy = id;
    }

    public static void unlock() {
        lockedBy = -1;
    }

    public static boolean isLocked() {
        return lockedBy != -1;
    }

    private static boolean accepts() {
        return enabled && !isLocked() && player != null && !player.consumesInput();
    }

    private static void releaseAll() {
        if (player != null) player.releaseAllActions();
    }

    public static void keyPressed(int keyCode, int unicode) {
        if (editMode) {
            // In edit mode the pressed key is bound to the action picked last.
            if (editAction != null) {
                bind(keyCode, editAction);
                editAction = null;
            }
            return;
        }
        AG2Action action = (AG2Action) keyMap.get(keyCode);
        if (action != null && accepts()) player.onActionPressed(action);
    }

    public static void keyReleased(int keyCode, int unicode) {
        AG2Action action = (AG2Action) keyMap.get(keyCode);
        if (action != null && player != null && !editMode) player.onActionReleased(action);
    }

    /** state 0 is a press, anything else a release (as GameView.keyPressed/keyReleased send). */
    public static void onKeyEvent(int keyCode, int state, int fromGamePad) {
        if (state == 0) keyPressed(keyCode, 0);
        else keyReleased(keyCode, 0);
    }

    /**
     * In edit mode a tap on the upper or lower half, left or right third picks the action the next
     * key press binds to: UP/DOWN in the middle, LEFT/RIGHT at the sides.
     */
    public static void pointerPressed(int pointer, int x, int y) {
        if (!editMode) return;
        int w = com.taltavik.gamemanager.GameManager.screenWidth, h = com.taltavik.gamemanager.GameManager.screenHeight;
        if (x < w / 3) editAction = AG2Action.LEFT;
        else if (x > w * 2 / 3) editAction = AG2Action.RIGHT;
        else editAction = y < h / 2 ? AG2Action.UP : AG2Action.DOWN;
    }

    public static void pointerDragged(int pointer, int x, int y) {
    }

    /** A pointer that lifts lets go of every held action. */
    public static void pointerReleased(int pointer, int x, int y) {
        if (!editMode) releaseAll();
    }

    public static void onTouchUp(int pointer, int x, int y) {
        pointerReleased(pointer, x, y);
    }

    /** A screen closing over the game lets go of held actions so the player does not keep walking. */
    public static void closeScreen() {
        releaseAll();
    }

    public static void refresh() {
        releaseAll();
        unlock();
    }

    public static void update() {
        if (!enabled && player != null) player.releaseAllActions();
    }

    /** In edit mode, the action waiting for a key. */
    public static void paint(PolygonSpriteBatch batch) {
        if (editMode && editAction != null) {
            com.taltavik.platform.Bitmap.drawString(batch, "Press a key for " + editAction.name(), 20, 40);
        }
    }

    public static void release() {
        releaseAll();
        player = null;
        controlScheme = null;
        enabled = true;
    }

    public static void reset() {
        release();
        lockedBy = -1;
        controllerId = -1;
        editMode = false;
    }
}
