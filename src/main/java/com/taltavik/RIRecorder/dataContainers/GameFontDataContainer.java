package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.RecorderConfig;

/**
 * Per-frame records of one drawn text: the text (an index into the "fonts" metadata), position
 * and scale in hundredths (scaleX).
 */
public class GameFontDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 7029685098267757690L;

    public GameFontDataContainer()
    {
        this(RecorderConfig.MAX_BUFFER_FRAMES);
    }

    public GameFontDataContainer(int size)
    {
        super(size);
        scaleY = null;
        rotation = null;
    }

    public void record(long frameNumber, MetaDataContainer metaDataContainer, String text, float x, float y, float scale, int drawOrder)
    {
        if (!setFrame(frameNumber))
            return;
        posX[currentFrame] = (short) x;
        posY[currentFrame] = (short) y;
        scaleX[currentFrame] = (short) (scale * 100);
        this.drawOrder[currentFrame] = (short) drawOrder;
        resourceIndex[currentFrame] = (short) (metaDataContainer.indexOf(text) + 1);
    }
}
