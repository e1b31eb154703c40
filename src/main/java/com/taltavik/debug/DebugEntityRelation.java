/*
 * Debug view that, once shown, draws how the map's entities relate: each entity's own relation
 * drawing, extra connection lines for Switch_v2 entities, and a four-entry color legend. Showing
 * and hiding the view flip the static relationsVisible flag. renderRelations draws only when that
 * flag and the view's visible flag are both set and a PolygonMap with an entity list exists. The
 * other input and render hooks are left empty.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;

public class DebugEntityRelation extends DebugView {
    /**
     * Static, so it is shared by every instance; each construction and every onHide reset it to
     * false.
     */
    public static boolean relationsVisible = false;
    public static DebugEntityRelation instance;
    public boolean refreshing = false;

    public DebugEntityRelation() {
        relationsVisible = false;
    }

    public static DebugEntityRelation getInstance() {
        if (instance == null) {
            instance = new DebugEntityRelation();
        }
        return instance;
    }

    @Override
    public void render(PolygonSpriteBatch gl) {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onTouchDragged(int x, int y, int ID) {

    }

    @Override
    public void onTouchDown(int x, int y, int ID) {

    }

    @Override
    public void onTouchUp(int x, int y, int ID) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void update() {

    }

    @Override
    public void onKeyTyped(int keyCode, String text) {

    }

    @Override
    public void onTouchUpLegacy(int x, int y, String[] inputElements) {

    }

    @Override
    public void onShow(String text) {

        relationsVisible = true;
    }

    @Override
    public void onHide(String text) {

        relationsVisible = false;
    }

    @Override
    public void refresh() {
        // Guards against re-entry: a refresh that leads back here while super.refresh is running
        // returns at once instead of recursing.
        if (refreshing) {
            return;
        }
        refreshing = true;
        super.refresh();
        refreshing = false;
    }

    @Override
    public void onTouchMoved(int x, int y) {

    }

    @Override
    public void onKeyPressed(int keyCode, int unicodeChar) {

    }

    @Override
    public void onKeyReleased(int keyCode, int unicodeChar) {

    }

    public static void reset() {

    }

    @Override
    public void renderRelations(PolygonSpriteBatch gl, float frameNo) {
        if (!visible) {
            return;
        }

        if (relationsVisible == true && PolygonMap.getInstance() != null && PolygonMap.getInstance().entities != null) {
            for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++) {
                GameEntity e = (GameEntity) PolygonMap.getInstance().entities.get(i);
                // Relations are drawn at the map offset so they line up with the scrolled map.
                e.showRelations(gl, PolygonMap.getInstance().mapOffset);

                // Switches draw their connection lines in addition to the relations that every
                // entity draws.
                if (e instanceof Switch_v2) {
                    ((Switch_v2) e).drawConnections(gl, PolygonMap.getInstance().mapOffset);
                }

            }
            // Legend labels are drawn at 60% and 72% of screenWidth. Their heights scale with
            // GameManager.screenHeight, at 0.03 and 0.1 times its value.
            Bitmap.drawString(gl, "Child", GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.03f, 255, 165, 0, 255);
            // Colors are RGB with full alpha: orange (255, 165, 0) for Child, green for Parent,
            // cyan for Switch and a lighter blue for Actor.
            Bitmap.drawString(gl, "Parent", GameManager.screenWidth * 0.72f, GameManager.screenHeight * 0.03f, 0, 255, 0, 255);
            Bitmap.drawString(gl, "Switch", GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.1f, 0, 255, 255, 255);
            Bitmap.drawString(gl, "Actor", GameManager.screenWidth * 0.72f, GameManager.screenHeight * 0.1f, 0, 153, 255, 255);
        }
    }

    @Override
    public void render3D(ModelBatch gl) {

    }

    @Override
    public void deallocate() {

    }
}
