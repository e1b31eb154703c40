/*
 * Splits a walking path into runs of horizontal movement by moving an invisible follower along it
 * one update at a time. buildSegments starts the follower at the customer's position with the
 * customer's speed, updates it until it reaches the path end, and opens a new PathSegment whenever
 * the sign of horizontal movement flips. Segment lengths are counted in update steps, and short
 * runs are then dropped.
 */
package tutorial;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;

import containers.ObjectList;

public class PathSegment {
    public int start;
    public int count;

    public int direction;

    public static int minSegmentLength = 60;

    public PathSegment() {}

    public int getLength() {
        return count - start;
    }

    public int getCount() {
        return count;
    }

    /**
     * start is fixed only while count is still 0, so it holds the step where the segment began and
     * count holds the latest step. Example: a new segment given 101 gets start 101; after 59 more
     * steps count is 160 and getLength is 59. A first call with 0 leaves count at 0, so the next
     * call sets start again.
     */
    public void setCount(int value) {
        if(count == 0) {
            start = value;
        }
        count = value;
    }



    public static ObjectList buildSegments(PathWay pathway, Customer customer, int SEAT) {
        ObjectList segments = new ObjectList();

        GameEntity pathFollower = createPathFollower();

        pathFollower.position.x = customer.position.x;
        pathFollower.position.y = customer.position.y;

        pathFollower.movementSpeed = customer.movementSpeed;
        pathFollower.assignPath(pathway);

        PathSegment currentSegment = new PathSegment();
        currentSegment.setCount(0);

        segments.add(currentSegment);

        // One iteration per follower update; continue jumps to the while test, so removal of the
        // follower still ends the loop while no direction is set yet.
        do {
            pathFollower.updateEntity();

            // Horizontal movement of this step, current x minus oldX; only its sign is used.
            float deltam = pathFollower.position.x - pathFollower.oldX;

            if(currentSegment.direction == 0) {
                currentSegment.setCount(currentSegment.getCount() + 1);
                if(deltam > 0) {
                    currentSegment.direction = 1;
                }
                else if(deltam < 0) {
                    currentSegment.direction = -1;
                }
                continue;
            }



            if(isSameDirection(deltam, currentSegment)) {
                currentSegment.setCount(currentSegment.getCount() + 1);
            }
            else {
                // The new segment begins at the step after the current one's last; this branch is
                // reached only on nonzero movement, so its direction is always set.
                PathSegment newSegment = new PathSegment();
                newSegment.setCount(currentSegment.getCount() + 1);

                segments.add(newSegment);

                if(deltam > 0) {
                    newSegment.direction = 1;
                }
                else if(deltam < 0) {
                    newSegment.direction = -1;
                }
                currentSegment = newSegment;
            }
        } while(!pathFollower.shouldRemove());



        //remove last segment
        segments.removeIndex(segments.size()-1);

        //remove segments not longer than minSegmentLength
        for(int i = 0; i < segments.size(); i++) {
            PathSegment segment = (PathSegment)segments.get(i);
            //skip last segment
            if(i == segments.size() - 1) {
                continue;
            }
            // Example: with minSegmentLength 60, a run from step 101 to 160 has length 59 and is
            // dropped; the segment that is last at that point is kept whatever its length.
            if(segment.getLength() <= minSegmentLength) {
                segments.removeIndex(i);
                // Steps back so the element that shifted into index i is checked next.
                i--;
            }
        }


        return segments;
    }


    // invisible entity that only walks along the path
    public static Entity createPathFollower() {
        return new Entity(-99) {
            @Override
            public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {}

            @Override
            public void resetGameObject() {}

            @Override
            public void animationStateComplete(int state) {}

            // Setting the remove flag here is what makes shouldRemove end the loop in
            // buildSegments.
            @Override
            public void onPathEndReached() {
                setRemove(true);
            }

            @Override
            public void animationEvent(int trackIndex, float time, String event) {}

            @Override
            public void update() {
                followPathWay();
            }

            @Override
            public void delayedUpdate() {}
        };
    }


    /**
     * Zero horizontal movement matches any direction, so purely vertical steps lengthen the
     * current segment.
     */
    public static boolean isSameDirection(float deltam, PathSegment segment) {

        if((deltam > 0)) {
            if(segment.direction == 1) {
                return true;
            }
        }
        else if((deltam < 0)) {
            if(segment.direction == -1) {
                return true;
            }
        }
        else {
            /* no horizontal movement counts as the same direction */
            return true;
        }
        return false;
    }

}
