/*
 * Defines a polygon collider whose vertices are kept relative to a world offset, together with
 * cached world-space bounds that let most tests reject early. The collider's name and property map
 * set its behaviour flags when it is built. setPosition, moveBy, setRotation and updateBounds keep
 * the offset, pivot, vertices and bounds in step, and moveBy also re-registers the shape in the
 * map grid. collidesWith picks a test based on which representation the other Collision carries,
 * combining edge-crossing checks with point containment. Static helpers hand loaded colliders to
 * their owning entities and reshape one collider chosen by its position relative to the camera
 * centre.
 */
package collision;

import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.debug.Debug;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Coordinates follow one convention throughout: a vertex's world position is vertex plus offset,
 * while minX, maxX, minY and maxY are already in world space.
 */
public class ColliderShape extends Collision {

    /**
     * Each flag is a distinct power of two, so several can be OR-ed into the flags field and
     * tested with a bit mask. For example, FLAG_IGNORE_ENEMY is 16 and FLAG_IGNORE_PLAYER is 32,
     * so a shape that ignores both has flags & 48 equal to 48.
     */
    public static final int FLAG_DEATH = (int) Math.pow(2, 0);
    public static final int FLAG_IGNORE_PLAYER_BULLETS = (int) Math.pow(2, 1);
    public static final int FLAG_HURT = (int) Math.pow(2, 2);
    public static final int FLAG_POLY = (int) Math.pow(2, 3);
    public static final int FLAG_IGNORE_ENEMY = (int) Math.pow(2, 4);
    public static final int FLAG_IGNORE_PLAYER = (int) Math.pow(2, 5);
    public static final int FLAG_IGNORE_SHADOW = (int) Math.pow(2, 6);
    public static final int FLAG_DONT_PATROL = (int) Math.pow(2, 7);
    public static final int FLAG_IGNORE_ENEMY_SIDE = (int) Math.pow(2, 8);
    public static final int FLAG_BIT_9 = (int) Math.pow(2, 9);
    public static final int FLAG_IGNORE_BULLETS = (int) Math.pow(2, 10);
    public static final int FLAG_HURT_NO_COLLISION = (int) Math.pow(2, 11);
    public static final int FLAG_IGNORE_ENEMY_BULLETS = (int) Math.pow(2, 12);
    public static final int FLAG_KILL_VFX = (int) Math.pow(2, 13);
    public static final int FLAG_IGNORE_POWER_UPS = (int) Math.pow(2, 14);
    public static final int FLAG_IGNORE_RISING_BULLETS = (int) Math.pow(2, 15);
    /**
     * These are static, so changing them affects every later shiftBottomEdge call on any shape,
     * not just one collider.
     */
    public static float cornerOffsetY = 50.0f;
    public static float cornerOffsetX = 50.0f;
    public float speedX;
    public float speedY;
    /**
     * Grid cell ids that moveBy walks to unregister the shape before it moves, so the array must
     * be non-null before moveBy or translate is called.
     */
    public int[] boundIds;
    public boolean skippable;
    public boolean isPoly;
    public boolean deathCollider;
    public boolean hurtCollider;
    public boolean hurtNoCollisionCollider;
    public boolean ignoresTopAndSideCollision;
    public boolean ignoresTopCollision;
    public boolean ignoresEnemy;
    public boolean ignoresPlayer;
    public boolean ignoresShadow;
    public boolean dontPatrol;
    public boolean ignoresBottom;
    public boolean ignoresBullets;
    public boolean ignoresEnemyBullets;
    public boolean ignoresPowerUps;
    public boolean ignoresRisingBullets;
    public boolean dontSpawn;
    public boolean killVfx;
    public float playerSlidingSpeed;
    /**
     * Bit set built from the FLAG_ constants by applyProperties, alongside the matching boolean
     * fields.
     */
    public int flags;
    public boolean bossOrFishCollider;
    public boolean ignoresOther;
    public boolean forceChaserHammerCollision;
    public boolean obstructsPlayerHandGrenade;
    public boolean obstructsAirStrikeBomb;
    public int damage;
    public DecorationPolygonMoving owner;
    public boolean showTooManySidesWarning;
    /**
     * World-space bounds, set from the constructor arguments and rebuilt by updateBounds and
     * recalculateBounds. containsPointInPolygon, boundsOverlap and segmentCrossesBounds all filter
     * on these before doing any edge work.
     */
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    /**
     * Reused by the collision tests so they can build segment endpoints without allocating. Calls
     * that share them can overwrite one another's values, as collidesWith has to allow for in its
     * box branch.
     */
    public Point scratchPointA = new Point();
    public Point scratchPointB = new Point();
    public Point scratchPointC = new Point();
    public Point scratchPointD = new Point();
    public Point scratchPointE = new Point();
    /**
     * Displacement applied by the most recent setPosition or moveBy call.
     */
    public float deltaX;
    public float deltaY;
    public boolean disposed = false;
    /**
     * World-space points that setPosition moves along with the shape. draw shows them as red dots,
     * and updateBounds empties the list each time it runs.
     */
    public ArrayList extraPoints = new ArrayList();
    public ArrayList drawnPoints;
    /**
     * World position of the shape. It is a shared array reference, and setPosition, moveBy and
     * setRotation write into it in place.
     */
    public float[] offset;
    /**
     * Starts as a copy of the offset. setPosition and moveBy shift it, and setRotation rotates it
     * around an outside point to get the new offset.
     */
    public Point pivot;
    public Point[] vertices;
    /**
     * Unrotated local vertices. updateBounds rotates these into vertices, so edits that must
     * survive rotation have to be written here as well.
     */
    public Point[] originalVertices;
    public float priority;
    public boolean shock;
    public DictionaryKeyValue properties;
    public GameEntity attachedObject;
    public ArrayList tempList;

    /**
     * Order matters here: name and properties must be assigned before applyProperties reads them.
     * The bounds are taken as given rather than computed from vertexPairs, so the caller must pass
     * values that match the vertices.
     */
    public ColliderShape(String name, float[] offset, float[][] vertexPairs, float minX, float maxX, float minY, float maxY, DictionaryKeyValue properties) {
        this.id = nextId++;
        this.name = name;
        this.offset = offset;
        this.pivot = new Point(offset[0], offset[1]);
        // Both arrays get the same length as vertexPairs. Their slots stay null until initVertices
        // fills them at the end of the constructor.
        this.originalVertices = new Point[(this.vertices = new Point[vertexPairs.length]).length];
        this.properties = properties;
        tempList = new ArrayList();
        // With null properties no flags are set, and every behaviour boolean keeps its default of
        // false.
        if (properties != null) {
            applyProperties(properties);
        }
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // Pointing collider at itself makes other shapes take the ColliderShape branch when they
        // call collidesWith with this one.
        this.collider = this;
        // initVertices creates separate Point objects for vertices and originalVertices, so
        // rotating one array never changes the other.
        initVertices(vertexPairs);
    }

    /**
     * Goes through the loaded colliders, looking up each one's owning entity by its "belongsTo"
     * property in PolygonMap.entityMap. Overlap colliders are removed from the list and their
     * vertices are given to a DecorationPolygon. Colliders owned by a DecorationPolygonMoving are
     * attached to it and stay in the list.
     */
    public static void processPlayerOverlaps(ArrayList colliders) {
        for (int ii = 0; ii < colliders.size(); ++ii) {
            ColliderShape shape = (ColliderShape) colliders.get(ii);

            String name = shape.name.toUpperCase();

            String belongsTo = (String) shape.properties.get("belongsTo");
            GameEntity entity = (GameEntity) PolygonMap.entityMap.get(belongsTo);

            Debug.log("Collider: " + name + " belongsTo: " + entity, (short) 1);

            // This match is case-sensitive, unlike the upper-cased name used only in the log line.
            if (shape.name.contains("decoOverlapPlayerCollider")) {
                DecorationPolygon platform = (DecorationPolygon) entity;
                for (int i = 0; i < shape.vertices.length; ++i) {
                    Point v = shape.vertices[i];
                    // Converts each vertex from shape-local to platform-local coordinates, which
                    // is world position minus the platform position. For example, with offset[0] =
                    // 100, platform x = 80 and vertex x = 10, the result is 10 - (80 - 100) = 30,
                    // that is world x 110 minus 80.
                    v.x -= platform.position.x - shape.offset[0];
                    v.y -= platform.position.y - shape.offset[1];
                }
                platform.overlapVertices = shape.vertices;
                // The shape leaves the list and its vertices now belong to the platform. The
                // index steps back so the entry that moves into this slot is visited next.
                colliders.removeValue(shape);
                ii--;
                continue;
            }

            // When the lookup finds nothing, entity is null and the instanceof test fails, so the
            // shape stays unattached.
            if (entity != null && entity instanceof DecorationPolygonMoving) {
                DecorationPolygonMoving pathEntity = (DecorationPolygonMoving) entity;
                pathEntity.attachCollisionPoly(shape);
            }
        }
    }

    /**
     * Does nothing when findActiveCollider finds no match.
     */
    public static void shiftActiveCollider() {
        ColliderShape bottom = findActiveCollider();
        if (bottom != null) {
            bottom.shiftBottomEdge();
        }
    }

    /**
     * Returns the first shape, in collisionPolys order, whose vertices all pass isInsideScreen, or
     * null if no shape does.
     */
    public static ColliderShape findActiveCollider() {
        ArrayList polygons = PolygonMap.getInstance().collisionPolys;
        for (int ii = 0; ii < polygons.size(); ii++) {
            ColliderShape g = (ColliderShape) polygons.get(ii);
            // An empty collision list, or no shape passing the test, falls through to null.
            if (g.isInsideScreen(g.vertices)) return g;
        }
        return null;
    }

    /**
     * Uses the cheap bounds test first and only runs the per-edge test when it passes. The
     * endpoints are copied into scratchPointA and scratchPointB, which overwrites whatever a
     * caller had stored there.
     */
    public boolean intersectsSegment(float ax, float ay, float bx, float by) {
        if (segmentCrossesBounds(ax, ay, bx, by)) {
            scratchPointA.set(ax, ay);
            scratchPointB.set(bx, by);
            return intersectsPolygon(scratchPointA, scratchPointB);
        }
        return false;
    }

    /**
     * Returns true only if every vertex's world position is strictly greater than the camera
     * centre on both x and y, and true for an empty array. A single vertex level with or below the
     * centre on either axis gives false.
     */
    public boolean isInsideScreen(Point[] vertices) {
        float screenOffsetX = CameraController.getCameraCenterX();
        float screenOffsetY = CameraController.getCameraCenterY();

        for (int i = 0; i < vertices.length; i++) {
            Point vertex = vertices[i];
            float worldX = vertex.x + this.offset[0];
            float worldY = vertex.y + this.offset[1];

            if (worldX > screenOffsetX && worldY > screenOffsetY) {
                continue;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Moves the two lowest world-space vertices down by cornerOffsetY and shifts the left one of
     * that pair left by cornerOffsetX. At least two vertices are required. For the square
     * (0,0),(10,0),(10,10),(0,10) at offset (0,0), the result is
     * (-50,-50),(10,-50),(10,10),(0,10).
     */
    public final void shiftBottomEdge() {
        Point lowest, secondLowest;
        ArrayList pts = new ArrayList();
        for (int i = 0; i < this.vertices.length; i++) {
            Point v = this.vertices[i];
            float thisX = v.x + this.offset[0];
            float thisY = v.y + this.offset[1];
            Point pos = new Point(thisX, thisY);
            pts.add(pos);
        }
        // The candidates are world-space copies, so removing them does not touch vertices.
        // lowestPoint keeps the first point on a tie, so equal-height vertices are picked in array
        // order.
        lowest = lowestPoint(pts);
        pts.removeValue(lowest);
        secondLowest = lowestPoint(pts);
        pts.removeValue(secondLowest);

        Point leftMost;
        // When both points share an x value, secondLowest is treated as the left one.
        if (lowest.x < secondLowest.x) {
            leftMost = lowest;
        } else {
            leftMost = secondLowest;
        }
        // Vertices are matched to the chosen points by exact world coordinates, so a duplicate
        // vertex at the same spot is shifted too.
        for (int i = 0; i < this.vertices.length; i++) {
            Point v = this.vertices[i];
            float thisX = v.x + this.offset[0];
            float thisY = v.y + this.offset[1];
            if ((lowest.x == thisX && lowest.y == thisY) ||
                    (secondLowest.x == thisX && secondLowest.y == thisY)) {
                v.y -= cornerOffsetY;
                if (leftMost.x == thisX && leftMost.y == thisY) {
                    v.x -= cornerOffsetX;
                }
            }
        }
        // Copies the edited vertices into originalVertices, so a later updateBounds rotation
        // starts from the reshaped outline instead of undoing it.
        for (int i = 0; i < this.vertices.length; i++) {
            this.originalVertices[i].set(this.vertices[i]);
        }
        // The bounds must be rebuilt because the outline now extends further down, and possibly
        // further left.
        this.recalculateBounds();
    }

    /**
     * Only the first matching name test in the if/else chain applies, so a name containing
     * "deathCollider" never also gets the hurt or poly flags. The property keys that follow are
     * each checked for presence, not value, except the ones that carry a number.
     */
    public final void applyProperties(DictionaryKeyValue properties) {
        if (Utility.containsIgnoreCase(name, "deathCollider")) {
            deathCollider = true;
            ignoresShadow = true;
            flags |= FLAG_DEATH;
            if (Utility.containsIgnoreCase(name, "shock")) {
                shock = true;
            }
        } else if (Utility.containsIgnoreCase(name, "polyCollider")) {
            isPoly = true;
            flags |= FLAG_POLY;
        } else if (Utility.containsIgnoreCase(name, "hurtNoCollisionCollider")) {
            hurtNoCollisionCollider = true;
            flags |= FLAG_HURT_NO_COLLISION;
            // The damage value defaults to "1" when the key is missing. A non-numeric value makes
            // Integer.parseInt throw NumberFormatException out of the constructor.
            damage = Integer.parseInt((String) properties.get("damage", "1"));
            if (Utility.containsIgnoreCase(name, "shock")) {
                shock = true;
            }
        } else if (Utility.containsIgnoreCase(name, "hurtCollider")) {
            hurtCollider = true;
            flags |= FLAG_HURT;
            damage = Integer.parseInt((String) properties.get("damage", "1"));
            if (Utility.containsIgnoreCase(name, "shock")) {
                shock = true;
            }
        } else if (Utility.containsIgnoreCase(name, "bossCollider") || Utility.containsIgnoreCase(name, "fishCollider")) {
            this.bossOrFishCollider = true;
        }
        // Only the presence of each key matters here; a value such as "false" still turns the
        // behaviour on.
        if (this.properties.containsKey("ignoreTopAndSideCollision")) {
            ignoresTopAndSideCollision = true;
        }

        if (this.properties.containsKey("ignoreTopCollision")) {
            ignoresTopCollision = true;
        }

        if (this.properties.containsKey("ignoreEnemy")) {
            ignoresEnemy = true;
            flags |= FLAG_IGNORE_ENEMY;
        }
        if (this.properties.containsKey("ignorePlayerBullets")) {
            flags |= FLAG_IGNORE_PLAYER_BULLETS;
        }
        if (this.properties.containsKey("forceChaserHammerCollision")) {
            forceChaserHammerCollision = true;
        }
        if (this.properties.containsKey("obstructAirStrikeBomb")) {
            obstructsAirStrikeBomb = true;
        }

        if (this.properties.containsKey("obstructPlayerHandGrenade")) {
            obstructsPlayerHandGrenade = true;
        }

        if (this.properties.containsKey("ignorePlayer")) {
            ignoresPlayer = true;
            flags |= FLAG_IGNORE_PLAYER;
        }
        if (this.properties.containsKey("ignoreBullets")) {
            ignoresBullets = true;
            flags |= FLAG_IGNORE_BULLETS;
        }
        if (this.properties.containsKey("ignorePowerUps")) {
            ignoresPowerUps = true;
            flags |= FLAG_IGNORE_POWER_UPS;
        }
        if (this.properties.containsKey("ignoreRisingBullets")) {
            ignoresRisingBullets = true;
            flags |= FLAG_IGNORE_RISING_BULLETS;
        }
        if (this.properties.containsKey("ignoreShadow")) {
            ignoresShadow = true;
            flags |= FLAG_IGNORE_SHADOW;
        }
        if (this.properties.containsKey("dontPatrol")) {
            dontPatrol = true;
            flags |= FLAG_DONT_PATROL;
        }
        if (this.properties.containsKey("ignoreEnemySide")) {
            flags |= FLAG_IGNORE_ENEMY_SIDE;
        }
        if (this.properties.containsKey("priority")) {
            // The "0" default never applies because the key was just checked. A non-numeric value
            // throws NumberFormatException.
            setPriority(Float.parseFloat((String) properties.get("priority", "0")));
        }
        if (this.properties.containsKey("skippable")) {
            skippable = true;
        }
        if (this.properties.containsKey("playerSlidingSpeed")) {
            playerSlidingSpeed = Float.parseFloat((String) this.properties.get("playerSlidingSpeed"));
        }
        if (this.properties.containsKey("ignoreEnemyBullets")) {
            ignoresEnemyBullets = true;
            flags |= FLAG_IGNORE_ENEMY_BULLETS;
        }
        // "killVFX" turns on four ignore behaviours at once, in both the booleans and the bit set.
        // That adds 16 | 32 | 1024 | 4096 | 8192, which equals 13360, to flags.
        if (this.properties.containsKey("killVFX")) {
            killVfx = true;
            ignoresEnemy = true;
            ignoresPlayer = true;
            ignoresBullets = true;
            ignoresEnemyBullets = true;
            flags |= FLAG_IGNORE_ENEMY | FLAG_IGNORE_PLAYER | FLAG_IGNORE_BULLETS | FLAG_IGNORE_ENEMY_BULLETS | FLAG_KILL_VFX;
        }
        if (this.properties.containsKey("dontSpawn")) {
            dontSpawn = true;
        }
    }

    /**
     * Rotates originalVertices about the local origin (the offset) by angle degrees into vertices,
     * then rebuilds the world bounds from the result. At least one vertex is required, since
     * vertex 0 seeds the min and max.
     */
    public void updateBounds(float angle) {
        //rotating original position vertices
        Utility.rotatePointsAboutOrigin(this.originalVertices, angle, this.vertices);

        float cosA = Utility.cosDegrees(angle);
        float sinA = Utility.sinDegrees(angle);

        // Each extra point is replaced by its rotated position, using sine and cosine computed
        // once for all points.
        for (int i = 0, n = extraPoints.size(); i < n; i++) {
            Point position = (Point) extraPoints.get(i);
            float newX = Utility.rotateXWithSinCos(offset[0], offset[1], position.x, position.y, sinA, cosA);
            float newY = Utility.combineCoordinateY(offset[0], offset[1], position.x, position.y, sinA, cosA);
            position.x = newX;
            position.y = newY;
        }
        // The list is emptied on every call, so extra points only exist until the next rotation
        // update.
        extraPoints.clear();
        // Seeding from vertex 0 and looping from index 1 avoids an extra comparison. These locals
        // shadow the fields until they are written back with the offset added.
        float minX = vertices[0].x;
        float maxX = minX;
        float minY = vertices[0].y;
        float maxY = minY;
        for (int i = 1; i < vertices.length; i++) {
            minX = Math.min(minX, vertices[i].x);
            maxX = Math.max(maxX, vertices[i].x);
            minY = Math.min(minY, vertices[i].y);
            maxY = Math.max(maxY, vertices[i].y);
        }
        this.minX = minX + offset[0];
        this.maxX = maxX + offset[0];
        this.minY = minY + offset[1];
        this.maxY = maxY + offset[1];
    }

    /**
     * Rotates this shape's own pivot around the given pivot to get the new offset. this.pivot
     * itself is not changed, so repeated calls with the same inputs give the same offset.
     */
    public void setRotation(Point pivot, float angle) {
        float newX
                = Utility.rotatedX(pivot.x, pivot.y, this.pivot.x, this.pivot.y, angle);
        float newY
                = Utility.rotatedY(pivot.x, pivot.y, this.pivot.x, this.pivot.y, angle);
        // The offset is written in place before updateBounds, which reads it for the world bounds.
        offset[0] = newX;
        offset[1] = newY;
        updateBounds(angle);
    }

    /**
     * Moves the shape to an absolute offset and shifts the pivot, bounds and extra points by the
     * same delta. The grid registration is left as it is, unlike moveBy. Example: going from
     * (100,200) to (130,190) gives dx = 30 and dy = -10.
     */
    public void setPosition(float newX, float newY) {
        float oldX = offset[0];
        float oldY = offset[1];

        this.offset[0] = newX;
        this.offset[1] = newY;

        float dx = newX - oldX;
        float dy = newY - oldY;

        //move the pivot point
        this.pivot.x += dx;
        this.pivot.y += dy;

        //move bounds
        this.minX += dx;
        this.maxX += dx;
        this.minY += dy;
        this.maxY += dy;

        //move points
        for (int i = 0, n = extraPoints.size(); i < n; i++) {
            Point position = (Point) extraPoints.get(i);
            position.x += dx;
            position.y += dy;
        }
        this.deltaX = dx;
        this.deltaY = dy;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    /**
     * Uses the shared PolygonMap instance as the grid owner.
     */
    public void translate(float dx, float dy) {
        this.moveBy(dx, dy, PolygonMap.getInstance());
    }

    /**
     * The shape is unregistered from its old cells before its bounds change and re-added
     * afterwards. Removing the entries relies on boundIds still holding the cells from the
     * previous registration.
     */
    public void moveBy(float dx, float dy, PolygonMap loader) {
        for (int ii = 0; ii < boundIds.length; ii++) {
            loader.grid.getCell(boundIds[ii]).getPolygons().remove(this.id);
        }

        this.offset[0] += dx;
        this.offset[1] += dy;

        //move the pivot point
        this.pivot.x += dx;
        this.pivot.y += dy;

        //move bounds
        this.minX += dx;
        this.maxX += dx;
        this.minY += dy;
        this.maxY += dy;

        this.deltaX = dx;
        this.deltaY = dy;

        // Re-registers the shape using its updated bounds.
        loader.grid.addPolygon(this);
    }

    /**
     * Rebuilds the world bounds from the current vertices. vertices must be non-empty, since index
     * 0 seeds all four values.
     */
    public final void recalculateBounds() {
        this.minX = this.maxX = this.vertices[0].x;
        this.minY = this.maxY = this.vertices[0].y;
        for (int i = 0; i < this.vertices.length; i++) {
            if (this.minX > this.vertices[i].x) {
                this.minX = this.vertices[i].x;
            } else if (this.maxX < this.vertices[i].x) {
                this.maxX = this.vertices[i].x;
            }
            if (this.minY > this.vertices[i].y) {
                this.minY = this.vertices[i].y;
            } else if (this.maxY < this.vertices[i].y) {
                this.maxY = this.vertices[i].y;
            }
        }

        // The bounds found above are local, so the offset is added last to move them into world
        // space.
        this.minX += this.offset[0];
        this.maxX += this.offset[0];
        this.minY += this.offset[1];
        this.maxY += this.offset[1];
    }

    /**
     * Releases the owned points and lists and deallocates the owner and attached object. The
     * disposed flag stops a repeated call while this method runs.
     */
    @Override
    public void dispose() {
        if (disposed) return;
        disposed = true;

        offset = null;
        vertices = null;
        properties = null;
        if (owner != null) {
            // The owning moving decoration is deallocated together with this shape.
            owner._deallocateClass();
        }
        owner = null;
        if (scratchPointA != null) {
            scratchPointA.dispose();
        }
        scratchPointA = null;
        if (scratchPointB != null) {
            scratchPointB.dispose();
        }
        scratchPointB = null;
        if (scratchPointC != null) {
            scratchPointC.dispose();
        }
        scratchPointC = null;
        if (scratchPointD != null) {
            scratchPointD.dispose();
        }
        scratchPointD = null;
        if (scratchPointE != null) {
            scratchPointE.dispose();
        }
        scratchPointE = null;
        originalVertices = null;
        if (pivot != null) {
            pivot.dispose();
        }
        pivot = null;
        if (attachedObject != null) {
            attachedObject._deallocateClass();
        }
        attachedObject = null;
        if (extraPoints != null) {
            for (int i = 0; i < extraPoints.size(); i++) {
                if (extraPoints.get(i) != null) {
                    ((Point) extraPoints.get(i)).dispose();
                }
            }
            extraPoints.clear();
        }
        extraPoints = null;
        if (drawnPoints != null) {
            for (int i = 0; i < drawnPoints.size(); i++) {
                if (drawnPoints.get(i) != null) {
                    ((Point) drawnPoints.get(i)).dispose();
                }
            }
            drawnPoints.clear();
        }
        drawnPoints = null;
        // The base class gets its turn only after this class's own references have been released.
        super.dispose();

        disposed = false;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    @Override
    public float getHeight() {
        return maxY - minY;
    }

    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    /**
     * Width and height come from the cached bounds, so they reflect the last bounds update and not
     * the live vertices.
     */
    @Override
    public float getWidth() {
        return maxX - minX;
    }

    /**
     * Picks a test by which representation the other Collision carries, checking in this order:
     * polygon holder, ColliderShape, bounding box, compound. Each test first looks for any
     * crossing edges, then checks whether one shape holds a corner of the other, which catches
     * full containment with no crossings.
     */
    @Override
    public boolean collidesWith(Collision other) {
        // The polygons are flat arrays of alternating x and y values in world coordinates.
        if (other.polygonHolder != null) {//poly collider
            Array<FloatArray> p = other.polygonHolder.polygons.getPolygons();
            // checking for overlap of points of each poly with rectangle edge lines
            int rectCounter = vertices.length;
            for (int i = 0; i < p.size; i++) {//loop through each poly
                FloatArray fa = p.get(i);
                for (int j = 0; j < rectCounter; j++) {//loop through all rectangle lines
                    // Edge j runs from vertex j to vertex j+1, and the modulo closes the outline
                    // from the last vertex back to the first.
                    scratchPointA.x = vertices[j].x + offset[0];
                    scratchPointA.y = vertices[j].y + offset[1];
                    scratchPointB.x = vertices[(j + 1) % rectCounter].x + offset[0];
                    scratchPointB.y = vertices[(j + 1) % rectCounter].y + offset[1];

                    // k moves in steps of two because each point takes two slots. (k + 2) %
                    // fa.size wraps the last point back to the first, so each polygon is treated
                    // as closed.
                    for (int k = 0; k < fa.size; k += 2) {//loop through each poly line
                        scratchPointC.x = fa.get(k);
                        scratchPointC.y = fa.get(k + 1);
                        scratchPointD.x = fa.get((k + 2) % fa.size);
                        scratchPointD.y = fa.get((k + 3) % fa.size);

                        if (Utility.segmentsIntersect(scratchPointA, scratchPointB, scratchPointC, scratchPointD)) {
                            return true;
                        }
                    }
                }
            }
            // polyShape is fully contained in rectangle shape
            for (int i = 0; i < p.size; i++) {//loop through each poly
                // Only the polygon points are tested inside this shape. A polygon that fully
                // surrounds this shape without any crossing is not found by this branch.
                FloatArray fa = p.get(i);
                for (int j = 0; j < fa.size; j += 2) {//loop through each poly point
                    if (containsPoint(fa.get(j), fa.get(j + 1))) {
                        return true;
                    }
                }
            }

            return false;
        } else if (other.collider != null) {//colliderShape

            // check for each line of this shape against each line of the other
            ColliderShape otherShape = other.collider;
            // A bounds overlap is required before any edge work. It uses strict comparisons, so
            // shapes whose bounds only touch are rejected here.
            if (boundsOverlap(otherShape)) {
                // checking for overlap of points of each poly with rectangle edge lines
                int rectCounter = vertices.length;
                int numPoints = otherShape.vertices.length;

                Point otherVertex;
                for (int i = 0; i < rectCounter; i++) {
                    scratchPointA.x = vertices[i].x + offset[0];
                    scratchPointA.y = vertices[i].y + offset[1];
                    scratchPointB.x = vertices[(i + 1) % rectCounter].x + offset[0];
                    scratchPointB.y = vertices[(i + 1) % rectCounter].y + offset[1];

                    for (int j = 0; j < numPoints; j++) {
                        otherVertex = otherShape.vertices[j];
                        scratchPointC.x = otherVertex.x + otherShape.offset[0];
                        scratchPointC.y = otherVertex.y + otherShape.offset[1];

                        otherVertex = otherShape.vertices[(j + 1) % numPoints];
                        scratchPointD.x = otherVertex.x + otherShape.offset[0];
                        scratchPointD.y = otherVertex.y + otherShape.offset[1];

                        if (Utility.segmentsIntersect(scratchPointA, scratchPointB, scratchPointC, scratchPointD)) {
                            return true;
                        }
                    }
                }
                // Catches the other shape lying wholly inside this one.
                for (int j = 0; j < numPoints; j++) {
                    otherVertex = otherShape.vertices[j];
                    if (containsPoint(otherVertex.x + otherShape.offset[0], otherVertex.y + otherShape.offset[1])) {
                        return true;
                    }
                }
                // Catches this shape lying wholly inside the other one.
                for (int j = 0; j < rectCounter; j++) {
                    if (otherShape.containsPoint(vertices[j].x + offset[0], vertices[j].y + offset[1])) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } else if (other.bounds != null) {
            BoundingBox otherBox = other.bounds;
            // Unlike boundsOverlap, this rejection uses inclusive comparisons, so a box that only
            // touches the bounds goes on to the edge tests.
            if (!(otherBox.minX <= maxX && otherBox.maxX >= minX &&
                    otherBox.minY <= maxY && otherBox.maxY >= minY)) {
                return false;
            }
            // The corners run counter-clockwise from (minX, minY). The four edge tests below are
            // A-B, B-C, C-D and D back to A.
            scratchPointA.set(otherBox.minX, otherBox.minY);
            scratchPointB.set(otherBox.maxX, otherBox.minY);
            scratchPointC.set(otherBox.maxX, otherBox.maxY);
            scratchPointD.set(otherBox.minX, otherBox.maxY);
            if (intersectsSegment(scratchPointA.x, scratchPointA.y, scratchPointB.x, scratchPointB.y)) {
                return true;
            }
            if (intersectsSegment(scratchPointB.x, scratchPointB.y, scratchPointC.x, scratchPointC.y)) {
                return true;
            }
            if (intersectsSegment(scratchPointC.x, scratchPointC.y, scratchPointD.x, scratchPointD.y)) {
                return true;
            }
            // The last edge closes back to the corner using otherBox directly, because the B-C
            // call has already overwritten scratchPointA with corner B.
            if (intersectsSegment(scratchPointD.x, scratchPointD.y, otherBox.minX, otherBox.minY)) {
                return true;
            }
            // The corner tests catch a box that lies wholly inside the polygon with no edge
            // crossings.
            if (containsPoint(otherBox.minX, otherBox.maxY)) {
                return true;
            }
            if (containsPoint(otherBox.minX, otherBox.minY)) {
                return true;
            }
            if (containsPoint(otherBox.maxX, otherBox.maxY)) {
                return true;
            }
            if (containsPoint(otherBox.maxX, otherBox.minY)) {
                return true;
            }
            return false;
        } else if (other.compound != null) {
            return other.collidesWith(this);
        }
        return false;
    }

    /**
     * Delegates to the bounds-filtered polygon test, so points exactly on the bounding box edge
     * count as outside.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        return containsPointInPolygon(x, y);
    }

    /**
     * Draws the debug outline, pivot, warning text and extra points, with everything shifted into
     * screen space by subtracting the camera position. When ignoresPlayer is set, the method
     * returns before drawing anything.
     */
    @Override
    public void draw(PolygonSpriteBatch collisionRendererPolygon, Point cameraPosition) {
        if (ignoresPlayer) {
            return;
        }

        // The outline colour comes from the first flag that matches in this chain. For example, an
        // enemy-ignoring shape is drawn green (0,255,0) even if it is also a death collider.
        if (Debug.drawColliders) {
            if (ignoresEnemy) {
                Bitmap.drawPointsOutline(collisionRendererPolygon, vertices, 2, vertices.length, 0, 255, 0, 255, -cameraPosition.x + offset[0], -cameraPosition.y + offset[1], true);
            } else if (ignoresPlayer) {
                Bitmap.drawPointsOutline(collisionRendererPolygon, vertices, 2, vertices.length, 0, 0, 255, 255, -cameraPosition.x + offset[0], -cameraPosition.y + offset[1], true);
            } else if (deathCollider) {
                Bitmap.drawPointsOutline(collisionRendererPolygon, vertices, 2, vertices.length, 0, 0, 0, 255, -cameraPosition.x + offset[0], -cameraPosition.y + offset[1], true);
            } else if (ignoresBullets) {
                Bitmap.drawPointsOutline(collisionRendererPolygon, vertices, 2, vertices.length, 0, 100, 100, 255, -cameraPosition.x + offset[0], -cameraPosition.y + offset[1], true);
            } else if (hurtCollider) {
                Bitmap.drawPointsOutline(collisionRendererPolygon, vertices, 2, vertices.length, 250, 24, 150, 255, -cameraPosition.x + offset[0], -cameraPosition.y + offset[1], true);
            } else if (hurtNoCollisionCollider) {
                Bitmap.drawPointsOutline(collisionRendererPolygon, vertices, 2, vertices.length, 250, 70, 160, 255, -cameraPosition.x + offset[0], -cameraPosition.y + offset[1], true);
            } else {
                Bitmap.drawPointsOutline(collisionRendererPolygon, vertices, 2, vertices.length, 255, 0, 0, 255, -cameraPosition.x + offset[0], -cameraPosition.y + offset[1], true);
            }
            // The pivot is passed in world coordinates, and the camera position is given to the
            // helper separately.
            Bitmap.drawDotOffset(collisionRendererPolygon, pivot.x, pivot.y, cameraPosition);
        }
        // The text is placed 30 units above the offset in screen space.
        if (Debug.showWarnings && showTooManySidesWarning) {
            Bitmap.drawColoredText(collisionRendererPolygon, "This Collider has too many sides", offset[0]-cameraPosition.x, offset[1]-cameraPosition.y+30, 255, 0, 0, 255);
        }
        // The extra points are drawn even when Debug.drawColliders is off.
        for (int i = 0, n = extraPoints.size(); i < n; i++) {
            Point position = (Point) extraPoints.get(i);
            Bitmap.drawRedDot(collisionRendererPolygon, position.x - cameraPosition.x, position.y - cameraPosition.y);
        }
        drawnPoints = new ArrayList();
    }

    /**
     * The shape follows an attached entity: it moves to the entity's position, then rotates its
     * pivot about that same position by the entity's rotation. No grid registration happens here.
     */
    public void updateFromAttached() {
        if (attachedObject != null) {
            // setPosition runs first so the pivot has been shifted by the move before setRotation
            // rotates it.
            setPosition(
                    attachedObject.position.x,
                    attachedObject.position.y
            );
            setRotation(
                    attachedObject.position,
                    attachedObject.rotation
            );
        }
    }

    /**
     * Quick test for whether the line through a and b passes through the inside of the bounds.
     * Segments whose two endpoints lie past the same side are rejected first. The line is then
     * checked against each side, with strict comparisons, so a crossing exactly at a corner does
     * not count.
     */
    public boolean segmentCrossesBounds(float ax, float ay, float bx, float by) {
        float minX = this.minX;
        float minY = this.minY;
        float maxX = this.maxX;
        float maxY = this.maxY;
        // Example: with bounds 0..10 on both axes, a segment from (-5,5) to (-1,8) lies entirely
        // left of minX and is rejected here.
        if ((ax <= minX && bx <= minX) || (ay <= minY && by <= minY) || (ax >= maxX && bx >= maxX) || (ay >= maxY && by >= maxY)) {
            return false;
        }
        // Continuing with bounds 0..10, a segment from (-5,5) to (15,5) gives m = 0. The line at x
        // = minX is then at y = 5, which is inside (0,10), so the next check returns true.
        float m = (by - ay) / (bx - ax);
        float y = m * (minX - ax) + ay;
        if (y > minY && y < maxY) return true;

        y = m * (maxX - ax) + ay;
        if (y > minY && y < maxY) return true;

        // Inverts the line equation to find where it meets the bottom and top sides.
        float x = (minY - ay) / m + ax;
        if (x > minX && x < maxX) return true;

        x = (maxY - ay) / m + ax;
        if (x > minX && x < maxX) return true;

        return false;
    }

    /**
     * Strict comparisons, so two shapes whose bounds only share an edge do not overlap.
     */
    public final boolean boundsOverlap(ColliderShape other) {
        if (minX < other.maxX && maxX > other.minX &&
                minY < other.maxY && maxY > other.minY) {
            return true;
        }
        return false;
    }

    /**
     * Each vertex row holds x at index 0 and y at index 1. The vertices array must already be
     * sized, which the constructor does.
     */
    public final void initVertices(float[][] vertexPairs) {
        for (int i = 0; i < vertices.length; i++) {
            this.vertices[i] = new Point(vertexPairs[i][0], vertexPairs[i][1]);
            this.originalVertices[i] = new Point(vertexPairs[i][0], vertexPairs[i][1]);
        }
    }

    /**
     * These four methods are interchangeable wrappers around intersectionsAt.
     */
    public float[] getVerticalIntersections(float x) {
        return intersectionsAt(x);
    }

    public float[] getYIntersections(float x) {
        return intersectionsAt(x);
    }

    public float[] getYValuesAt(float x) {
        return intersectionsAt(x);
    }

    public float[] getIntersectionsAtX(float x) {
        return intersectionsAt(x);
    }

    /**
     * Returns the world y values where the vertical line at world x crosses the outline, listed in
     * edge order and not sorted. At most eight crossings are stored, and unused slots hold
     * Float.MAX_VALUE. For the square (0,0),(10,0),(10,10),(0,10) at offset (100,200), x = 105
     * gives {200, 210, MAX...}.
     */
    public float[] intersectionsAt(float x) {
        float[] points = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int cpt = 0;
        int length = vertices.length;
        // i is advanced inside the body by ++i, so the for header has no update clause. The modulo
        // pairs the last vertex with the first.
        for (int i = 0; i < length && cpt < 8; ) {
            Point p1 = vertices[i];
            Point p2 = vertices[++i % vertices.length];
            // An edge counts only if its ends lie strictly on opposite sides of x. Vertical edges,
            // and a vertex lying exactly on x, add no entry.
            if ((p1.x + offset[0] < x && p2.x + offset[0] > x) || (p1.x + offset[0] > x && p2.x + offset[0] < x)) {
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                // Evaluates the edge's line equation at x, working in local coordinates and then
                // adding offset[1] to get world y.
                points[cpt++] = slope * (x - p1.x - offset[0]) + p1.y + offset[1];
            }
        }
        // Reaching eight means further crossings may have been dropped.
        if (cpt == 8) {
            Debug.log(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return points;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Like intersectionsAt, but stores pairs of (world y, edge angle in degrees), up to eight
     * pairs in sixteen slots. The angle is the arctangent of the slope, carrying the slope's sign.
     * For example, a slope of 1 gives 45 and a slope of -1 gives -45.
     */
    public float[] angledIntersections(float x) {
        float[] points = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int cpt = 0;
        int length = vertices.length;
        for (int i = 0; i < length && cpt < 16; ) {
            Point p1 = vertices[i];
            Point p2 = vertices[++i % vertices.length];
            if ((p1.x + offset[0] < x && p2.x + offset[0] > x) || (p1.x + offset[0] > x && p2.x + offset[0] < x)) {
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                points[cpt++] = slope * (x - p1.x - offset[0]) + p1.y + offset[1];
                // The strict x test means crossing edges are never vertical, but an infinite slope
                // would still be recorded as 90 degrees.
                if (Float.isInfinite(slope)) {
                    points[cpt++] = 90;
                } else {
                    points[cpt++] = slope >= 0 ? Utility.atanDegrees(Math.abs(slope)) : -Utility.atanDegrees(Math.abs(slope));
                }
            }
        }
        // Sixteen slots hold eight pairs, which is why the message mentions eight.
        if (cpt == 16) {
            Debug.log(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return points;
    }

    /**
     * The horizontal counterpart of angledIntersections: where the line at height y crosses the
     * edges, as (x, edge angle in degrees) pairs.
     */
    public float[] getHorizontalIntersections(float y) {
        // The sixteen slots start as Float.MAX_VALUE, the same padding the vertical variants use.
        float[] points = new float[16];
        java.util.Arrays.fill(points, Float.MAX_VALUE);
        int cpt = 0;
        for (int i = 0; i < vertices.length && cpt < 16; ) {
            Point p1 = vertices[i];
            Point p2 = vertices[++i % vertices.length];
            if ((p1.y + offset[1] < y && p2.y + offset[1] > y) || (p1.y + offset[1] > y && p2.y + offset[1] < y)) {
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                // Solves for x using the inverse slope. This works because the strict y test
                // excludes horizontal edges, so p2.y - p1.y is never zero. Unlike the vertical
                // variants, nothing is logged when the slots fill up.
                points[cpt++] = (y - p1.y - offset[1]) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x + offset[0];
                // A vertical crossing edge has an infinite slope and is recorded as 90 degrees.
                points[cpt++] = Float.isInfinite(slope) ? 90 : slope >= 0 ? Utility.atanDegrees(Math.abs(slope)) : -Utility.atanDegrees(Math.abs(slope));
            }
        }
        return points;
    }

    public float getPriority() {
        return priority;
    }

    /**
     * Returns the point with the smallest y, keeping the earliest one on a tie. The list must be
     * non-empty.
     */
    public final Point lowestPoint(ArrayList p) {
        Point lowest = (Point) p.get(0);
        for (int i = 1; i < p.size(); i++) {
            Point pos = (Point) p.get(i);
            if (pos.y < lowest.y) {
                lowest = pos;
            }
        }
        return lowest;
    }

    /**
     * The strict bounds check rejects most points cheaply. It also means a point exactly on the
     * bounding box border is never reported as inside.
     */
    public boolean containsPointInPolygon(float x, float y) {
        if (!(x > minX && x < maxX && y > minY && y < maxY))
            return false;

        //See if the test point is within the polygon
        return Utility.pointInPolygon(x, y, vertices, offset[0], offset[1]);
    }

    /**
     * a and b are in world coordinates, so each edge endpoint has the offset added before the
     * crossing test. The method returns true on the first crossing edge found.
     */
    public boolean intersectsPolygon(Point a, Point b) {
        int length = vertices.length;
        for (int i = 0; i < length; i++) {
            if (Utility.segmentsIntersect(a, b,
                    new Point(vertices[i].x + offset[0], (vertices[i].y + offset[1])),
                    new Point(vertices[(i + 1) % length].x + offset[0], (vertices[(i + 1) % length].y + offset[1])))) {
                return true;
            }
        }
        return false;
    }
}
