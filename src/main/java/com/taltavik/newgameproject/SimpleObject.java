/*
 * A game object with an axis-aligned collision box that either rides along with the camera or
 * drifts by its own velocity. The followCamera attribute decides the mode at construction and
 * registers the object with CameraController. In that mode the object keeps a fixed offset from
 * the camera centre, scaled by how far the view has zoomed since the offset was captured.
 * Otherwise switch events set or clear its velocity, and update moves it each frame.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.CollisionAABB;

public class SimpleObject extends GameObject implements CameraEventListerner {

    /**
     * Overwritten by each constructor call, so only the latest object is reachable through
     * getInstance and _deallocateStatic.
     */
    public static SimpleObject instance;
    public Point initialVelocity;
    public boolean followCamera;
    public float initialViewHeight, initialViewWidth;
    public float offsetX,offsetY;

    public boolean deallocating = false;

    public SimpleObject(SpawnerConfig entityMapInfo){
        super(9999, entityMapInfo);

        velocity = new Point(0,0);
        initialVelocity = new Point(0,0);
        movementSpeed = 0;

        instance=this;

        // A missing attribute defaults to "false", so an object only follows the camera when its
        // spawn attributes ask for it.
        String followCameraS = entityMapInfo.attributes.getOrDefault("followCamera","false");
        followCamera = Boolean.parseBoolean(followCameraS);

        this.collision = new CollisionAABB(this);

        if(followCamera){
            CameraController.addUpdatable(this);
        }
    }

    public static void _deallocateStatic(){
        if(instance != null){
            instance._deallocateClass();
        }
        instance=null;
    }public static void _initStatic(){
        instance=null;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while super._deallocateClass runs, and is cleared again
        // afterwards.
        if(deallocating) return;
        deallocating=true;

        if(initialVelocity!=null)initialVelocity.deallocate();
        initialVelocity=null;

        super._deallocateClass();
        deallocating=false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventID, float count){
        // speedY sets the current vertical speed; initialVelocity.y records the speed only while
        // it is still 0, and removeSpeed zeroes both again.
        if(eventID.equals("speedY")){
            velocity.y = count;
            if(initialVelocity.y==0)
                initialVelocity.y =  count;
        }

        if(eventID.equals("removeSpeed")){
            velocity.reset();
            initialVelocity.reset();
        }
    }

    @Override
    public void updateObjectBounds() {
    }

    /**
     * Zero means "not yet captured", so each is captured once.
     */
    private void initCameraReference(){
        if(initialViewHeight ==0){
            initialViewHeight = CameraController.getViewHeight();
            // The offset is the camera centre minus the object's position at capture time: centre
            // x 400 and position x 300 give offsetX 100.
            offsetY = (CameraController.getCenterY()-position.y );
        }
        if(initialViewWidth==0){
            initialViewWidth = CameraController.getViewWidth();
            offsetX = (CameraController.getCenterX()-position.x);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraDelta) {
        collision.paint(g,cameraDelta);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraDelta) {
        drawPosition(g,cameraDelta);
        drawString(g,"simpleObj:" + (velocity.isZero()? "stopped":"moving"),0,cameraDelta);
    }

    @Override
    public void updateFollowCamera() {
        if(followCamera) {
            // CameraController calls this for registered objects, and it reuses the reference that
            // only update captures. For example, offsetX 100 was captured at view width 800; at
            // width 1600 the factor is 2, so x becomes centreX minus 200.
            float factor = (CameraController.getViewWidth() / initialViewWidth);
            float offset = offsetX *factor;
            if(position==null)position= new Point();
            position.x = CameraController.getCenterX()-offset;

            factor = (CameraController.getViewHeight() / initialViewHeight);
            offset = offsetY *factor;
            position.y = CameraController.getCenterY()-offset;

            // The bounds are a fixed 100 by 100 box around the new position.
            top = position.y-50;
            bottom = position.y+50;
            left = position.x-50;
            right = position.x+50;
        }
    }

    @Override
    public void update() {
        if(followCamera){
            // While the camera is locked, the object keeps its last position and the reference
            // capture also waits.
            if(!CameraController.isLocked()) {
                initCameraReference();

                float factor = (CameraController.getViewWidth() / initialViewWidth);
                float offset = offsetX *factor;
                position.x = CameraController.getCenterX()-offset;

                factor = (CameraController.getViewHeight() / initialViewHeight);
                offset = offsetY *factor;
                position.y = CameraController.getCenterY()-offset;
            }
        }else {
            // Velocity is scaled by deltaTime: velocity.y 200 with deltaTime 0.016 moves the
            // object 3.2.
            position.x += velocity.x * deltaTime;
            position.y += velocity.y * deltaTime;
        }

        // The collision box is updated after the position changes, in either mode.
        this.collision.update();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int boneIndex, float onScr, String eventId) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public void onDestroy() {

    }

    public static SimpleObject getInstance(){
        return instance;
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Both checks always return true, so the object is updated and drawn regardless of the camera
     * rectangle.
     */
    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect) {
        return true;
    }
}
