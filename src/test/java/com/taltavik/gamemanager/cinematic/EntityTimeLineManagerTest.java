/*
 * Adds a cinematic timeline step that records when it is asked to stop sounds. It then clears the
 * manager's entity and deallocates. Stopping the sounds must still happen after the entity is set
 * to null.
 */
package com.taltavik.gamemanager.cinematic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import org.junit.jupiter.api.Test;

/** Deallocating a cinematic's steps stops the sounds they started. */
class EntityTimeLineManagerTest {

    @Test
    void deallocateStopsSoundsAfterTheEntityWasRemoved() {
        // A one-element array lets the anonymous subclass record the call, since a captured local
        // cannot be reassigned.
        boolean[] stopped = {false};
        EntityTimeLineManager manager = new EntityTimeLineManager(null);
        manager.addTimeLine(new CinematicTimeLine(0, "playSound", new String[0]) {
            @Override
            public void stopSoundsForEntity(GameEntity entity) {
                stopped[0] = true;
            }
        });
        // Setting the entity to null before deallocate is the case under test.
        manager.setEntity(null);
        manager.deallocate();
        assertTrue(stopped[0]);
    }
}
