package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.RecorderConfig;

/**
 * Per-frame records of one drawn Spine skeleton: root placement, animation id and the animation
 * time in hundredths of a second.
 */
public class SpineDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 6929685098267757690L;

    public short[] currentAnim;
    public short[] currentTime;
    public byte[] flip;

    public SpineDataContainer()
    {
        this(RecorderConfig.MAX_BUFFER_FRAMES);
    }

    public SpineDataContainer(int size)
    {
        super(size);
        currentAnim = new short[size];
        currentTime = new short[size];
        flip = new byte[size];
    }

    /**
     * instance is the 1-based count of draws of this path in the frame, kept as the path's
     * maxInstances when it is the highest yet.
     */
    public void record(long frameNumber, String path, int instance, MetaDataContainer metaDataContainer, float x, float y, float scaleX, float scaleY,
                       float rotation, int currentAnim, boolean flip, float trackTime, short drawOrder)
    {
        super.record(frameNumber, x, y, scaleX, scaleY, rotation, drawOrder);
        if (currentFrame < 0 || currentFrame >= this.currentAnim.length)
            return;
        int index = metaDataContainer.indexOf(path);
        if (index == -1)
            return;
        if (metaDataContainer.maxInstances[index] < instance)
            metaDataContainer.maxInstances[index] = (short) instance;
        this.resourceIndex[currentFrame] = (short) (index + 1);
        this.currentAnim[currentFrame] = (short) currentAnim;
        this.currentTime[currentFrame] = (short) (trackTime * 100);
        this.flip[currentFrame] = (byte) (flip ? 1 : 0);
    }
}
