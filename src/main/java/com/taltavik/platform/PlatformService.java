package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.taltavik.DesktopStub;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.gamemanager.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Static platform and utility helpers of the game: ids for animation, event and sound names
 * (with the reverse lookup), random numbers, time, preferences, dialogs and device checks.
 * The code calls most of them under several names; each name hands on to one body.
 */
public class PlatformService {

    /** Request code of the cloud sign-in result in GameManager.onActivityResult. */
    public static final int signInRequestCode = 9001;

    public static final String PREFS = "com.taltavik.riextensions";

    /** Devices with less memory than this many GB count as low end. */
    public static final float LOW_END_MEMORY_GB = 1.5f;

    // Names get ids 1, 2, 3... in the order they are first asked for; 0 is "no name".
    private static final HashMap<String, Integer> ids = new HashMap<String, Integer>();
    private static final java.util.ArrayList<String> names = new java.util.ArrayList<String>();
    private static Random random = new Random();
    private static int uniqueCounter;
    private static boolean extensionOpen;
    private static final long START_TIME = System.currentTimeMillis();
    /** Where the platform's loading indicator is drawn. */
    public static int loaderX, loaderY;

    // ---------------------------------------------------------------- name <-> id

    /** The same name always gives the same id within a run; idToString gives the name back. */
    public static synchronized int stringToId(String name) {
        Integer id = ids.get(name);
        if (id == null) {
            names.add(name);
            id = names.size();
            ids.put(name, id);
        }
        return id;
    }

    /** The name stringToId gave this id, or the number as text for an id it never gave. */
    public static synchronized String idToString(int id) {
        if (id >= 1 && id <= names.size()) return names.get(id - 1);
        return String.valueOf(id);
    }

    public static int getAnimationId(String name) { return stringToId(name); }
    public static int getAnimationID(String name) { return stringToId(name); }
    public static int animationId(String name) { return stringToId(name); }
    public static int animationIdOf(String name) { return stringToId(name); }
    public static int getAnimId(String name) { return stringToId(name); }
    public static int getId(String name) { return stringToId(name); }
    public static int idOf(String name) { return stringToId(name); }
    public static int idFor(String name) { return stringToId(name); }
    public static int getHash(String name) { return stringToId(name); }
    public static int getHashCode(String name) { return stringToId(name); }
    public static int stringHash(String name) { return stringToId(name); }
    public static int getKey(String name) { return stringToId(name); }
    public static int stringToKey(String name) { return stringToId(name); }
    public static int stringToInt(String name) { return stringToId(name); }
    public static int convertStringToId(String name) { return stringToId(name); }
    public static int getStringId(String name) { return stringToId(name); }
    public static int getIdFromName(String name) { return stringToId(name); }
    public static int getIdFromString(String name) { return stringToId(name); }
    public static int getIdForName(String name) { return stringToId(name); }
    public static int getTypeId(String name) { return stringToId(name); }
    public static int getSoundId(String path) { return stringToId(path); }
    public static int getDialogId(String title) { return stringToId(title); }

    public static String getAnimationName(int id) { return idToString(id); }
    public static String animationName(int id) { return idToString(id); }
    public static String getAnimName(int id) { return idToString(id); }
    public static String getNameFromId(int id) { return idToString(id); }
    public static String getName(int id) { return idToString(id); }
    public static String getKeyName(int id) { return idToString(id); }
    public static String keyToString(int id) { return idToString(id); }
    public static String hashToString(int id) { return idToString(id); }
    public static String convertIdToString(int id) { return idToString(id); }
    public static String getStringFromId(int id) { return idToString(id); }
    public static String getStringFromID(int id) { return idToString(id); }
    public static String getStringForId(int id) { return idToString(id); }
    public static String getItemKey(int id) { return idToString(id); }

    // ---------------------------------------------------------------- random

    /** A whole number from min up to but not including max; min when max is not above min. */
    public static int randomInt(int min, int max) {
        if (max <= min) return min;
        return min + random.nextInt(max - min);
    }

    /** A number from min up to but not including max. */
    public static float randomFloat(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public static int randomInt(int bound) { return randomInt(0, bound); }
    public static int getRandom(int bound) { return randomInt(0, bound); }
    public static int getRandomInt(int bound) { return randomInt(0, bound); }
    public static int randomIndex(int bound) { return randomInt(0, bound); }
    public static int random(int bound) { return randomInt(0, bound); }
    public static int getRandom(int min, int max) { return randomInt(min, max); }
    public static int getRandomInt(int min, int max) { return randomInt(min, max); }
    public static int getRandomInRange(int min, int max) { return randomInt(min, max); }
    public static int getRandomRange(int min, int max) { return randomInt(min, max); }
    public static int getRandomNumber(int min, int max) { return randomInt(min, max); }
    public static int randomRange(int min, int max) { return randomInt(min, max); }
    public static int randomInRange(int min, int max) { return randomInt(min, max); }
    public static int randomIntRange(int min, int max) { return randomInt(min, max); }
    public static float getRandomFloat(float min, float max) { return randomFloat(min, max); }
    public static float getRandomRange(float min, float max) { return randomFloat(min, max); }
    public static float randomRange(float min, float max) { return randomFloat(min, max); }
    public static int randomNumber() { return random.nextInt(1000000); }

    // ---------------------------------------------------------------- time and ids

    public static long currentTimeMillis() { return System.currentTimeMillis(); }
    public static long getTimeMillis() { return currentTimeMillis(); }
    public static long getCurrentTime() { return currentTimeMillis(); }
    /** Milliseconds since this class was loaded, which is early in the start. */
    public static int getTime() { return (int) (currentTimeMillis() - START_TIME); }
    public static long now() { return currentTimeMillis(); }
    /** The desktop has no network clock of its own; the system clock stands for it. */
    public static long getNetworkTime() { return currentTimeMillis(); }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The day of the given time as yyyy-MM-dd. */
    public static String getDateString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    public static String formatDate(long millis) { return getDateString(millis); }

    /** Whole days from one yyyy-MM-dd date to another; 0 when either does not parse. */
    public static long getDaysBetween(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return (format.parse(to).getTime() - format.parse(from).getTime()) / (24L * 60 * 60 * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    public static synchronized int nextUniqueId() { return ++uniqueCounter; }
    public static int getUniqueId() { return nextUniqueId(); }
    public static int uniqueId() { return nextUniqueId(); }

    /** The same seed always gives the same UUID. */
    public static String toUuid(String seed) {
        return UUID.nameUUIDFromBytes(String.valueOf(seed).getBytes()).toString();
    }

    // ---------------------------------------------------------------- parsing and small helpers

    public static int toInt(String s) { return Integer.parseInt(s.trim()); }
    public static float stringToFloat(String s) { return Float.parseFloat(s.trim()); }
    public static boolean parseBoolean(String s) { return Boolean.parseBoolean(s.trim()); }

    public static boolean contains(String[] array, String value) {
        if (array == null) return false;
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null && array[i].equals(value)) return true;
        }
        return false;
    }

    /** String.split: the separator is a regular expression. */
    public static String[] split(String s, String separator) { return s.split(separator); }

    public static float sin(float radians) { return (float) Math.sin(radians); }
    public static float lerp(float a, float b, float progress) { return Utility.lerp(a, b, progress); }
    public static float distance(float x1, float y1, float x2, float y2) { return Utility.distance(x1, y1, x2, y2); }

    /** A copy of the array with room for extra more elements at the end. */
    public static Object[] growArray(Object[] array, int extra) {
        Object[] grown = new Object[array.length + extra];
        System.arraycopy(array, 0, grown, 0, array.length);
        return grown;
    }

    // ---------------------------------------------------------------- preferences

    public static String loadString(String prefsName, String key, String defaultValue) {
        return Gdx.app.getPreferences(prefsName).getString(key, defaultValue);
    }

    public static void saveString(String prefsName, String key, String value) {
        Preferences prefs = Gdx.app.getPreferences(prefsName);
        prefs.putString(key, value);
        prefs.flush();
    }

    public static void removeString(String prefsName, String key) {
        Preferences prefs = Gdx.app.getPreferences(prefsName);
        prefs.remove(key);
        prefs.flush();
    }

    public static void savePreference(String key, String value) { saveString(PREFS, key, value); }
    public static void setPreference(String key, String value) { saveString(PREFS, key, value); }
    public static String getSavedString(String key, String defaultValue) { return loadString(PREFS, key, defaultValue); }
    public static void removeSavedString(String key) { removeString(PREFS, key); }

    /** Made once on first use and kept in the preferences. */
    public static String getInstallationId() {
        String id = getSavedString("installation_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            savePreference("installation_id", id);
        }
        return id;
    }

    // ---------------------------------------------------------------- device and build

    public static boolean isDesktop() { return Gdx.app.getType() == Application.ApplicationType.Desktop; }
    public static boolean isAndroid() { return Gdx.app.getType() == Application.ApplicationType.Android; }
    public static boolean isMobile() { return isAndroid() || Gdx.app.getType() == Application.ApplicationType.iOS; }
    /** The game runs on its own, not inside a host app that keeps the preferences. */
    public static boolean isHostApp() { return false; }
    /** No build flag marks this build as a debug, test or editor build. */
    public static boolean isDebugBuild() { return false; }
    public static boolean isTestBuild() { return false; }
    public static boolean isEditorBuild() { return false; }
    public static boolean isTestDevice() { return false; }
    /** Sign-in is never done on this platform. */
    public static boolean isLoggedIn() { return false; }
    public static boolean isRestricted() { return false; }
    public static boolean isBlocked() { return !isAndroid(); }
    public static boolean isSilentMode() { return false; }
    public static boolean isAlternateLayout() { return false; }
    public static boolean isDeviceInfoEnabled() { return true; }
    public static boolean isOfflineWalletEnabled() { return true; }
    /** While an extension screen is open the game is not the active one. */
    public static boolean isActive() { return !extensionOpen; }

    public static void onExtensionLoaded() { extensionOpen = false; }
    public static void onExtensionOpened() { extensionOpen = true; }
    public static void onExtensionClosed() { extensionOpen = false; }

    /** Whether the memory the program may use reaches the given number of GB. */
    public static boolean meetsThreshold(float gigabytes) {
        return Runtime.getRuntime().maxMemory() >= (long) (gigabytes * 1024L * 1024L * 1024L);
    }

    public static boolean checkThreshold(float gigabytes) { return meetsThreshold(gigabytes); }
    public static boolean isLowEndDevice() { return !meetsThreshold(LOW_END_MEMORY_GB); }

    /**
     * Whether the backend answers: any HTTP reply from the server.url setting (DesktopStub.serverUrl,
     * this machine by default) within a second counts as online.
     */
    public static boolean isNetworkAvailable() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(com.taltavik.DesktopStub.serverUrl).openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            connection.setRequestMethod("HEAD");
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInternetAvailable() { return isNetworkAvailable(); }
    public static boolean isInternetConnected() { return isNetworkAvailable(); }
    public static boolean hasNetwork() { return isNetworkAvailable(); }
    public static boolean isOffline() { return !isNetworkAvailable(); }

    public static String getVersion() { return GameGDX.instance.platform.getVersion(); }
    public static String getAppVersion() { return DesktopStub.appInfo.versionName; }
    public static int getInstallVersionCode() { return Integer.parseInt(DesktopStub.appInfo.versionCode); }
    public static String getPackageName() { return DesktopStub.appInfo.packageName; }
    public static String getDeviceModel() { return System.getProperty("os.name") + " " + System.getProperty("os.arch"); }

    /** The app and device values sent with server requests. */
    public static DictionaryKeyValue getDeviceInfo(boolean addGlobals) {
        DictionaryKeyValue info = new DictionaryKeyValue();
        for (Object entry : DesktopStub.buildParams(addGlobals).entrySet()) {
            info.put(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue() + "");
        }
        return info;
    }

    public static DictionaryKeyValue getDeviceParams(boolean addGlobals) { return getDeviceInfo(addGlobals); }

    /** key=value pairs joined by "&", URL-encoded as UTF-8. */
    public static String encodeParams(DictionaryKeyValue params) {
        StringBuilder out = new StringBuilder();
        Object[] keys = params.keyArray();
        for (int i = 0; i < keys.length; i++) {
            try {
                if (out.length() > 0) out.append("&");
                out.append(URLEncoder.encode(keys[i] + "", "UTF-8")).append("=")
                        .append(URLEncoder.encode(params.get(keys[i]) + "", "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out.toString();
    }

    public static String buildRequestParams(DictionaryKeyValue params) { return encodeParams(params); }

    // ---------------------------------------------------------------- network

    /** Sends body to url with the given method and returns the reply, or null when it fails. */
    public static String sendHttpRequest(String url, String body, String method) {
        return request(url, body, method, 15000);
    }

    public String sendRequest(String url, String body, int timeoutMs) { return request(url, body, "POST", timeoutMs); }
    public String postRequest(String url, String body, int timeoutMs) { return request(url, body, "POST", timeoutMs); }

    private static String request(String url, String body, String method, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            if (body != null && !method.equals("GET")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) reply.write(buffer, 0, read);
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    // ---------------------------------------------------------------- dialogs and messages

    /** The desktop has no native message box: the message goes to the log. */
    public static void showMessage(String title, String message) {
        if (Gdx.app != null) Gdx.app.log(title, message);
        else System.out.println(title + ": " + message);
    }

    public static void showMessage(int requestCode, String message) { showMessage("Message " + requestCode, message); }
    public static void showMessageBox(String title, String message) { showMessage(title, message); }
    public static void showMessageDialog(String title, String message) { showMessage(title, message); }

    /**
     * The desktop's native dialog: the title, message and buttons in a desktop dialog window, as
     * showDialogBox shows them; the index of the button pressed goes to GameGDX.handleEvent on the
     * render thread. Closing it, or the Ok of a dialog that has no buttons, presses nothing.
     */
    public static void showDialog(final int requestCode, String title, String message, String[] buttons, String[] extras, boolean[] closeActivity) {
        showMessage(title, message);
        showOptionDialog(title, message, buttons == null ? new String[0] : buttons, true, new java.util.function.IntConsumer() {
            @Override
            public void accept(final int index) {
                if (index < 0) return;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameGDX.instance.handleEvent(requestCode, index, null);
                    }
                });
            }
        });
    }

    public static void showDialog(int requestCode, String title, String message) { showDialog(requestCode, title, message, null, null, null); }
    public static void showDialog(int requestCode, String title, String message, String[] buttons) { showDialog(requestCode, title, message, buttons, null, null); }
    public static void showDialog(int requestCode, String title, String message, String[] buttons, String[] extras) { showDialog(requestCode, title, message, buttons, extras, null); }

    /** Request codes of the dialog boxes showing now. */
    private static final java.util.Set<Integer> dialogBoxesShowing = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());

    /**
     * The desktop's native dialog box: a Swing option dialog with the title, message and button
     * labels asks off the render thread, and the pressed button's action runs on the render thread.
     * A dialog asked for again while it shows stays as it is; closing a cancelable one runs nothing.
     */
    public static void showDialogBox(final int requestCode, final String title, final String message, final boolean cancelable, final DialogBoxButtonInfo[] buttons) {
        if (!dialogBoxesShowing.add(requestCode)) return;
        showMessage(title, message);
        final String[] labels = new String[buttons == null ? 0 : buttons.length];
        for (int i = 0; i < labels.length; i++) labels[i] = buttons[i].text;
        showOptionDialog(title, message, labels, cancelable, new java.util.function.IntConsumer() {
            @Override
            public void accept(int index) {
                dialogBoxesShowing.remove(requestCode);
                if (index >= 0 && buttons[index].action != null) Gdx.app.postRunnable(buttons[index].action);
            }
        });
    }

    /**
     * A Swing option dialog with the title, message and button labels (its own Ok when there are
     * none) asks off the render thread; when it closes, pressed is told the index of the label
     * pressed, or -1 when none was.
     */
    private static void showOptionDialog(final String title, final String message, final String[] labels, final boolean cancelable, final java.util.function.IntConsumer pressed) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                javax.swing.JOptionPane pane = new javax.swing.JOptionPane(message, javax.swing.JOptionPane.PLAIN_MESSAGE,
                        javax.swing.JOptionPane.DEFAULT_OPTION, null, labels.length > 0 ? labels : null, labels.length > 0 ? labels[0] : null);
                javax.swing.JDialog dialog = pane.createDialog(null, title);
                if (!cancelable) dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
                dialog.setVisible(true);
                dialog.dispose();
                pressed.accept(java.util.Arrays.asList(labels).indexOf(pane.getValue()));
            }
        }, "dialog box").start();
    }

    public static void setLoaderPosition(int x, int y) {
        loaderX = x;
        loaderY = y;
    }

    /** Text input needs a native dialog the desktop lacks: the prompt is logged and no text comes back. */
    /**
     * The desktop has no on-screen text dialog of its own (LWJGL3's getTextInput cancels at once):
     * a Swing input box asks off the render thread, and the answer (null when cancelled) goes to
     * GameManager.onTextInput on the render thread, as a text input's answer is handed on.
     */
    public static void requestTextInput(final int requestCode, final String prompt) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = javax.swing.JOptionPane.showInputDialog(null, prompt, "Input " + requestCode, javax.swing.JOptionPane.PLAIN_MESSAGE);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameGDX.instance.gameManager.onTextInput(requestCode, text);
                    }
                });
            }
        }, "text input").start();
    }
    public static void showInputDialog(int requestCode, String prompt) { requestTextInput(requestCode, prompt); }
    public static void showTextInputDialog(int requestCode, String prompt) { requestTextInput(requestCode, prompt); }

    public static void logError(String tag, String message) {
        if (Gdx.app != null) Gdx.app.error(tag, message);
        else System.err.println(tag + ": " + message);
    }

    public static void logException(String tag, Throwable e) {
        if (Gdx.app != null) Gdx.app.error(tag, String.valueOf(e), e);
        else e.printStackTrace();
    }

    public static void reportException(String tag, Exception e) { logException(tag, e); }

    // ---------------------------------------------------------------- app and threads

    /** Runs the task on the render thread. */
    public static void runOnUiThread(Runnable task) { Gdx.app.postRunnable(task); }

    public static void startLoadingThread() { GameGDX.instance.startLoadingThread(); }

    /** Ends the loading thread GameGDX started; it leaves its loop on its next turn. */
    public static void stopLoadingThread() {
        GameGDX.instance.loadingActive = false;
        GameGDX.instance.loadingThread = null;
    }

    /** Clears what a restart of the game must not keep: the id counter for new entities. */
    public static synchronized void resetStatic() { uniqueCounter = 0; }

    /** Asks for the next frame to be drawn at once. */
    public static void refresh() { Gdx.graphics.requestRendering(); }

    /** No store holds purchases here, so there is no purchase state to fetch. */
    public static void refreshPurchaseState() { }

    public static void exitApplication() { Gdx.app.exit(); }

    /** Rumbles every connected controller that can, with the stronger of the two motor strengths. */
    public static void vibrate(float left, float right, int durationMs) {
        for (Controller controller : Controllers.getControllers()) {
            if (controller.canVibrate()) controller.startVibration(durationMs, Math.max(left, right));
        }
    }
}
