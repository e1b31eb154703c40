/*
 * Grid node for AStarV2: id is its index in the node array, x and y are truncated to ints, and
 * compareTo orders nodes by priority for the open queue.
 */
package com.taltavik.Pathfinding;

public class NodeV2 implements Comparable<NodeV2>{

    public int x;
    public int y;
    public float heuristicCost;
    public float moveCost;
    public NodeV2 parent;
    public Float priority;
    public int direction;
    public float totalCost;
    public boolean isRough;
    public int id;
    public static int DIRECTION_SAME = 1;
    public static int DIRECTION_DIFFERENT = 2;

    public NodeV2(float x, float y, int id) {
        this.id = id;
        this.x = (int) x;
        this.y = (int) y;
        parent = null;
        heuristicCost = 0;
        moveCost = 0;
        totalCost = 0;
    }

    @Override
    public int compareTo(NodeV2 n) {
        // priority starts null, so it must be set before the node enters a queue; search sets it
        // for every node.
        return this.priority.compareTo(n.priority);
    }

    @Override
    public String toString() {
        return "ID: " + id;
    }
}
