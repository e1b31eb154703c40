/*
 * Draws a beam stretched from a skeleton bone to a cafe table, with connector VFX at its ends. The
 * constructor snapshots both positions and creates the target-end effect; createBoneEffect adds
 * the bone-end effect when called. Each update copies the live bone world position and table
 * position into the effects, then advances them with the beam's animation. paint rotates and
 * stretches the current frame between the two points. Everything is flagged for removal when track
 * 0 completes or GameFlow has no level object.
 */
package tutorial;

import app.flow.GameFlow;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimationBase;
import com.taltavik.gamemanager.AnimationPlayer;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;

public class MagicianLaserEffect extends Entity {

    public int trackIndex;
    public Bone bone;
    public Point targetPosition;
    public Point bonePosition;
    public CafeTable targetObject;
    public CafeTable followTarget;
    public VFX targetEffect;
    public VFX boneEffect;

    public MagicianLaserEffect(int eventId, Bone bone, CafeTable targetObject, int trackIndex) {
        super(1);
        this.trackIndex = trackIndex;
        this.type = eventId;
        // The laser assets are loaded before the animation reads
        // GameAssets.laserMagicianAnimations.
        GameAssets.loadLaserMagician();

        animation = new AnimationPlayer(this);
        animation.loadAnimations(GameAssets.laserMagicianAnimations, 600);
        animation.setAnimation(eventId, true, trackIndex);

        bonePosition = new Point(bone.getWorldX(),bone.getWorldY());
        // Copied into a new Point so that update can overwrite it without moving the table.
        targetPosition = new Point(targetObject.position);

        drawOrder = 999f;
        baseDrawOrder = drawOrder;

        this.bone = bone;
        this.targetObject = targetObject;

        targetEffect = VFX.createVFX(getEffectType(),targetPosition,false,-1,this);

    }

    public void createBoneEffect() {
        boneEffect = VFX.createVFX(getEffectType(),bonePosition,false,-1,this);
    }

    public final int getEffectType() {
        return VFX.LASER_CONNECTOR_MAGICIAN;
    }

    public void setFollowTarget(CafeTable magician) {
        followTarget = magician;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if (trackIndex == 0) {
            // Only track 0 ends the effect; completion on other tracks is ignored.
            setRemove(true);
            if (targetEffect != null) targetEffect.setRemove(true);
            if (boneEffect != null) boneEffect.setRemove(true);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        if (GameFlow.getLevelObject() == null) {
            // Removal is only flagged, and the rest of this update still runs, so bone and
            // targetObject must stay usable.
            setRemove(true);
            if (targetEffect != null) targetEffect.setRemove(true);
            if (boneEffect != null) boneEffect.setRemove(true);
        }

        targetPosition.copyFrom(targetObject.position);
        bonePosition.set(bone.getWorldX(),bone.getWorldY());

        if (targetEffect != null) {
            targetEffect.position.copyFrom(targetPosition);
            targetEffect.update();
        }

        if (boneEffect != null) {
            boneEffect.position.copyFrom(bonePosition);
            boneEffect.update();
        }

        animation.updateFrame();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        // Rotation and length both come from the current bone and target points. The length is
        // divided by scaleX because drawing scales it again: a distance of 300 at scaleX 0.5 gives
        // 600, which is drawn as 300.
        rotation = (float) GameMathUtils.negatedAngleBetween(bonePosition,targetPosition);
        AnimationBase animationBase = animation;
        Bitmap frameBitmap = animationBase.frames[animationBase.currentAnimation][animationBase.currentFrame].bitmap;

        // the laser bitmap is stretched from the bone to the target
        int laserLength = (int)(GameMathUtils.distanceBetween(bonePosition,targetPosition) * (1f/ getScaleX()));

        Bitmap.drawBitmapOffset(spriteBatch,frameBitmap,bonePosition.x,bonePosition.y - frameBitmap.getHeight() / 2f, -1,-1,laserLength,frameBitmap.getHeight(),0,frameBitmap.getHeight() / 2f,rotation,getScaleX(),getScaleY(),cameraPosition);

        // The effects are painted after the beam, so they appear over both of its ends.
        if (targetEffect != null) targetEffect.paint(spriteBatch, cameraPosition);
        if (boneEffect != null) boneEffect.paint(spriteBatch, cameraPosition);
    }
}
