package system;

import com.taltavik.platform.ArrayList;

/**
 * What the host platform (the Android activity, or the desktop launcher) offers the game.
 * GameGDX takes one at construction and keeps it as GameGDX.platform.
 */
public interface PlatformBridge {

    /**
     * Called once at startup step 1. The platform sets GameGDX.startupStep to 3 when it is ready,
     * which lets the next frame run initGraphics.
     */
    void initialize();

    /**
     * Called at the start of every frame once startup is over.
     */
    void updatePlatform();

    String getVersion();

    String getAppName();

    void sendMessage(int message, String text);

    /**
     * Called when the game has started and when a gameplay view is created (wakeupModule_Init).
     */
    void flush();

    void invoke();

    boolean isInternetAvailable();

    /**
     * Opens the game's page in the store.
     */
    void rateApp();

    void initRecorder();

    void logException(String tag, Exception e);

    String encodeToString(byte[] data);

    /**
     * The reverse of encodeToString: the recorder player reads back each encoded line.
     */
    byte[] readBytes(String data);

    void scheduleRecorderWorker(int delayMs, String url, String params, long maxUploadBytes, int fileIndex, int versionCode);

    /**
     * Length of a sound file in milliseconds.
     */
    int getAudioLength(String path);

    /**
     * Adds the files under an asset folder to files, those in its subfolders too when recursive.
     */
    void listFiles(String folder, ArrayList files, boolean recursive);

    /**
     * Ends the restart the game asks for after releasing its resources.
     */
    void refresh();
}
