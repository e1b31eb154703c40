/*
 * Checks how the recorder's containers turn one frame's values into their arrays, and that Java
 * serialization through serialize() gives the same fields back. Camera values go into a ring slot
 * counted from the start frame. Bitmap origins are scaled to hundredths, with a flag for values
 * kept whole. Paths become one-based indices into a shared MetaDataContainer.
 */
package com.taltavik.RIRecorder.dataContainers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import org.junit.jupiter.api.Test;

/** The recorder's frame containers: what a recorded frame stores, and reading a serialized recording back. */
class RecorderDataContainersTest {

    /**
     * The output of serialize() is a Java object stream, so a single readObject returns a separate
     * copy to compare with the original.
     */
    static Object readBack(RecorderDataContainer container) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(container.serialize()))) {
            return in.readObject();
        }
    }

    @Test
    void cameraFramesGoIntoARingOfWholeUnitsAndHundredthsOfScale() {
        CameraDataContainer camera = new CameraDataContainer();
        camera.initialize("camera", 100);
        // With the default 900-frame buffer, frame 1005 is 905 frames past the start frame 100 and
        // wraps to slot 5; positions keep whole units truncated toward zero (12.7 to 12, -3.2 to
        // -3), scale 1.5 becomes 150, and the last short is the height.
        camera.record(100 + 905, 12.7f, -3.2f, 1.5f, (short) 720, (short) 1280);
        assertEquals(5, camera.currentFrame);
        assertEquals(1005, camera.lastFrameNumber);
        assertEquals(12, camera.posX[5]);
        assertEquals(-3, camera.posY[5]);
        assertEquals(150, camera.scaleX[5]);
        assertEquals(1280, camera.height[5]);
    }

    @Test
    void bitmapFramesKeepOriginsInHundredthsUnlessTooLargeAndPathsAsIndexPlusOne() throws Exception {
        MetaDataContainer paths = new MetaDataContainer(10, "bitmaps");
        BitmapDataContainer bitmaps = new BitmapDataContainer();
        bitmaps.initialize("bitmaps", 0);
        // Origins 12.34 and 0.5 become 1234 and 50 hundredths, with isFloat 0.
        bitmaps.record(0, "a.png", paths, 10, 20, 12.34f, 0.5f, 1, 1, 90, (short) 3);
        // The origin 400 of b.png is the case stored whole, with isFloat 1 set.
        bitmaps.record(1, "b.png", paths, 10, 20, 400, 2, 1, 1, 0, (short) 3);
        // a.png again reuses index 1, so the paths container counts two distinct paths.
        bitmaps.record(2, "a.png", paths, 10, 20, 0, 0, 1, 1, 0, (short) 3);

        assertEquals(1234, bitmaps.originX[0]);
        assertEquals(50, bitmaps.originY[0]);
        assertEquals(0, bitmaps.isFloat[0]);
        assertEquals(90, bitmaps.rotation[0]);
        assertEquals(1, bitmaps.isFloat[1]);
        assertEquals(400, bitmaps.originX[1]);
        assertEquals(2, bitmaps.originY[1]);
        assertEquals(1, bitmaps.resourceIndex[0]);
        assertEquals(2, bitmaps.resourceIndex[1]);
        assertEquals(1, bitmaps.resourceIndex[2]);
        assertEquals(2, paths.count);

        // The copy must keep the arrays and the lastFrameNumber of 2 from the third record.
        BitmapDataContainer copy = (BitmapDataContainer) readBack(bitmaps);
        assertArrayEquals(bitmaps.originX, copy.originX);
        assertArrayEquals(bitmaps.resourceIndex, copy.resourceIndex);
        assertEquals(2, copy.lastFrameNumber);
    }

    @Test
    void sessionMetadataReadsBack() throws Exception {
        // The constructor takes the height first: 1280 comes back as viewPortHeight and 720 as
        // viewPortWidth.
        DeviceMetaDataContainer meta = new DeviceMetaDataContainer(1280, 720, "1.0.3");
        meta.frameCountVsLevelMapping.put(40, "level 3");
        meta.frameVsCamScaleMapping.put(41, 1.25f);
        assertTrue(meta.sessionTimeStamp.matches("\\d{4}_\\d{2}_\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        DeviceMetaDataContainer copy = (DeviceMetaDataContainer) readBack(meta);
        assertEquals(720, copy.viewPortWidth);
        assertEquals(1280, copy.viewPortHeight);
        assertEquals("1.0.3", copy.appVersion);
        // FPS is never passed in; the copy carries 30, the recording rate the config test restores
        // as its default.
        assertEquals(30, copy.FPS);
        assertEquals("level 3", copy.frameCountVsLevelMapping.get(40));
        assertEquals(1.25f, copy.frameVsCamScaleMapping.get(41));
        assertEquals(meta.sessionTimeStamp, copy.sessionTimeStamp);
    }
}
