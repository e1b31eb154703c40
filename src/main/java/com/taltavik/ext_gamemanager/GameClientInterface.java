package com.taltavik.ext_gamemanager;

import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game offers the extension code (asset bundles, button scanner, dialogs). The game's
 * ExtensionGameClientInterface implements it; ExtensionGDX holds the instance.
 */
public interface GameClientInterface {
    int getScreenWidth();

    int getScreenHeight();

    /** Asset paths that are packed into bundles. */
    String[] getAssetBundlePaths();

    String[] getAdditionalAssetPaths();

    Map getCustomConfig();

    Map getAllStorageEntries();

    void onPause();

    GameViewInterface getCurrentGameView();

    void openDownloaderView();

    float getOffsetX();

    /** Extra parameters sent with every bundle request. */
    HashMap getDeviceData();

    /** Bundle names (paths with "_" for "/") loaded at start. */
    String[] getInitialAssetPaths();

    void onResume();

    Object getExtraData();

    String getString(String keyName, String defaultValue);

    String getDeviceUID();

    /** The button at a screen point, or null. */
    Object createImage(int pointerId, int x, int y);

    void onExtensionLoaded();

    boolean isFeatureEnabled();

    void removeString(String saveDataName);

    void onExtensionOpened();

    void triggerGameEvent();

    void onExtensionClosed();

    void saveString(String saveDataName, String data);

    void setScale(float scaleX, float scaleY);

    /** The secondary button at a screen point, or null. */
    Object createBitmap(int pointerId, int x, int y);

    boolean isPopupShowing();

    void setDebugMode(boolean isActive);

    boolean isReleaseBuild();

    /** The button that has the focus first. */
    Object getExtraObject();

    void showDialog(String title, String message, boolean isCancelable, DialogBoxButtonInfo... buttons);

    void setCurrentLevelId(int id);

    int getMaxSelectableLevel();

    int getDownloaderViewId();

    int getCurrentViewState();

    String getBuildCode();

    void closeCurrentView();

    String[] getExcludedAssetPaths();
}
