package pathfinding;

/**
 * A node that makes up the grid of traversible areas.
 * Used by the A* algorithm to calculate minimum cost path through a level.
 */
public class PathNode implements Comparable {

    public int x;
    public int y;
    public int index;
    public int direction;

    public float scratchH;
    public float scratchG;
    public float scratchF;
    /**
     * direction holds one of these values, or 0 after search resets it.
     */
    public static int DIRECTION_STRAIGHT = 1;
    public static int DIRECTION_DIAGONAL = 2;
    /**
     * Compared through compareTo; it stays null until set, so comparing a node that search has not
     * reset throws NullPointerException.
     */
    public Float priority;
    public boolean slow;

    public PathNode(float x, float y, int index) {
        this.index = index;
        // The int cast truncates toward zero: 12.9 becomes 12 and -3.7 becomes -3.
        this.x = (int) x;
        this.y = (int) y;
        this.scratchH = 0.0f;
        this.scratchG = 0.0f;
        this.scratchF = 0.0f;
    }

    public int comparePriority(PathNode pathNode) {
        return this.priority.compareTo(pathNode.priority);
    }

    @Override
    public String toString() {
        return "ID: " + index;
    }

    @Override
    public int compareTo(Object arg0) {
        return comparePriority((PathNode) arg0);
    }
}
