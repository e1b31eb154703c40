package com.taltavik.gamemanager.collisions;

/**
 * Counts the collision tests: checksThisFrame grows with every test, and update (once a
 * gameplay frame) keeps it as lastFrameChecks for the debug display and starts again.
 */
public class CollisionManager {
    public static int checksThisFrame;
    public static int lastFrameChecks;

    public static void init() {
        checksThisFrame = 0;
        lastFrameChecks = 0;
    }

    public static void update() {
        lastFrameChecks = checksThisFrame;
        checksThisFrame = 0;
    }

    public static void deallocate() {
        init();
    }
}
