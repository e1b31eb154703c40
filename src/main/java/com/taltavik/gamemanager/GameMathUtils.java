/*
 * Static helpers in an abstract class that keeps no state of its own: degree-based trigonometry
 * and rotation, 2D geometry tests, parsing of numeric strings, lists and ranges, and array growth.
 * The orbit formulas underlie rotatePoints and worldOffsetX/Y. worldToScreenX/Y and worldOffsetX/Y
 * read the camera from LevelManager or MapLoader and the scale from GameManager.screen each time
 * they are called. segmentsIntersect is built from orientation and isOnSegment, and
 * isPolygonInsideGrid from the two crossing counters. convexHull and convexHullMesh order points
 * by walking an edge list: findEndpoints picks the start, and findRowById with a -99 mark consumes
 * each edge once.
 */
package com.taltavik.gamemanager;

import collision.ColliderShape;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.Renderer;
import app.level.LevelManager;
import util.GameUtils;
import util.ObjectList;
import util.ObjectMap;
import util.Transform;

import java.util.Arrays;

public abstract class GameMathUtils {

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    public static float cosDegrees(float angle) {
        return (float) Math.cos(Math.toRadians(angle));
    }

    public static float sinDegrees(float angle) {
        return (float) Math.sin(Math.toRadians(angle));
    }

    /**
     * Parses the range with parseIntRange and hands GameUtils.randomInt the lower bound and the
     * upper bound plus one, so "2-4" passes (2, 5). An upper bound of Integer.MAX_VALUE is passed
     * unchanged, because adding one would overflow to Integer.MIN_VALUE.
     */
    public static int rangeSize(String range) {
        int[] rangeBounds = parseIntRange(range);
        return GameUtils.randomInt(rangeBounds[0], rangeBounds[1] == Integer.MAX_VALUE ? rangeBounds[1] : rangeBounds[1] + 1);
    }

    /**
     * Negates angleDegrees of the vector from the first point to the second, so (0,0) to (0,1)
     * gives -90.
     */
    public static double negatedAngle(float fromX, float fromY, float toX, float toY) {
        return -angleDegrees(toX - fromX, toY - fromY);
    }

    /**
     * Places count values gap apart around center: count 3, gap 10, center 0 gives -10, 0, 10. An
     * even count shifts the start by half a gap, so count 4 gives -15, -5, 5, 15. A count of 0
     * returns an empty array.
     */
    public static float[] spacedPositions(float center, int count, float gap) {
        float[] out = new float[count];
        float start = center - (count / 2) * gap;
        if (count % 2 == 0)
            start += gap / 2;
        for (int i = 0; i < count; i++)
            out[i] = start + gap * i;
        return out;
    }

    /**
     * Keys and values are paired by index, so this depends on keys() and values() returning
     * matching orders. Each one is cast to String, so a source holding any other type fails with
     * ClassCastException.
     */
    public static void copyMap(ObjectMap src, ObjectMap dst) {
        Object[] keys = src.keys(), vals = src.values();
        int n = keys.length;
        for (int i = 0; i < n; i++)
            dst.put((String) keys[i], (String) vals[i]);
    }

    public static float worldOffsetX(float offset) {
        float wx = 0;
        if (MapLoader.getInstance() != null) wx = MapLoader.getInstance().cameraOffset.x;
        // With angle 0 the orbit reduces to origin + (offset - origin) / scale. So this divides
        // the distance from GameManager.screenWidth / 2 by the screen scale, then adds the map's
        // camera offset. The camera term is 0 when no MapLoader exists.
        return scaledOrbitX(GameManager.screenWidth / 2, GameManager.screenHeight / 2, offset, 0, 0, 1 / GameManager.screen.getScale(), 1 / GameManager.screen.getScale()) + wx;
    }

    public static float worldOffsetY(float offset) {
        float wy = 0;
        if (MapLoader.getInstance() != null) wy = MapLoader.getInstance().cameraOffset.y;
        // Same as worldOffsetX on the y axis. pointX 0 drops out because the sine of angle 0 is 0,
        // leaving the GameManager.screenHeight / 2 origin.
        return scaledOrbitY(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0, offset, 0, 1 / GameManager.screen.getScale(), 1 / GameManager.screen.getScale()) + wy;
    }

    public static void skipJson(JsonValue js) {
    }

    /**
     * Rotates the point's offset from the origin by remAngle degrees, after scaling the x offset
     * by scaleX and the y offset by scaleY. With origin (0,0), point (1,0), angle 90 and both
     * scales 1, this gives x 0, and scaledOrbitY gives y -1.
     */
    public static float scaledOrbitX(float originX, float originY, float pointX, float pointY, float remAngle, float scaleX, float scaleY) {
        return originX + scaleX * (pointX - originX) * cosDegrees(remAngle) + scaleY * (pointY - originY) * sinDegrees(remAngle);
    }

    /**
     * Y partner of scaledOrbitX. Here the x offset's sine term is subtracted, which is what turns
     * (1,0) into (0,-1) at 90 degrees.
     */
    public static float scaledOrbitY(float originX, float originY, float pointX, float pointY, float remAngle, float scaleX, float scaleY) {
        return originY - scaleX * (pointX - originX) * sinDegrees(remAngle) + scaleY * (pointY - originY) * cosDegrees(remAngle);
    }

    /**
     * Same shape as scaledOrbitX, with caller weights in place of cosine and sine. The fifth
     * argument takes the sine's role and the sixth the cosine's, here and in scaledBlendY alike,
     * so fifth 0 and sixth 1 with scales 1 return the end point.
     */
    public static float scaledBlendX(float startX, float startY, float endX, float endY,  float weightY, float weightX, float scaleX, float scaleY) {
        return startX + scaleX * (endX - startX) * weightX + scaleY * (endY - startY) * weightY;
    }

    /**
     * Y partner of scaledBlendX. Its fifth argument, named weightY, multiplies the negated x
     * difference.
     */
    public static float scaledBlendY(float startX, float startY, float endX, float endY,  float weightY, float weightX, float scaleX, float scaleY) {
        return startY - scaleX * (endX - startX) * weightY + scaleY * (endY - startY) * weightX;
    }

    /**
     * Computes exactly the scaledBlendX formula.
     */
    public static float scaledBlendXAlt(float startX, float startY, float endX, float endY,  float weightY, float weightX, float scaleX, float scaleY) {
        return startX + scaleX * (endX - startX) * weightX + scaleY * (endY - startY) * weightY;
    }

    /**
     * Computes exactly the scaledBlendY formula.
     */
    public static float scaledBlendYAlt(float startX, float startY, float endX, float endY,  float weightY, float weightX, float scaleX, float scaleY) {
        return startY - scaleX * (endX - startX) * weightY + scaleY * (endY - startY) * weightX;
    }
    /**
     * Unscaled form of scaledOrbitX. Rotating (1,0) about (0,0) by 90 gives x 0, and rotating
     * (0,1) by 90 gives x 1.
     */
    public static float orbitX(float originX, float originY, float pointX, float pointY, float remAngle) {
        return originX + (pointX - originX) * cosDegrees(remAngle) + (pointY - originY) * sinDegrees(remAngle);
    }

    /**
     * Pairs with orbitX. At 90 degrees, (1,0) about (0,0) lands at y -1 and (0,1) lands at y 0.
     */
    public static float orbitY(float originX, float originY, float pointX, float pointY, float remAngle) {
        return originY - (pointX - originX) * sinDegrees(remAngle) + (pointY - originY) * cosDegrees(remAngle);
    }

    /**
     * Unscaled scaledBlendX. The fifth argument plays the sine role and the sixth the cosine role.
     */
    public static float blendX(float startX, float startY, float endX, float endY,  float weightY, float weightX) {
        return startX + (endX - startX) * weightX + (endY - startY) * weightY;
    }

    /**
     * The parameter names are swapped relative to blendX, but the roles match: the fifth argument
     * multiplies the negated x difference. Passing the same two values in the same order to blendX
     * and blendY therefore treats them consistently.
     */
    public static float blendY(float startX, float startY, float endX, float endY,  float weightX, float weightY) {
        return startY - (endX - startX) * weightX + (endY - startY) * weightY;
    }

    /**
     * Counts polygon edges that strictly cross the horizontal line at y, after adding
     * poly.offset[1] to each vertex y. The last vertex wraps to the first to close the shape. An
     * edge that only touches the line at a vertex, or lies along it, is not counted.
     */
    public static int countHorizontalCrossings(ColliderShape poly, float y) {
        int crossings = 0;

        for (int i = 0; i < poly.vertices.length; i++) {
            Point a = poly.vertices[i];
            Point b = poly.vertices[(i + 1) % poly.vertices.length];

            // Check if this edge crosses the horizontal line
            if ((a.y + poly.offset[1] < y && b.y + poly.offset[1] > y)
                    || (a.y + poly.offset[1] > y && b.y + poly.offset[1] < y)) {
                crossings++;
            }
        }

        return crossings;
    }

    /**
     * Vertical counterpart of countHorizontalCrossings, using offset[0] and x coordinates with the
     * same strict rule.
     */
    public static int countVerticalCrossings(ColliderShape poly, float x) {
        int crossings = 0;

        for (int i = 0; i < poly.vertices.length; i++) {
            Point a = poly.vertices[i];
            Point b = poly.vertices[(i + 1) % poly.vertices.length];

            // Check if this edge crosses the vertical line
            if ((a.x + poly.offset[0] < x && b.x + poly.offset[0] > x)
                    || (a.x + poly.offset[0] > x && b.x + poly.offset[0] < x)) {
                crossings++;
            }
        }

        return crossings;
    }

    /**
     * Compares the upper-cased forms, so a null for either argument throws NullPointerException.
     */
    public static boolean equalsIgnoreCase2(String str1, String str2) {
        return str1.toUpperCase().equals(str2.toUpperCase());
    }

    /**
     * This is a substring match, not equality. Each element is cast to String before contains, so
     * a list holding another type throws ClassCastException.
     */
    public static boolean listContainsSubstring(ObjectList query, String subTxt) {
        for (int i = 0; i < query.size(); i++) {
            if (((String) query.get(i)).contains(subTxt))
                return true;
        }
        return false;
    }

    /**
     * Parses each row separately with parseFloatArray, so rows can differ in length.
     */
    public static float[][] parseFloatMatrix(String[] mat) {
        float[][] out = new float[mat.length][];
        for (int i = 0; i < mat.length; i++) {
            out[i] = parseFloatArray(mat[i]);
        }
        return out;
    }

    /**
     * Turns backslashes into forward slashes and makes the path both start and end with a slash:
     * maps\level1 becomes /maps/level1/.
     */
    public static String normalizePath(String folderPath) {
        folderPath = folderPath.replace("\\", "/");
        if (!folderPath.endsWith("/")) folderPath += "/";
        if (!folderPath.startsWith("/")) folderPath = "/" + folderPath;
        return folderPath;
    }

    /**
     * lerp toward 0 by dead scales input by (1 - dead), and a magnitude below 0.3 then becomes 0.
     * Input 0.8 with dead 0.25 gives 0.6, which is kept. Input 0.5 with dead 0.5 gives 0.25, which
     * is zeroed.
     */
    public static float applyDeadZone(float input, float dead) {
        input = lerp(input, 0, dead);
        return Math.abs(input) < 0.3f ? 0 : input;
    }

    /**
     * Returns 0 for collinear points; otherwise 1 or 2 by the sign of the cross term. For p (0,0),
     * q (1,0), r (1,1), val = 0*0 - 1*1 = -1, so the result is 2.
     */
    public static int orientation(Point p, Point q, Point r) {
        float val = (q.y - p.y) * (r.x - q.x) - (q.x - p.x) * (r.y - q.y);
        if (val == 0) return 0;
        return (val > 0) ? 1 : 2;
    }

    /**
     * Only checks that r lies inside the bounding box of p and q. That decides whether r is on the
     * segment only when the three points are already known to be collinear, which is how
     * segmentsIntersect uses it.
     */
    public static boolean isOnSegment(Point p, Point q, Point r) {
        return r.x <= Math.max(p.x, q.x) &&
                r.x >= Math.min(p.x, q.x) &&
                r.y <= Math.max(p.y, q.y) &&
                r.y >= Math.min(p.y, q.y);
    }

    /**
     * Null and empty strings are returned as given; only the first character changes.
     */
    public static String capitalize(String str) {
        if (str == null || str.isEmpty()) return str;
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * A strict comparison keeps the first index on ties. An empty array throws
     * ArrayIndexOutOfBoundsException when arr[0] is read.
     */
    public static int nearestIndex(float[] arr, float val) {
        float minDiff = Math.abs(val - arr[0]);
        int chosen = 0;
        for (int i = 1; i < arr.length; i++) {
            float diff = Math.abs(val - arr[i]);
            if (diff < minDiff) {
                chosen = i;
                minDiff = diff;
            }
        }
        return chosen;
    }

    /**
     * Passing caseSensitive false makes arrayContains run a case-insensitive substring test, not a
     * whole-string comparison.
     */
    public static boolean arrayContainsIgnoreCase(String[] query, String subTxt) {
        return arrayContains(query, subTxt, false);
    }

    /**
     * Same scan as nearestIndex but returns the value: arr {0, 5, 10} with val 7 gives diffs 7, 2,
     * 3 and returns 5.
     */
    public static float nearestValue(float[] arr, float val) {
        float minDiff = Math.abs(val - arr[0]);
        int chosen = 0;
        for (int i = 1; i < arr.length; i++) {
            float diff = Math.abs(val - arr[i]);
            if (diff < minDiff) {
                chosen = i;
                minDiff = diff;
            }
        }
        return arr[chosen];
    }

    /**
     * True within 10 degrees of any right angle after normalizing into [0, 360). The 360 check
     * catches angles just below a full turn, so 355 is true while 45 is false.
     */
    public static boolean isAxisAligned(float angle) {
        angle = normalizeDegrees(angle);
        return isNear(angle, 90) || isNear(angle, 270) || isNear(angle, 180) || isNear(angle, 0) || isNear(angle, 360);
    }

    /**
     * The existing references are copied to the front of a larger array and the new slots are
     * null. The entries themselves are shared with src.
     */
    public static GameEntity[] growRectArray(GameEntity[] src, int increment) {
        GameEntity[] temp = new GameEntity[src.length + increment];
        System.arraycopy(src, 0, temp, 0, src.length);
        return temp;
    }

    // Returns the first edge touching the vertex that has not been marked as used (-99)
    public static float[] findRowById(float[][] mat, int val) {
        // Each edge row holds two vertex ids. A row whose first entry is -99 has been consumed by
        // a hull walk and is skipped. The row itself is returned, so the caller's write to it
        // changes the matrix.
        for (int row = 0; row < mat.length; row++) {
            if ((mat[row][0] == val || mat[row][1] == val) && mat[row][0] != -99)
                return mat[row];
        }
        return null;
    }

    /**
     * Splits on commas with no trimming, so "1, 2" fails with NumberFormatException on " 2".
     */
    public static int[] parseIntArray(String str) {
        String[] strArr = str.split(",");
        int[] out = new int[strArr.length];
        for (int i = 0; i < strArr.length; i++) {
            out[i] = Integer.parseInt(strArr[i]);
        }
        return out;
    }

    /**
     * Wraps value into the inclusive range [min, max]. A value below min is first raised by whole
     * multiples of the range size so the remainder is non-negative. For min 0, max 3 (size 4): 5
     * gives 1, -1 gives 3, and -5 is raised by 8 to 3 and gives 3.
     */
    public static int wrapIndex(int value, int min, int max) {
        int size = (max - min) + 1;
        if (value < min) {
            int q = (min - value) / size;
            value += (q + 1) * size;
        }
        int off = value - min;
        off %= size;
        return min + off;
    }

    public static float smootherstep(float edge0, float edge1, float x) {
        // clamp takes (min, max, value) in that order. For edges 0 and 10 and x 5, t is 0.5 and
        // the result is 0.125 * (0.5 * (3 - 15) + 10) = 0.5. Any x below edge0 gives 0 and any x
        // above edge1 gives 1.
        x = clamp(0, 1, (x - edge0) / (edge1 - edge0));
        return x * x * x * (x * (6 * x - 15) + 10);
    }

    /**
     * Steps by spd toward end and snaps to end rather than passing it. Start 0.9, end 1, spd 0.3
     * returns 1, not 1.2, while start 0 returns 0.3.
     */
    public static float moveTowards(float start, float end, float spd) {
        if (start == end) return start;
        int dir = end < start ? -1 : 1;
        float next = start + spd * dir;
        if (dir == 1 && next >= end) return end;
        if (dir == -1 && next <= end) return end;
        return next;
    }

    // Finds the first two vertex indices that belong to exactly one edge
    public static int[] findEndpoints(float[][] mat) {
        // Tries vertex ids from 0 through mat.length, one more than the edge count, since a chain
        // of n edges has n + 1 vertices. Counting per vertex stops at 2, as any higher count
        // already disqualifies it. If fewer than two endpoints are found, the unfilled entries
        // stay 0.
        int[] out = new int[2];
        int outIndex = 0;
        for (int i = 0; i <= mat.length; i++) {
            int count = 0;
            for (int j = 0; j < mat.length; j++) {
                if (mat[j][0] == i || mat[j][1] == i) {
                    count++;
                    if (count > 1) break;
                }
            }
            if (count == 1) {
                out[outIndex++] = i;
                if (outIndex == 2) break;
            }
        }
        return out;
    }

    /**
     * Places lineCount + 1 evenly spaced vertical lines, and as many horizontal lines, across the
     * polygon's min/max bounds, both ends included. It fails as soon as any line crosses more than
     * four edges. For width 8 and lineCount 4, vertical lines fall at minX + 0, 2, 4, 6 and 8.
     */
    public static boolean isPolygonInsideGrid(ColliderShape polygon, int lineCount) {
        // Calculate the spacing between lines in the grid
        float xSpacing = (polygon.maxX - polygon.minX) / lineCount;
        float ySpacing = (polygon.maxY - polygon.minY) / lineCount;

        // Check vertical lines
        for (int i = 0; i <= lineCount; i++) {
            float x = polygon.minX + i * xSpacing;
            if (countVerticalCrossings(polygon, x) > 4) {
                return false;
            }
        }

        // Check horizontal lines
        for (int i = 0; i <= lineCount; i++) {
            float y = polygon.minY + i * ySpacing;
            if (countHorizontalCrossings(polygon, y) > 4) {
                return false;
            }
        }

        return true;
    }



    /**
     * Treats zero as positive: 0 returns 1, while signOf returns 0.
     */
    public static int signNonZero(float v) {
        return v < 0 ? -1 : 1;
    }

    /**
     * Brackets and parentheses are removed before splitting on commas with splitToArray, which
     * keeps empty pieces. Blank pieces are left as 0, so "(1, ,3)" gives {1, 0, 3}.
     */
    public static float[] parseFloatArray(String str) {
        String[] strArr = splitToArray(str.replace("(", "").replace(")", "").replace("[", "").replace("]", ""), ",");
        int n = strArr.length;
        float[] floatArr = new float[n];
        for (int i = 0; i < n; i++) {
            if (!strArr[i].trim().equalsIgnoreCase("")) {
                floatArr[i] = Float.parseFloat(strArr[i].trim());
            }
        }
        return floatArr;
    }

    /**
     * Removes brackets and every space before splitting. "[1, 2]" gives Integer elements 1 and 2,
     * while null, "" or "[]" give an empty list.
     */
    public static ObjectList parseIntSet(String text) {
        ObjectList set = new ObjectList();
        if (text == null || text.equals("")) return set;
        text = text.replace("[", "").replace("]", "").replace(" ", "");
        if (!text.equals("")) {
            String[] vals = text.split(",");
            for (int i = 0; i < vals.length; i++) {
                set.add(Integer.parseInt(vals[i]));
            }
        }
        return set;
    }

    public static ObjectList toStringBuffer(String[] arr) {
        ObjectList list = new ObjectList();
        for (int i = 0; i < arr.length; i++)
            list.add(arr[i]);
        return list;
    }

    /**
     * Values below 10000 print in full. Larger ones are divided and suffixed K, M or B, keeping
     * the float fraction, so "12345" gives "12.345K".
     */
    public static String abbreviateFloatString(String str) {
        float val = Float.parseFloat(str);
        if (val < 10000) return "" + val;
        if (val < 1000000) return "" + (val / 1000) + "K";
        if (val < 1000000000) return "" + (val / 1000000) + "M";
        return "" + (val / 1000000000) + "B";
    }

    /**
     * Keeps every digit anywhere in the string, so "a1b2" gives 12. A string with no digits leaves
     * the buffer empty, and Integer.parseInt then throws NumberFormatException.
     */
    public static Integer parseDigits(String str) {
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        return Integer.parseInt(digits.toString());
    }

    /**
     * With a hyphen, the prefix comes from the first bound, and the second bound's number is read
     * after that same prefix length: "item3-item5" gives item3, item4, item5. Without a hyphen,
     * the text is split on commas as is, with no trimming.
     */
    public static String[] expandRange(String range) {
        ObjectList list = new ObjectList();
        if(range.contains("-")){
            String[] comp = range.split("-");
            String limit1 = comp[0];
            String limit2 = comp[1];
            String pre = stripTrailingDigits(limit1);
            int startVal = Integer.parseInt(limit1.substring(pre.length()));
            int endVal = Integer.parseInt(limit2.substring(pre.length()));
            for (int i=startVal;i<=endVal;i++) {
                list.add(pre+i);
            } }
        else {
            String[] comp = range.split(",");
            for (int i=0;i<comp.length;i++) {
                list.add(comp[i]);
            }
        }
        String[] expanded = new String[list.size()];
        for (int i=0;i<expanded.length;i++) {
            expanded[i] = (String) list.get(i);
        }
        return expanded;
    }

    /**
     * In case-sensitive mode the whole strings must be equal. In case-insensitive mode both sides
     * are lowercased and tested as a substring, so "Goblin" matches "gob" only when caseSensitive
     * is false.
     */
    public static boolean arrayContains(String[] query, String subTxt, boolean caseSensitive) {
        for (int i = 0; i < query.length; i++) {
            if (caseSensitive) {
                if (query[i].equals(subTxt)) return true;
            } else {
                if (query[i].toLowerCase().contains(subTxt.toLowerCase())) return true;
            }
        }
        return false;
    }

    /**
     * Whole-string, case-sensitive match; it gives the same answer as arrayContains with
     * caseSensitive true.
     */
    public static boolean arrayContainsExact(String[] query, String txt) {
        for (int i = 0; i < query.length; i++) {
            if (query[i].equals(txt)) return true;
        }
        return false;
    }

    /**
     * Uses strict comparisons, so a point exactly on any edge counts as outside. The result can
     * only be true when rect.top is less than rect.bottom.
     */
    public static boolean rectContainsPoint(GameEntity rect, float x, float y) {
        return (rect.left < x && rect.right > x && rect.top < y && rect.bottom > y);
    }

    /**
     * Even-odd ray cast toward +x. Each edge whose y span holds y, and whose crossing lies right
     * of x, toggles count, and an odd total means inside. The half-open y test counts a vertex on
     * the ray for only one of its two edges. It also excludes horizontal edges, so the slope
     * division never sees yj equal to yi.
     */
    public static boolean pointInPolygon(float x, float y, Point[] polygon, float extraxoffset, float extraYOffset) {
        int count = 0;
        int l = polygon.length;
        int j = l - 1;
        for (int i = 0; i < l; i++) {
            float yi = polygon[i].y + extraYOffset, yj = polygon[j].y + extraYOffset, xi = polygon[i].x + extraxoffset, xj = polygon[j].x + extraxoffset;
            if (((yi <= y && y < yj) || (yj <= y && y < yi)) && (x < (xj - xi) * (y - yi) / (yj - yi) + xi)) {
                count = 1 - count;
            }
            j = i;
        }
        return count == 1;
    }

    /**
     * Splits on commas without trimming and stores Integer elements. An empty string yields one
     * empty piece, which makes Integer.parseInt throw.
     */
    public static ObjectList parseIntList(String theList) {
        ObjectList result = new ObjectList();
        String[] arr = theList.split(",");
        for (int i = 0; i < arr.length; i++) {
            result.add(Integer.parseInt(arr[i]));
        }
        return result;
    }

    /**
     * Upper-cases both strings, then tests whether str1 holds str2 as a substring.
     */
    public static boolean containsIgnoreCase(String str1, String str2) {
        return str1.toUpperCase().contains(str2.toUpperCase());
    }

    /**
     * Checks a GameEntity's left/right/top/bottom against a GameRect's min/max bounds. Strict
     * comparisons mean rectangles that only share an edge do not count as intersecting.
     */
    public static boolean rectIntersects(GameEntity rect1, GameRect rect2) {
        return (rect1.left < rect2.maxX && rect1.right > rect2.minX && rect1.top < rect2.maxY && rect1.bottom > rect2.minY);
    }

    /**
     * Only the outer array grows; existing rows are shared and the new rows are null.
     */
    public static int[][] growIntMatrix(int[][] src, int increment) {
        int[][] temp = new int[src.length + increment][];
        System.arraycopy(src, 0, temp, 0, src.length);
        return temp;
    }

    public static float worldToScreenX(float worldPos) {
        // Example: camera x 100, width 200, scale 2, screenWidth 800. World 250 becomes 50 from the
        // camera center, then 100 after scaling, then 500.
        worldPos -= LevelManager.getCameraX() + (LevelManager.getCameraWidth() / 2f);
        worldPos *= GameManager.screen.getScale();
        worldPos += GameManager.screenWidth / 2;
        return worldPos;
    }

    /**
     * Mirrors worldToScreenX, using the camera y and height and GameManager.screenHeight.
     */
    public static float worldToScreenY(float worldPos) {
        worldPos -= LevelManager.getCameraY() + (LevelManager.getCameraHeight() / 2f);
        worldPos *= GameManager.screen.getScale();
        worldPos += GameManager.screenHeight / 2;
        return worldPos;
    }

    /**
     * Sums the turn sign at every vertex from the cross product of consecutive edges. It returns
     * -1 when positive turns dominate, 1 when negative turns dominate, and 0 on a tie or with
     * fewer than three vertices. For the square (0,0), (1,0), (1,1), (0,1), each cross product is
     * 1, the sum is 4 and the result is -1.
     */
    public static int polygonWinding(float[][] verts) {
        int numVerts = verts.length;
        if (numVerts < 3) return 0; // Not a polygon

        int windingValue = 0;

        for (int i = 0; i < numVerts; i++) {
            int nextIndex = (i + 1) % numVerts;
            int afterNextIndex = (i + 2) % numVerts;

            float dx1 = verts[nextIndex][0] - verts[i][0];
            float dy1 = verts[nextIndex][1] - verts[i][1];
            float dx2 = verts[afterNextIndex][0] - verts[nextIndex][0];
            float dy2 = verts[afterNextIndex][1] - verts[nextIndex][1];

            double crossProduct = dx1 * dy2 - dy1 * dx2;

            if (crossProduct < 0) {
                windingValue -= 1;
            } else if (crossProduct > 0) {
                windingValue += 1;
            }
        }

        if (windingValue > 0) {
            return -1;
        } else if (windingValue < 0) {
            return 1;
        }
        return 0;
    }

    // Orders the points by walking the edge chain from its leftmost endpoint; also returns the visiting order
    public static ObjectMap convexHullMesh(float[][] pointsGiven, float[][] edges) {
        // pointsOut slots are replaced by references to pointsGiven rows, so the returned verts
        // share arrays with the caller. Slots the walk never reaches keep fresh {0, 0} rows, and
        // their indices stay 0.
        float[][] pointsOut = new float[pointsGiven.length][2];
        int[] indices = new int[pointsGiven.length];
        float[][] tempEdges = new float[edges.length][2];
        // Each row is copied, so the -99 marks written below stay out of the caller's edge array
        // and a second call on the same edges walks them all again.
        for (int i = 0; i < edges.length; i++)
            System.arraycopy(edges[i],0,tempEdges[i],0,2);
        int[] endpoints = findEndpoints(tempEdges);
        // The walk starts from the endpoint with the smaller x; when both have equal x,
        // endpoints[1] is kept.
        int start = endpoints[1];
        int temp = endpoints[0];
        if (pointsGiven[temp][0] < pointsGiven[start][0]) {
            start = temp;
        }
        int cur = start;

        for (int i = 0; i < pointsGiven.length; i++) {
            pointsOut[i] = pointsGiven[cur];
            indices[i] = cur;

            // Each pass records cur, takes the first unused edge touching it and moves to that
            // edge's other vertex. The walk ends once the final endpoint, already recorded, has no
            // unused edge left.
            float[] edge = findRowById(tempEdges, cur);
            if (edge == null) {
                break;
            }
            if (edge[0] == cur) {
                cur = (int) edge[1];
            } else {
                cur = (int) edge[0];
            }
            // Marks the edge used in tempEdges only; findRowById skips rows whose first entry is
            // -99.
            edge[0] = -99;
        }
        ObjectMap map = new ObjectMap();
        map.put("verts", pointsOut);
        map.put("indices", indices);
        return map;
    }

    /**
     * Gives the smaller gap between two angles, within [0, 180]. For 350 and 10, |10 - 350| % 360
     * = 340, then 360 - 340 = 20.
     */
    public static float angleDifference(float angle1, float angle2) {
        float diff = Math.abs(angle2 - angle1) % 360;
        return diff > 180 ? 360 - diff : diff;
    }


    // Orders the points by walking the edge chain from its leftmost endpoint
    public static float[][] convexHull(float[][] pointsGiven, float[][] edges) {
        // Same walk as convexHullMesh, minus the index list. Rows in the result are the caller's
        // own pointsGiven rows.
        float[][] pointsOut = new float[pointsGiven.length][2];
        float[][] tempEdges = new float[edges.length][2];
        // Rows are copied, as in convexHullMesh, so walking leaves the caller's edges unused.
        for (int i = 0; i < edges.length; i++)
            System.arraycopy(edges[i],0,tempEdges[i],0,2);
        int[] endpoints = findEndpoints(tempEdges);
        int start = endpoints[1];
        int temp = endpoints[0];
        if (pointsGiven[temp][0] < pointsGiven[start][0]) {
            start = temp;
        }
        int cur = start;

        for (int i = 0; i < pointsGiven.length; i++) {
            pointsOut[i] = pointsGiven[cur];

            float[] edge = findRowById(tempEdges, cur);
            if (edge == null) {
                break;
            }
            if (edge[0] == cur) {
                cur = (int) edge[1];
            } else {
                cur = (int) edge[0];
            }
            edge[0] = -99;
        }
        return pointsOut;
    }

    /**
     * Wraps into [0, 360). 725 loses two whole turns and becomes 5, and -30 gains one turn and
     * becomes 330. -360 gains two turns to reach 360, which the inner check returns as 0.
     */
    public static float normalizeDegrees(float deg) {
        if (deg >= 360) {
            deg -= (int) (deg / 360) * 360;
        }
        if (deg < 0) {
            deg += (int) ((-deg / 360) + 1) * 360;
            if (deg == 360) return 0;
        }
        return deg;
    }


    /**
     * Inclusive tolerance of 10 either side, so 80 and 100 both count as near 90.
     */
    public static boolean isNear(float value, int expected) {
        return (value >= expected - 10 && value <= expected + 10);
    }

    /**
     * Drops ".0" only where it ends the text or sits just before the K, M or B suffix. "500.0"
     * becomes "500" and "15.0K" becomes "15K", while "15.5K" is unchanged.
     */
    public static String abbreviateStripZero(String str) {
        String out = abbreviateFloatString(str);
        if (out.contains(".0")) out = out.replaceAll("\\.0(?=[KMB]?$)", "");
        return out;
    }

    /**
     * Integer division truncates, so 12999 gives "12K" and 1500000 gives "1M".
     */
    public static String abbreviateInt(int val) {
        if (val < 10000) return "" + val;
        if (val < 1000000) return "" + (val / 1000) + "K";
        if (val < 1000000000) return "" + (val / 1000000) + "M";
        return "" + (val / 1000000000) + "B";
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float xDiff = x1 - x2;
        float yDiff = y1 - y2;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * Builds the rotation once by passing unit vectors through orbitX and orbitY: m00 and m11 hold
     * the cosine, m01 the sine and m10 the negated sine. That matrix is then applied to each
     * point's offset from origin. Both coordinates are read before either is written, so
     * rotatedPoints may be the same array as points. It must already hold a Point in every slot up
     * to points.length.
     */
    public static void rotatePoints(Point origin, Point[] points, float rotationAngle, Point[] rotatedPoints) {
        float m00 = orbitX(0, 0, 1, 0, rotationAngle);
        float m10 = orbitY(0, 0, 1, 0, rotationAngle);
        float m01 = orbitX(0, 0, 0, 1, rotationAngle);
        float m11 = orbitY(0, 0, 0, 1, rotationAngle);

        for (int i = 0; i < points.length; i++) {
            float originalX = points[i].x - origin.x;
            float originalY = points[i].y - origin.y;
            rotatedPoints[i].x = origin.x + (originalX * m00 + originalY * m01);
            rotatedPoints[i].y = origin.y + (originalX * m10 + originalY * m11);
        }
    }



    /**
     * Rotates about Point.ORIGIN.
     */
    public static void rotatePointsAboutOrigin(Point[] points, float rotationAngle, Point[] rotatedPoints) {
        rotatePoints(Point.ORIGIN, points, rotationAngle, rotatedPoints);
    }

    /**
     * Scans from the last character toward the start, prepending each digit so order is kept.
     * Every digit found is joined, not only a trailing run, so "ab1c2" gives 12. The scan stops
     * before the first character, so a leading digit is left out. With no digits, Integer.parseInt
     * throws.
     */
    public static int trailingDigitsValue(String str) {
        int i = str.length() - 1;
        String digits = "";
        while (i > 0) {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                digits = c + digits;
            }
            i--;
        }
        return Integer.parseInt(digits);
    }


    /**
     * "max" is replaced by Integer.MAX_VALUE's digits before parsing, so "3-max" gives {3,
     * 2147483647} and "5" gives {5, 5}. Any hyphen is read as the separator, so a bound cannot
     * carry a minus sign.
     */
    public static int[] parseIntRange(String range) {
        int[] limits = new int[2];
        range = range.replace("max", Integer.MAX_VALUE + "");
        if (range.contains("-")) {
            String[] comp = range.split("-");
            limits[0] = Integer.parseInt(comp[0].trim());
            limits[1] = Integer.parseInt(comp[1].trim());
        } else {
            limits[0] = limits[1] = Integer.parseInt(range.trim());
        }
        return limits;
    }

    /**
     * Walks left past the trailing digits and returns what precedes them: "item12" gives "item".
     * The loop has no lower bound, so the string must contain a non-digit character or charAt
     * throws.
     */
    public static String stripTrailingDigits(String str) {
        int i = str.length() - 1;
        char c = str.charAt(i);
        while (c >= '0' && c <= '9') {
            i--;
            c = str.charAt(i);
        }
        i++;
        return str.substring(0, i);
    }

    public static int signOf(float num) {
        if (num < 0) return -1;
        if (num > 0) return 1;
        return 0;
    }

    public static float atanDegrees(float val) {
        return (float) Math.toDegrees(Math.atan(val));
    }

    /**
     * Two segments cross when each one's endpoints lie on different sides of the other. The
     * collinear cases catch an endpoint lying on the other segment. For example, (0,0)-(2,0) and
     * (1,0)-(3,0) give every orientation 0, and isOnSegment then finds (1,0) within the first
     * segment.
     */
    public static boolean segmentsIntersect(Point p1, Point q1, Point p2, Point q2) {
        int o1 = orientation(p1, q1, p2);
        int o2 = orientation(p1, q1, q2);
        int o3 = orientation(p2, q2, p1);
        int o4 = orientation(p2, q2, q1);
        // General case
        if (o1 != o2 && o3 != o4) return true;
        // Special Cases
        if (o1 == 0 && isOnSegment(p1, q1, p2)) return true; // p1, q1 and p2 are collinear and p2 lies on segment p1q1
        if (o2 == 0 && isOnSegment(p1, q1, q2)) return true; // p1, q1 and q2 are collinear and q2 lies on segment p1q1
        if (o3 == 0 && isOnSegment(p2, q2, p1)) return true; // p2, q2 and p1 are collinear and p1 lies on segment p2q2
        if (o4 == 0 && isOnSegment(p2, q2, q1)) return true; // p2, q2 and q1 are collinear and q1 lies on segment p2q2
        return false;
    }

    // Interpolates between two angles along the shorter arc, result in [0, 360)
    public static float lerpAngle(float from, float to, float t) {
        // Adding 540 before the modulo keeps the left operand non-negative as long as to - from is
        // at least -540, which holds for inputs in [0, 360). From 350 to 10 at t 0.5: (10 - 350 +
        // 540) % 360 - 180 = 20, and (350 + 10 + 360) % 360 = 0.
        return (from + ((to - from + 360 + 180) % 360 - 180) * t + 360) % 360;
    }

    /**
     * Uses String.split, so delim is a regular expression. Each piece becomes a key mapped to 1.
     */
    public static ObjectMap splitToMap(String arg, String delim) {
        String[] subArgs = arg.split(delim);
        ObjectMap map = new ObjectMap();
        for (int i = 0; i < subArgs.length; i++) {
            map.put(subArgs[i], 1);
        }
        return map;
    }

    /**
     * An empty argument list returns Integer.MIN_VALUE.
     */
    public static int maxOf(int... vals) {
        int max = Integer.MIN_VALUE;
        for (int val : vals) {
            if (val >= max) max = val;
        }
        return max;
    }

    /**
     * Splits each entry on the literal delimiter and trims both sides. Entries that do not give
     * exactly two pieces, such as "a=b=c" or "flag", are skipped.
     */
    public static ObjectMap parseKeyValueMap(String[] entries, String delim) {
        ObjectMap result = new ObjectMap();
        for (int i = 0; i < entries.length; i++) {
            String[] args = splitToArray(entries[i], delim);
            if (args.length != 2) continue;
            result.put(args[0].trim(), args[1].trim());
        }
        return result;
    }

    /**
     * Each element is unboxed, so a null element throws NullPointerException. The int sum wraps on
     * overflow.
     */
    public static int sumIntegers(Integer[] arr) {
        int sum = 0;
        for (int i = 0; i < arr.length; i++) {
            sum += arr[i];
        }
        return sum;
    }

    public static float[] parseFloatList(String[] list) {
        float[] floats = new float[list.length];
        for (int i = 0; i < list.length; i++) {
            floats[i] = Float.parseFloat(list[i]);
        }
        return floats;
    }

    /**
     * Overload for strings that are already split; each one is parsed untrimmed.
     */
    public static int[] parseIntArray(String[] args) {
        int[] numbers = new int[args.length];
        for (int i = 0; i < args.length; i++) {
            numbers[i] = Integer.parseInt(args[i]);
        }
        return numbers;
    }

    public static float midpoint(float val1, float val2) {
        return (val1 + val2) / 2;
    }

    public static float placeholderZero(float[] x, int xLen, short[] y, int yLen) {
        return 0;
    }

    public static float distanceBetween(Point one, Point two) {
        return distance(one.x, one.y, two.x, two.y);
    }

    public static double negatedAngleBetween(Point point1, Point point2) {
        return -angleDegrees(point2.x - point1.x, point2.y - point1.y);
    }

    /**
     * Uses atan2(y, x), so the result covers every quadrant within (-180, 180]: (0,1) gives 90 and
     * (-1,0) gives 180.
     */
    public static float angleDegrees(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Skips the square root, which is enough for comparing distances, as closestPointIndex does.
     */
    public static float squaredDistance(float x1, float y1, float x2, float y2) {
        float xDiff = x1 - x2;
        float yDiff = y1 - y2;
        return xDiff * xDiff + yDiff * yDiff;
    }

    public static float squaredDistanceBetween(Point p1, Point p2) {
        return squaredDistance(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Coincident points give length 0, and float division then leaves both components NaN.
     */
    public static Point normalizedVectorBetween(Point point1, Point point2) {
        Point direction = new Point();
        direction.x = point2.x - point1.x;
        direction.y = point2.y - point1.y;
        float normalize = (float) Math.sqrt(direction.x * direction.x + direction.y * direction.y);
        direction.x /= normalize;
        direction.y /= normalize;
        return direction;

    }

    /**
     * Same normalization as normalizedVectorBetween, but taking raw coordinates.
     */
    public static Point normalizedDirection(float fromx, float fromY, float toX, float toY) {
        Point direction = new Point();
        direction.x = toX - fromx;
        direction.y = toY - fromY;
        float normalize = (float) Math.sqrt(direction.x * direction.x + direction.y * direction.y);
        direction.x /= normalize;
        direction.y /= normalize;
        return direction;
    }

    /**
     * Argument order is (min, max, value), so clamp(0, 1, 1.5) returns 1.
     */
    public static float clamp(float min, float max, float value) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Looks up baseName1, baseName2 and so on in the Spine skeleton, stopping at the first name
     * findBone cannot resolve. A gap in the numbering therefore drops every later bone.
     */
    public static ObjectList loadBones(String baseName, Renderer renderer) {
        ObjectList bones = new ObjectList();
        Bone bone = renderer.skeleton.findBone(baseName + "1");
        int index = 1;
        while (bone != null) {
            bones.add(bone);
            index++;
            bone = renderer.skeleton.findBone(baseName + index);
        }
        return bones;
    }

    /**
     * Removes every element equal to remove. When nothing matches, or the list is null or empty,
     * the same array is returned, not a copy. {"a", "b", "a"} without "a" gives {"b"}, because
     * Arrays.copyOf trims the unused tail.
     */
    public static String[] removeString(String[] list, String remove) {
        if (list == null || list.length == 0) return list;
        if (!Arrays.asList(list).contains(remove)) return list;
        String[] newList = new String[list.length - 1];
        int j = 0;
        for (int i = 0; i < list.length; i++)
            if (!list[i].equals(remove))
                newList[j++] = list[i];
        return Arrays.copyOf(newList, j);
    }

    /**
     * Regex split, and String.split drops trailing empty strings, whereas splitToArray keeps them.
     */
    public static String[] splitString(String text, String delim){
        return text.split(delim);
    }

    /**
     * Splits on delim as literal text and keeps empty pieces, including a trailing one: "a,,b,"
     * gives "a", "", "b", "". A null argument gives a single empty string. delim must be
     * non-empty, since indexOf of "" is always 0 and the loop would never advance.
     */
    public static String[] splitToArray(String arg, String delim) {
        ObjectList list = new ObjectList();
        if (arg == null) arg = "";
        int delimIndex = -1;
        while ((delimIndex = arg.indexOf(delim)) != -1) {
            list.add(arg.substring(0, delimIndex));
            arg = arg.substring(delimIndex + delim.length());
        }
        list.add(arg);
        String[] stringList = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
            stringList[i] = (String) list.get(i);
        return stringList;
    }

    /**
     * New slots are null and existing references are shared.
     */
    public static String[] growStringArray(String[] src, int increment) {
        String[] temp = new String[src.length + increment];
        System.arraycopy(src, 0, temp, 0, src.length);
        return temp;
    }

    /**
     * Compares squared distances and keeps the earlier index on ties. An empty array returns 0.
     */
    public static int closestPointIndex(float[][] points, Point point) {
        int index = 0;
        for (int i = 0; i < points.length; i++)
            if (squaredDistanceBetween(point, new Point(points[i][0], points[i][1])) < squaredDistanceBetween(point, new Point(points[index][0], points[index][1])))
                index = i;
        return index;
    }

    /**
     * Only the outer array grows; existing rows are shared and new rows are null.
     */
    public static Transform[][] growMeshRows(Transform[][] src, int increment) {
        Transform[][] temp = new Transform[src.length + increment][];
        System.arraycopy(src, 0, temp, 0, src.length);
        return temp;
    }

    public static Object[] growObjectArray(Object[] src, int increment) {
        Object[] temp = new Object[src.length + increment];
        System.arraycopy(src, 0, temp, 0, src.length);
        return temp;
    }

}
