/*
 * Finds a route between two nodes of a row-major grid with A*. findPath runs search with a
 * stricter cell threshold first and retries with a looser one when the result has only two nodes.
 * search resets each node's priority and direction, expands only nodes within the camera's
 * horizontal range whose costMap state exceeds the threshold (the goal is exempt from the
 * threshold), orders the queue by moveCost plus heuristic and turnPenalty, then walks cameFrom
 * back from the goal. The queue, score maps and path list are fields reused by each search, so
 * calls must not overlap.
 */
package pathfinding;

import app.entities.PathEntity;
import app.level.CameraBounds;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.Point;

import java.util.PriorityQueue;

import util.ObjectList;
import util.ObjectMap;

/**
 * A* pathfinding over a grid of nodes.
 */
public class PathFinder {

    /**
     * Ordered by PathNode.priority through compareTo. Improved nodes are removed and added again
     * with their new priority, so a node can be polled and expanded more than once.
     */
    public PriorityQueue openSet = new PriorityQueue();
    /**
     * Scratch list holding the goal-to-start chain before search copies it reversed into the
     * caller's list.
     */
    public ObjectList path = new ObjectList();

    /**
     * Best known movement cost from start per node; a missing entry means the node has not been
     * reached.
     */
    public ObjectMap gScore = new ObjectMap();
    public ObjectMap cameFrom = new ObjectMap();

    /**
     * Indexed row by row: neighbour lookups add or subtract 1 within a row and rowWidth between
     * rows.
     */
    public PathNode[] nodes;

    public int rowWidth;

    /**
     * Camera edges captured at the start of each search; reachableNodes drops neighbours outside
     * them.
     */
    public float viewMinX;
    public float viewMaxX;

    public int rows;

    /**
     * Its cellStates array, indexed like nodes, gives each cell's state compared against minCost.
     */
    public PathEntity costMap;

    /**
     * Each node takes its position's array index, so positions must be listed row by row for the
     * index arithmetic to hold.
     */
    public PathFinder(Point[] positions, int rowWidth, int rowCount, PathEntity costPath) {
        this.nodes = new PathNode[positions.length];

        for (int i = 0; i < positions.length; i++) {
            Point p = positions[i];
            this.nodes[i] = new PathNode(p.x, p.y, i);
        }
        this.rowWidth = rowWidth;
        this.rows = rowCount;
        this.costMap = costPath;
    }

    /**
     * Gives 0.5 for moves out of start, 0 when the neighbour's direction matches the current
     * node's, and 2 otherwise; only the queue priority includes it, never gScore.
     */
    public final float turnPenalty(PathNode start, PathNode current, PathNode neighbour) {
        int nextDirection = neighbour.direction;
        int currentDirection = current.direction;

        if (current == start) return 0.5f;
        if (nextDirection == currentDirection) return 0.0f;

        return 2f;
    }

    /**
     * Sums straight-line distances between consecutive nodes; a list of 0 or 1 nodes gives 0.
     */
    public float pathLength(ObjectList path) {
        float total = 0;
        for (int i = 0; i < (path.size() - 1); i++) {
            PathNode from = (PathNode) path.get(i);
            PathNode to = (PathNode) path.get(i + 1);
            total += GameMathUtils.distance(from.x, from.y, to.x, to.y);
        }

        return total;
    }

    /**
     * An unreachable goal also yields two nodes, because the path walk stops at the missing
     * cameFrom entry and then appends start; either way a two-node result is retried with minCost
     * 1, which also accepts cells whose state is 2.
     */
    public ObjectList findPath(ObjectList out, PathNode start, PathNode goal) {

        ObjectList returnPath = this.search(out, start, goal, 2);
        if (returnPath.size() == 2) {
            returnPath = this.search(out, start, goal, 1);
        }
        return returnPath;
    }

    public ObjectList search(ObjectList returnPath, PathNode start, PathNode goal, int minCost) {

        // Clears values left by an earlier search so stale priorities do not order the queue.
        for (PathNode node : this.nodes) {
            node.priority = 0.0f;
            node.direction = 0;
        }

        this.viewMinX = CameraBounds.getCameraLeft();
        this.viewMaxX = CameraBounds.getCameraRight();

        this.openSet.clear();
        this.openSet.add(start);
        this.cameFrom.clear();
        this.gScore.clear();

        this.cameFrom.put(start, null);
        this.gScore.put(start, 0.0f);

        while (!this.openSet.isEmpty()) {

            PathNode current = (PathNode) this.openSet.poll();

            // Stops the first time goal is polled; if the queue empties first, goal has no
            // cameFrom entry.
            if (current == goal) {
                break;
            }

            ObjectList neighboursList = this.neighbours(current);

            neighboursList = this.reachableNodes(neighboursList, this.costMap, goal, minCost);

            for (int j = 0; j < neighboursList.count(); j++) {
                PathNode neighbour = (PathNode) neighboursList.get(j);
                // Only the movement cost accumulates into gScore; the heuristic and turn penalty
                // affect queue order alone.
                float cost = moveCost(current, neighbour, goal, minCost);
                float tempScore = ((Float) this.gScore.get(current)) + cost;

                if ((this.gScore.get(neighbour) == null) || (tempScore < ((Float) this.gScore.get(neighbour)))) {

                    // Removing before changing priority keeps the queue valid, since PriorityQueue
                    // does not reorder an element whose key changes in place.
                    this.openSet.remove(neighbour);
                    this.gScore.put(neighbour, tempScore);
                    int h = this.heuristic(goal, neighbour);
                    neighbour.direction = directionBetween(current, neighbour);
                    neighbour.priority = tempScore + h + turnPenalty(start, current, neighbour);

                    this.openSet.add(neighbour);
                    this.cameFrom.put(neighbour, current);

                }
            }
        }

        this.path.clear();
        returnPath.clear();
        // Walks predecessors from goal toward start; the null check ends the walk for an unreached
        // goal, and start is appended afterwards either way.
        while (((goal != start)) && goal != null) {
            this.path.add(goal);
            goal = (PathNode) this.cameFrom.get(goal);
        }
        this.path.add(start);
        for (int i = this.path.size() - 1; i >= 0; i--) {
            PathNode element = (PathNode) this.path.get(i);
            returnPath.add(element);
        }

        return returnPath;
    }

    /**
     * Only the four unit directions are recognised; any other pair returns null. Left and right
     * must share the node's y so they never wrap into another row; dy 1 steps to index minus
     * rowWidth and dy -1 to index plus rowWidth, with only array bounds checked.
     */
    public PathNode neighbourAt(PathNode node, int dx, int dy) {
        int idx = node.index;
        int rightIdx = idx + 1;
        int topIdx = idx - this.rowWidth;
        int leftIdx = idx - 1;
        int bottomIdx = idx + this.rowWidth;
        if ((dx == 1) && (dy == 0)) {
            if (rightIdx < this.nodes.length) {
                PathNode next = this.nodes[rightIdx];
                if (next.y == this.nodes[idx].y) {
                    return next;
                }
            }
        }

        if ((dx == -1) && (dy == 0)) {
            if (leftIdx >= 0) {
                PathNode next = this.nodes[leftIdx];
                if (next.y == this.nodes[idx].y) {
                    return next;
                }
            }
        }

        if ((dx == 0) && (dy == 1)) {
            if (topIdx >= 0) {
                return this.nodes[topIdx];
            }
        }

        if ((dx == 0) && (dy == -1)) {
            if (bottomIdx < this.nodes.length) {
                return this.nodes[bottomIdx];
            }
        }

        return null;
    }

    /**
     * Integer division per axis: for dx 450 and dy 150 it gives 2 + 0 = 2.
     */
    public final int heuristic(PathNode a, PathNode b) {
        int dx = Math.abs(a.x - b.x);
        int dy = Math.abs(a.y - b.y);
        return dx / 200 + dy / 200;
    }

    /**
     * The two comparisons together mean equal x: a purely vertical move counts as straight, while
     * any change in x, even a sideways step on one row, counts as diagonal.
     */
    public final int directionBetween(PathNode current, PathNode next) {
        if ((next.x <= current.x) && (next.x >= current.x)) {
            return PathNode.DIRECTION_STRAIGHT;
        }

        return PathNode.DIRECTION_DIAGONAL;
    }

    /**
     * A move changing both x and y costs 5 when the vertical neighbour of the target chosen by the
     * sign of the y change, or the horizontal neighbour on the side the move came from, has state
     * at most minCost and is not the goal; e.g. moving from x 100 to x 300 checks the target's
     * left neighbour. Otherwise slow targets cost 3, diagonals 1.4 and straight moves 1.
     */
    public final float moveCost(PathNode from, PathNode to, PathNode goal, int minCost) {

        if ((from.x != to.x) && (from.y != to.y)) {

            if (to.y > from.y) {
                PathNode down = this.neighbourAt(to, 0, 1);

                if (down != null)
                    if ((this.costMap.cellStates[down.index] <= minCost) && down != goal) {
                        return 5f;
                    }

                if (to.x < from.x) {
                    PathNode right = this.neighbourAt(to, 1, 0);
                    if (right != null) {
                        if ((this.costMap.cellStates[right.index] <= minCost) && right != goal) {
                            return 5f;
                        }
                    }
                }

                if (to.x > from.x) {
                    PathNode left = this.neighbourAt(to, -1, 0);
                    if (left != null) {
                        int leftCost = this.costMap.cellStates[left.index];
                        if ((leftCost <= minCost) && left != goal) {
                            return 5f;
                        }
                    }
                }
            }

            if (to.y < from.y) {
                PathNode top = this.neighbourAt(to, 0, -1);
                if (top != null)
                    if ((this.costMap.cellStates[top.index] <= minCost) && top != goal) {
                        return 5f;
                    }

                if (to.x < from.x) {
                    PathNode right = this.neighbourAt(to, 1, 0);
                    if (right != null)
                        if ((this.costMap.cellStates[right.index] <= minCost) && right != goal) {
                            return 5f;
                        }
                }

                if (to.x > from.x) {
                    PathNode left = this.neighbourAt(to, -1, 0);
                    if (left != null)
                        if ((this.costMap.cellStates[left.index] <= minCost) && left != goal) {
                            return 5f;
                        }
                }
            }

            if (to.slow) {
                return 3.0f;
            }

            return 1.4f;

        }

        if (to.slow) {
            return 3f;
        }
        return 1f;
    }

    /**
     * Keeps neighbours whose x lies within the captured camera range, edges included; of those,
     * the goal is kept whatever its state and others only when their state exceeds minCost. With
     * minCost 2, state 3 passes and state 2 does not.
     */
    public ObjectList reachableNodes(ObjectList neighbours, PathEntity costPath, PathNode goal, int minCost) {
        ObjectList returnPath = new ObjectList();

        for (int i = 0; i < neighbours.size(); i++) {
            PathNode neighbour = (PathNode) neighbours.get(i);

            if ((neighbour.x < this.viewMinX) || (neighbour.x > this.viewMaxX)) {
                continue;
            }

            if (neighbour == goal) {
                returnPath.add(neighbour);
            } else {

                int nodeCost = costPath.cellStates[(neighbour.index)];
                if (nodeCost > minCost) {
                    returnPath.add(neighbour);
                }
            }

        }

        return returnPath;
    }

    /**
     * Lists up to eight neighbours: same-row right and left, the nodes rowWidth before and after,
     * and each diagonal only when it shares the y of the vertical neighbour in its row.
     */
    public ObjectList walkableNeighbours(PathNode node) {
        ObjectList objectList = new ObjectList();
        int idx = node.index;

        int rightIdx = idx + 1;
        int leftIdx = idx - 1;

        int topIdx = idx - this.rowWidth;
        int topRightIdx = topIdx + 1;
        int topLeftIdx = topIdx - 1;

        int bottomIdx = idx + this.rowWidth;
        int bottomRightIdx = bottomIdx + 1;
        int bottomLeftIdx = bottomIdx - 1;

        if (rightIdx < this.nodes.length) {
            PathNode next = this.nodes[rightIdx];
            if (next.y == this.nodes[idx].y) {
                objectList.add(next);
            }
        }

        if ((topRightIdx > 0) && (topRightIdx < this.nodes.length)) {
            if (topIdx >= 0) {
                PathNode next = this.nodes[topRightIdx];
                if (next.y == this.nodes[topIdx].y) {
                    objectList.add(next);
                }
            }
        }

        if (topIdx >= 0) {
            objectList.add(this.nodes[topIdx]);
        }

        if ((topLeftIdx >= 0) && (topLeftIdx < this.nodes.length)) {
            PathNode next = this.nodes[topLeftIdx];
            if (next.y == this.nodes[topIdx].y) {
                objectList.add(next);
            }
        }

        if (leftIdx >= 0) {
            PathNode next = this.nodes[leftIdx];
            if (next.y == this.nodes[idx].y) {
                objectList.add(next);
            }
        }

        if ((bottomLeftIdx >= 0) && (bottomLeftIdx < this.nodes.length)) {
            if (bottomIdx < this.nodes.length) {
                PathNode next = this.nodes[bottomLeftIdx];
                if (next.y == this.nodes[bottomIdx].y) {
                    objectList.add(next);
                }
            }
        }

        if (bottomIdx < this.nodes.length) {
            objectList.add(this.nodes[bottomIdx]);
        }

        if ((bottomRightIdx >= 0) && (bottomRightIdx < this.nodes.length)) {
            if (bottomIdx < this.nodes.length) {
                PathNode next = this.nodes[bottomRightIdx];
                if (this.nodes[bottomIdx].y == next.y) {
                    objectList.add(next);
                }
            }
        }
        return objectList;
    }

    /**
     * Adds only the four orthogonal candidates: same-row right and left and the nodes rowWidth
     * before and after; search expands each node through this list.
     */
    public ObjectList neighbours(PathNode node) {
        ObjectList objectList = new ObjectList();
        int idx = node.index;

        int rightIdx = idx + 1;
        int leftIdx = idx - 1;

        int topIdx = idx - this.rowWidth;
        int topRightIdx = topIdx + 1;
        int topLeftIdx = topIdx - 1;

        int bottomIdx = idx + this.rowWidth;
        int bottomRightIdx = bottomIdx + 1;
        int bottomLeftIdx = bottomIdx - 1;

        if (rightIdx < this.nodes.length) {
            PathNode next = this.nodes[rightIdx];
            if (next.y == this.nodes[idx].y) {
                objectList.add(next);
            }
        }

        if ((topRightIdx > 0) && (topRightIdx < this.nodes.length)) {
            if (topIdx >= 0) {
                int currentY = this.nodes[topRightIdx].y;
                int nextY = this.nodes[topIdx].y;

            }
        }

        if (topIdx >= 0) {
            objectList.add(this.nodes[topIdx]);
        }

        if ((topLeftIdx >= 0) && (topLeftIdx < this.nodes.length)) {
            int nextY = this.nodes[topLeftIdx].y;
            int nextY2 = this.nodes[topIdx].y;

        }

        if (leftIdx >= 0) {
            PathNode next = this.nodes[leftIdx];
            if (next.y == this.nodes[idx].y) {
                objectList.add(next);
            }
        }

        if ((bottomLeftIdx >= 0) && (bottomLeftIdx < this.nodes.length)) {
            if (bottomIdx < this.nodes.length) {
                int nextY = this.nodes[bottomLeftIdx].y;
                int nextY2 = this.nodes[bottomIdx].y;

            }
        }

        if (bottomIdx < this.nodes.length) {
            objectList.add(this.nodes[bottomIdx]);
        }

        if ((bottomRightIdx >= 0) && (bottomRightIdx < this.nodes.length)) {
            if (bottomIdx < this.nodes.length) {
                int currentY = this.nodes[bottomIdx].y;
                int nextY = this.nodes[bottomRightIdx].y;

            }
        }
        return objectList;
    }
}
