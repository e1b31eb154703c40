/*
 * Records one pointer's position per frame; only posX and posY are kept, so the arrays nulled here
 * cannot be written.
 */
package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.RecorderConfig;

/**
 * Per-frame touch positions of one pointer; -1, -1 marks the frame the pointer went up.
 */
public class TouchDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 7229685098267757690L;

    public TouchDataContainer()
    {
        super(RecorderConfig.MAX_BUFFER_FRAMES);
        scaleX = null;
        scaleY = null;
        rotation = null;
        drawOrder = null;
        resourceIndex = null;
    }

    public void record(long frameNumber, float x, float y)
    {
        if (!setFrame(frameNumber))
            return;
        // The cast drops the fraction, e.g. 100.9 becomes 100.
        posX[currentFrame] = (short) x;
        posY[currentFrame] = (short) y;
    }
}
