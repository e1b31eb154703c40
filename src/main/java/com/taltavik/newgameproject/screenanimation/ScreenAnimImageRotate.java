/*
 * Builds a screen transition that spins a head image down to nothing and back out, with four black
 * bars masking everything outside the image. start loads the image, sets state 0 and creates the
 * bars. onStateChange sets scale and rotation for each phase. Each update moves rotation and scale
 * by state, then re-centres the image and resizes the bars around its scaled size. lastRotation
 * and lastScale are static, so the rotation reached at the end of the shrink carries into the next
 * phase and across instances.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

public class ScreenAnimImageRotate extends ScreenAnim {
    /**
     * Copied from rotation on every update and read back when state 1 begins.
     */
    public static float lastRotation;
    public float scale;
    public float rotation;
    public float x,y;
    public float originX;
    public float originY;
    public float scaleSpeed;
    public float rotationSpeed;
    public float maxScale;
    public Bitmap image;
    public Rect topRect ;
    public Rect bottomRect ;
    public Rect leftRect;
    public Rect rightRect;
    public int alpha;
    public static float lastScale;
    public boolean disposed = false;

    public static void resetStatics() {
    }

    @Override
    public void deallocate() {
        // disposed guards against re-entry while the bitmap and rects are released, then resets so
        // the instance can be torn down again.
        if (disposed) return;
        disposed = true;

        if (image != null)
            image.dispose();
        image = null;

        if (topRect != null)
            topRect.deallocate();
        topRect = null;
        if (bottomRect != null)
            bottomRect.deallocate();
        bottomRect = null;
        if (leftRect != null)
            leftRect.deallocate();
        leftRect = null;
        if (rightRect != null)
            rightRect.deallocate();
        rightRect = null;
        super.deallocate();
        disposed = false;
    }

    @Override
    public void dispose() {
        image=null;
        Debug.logInfo("DISPOSED ScreenAnimImageRotate");
    }

    @Override
    public void start() {
        image = new Bitmap("Images/GUI/playerDieScreen/head.png");
        this.setState(0);
        // The initial bars use x and y as they stand before the first update, and update
        // recomputes them each frame.
        float height = scale * image.getHeight();
        float width = scale * image.getWidth();
        topRect = new Rect(-10, -10,  GameManager.screenWidth + 20, y + 10);
        bottomRect = new Rect(-10,y + height - 20,GameManager.screenWidth + 10,GameManager.screenHeight - height -y + 10);
        leftRect = new Rect(-10, y - 20, x + 10, height + 10);
        rightRect = new Rect(x + width - 20, y - 20, GameManager.screenWidth - width -x + 10, height + 10);
        this.finished = false;
    }

    @Override
    public void paint(PolygonSpriteBatch halfPolySpriteBatch) {
        Bitmap.drawPixelRect(halfPolySpriteBatch,topRect.getX(),topRect.getY(),topRect.getWidth(),topRect.getHeight(),0,0,0,alpha);
        Bitmap.drawPixelRect(halfPolySpriteBatch,bottomRect.getX(),bottomRect.getY(),bottomRect.getWidth(),bottomRect.getHeight(),0,0,0,alpha);
        Bitmap.drawPixelRect(halfPolySpriteBatch,leftRect.getX(),leftRect.getY(),leftRect.getWidth(),leftRect.getHeight(),0,0,0,alpha);
        Bitmap.drawPixelRect(halfPolySpriteBatch,rightRect.getX(),rightRect.getY(),rightRect.getWidth(),rightRect.getHeight(),0,0,0,alpha);
        // Drawn at the unscaled top-left with origin at the image centre, so rotation and scale
        // happen about the screen centre.
        Bitmap.drawBitmapTransformed(halfPolySpriteBatch,image,x,y,originX,originY,rotation,scale,scale);
    }

    @Override
    public void onStateChange(int state) {
        if (state == 1) {
            // A tiny positive scale, not zero, keeps the image at a point without a zero
            // transform, and rotation resumes from where the shrink stopped.
            scale = 0.000001f;
            rotation = lastRotation;
        }
        if (state == 0) {
            rotation = 0;
            scale = 2;
            alpha = 255;
            maxScale = 2;
        }
    }

    @Override
    public void update() {
        // state 0 spins the image down to nothing, state 2 spins it back out with growing speed
        switch (this.getState()){
            case 0:
                rotation += rotationSpeed;
                // Scale falls by scaleSpeed each frame from the 2 set in state 0. Once it drops
                // below 0.000001 the state becomes 1.
                scale -= scaleSpeed;
                if(scale < 0.000001f)
                    this.setState(1);
                break;
            case 2:
                rotation -= rotationSpeed;
                scale += scaleSpeed;
                // Growth speeds up by 0.003 per frame, so the re-expansion accelerates until scale
                // reaches 6.5 and the state becomes 3.
                scaleSpeed += 0.003f;
                if(scale >= 6.5F){
                    this.setState(3);
                }
                break;
            case 3:
                break;
        }

        alpha = alpha > 255 ? 255 : alpha;
        float height = scale * image.getHeight();
        float width = scale * image.getWidth();
        x = GameManager.screenWidth/2 - image.getWidth()/2;
        y = GameManager.screenHeight/2 - image.getHeight()/2;

        // destX and destY are the top-left corner of the scaled image centred on screen. For
        // example, a 200-wide image at scale 2 is 400 wide, so destX = screenWidth/2 − 200.
        float destX = GameManager.screenWidth/2 - width/2;
        float destY = GameManager.screenHeight/2 - height/2;
        // The bars reach a quarter of the scaled width into the image, so its edges stay covered.
        // In the 400-wide case that is 100. At scale 0.05 it would be 2.5, which is raised to 20.
        float imageWidth = image.getWidth() * 0.25f * scale;
        imageWidth = imageWidth < 20  ? 20 : imageWidth;

        originX = image.getWidth()/2;
        originY = image.getHeight()/2;
        // black bars around the image, overlapping it by imageWidth
        topRect.set(-10, -10,  GameManager.screenWidth + 20, destY + imageWidth);
        bottomRect.set(-10,destY + height - imageWidth,GameManager.screenWidth + 10,GameManager.screenHeight - height - destY + imageWidth + 10);
        leftRect.set(-10, destY - 20, destX + imageWidth, height + 20);
        rightRect.set(destX + width - imageWidth, destY - 20, GameManager.screenWidth - width - destX + imageWidth + 10, height + 20);
        // Stored every frame so a later state 1 entry, in this or another instance, picks up the
        // final rotation.
        lastRotation = rotation;
        lastScale = scale;
    }
}
