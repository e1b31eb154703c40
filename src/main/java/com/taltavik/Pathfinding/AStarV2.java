/*
 * Finds paths over a row-major grid of nodes built from a point array, where a node's id is its
 * point's index and vertical neighbours sit columns apart. findPath runs search, an A* loop over a
 * queue ordered by each node's priority. A priority is the cost so far plus a Manhattan heuristic
 * in 200-unit steps plus a turn penalty. search expands the straight neighbours from
 * getNeighbours, and filterWalkable drops those outside the camera's x range or with a cell state
 * at or below the threshold. getMoveCost prices each step, and the route is rebuilt from cameFrom.
 * The queue, score tables and path list are fields reset at each search, so an instance runs one
 * search at a time.
 */
package com.taltavik.Pathfinding;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.PriorityQueue;

public class AStarV2 {

    /**
     * Indexed by node id, which equals the point's position in the constructor's array.
     */
    public NodeV2[] nodes;
    /**
     * Row width used for vertical neighbour indices: top is id - columns, bottom is id + columns.
     */
    public int columns;
    public int rows;
    /**
     * Holds NodeV2 objects ordered by their priority field through NodeV2.compareTo.
     */
    public PriorityQueue openSet = new PriorityQueue();
    public DecorationPolygonMoving grid;
    /**
     * Scratch list that search fills from goal to start before copying it, reversed, into the
     * caller's list.
     */
    public ArrayList path = new ArrayList();
    /**
     * Cost from the start to each node reached in the current search, keyed by node.
     */
    public DictionaryKeyValue gScores = new DictionaryKeyValue();
    /**
     * Camera x bounds read at the start of each search; filterWalkable skips nodes outside them.
     */
    public float minX;
    public float maxX;
    /**
     * Predecessor of each node on its cheapest known route; the start maps to null.
     */
    public DictionaryKeyValue cameFrom = new DictionaryKeyValue();

    public AStarV2(Point[] points, int cols, int rows, DecorationPolygonMoving grid) {
        this.nodes = new NodeV2[points.length];
        for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            this.nodes[i] = new NodeV2(point.x, point.y, i);
        }
        this.columns = cols;
        this.rows = rows;
        this.grid = grid;
    }

    /**
     * Added to a neighbour's priority only, never to its stored cost. search sets
     * neighbor.direction before this call, so the check compares the new step with how current was
     * reached. Example: current reached with DIRECTION_SAME and a next step with
     * DIRECTION_DIFFERENT gives 2. Every step out of the start gives 0.5.
     */
    public final float turnPenalty(NodeV2 startNode, NodeV2 current, NodeV2 neighbor) {
        int neighborDirection = neighbor.direction;
        int currentDirection = current.direction;

        if (current == startNode) {
            return 0.5f;
        }

        // If the direction is the same, no penalty is applied
        if (neighborDirection == currentDirection) {
            return 0f;
        }

        // If the direction has changed, apply a penalty
        return 2f;
    }

    /**
     * Top is index - columns and bottom is index + columns. Left and right are returned only when
     * they share this node's y, so a step never wraps into another row.
     */
    public NodeV2 getNeighbour(NodeV2 edge, int dx, int dy) {
        int index = edge.id;
        int rightIndex = (edge.id + 1);
        int topIndex = index - columns;
        int leftIndex = (edge.id - 1);
        int bottomIndex = index + columns;

        // Check Right
        if (dx == 1 && dy == 0) {
            if (rightIndex < nodes.length) {
                NodeV2 rightNeighbour = nodes[rightIndex];
                if (rightNeighbour.y == nodes[index].y)
                    return rightNeighbour;
            }
        }

        // Check Left
        if (dx == -1 && dy == 0) {
            if (leftIndex >= 0) {
                NodeV2 leftNeighbour = nodes[leftIndex];
                if (leftNeighbour.y == nodes[index].y)
                    return leftNeighbour;
            }
        }

        // Check Top
        if (dx == 0 && dy == 1) {
            if (topIndex >= 0) {
                NodeV2 topNeighbour = nodes[topIndex];
                return topNeighbour;
            }
        }

        // Check Bottom
        if (dx == 0 && dy == -1) {
            if (bottomIndex < nodes.length) {
                NodeV2 bottomNeighbour = nodes[bottomIndex];
                return bottomNeighbour;
            }
        }
        // Reached for any other dx, dy pair, or when the index falls off either end of nodes.
        return null;
    }

    /**
     * Collects up to four straight neighbours in the order right, top, left, bottom. A side cell
     * is added only when it shares this node's y, so a side step never lands in the next or
     * previous row.
     */
    public ArrayList getNeighbours(NodeV2 edge) {
        ArrayList neighbours = new ArrayList();
        int index = edge.id;
        int rightIndex = (edge.id + 1);
        int topIndex = index - columns;
        int leftIndex = (edge.id - 1);
        int bottomIndex = index + columns;
        int topRightIndex = topIndex + 1;
        int topLeftIndex = topIndex - 1;
        int bottomLeftIndex = (edge.id - 1 + columns);
        int bottomRightIndex = (edge.id + 1 + columns);

        if (rightIndex < nodes.length) {
            NodeV2 rightNeighbour = nodes[rightIndex];
            if (rightNeighbour.y == nodes[index].y)
                neighbours.add(rightNeighbour);
        }

        // Diagonal cells are only read here, they are never added
        if (topRightIndex > 0 && topRightIndex < nodes.length && topIndex >= 0) {
            int y1 = nodes[topRightIndex].y;
            int y2 = nodes[topIndex].y;
        }

        // Check Top
        if (topIndex >= 0) {
            NodeV2 topNeighbour = nodes[topIndex];
            neighbours.add(topNeighbour);
        }

        if (topLeftIndex >= 0 && topLeftIndex < nodes.length) {
            int y1 = nodes[topLeftIndex].y;
            int y2 = nodes[topIndex].y;
        }

        // Check Left
        if (leftIndex >= 0) {
            NodeV2 leftNeighbour = nodes[leftIndex];
            if (leftNeighbour.y == nodes[index].y)
                neighbours.add(leftNeighbour);
        }

        if (bottomLeftIndex >= 0 && bottomLeftIndex < nodes.length && bottomIndex < nodes.length) {
            int y1 = nodes[bottomLeftIndex].y;
            int y2 = nodes[bottomIndex].y;
        }

        // Check Bottom
        if (bottomIndex < nodes.length) {
            NodeV2 bottomNeighbour = nodes[bottomIndex];
            neighbours.add(bottomNeighbour);
        }

        if (bottomRightIndex >= 0 && bottomRightIndex < nodes.length && bottomIndex < nodes.length) {
            int y1 = nodes[bottomIndex].y;
            int y2 = nodes[bottomRightIndex].y;
        }

        return neighbours;
    }

    /**
     * Like getNeighbours but also adds diagonals, up to eight nodes. A diagonal is kept only when
     * its y equals the y of the vertical neighbour beside it. Example with 5 columns: node 9 ends
     * its row, so its top-right index 5 starts a new row, its y differs from node 4's, and it is
     * skipped.
     */
    public ArrayList getWalkableNeighbours(NodeV2 edge) {
        ArrayList neighbours = new ArrayList();
        int index = edge.id;
        int rightIndex = (edge.id + 1);
        int topIndex = index - columns;
        int leftIndex = (edge.id - 1);
        int bottomIndex = index + columns;
        int topRightIndex = topIndex + 1;
        int topLeftIndex = topIndex - 1;
        int bottomLeftIndex = (edge.id - 1 + columns);
        int bottomRightIndex = (edge.id + 1 + columns);

        if (rightIndex < nodes.length) {
            NodeV2 rightNeighbour = nodes[rightIndex];
            if (rightNeighbour.y == nodes[index].y)
                neighbours.add(rightNeighbour);
        }

        if (topRightIndex > 0 && topRightIndex < nodes.length && topIndex >= 0) {
            NodeV2 diagonalNeighbour = nodes[topRightIndex];
            NodeV2 verticalNeighbour = nodes[topIndex];
            if (diagonalNeighbour.y == verticalNeighbour.y) {
                neighbours.add(nodes[topRightIndex]);
            }
        }

        // Check Top
        if (topIndex >= 0) {
            NodeV2 topNeighbour = nodes[topIndex];
            neighbours.add(topNeighbour);
        }

        if (topLeftIndex >= 0 && topLeftIndex < nodes.length) {
            NodeV2 diagonalNeighbour = nodes[topLeftIndex];
            NodeV2 verticalNeighbour = nodes[topIndex];
            if (diagonalNeighbour.y == verticalNeighbour.y) {
                neighbours.add(nodes[topLeftIndex]);
            }
        }

        // Check Left
        if (leftIndex >= 0) {
            NodeV2 leftNeighbour = nodes[leftIndex];
            if (leftNeighbour.y == nodes[index].y)
                neighbours.add(leftNeighbour);
        }

        if (bottomLeftIndex >= 0 && bottomLeftIndex < nodes.length && bottomIndex < nodes.length) {
            NodeV2 diagonalNeighbour = nodes[bottomLeftIndex];
            NodeV2 verticalNeighbour = nodes[bottomIndex];
            if (diagonalNeighbour.y == verticalNeighbour.y) {
                neighbours.add(nodes[bottomLeftIndex]);
            }
        }

        // Check Bottom
        if (bottomIndex < nodes.length) {
            NodeV2 bottomNeighbour = nodes[bottomIndex];
            neighbours.add(bottomNeighbour);
        }

        if (bottomRightIndex >= 0 && bottomRightIndex < nodes.length && bottomIndex < nodes.length) {
            int y1 = nodes[bottomIndex].y;
            int y2 = nodes[bottomRightIndex].y;
            if (y1 == y2) {
                neighbours.add(nodes[bottomRightIndex]);
            }
        }

        return neighbours;
    }

    /**
     * Step prices are 1 for a straight step, 1.4 for a diagonal, 3 onto a rough node and 5 for a
     * diagonal with a blocking cell beside the neighbour. A cell blocks when its state is at most
     * distanceNearGoal, and the goal itself never blocks. A rough node costs 3 whether the step is
     * straight or diagonal.
     */
    public final float getMoveCost(NodeV2 current, NodeV2 neighbor, NodeV2 goal, int distanceNearGoal) {
        //If moving diagonally
        if (current.x != neighbor.x && current.y != neighbor.y) {

            // Moving to a larger y checks the cell at neighbor.id - columns first. It then checks
            // neighbor.id + 1 when x decreases, or neighbor.id - 1 when x increases.
            if (neighbor.y > current.y) {
                //Check For Obstacles Top
                NodeV2 topNeighbour = getNeighbour(neighbor, 0, 1);
                if (topNeighbour != null) {
                    int topNeighbourRectState = grid.cellStates[topNeighbour.id];
                    if (topNeighbourRectState <= distanceNearGoal) {
                        if (topNeighbour != goal) {
                            return 5;
                        }
                    }
                }

                //Check for Obstacles Left
                if (neighbor.x < current.x) {
                    NodeV2 leftNeighbour = getNeighbour(neighbor, 1, 0);
                    if (leftNeighbour != null) {
                        int leftRectState = grid.cellStates[leftNeighbour.id];
                        if (leftRectState <= distanceNearGoal) {
                            if (leftNeighbour != goal) {
                                return 5;
                            }
                        }
                    }
                }

                //Check For Obstacles Right
                if (neighbor.x > current.x) {
                    NodeV2 rightNeighbour = getNeighbour(neighbor, -1, 0);
                    if (rightNeighbour != null) {
                        int rightRectState = grid.cellStates[rightNeighbour.id];
                        if (rightRectState <= distanceNearGoal) {
                            if (rightNeighbour != goal) {
                                return 5;
                            }
                        }
                    }
                }
            }

            // Same checks for a smaller y, starting from the cell at neighbor.id + columns.
            if (neighbor.y < current.y) {
                //Checking Obstacles Bottom
                NodeV2 bottomNeighbour = getNeighbour(neighbor, 0, -1);
                if (bottomNeighbour != null) {
                    int bottomRectState = grid.cellStates[bottomNeighbour.id];
                    if (bottomRectState <= distanceNearGoal) {
                        if (bottomNeighbour != goal) {
                            return 5;
                        }
                    }
                }

                //Check For Obstacles Left
                if (neighbor.x < current.x) {
                    NodeV2 leftNeighbour = getNeighbour(neighbor, 1, 0);
                    if (leftNeighbour != null) {
                        int leftRectState = grid.cellStates[leftNeighbour.id];
                        if (leftRectState <= distanceNearGoal) {
                            if (leftNeighbour != goal)
                                return 5;
                        }
                    }
                }

                //Check For Obstacles Right
                if (neighbor.x > current.x) {
                    NodeV2 rightNeighbour = getNeighbour(neighbor, -1, 0);
                    if (rightNeighbour != null) {
                        int rightRectState = grid.cellStates[rightNeighbour.id];
                        if (rightRectState <= distanceNearGoal) {
                            if (rightNeighbour != goal)
                                return 5;
                        }
                    }
                }
            }

            if (neighbor.isRough) {
                return 3f;
            }
            return 1.4f;
        }

        if (neighbor.isRough) {
            return 3f;
        }
        return 1f;
    }

    /**
     * Classifies a step by x only: no change in x gives DIRECTION_SAME, and any change in x gives
     * DIRECTION_DIFFERENT.
     */
    public final int getDirection(NodeV2 current, NodeV2 neighbor) {
        // If the x-coordinate of the neighbor is the same as the current node,
        // it's moving in the same direction, otherwise, it has changed direction
        if (!(neighbor.x > current.x || neighbor.x < current.x)) {
            return NodeV2.DIRECTION_SAME;
        } else {
            return NodeV2.DIRECTION_DIFFERENT;
        }
    }

    /**
     * Sums Utility.distance over consecutive node pairs; a path of zero or one node gives 0.
     */
    public float getPathLength(ArrayList path) {
        float distance = 0;
        for (int i = 0; i < path.size() - 1; i++) {
            NodeV2 current = (NodeV2) path.get(i);
            NodeV2 next = (NodeV2) path.get(i + 1);
            distance += Utility.distance(current.x, current.y, next.x, next.y);
        }
        return distance;
    }

    /**
     * A failed search returns [start, goal], so a two-node result triggers a second search with
     * the threshold lowered from 2 to 1, which lets cells with state 2 be walked. A goal next to
     * the start also yields two nodes and is searched again. Both calls fill and return the
     * caller's list.
     */
    public ArrayList findPath(ArrayList path, NodeV2 startNode, NodeV2 goalNode) {
        path = search(path, startNode, goalNode, 2);
        if (path.size() == 2) {
            path = search(path, startNode, goalNode, 1);
        }
        return path;
    }

    /**
     * pathLength is the output: it is cleared, receives the route from start to goal, and the same
     * object is returned.
     */
    public ArrayList search(ArrayList pathLength, NodeV2 startNode, NodeV2 goalNode, int distanceNearGoal) {

        // Resetting every priority keeps null out of the queue comparisons, and direction starts
        // at 0.
        for (NodeV2 node : nodes) {
            node.priority = 0f;
            node.direction = 0;
        }
        minX = CameraController.getMinX();
        maxX = CameraController.getMaxX();
        openSet.clear();
        openSet.add(startNode);
        cameFrom.clear();
        gScores.clear();
        cameFrom.put(startNode, null);
        gScores.put(startNode, 0f);
        NodeV2 current;
        // Stops when the goal is polled or the queue is empty; an empty queue can leave the goal
        // without a predecessor.
        while (!openSet.isEmpty()) {
            current = (NodeV2) openSet.poll();

            if (current == goalNode) {
                break;
            }

            ArrayList neighbours = getNeighbours(current);
            neighbours = filterWalkable(neighbours, grid, goalNode, distanceNearGoal);

            for (int i = 0; i < neighbours.count(); i++) {
                NodeV2 neighbour = (NodeV2) neighbours.get(i);
                float distance = getMoveCost(current, neighbour, goalNode, distanceNearGoal);
                float gn = (Float) gScores.get(current) + distance;
                // A node reached again at a lower cost leaves the queue and is queued again with
                // its new priority.
                if (gScores.get(neighbour) == null || gn < (Float) gScores.get(neighbour)) {
                    openSet.remove(neighbour);
                    gScores.put(neighbour, gn);
                    int h = heuristic(goalNode, neighbour);
                    neighbour.direction = getDirection(current, neighbour);
                    // The heuristic and turn penalty go into the priority, while gScores keeps gn
                    // alone. Penalties therefore steer the expansion order but never add up along
                    // the route.
                    neighbour.priority = gn + h + turnPenalty(startNode, current, neighbour);
                    openSet.add(neighbour);
                    cameFrom.put(neighbour, current);
                }
            }
        }
        path.clear();
        pathLength.clear();
        // Walks predecessors back from the goal. An unreached goal has none, so the loop stops
        // after one step and the result is [start, goal]. When start equals goal the result is
        // [start].
        NodeV2 node = goalNode;
        while (node != startNode && node != null) {
            path.add(node);
            node = (NodeV2) cameFrom.get(node);
        }
        path.add(startNode);
        // Copies the goal-first scratch list in reverse so the output runs from start to goal.
        for (int i = path.size() - 1; i >= 0; i--) {
            pathLength.add(path.get(i));
        }

        return pathLength;
    }

    /**
     * Manhattan distance in whole 200-unit steps, each axis truncated on its own. Example: a
     * difference of (450, 190) gives 2 + 0 = 2.
     */
    public final int heuristic(NodeV2 a, NodeV2 b) {
        int distanceX = Math.abs(a.x - b.x) / 200;
        int distanceY = Math.abs(a.y - b.y) / 200;

        return distanceX + distanceY;
    }

    /**
     * Keeps a neighbour whose x lies within [minX, maxX] and whose cell state exceeds
     * distanceNearCharacter. The target skips the state test but not the x-range test. Example:
     * with threshold 2, state 3 is kept and state 2 dropped.
     */
    public ArrayList filterWalkable(ArrayList neighbours, DecorationPolygonMoving grid, NodeV2 targetNode, int distanceNearCharacter) {
        ArrayList nWalkableNeighbour = new ArrayList();
        for (int i = 0; i < neighbours.size(); i++) {
            NodeV2 neighbor = (NodeV2) neighbours.get(i);

            if (neighbor.x < minX || neighbor.x > maxX) {
                continue;
            }

            if (neighbor == targetNode) {
                nWalkableNeighbour.add(neighbor);
            } else {
                if (grid.cellStates[neighbor.id] > distanceNearCharacter)
                    nWalkableNeighbour.add(neighbor);
            }
        }
        return nWalkableNeighbour;
    }
}
