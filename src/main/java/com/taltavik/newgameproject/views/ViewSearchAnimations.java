/*
 * Holds file handles, a frame array and two animation lists, and implements every view callback as
 * empty, so only teardown does work. deallocate first runs clearSubViews, which clears both lists
 * and drops all four references, then releases shared statics through DeallocateStatic.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;

public class ViewSearchAnimations extends GameView {
    public FileHandle[] files;
    public Array frames;
    public ArrayList animations;
    public ArrayList cachedAnimations;

    /**
     * Protected, so only subclasses or classes in this package can create it; the view name passed
     * up is null.
     */
    protected ViewSearchAnimations() {
        super(null);
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onKeyEvent(int id, int keyCode, int action) {

    }

    @Override
    public void onTouchDown(int x, int y, int pointerid) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointerid) {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onFrameUpdate() {

    }

    @Override
    public void onNotification(int notificationType, String message) {

    }

    @Override
    public void onExternalCommand(int notificationType, int mode, String[] messages) {

    }

    @Override
    public void deallocate() {
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    /**
     * Re-entry guard that is true only while clearSubViews runs, so a nested call during clearing
     * returns at once.
     */
    public boolean disposing;

    @Override
    public void clearSubViews() {
        if (disposing) {
            return;
        }
        disposing = true;
        frames = null;
        // Lists are cleared before their references are dropped, so any other holder of the same
        // list also sees it empty.
        if (animations != null) {
            animations.clear();
        }
        animations = null;
        if (cachedAnimations!=null) {
            cachedAnimations.clear();
        }
        cachedAnimations = null;
        files = null;
        disposing = false;
    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onPointerDragged(int x, int y) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch, float version) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }
}
