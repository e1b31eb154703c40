/*
 * Implements PlatformInterface by answering platform queries with fixed values or with state read
 * from GameGDX, GameManager, GameConfig and Preferences. Preference reads and writes go straight
 * to Preferences, and dialogs go to GameUtils. View changes go through GameManager.currentCanvas
 * and GameConfig.createViewForId. The teardown paths deallocate the old view, dispose tracked
 * resources and create a new view by id, and reloadCurrentView defers that work to the libGDX
 * render thread with Gdx.app.postRunnable.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.DownloadView;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.platform.GameGDX;
import bridge.Dialog;
import bridge.DialogButton;
import bridge.PlatformInterface;
import app.bundles.GameView;
import app.flow.GameFlow;
import app.iap.DynamicPopupManager;
import apputil.AppUtils;
import java.util.HashMap;
import java.util.Map;
import core.GameUtils;
import core.ObjectList;
import core.Preferences;

public class PlatformBridge implements PlatformInterface {

    @Override
    public String getBuildNumber() { return "123"; }

    @Override
    public int getDesignHeight() { return GameGDX.instance.getDesignHeight(); }

    @Override
    public String getDeviceUID() { return "00000000-0000-0000-0000-000000000000"; }

    @Override
    public String[] getPreloadAssetPaths() { return new String[]{}; }

    @Override
    public int getDesignWidth() { return GameGDX.instance.getDesignWidth(); }

    @Override
    public boolean shouldShowStartupLogs() {
        return GameConfig.showStartupLogs;
    }

    @Override
    public boolean isTestBuild() { return false; }

    /**
     * Debug is switched on only when the caller asks for it and startup logs are enabled; a false
     * argument never turns it off.
     */
    @Override
    public void requestDebug(boolean b) { if (b && GameConfig.showStartupLogs) GameConfig.debugEnabled = true; }

    @Override
    public void onStart() {}

    @Override
    public int getCurrentViewId() {
        GameCanvas view = GameManager.currentCanvas;
        // Returns -1 when no canvas is current.
        return view == null ? -1 : view.getId();
    }

    @Override
    public float getOffsetX() { return GameManager.offsetX; }

    @Override
    public Object getActivity() { return null; }

    @Override
    public void invokePlatform() { GameGDX.instance.platform.invoke(); }

    @Override
    public String getPreference(String variableName, String defaultValue) {
        return Preferences.getString(variableName, defaultValue);
    }

    @Override
    public String getUserName() { return null; }

    @Override
    public Dialog openDialog(String dialogID, String message, boolean cancellable, DialogButton... buttons) {
        return GameUtils.showDialog(GameUtils.getDialogIndex(dialogID), dialogID, message, cancellable, buttons);
    }

    @Override
    public int getPlatformType() { return 0; }

    @Override
    public void applyViewId(int ID) { GameConfig.applyViewId(ID); }

    @Override
    public Map getAllPreferences() {
        return Preferences.getAll();
    }

    @Override
    public void removePreference(String key) {
        Preferences.remove(key);
    }

    @Override
    public Object createBitmap(int aI, int bI, int cI) {
        return null;
    }

    @Override
    public void savePreference(String key, String value) {
        Preferences.putString(key, value);
    }

    @Override
    public void onShow() {

    }

    /**
     * Makes the same GameUtils call as openDialog and discards the returned dialog.
     */
    @Override
    public void showDialog(String dialogID, String message, boolean cancellable, DialogButton... buttons) {
        GameUtils.showDialog(GameUtils.getDialogIndex(dialogID), dialogID, message, cancellable, buttons);
    }

    @Override
    public Object createObject(int aI, int bI, int cI) {
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public void reloadAssets() {
        GameUtils.reloadAssets();
    }

    @Override
    public String getUserId() { return null; }

    @Override
    public HashMap getRequestHeaders() {
        // Headers are filled only while GameUtils reports being online; offline callers get an
        // empty map rather than null.
        HashMap headers = new HashMap();
        if (GameUtils.isOnline()) {
            headers.put("deviceUID", getDeviceUID());
            headers.put("appVersion", AppUtils.getAppVersion());
        }
        return headers;
    }

    @Override
    public boolean isPopupVisible() {
        // With no current view, only the popup manager is consulted.
        GameCanvas view = GameManager.currentCanvas;
        return (DynamicPopupManager.hasVisiblePopup() || (view != null && view.getDialogs().size() > 0));
    }


    @Override
    public String[] getRemoteAssetPaths() { return new String[]{}; }

    @Override
    public void onTouch(float x, float y) {

    }

    @Override
    public void returnToProgressView() {
        GameCanvas view = GameManager.currentCanvas;
        // The canvas reference is cleared before the old view is deallocated, so code reading it
        // during deallocation finds no current view.
        GameManager.currentCanvas = null;
        if (view != null) {
            view.deallocate();
        }
        DownloadView.setProgress(0.0F);
        try {
            // A failure while disposing tracked resources is printed and does not stop view 505
            // (the id getProgressViewId also returns) from being created.
            ResourceDisposer.disposeTracked();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameConfig.createViewForId(505);
    }

    @Override
    public void resumeGame() {
        GameUtils.resumeGame();
    }

    @Override
    public void reloadCurrentView() {
        if (GameManager.currentCanvas != null) {
            // With a current canvas, work is queued only when GameFlow.isBonusUnlocked() is true;
            // otherwise the call does nothing.
            if (GameFlow.isBonusUnlocked()) {

                GameScreen view = (GameScreen) GameFlow.getCustomerList().first();
                // Queued with Gdx.app.postRunnable, so deallocation and view creation run on the
                // libGDX render thread.
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        GameCanvas v = GameManager.currentCanvas;
                        GameManager.currentCanvas = null;
                        if (v != null) {
                            v.deallocate();
                        } else {
                            System.out.println("WEW");
                        }
                        System.gc();
                        GameConfig.createViewForId(999);
                        // Progress is set only after view 999 has been created, from
                        // GameFlow.timeScale.
                        DownloadView.setProgress(GameFlow.timeScale);
                    }
                });
            }
        } else {
            // Without a current canvas, the view to release comes from GameConfig.currentView
            // instead, and tracked resources are disposed before view 999 is created.
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    GameCanvas currentView = GameConfig.currentView;
                    if (currentView != null) {
                        currentView.deallocate();
                    }
                    try {
                        ResourceDisposer.disposeTracked();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GameConfig.createViewForId(999);
                }
            });
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void quitGame() {
        GameUtils.quitGame();
    }

    @Override
    public int getProgressViewId() {
        return 505;
    }

    @Override
    public void onStop() {}

    @Override
    public int getLastLevelUnlocked() {
        // A missing key yields 0; a stored value that is not a decimal integer makes
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(Preferences.getString("lastLevelUnlocked_NEW", "0"));
    }

    @Override
    public Map getCloudSyncPromptConfig() {
        // A new map is built on each call, and every value, including the scales, is a string that
        // readers must parse.
        Map map = new HashMap();
        map.put("screenSpineScale", "0.7f");
        map.put("overAllFontScale", "1.2f");
        map.put("headingBoneScale", "0.4f");
        map.put("infoBoneScale", "1f");
        map.put("headingFontPath", "donotdelete/userPromptCloudSyncSkeleton/boldFont/fonts");
        return map;
    }

    @Override
    public GameView getCurrentView() {
        return GameManager.currentCanvas;
    }

    @Override
    public String[] getInitialAssetNames() {
        return new String[]{"maps_episode1_area01_mission28" };
    }

    @Override
    public String[] getLevelAssetPaths() {
        // When GameConfig.unusedFlagZ3 is set, no level paths are returned.
        if (GameConfig.unusedFlagZ3) {
            return new String[]{};
        } else {
            // Builds 977 paths, from mission28 through mission1004 (28 + 976).
            int startLevel = 28;
            int numLevels = 977;
            String[] levels = new String[numLevels];
            for (int i = 0; i < numLevels; i++) {
                // Each path is interned, so equal strings share one instance with other interned
                // copies.
                levels[i] = ("maps/episode1/area01/mission" + (startLevel + i)).intern();
            }
            // With LevelDownloads.enabled, the 977-entry array is discarded. The list returned
            // instead holds five serverAssets bundle paths followed by mission700 through
            // mission1500 (801 missions), 806 entries in all.
            if (LevelDownloads.enabled) {
                ObjectList newList = new ObjectList();

                newList.add("serverAssets/level701to900");
                newList.add("serverAssets/level901to1000");
                newList.add("serverAssets/level1001to1100");
                newList.add("serverAssets/level1101to1300");
                newList.add("serverAssets/level1301to1500");

                for(int a = 700; a<=1500 ; a++)
                {
                    newList.add("maps/episode1/area01/mission"+a);
                }

                String[] levels2 = new String[newList.size()];
                for (int i = 0; i < levels2.length; i++) {
                    levels2[i] = ((String) newList.get(i)).intern();
                }
                return levels2;
            }
            return levels;
        }
    }
}
