package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameView;

/**
 * Base of the debug panels that Debug keeps by name (registerView) and drives while visible:
 * show/hide switch visible and tell the panel, and Debug hands on the input and the frame to it.
 * A panel is a view of its own, so it also answers the view calls by the same hooks.
 */
public abstract class DebugView extends GameView {
    public boolean visible;
    public int id;

    /** The empty name keeps analytics from tracking the panel as a screen view. */
    public DebugView() {
        super("");
    }

    public void show(String text) {
        visible = true;
        onShow(text);
    }

    public void hide(String text) {
        visible = false;
        onHide(text);
    }

    public void onShow(String text) {
    }

    public void onHide(String text) {
    }

    /** Debug updates the visible panels once a frame. */
    @Override
    public void update() {
        onUpdate();
    }

    public void onUpdate() {
    }

    @Override
    public void onFrameUpdate() {
        update();
    }

    @Override
    public void onShow() {
        onShow("");
    }

    @Override
    public void onHide() {
        onHide("");
    }

    @Override
    public void onDispose() {
        deallocate();
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
    }

    public void renderRelations(PolygonSpriteBatch batch, float frame) {
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch, float deltaTime) {
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
    }

    public void onTouchDragged(int pointer, int x, int y) {
    }

    public void onTouchUpLegacy(int x, int y, String[] inputElements) {
    }

    public void onTouchMoved(int x, int y) {
        onPointerMoved(x, y);
    }

    public void onPointerEnter(int x, int y) {
    }

    public void onPointerExit(int x, int y) {
    }

    public void onKeyPressed(int keyCode, int unicodeChar) {
    }

    public void onKeyReleased(int keyCode, int unicodeChar) {
    }

    public void onKeyTyped(int keyCode, String text) {
    }

    @Override
    public void onNotification(int notificationID, String data) {
        onNotify(data);
    }

    public void onNotify(String message) {
    }

    public void onMessage(String message) {
    }

    public void onTextInput(int requestCode, String text) {
    }

    @Override
    public void onExternalCommand(int command, int data, String[] aData) {
        onMenuResult(command, data, aData);
    }

    public void onMenuResult(int requestCode, int buttonPressed, String[] data) {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onFocusLost() {
    }

    public void onResume() {
    }

    public void refresh() {
    }

    public void releaseResources() {
    }
}
