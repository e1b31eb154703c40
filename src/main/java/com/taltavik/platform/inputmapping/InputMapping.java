package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerMapping;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.screens.InputDevice;

/**
 * Hands keyboard and game-controller input to the GameManager as key events. Controller buttons
 * and the left stick become the keys a keyboard player presses: the d-pad and stick give the
 * arrow keys, A gives Enter and B or Back gives the Back key.
 */
public class InputMapping {

    /**
     * While false, controller input is dropped; keys still pass.
     */
    public static boolean enabled = true;

    public GameManager gameManager;

    public float stickX, stickY;

    /**
     * The arrow key the stick holds down, or -1.
     */
    public int stickKey = -1;

    /**
     * The input device of each player slot, as the controller setup screen assigned them.
     */
    public InputDevice[] playerDevices;

    public InputMapping(GameManager gameManager) {
        this.gameManager = gameManager;
    }

    /**
     * Menus and popups turn controller input on; the end of level loading turns it off, as the
     * player is then steered through ControllerManager.
     */
    public static void setEnabled(boolean enabled) {
        InputMapping.enabled = enabled;
    }

    public static void setActive(boolean active) { setEnabled(active); }

    public static void setMenuMode(boolean menuMode) { setEnabled(menuMode); }

    public static void reset(boolean enabled) { setEnabled(enabled); }

    /**
     * Back to the start value for a new session.
     */
    public static void deallocateStatic() { setEnabled(true); }

    public void setPlayerDevices(InputDevice[] devices) {
        playerDevices = devices;
    }

    /**
     * A desktop keyboard has no key for Android's KEYCODE_GUIDE (172), which the debug hub (skip a
     * level) and the card match (restart) read: F6 gives it. Delete already gives 112 (hub on/off).
     */
    public static final int GUIDE_KEY = Input.Keys.F6, GUIDE = 172;

    /**
     * Nor for NUMPAD_COMMA (159) and INFO (165), which ViewGameplay's debug keys read (next level,
     * end the level): F7 and F8 give them. The keypad's . and Enter already give 158 (game over)
     * and 160 (instant cook).
     */
    public static final int NEXT_LEVEL_KEY = Input.Keys.F7, NUMPAD_COMMA = 159, END_LEVEL_KEY = Input.Keys.F8, INFO = 165;

    public void onKeyDown(int keyCode) {
        gameManager.onKeyDown(toGameKey(keyCode), 0);
    }

    public void onKeyUp(int keyCode) {
        gameManager.onKeyUp(toGameKey(keyCode), 0);
    }

    /**
     * The back key as the game takes it: GameManager.onKeyUp treats 131 (the code's Escape) as
     * back, so the desktop's Escape and Android's Back key are handed on as 131.
     */
    public static int toGameKey(int keyCode) {
        if (keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.BACK) return 131;
        if (keyCode == NEXT_LEVEL_KEY) return NUMPAD_COMMA;
        if (keyCode == END_LEVEL_KEY) return INFO;
        return keyCode == GUIDE_KEY ? GUIDE : keyCode;
    }

    public void onButtonDown(Controller controller, int buttonCode) {
        int key = toKey(controller.getMapping(), buttonCode);
        if (enabled && key != -1) onKeyDown(key);
    }

    public void onButtonUp(Controller controller, int buttonCode) {
        int key = toKey(controller.getMapping(), buttonCode);
        if (enabled && key != -1) onKeyUp(key);
    }

    public void onAxisMoved(Controller controller, int axisCode, float value) {
        ControllerMapping mapping = controller.getMapping();
        if (axisCode == mapping.axisLeftX) stickX = value;
        if (axisCode == mapping.axisLeftY) stickY = value;
    }

    /**
     * Turns the stick into arrow key presses: past half way along its larger axis it holds that
     * arrow down, and releases it when it comes back or turns to another arrow.
     */
    public void update() {
        int key = -1;
        if (Math.max(Math.abs(stickX), Math.abs(stickY)) > 0.5f) {
            if (Math.abs(stickX) > Math.abs(stickY)) {
                key = stickX > 0 ? Input.Keys.DPAD_RIGHT : Input.Keys.DPAD_LEFT;
            } else {
                key = stickY > 0 ? Input.Keys.DPAD_DOWN : Input.Keys.DPAD_UP;
            }
        }
        if (!enabled) key = -1;
        if (key != stickKey) {
            if (stickKey != -1) onKeyUp(stickKey);
            if (key != -1) onKeyDown(key);
            stickKey = key;
        }
    }

    public static int toKey(ControllerMapping mapping, int buttonCode) {
        if (buttonCode == mapping.buttonDpadUp) return Input.Keys.DPAD_UP;
        if (buttonCode == mapping.buttonDpadDown) return Input.Keys.DPAD_DOWN;
        if (buttonCode == mapping.buttonDpadLeft) return Input.Keys.DPAD_LEFT;
        if (buttonCode == mapping.buttonDpadRight) return Input.Keys.DPAD_RIGHT;
        if (buttonCode == mapping.buttonA || buttonCode == mapping.buttonStart) return Input.Keys.ENTER;
        if (buttonCode == mapping.buttonB || buttonCode == mapping.buttonBack) return Input.Keys.BACK;
        return -1;
    }
}
