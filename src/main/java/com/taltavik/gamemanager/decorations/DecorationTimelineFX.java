/*
 * Wraps a TimelineFX effect as a map decoration. The constructor reads whether the emission angle
 * is overridden. createAnimation builds a TimelineFXAnimation from a texture folder derived from
 * the spawner config and starts it. The per-frame hooks push rotation and a scale-derived opacity
 * into that animation, and updateAnimation then recomputes the bounds. setPosition stores offsets
 * that paint later subtracts from the camera position, and it needs createAnimation to have run
 * first, because it uses the animation directly.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.newgameproject.SpawnerConfig;

public class DecorationTimelineFX extends DecorationAnimation {

    /**
     * Stored by setPosition and subtracted from the camera position in paint.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Reused on every paint call instead of allocating a new point per frame.
     */
    public Point renderPosition =new Point();
    public String animName;
    public boolean overrideEmissionAngle;
    public DecorationTimelineFX(SpawnerConfig entityMapInfo) {
        super(null, entityMapInfo);
        // A missing attribute defaults to true; any value other than a case-insensitive "true"
        // gives false, as Boolean.parseBoolean does.
        overrideEmissionAngle = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("overrideEmissionAngle", "true"));
    }

    @Override
    public void release() {

    }

    @Override
    public void onInit() {

    }

    @Override
    public void initSkeleton(SkeletonResources skeletonResources, SpawnerConfig entityMapInfo) {

    }

    @Override
    public void createAnimation(SkeletonResources skeletonResources) {
        String texturePath = buildTexturePath(entityMapInfo);
        // A missing animToSet attribute falls back to the animation name "default".
        animName = entityMapInfo.attributes.getOrDefault("animToSet", "default");

        animation=new TimelineFXAnimation(texturePath, animName, this);
        boolean loop = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("soundLooping", "false"));
        ((TimelineFXAnimation) animation).setLooping(loop);
        // The timeline starts playing with its sounds. Looping comes from the "soundLooping"
        // property and defaults to false.
        ((TimelineFXAnimation) animation).resume();
    }

    @Override
    public void updateSize() {
        // Before createAnimation has built the animation, the size falls back to 100 by 100.
        width=animation==null?100:animation.getWidth();
        height=animation==null?100:animation.getHeight();
    }

    @Override
    public void updateAnimation() {
        // The flag decides which setter receives rotation: setScale when it is set, otherwise
        // setRotation with the sign flipped.
        if(overrideEmissionAngle) {
            ((TimelineFXAnimation) animation).setScale(rotation);
        } else {
            ((TimelineFXAnimation) animation).setRotation(-rotation);
        }
        ((TimelineFXAnimation) animation).setOpacity(getScaleX());
        // Bounds are recomputed after the animation state changes, so they follow the current
        // scale.
        updateObjectBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        // Copying into the reused point leaves cameraPos unchanged; for example, camera (100, 50)
        // with offsets (10, 5) draws at (90, 45).
        renderPosition.set(cameraPos);
        renderPosition.x-=offsetX;
        renderPosition.y-=offsetY;
        ((TimelineFXAnimation) animation).draw(polygonSpriteBatch, renderPosition);
    }

    /**
     * Example: mapPath "levels/one/map.json", mapFolder "hd" and texture "smoke" give
     * "levels/one/hd/smoke/"; a non-null mapPath must contain '/', or substring receives -1 and
     * throws.
     */
    public final String buildTexturePath(SpawnerConfig entityMapInfo) {
        // folder of the map file, then the variant folder and the texture name
        String texturePath = (String) entityMapInfo.dataMap.get("texture");

        if(entityMapInfo.mapPath == null)
        {
            // no map file path: use the texture name as it is
            return texturePath;
        }

        String layerPath = entityMapInfo.mapPath.substring(0, entityMapInfo.mapPath.lastIndexOf('/'));
        layerPath += "/" + PolygonMap.getInstance().mapFolder + "/";
        layerPath += texturePath;
        layerPath += "/";

        return layerPath;
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Applies the same angle and opacity sync as updateAnimation, but without the bounds
        // update.
        if(overrideEmissionAngle) {
            ((TimelineFXAnimation) animation).setScale(rotation);
        }
        else
        {
            ((TimelineFXAnimation) animation).setRotation(-rotation);
        }
        ((TimelineFXAnimation) animation).setOpacity(getScaleX());
    }

    @Override
    public void setPosition(float x, float y, float offsetX, float offsetY) {
        // Only the offsets are stored here and take effect in paint, while x and y go straight to
        // the animation.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        ((TimelineFXAnimation) animation).setPosition(x, y);
    }


    @Override
    public void updateObjectBounds() {
        // Falls back to the stored size when there is no animation; for example, position.x 200,
        // width 100 and scaleX 2 give left 100 and right 300.
        float width = animation == null ? this.width : animation.getWidth();
        float height = animation == null ? this.height : animation.getHeight();
        left = position.x - (getScaleX() * width) / 2;
        right = position.x + (getScaleX() * width) / 2;
        top = position.y - (getScaleY() * height) / 2;
        bottom = position.y + (getScaleY() * height) / 2;
    }
}
