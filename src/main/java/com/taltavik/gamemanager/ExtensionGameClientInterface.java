package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.DesktopStub;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import system.PlatformBridge;

/**
 * The game's side of the extension SDK and, on desktop, the platform bridge GameGDX is built with.
 */
public class ExtensionGameClientInterface implements GameClientInterface, PlatformBridge {
    @Override
    public int getScreenWidth() {
        return GameGDX.instance.screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return GameGDX.instance.screenHeight;
    }

    @Override
    public String[] getAssetBundlePaths() {

        if (Game.isDebugLogging) {

            return new String[0];
        }

        // This builds mission paths numbered 28 to 1004, so vals[0] ends in mission28 and
        // vals[976] ends in mission1004.
        String[] vals = new String[977];
        for (int i = 0; i < 977; ++i) {
            vals[i] = ("maps/episode1/area01/mission" + (28 + i)).intern();
        }

        // When bundles are enabled, the local list is discarded. The result is 5 server bundle
        // paths plus missions 700 to 1500 inclusive, which is 5 + 801 = 806 entries.
        if (StaticInitializer.assetBundlesEnabled) {
            ArrayList<String> server = new ArrayList<String>();

            server.add("serverAssets/level701to900");
            server.add("serverAssets/level901to1000");
            server.add("serverAssets/level1001to1100");
            server.add("serverAssets/level1101to1300");
            server.add("serverAssets/level1301to1500");

            for (int i = 700; i <= 1500; ++i)
                server.add("maps/episode1/area01/mission" + i);

            String[] vals2 = new String[server.size()];
            for (int i = 0; i < vals2.length; ++i) {
                vals2[i] = server.get(i).intern();
            }

            return vals2;
        }

        return vals;
    }

    @Override
    public String[] getAdditionalAssetPaths() {
        return new String[0];
    }

    @Override
    public Map getCustomConfig() {
        return null;
    }

    @Override
    public Map getAllStorageEntries() {
        return Storage.getAllEntries();
    }

    @Override
    public void onPause() {
    }

    @Override
    public GameViewInterface getCurrentGameView() {
        return GameManager.currentView;
    }

    /**
     * GameManager.currentView is set to null before the old view deallocates, so it is already
     * null during teardown.
     */
    @Override
    public void openDownloaderView() {
        GameView currentView = GameManager.currentView;
        GameManager.currentView = null;

        if (currentView != null)
            currentView.deallocate();

        ViewDownloader.setProgress(0.0f);

        // Failures while disposing lists are printed and swallowed so the new view is still
        // created.
        try {
            ListsToDisposeLists.disposeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must match getDownloaderViewId.
        Game.createViewById(505);
    }

    @Override
    public float getOffsetX() {
        return GameManager.offsetX;
    }

    @Override
    public HashMap getDeviceData() {

        // Never returns null. When device info is disabled, the map is simply empty.
        HashMap depData = new HashMap();
        if (PlatformService.isDeviceInfoEnabled()) {
            depData.put("deviceUID", getDeviceUID());
            depData.put("appVersion", PlatformService.getAppVersion());
        }
        return depData;
    }

    @Override
    public String[] getInitialAssetPaths() {
        return new String[]{
                "maps_episode1_area01_mission28"
        };
    }

    @Override
    public void onResume() {
    }

    @Override
    public Object getExtraData() {
        return null;
    }

    @Override
    public String getString(String keyName, String defaultValue) {
        return Storage.getString(keyName, defaultValue);
    }

    @Override
    public String getDeviceUID() {
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public Object createImage(int first, int second, int third) {
        return null;
    }

    @Override
    public void onExtensionLoaded() {
        PlatformService.onExtensionLoaded();
    }

    @Override
    public boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public void removeString(String saveDataName) {
        Storage.remove(saveDataName);
    }

    @Override
    public void onExtensionOpened() {
        PlatformService.onExtensionOpened();
    }

    @Override
    public void triggerGameEvent() {
        GameGDX.instance.platform.invoke();
    }

    @Override
    public void onExtensionClosed() {
        PlatformService.onExtensionClosed();
    }

    @Override
    public void saveString(String saveDataName, String data) {
        Storage.saveString(saveDataName, data);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
    }

    @Override
    public Object createBitmap(int first, int second, int third) {
        return null;
    }

    /**
     * GameManager.currentView must be non-null here, or getSubViews throws.
     */
    @Override
    public boolean isPopupShowing() {
        return DynamicConfigClient.isAnyPopUpShowing() || GameManager.currentView.getSubViews().size() > 0;
    }

    /**
     * This can only switch debug mode on, and only in release builds. Passing false changes
     * nothing.
     */
    @Override
    public void setDebugMode(boolean isActive) {
        if (isActive) {
            if (Game.isReleaseBuild) {
                Game.isDebugMode = true;
            }
        }
    }

    @Override
    public boolean isReleaseBuild() {
        return Game.isReleaseBuild;
    }

    @Override
    public Object getExtraObject() {
        return null;
    }

    @Override
    public void showDialog(String title, String message, boolean isCancelable, DialogBoxButtonInfo... buttons) {
        PlatformService.showDialogBox(PlatformService.getDialogId(title), title, message, isCancelable, buttons);
    }

    @Override
    public void setCurrentLevelId(int id) {
        Game.setCurrentLevelId(id);
    }

    @Override
    public int getMaxSelectableLevel() {
        return LevelInfo.getMaxSelectableLevel();
    }

    @Override
    public int getDownloaderViewId() {
        return 505;
    }

    /**
     * Returns -1 when no view is open.
     */
    @Override
    public int getCurrentViewState() {

        GameView currentView = GameManager.currentView;

        if (currentView == null) {
            return -1;
        }
        return currentView.getDefaultStateCode();
    }

    @Override
    public String getBuildCode() {
        return "123";
    }

    /**
     * Both branches defer the work with Gdx.app.postRunnable, so it runs later on the application
     * thread and opens view 999. When a GameManager view exists but special mode is off, nothing
     * happens.
     */
    @Override
    public void closeCurrentView() {
        if (GameManager.currentView == null) {


            // No GameManager view is set, so this branch tears down Game.currentView instead.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {


                    GameView currentView = Game.currentView;

                    if (currentView != null)
                        currentView.deallocate();

                    try {
                        ListsToDisposeLists.disposeAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Game.createViewById(999);
                }
            });

        } else if (GamePlayInfo.isSpecialMode()) {
            final Screen screen = (Screen) GamePlayInfo.getScreenList().peekLast();
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {


                    GameView currentView = GameManager.currentView;
                    GameManager.currentView = null;

                    if (currentView != null)
                        currentView.deallocate();
                    else
                        System.out.println("WEW");

                    // System.gc is only a hint. The progress value is set after view 999 has been
                    // created.
                    System.gc();
                    Game.createViewById(999);

                    ViewDownloader.setProgress(GamePlayInfo.speedScale);
                }
            });
        }
    }

    @Override
    public String[] getExcludedAssetPaths() {
        return new String[0];
    }

    /**
     * Reads the version and name from the manifest beside the assets folder; the desktop needs
     * nothing else before the graphics start.
     */
    @Override
    public void initialize() {
        DesktopStub.loadAppInfo();
        // Game.isAdEventReturned is the focus of the game's window (the recorder logs it as such),
        // which a device's ad window takes and gives back; the desktop's ads open no window.
        Game.isAdEventReturned = true;
        GameGDX.startupStep = 3;
    }

    @Override
    public void updatePlatform() {
        // The desktop window has no platform events to pump; LWJGL3 delivers input itself.
    }

    @Override
    public String getVersion() {
        return DesktopStub.appInfo.versionName;
    }

    @Override
    public String getAppName() {
        return DesktopStub.appInfo.appName;
    }

    @Override
    public void sendMessage(int message, String text) {
        Gdx.app.log("platform", message + ": " + text);
    }

    @Override
    public void flush() {
        // Wakes the screen-lock module on a device; a desktop window stays awake by itself.
    }

    @Override
    public void invoke() {
        // No native handler stands behind it on desktop.
    }

    /**
     * True while the backend at the server.url setting answers (PlatformService.isNetworkAvailable).
     */
    @Override
    public boolean isInternetAvailable() {
        return com.taltavik.platform.PlatformService.isNetworkAvailable();
    }

    /** The desktop has no store to open: the request to rate the app is logged. */
    @Override
    public void rateApp() {
        com.taltavik.platform.PlatformService.showMessage("rateApp", "store page of " + DesktopStub.appInfo.packageName);
    }

    /**
     * The recorder keeps its files under the local "recorderData" folder.
     */
    @Override
    public void initRecorder() {
        Gdx.files.local("recorderData").mkdirs();
    }

    @Override
    public void logException(String tag, Exception e) {
        Gdx.app.error(tag, "exception", e);
    }

    /**
     * Base64 on one line, as the recorder writes one encoded chunk per line.
     */
    @Override
    public String encodeToString(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Skips the line breaks a line read from a recording file may still carry.
     */
    @Override
    public byte[] readBytes(String data) {
        return Base64.getMimeDecoder().decode(data);
    }

    @Override
    public void scheduleRecorderWorker(int delayMs, String url, String params, long maxUploadBytes, int fileIndex, int versionCode) {
        // Uploads are never scheduled on desktop; the recorder files stay in recorderData.
        Gdx.app.log("recorder", "upload of file " + fileIndex + " not scheduled on desktop");
    }

    /**
     * Reads the length from the file's headers: for WAV the data size over the byte rate, for Ogg
     * Vorbis the last page's sample position over the sample rate. A name without an extension is
     * an .ogg, as Sound loads it.
     */
    @Override
    public int getAudioLength(String path) {
        if (!path.contains(".")) path = path + ".ogg";
        byte[] bytes = Gdx.files.internal(path).readBytes();
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (path.endsWith(".wav")) {
            return (int) (buffer.getInt(text.indexOf("data") + 4) * 1000L / buffer.getInt(28));
        }
        int sampleRate = buffer.getInt(text.indexOf("vorbis") + 11);
        return (int) (buffer.getLong(text.lastIndexOf("OggS") + 6) * 1000L / sampleRate);
    }

    @Override
    public void listFiles(String folder, ArrayList files, boolean recursive) {
        for (FileHandle file : Gdx.files.internal(folder).list()) {
            if (!file.isDirectory()) files.add(file);
            else if (recursive) listFiles(file.path(), files, true);
        }
    }

    /**
     * Starts the game again from its graphics set-up, as on a fresh launch.
     */
    @Override
    public void refresh() {
        GameGDX.startupStep = 3;
    }
}
