package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * A PATH object of the map: a polyline of world points that an entity walks. Each entity gets its
 * own copy (new PathWay(path)) that remembers the point it heads for and the walking direction.
 * getNextVelocity gives the unit step towards that point and moves on to the next one when it is
 * reached; at the end the path loops (pathType 0), turns back (1) or stops and tells the owner
 * onPathEndReached (2).
 */
public class PathWay {
    public String name;
    public GameEntity owner;
    /** The points in world units. */
    public Point[] points;
    public DictionaryKeyValue attributes;
    public int targetIndex;
    /** 1 walks towards higher indices, -1 towards lower. */
    public int direction = 1;
    public boolean finished;

    /** From the map entry: name, position, vertices ("(x,y),(x,y)...") and attributes. */
    public PathWay(DictionaryKeyValue entityData) {
        name = (String) entityData.get("name");
        float[] position = Utility.parseFloatArray((String) entityData.get("position"));
        float[][] vertices = Utility.parseFloatMatrix(Utility.splitBy((String) entityData.get("vertices"), "),("));
        points = new Point[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            points[i] = new Point(position[0] + vertices[i][0], position[1] + vertices[i][1]);
        }
        String attr = (String) entityData.get("attributes");
        attributes = attr == null || attr.length() == 0 ? new DictionaryKeyValue()
                : Utility.parseKeyValues(Utility.splitBy(attr, ";"), "=");
    }

    /** A copy for one walker; the points are shared. */
    public PathWay(PathWay other) {
        name = other.name;
        points = other.points;
        attributes = other.attributes;
        direction = other.direction;
    }

    /** Whether the box around the path's points overlaps the given edges (edges touching do not count). */
    public boolean overlaps(float left, float right, float top, float bottom) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Point p : points) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        return minX < right && maxX > left && minY < bottom && maxY > top;
    }

    public void setOwner(GameEntity owner) {
        this.owner = owner;
    }

    /**
     * The entity starts walking towards point index; -1 picks the point nearest to it.
     */
    public void attach(GameEntity entity, int index) {
        owner = entity;
        finished = false;
        if (index < 0) {
            float best = Float.MAX_VALUE;
            index = 0;
            for (int i = 0; i < points.length; i++) {
                float dx = points[i].x - entity.position.x, dy = points[i].y - entity.position.y;
                float d = dx * dx + dy * dy;
                if (d < best) {
                    best = d;
                    index = i;
                }
            }
        }
        targetIndex = Math.min(index, points.length - 1);
    }

    public void attachEntity(GameEntity entity, int index) {
        attach(entity, index);
    }

    /** Back to the first point, walking forwards. */
    public void resetPath() {
        targetIndex = 0;
        direction = 1;
        finished = false;
    }

    /** "reverse" turns the walker around, "forward"/"1" and "backward"/"-1" set the direction. */
    public void changeDirection(String value) {
        if (value.equalsIgnoreCase("forward") || value.equals("1")) {
            direction = 1;
        } else if (value.equalsIgnoreCase("backward") || value.equals("-1")) {
            direction = -1;
        } else {
            direction = -direction;
        }
        targetIndex = Math.max(0, Math.min(points.length - 1, targetIndex + direction));
        finished = false;
    }

    /**
     * The unit direction from position to the target point, in velocity (which is returned).
     * When the target is within one step (speed), the next point becomes the target.
     */
    public Point getNextVelocity(Point position, Point velocity, float speed, int pathType) {
        if (velocity == null) velocity = new Point();
        if (finished || points.length == 0) {
            velocity.set(0, 0);
            return velocity;
        }
        Point target = points[targetIndex];
        float dx = target.x - position.x, dy = target.y - position.y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        if (dist <= Math.max(speed, 0.0001f)) {
            int next = targetIndex + direction;
            if (next < 0 || next >= points.length) {
                if (pathType == 0) {
                    next = direction > 0 ? 0 : points.length - 1;
                } else if (pathType == 1) {
                    direction = -direction;
                    next = Math.max(0, Math.min(points.length - 1, targetIndex + direction));
                } else {
                    finished = true;
                    velocity.set(speed == 0 ? 0 : dx / speed, speed == 0 ? 0 : dy / speed);
                    if (owner != null) owner.onPathEndReached();
                    return velocity;
                }
            }
            targetIndex = next;
            // The step goes exactly to the reached point; the next call heads for the new one.
            velocity.set(speed == 0 ? 0 : dx / speed, speed == 0 ? 0 : dy / speed);
            return velocity;
        }
        velocity.set(dx / dist, dy / dist);
        return velocity;
    }

    /** Adds the path's points to list. */
    public void collectPoints(ArrayList list) {
        for (int i = 0; i < points.length; i++) list.add(points[i]);
    }

    public void drawDebug(PolygonSpriteBatch batch, Point cameraPoint) {
        for (int i = 0; i + 1 < points.length; i++) {
            Bitmap.drawLine(batch, points[i].x, points[i].y, points[i + 1].x, points[i + 1].y, 2, 255, 255, 0, 255, cameraPoint);
        }
    }

    public void deallocate() {
        owner = null;
    }

    /**
     * Gives each entity whose map attributes name a path ("path=name") its copy of that path.
     */
    public static void assignPaths(DictionaryKeyValue paths, ArrayList entities) {
        if (paths == null) return;
        for (int i = 0; i < entities.size(); i++) {
            GameEntity entity = (GameEntity) entities.get(i);
            if (entity.entityMapInfo == null || entity.entityMapInfo.attributes == null) continue;
            String pathName = entity.entityMapInfo.attributes.get("path");
            if (pathName != null && paths.get(pathName) != null) {
                entity.assignPath((PathWay) paths.get(pathName));
            }
        }
    }

    /**
     * After the map is built: every path whose attributes name an owner ("belongsTo=entity") is
     * given to that entity, then the entities' own "path" attributes are applied.
     */
    public static void initPaths(DictionaryKeyValue paths) {
        if (paths == null || PolygonMap.entityMap == null) return;
        Iterator it = paths.keys();
        while (it.hasNext()) {
            PathWay path = (PathWay) paths.get(it.next());
            String ownerName = (String) path.attributes.get("belongsTo");
            if (ownerName == null) continue;
            String[] names = Utility.splitBy(ownerName, ",");
            for (int i = 0; i < names.length; i++) {
                GameEntity entity = (GameEntity) PolygonMap.entityMap.get(names[i].trim());
                if (entity != null) entity.assignPath(path);
            }
        }
        assignPaths(paths, new ArrayList(PolygonMap.entityMap.valueArray()));
    }

    /** Switches entity to the map path called pathName, starting at index (-1: nearest point). */
    public static void changePath(GameEntity entity, String pathName, int index) {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.paths == null || map.paths.get(pathName) == null) return;
        entity.assignPath((PathWay) map.paths.get(pathName));
        if (index >= 0) entity.pathWay.attach(entity, index);
    }
}
