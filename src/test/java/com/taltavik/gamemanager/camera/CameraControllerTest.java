/*
 * Places one camera node and one camera zone through CameraController's static methods, the same
 * way the map loader hands them on, then assigns the zones. The zone's belongsTo list names a node
 * that does not exist alongside one that does. The existing node must still receive the zone's
 * view at its origin.
 */
package com.taltavik.gamemanager.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.taltavik.platform.DictionaryKeyValue;
import org.junit.jupiter.api.Test;

/** The camera nodes and zones a level map places, as the map loader hands them on. */
class CameraControllerTest {

    /**
     * Builds the property dictionary of a map entry. The "bounds" key is added only when a value
     * is given, so node entries have no bounds.
     */
    private static DictionaryKeyValue entry(String name, String attributes, String bounds) {
        DictionaryKeyValue properties = new DictionaryKeyValue();
        properties.put("name", name);
        properties.put("attributes", attributes);
        if (bounds != null) properties.put("bounds", bounds);
        return properties;
    }

    @Test
    void aZoneNamingAMissingNodeStillGivesItsOtherNodeTheView() {
        CamNode node = CameraController.createNode(new float[]{360, 640, 0}, entry("camNode", "", null));
        // belongsTo lists two node names separated by a comma. The first matches no node.
        CameraController.addZone(new float[]{0, 0, 0}, entry("camRect", "belongsTo=noSuchNode,camNode", "(0,0,720,1280)"));

        CameraController.assignAllZones();

        // The zone's rectangle starts at (0,0), so the node's view is expected there.
        assertNotNull(node.view.position, "the existing node got the zone");
        assertEquals(0, (int) node.view.position.x);
        assertEquals(0, (int) node.view.position.y);
    }
}
