package events;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.platform.SpineSkeleton;

/**
 * Spine events whose int value is 26 set a property of the entity playing them: the event string
 * is "property=value" and is handled as a switch event that no switch sent.
 */
public class SpineEventHandler {
    public static void handleEvent(GameEntity entity, SpineSkeleton skeleton, String value) {
        String[] parts = value.split("=", 2);
        entity.entitySwitchEvent(null, parts[0].trim(), parts.length > 1 ? parts[1].trim() : "");
    }
}
