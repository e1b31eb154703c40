/*
 * A screen of buttons that toggles five static flags named after rendering and animation steps.
 * render paints every button in guiObjects. onTouchDown runs onClick on each button under the
 * touch, then flips the flag whose name matches that button's name. guiObjects is not filled here
 * and must be set before render or onTouchDown runs.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.ArrayList;

public class ViewOptimization extends Screen {

    /**
     * These flags are static, so a toggle made here is seen by any code that reads them, whichever
     * instance made it.
     */
    public static boolean stopDecoImage;
    public static boolean stopDecoPolygon;
    public static boolean stopAnimationUpdate;
    public static boolean stopAnimationPaint;
    public static boolean stopBoneTransform;

    protected ViewOptimization() {
        super(0, null);

    }

    public ArrayList<Button> guiObjects;

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        for (int i = 0; i < guiObjects.size(); i++) {
            guiObjects.get(i).paint(polygonSpriteBatch);

        }
    }

    @Override
    public void renderGui(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onKeyEvent(int keyCode, int action, int source) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

        for (int j = 0; j < guiObjects.size(); j++) {
            // Every button containing the point is handled, so two overlapping buttons toggle two
            // flags with one touch.
            if (guiObjects.get(j).containsPoint(x,y)) {
                String compare = guiObjects.get(j).name;
                guiObjects.get(j).onClick();
                toggleStopFlag(compare);

            }
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onEventStarted(String eventName) {

    }

    @Override
    public void onExternalCommand(int command, int data, String[] args) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onDispose() {

    }

    public final void toggleStopFlag(String flagName) {
        // Matching ignores case, so a button named STOPDECOIMAGE toggles stopDecoImage; any other
        // name changes nothing.
        if(flagName.equalsIgnoreCase("stopDecoImage")){
            stopDecoImage = !stopDecoImage;
        } else if(flagName.equalsIgnoreCase("stopDecoPolygon")){
            stopDecoPolygon = !stopDecoPolygon;
        }else if(flagName.equalsIgnoreCase("stopAnimationUpdate")){
            stopAnimationUpdate = !stopAnimationUpdate;
        }else if(flagName.equalsIgnoreCase("stopBoneTransform")){
            stopBoneTransform = !stopBoneTransform;
        }else if(flagName.equalsIgnoreCase("stopAnimationPaint")){
            stopAnimationPaint = !stopAnimationPaint;
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onFrameUpdate() {

    }

    @Override
    public void onFocusChanged(int gainFocus) {

    }

    public void onTimeout(int i) {

    }
}
