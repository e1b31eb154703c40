package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.RIRecorder.utils.RecorderConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Per-frame records of one drawn thing, from firstFrameNumber on. Frames are written into a ring
 * of MAX_BUFFER_FRAMES slots; positions are whole units and scales are kept in hundredths. A
 * subclass that does not need an array sets it to null.
 */
public class RecorderDataContainer implements Serializable
{
    private static final long serialVersionUID = 6429685098267757690L;

    public String name;
    public long firstFrameNumber;
    public long lastFrameNumber;
    public short currentFrame;
    public short[] posX;
    public short[] posY;
    public short[] scaleX;
    public short[] scaleY;
    public short[] rotation;
    public short[] drawOrder;
    public short[] resourceIndex; // Index + 1 into the metadata paths; 0 means nothing on that frame.
    public String lastRecordedPath;
    public String lastRecordedView;

    public RecorderDataContainer()
    {
    }

    public RecorderDataContainer(int size)
    {
        posX = new short[size];
        posY = new short[size];
        scaleX = new short[size];
        scaleY = new short[size];
        rotation = new short[size];
        drawOrder = new short[size];
        resourceIndex = new short[size];
    }

    /**
     * Starts the container over (it may come back from a pool) at the given frame.
     */
    public void initialize(String name, long frameNumber)
    {
        this.name = name;
        firstFrameNumber = frameNumber;
        lastFrameNumber = frameNumber;
        currentFrame = 0;
        if (resourceIndex != null)
            java.util.Arrays.fill(resourceIndex, (short) 0);
    }

    /**
     * Moves currentFrame to the slot of frameNumber. Returns false, after logging the error, when
     * the slot is outside the arrays.
     */
    public boolean setFrame(long frameNumber)
    {
        currentFrame = (short) ((frameNumber - firstFrameNumber) % RecorderConfig.MAX_BUFFER_FRAMES);
        lastFrameNumber = frameNumber;
        if (currentFrame >= 0 && currentFrame < posX.length)
            return true;
        CameraDataContainer.logRecorderError("IndexOutOfBounds", frameNumber, firstFrameNumber, RecorderConfig.MAX_BUFFER_FRAMES, currentFrame);
        RIGamePlayRecorder.handleRecorderError();
        return false;
    }

    public void record(long frameNumber, float x, float y, float scaleX, float scaleY, float rotation, short drawOrder)
    {
        if (!setFrame(frameNumber))
            return;
        posX[currentFrame] = (short) x;
        posY[currentFrame] = (short) y;
        this.scaleX[currentFrame] = (short) (scaleX * 100);
        this.scaleY[currentFrame] = (short) (scaleY * 100);
        this.rotation[currentFrame] = (short) rotation;
        this.drawOrder[currentFrame] = drawOrder;
    }

    /**
     * Writes this container as the next object of a recording stream.
     */
    public void serializeLinear(ObjectOutputStream out) throws IOException
    {
        out.writeObject(this);
    }

    /**
     * This container alone as a serialized object, e.g. to measure its size.
     */
    public byte[] serialize()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }
}
