/*
 * A GameView whose input, render and lifecycle handlers do nothing. Its work here is teardown:
 * deallocate drops the entries, file handle and combined map, then releases statics through
 * DeallocateStatic.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class ViewCSVCombiner extends GameView {
   public ArrayList entries;
   public FileHandle csvFile;
   public boolean clearing;
   public DictionaryKeyValue combined;

   protected ViewCSVCombiner() {
      super(null);
   }

   @Override
   public void render(PolygonSpriteBatch batch) {
   }

   @Override
   public void onShow() {
   }

   @Override
   public void onKeyEvent(int id, int keyCode, int action) {
   }

   @Override
   public void onTouchDown(int pointer, int x, int y) {
   }

   @Override
   public void onTouchUp(int pointer, int x, int y) {
   }

   @Override
   public void onHide() {
   }

   @Override
   public void onFrameUpdate() {
   }

   @Override
   public void onNotification(int id, String message) {
   }

   @Override
   public void onExternalCommand(int id, int value, String[] args) {
   }

   @Override
   public void deallocate() {
      // This view's fields are cleared first, then DeallocateStatic.deallocateAll runs, so its
      // references are gone before statics are released.
      this.clearSubViews();
      DeallocateStatic.deallocateAll();
   }

   @Override
   public void clearSubViews() {
      // The clearing flag makes a nested call during clearing return at once instead of clearing
      // twice.
      if (!this.clearing) {
         this.clearing = true;
         if (this.entries != null) {
            // The entries list is emptied as well as dropped, so any other holder of the same list
            // also sees it empty.
            this.entries.clear();
         }

         this.entries = null;
         this.csvFile = null;
         this.combined = null;
         this.clearing = false;
      }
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
   public void renderOverlay(PolygonSpriteBatch batch, float alpha) {
   }

   @Override
   public void render3D(ModelBatch batch) {
   }
}
