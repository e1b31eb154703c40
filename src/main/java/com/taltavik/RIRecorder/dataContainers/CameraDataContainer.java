/*
 * Records camera position, horizontal scale and viewport width and height per frame into a ring of
 * MAX_BUFFER_FRAMES slots. It reuses the inherited position and scale arrays and sets the arrays a
 * camera does not use to null. A frame whose slot falls outside the arrays is not written: it is
 * logged to analytics as a RECORDER_ERROR event, and then RIGamePlayRecorder.handleRecorderError
 * is called.
 */
package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.RIRecorder.utils.RecorderConfig;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class CameraDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 6629685098267757690L;

    public short[] width;
    public short[] height;

    public CameraDataContainer() {
        super(RecorderConfig.MAX_BUFFER_FRAMES);
        this.width = new short[RecorderConfig.MAX_BUFFER_FRAMES];
        this.height = new short[RecorderConfig.MAX_BUFFER_FRAMES];
        this.drawOrder = null; //Not used for camera
        this.rotation = null; // Not used for camera
        this.scaleY = null; // We need only x scale for camera
        resourceIndex = null; //Not used for camera
    }

    /**
     * Puts the error name and the frame counters into one map and logs them as a single
     * RECORDER_ERROR event.
     */
    public static void logRecorderError(final String intent, final long frameNum, final long firstFrameNumber, final int MAX_RECORD_FRAMES, final short currentFrame) {
        DictionaryKeyValue<String, Object> analyticsMap = new DictionaryKeyValue<>();
        analyticsMap.put("errorName", intent);
        analyticsMap.put("frameNum", frameNum);
        analyticsMap.put("firstFrameNumber", firstFrameNumber);
        analyticsMap.put("maxRecordingFrames", MAX_RECORD_FRAMES);
        analyticsMap.put("currentFrame", currentFrame);
        AnalyticsManager.logEvent("RECORDER_ERROR",analyticsMap, false);
    }

    public void record(long frameNumber, float x, float y, float scaleX, short width, short height) {
        // The slot is the distance from firstFrameNumber, wrapped by the buffer size: a first
        // frame of 100, a size of 900 and frame 1050 give 950 % 900 = 50. A frame earlier than
        // firstFrameNumber gives a negative remainder and fails the check below.
        this.currentFrame = (short) ((frameNumber - firstFrameNumber) % RecorderConfig.MAX_BUFFER_FRAMES);
        this.lastFrameNumber = frameNumber;

        if (this.currentFrame >= 0 && this.currentFrame < this.posX.length)
        {
            // Positions are truncated to whole units, so 12.7 is stored as 12.
            this.posX[this.currentFrame] = (short) x;
            this.posY[this.currentFrame] = (short) y;
            this.scaleX[this.currentFrame] = (short) (scaleX * 100); // Stored in hundredths
            this.width[this.currentFrame] = width;
            this.height[this.currentFrame] = height;
            return;
        }

        // Log the error so that we can pull it up with analytics
        logRecorderError("IndexOutOfBounds", frameNumber, firstFrameNumber, RecorderConfig.MAX_BUFFER_FRAMES, currentFrame);
        RIGamePlayRecorder.handleRecorderError();
    }

    @Override
    public byte[] serialize() {
        return super.serialize();
    }

}
