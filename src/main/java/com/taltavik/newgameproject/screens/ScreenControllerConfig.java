/*
 * Lets each player claim a slot with an input device before play starts. Controller connects and
 * disconnects keep a map from each Controller to its InputDevice and a list of connected devices.
 * Every update rebuilds deviceList as the connected devices not yet in a slot, and render lists it
 * beside the slots. Pressing A on a controller, or key code 118 for the keyboard device, toggles
 * that device in or out of the first empty slot and clears allReady. Y pushes the slots to the
 * input mapping and sets allReady; X works only while allReady is set, restoring the global
 * controller listener and moving to view 505.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.XboxConstants;

public class ScreenControllerConfig extends Screen implements ControllerListener {

    /**
     * Fixed-size slot array where a null entry is an empty slot, shown as "Empty". Through the
     * toggle handlers a device holds at most one slot, because a second press removes it.
     */
    public InputDevice[] players; // player slots
    /**
     * Rebuilt from scratch on every update, so edits made to it between updates do not last.
     */
    public ArrayList deviceList;
    public ArrayList connectedDevices;
    public InputDevice keyboardDevice;
    /**
     * Keys are libGDX Controller objects; values are the InputDevice created for each one when it
     * connected.
     */
    public DictionaryKeyValue controllerDevices;
    /**
     * Cleared by any slot change and by the disconnect of an assigned device, so Y must be pressed
     * again before X starts the game.
     */
    public boolean allReady;


    protected ScreenControllerConfig() {
        super(0,null);
    }



    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // unassigned devices
        for (int i =0; i<deviceList.size(); i++) {
            // Unassigned devices stack down the left column 50 pixels apart: the third one (i = 2)
            // sits at y 200.
            Bitmap.drawString(polygonSpriteBatch, "" + (InputDevice)deviceList.get(i),100, 100 + (i* 50));
        }
        // player slots
        for (int i =0; i<players.length; i++) {
            if (players[i] == null) {
                // Slot labels are 1-based while the array is 0-based, so players[0] prints as
                // "Player 1".
                Bitmap.drawString(polygonSpriteBatch, ("Player "+(i+1)+": Empty"),700, 100 + (i* 50));
            } else {
                Bitmap.drawString(polygonSpriteBatch, ("Player "+(i+1)+": " + players[i].toString()),700, 100 + (i* 50));

            }
        }
        Bitmap.drawString(polygonSpriteBatch, "Press A or Enter to activate",GameManager.screenWidth *0.2f,GameManager.screenHeight*0.4f);
        Bitmap.drawString(polygonSpriteBatch, allReady ? "Ready!" : "Not Ready:: Press Y to confirm players",GameManager.screenWidth *0.2f,GameManager.screenHeight*0.7f);
        if (allReady) {
            Bitmap.drawString(polygonSpriteBatch, "Press X To Start",GameManager.screenWidth *0.2f,GameManager.screenHeight*0.8f);

        }

    }

    @Override
    public void onKeyEvent(int keyCode, int action, int source) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }


    @Override
    public void update() {
        // Rebuilding each frame keeps the unassigned list in step with connects, disconnects and
        // slot toggles without touching it in each handler.
        rebuildDeviceList();
    }

    @Override
    public void onEventEnded(String eventName) {

    }

    @Override
    public void onExternalCommand(int command, int data, String[] args) {

    }

    public final void assignDevice(InputDevice[] players, InputDevice device)
    {
        // Fills the lowest-numbered empty slot: with slots [keyboard, null, null] the device lands
        // at index 1. If every slot is taken, the loop ends and the device is not placed.
        for (int i=0; i<players.length; i++) {
            if (players[i] == null) {
                players[i] = device;
                break;
            }
        }

    }

    public final int indexOfDevice(InputDevice[] players, InputDevice device)
    {
        // Compares references, not equality, and returns the first matching slot, or -1 when there
        // is none.
        for (int i=0; i<players.length; i++) {
            if (players[i] == device) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Order matters: clear the list, copy every connected device, then drop each one sitting in a
     * slot, leaving only free devices.
     */
    public final void rebuildDeviceList() {
        deviceList.clear();
        deviceList.addAll(connectedDevices);
        for (int i =0; i<players.length; i++) {
            if (players[i] != null) {
                deviceList.remove(players[i]);
            }
        }
    }


    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        // Drops this screen as a controller listener and hands controller events back to the
        // game's global listener.
        Controllers.clearListeners();
        Controllers.addListener(GameGDX.instance);
    }

    @Override
    public void onKeyPressed(int keyCode) {
        // Keyboard counterpart of the A-button toggle in buttonDown, acting on keyboardDevice
        // instead of a controller's device.
        if (keyCode == 118) {
            int index = indexOfDevice(players, keyboardDevice);
            if (index != -1) {
                players[index] = null;
            } else {
                assignDevice(players, keyboardDevice);
            }
            allReady = false;

        }
    }

    public void applyDevices() {
        // Hands the current slots array to the shared input mapping; within this screen it runs
        // only on a Y press.
        GameGDX.inputMapping.setPlayerDevices(players);
    }

    @Override
    public void onKeyReleased(int keyCode) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void renderGui( PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean axisMoved(Controller controller, int axisIndex, float value) {
        return false;
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonIndex) {
        if (buttonIndex == XboxConstants.BUTTON_A) {
            // Looks up the pressing controller in the map that connected() fills.
            InputDevice device = (InputDevice) controllerDevices.get(controller);
            int index = indexOfDevice(players, device);
            if (index != -1) {
                players[index] = null;
            } else {
                assignDevice(players, device);
            }
            allReady = false;
        } else if (buttonIndex == XboxConstants.BUTTON_X && allReady) {
            // onHide is called directly here to restore the global controller listener before the
            // view change.
            onHide();
            Game.playersConfigured =true;
            Game.changeViewTo(505);
        } else if(buttonIndex == XboxConstants.BUTTON_Y) {
            applyDevices();
            Debug.log("submitted");
            // Set after applyDevices, so allReady means the input mapping has received the slots
            // as they stood at the last Y press.
            allReady = true;
        }
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonIndex) {
        return false;
    }

    @Override
    public void connected(Controller controller) {
        // Each connect creates a fresh InputDevice, so a controller that reconnects is treated as
        // a new device.
        InputDevice newDevice = new InputDevice(controller);
        controllerDevices.put(controller, newDevice);
        connectedDevices.add(newDevice);
    }

    @Override
    public void disconnected(Controller controller) {
        InputDevice disconnecting = (InputDevice) controllerDevices.get(controller);
        connectedDevices.remove(disconnecting);
        controllerDevices.remove(controller);

        // If the departing device held a slot, the slot is freed and readiness is dropped, so the
        // players must confirm again.
        int index = indexOfDevice(players, disconnecting);
        if (index != -1) {
            players[index] = null;
            allReady = false;
        }
    }
}
