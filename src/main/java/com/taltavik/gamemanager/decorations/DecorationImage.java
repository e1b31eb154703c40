/*
 * Shows one static bitmap from the map as a scenery entity with depth parallax, culling, evening
 * and night fade-ins and draw-order sorting. The constructor builds a rotated, axis-aligned box
 * and caches its offsets from position, then widens left/right/top/bottom for culling by depth.
 * Every draw and cull path moves the box by (camera - position) * parallaxFactor, except on a
 * locked axis. onCreatedAllObjects runs once all map entities exist: it sets draw order, lets
 * chairs hide nearby shadow images and links the image to CafeChef owners. paint and paintPlayback
 * share the same skip and fade rules.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.RIRecorder.RIRecordPlayer;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.cafe.CafeChef;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class DecorationImage extends GameEntity {
    /**
     * Alpha step per paint call for images tagged evening or night; shared by every instance.
     */
    public static float nightTintSpeed = 0.005f;
    public static float eveningTintSpeed = 0.005f;
    public Bitmap texture;
    public float width;
    public float height;
    /**
     * Box before culling growth; the constructor and updateObjectBounds reset it, while
     * left/right/top/bottom may be widened past it.
     */
    public float baseLeft,baseRight,baseTop,baseBottom;
    public boolean isEvening;
    public boolean isNight;
    /**
     * Set to -depth/1000, so depth 200 gives -0.2: with the camera 100 units right of the image,
     * the image is drawn 20 units further left.
     */
    public float parallaxFactor;
    /**
     * A locked axis ignores parallax; GUI entities always lock both.
     */
    public final boolean lockX,lockY;
    public boolean deallocating = false;
    public float drawOrderOffset;
    /**
     * Rotated-box edges relative to position, so the rect-1001 test follows the entity as it
     * moves.
     */
    public float leftOffset,rightOffset,topOffset,bottomOffset;
    public Point pivot;
    public float initialX;
    public float initialY;
    public boolean visible;

    /**
     * Chairs are never painted; they only mark nearby shadow images, in onCreatedAllObjects.
     */
    public boolean isChair;
    /**
     * When set, update, paint and paintPlayback copy its world position into position.
     */
    public Bone bone;
    /**
     * Set by a nearby chair; a covered image skips painting.
     */
    public boolean coveredByShadow;

    public DecorationImage(SpawnerConfig entityMapInfo) {
        super(entityMapInfo);
        texture=entityMapInfo.bitmaps[0];
        String aniName= entityMapInfo.attributes.get("texture");
        if(aniName!=null&&aniName.toLowerCase().contains("chair")){
            isChair=true;
        }
        // Width and height are read only after downScaleTexture runs on the texture.
        downScaleTexture(texture);

        width=texture.getWidth();
        height=texture.getHeight();

        //stationary hitbox
        this.baseLeft=left=entityMapInfo.position[0]-(width/2)*Math.abs(getScaleX());
        this.baseRight=right=entityMapInfo.position[0]+(width/2)*Math.abs(getScaleX());
        this.baseTop=top=entityMapInfo.position[1]-(height/2)*Math.abs(getScaleY());
        this.baseBottom=bottom=entityMapInfo.position[1]+(height/2)*Math.abs(getScaleY());

        //store tags
        isEvening = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("evening", "false"));
        isNight = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("night", "false"));
        if (isEvening || isNight) {
            // Tagged images start fully transparent and fade in from paint once the score ratio
            // passes its threshold.
            tintColor.a = 0.0f;
        }
        // parallax factor

        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            // Written back into the spawn data, so updateObjectBounds later reads the same depth.
            entityMapInfo.position[2] = Float.parseFloat(entityMapInfo.attributes.get("moveWithPlayer"));
            this.position.z=  entityMapInfo.position[2];
        }
        // Depths within 20 of zero get no parallax at all.
        if(Math.abs(entityMapInfo.position[2])> 20 )
            parallaxFactor=-entityMapInfo.position[2]/1000;
        else parallaxFactor=0;
        lockX = entityMapInfo.attributes.getOrDefault("lockX", "false").equals("true") || isGUIEntity;
        lockY = entityMapInfo.attributes.getOrDefault("lockY", "false").equals("true") || isGUIEntity;

        this.drawOrderOffset = 0;


        // Each corner is rotated about the spawn point by -|rotation|, so the box is the same for
        // either sign of rotation.
        float angle=-Math.abs(this.rotation);
            Point[] bounds = {
                    new Point(right, top), new Point(left, bottom),
                    new Point(left, top), new Point(right, bottom)
            };
            Point temp = new Point();
            for (Point point : bounds) {
                temp.x = Utility.rotatedX(entityMapInfo.position[0], entityMapInfo.position[1], point.x, point.y, angle);
                temp.y = Utility.rotatedY(entityMapInfo.position[0], entityMapInfo.position[1], point.x, point.y, angle);
                point.x = temp.x;
                point.y = temp.y;
            }

            // The -1 values are only placeholders; computeBounds overwrites all four.
            float[] rect = {-1, -1, -1, -1};
            computeBounds(rect, bounds);
            this.left = rect[0];
            this.right = rect[1];
            this.top = rect[2];
            this.bottom = rect[3];
            this.baseLeft = left;
            this.baseRight = right;
            this.baseBottom = bottom;
            this.baseTop = top;
            // Offsets come from the rotated box before any culling growth.
            this.leftOffset=left-position.x;
            this.rightOffset=right-position.x;
            this.topOffset=top-position.y;
            this.bottomOffset=bottom-position.y;
        // For |depth| up to 1000 the culling bounds grow by (screenWidth*2.2 + width) * d/(1000-d), half
        // on each side. At d=500 the ratio is 1. At d=1000 the float division makes the bounds
        // infinite.
        if(Math.abs(entityMapInfo.position[2])<= 1000) {
            // Growth is skipped on a locked axis, as that axis never shifts with the camera.
            if (!lockX) {
                float extraX = (GameManager.screenWidth * 2.2f + this.width) * (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])));
                this.left -= extraX / 2;
                this.right += extraX / 2;
            }
            if (!lockY) {
                float extraY = (GameManager.screenHeight * 2.2f + this.height) * (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])));
                this.top -= extraY / 2;
                this.bottom += extraY / 2;
            }
        }
        visible = true;
        // In kiosk mode, images whose name contains stamina are hidden for good.
        if(Game.isKioskMode){
            if(name.contains("stamina") || name.contains("Stamina")){
                visible= false;
                hide = true;
            }
        }
        // The pivot is the unscaled centre, so rotation and scale happen about the middle of the
        // texture.
        pivot = new Point((this.width / 2), (this.height / 2));

        initialX = position.x;
        initialY = position.y;
    }



    public void setVisible(boolean visible) {
        this.visible=visible;
    }

    /**
     * Fills rect as minX, maxX, minY, maxY over points; points must hold at least one element.
     */
    public final void computeBounds(float[] rect, Point[] points) {
        rect[0] = rect[1] = points[0].x;
        rect[2] = rect[3] = points[0].y;
        for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            if (point.x < rect[0])
                rect[0] = point.x;
            if (point.x > rect[1])
                rect[1] = point.x;
            if (point.y < rect[2])
                rect[2] = point.y;
            if (point.y > rect[3])
                rect[3] = point.y;
        }

    }

    @Override
    public void _deallocateClass() {
        // The flag stops a second entry while the texture, pivot and superclass are being
        // released.
        if(deallocating) return;
        deallocating =true;
        if (texture != null) texture.dispose();
        texture = null;

        if(pivot!=null)pivot.release();
        pivot=null;
        super._deallocateClass();
        deallocating =false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Rect id 1001 is tested against the tight rotated box, shifted by parallax from
        // CameraController; other rects use the widened culling box.
        if (rect.id == 1001) {
            float xVal = (CameraController.getX() - position.x) * ((lockX) ? 0 : parallaxFactor);
            float yVal = (CameraController.getY() - position.y) * ((lockY) ? 0 : parallaxFactor);

            float left = position.x + xVal + leftOffset;
            float right = position.x + xVal + rightOffset;
            float top = position.y + yVal + topOffset;
            float bottom = position.y + yVal + bottomOffset;
            return (left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top);
        }

        return shouldUpdateObject(rect);
    }

    @Override
    public void animationEvent(int animationIndex, float normalizedTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Shifts the debug outline by the same parallax offset as the image, so the lines match
        // where it is drawn.
        float xVal = (PolygonMap.updateRect.getCameraX() - position.x) * ((lockX) ? 0 : parallaxFactor);
        float yVal = (PolygonMap.updateRect.getCameraY() - position.y) * ((lockY) ? 0 : parallaxFactor);

        if (Debug.showGrid) {
            Bitmap.drawLine(polygonSpriteBatch,  left + xVal - point.x, top + yVal - point.y, left + xVal - point.x, bottom + yVal - point.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch,  right + xVal - point.x, top + yVal - point.y, right + xVal - point.x, bottom + yVal - point.y, 3, 255, 150, 0, 255);

            Bitmap.drawLine(polygonSpriteBatch,  right + xVal - point.x, top + yVal - point.y, left + xVal - point.x, top + yVal - point.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(polygonSpriteBatch,  right + xVal - point.x, bottom + yVal - point.y, left + xVal - point.x, bottom + yVal - point.y, 3, 0, 0, 255, 255);
        }

    }

    @Override
    public float getBottomWithParallax() {
        // The four parallax getters shift the widened culling box, not the tight box, by the
        // camera offset from PolygonMap.updateRect.
        float yVal = (PolygonMap.updateRect.getCameraY() - this.position.y) * ((lockY) ? 0 : parallaxFactor);

        return bottom + yVal;
    }

    @Override
    public float getLeftWithParallax() {
        float xVal = (PolygonMap.updateRect.getCameraX() - this.position.x) * ((lockX) ? 0 : parallaxFactor);

        return left + xVal;
    }

    @Override
    public float getRightWithParallax() {
        float xVal = (PolygonMap.updateRect.getCameraX() - this.position.x) * ((lockX) ? 0 : parallaxFactor);

        return right + xVal;
    }

    @Override
    public float getTopWithParallax() {
        float yVal = (PolygonMap.updateRect.getCameraY() - this.position.y) * ((lockY) ? 0 : parallaxFactor);

        return top + yVal;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        String hideCondition = entityMapInfo.attributes.get("hideCondition");
        // Runs here rather than in the constructor, so feetBone and drawOrderOffset set before
        // this point count.
        setDrawOrderAccToBottom();
        // Any DecorationImage with shadow in its name within 100 units (squared distance at most
        // 10000) stops painting.
        if(isChair){
            ArrayList<GameEntity> list=PolygonMap.getInstance().entities;
            for(int i=0;i<list.size();i++){
                GameEntity e=list.get(i);
                if(e instanceof DecorationImage && e.name.toLowerCase().contains("shadow")){
                    if(Utility.pointSquaredDistance(this.position,e.position)<=10000){
                        ((DecorationImage) e).coveredByShadow=true;
                    }
                }
            }
        }
        // Comma-separated entity names; each one that resolves to a CafeChef gets this image, and
        // missing or other names are ignored.
        String co=entityMapInfo.attributes.get("belongsTo");
        if(co!=null){
            String[] list=co.split(",");
            for(int i=0;i<list.length;i++){
                String name=list[i];
                GameEntity e= (GameEntity) PolygonMap.entityMap.get(name);
                if(e instanceof CafeChef){
                    ((CafeChef) e).setDecoration(this);
                }
            }
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Widened box plus the parallax shift against the rect's own camera, so deep layers stay
        // in the update set longer.
        float xVal = (rect.getCameraX() - position.x) * ((lockX) ? 0 : parallaxFactor);
        float yVal = (rect.getCameraY() - position.y) * ((lockY) ? 0 : parallaxFactor);

        return (left + xVal < rect.right && right + xVal > rect.left && top + yVal < rect.bottom && bottom + yVal > rect.top);
    }

    @Override
    public void update() {
        if(bone!=null) position.set(bone.getWorldX(), bone.getWorldY());
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        this.updateObjectBounds();

    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
        // Rebuilds an unrotated box from the current position and scale; unlike the constructor,
        // growth here applies to both axes whatever lockX and lockY are.
        left= baseLeft= position.x - (width / 2) * Math.abs(getScaleX());
        right= baseRight=position.x + (width / 2) * Math.abs(getScaleX());
        top= baseTop=position.y - (height / 2) * Math.abs(getScaleY());
        bottom= baseBottom=position.y + (height / 2) * Math.abs(getScaleY());

        if(Math.abs(entityMapInfo.position[2])<= 1000) {
            float extraX = (GameManager.screenWidth * 2.2f + this.width) * (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])));
            this.left -= extraX / 2;
            this.right += extraX / 2;
            float extraY = (GameManager.screenHeight * 2.2f + this.height) * (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])));
            this.top -= extraY / 2;
            this.bottom += extraY / 2;
        }
    }

    public void drawImage(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Parallax here uses CameraController directly, while the bounds getters use
        // PolygonMap.updateRect.
        float xVal = (CameraController.getX() - position.x) * ((lockX) ? 0 : parallaxFactor);
        float yVal = (CameraController.getY() - position.y) * ((lockY) ? 0 : parallaxFactor);

        // Debug transparency forces alpha 100 and overrides any evening or night fade.
        int alpha = (Debug.decorationTransparent)? 100 : (int)(tintColor.a * 255);
        // The texture is placed by its unscaled top-left corner, centred on position; point is the
        // render offset.
        Bitmap.drawBitmapFull(polygonSpriteBatch, texture, position.x - (this.width / 2) - point.x + xVal, position.y - (height / 2) - point.y + yVal,
                -1, -1, -1, -1,
                (int)(tintColor.r * 255), (int)(tintColor.g * 255), (int)(tintColor.b * 255), alpha,
                pivot.x, pivot.y, rotation, getScaleX(), getScaleY());
        drawBounds(polygonSpriteBatch,point);

        // Recorded in world coordinates without the render offset, so playback can map it to
        // screen itself.
        RIGamePlayRecorder.recordBitmap(texture, position.x - (this.width / 2) + xVal, position.y - (height / 2) + yVal, getScaleX(), getScaleY(), rotation, pivot.x, pivot.y);
    }

    @Override
    public void onExternalEvent(int event, GameEntity entity) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String event, String value) {
        if (event.equalsIgnoreCase("visible")) {
            visible = value.equalsIgnoreCase("true");
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if(bone!=null){
            position.set(bone.getWorldX(), bone.getWorldY());
        }

        // Chairs and shadow-covered images return before the fade, so their alpha never advances.
        if(isChair ||coveredByShadow) return;

        if(ViewOptimization.stopDecoImage) return;


        // Fade runs before the visibility check, so hidden tagged images keep fading in; at 0.005
        // per call, a full fade from 0 takes about 200 frames if moveTowards steps by at most that
        // speed.
        if ((isEvening || isNight) && com.taltavik.newgameproject.ScoreManager.isFeatureEnabled()) {
            float placeHolderInt = ScoreManager.getPlaceholderInt();
            float placeHolderFloat = com.taltavik.newgameproject.ScoreManager.getPlaceholderFloat();
            float temp = placeHolderInt / placeHolderFloat;

            if (isEvening && temp > 0.3f) tintColor.a = Utility.moveTowards(tintColor.a, 1.0f, eveningTintSpeed);
            if (isNight && temp > 0.6f) tintColor.a = Utility.moveTowards(tintColor.a, 1.0f, nightTintSpeed);
        }

        if(!visible ||hide)return;

        drawImage(polygonSpriteBatch, point);

    }

    @Override
    public void paintPlayback(PolygonSpriteBatch polygonSpriteBatch,
                              Point renderOffset,
                              float playbackFrame,
                              RIRecordPlayer recordPlaybackHandler) {
        if(bone!=null){
            position.set(bone.getWorldX(), bone.getWorldY());
        }

        if(isChair ||coveredByShadow) return;
        if (ViewOptimization.stopDecoImage)
            return;

        if ((isEvening || isNight) && ScoreManager.isFeatureEnabled()) {
            float placeHolderInt = ScoreManager.getPlaceholderInt();
            float placeHolderFloat = ScoreManager.getPlaceholderFloat();
            float temp = placeHolderInt / placeHolderFloat;

            if (isEvening && temp > 0.3f) tintColor.a = Utility.moveTowards(tintColor.a, 1.0f, eveningTintSpeed);
            if (isNight && temp > 0.6f) tintColor.a = Utility.moveTowards(tintColor.a, 1.0f, nightTintSpeed);
        }

        if(!visible  ||hide)return;

        // parallax effect
        float xVal = (renderOffset.x - position.x) * ((lockX) ? 0 : parallaxFactor);
        float yVal = (renderOffset.y - position.y) * ((lockY) ? 0 : parallaxFactor);

        int a = 255;
        if (Debug.decorationTransparent) {
            a = 100;
        } else {
            a = (int) (tintColor.a * 255);
        }

        // World position plus parallax goes through the player's screen mapping; no bounds or
        // recording are drawn here.
        float recordX = recordPlaybackHandler.toScreenX(position.x + xVal);
        float recordY = recordPlaybackHandler.toScreenY(position.y + yVal);

        Bitmap.drawBitmapFull(polygonSpriteBatch,
                texture,
                recordX - (this.width / 2),
                recordY - (height / 2),
                -1,
                -1,
                -1,
                -1,
                (int) (tintColor.r * 255),
                (int) (tintColor.g * 255),
                (int) (tintColor.b * 255), a, pivot.x, pivot.y, rotation, getScaleX(), getScaleY());
    }


    @Override
    public void resetEntity() {

    }

    @Override
    public void setDrawOrderAccToBottom() {
        // Draw order is baseDrawOrder + bottom/1000, so bottom 500 adds 0.5. When feetBone is set
        // its getWorldY() value replaces bottom and drawOrderOffset.
        float tempVal = this.bottom + this.drawOrderOffset;
        Bone bone=feetBone;
        if(bone!=null){
            tempVal=bone.getWorldY();
        }

        this.drawOrder = this.baseDrawOrder + (tempVal / 1000);
    }

}
