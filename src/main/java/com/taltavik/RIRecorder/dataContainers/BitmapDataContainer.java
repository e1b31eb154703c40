/*
 * Keeps per-frame bitmap draw state in arrays sized at construction. The record method passes
 * position, scale, rotation and draw order to the base record call, then fills the slot held in
 * currentFrame. Each origin is stored as a short in hundredths unless that scaling would leave the
 * short range; in that case the truncated raw value is stored and isFloat is set for that slot.
 * The resource path becomes a one-based index into the shared MetaDataContainer cache, and a path
 * that is not yet cached is registered first.
 */
package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.RecorderConfig;

public class BitmapDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 6529685098267757690L;

    public short[] originX;
    public short[] originY;
    public byte[] isFloat; // Set when originX or originY scaled by 100 would overflow a short; the unscaled values are stored instead.

    public BitmapDataContainer()
    {
        super(RecorderConfig.MAX_BUFFER_FRAMES);
        originX = new short[RecorderConfig.MAX_BUFFER_FRAMES];
        originY = new short[RecorderConfig.MAX_BUFFER_FRAMES];
        isFloat = new byte[RecorderConfig.MAX_BUFFER_FRAMES];
    }

    public void record(long frameNumber, String resourcePath, MetaDataContainer metaDataContainer, float x, float y, float originX, float originY, float scaleX, float scaleY,
                       float rotation, short drawOrder)
    {
        super.record(frameNumber, x, y, scaleX, scaleY, rotation, drawOrder);
        // Slots outside the arrays are skipped, so that frame records no origin or resource.
        if (currentFrame < 0 || currentFrame >= this.isFloat.length)
            return;
        float tempX = originX * 100;
        float tempY = originY * 100;

        // Example: an originX of 12.345 gives 1234.5, stored as 1234; an originX of 400 gives
        // 40000, past 32767, so 400 itself is stored and flagged.
        if (tempX >= Short.MAX_VALUE || tempY >= Short.MAX_VALUE || tempX < Short.MIN_VALUE || tempY < Short.MIN_VALUE)
        {
            this.isFloat[currentFrame] =1;
            this.originX[currentFrame] = (short)originX;
            this.originY[currentFrame] = (short)originY;
        }
        else
        {
            this.originX[currentFrame] = (short)tempX;
            this.originY[currentFrame] = (short)tempY;
        }

        int index = metaDataContainer.getCachedIndex(resourcePath);
        if (index == -1)
        {
            metaDataContainer.recordMetaData(resourcePath);
            index = metaDataContainer.getCachedIndex(resourcePath);
        }

        // Stored one above the cache index, so cache index 0 is kept as 1.
        this.resourceIndex[currentFrame] = (short) (index + 1);

    }


    /**
     * Unlike the no-argument constructor, this one also allocates resourceIndex at the given size.
     */
    public BitmapDataContainer(int size)
    {
        super(size);
        this.originX = new short[size];
        this.originY = new short[size];
        this.isFloat = new byte[size];
        this.resourceIndex = new short[size];
    }

}
