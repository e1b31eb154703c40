/*
 * Splits a customer's path into stretches of steady horizontal direction by replaying the walk
 * with an invisible follower. buildSections copies the customer's position and speed onto the
 * follower from createPathFollower, steps it until it reaches the end of the path, and records
 * each direction run as a PathSection whose indices count simulation steps. Short runs are then
 * filtered out.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;

public class PathSection {
    /**
     * Sections this many steps long or shorter are removed, except the last.
     */
    public static int minSectionLength = 60;
    public int endIndex;
    public int direction;
    public int startIndex;

    public static GameObject createPathFollower() {
        // Draws nothing and only follows its path; reaching the end flags it for removal, which
        // ends the stepping loop in buildSections.
        return new GameObject(-99) {
            @Override
            public void onPathEndReached() {
                setRemove(true);
            }

            @Override
            public void update() {
                followPathWay();
            }

            @Override
            public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {

            }

            @Override
            public void resetGameObject() {

            }

            @Override
            public void delayedUpdate() {

            }

            @Override
            public void animationEvent(int trackIndex, float value, String eventName) {

            }

            @Override
            public void animationStateComplete(int trackIndex) {

            }
        };
    }

    // Walks the path with a throwaway follower and splits it into runs of the same horizontal direction
    public static ArrayList buildSections(PathWay pathWay, CafeCustomer customer, int count) {
        ArrayList<PathSection> sections = new ArrayList<>();
        GameEntity follower = createPathFollower();
        follower.position.x = customer.position.x;
        follower.position.y = customer.position.y;
        follower.movementSpeed = customer.movementSpeed;
        follower.assignPath(pathWay);
        PathSection currentSection  = new PathSection();
        currentSection.setEndIndex(0);
        sections.add(currentSection);
        do {
            follower.updateEntity();
            float dx = follower.position.x - follower.oldX;
            // Direction 0 means no horizontal movement yet, so idle or vertical-only steps at the
            // start stay in the first section until dx is non-zero.
            if (currentSection.direction == 0) {
                currentSection.setEndIndex(currentSection.getEndIndex() + 1);
                if (dx > 0) currentSection.direction = 1;
                else if (dx < 0) currentSection.direction = -1;
            } else if (!isMovingSameDirection(dx, currentSection)) {
                // The new section starts one step after the current one ends; setEndIndex sets
                // both its start and end to that step, so it begins with length 0.
                PathSection nextSection = new PathSection();
                nextSection.setEndIndex(currentSection.getEndIndex() + 1);
                sections.add(nextSection);
                if (dx > 0) nextSection.direction = 1;
                else if (dx < 0) nextSection.direction = -1;
                currentSection = nextSection;
            } else {
                currentSection.setEndIndex(currentSection.getEndIndex() + 1);
            }

        } while (!follower.shouldRemove());
        // The final section is dropped; if there was only one, the result is empty.
        sections.removeAt(sections.size() - 1);
        // drop short sections, always keeping the last one
        for (int i = 0; i < sections.size(); i++) {
            PathSection section = sections.get(i);
            if (i != sections.size() - 1 && section.getLength() <= minSectionLength) {
                sections.removeAt(i);
                i--;
            }
        }
        return sections;
    }

    /**
     * Zero dx counts as the same direction, so pauses and purely vertical steps extend the current
     * section.
     */
    public static boolean isMovingSameDirection(float dx, PathSection currentSection) {
        if (dx > 0) {
            return (currentSection.direction == 1);
        } else if (dx < 0) {
            return (currentSection.direction == -1);
        } else return true;
    }

    public int getLength() {
        return endIndex - startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        // startIndex is taken only while endIndex is still 0; the first section is set to 0 and
        // then to 1 on the first step, so it starts at 1.
        if (this.endIndex == 0) this.startIndex = endIndex;
        this.endIndex = endIndex;
    }
}
