package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.ScreenUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

/**
 * The "Screen Recorder" debug panel: a REC button in the top right corner starts and stops
 * recording; while recording, every drawn frame is saved as a numbered PNG under
 * recordings/&lt;start time&gt;/ in local storage, up to MAX_FRAMES frames. Debug draws this panel
 * last so the frames hold everything else.
 */
public class DebugScreenRecorder extends DebugView {
    public static final int MAX_FRAMES = 1800;
    public static final int BUTTON_SIZE = 60;

    public static DebugScreenRecorder instance;
    public boolean recording;
    public int frameNumber;
    public String folder;

    public static DebugScreenRecorder getInstance() {
        if (instance == null) {
            instance = new DebugScreenRecorder();
        }
        return instance;
    }

    public void startRecording() {
        folder = "recordings/" + System.currentTimeMillis() + "/";
        frameNumber = 0;
        recording = true;
        Debug.log("Screen Recorder: recording to " + Gdx.files.local(folder).path());
    }

    public void stopRecording() {
        recording = false;
        Debug.log("Screen Recorder: " + frameNumber + " frames saved");
    }

    public int getButtonLeft() {
        return GameManager.screenWidth - BUTTON_SIZE - 10;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        int left = getButtonLeft();
        if (x < left || x > left + BUTTON_SIZE || y < 10 || y > 10 + BUTTON_SIZE) {
            return;
        }
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    @Override
    public void onHide(String text) {
        if (recording) {
            stopRecording();
        }
    }

    @Override
    public void render(PolygonSpriteBatch gl) {
        if (recording) {
            // The frame is read back before the button is drawn, so the button is not recorded.
            gl.flush();
            Pixmap frame = ScreenUtils.getFrameBufferPixmap(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
            PixmapIO.writePNG(Gdx.files.local(folder + String.format("frame_%05d.png", frameNumber)), frame, -1, true);
            frame.dispose();
            frameNumber++;
            if (frameNumber >= MAX_FRAMES) {
                stopRecording();
            }
        }
        int left = getButtonLeft();
        Bitmap.drawRect(gl, left, 10, BUTTON_SIZE, BUTTON_SIZE, 255, 0, 0, 255, recording ? BUTTON_SIZE / 2 : 3);
        Bitmap.drawString(gl, recording ? "" + frameNumber : "REC", left + 10, 10 + BUTTON_SIZE / 2, 255, 255, 255, 255);
    }
}
