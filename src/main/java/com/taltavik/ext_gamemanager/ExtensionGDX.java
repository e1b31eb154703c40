package com.taltavik.ext_gamemanager;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.PlatformService;

import java.util.HashMap;
import java.util.Map;

/**
 * Static holder of what the extension code reaches the game through: the game-client interface
 * (set by StaticInitializer before initialize()), the platform and the dialog box.
 */
public class ExtensionGDX {
    public static GameClientInterface gameClientInterface;
    /** The names the asset-bundle code, the button scanner and the screens use for gameClientInterface. */
    public static GameClientInterface gameInterface, gameListener, instance;
    public static Platform platform;
    public static DialogBox dialogBox;
    /** Where the button scanner last put the focus. */
    public static float focusX, focusY;

    public static void initialize() {
        gameInterface = gameListener = instance = gameClientInterface;
        platform = new Platform();
        dialogBox = new DialogBox();
    }

    public static int getWidth() {
        return gameClientInterface.getScreenWidth();
    }

    public static int getHeight() {
        return gameClientInterface.getScreenHeight();
    }

    public static float getVerticalOffset() {
        return GameManager.offsetY;
    }

    public static String loadString(String key, String defaultValue) {
        return gameClientInterface.getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        gameClientInterface.saveString(key, value);
    }

    public static void removeKey(String key) {
        gameClientInterface.removeString(key);
    }

    public static Map getRequestParams() {
        return gameClientInterface.getDeviceData();
    }

    public static void moveFocusTo(float x, float y) {
        focusX = x;
        focusY = y;
    }

    /**
     * The device the game runs on, as the backend request describes it.
     */
    public static class Platform {
        public boolean testDevice;

        public String getDeviceUID() {
            return gameClientInterface.getDeviceUID();
        }

        public String getInstallationId() {
            return PlatformService.getInstallationId();
        }

        /** Parameters added to every backend request; the desktop adds none. */
        public Map getGlobalParams() {
            return new HashMap();
        }

        public void setTestDevice(boolean testDevice) {
            this.testDevice = testDevice;
        }
    }

    /**
     * The dialog the downloader shows; it goes through the game-client interface.
     */
    public static class DialogBox {
        public boolean showing;

        public void showDialog(String title, String message, boolean isCancelable, DialogBoxButtonInfo... buttons) {
            showing = true;
            gameClientInterface.showDialog(title, message, isCancelable, buttons);
        }

        public void dismissDialog() {
            showing = false;
        }
    }
}
