/*
 * Draws a textured ribbon that follows an owner entity or a Spine bone. reset places every point
 * on the owner, picks a texture or frame animation and sizes the trail from a TrailConfig. update
 * moves the head to the bone or owner and lays out the following points. With fewer than 10 points
 * it eases each point toward its predecessor; otherwise it reads them from a timed history of past
 * head positions. render then draws one quad per pair of neighbouring points. points holds the
 * centre line, and leftPoints and rightPoints sit width away on either side along x.
 */
package trail;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

import com.taltavik.platform.ArrayList;
import com.taltavik.debug.Debug;

public class TrailRenderer {
    public int width;
    public int alpha;
    public Timer timer;
    /**
     * Each array has 16 entries, so pointCount must not exceed 16.
     */
    public Point[] points;
    public Point[] leftPoints;
    public Point[] rightPoints;
    /**
     * Holds the head position each frame; render also uses it as the origin that quad vertices are
     * relative to.
     */
    public Point tailPosition;
    public Bitmap texture;
    public FrameAnimation effect;
    public float curveStep;
    public float minSegment;
    public int pointCount; //number of points
    public GameEntity owner;
    public Bone bone;

    /**
     * pendingPoints are reusable Point objects that update fills with head positions before
     * appending them to history, which keeps at most pointCount entries.
     */
    public ArrayList pendingPoints;
    public ArrayList history;
    public int headIndex;
    /** How far the trail's effect has run, 0 to 1; the trail test view steps it. */
    public float progress;

    /**
     * Shared by every renderer: each quad is filled and drawn before the next one overwrites it,
     * so two renderers must not render at the same time.
     */
    public static final float[] VERTICES = new float[20];
    /**
     * Vertices are ordered left i, left i+1, right i+1, right i, so the quad splits into triangles
     * 0-1-3 and 3-1-2.
     */
    public static final short[] QUAD_INDICES = new short[]{0, 1, 3, 3, 1, 2};

    public TrailRenderer() {
        headIndex = 0;
        timer = new Timer(0.01f);
        width = 8;
        minSegment = 0.01f;
        curveStep = 0.2f;
        pointCount = 5;
        alpha = 255;
        tailPosition = new Point();

        points = new Point[16];
        leftPoints = new Point[16];
        rightPoints = new Point[16];

        for (int i = 0; i < points.length; i++) {
            points[i] = new Point(0, 0);
            leftPoints[i] = new Point(0, 0);
            rightPoints[i] = new Point(0, 0);
        }

        history = new ArrayList();
        pendingPoints = new ArrayList();
    }

    /**
     * A released renderer must not be reset, updated or drawn again, since those use the nulled
     * arrays.
     */
    public void release() {
        tailPosition = null;
        points = null;
        leftPoints = null;
        rightPoints = null;
    }

    public void reset(TrailConfig config, GameEntity owner) {
        timer.start();
        this.bone = config.bone;
        this.owner = owner;
        try {
            // A frame animation registered under the trail name wins. Otherwise the number after
            // "trail" picks a frame image, so "trail1" gives index 0. A non-numeric name, an
            // out-of-range number or a missing pool falls back to frames[0].
            effect = (FrameAnimation) TrailAssets.pool.get(config.trailName);
            if (effect == null){
                texture = TrailAssets.frames[Integer.parseInt(config.trailName.replace("trail", ""))-1];
            } else {
                texture = null;
            }
        } catch (Exception e) {
            texture = TrailAssets.frames[0];
        }
        pointCount = config.type;
        // All 16 points start on the owner, so the first frames do not stretch the ribbon back to
        // where the renderer was last used.
        for (int i = 0; i < points.length; i++) {
                points[i].x = owner.position.x;
                points[i].y = owner.position.y;
                leftPoints[i].x = owner.position.x;
                leftPoints[i].y = owner.position.y;
                rightPoints[i].x = owner.position.x;
                rightPoints[i].y = owner.position.y;
        }
        // A two-point trail eases with the smaller step 0.04.
        if (config.type == 2) {
            curveStep = 0.04f;
        } else {
            curveStep = 0.2f;
        }
        alpha = config.offsetY;
        width = config.offsetX;

        history.clear();

        // The pending Points are rebuilt only when the count changed; otherwise the same objects
        // are reused.
        if (pendingPoints.size() != pointCount) {
            pendingPoints.clear();

            for (int i = 0; i < pointCount; i++) {
                Point point = new Point(0, 0);
                pendingPoints.add(point);
            }
        }
    }

    public void update() {
        if (effect != null){
            effect.update();
        }
        if (pointCount < 10) {
            int width = this.width;
            Point point = tailPosition;
            // A bone, when set, overrides the owner's position as the head.
            if (bone != null) {
                point.x = bone.getWorldX();
                point.y = bone.getWorldY();
            } else {
                point.x = owner.position.x;
                point.y = owner.position.y;
            }

            points[0].x = point.x;
            points[0].y = point.y;
            // Sides are offset on x only; render rotates them to lie across each segment.
            leftPoints[0].x = point.x - width;
            leftPoints[0].y = point.y;
            rightPoints[0].x = point.x + width;
            rightPoints[0].y = point.y;
            // The easing factor falls by minSegment at each point: with curveStep 0.2 and
            // minSegment 0.01, points 1 to 4 of a five-point trail use factors 0.19, 0.18, 0.17
            // and 0.16.
            float curveDistance = curveStep;
            float distance = minSegment;
            for (int i = 1; i < pointCount; i++) {
                curveDistance = curveDistance - distance;
                points[i].x = Utility.lerp(points[i].x, points[i - 1].x, curveDistance);
                points[i].y = Utility.lerp(points[i].y, points[i - 1].y, curveDistance);
                leftPoints[i].x = points[i].x - width;
                leftPoints[i].y = points[i].y;
                rightPoints[i].x = points[i].x + width;
                rightPoints[i].y = points[i].y;
            }
        } else {
            int width = this.width;
            Point point = tailPosition;
            if (bone != null) {
                point.x = bone.getWorldX();
                point.y = bone.getWorldY();
            } else {
                point.x = owner.position.x;
                point.y = owner.position.y;
            }

            // Samples are taken only when the timer ticks; between ticks the head comes from the
            // newest sample, so the ribbon keeps its last shape.
            if (timer.tickFrame()) {
                Point p = (Point) pendingPoints.get(headIndex % pendingPoints.size());
                p.x = point.x;
                p.y = point.y;
                history.add(p);
                headIndex++;

                // History is capped at pointCount by dropping the oldest sample.
                if (history.size() > pointCount) {
                    history.remove(0);
                }

                if (headIndex >= history.size() - 1) {
                    headIndex = 0;
                }
            }

            if (history.count() > 0) {
                Point head = (Point) history.get(history.count() - 1);
                tailPosition.x = head.x;
                tailPosition.y = head.y;
                points[0].x = tailPosition.x;
                points[0].y = tailPosition.y;
                leftPoints[0].x = points[0].x - width;
                leftPoints[0].y = points[0].y;
                rightPoints[0].x = points[0].x + width;
                rightPoints[0].y = points[0].y;
            }

            int pidx = 1;
            // Older samples fill points 1 onward, newest first; points beyond the history length
            // keep their earlier values.
            for (int i = history.count() - 2; i >= 0; i--) {
                points[pidx].x = ((Point) history.get(i)).x;
                points[pidx].y = ((Point) history.get(i)).y;
                leftPoints[pidx].x = points[pidx].x - width;
                leftPoints[pidx].y = points[pidx].y;
                rightPoints[pidx].x = points[pidx].x + width;
                rightPoints[pidx].y = points[pidx].y;
                pidx++;
            }
        }
    }

    /**
     * Each segment from points[i] to points[i+1] becomes one quad whose sides are rotated by the
     * segment angle plus 90, with that same angle used at both ends.
     */
    public void render(PolygonSpriteBatch polygonSpriteBatch, Point trail_entity_offset) {
        // In debug mode, each segment's rotated cross line and its centre line are drawn as green
        // lines before the meshes.
        if (Debug.enabled) {
            for (int i = 0; i < pointCount - 1; i++) {

                float angle = (float) Utility.angleBetweenPoints(this.points[i], this.points[i + 1]);

                angle += 90;

                //Rotate the left side of the segment.
                float sin1 = Utility.rotatedX(this.points[i].x, this.points[i].y, this.leftPoints[i].x, this.leftPoints[i].y, angle);
                float sin2 = Utility.rotatedY(this.points[i].x, this.points[i].y, this.leftPoints[i].x, this.leftPoints[i].y, angle);

                //Rotate the right side of the segment.
                float cos1 = Utility.rotatedX(this.points[i].x, this.points[i].y, this.rightPoints[i].x, this.rightPoints[i].y, angle);
                float cos2 = Utility.rotatedY(this.points[i].x, this.points[i].y, this.rightPoints[i].x, this.rightPoints[i].y, angle);

                Bitmap.drawLine(polygonSpriteBatch, sin1 - trail_entity_offset.x, sin2 - trail_entity_offset.y, cos1 - trail_entity_offset.x, cos2 - trail_entity_offset.y, 5, 0, 255, 0, 255);

                Bitmap.drawLine(polygonSpriteBatch, this.points[i].x - trail_entity_offset.x, this.points[i].y - trail_entity_offset.y, this.points[i + 1].x - trail_entity_offset.x, this.points[i + 1].y - trail_entity_offset.y, 5, 0, 255, 0, 255);

            }

        }

        float color = Color.WHITE.toFloatBits();
        for (int i = 0; i < pointCount - 1; i++) {
            float angle = (float) Utility.angleBetweenPoints(this.points[i], this.points[i+1]);

            angle +=90;

            // Vertex positions are relative to tailPosition, which is passed, with the map offset
            // removed, as the draw position.
            VERTICES[0] = Utility.rotatedX(this.points[i].x,this.points[i].y,  this.leftPoints[i].x,this.leftPoints[i].y, angle) - this.tailPosition.x;
            VERTICES[1] = Utility.rotatedY(this.points[i].x,this.points[i].y,  this.leftPoints[i].x,this.leftPoints[i].y, angle) - this.tailPosition.y;
            VERTICES[2] = color;
            // u runs along the trail as i/(pointCount-1), so a five-point trail gives 0, 0.25,
            // 0.5, 0.75 and 1; v is 0 on the left and 1 on the right.
            VERTICES[3] = (1f/(pointCount -1)) * i;
            VERTICES[4] = 0;

            VERTICES[5] = Utility.rotatedX(this.points[i+1].x,this.points[i+1].y,  this.leftPoints[i+1].x,this.leftPoints[i+1].y, angle) - this.tailPosition.x;
            VERTICES[6] = Utility.rotatedY(this.points[i+1].x,this.points[i+1].y,  this.leftPoints[i+1].x,this.leftPoints[i+1].y, angle) - this.tailPosition.y;
            VERTICES[7] = color;
            VERTICES[8] = (1f/(pointCount -1)) * (i+1);
            VERTICES[9] = 0;

            VERTICES[10] = Utility.rotatedX(this.points[i+1].x,this.points[i+1].y,  this.rightPoints[i+1].x,this.rightPoints[i+1].y, angle) - this.tailPosition.x;
            VERTICES[11] = Utility.rotatedY(this.points[i+1].x,this.points[i+1].y,  this.rightPoints[i+1].x,this.rightPoints[i+1].y, angle) - this.tailPosition.y;
            VERTICES[12] = color;
            VERTICES[13] = (1f/(pointCount -1)) * (i+1);
            VERTICES[14] = 1f;

            VERTICES[15] = Utility.rotatedX(this.points[i].x,this.points[i].y,  this.rightPoints[i].x,this.rightPoints[i].y, angle) - this.tailPosition.x;
            VERTICES[16] = Utility.rotatedY(this.points[i].x,this.points[i].y,  this.rightPoints[i].x,this.rightPoints[i].y, angle) - this.tailPosition.y;
            VERTICES[17] = color;
            VERTICES[18] = (1f/(pointCount -1)) * i;
            VERTICES[19] = 1f;

            if (texture != null) {
                Bitmap.drawMeshWithDebug(polygonSpriteBatch, VERTICES, this.tailPosition.x - trail_entity_offset.x, this.tailPosition.y - trail_entity_offset.y, 0, 0, 1, 1, QUAD_INDICES, texture, 255, 255, 255, this.alpha);
            } else {
                // Without a texture, the current frame image of the effect animation is drawn.
                Bitmap.drawMeshWithDebug(polygonSpriteBatch, VERTICES, this.tailPosition.x - trail_entity_offset.x, this.tailPosition.y - trail_entity_offset.y, 0, 0, 1, 1, QUAD_INDICES, effect.frames[effect.currentAnimation][effect.currentFrame].image, 255, 255, 255, this.alpha);
            }
        }
    }
}
