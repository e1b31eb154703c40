/*
 * Records, frame by frame, where one decoration polygon was drawn: its path as an index into a
 * shared MetaDataContainer, plus whole-unit position, layer and draw order, with no scale or
 * rotation.
 */
package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.RecorderConfig;

/**
 * Per-frame records of one drawn decoration polygon: its path (an index into the "bitmapPaths"
 * metadata), position and layer.
 */
public class DecoPolyDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 7129685098267757690L;

    public short[] layerId;

    public DecoPolyDataContainer()
    {
        this(RecorderConfig.MAX_BUFFER_FRAMES);
    }

    public DecoPolyDataContainer(int size)
    {
        super(size);
        scaleX = null;
        scaleY = null;
        rotation = null;
        layerId = new short[size];
    }

    public void record(long frameNumber, String path, MetaDataContainer metaDataContainer, float x, float y, int layerId, int drawOrder)
    {
        if (!setFrame(frameNumber))
            return;
        posX[currentFrame] = (short) x;
        posY[currentFrame] = (short) y;
        this.layerId[currentFrame] = (short) layerId;
        this.drawOrder[currentFrame] = (short) drawOrder;
        // Stores index + 1, so a path at index 0 is stored as 1; a new path met when the metadata
        // list is full gets -1 from indexOf, leaving 0, meaning nothing on that frame.
        resourceIndex[currentFrame] = (short) (metaDataContainer.indexOf(path) + 1);
    }
}
