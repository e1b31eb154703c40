/*
 * Static helpers for a 2D game: distances and degree-based rotation, segment and polygon tests,
 * parsing of comma, range and key-value strings into arrays and lists, array growth, number
 * formatting, and mapping between screen and world coordinates. The class has no fields. The
 * screen mappings read static state from CameraController, GameManager.screen and PolygonMap, so
 * those must be set up before they are called. The two edge-walk methods chain findEndpoints,
 * findRowWithValue and a -99 marker to put the vertices of an open chain of edges in order.
 * Several parsers rely on splitBy, and rotatePointsAboutPoint builds its rotation matrix from
 * rotatedX and rotatedY.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.camera.CameraController;
import collision.ColliderShape;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

import java.util.Arrays;

/**
 * Every member is static, so the class is used without creating an instance.
 */
public class Utility {
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Counts polygon edges that strictly cross the horizontal line y, after adding the shape's y
     * offset to each vertex. The modulo pairs the last vertex with the first, which closes the
     * polygon. Because both tests are strict, an edge with an endpoint exactly on y is not
     * counted. Example: a square spanning y 0 to 10 gives 2 crossings at y = 5.
     */
    public static int countYCrossings(ColliderShape poly, float y) {
        int count = 0;
        for (int i = 0; i < poly.vertices.length; i++) {
            Point a = poly.vertices[i];
            Point b = poly.vertices[(i + 1) % poly.vertices.length];
            if (a.y + poly.offset[1] < y && b.y + poly.offset[1] > y || a.y + poly.offset[1] > y && b.y + poly.offset[1] < y) {
                count++;
            }
        }
        return count;
    }

    public static float pointDistance(Point a, Point b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    /**
     * Vertical-line counterpart of countYCrossings, using the x offset, with the same strict rule
     * at endpoints.
     */
    public static int countXCrossings(ColliderShape poly, float x) {
        int count = 0;
        for (int i = 0; i < poly.vertices.length; i++) {
            Point a = poly.vertices[i];
            Point b = poly.vertices[(i + 1) % poly.vertices.length];
            if (a.x + poly.offset[0] < x && b.x + poly.offset[0] > x || a.x + poly.offset[0] > x && b.x + poly.offset[0] < x) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns count positions spaced evenly and centred on mid. Example: mid 0, count 3, spacing 2
     * gives -2, 0, 2. With count 4, start is 0 - 2*2 + 1 = -3, giving -3, -1, 1, 3. A count of 0
     * returns an empty array.
     */
    public static float[] spacedPositions(float mid, int count, float spacing) {
        float start;
        float[] result = new float[count];
        // count / 2 is integer division, so for an odd count the middle element lands exactly on
        // mid.
        start = mid - (count / 2) * spacing;
        if (count % 2 == 0) {
            start += spacing / 2;
        }

        for (int i = 0; i < count; i++) {
            result[i] = start + i * spacing;
        }
        return result;
    }

    /**
     * Splits each entry on the literal split token. Only entries that yield exactly two pieces are
     * stored, so an entry with no token, or with the token more than once, is skipped. Both key
     * and value are trimmed.
     */
    public static DictionaryKeyValue parseKeyValues(String[] tmp, String split) {
        DictionaryKeyValue map = new DictionaryKeyValue();
        for (int i = 0; i < tmp.length; i++) {
            String[] keyVal = splitBy(tmp[i], split);
            if (keyVal.length == 2) {
                map.put(keyVal[0].trim(), keyVal[1].trim());
            }
        }
        return map;
    }

    /**
     * Ties keep the earlier index because the comparison is strict. An empty array throws at
     * arr[0].
     */
    public static int nearestIndex(float[] arr, float val) {
        int index = 0;
        float d = Math.abs(val - arr[index]);
        for (int i = 1; i < arr.length; i++) {
            float check = Math.abs(val - arr[i]);
            if (check < d) {
                d = check;
                index = i;
            }
        }
        return index;
    }

    public static float[] parseFloats(String[] tmpArray) {
        float[] edge = new float[tmpArray.length];
        for (int j = 0; j < edge.length; j++) {
            edge[j] = Float.parseFloat(tmpArray[j]);
        }
        return edge;
    }

    /**
     * Finds the two ends of an open chain of edges, where each row holds two vertex indices: the
     * first two indices that appear in exactly one row. Example: edges {0,1},{1,2} give 0 (one
     * row), skip 1 (two rows) and then give 2. Slots that are not found stay 0.
     */
    public static int[] findEndpoints(float[][] edges) {
        int[] result = new int[2];
        int index = 0;
        int count = 0;
        do {
            int matchCount = 0;
            for (int i = 0; i < edges.length; i++) {
                if (edges[i][0] == index || edges[i][1] == index) {
                    matchCount++;
                    // Two matches already rule the index out, so the rest of the rows need not be
                    // scanned.
                    if (matchCount > 1) {
                        break;
                    }
                }
            }
            if (matchCount == 1) {
                result[count++] = index;
                if (count == 2) {
                    break;
                }
            }
            index++;
        } while (index <= edges.length);
        return result;
    }

    /**
     * "3-7" gives [3,7] and "5" gives [5,5]. "max" becomes Integer.MAX_VALUE, so "2-max" gives an
     * open upper bound. Any dash is taken as the separator, so the text must not hold a minus
     * sign.
     */
    public static int[] parseIntRange(String tmp) {
        int[] range = new int[2];
        tmp = tmp.replace("max", java.lang.Integer.MAX_VALUE + "");
        if (tmp.contains("-")) {
            String[] rangeStr = tmp.split("-");
            range[0] = Integer.parseInt(rangeStr[0].trim());
            range[1] = Integer.parseInt(rangeStr[1].trim());
        } else {
            range[0] = range[1] = Integer.parseInt(tmp.trim());
        }
        return range;
    }

    public static int randomIntInRange(String tmp) {
        int[] range = parseIntRange(tmp);
        // The upper bound is passed plus one, except at Integer.MAX_VALUE, where adding one would
        // overflow to Integer.MIN_VALUE.
        return PlatformService.getRandomInRange(range[0], range[1] == Integer.MAX_VALUE ? range[1] : range[1] + 1);
    }

    /**
     * "[1, 2,3]" has its brackets and spaces removed and becomes a list of Integer 1, 2, 3. Null,
     * "" and "[]" all give an empty list. Any other text between the commas throws
     * NumberFormatException.
     */
    public static com.taltavik.platform.ArrayList parseBracketedIntList(String input) {
        com.taltavik.platform.ArrayList result = new com.taltavik.platform.ArrayList();
        if (input == null || input.equals("")) {
            return result;
        }
        input = input.replace("[", "");
        input = input.replace("]", "");
        input = input.replace(" ", "");
        if (input.equals("")) {
            return result;
        }
        String[] strNos = input.split(",");
        for (int i = 0; i < strNos.length; i++) {
            result.add(Integer.parseInt(strNos[i]));
        }
        return result;
    }

    public static float atanDegrees(float num) {
        return (float) Math.toDegrees(Math.atan(num));
    }

    /**
     * Removes parentheses and brackets, then splits literally on commas. Blank pieces are left as
     * 0, so "(1.5, ,2)" gives [1.5, 0, 2], and a trailing comma adds a trailing 0.
     */
    public static float[] parseFloatArray(String tmp) {
        tmp = tmp.replace("(", "");
        tmp = tmp.replace(")", "");
        tmp = tmp.replace("[", "");
        tmp = tmp.replace("]", "");
        String[] tmpArray = splitBy(tmp, ",");
        float[] edge = new float[tmpArray.length];
        for (int j = 0; j < edge.length; j++) {
            if (!tmpArray[j].trim().equalsIgnoreCase("")) {
                edge[j] = Float.parseFloat(tmpArray[j].trim());
            }
        }
        return edge;
    }

    /**
     * The arguments are passed to Math.atan2 as (y, x), and the result lies in -180 to 180
     * degrees.
     */
    public static float atan2Degrees(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Each string becomes one row, so rows can differ in length.
     */
    public static float[][] parseFloatMatrix(String[] tmpArray) {
        float[][] edge = new float[tmpArray.length][];
        for (int i = 0; i < edge.length; i++) {
            edge[i] = parseFloatArray(tmpArray[i]);
        }
        return edge;
    }

    /**
     * Returns the first row whose first or second column equals val. Rows whose first column is
     * -99 have been used by an edge walk and are skipped. The row array itself is returned, not a
     * copy, so the edge walks can mark it in place. Returns null when nothing matches.
     */
    public static float[] findRowWithValue(float[][] matrix, int val) {
        for (int i = 0; i < matrix.length; i++) {
            if (matrix[i][0] == val || matrix[i][1] == val) {
                if (matrix[i][0] == -99) {
                    continue;
                }
                return matrix[i];
            }
        }
        return null;
    }

    public static void skipJsonValue(JsonValue shape) {
    }

    /**
     * With no arguments the result is -Float.MAX_VALUE.
     */
    public static float maxOf(float... values) {
        float max = -Float.MAX_VALUE;
        for (float value : values) {
            if (value >= max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * The result holds only the kept elements, with no spare slots. Every element
     * equal to toRemove is dropped.
     */
    public static String[] removeString(String[] array, String toRemove) {
        // Null or empty input is returned as it is.
        if (array == null || array.length == 0) {
            return array;
        }
        // When toRemove is absent, the same array instance comes back rather than a copy.
        if (!Arrays.asList(array).contains(toRemove)) {
            return array;
        }
        // The check above means at least one element is dropped, so length - 1 slots always
        // suffice. equals is called on each element, so no element may be null.
        String[] results = new String[array.length - 1];
        int counter = 0;
        for (int i = 0; i < array.length; i++) {
            if (!array[i].equals(toRemove)) {
                results[counter++] = array[i];
            }
        }
        return Arrays.copyOf(results, counter);
    }

    /**
     * With no arguments the result is Integer.MIN_VALUE.
     */
    public static int maxOfInts(int...values){

        int max = Integer.MIN_VALUE;
        for(int value:values){
            if(value>=max){
                max=value;
            }
        }
        return max;
    }

    /**
     * "node12" gives "node". The string must hold at least one non-digit character, or the index
     * runs past the start and charAt throws. An empty string throws too.
     */
    public static String stripTrailingDigits(String endNode) {
        int i = endNode.length() - 1;
        char ch = endNode.charAt(i);
        while(ch>='0'&&ch<='9'){
            i--;
            ch = endNode.charAt(i);
        }
        return endNode.substring(0,i+1);
    }

    /**
     * With no arguments the result is Float.MAX_VALUE.
     */
    public static float minOf(float... values){
        float minValue=Float.MAX_VALUE;
        for(float value:values){
            if(value <= minValue){
                minValue=value;
            }
        }
        return minValue;
    }

    /**
     * The images of the unit vectors (1,0) and (0,1) under rotatedX and rotatedY form the rotation
     * matrix, so each point matches a rotatedX/rotatedY call about p while computing the
     * trigonometry only once. Example: angle 90 about the origin sends (1,0) to about (0,-1).
     * outPoints must hold at least points.length Points made beforehand. outPoints may alias
     * points, since each offset is read before it is written.
     */
    public static void rotatePointsAboutPoint(Point p, Point[] points, float ang, Point[] outPoints) {
        // cos is cos(ang), sin is -sin(ang), cos2 is sin(ang) and sin2 is cos(ang).
        float cos = rotatedX(0, 0, 1, 0, ang);
        float sin = rotatedY(0, 0, 1, 0, ang);
        float cos2 = rotatedX(0, 0, 0, 1, ang);
        float sin2 = rotatedY(0, 0, 0, 1, ang);
        for (int i = 0; i < points.length; i++) {
            float tmpX = points[i].x - p.x;
            float tmpY = points[i].y - p.y;
            outPoints[i].x = p.x + tmpX * cos + tmpY * cos2;
            outPoints[i].y = p.y + tmpX * sin + tmpY * sin2;
        }
    }

    /**
     * Compares squared distances, which avoids square roots. Ties keep the earlier vertex, and an
     * empty array returns 0.
     */
    public static int nearestVertex(float[][] poly, Point a) {
        int nearest = 0;
        for (int i = 0; i < poly.length; i++) {
            if (pointSquaredDistance(a, new Point(poly[i][0], poly[i][1])) < pointSquaredDistance(a, new Point(poly[nearest][0], poly[nearest][1]))) {
                nearest = i;
            }
        }
        return nearest;
    }

    public static void rotatePointsAboutOrigin(Point[] points, float ang, Point[] outPoints) {
        rotatePointsAboutPoint(Point.ORIGIN, points, ang, outPoints);
    }

    /**
     * Joins every digit in the text, wherever it appears, so "lvl3-2" gives 32. Text with no
     * digits throws NumberFormatException on the empty string.
     */
    public static Integer extractDigits(String input) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < input.length(); i++) {
            char tmp = input.charAt(i);
            if (Character.isDigit(tmp)) {
                buffer.append(tmp);
            }
        }
        return Integer.parseInt(buffer.toString());
    }

    /**
     * Looks up prefix1, prefix2 and so on, and stops at the first missing number. With bones arm1,
     * arm2 and arm4, only arm1 and arm2 are returned.
     */
    public static com.taltavik.platform.ArrayList collectBones(String prefix, SpineSkeleton skeleton) {
        com.taltavik.platform.ArrayList bones = new com.taltavik.platform.ArrayList();
        Bone bone = skeleton.skeleton.findBone(prefix + 1);
        int i = 1;
        while (bone != null) {
            bones.add(bone);
            bone = skeleton.skeleton.findBone(prefix + (++i));
        }
        return bones;
    }

    /**
     * Uses the sign of the cross product of pq and qr. Example: p(0,0), q(1,0), r(1,1) gives val =
     * 0 - 1*1 = -1, so the result is 2.
     */
    public static int orientation(Point p, Point q, Point r) {
        float val = (q.y - p.y) * (r.x - q.x) -
                (q.x - p.x) * (r.y - q.y);
        if (val == 0) {
            return 0;
        }  // colinear
        return (val > 0) ? 1 : 2; // clock or counterclock wise
    }

    /**
     * Maps x from a..b onto 0..1, clamps it, then applies 6x^5 - 15x^4 + 10x^3. Example: the
     * midpoint gives 0.125 * (0.5 * -12 + 10) = 0.5. a and b must differ.
     */
    public static float smoothstep(float a, float b, float x) {
        x = clamp(0f, 1f, (x - a) / (b - a));
        return x * x * x * (x * (6.0f * x - 15.0f) + 10.0f);
    }

    // Random point within the camera bounds
    public static Point cameraCenter() {
        // The camera bounds are truncated to int before the random pick, and top and bottom form
        // the y range.
        int centerX = PlatformService.getRandomInRange((int) CameraController.getLeft(), (int) CameraController.getRight());
        int centerY = PlatformService.getRandomInRange((int) CameraController.getTop(), (int) CameraController.getBottom());
        return new Point(centerX, centerY);
    }

    public static String[] splitString(String text, String delimiter) {
        // String.split reads the delimiter as a regular expression and drops trailing empty
        // strings, unlike splitBy.
        return text.split(delimiter);
    }

    /**
     * Rotates the turret point about the arm point by ang degrees: x' = ax + dx*cos + dy*sin.
     * Paired with rotatedY, which gives y' = ay - dx*sin + dy*cos. Example: arm (0,0), turret
     * (1,0) and angle 90 give about (0,-1).
     */
    public static float rotatedX(float arm_x, float arm_y, float turret_x, float turret_y, float ang) {
        return arm_x + (turret_x - arm_x) * cosDegrees(ang) + (turret_y - arm_y) * sinDegrees(ang);
    }

    /**
     * Pieces are not trimmed, so "1, 2" throws on " 2".
     */
    public static int[] parseIntArray(String tmp) {
        String[] tmpArray = tmp.split(",");
        int[] edge = new int[tmpArray.length];
        for (int j = 0; j < edge.length; j++) {
            edge[j] = Integer.parseInt(tmpArray[j]);
        }
        return edge;
    }

    /**
     * Same formula as rotatedX, taking sin and cos already computed so callers can reuse them
     * across many points. combineCoordinateY is its y counterpart.
     */
    public static float rotateXWithSinCos(float x, float y, float x2, float y2, float sin, float cos) {
        return x + (x2 - x) * cos + (y2 - y) * sin;
    }

    /**
     * "node3-node6" gives the name "node" from the first part, reads 3 and 6 after that name's
     * length, and yields node3, node4, node5 and node6. The end part must have a name of the same
     * length. An end below the start gives an empty array. Without a dash, the comma pieces are
     * returned as they are, without trimming.
     */
    public static String[] expandRange(String range) {
        com.taltavik.platform.ArrayList list = new com.taltavik.platform.ArrayList();
        if (range.contains("-")) {
            String[] tmpArray = range.split("-");
            String firstNode = tmpArray[0];
            String endNode = tmpArray[1];
            String name = Utility.stripTrailingDigits(firstNode);
            int i = java.lang.Integer.parseInt(firstNode.substring(name.length()));
            int end = java.lang.Integer.parseInt(endNode.substring(name.length()));
            while (i <= end) {
                list.add(name + i);
                i++;
            }
        } else {
            String[] tmp = range.split(",");
            for (int i = 0; i < tmp.length; i++) {
                list.add(tmp[i]);
            }
        }

        int size = list.size();
        String[] nodes = new String[size];

        for (int i = 0; i < size; i++) {
            nodes[i] = (String) list.get(i);
        }
        return nodes;
    }

    public static float rotatedY(float arm_x, float arm_y, float turret_x, float turret_y, float ang) {
        return arm_y - (turret_x - arm_x) * sinDegrees(ang) + (turret_y - arm_y) * cosDegrees(ang);
    }

    /**
     * Splits on a literal token and keeps every empty piece, including a trailing one. "a,,b,"
     * gives "a", "", "b", "". Null text gives one empty string. The token must not be empty, since
     * indexOf("") is 0 and the loop would never advance.
     */
    public static String[] splitBy(String text, String token) {
        com.taltavik.platform.ArrayList tmpArray = new com.taltavik.platform.ArrayList();
        if (text == null) {
            text = "";
        }
        while (text.indexOf(token) != -1) {
            tmpArray.add(text.substring(0, text.indexOf(token)));
            text = text.substring(text.indexOf(token) + token.length());
        }
        tmpArray.add(text);
        String[] result = new String[tmpArray.size()];
        for (int i = 0; i < tmpArray.size(); i++) {
            result[i] = (String) tmpArray.get(i);
        }
        return result;
    }

    public static float combineCoordinateY(float arm_x, float arm_y, float turret_x, float turret_y, float sin, float cos) {
        return arm_y - (turret_x - arm_x) * sin + (turret_y - arm_y) * cos;
    }

    /**
     * Returns a longer array with the old references copied to the front and null in the extra
     * slots. The same pattern is used by growObjects, growStrings, growIntMatrix and
     * growFrameMatrix.
     */
    public static GameEntity[] growEntities(GameEntity[] a, int extra) {
        GameEntity[] newA = new GameEntity[a.length + extra];
        System.arraycopy(a, 0, newA, 0, a.length);
        return newA;
    }

    /**
     * Scales the offset from (x1,y1) and then rotates it by ang degrees. At angle 0 this reduces
     * to x1 + (x - x1) * scaleX, which screenOffsetX relies on.
     */
    public static float transformX(float x1, float y1, float x, float y, float ang, float scaleX, float scaleY) {
        return x1 + ((x - x1) * scaleX) * cosDegrees(ang) + ((y - y1) * scaleY) * sinDegrees(ang);
    }

    public static Object[] growObjects(Object[] a, int extra) {
        Object[] newA = new Object[a.length + extra];
        System.arraycopy(a, 0, newA, 0, a.length);
        return newA;
    }

    /**
     * The scaled offsets are weighted with the sixth argument as cosine and the fifth as sine,
     * matching rotateXWithSinCos. interpolateXWeighted gives the same value for the same
     * positional arguments.
     */
    public static float interpolateX(float x1, float y1, float x2, float y2, float t, float x, float scaleX, float scaleY) {
        return x1 + (x2 - x1) * scaleX * x + (y2 - y1) * scaleY * t;
    }

    public static String[] growStrings(String[] a, int extra) {
        String[] newA = new String[a.length + extra];
        System.arraycopy(a, 0, newA, 0, a.length);
        return newA;
    }

    public static float interpolateXWeighted(float x1, float y1, float x2, float y2, float x, float t, float scaleX, float scaleY) {
        return x1 + (x2 - x1) * scaleX * t + (y2 - y1) * scaleY * x;
    }

    public static int[][] growIntMatrix(int[][] a, int extra) {
        // Only the outer array is new, so the new array shares its row arrays with the old one and
        // the added rows are null.
        int[][] newA = new int[a.length + extra][];
        System.arraycopy(a, 0, newA, 0, a.length);
        return newA;
    }

    /**
     * The y counterpart of transformX. At angle 0 it gives y1 + (y - y1) * scaleY.
     */
    public static float transformY(float x1, float y1, float x, float y, float ang, float scaleX, float scaleY) {
        return y1 - ((x - x1) * scaleX) * sinDegrees(ang) + ((y - y1) * scaleY) * cosDegrees(ang);
    }

    public static SpriteFrame[][] growFrameMatrix(SpriteFrame[][] a, int extra) {
        SpriteFrame[][] newA = new SpriteFrame[a.length + extra][];
        System.arraycopy(a, 0, newA, 0, a.length);
        return newA;
    }

    /**
     * Weights the scaled offsets with the fifth argument as sine and the sixth as cosine, matching
     * combineCoordinateY. interpolateYWeighted agrees for the same positional arguments.
     */
    public static float interpolateY(float x1, float y1, float x2, float y2, float t, float x, float scaleX, float scaleY) {
        return y1 - (x2 - x1) * scaleX * t + (y2 - y1) * scaleY * x;
    }

    /**
     * The token is a regular expression. Each piece is stored as a key with the Integer value 1,
     * so the map only records which pieces are present.
     */
    public static DictionaryKeyValue splitToDictionary(String text, String token) {
        String[] unclearIDs = text.split(token);
        DictionaryKeyValue ids = new DictionaryKeyValue();
        for (int i = 0; i < unclearIDs.length; i++) {
            ids.put(unclearIDs[i], 1);
        }
        return ids;
    }

    public static float interpolateYWeighted(float x1, float y1, float x2, float y2, float x, float t, float scaleX, float scaleY) {
        return y1 - (x2 - x1) * scaleX * x + (y2 - y1) * scaleY * t;
    }

    public static com.taltavik.platform.ArrayList toArrayList(String[] a) {
        com.taltavik.platform.ArrayList list = new com.taltavik.platform.ArrayList();
        for (int i = 0; i < a.length; i++) {
            list.add(a[i]);
        }
        return list;
    }

    /**
     * Integer division truncates, and the plain form runs up to 9999. So 9999 gives "9999", 15500
     * gives "15K" and 2,500,000 gives "2M".
     */
    public static String formatCount(int count){
        if(count<10000){
            return count+"";
        }
        else if(count<1000000){
            return (count/1000)+"K";
        }
        else if(count<1000000000){
            return (count/1000000)+"M";
        }
        return (count/1000000000)+"B";
    }

    /**
     * Subtracts the camera centre x (left + width/2), scales by the zoom and adds half the screen
     * width. Example: left 100, width 200, zoom 2 and screen width 800 send x = 250 to (250 - 200)
     * * 2 + 400 = 500.
     */
    public static float worldToScreenX(float xpos) {
        return ((xpos - (CameraController.getLeft() + (CameraController.getWidth() / 2.0f))) * GameManager.screen.getZoom()) + (GameManager.screenWidth / 2);

    }

    public static int[] parseIntArrayFromStrings(String[] tmpArray) {
        int[] edge = new int[tmpArray.length];
        for (int j = 0; j < edge.length; j++) {
            edge[j] = Integer.parseInt(tmpArray[j]);
        }
        return edge;
    }

    /**
     * Float division keeps the fraction, so 15500 gives "15.5K", and values under 10000 show a
     * decimal part, as in "500.0".
     */
    public static String formatFloatCount(String count){
        float n= Float.parseFloat(count);
        if(n<10000){
            return n+"";
        }
        else if(n<1000000){
            return (n/1000)+"K";
        }
        else if(n<1000000000){
            return (n/1000000)+"M";
        }
        return (n/1000000000)+"B";
    }

    public static float worldToScreenY(float ypos) {
        return ((ypos - (CameraController.getTop() + (CameraController.getHeight() / 2.0f))) * GameManager.screen.getZoom()) + (GameManager.screenHeight / 2);
    }

    /**
     * The range is inclusive at both ends. Java's % keeps the sign of the dividend, so a num below
     * the range is first raised by whole ranges. Example: (-1, 0, 3) has range 4 and shift 1,
     * giving num 3 and result 3. (9, 0, 3) gives 9 % 4 = 1.
     */
    public static int wrapInRange(int num, int startRange, int endRange) {
        int shift = 0;
        int range = endRange - startRange + 1;
        if(num<startRange){
            shift = ((startRange-num)/range)+1;
            num += range*shift;
        }
        return (((num- startRange)%range)+startRange);
    }

    /**
     * Drops a final ".0" from the formatted number. Example: 15000 goes "15.0K" to "15K", and 500 goes to
     * "500".
     */
    public static String formatCountTrimmed(String count) {
        count = formatFloatCount(count);
        if(count.contains(".0")) {
            // ".0" is removed only when it comes just before an optional K, M or B at the end, so
            // "10.05K" stays as it is.
            return count.replaceAll("\\.0(?=[KMB]?$)", "");
        }
        return count;
    }

    public static int signInt(float value) {
        if (value < 0) {
            return -1;
        }
        if (value > 0) {
            return +1;
        }
        return 0;
    }

    /**
     * Example: 725 becomes 5, and -30 becomes 330.
     */
    public static float normalizeAngle360(float angle) {
        // Bring the angle within the range of 0 to 360 degrees
        if (angle >= 360.0f) {
            int factor = (int) (angle / 360.0f);
            angle -= factor * 360;
        }
        if (angle < 0.0f) {
            // -360 gives factor 2 and then exactly 360, which the next check turns into 0, keeping
            // the result in [0, 360).
            int factor = (int) (-angle / 360.0f + 1.0f);
            angle += factor * 360;
            if (angle == 360.0f) {
                angle = 0;
            }
        }
        return angle;
    }

    /**
     * Steps a plain value by speed toward the target and clamps at the target, so it never
     * overshoots. Example: 10 toward 12 at speed 5 gives 12. Unlike lerpAngle, there is no wrap at
     * 360.
     */
    public static float moveTowards(float currentAngle, float targetAngle, float speed) {
        if (currentAngle == targetAngle) {
            return currentAngle;
        }
        int diff = 1;
        if (targetAngle < currentAngle) {
            diff = -1;
        }
        currentAngle += (speed * diff);
        if (diff == 1 && currentAngle >= targetAngle || diff == -1 && currentAngle <= targetAngle) {
            currentAngle = targetAngle;
        }

        return currentAngle;
    }

    /**
     * Zero counts as positive.
     */
    public static int signOrPositive(float value) {
        if (value < 0) {
            return -1;
        }
        return 1;
    }

    /**
     * Puts the vertices of an open chain of edges in order. The walk starts at the endpoint with
     * the smaller x, or at the second endpoint on a tie. Each step records the vertex, finds an
     * edge touching it that has not been used, moves to its other end and marks the edge with -99.
     * Example: vertices 0(5,0), 1(0,0), 2(2,3) and edges {0,2},{2,1} give the order 1, 2, 0. The
     * filled slots hold the caller's vertex rows, and unfilled slots stay as zero pairs.
     */
    public static float[][] convexHullVertices(float[][] vertices, float[][] edges) {
        int[] tmp;
        float[][] verts = new float[vertices.length][2];
        float[][] edgesCopy = new float[edges.length][2];
        // Each row is copied, so the -99 marks written below stay out of the caller's edges.
        for (int i = 0; i < edges.length; i++) {
            System.arraycopy(edges[i], 0, edgesCopy[i], 0, 2);
        }
        tmp = findEndpoints(edgesCopy);
        int count = 0;
        int index = tmp[1];
        if (vertices[tmp[0]][0] < vertices[tmp[1]][0]) {
            index = tmp[0];
        }

        float[] row = null;
        do {
            verts[count] = vertices[index];
            row = findRowWithValue(edgesCopy, index);
            // With no unused edge left, the walk ends at the current vertex, which is already
            // recorded.
            if (row == null) {
                break;
            }
            if (row[0] == index) {
                index = (int) row[1];
            } else {
                index = (int) row[0];
            }
            // Marking the first column lets findRowWithValue skip this edge, so the walk cannot
            // step back along it.
            row[0] = -99;
            count++;
        } while (count < vertices.length);
        return verts;
    }

    public static float sinDegrees(float ang) {
        return (float) Math.sin(Math.toRadians(ang));
    }

    /**
     * The same walk as convexHullVertices, which also records each visited vertex index. Returns a
     * dictionary with "verts" (float[][]) and "indices" (int[]). Index slots that are not reached
     * stay 0.
     */
    public static DictionaryKeyValue convexHullWithIndices(float[][] vertices, float[][] edges) {
        int[] tmp;
        int[] idx = new int[vertices.length];
        float[][] verts = new float[vertices.length][2];
        float[][] edgesCopy = new float[edges.length][2];
        // Copies each row, so the -99 marks written below stay out of the caller's edges.
        for (int i = 0; i < edges.length; i++) {
            System.arraycopy(edges[i], 0, edgesCopy[i], 0, 2);
        }
        tmp = findEndpoints(edgesCopy);
        int count = 0;
        int index = tmp[1];
        if (vertices[tmp[0]][0] < vertices[tmp[1]][0]) {
            index = tmp[0];
        }

        float[] row = null;
        do {
            verts[count] = vertices[index];
            idx[count] = index;
            row = findRowWithValue(edgesCopy, index);
            if (row == null) {
                break;
            }
            if (row[0] == index) {
                index = (int) row[1];
            } else {
                index = (int) row[0];
            }
            row[0] = -99;
            count++;
        } while (count < vertices.length);
        DictionaryKeyValue dictionary = new DictionaryKeyValue();
        dictionary.put("verts", verts);
        dictionary.put("indices", idx);
        return dictionary;
    }

    /**
     * Skips the square root, which is enough for comparing distances.
     */
    public static float squaredDistance(float x1, float y1, float x2, float y2) {
        return ((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2));
    }

    public static String capitalize(String text) {
        if(text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static float pointSquaredDistance(Point a, Point b) {
        return squaredDistance(a.x, a.y, b.x, b.y);
    }

    /**
     * scale is the number of intervals. Example: scale 4 over a width of 8 tests vertical lines at
     * minX, +2, +4, +6 and +8, and does the same across the height. The polygon is rejected if any
     * line crosses more than 4 edges. scale must be positive.
     */
    public static boolean isPolygonWithinBounds(ColliderShape polygon, int scale) {
        float width = polygon.maxX - polygon.minX;
        float height = polygon.maxY - polygon.minY;
        float incrementX = width / scale;
        float incrementY = height / scale;

        for (int i = 0; i <= scale; i++) {
            float x = polygon.minX + i * incrementX;
            int intersectionCount = countXCrossings(polygon, x);
            if (intersectionCount > 4) {
                return false;
            }
        }

        for (int i = 0; i <= scale; i++) {
            float y = polygon.minY + i * incrementY;
            int intersectionCount = countYCrossings(polygon, y);
            if (intersectionCount > 4) {
                return false;
            }
        }

        return true;
    }

    /**
     * A null element throws while unboxing, and the sum wraps on overflow.
     */
    public static int sumIntegers(Integer[] nums) {
        int sum = 0;
        for (int i = 0; i < nums.length; i++) {
            sum += nums[i];
        }
        return sum;
    }

    /**
     * The arguments are in the order (min, max, value), as smoothstep uses them.
     */
    public static float clamp(float a, float b, float x) {
        if (x < a) {
            return a;
        }
        if (x > b) {
            return b;
        }
        return x;
    }

    /**
     * Collects the digit run at the end of the text, where 48 to 57 are the character codes of '0'
     * to '9'. "wave12" gives 12. Text that does not end in a digit throws NumberFormatException on
     * the empty string.
     */
    public static int parseTrailingNumber(String text) {
        int i = text.length() - 1;
        String num = "";
        char[] chars = text.toCharArray();
        for (; i >= 0; i--) {
            if (chars[i] >= 48 && chars[i] <= 57) {
                num = chars[i] + num;
            } else {
                break;
            }
        }
        return Integer.parseInt(num);
    }

    /**
     * Each element must be a String, since it is cast before the check.
     */
    public static boolean listContainsSubstring(com.taltavik.platform.ArrayList list, String substring) {
        for (int i = 0; i < list.size(); i++) {
            if (((String) list.get(i)).contains(substring)) {
                return true;
            }
        }
        return false;
    }

    /** Screen to game (world) coordinates, called under these names too. */
    public static float screenToGameX(float xPos) { return screenOffsetX(xPos); }
    public static float screenToGameY(float yPos) { return screenOffsetY(yPos); }
    public static int[] parseRange(String tmp) { return parseIntRange(tmp); }

    public static float screenOffsetX(float xPos) {

        // Without a PolygonMap instance, the offset is 0.
        float offsetX = PolygonMap.getInstance() != null ? PolygonMap.getInstance().mapOffset.x : 0;
        // With angle 0 and scale 1/zoom this gives w/2 + (xPos - w/2) / zoom. Example: width 800,
        // zoom 2 and xPos 600 give 400 + 100 = 500, before the map offset is added.
        float delta = transformX(GameManager.screenWidth / 2, GameManager.screenHeight / 2, xPos, 0, 0, 1 / GameManager.screen.getZoom(), 1 / GameManager.screen.getZoom());
        return delta + offsetX;
    }

    public static boolean containsIgnoreCase(String string, String substring) {
        return (string.toUpperCase()).contains(substring.toUpperCase());
    }

    public static float screenOffsetY(float yPos) {
        float offsetY = PolygonMap.getInstance() != null ? PolygonMap.getInstance().mapOffset.y : 0;
        // In the same way this gives h/2 + (yPos - h/2) / zoom. The zero x argument has no effect,
        // because sin 0 is 0.
        float delta = transformY(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0, yPos, 0, 1 / GameManager.screen.getZoom(), 1 / GameManager.screen.getZoom());
        return delta + offsetY;
    }

    public static boolean arrayContainsText(String[] array, String text) {
        return arrayMatches(array, text, false);
    }

    /**
     * Solves for the parameters ua and ub along the two segments. Example: (0,0)-(2,2) against
     * (0,2)-(2,0) gives d = -8 and ua = ub = 0.5, so the point is (1,1).
     */
    public static Point segmentIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        double d = (x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3);
        // Parallel and collinear segments both give d = 0 and return null, even when they overlap.
        if (d == 0) {
            return null;
        }

        double ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / d;
        double ub = ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3)) / d;

        // The inclusive bounds count segments that only touch at an endpoint.
        if (ua < 0 || ua > 1 || ub < 0 || ub > 1) {
            return null;
        }

        return new Point((float) (x1 + ua * (x2 - x1)), (float) (y1 + ua * (y2 - y1)));
    }

    public static boolean arrayMatches(String[] array, String text, boolean exactMatch) {
        for (int i = 0; i < array.length; i++) {
            if (exactMatch) {
                if (array[i].equals(text)) return true;
            } else {
                // Without exactMatch, the check is a substring test that ignores case.
                if ((array[i].toLowerCase()).contains(text.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Point segmentIntersectionPoints(Point a, Point b, Point c, Point d) {
        return segmentIntersection(a.x, a.y, b.x, b.y, c.x, c.y, d.x, d.y);
    }

    public static boolean arrayContainsExact(String[] array, String text) {
        for (int i = 0; i < array.length; i++) {
            // No element may be null, since equals is called on each one.
            if (array[i].equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the sign of the turn at each vertex instead of summing area, so the result shows
     * which turn direction is more common. Example: the square (0,0),(1,0),(1,1),(0,1) has four
     * positive turns, giving -1. Straight runs add nothing, and fewer than three points give 0.
     */
    public static int polygonWinding(float[][] points) {
        if (points.length < 3) {
            return 0;
        }
        int total = 0;
        for (int i = 0, n = points.length; i < n; ++i) {
            float prevX = points[(i + 1) % n][0] - points[i][0];
            float prevY = points[(i + 1) % n][1] - points[i][1];
            float curX = points[(i + 2) % n][0] - points[(i + 1) % n][0];
            float curY = points[(i + 2) % n][1] - points[(i + 1) % n][1];
            double orientation = (double) (prevX * (curY)) - prevY * (curX);
            if (orientation < 0) {
                total--;
            } else if (orientation > 0) {
                total++;
            }
        }
        if (total > 0) {
            return -1;
        } else if (total < 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public static com.taltavik.platform.ArrayList parseCommaIntList(String input) {
        com.taltavik.platform.ArrayList result = new com.taltavik.platform.ArrayList();
        // No trimming or bracket removal is done, and an empty input throws on parsing the empty
        // string.
        String[] strNos = input.split(",");
        for (int i = 0; i < strNos.length; i++) {
            result.add(Integer.parseInt(strNos[i]));
        }
        return result;
    }

    public static boolean isNearValue(float angle, int target) {
        // The range is inclusive, from target - 10 to target + 10.
        return angle >= target - 10 && angle <= target + 10;
    }

    public static void copyDictionary(DictionaryKeyValue dictionary, DictionaryKeyValue newDictionary) {
        Object[] keys = dictionary.keyArray();
        Object[] values = dictionary.valueArray();
        // keys[i] is paired with values[i], so this relies on the two arrays being in the same
        // order. Each value is cast to String, so every value must be a String or null.
        for (int i = 0, n = keys.length; i < n; ++i) {
            newDictionary.put((String) keys[i], (String) values[i]);
        }
    }

    public static boolean entityOverlapsRect(GameEntity entity, Rect rect) {
        // The comparisons are strict, so rectangles that only share an edge do not overlap. top
        // must be the smaller edge coordinate on both sides.
        return (entity.left < rect.right && entity.right > rect.left && entity.top < rect.bottom && entity.bottom > rect.top);
    }

    /**
     * "a\\b" gives "/a/b/": backslashes become slashes, and exactly one leading and one trailing
     * slash are ensured.
     */
    public static String normalizePath(String path) {
        path = path.replace("\\", "/");

        if (!path.endsWith("/")) {
            path += "/";
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return path;
    }

    public static boolean sameTextIgnoreCase(String stringA, String stringB) {
        return stringA.toUpperCase().equals(stringB.toUpperCase());
    }

    /**
     * Different orientations on both sides mean the segments cross. When a triple is collinear,
     * pointOnSegment's bounding-box test decides, which is enough once collinearity is known.
     */
    public static boolean segmentsIntersect(Point a, Point b, Point c, Point d) {
        int o1 = orientation(a, b, c);
        int o2 = orientation(a, b, d);
        int o3 = orientation(c, d, a);
        int o4 = orientation(c, d, b);

        if (o1 != o2 && o3 != o4) {
            return true;
        }

        if (o1 == 0 && pointOnSegment(a, b, c)) return true;
        if (o2 == 0 && pointOnSegment(a, b, d)) return true;
        if (o3 == 0 && pointOnSegment(c, d, a)) return true;
        return o4 == 0 && pointOnSegment(c, d, b);
    }

    public static boolean entityContainsPoint(GameEntity entity, float x, float y) {
        // Strict comparisons leave points on the border outside.
        return (entity.left < x && entity.right > x && entity.top < y && entity.bottom > y);
    }

    public static double angleBetweenDegrees(float x, float y, float aX, float aY) {
        // atan2Degrees gets dx and dy, and the result is negated. Example: dx 0 and dy 1 give -90.
        return -Utility.atan2Degrees((aX - x), (aY - y));
    }

    /**
     * Even-odd ray casting toward +x, with the polygon shifted by (cx, cy). Each crossing toggles
     * c.
     */
    public static boolean pointInPolygon(float x, float y, com.taltavik.gamemanager.Point[] polygon, float cx, float cy) {
        int i, j, nvert = polygon.length;
        boolean c = false;
        for (i = 0, j = nvert - 1; i < nvert; j = i++) {
            // The half-open y test counts a shared vertex only once. It also keeps horizontal
            // edges out of the division, since they can never pass it.
            if (((polygon[i].y + cy) <= y && y < (polygon[j].y + cy)
                    || (polygon[j].y + cy) <= y && y < (polygon[i].y + cy))
                    && (x < ((polygon[j].x + cx - (polygon[i].x + cx)) * (y - (polygon[i].y + cy)) / (polygon[j].y + cy - (polygon[i].y + cy)) + (polygon[i].x + cx)))) {
                c = !c;
            }
        }
        return c;
    }

    public static double angleBetweenPoints(com.taltavik.gamemanager.Point p1, com.taltavik.gamemanager.Point p2) {
        return -Utility.atan2Degrees((p2.x - p1.x), (p2.y - p1.y));
    }

    public static float computeZeroWeight(float[] values, int start, short[] nonzero, int offset) {
        return 0;
    }

    /**
     * Example: 355 is within 10 of 360, so it counts, while 45 does not. The 360 check covers 350
     * to 360, because the angle is first brought into [0, 360).
     */
    public static boolean isAxisAligned(float angle) {
        angle = Utility.normalizeAngle360(angle);
        if(isNearValue(angle,90) || isNearValue(angle,270) || isNearValue(angle,180) || isNearValue(angle,0) || isNearValue(angle,360)){
            return true;
        }
        return false;
    }

    /**
     * Only tests the bounding box of a-b, so the answer means "on the segment" only when c is
     * already known to be collinear.
     */
    public static boolean pointOnSegment(Point a, Point b, Point c) {
        return c.x <= Math.max(a.x, b.x) && c.x >= Math.min(a.x, b.x) && c.y <= Math.max(a.y, b.y) && c.y >= Math.min(a.y, b.y);
    }

    /**
     * Returns the smaller gap between two angles, from 0 to 180. Example: 350 and 10 give 340,
     * which becomes 20.
     */
    public static float angleDifference(float cur, float tar) {
        float diff = Math.abs(tar - cur) % 360.0f;
        if (diff > 180.0f) {
            return (360.0f - diff);
        } else {
            return diff;
        }
    }

    public static float lerp(float a, float b, float progress)
    {
        return a + progress * (b - a);
    }

    public static float nearestValue(float[] arr, float val) {
        int index = 0;
        float d = Math.abs(val - arr[index]);
        for (int i = 1; i < arr.length; i++) {
            float check = Math.abs(val - arr[i]);
            if (check < d) {
                d = check;
                index = i;
            }
        }
        return arr[index];
    }

    /**
     * Wraps the difference into [-180, 180) and then moves a fraction speed of it. Example: 350
     * toward 10 at 0.5 gives delta 20 and the result (350 + 10 + 360) % 360 = 0. Angles in [0,
     * 360) keep both % operands positive.
     */
    public static float lerpAngle(float current, float target, float speed) {
        float delta = (target - current + 360.0f + 180.0f) % 360.0f - 180.0f;
        current = (current + delta * speed + 360.0f) % 360.0f;
        return current;
    }

    public static float cosDegrees(float ang) {
        return (float) Math.cos(Math.toRadians(ang));
    }

    /**
     * Moves the value a fraction s toward 0, then snaps anything below 0.3 in size to 0. Example:
     * 0.5 with s 0.5 gives 0.25, which becomes 0.
     */
    public static float applyDeadZone(float direction, float s) {
        direction = Utility.lerp(direction, 0, s);
        if (Math.abs(direction) < 0.3) {
            direction = 0;
        }
        return direction;
    }

    /**
     * Unit vector from (tempX, tempY) to (x, y). Equal points divide by zero and give NaN
     * components.
     */
    public static Point unitDirection(float tempX, float tempY, float x, float y) {
        Point direction = new Point();
        direction.x = x - tempX;
        direction.y = y - tempY;
        float d = (float)Math.sqrt(direction.x * direction.x + direction.y * direction.y);
        direction.x /= d;
        direction.y /= d;
        return direction;
    }

    public static float average(float x, float y) {
        return (x + y) / 2f;
    }

    public static Point unitDirectionBetween(Point tempCenter, Point tempAnchor) {
        Point direction = new Point();
        direction.x = tempAnchor.x - tempCenter.x;
        direction.y = tempAnchor.y - tempCenter.y;
        float d = (float)Math.sqrt(direction.x * direction.x + direction.y * direction.y);
        direction.x /= d;
        direction.y /= d;

        return direction;
    }

    /**
     * Uses only the first two points, so the array needs at least two.
     */
    public static Point midpoint(Point[] tempPoints) {
        return new Point(Utility.average(tempPoints[0].x, tempPoints[1].x),
                Utility.average(tempPoints[0].y, tempPoints[1].y));
    }
}
