package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Keeps one InputDevice per Controller in both a map and a list. Every slot is drawn and updated
 * each frame.
 */
public class ScreenCharSelect extends Screen implements ControllerListener {
    protected ScreenCharSelect() {
        // Built with view id 0 and no view.
        super(0, null);
    }

    /**
     * Static, so resolved once when the class is loaded.
     */
    public static final int runAnimId = PlatformService.getAnimationId("run");
    public CharacterSlot[] slots;
    public DictionaryKeyValue controllerToDevice;
    public ArrayList connectedDevices;

    @Override
    public void deallocate() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResult(int command, int data, String[] args) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void onMessage(String log) {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        // slots must be non-null before the first paint or update.
        for (int i = 0; i < slots.length; i++) {
            slots[i].render(spriteBatch);
        }
    }

    @Override
    public void initialize() {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void update() {
        for (int i = 0; i < slots.length; i++) {
            slots[i].update();
        }
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public boolean buttonDown(Controller controller, int buttonIndex) {
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonIndex) {
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisIndex, float value) {
        return false;
    }

    @Override
    public void connected(Controller controller) {
        // The same InputDevice goes into the map, keyed by controller, and into the list.
        InputDevice device = new InputDevice(controller);
        controllerToDevice.put(controller, device);
        connectedDevices.add(device);

    }

    @Override
    public void disconnected(Controller controller) {
        // The device is looked up before its map entry is removed, because the list removal needs
        // that instance.
        InputDevice device = (InputDevice) controllerToDevice.get(controller);
        connectedDevices.remove(device);
        controllerToDevice.remove(controller);
    }

    public class CharacterSlot {
        public SpineSkeleton skeleton;

        public void render(PolygonSpriteBatch spriteBatch) {
            SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
        }

        public void update() {
            skeleton.update();
        }
    }
}
