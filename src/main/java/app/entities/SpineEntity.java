/*
 * Drives one Spine animation placed on the map. createAnimation builds it from map properties.
 * updateAnimation pushes the entity's rotation and horizontal scale into the skeleton before
 * advancing it. paintAnimation draws it shifted by the offsets stored in setAnimationPosition.
 * Bounds are a box centred on the position, sized from the animation when one exists.
 */
package app.entities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.GameObjectData;

/**
 * Plays a Spine skeleton as a single map decoration / effect entity.
 */
public class SpineEntity extends AiProfile {
    public float offsetX;
    public float offsetY;

    public String animationName;
    public Point renderOffset = new Point();
    public boolean overrideEmissionAngle;

    public SpineEntity(GameObjectData entityMapInfo) {
        super(null, entityMapInfo);
        // parseBoolean is true only for "true" in any letter case, so a missing property gives
        // true and any other text gives false.
        overrideEmissionAngle = Boolean.parseBoolean((String) entityMapInfo.properties.getOrDefault("overrideEmissionAngle", "true"));
    }

    @Override
    public void setAnimationPosition(float x, float y, float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.animation.skeleton.setPosition(x, y);
    }

    @Override
    public void updateAnimation() {
        // Rotation goes either into the emission angle or, negated, into the skeleton rotation,
        // never both.
        if (overrideEmissionAngle) {
            this.animation.skeleton.setEmissionAngle(this.rotation);
        } else {
            this.animation.skeleton.setRotation(-this.rotation);
        }
        this.animation.skeleton.setScale(getScaleX());

        this.animation.update();
    }

    @Override
    public void paintAnimation(PolygonSpriteBatch polyBatch, Point cameraDrawPos) {
        // Reuses one Point instead of allocating one per paint, and subtracts the stored offsets
        // from the camera draw position.
        this.renderOffset.set(cameraDrawPos);
        this.renderOffset.x -= this.offsetX;
        this.renderOffset.y -= this.offsetY;

        this.animation.skeleton.paint(polyBatch, renderOffset);
    }

    @Override
    public void initSize() {
        // With no animation yet, both sizes default to 100.
        this.animationWidth = this.animation == null ? 100.0f : this.animation.getWidth();
        this.animationHeight = this.animation == null ? 100.0f : this.animation.getHeight();
    }

    @Override
    public void updateObjectBounds() {
        float width = this.animation == null ? this.animationWidth : this.animation.getWidth();
        float height = this.animation == null ? this.animationHeight : this.animation.getHeight();
        // Centred box scaled per axis: width 200 at scale 0.5 gives left = x - 50 and right = x +
        // 50.
        this.left = this.position.x - (((getScaleX() * width) / 2));
        this.right = this.position.x + ((getScaleX() * width) / 2);
        this.top = this.position.y - (((getScaleY() * height) / 2));
        this.bottom = this.position.y + ((getScaleY() * height) / 2);
    }

    @Override
    public void updateBehavior() {
    }

    @Override
    public void initialize(SkeletonLoader skeletonLoader, GameObjectData entityMapInfo) {

    }

    @Override
    public void createAnimation(SkeletonLoader skeletonLoader) {
        String textureName = resolveTexturePath(entityMapInfo);
        // Falls back to the animation named "default" when the map gives no animToSet.
        this.animationName = (String) entityMapInfo.properties.getOrDefault("animToSet", "default");
        this.animation = new SpineAnimation(textureName, this.animationName, this);
        boolean isLooping = Boolean.parseBoolean((String) entityMapInfo.properties.getOrDefault("soundLooping", "false"));
        this.animation.skeleton.setSoundLooping(isLooping);
        this.animation.skeleton.initSound();
    }

    public final String resolveTexturePath(GameObjectData entityMapInfo) {
        String textureName = (String) entityMapInfo.attributes.get("texture");
        if (entityMapInfo.path == null) {
            return textureName;
        }
        // Character 47 is '/', so the map file's folder is kept. Path "maps/a/map.json", locale
        // "en" and texture "fire" give "maps/a/en/fire/". The path must contain a '/', or
        // substring throws.
        String firstPart = entityMapInfo.path.substring(0, entityMapInfo.path.lastIndexOf(47));
        return firstPart + "/" + MapLoader.getInstance().localeSuffix + "/" + textureName + "/";
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Same rotation and scale step as updateAnimation, but without advancing the animation.
        if (overrideEmissionAngle) {
            this.animation.skeleton.setEmissionAngle(this.rotation);
        } else {
            this.animation.skeleton.setRotation(-this.rotation);
        }
        this.animation.skeleton.setScale(getScaleX());
    }

    @Override
    public void onReset() {
    }
}
