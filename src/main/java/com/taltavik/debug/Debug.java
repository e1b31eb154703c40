/*
 * Central switchboard for the game's debug tooling: static flags that game code reads, a
 * name-keyed registry of DebugView overlays, filtered logging, and fan-out of input and drawing to
 * those views. init must run first. It sets enabled, registers the views, replays each listed
 * option's stored value from Storage through applyOption, and then turns top-level debug on.
 * Nearly every entry point returns at once while enabled is false, and most also return while
 * topLevelDebug is false. In that state only the attribute display and the config view still draw
 * or take touches. Input and frame calls walk viewNames and reach only views whose visible flag is
 * set, while logging goes through logColored, which filters by logMask before handing text to
 * DebugLogger.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Decoratror.DebugDecorator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import trail.TrailManager;
import com.taltavik.newgameproject.player.PlayerAssistant;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class Debug {
    /**
     * Option names that init reads back from Storage in this order; applyOption and
     * isOptionEnabled match them by exact string, so the text here must equal the text in their
     * branches character for character.
     */
    public static final String[] debugOptionNames = {
            "Wave Anim", "Gestures", "Logger", "Relation Viewer (P)", "Ruler", "Display All Attributes", "Display Performance Attributes",
            "Display Gameplay Attributes", "Screen Recorder", "Collisions And Paths (C)", "Show Grid (G)", "Speed Controller", "Top Level Debug (9)",
            "Decoration Transparent", "Infinite HP", "Level Attributes", "Bitmap debug", "Entity names",
            "Lvl Range Paths", "Hide GameObjects", "Show Entity Properties", "FPS", "Infinite Ammo", "Sounds", "Spawn Points", "High Damage", "Keyboard"
    };
    public static boolean defaultEnabled = true;
    public static boolean showGrid = false;
    public static boolean collisionsAndPaths = false;
    public static boolean unusedFlag = false;
    /**
     * Created by getInstance; the input and overlay handlers are instance methods, but all the
     * state they read is static.
     */
    public static Debug instance;
    /**
     * Filled by registerView; getInstance also replaces it with a new empty dictionary at the
     * moment it first creates the instance.
     */
    public static DictionaryKeyValue views = new DictionaryKeyValue();
    /**
     * Cached key array of views, rebuilt after each registration so the loops below can index it;
     * it stays null until the first registerView, which init performs right after setting enabled,
     * so the enabled checks keep the loops from running on null.
     */
    public static Object[] viewNames;
    public static boolean waveAnim;
    /**
     * Flipped by onKeyPressed on their own key codes, only while top-level debug is on.
     */
    public static boolean debugKeyToggle;
    public static boolean secondaryDebugKeyToggle;
    public static boolean lvlRangePaths;
    public static boolean spawnPoints;
    public static boolean highDamage;
    public static boolean keyboard;
    public static boolean hideGameObjects;
    public static boolean showEntityProperties;
    // Bit flags of the log levels that get printed
    public static short logMask;
    /**
     * Master switch, false until init; while false, registration, showing and hiding views, and
     * every input or drawing entry point return without doing anything.
     */
    public static boolean enabled = false;
    /**
     * Second gate: with it off, view updates, most key and touch handling, all logging and most
     * drawing stop. Key code 112 in onKeyPressed flips it even while it is off, and init forces it
     * on after replaying stored options.
     */
    public static boolean topLevelDebug = false;
    public static boolean decorationTransparent = false;
    public static boolean infiniteHp = false;
    public static boolean levelAttributes = false;
    public static boolean infiniteAmmo = false;
    public static boolean entityNames = false;
    public boolean active = false;

    // Further switches read by the game's debug drawing and logging. setDebug sets the first four.
    public static boolean isDebug, debugMode, debugEnabled, DEBUG_ON;
    public static boolean debugDraw, drawDebug, drawColliders, showBounds, showDebugInfo, debugOverlayEnabled;
    public static boolean showFormation, showMarkers, showTimers, showWarnings, captureDrawCalls;
    public static boolean loggingEnabled, debugKeyToggleZ, c, e;
    /** While set, the level view stops updating its camera and entities. */
    public static boolean suspended;
    /** Extra text lines a debug drawing may show. */
    public static String[] lines = new String[0];

    /**
     * Sets the four general flags together, so after any call they all hold the same value.
     */
    public static void setDebug(boolean on) {
        isDebug = on;
        debugMode = on;
        debugEnabled = on;
        DEBUG_ON = on;
    }

    // Names the callers use for the logging below: plain text is INFO (1), warnings 2, errors 4.
    public static void log(String message) { logInfo(message); }
    public static void log(String message, short tag) { logWithLevel(message, tag); }
    public static void print(String message) { logInfo(message); }
    public static void print(String message, short tag) { logWithLevel(message, tag); }
    public static void printFiltered(String message, short tag) { logWithLevel(message, tag); }
    public static void logDebug(String message) { logInfo(message); }
    public static void logWarning(String message) { logWithLevel(message, (short) 2); }
    public static void warn(String message) { logWarning(message); }
    public static void logError(String message) { logWithLevel(message, (short) 4); }
    public static void error(String message) { logError(message); }

    // Names GameManager uses for the input and drawing entry points below.
    public static void update() { updateViews(); }
    public static void paint(PolygonSpriteBatch gl) { renderViews(gl); }
    public void paintGUI(PolygonSpriteBatch gl) { renderOverlay(gl); }
    public void onKeyDown(int keyCode, int unicodeChar) { onKeyPressed(keyCode, unicodeChar); }
    public void onKeyUp(int keyCode, int unicodeChar) { onKeyReleased(keyCode, unicodeChar); }
    public void pointerPressed(int x, int y, int pointer) { onPointerDown(x, y, pointer); }
    public void pointerReleased(int x, int y, int pointer) { onPointerUp(x, y, pointer); }
    public void pointerDragged(int x, int y, int pointer) { onTouchDragged(x, y, pointer); }

    /** Visible views get the result, swipe and back key, as with the other inputs. */
    public void onActivityResult(int requestCode, int resultCode) {
        if (!enabled || !topLevelDebug) return;
        for (int i = 0; i < viewNames.length; i++) {
            DebugView t = (DebugView) views.get("" + viewNames[i]);
            // Each visible view gets null as the third argument, so only the request and result
            // codes reach it.
            if (t.visible) t.onActivityResult(requestCode, resultCode, null);
        }
    }

    /** The answer to a text input: every registered view may take it, by its request code. */
    public void onTextInput(int requestCode, String text) {
        // Unlike the other inputs, text input ignores both topLevelDebug and visibility, so every
        // registered view receives it and must tell from the request code whether the answer is
        // its own.
        if (!enabled) return;
        for (int i = 0; i < viewNames.length; i++) {
            ((DebugView) views.get("" + viewNames[i])).onTextInput(requestCode, text);
        }
    }

    public void onSwipe(int type, int angle) {
        if (!enabled || !topLevelDebug) return;
        for (int i = 0; i < viewNames.length; i++) {
            DebugView t = (DebugView) views.get("" + viewNames[i]);
            if (t.visible) t.onSwipe(type, angle);
        }
    }

    public void onBackKey(int keyCode, String message) {
        if (!enabled || !topLevelDebug) return;
        for (int i = 0; i < viewNames.length; i++) {
            DebugView t = (DebugView) views.get("" + viewNames[i]);
            if (t.visible) t.onBackKey(keyCode, message);
        }
    }

    public static void logThrowable(String tag, Throwable t) {
        logColored("=========================THROWABLE==============================", (short) 4, "\u001B[32m", "\u001B[41m");
        logColored("TAG:\t" + tag, (short) 4, "\u001B[32m", "\u001B[0m");
        logColored("THROWABLE:\t" + t, (short) 4, "\u001B[32m", "\u001B[0m");
        logColored("STACK_TRACE:\t", (short) 4, "\u001B[32m", "\u001B[0m");
        StackTraceElement[] st = t.getStackTrace();
        for (int i = 0; i < st.length; i++) {
            logColored("" + st[i], (short) 4, "\u001B[32m", "\u001B[0m");
        }
        logColored("====================================================================", (short) 4, "\u001B[32m", "\u001B[41m");
    }

    /**
     * Stored values live under "debug_" plus the option name, such as "debug_FPS". A missing key
     * reads as "false", and Boolean.parseBoolean gives true only for "true" in any letter case.
     */
    public static boolean readDebugFlag(String name) {
        return Boolean.parseBoolean(Storage.getString("debug_" + name, "false"));
    }

    /**
     * Writes "true" or "false" under the same key that readDebugFlag reads.
     */
    public static void storeDebugFlag(String name, boolean value) {
        Storage.saveString("debug_" + name, "" + value);
    }

    public static void setTopLevelDebug(boolean on) {
        topLevelDebug = on;
    }

    public static void setCollisionsAndPaths(boolean on) {
        collisionsAndPaths = on;
    }

    public static void toggleCollisionsAndPaths() {
        collisionsAndPaths = !collisionsAndPaths;
    }

    /**
     * View options show their DebugView with empty text through logToNamedView, or hide it through
     * setNamedViewText. Flag options set the matching static field, either here or in another
     * class. A name with no matching branch changes nothing.
     */
    public static void applyOption(String name, boolean value) {
        if (name.equals("Collisions And Paths (C)")) {
            setCollisionsAndPaths(value);
        } else if (name.equals("Show Grid (G)")) {
            Debug.showGrid = value;
        } else if (name.equals("Relation Viewer (P)")) {
            if (!value) {
                setNamedViewText("Relation Viewer (P)", "");
            } else {
                logToNamedView("Relation Viewer (P)", "");
            }
        } else if (name.equals("Wave Anim")) {
            waveAnim = value;
        } else if (name.equals("Logger")) {
            if (!value) {
                setNamedViewText("Logger", "");
            } else {
                logToNamedView("Logger", "");
            }
        } else if (name.equals("Entity Selector")) {
            if (!value) {
                setNamedViewText("Entity Selector", "");
            } else {
                logToNamedView("Entity Selector", "");
            }
        } else if (name.equals("Entity Editor")) {
            // Entity Editor is shown or hidden only off mobile platforms; init registers it only
            // on desktop.
            if (!PlatformService.isMobile()) {
                if (!value) {
                    setNamedViewText("Entity Editor", "");
                } else {
                    logToNamedView("Entity Editor", "");
                }
            }
        } else if (name.equals("Gestures")) {
            if (!value) {
                setNamedViewText("Gestures", "");
            } else {
                logToNamedView("Gestures", "");
            }
        } else if (name.equals("Ruler")) {
            if (!value) {
                setNamedViewText("Ruler", "");
            } else {
                logToNamedView("Ruler", "");
            }
        } else if (name.equals("Screen Recorder")) {
            if (!value) {
                setNamedViewText("Screen Recorder", "");
            } else {
                logToNamedView("Screen Recorder", "");
            }
        } else if (name.equals("Speed Controller")) {
            if (!value) {
                setNamedViewText("Speed Controller", "");
            } else {
                logToNamedView("Speed Controller", "");
            }
        } else if (name.equals("Display Performance Attributes")) {
            // These options set static switches on DebugScreenDisplay, the view that init
            // registers as "Display All Attributes".
            DebugScreenDisplay.showPerformanceAttributes = value;
        } else if (name.equals("Display Gameplay Attributes")) {
            DebugScreenDisplay.showGameplayAttributes = value;
        } else if (name.equals("Display Cinematic Attributes")) {
            DebugScreenDisplay.showCinematicAttributes = value;
        } else if (name.equals("Top Level Debug (9)")) {
            topLevelDebug = value;
        } else if (name.equals("Decoration Transparent")) {
            decorationTransparent = value;
        } else if (name.equals("ASSISTANT DEBUG")) {
            PlayerAssistant.chefControlled = value;
        } else if (name.equals("LEVEL CLEAR")) {
            ScreenLevelClear.shouldStartTimer = value;
        } else if (name.equals("Infinite HP")) {
            infiniteHp = value;
        } else if (name.equals("Level Attributes")) {
            levelAttributes = value;
        } else if (name.equals("Infinite Ammo")) {
            infiniteAmmo = value;
        } else if (name.equals("Bitmap debug")) {
            // isOptionEnabled reports this option from Bitmap.debugDraw rather than from a field
            // here.
            Bitmap.setDebugOutline(value);
        } else if (name.equals("Entity names")) {
            entityNames = value;
        } else if (name.equals("FPS")) {
            DebugScreenDisplay.showFps = value;
        } else if (name.equals("Lvl Range Paths")) {
            lvlRangePaths = value;
        } else if (name.equals("Hide GameObjects")) {
            Debug.hideGameObjects = value;
        } else if (name.equals("Show Entity Properties")) {
            showEntityProperties = value;
        } else if (name.equals("Sounds")) {
            DebugScreenDisplay.showSounds = value;
        } else if (name.equals("Spawn Points")) {
            spawnPoints = value;

        } else if (name.equals("High Damage")) {
            highDamage = value;
        } else if (name.equals("Keyboard")) {
            keyboard = value;
            // Besides setting the flag, this opens or closes the platform's on-screen keyboard
            // through libGDX.
            Gdx.input.setOnscreenKeyboardVisible(value);
        }
    }

    public static void toggleShowGrid() {
        showGrid = !showGrid;
    }

    /**
     * Gives each visible view one update per call, and only while both enabled and topLevelDebug
     * hold.
     */
    public static void updateViews() {
        if (!enabled) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < viewNames.length; i++) {
            DebugView t = (DebugView) views.get("" + viewNames[i]);
            if (t.visible) {
                t.update();
            }
        }
    }

    //========================================VIEW========================================

    public static void logToView(String viewName) {
        if (!enabled) {
            return;
        }

        // Shows the named view with empty text.
        logToNamedView(viewName, "");
    }

    /**
     * An unregistered name is ignored here because of the null check.
     */
    public static void logToNamedView(String viewName, String text) {
        if (!enabled) {
            return;
        }

        DebugView t = (DebugView) views.get(viewName);

        if (t != null) {
            t.show(text);
        }
    }

    //========================================END========================================

    public static void registerAndClearView(String name, DebugView view) {
        // Registers the view and then shows it with empty text, so it starts visible. registerView
        // alone leaves the view's visibility as it already was.
        if (!enabled) {
            return;
        }

        registerView(name, view);
        view.show("");
    }

    public static void registerView(String name, DebugView view) {
        if (!enabled) {
            return;
        }

        // A duplicate name is only reported; the put below still replaces the earlier view under
        // that name.
        if (views.containsKey(name)) {
            Debug.logInfo("Debug With Name " + name + " already exists");
        }
        views.put(name, view);
        // Rebuilt after every put so the input and drawing loops pick up the new view.
        viewNames = views.keyArray();
    }

    public static void setNamedViewText(String viewName, String text) {
        if (!enabled) {
            return;
        }

        // Unlike logToNamedView this has no null check, so viewName must already be registered.
        DebugView t = (DebugView) views.get(viewName);
        t.hide(text);
    }

    /**
     * Maps a single level bit to its printed label; for example, 8 gives "[CAMERA] ". A value with
     * no bit or several bits set, such as 3, falls to the default and gives null.
     */
    public static String logPrefix(short tag) {

        switch (tag) {
            case 1:
                return "[INFO] ";
            case 2:
                return "[WARNING] ";
            case 4:
                return "[ERROR] ";
            case 8:
                return "[CAMERA] ";
            case 16:
                return "[FILE SIZE WARNING] ";
            case 32:
                return "[SOUND] ";
            case 64:
                return "[ENGINE] ";
            case 128:
                return "[AD_MANAGER] ";
            default:
                return null;
        }

    }

    /**
     * The first call also starts views as a new empty dictionary.
     */
    public static Debug getInstance() {
        if (instance == null) {
            instance = new Debug();
            views = new DictionaryKeyValue();
        }
        return instance;
    }

    /**
     * Divides the screen x by the zoom and adds the camera's left edge. With a left edge of 100,
     * zoom 2 and x 50, the result is 100 + 50 / 2 = 125.
     */
    public static float screenToWorldX(float x) {
        x = CameraController.getLeftX() + x * 1.0f / GameManager.screen.getZoom();
        return x;
    }

    /**
     * Same as screenToWorldX, but offset by the camera's top edge. With a top edge of 40, zoom 2
     * and y 20, the result is 50.
     */
    public static float screenToWorldY(float y) {
        y = CameraController.getTopY() + y * 1.0f / GameManager.screen.getZoom();
        return y;
    }

    /**
     * i doubles from 1 up to 128, so the mask becomes 1|2|4|8|16|32|64|128 = 255, covering each
     * level that logPrefix names. The mask is written through the instance, which getInstance
     * creates if needed.
     */
    public static void enableAllLogs() {
        short flag = 0;
        for (int i = 1; i <= 128; i = (i << 1)) {
            flag |= i;
        }
        Debug.getInstance().logMask = flag;
    }

    /**
     * enabled is set first because every registration method returns early while it is false.
     */
    public static void init() {
        enabled = true;

        registerAndClearView("Speed Controller", DebugSpeedController.getInstance());

        registerAndClearView("Display All Attributes", DebugScreenDisplay.getInstance());

        registerView("Gestures", DebugGesturesDetector.getInstance());

        registerAndClearView("Logger", DebugLogger.getInstance());

        registerAndClearView("Ruler", DebugRuler.getInstance());

        registerView("Relation Viewer (P)", DebugEntityRelation.getInstance());

        registerAndClearView("Screen Recorder", DebugScreenRecorder.getInstance());

        registerView("Entity Selector", DebugEntitySelector.getInstance());

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            registerView("Entity Editor", DebugEntityEditor.getInstance());
        }

        registerView("Decorator", DebugDecorator.getInstance());

        DebugLogger.setEnabled(true);

        // Replays each listed option through applyOption. A stored "Top Level Debug (9)" value may
        // switch topLevelDebug here, and view options show or hide the views registered above.
        for (int i = 0; i < debugOptionNames.length; i++) {
            boolean val = readDebugFlag(debugOptionNames[i]);
            applyOption(debugOptionNames[i], val);
        }
        // Forces top-level debug on, overriding any stored value applied in the loop.
        setTopLevelDebug(true);

        // Registered after the option loop, so no stored option affects it. It is the view that
        // still draws and takes touches while topLevelDebug is off.
        registerAndClearView("DebugConfigView", new DebugConfigView());

        // Shows the Logger view whatever its stored option was.
        logToView("Logger");
    }

    /**
     * View options are read from the view's visible flag rather than from a stored field. Unknown
     * names log a level-2 warning and return false.
     */
    public static boolean isOptionEnabled(String debugOptionName) {
        if (debugOptionName.equals("Collisions And Paths (C)")) {
            return collisionsAndPaths;
        } else if (debugOptionName.equals("Show Grid (G)")) {
            return showGrid;
        } else if (debugOptionName.equals("Relation Viewer (P)")) {
            return DebugEntityRelation.getInstance().visible;
        } else if (debugOptionName.equals("Wave Anim")) {
            return waveAnim;
        } else if (debugOptionName.equals("Logger")) {
            return DebugLogger.getInstance().visible;
        } else if (debugOptionName.equals("Entity Selector")) {
            return DebugEntitySelector.getInstance().visible;
        } else if (debugOptionName.equals("Entity Editor")) {
            // Reads false off desktop, where init never registers the editor.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                return DebugEntityEditor.getInstance().visible;
            } else {
                return false;
            }
        } else if (debugOptionName.equals("Gestures")) {
            return DebugGesturesDetector.getInstance().visible;
        } else if (debugOptionName.equals("Ruler")) {
            return DebugRuler.getInstance().visible;
        } else if (debugOptionName.equals("Screen Recorder")) {
            return DebugScreenRecorder.getInstance().visible;
        } else if (debugOptionName.equals("Speed Controller")) {
            return DebugSpeedController.getInstance().visible;
        } else if (debugOptionName.equals("Display Performance Attributes")) {
            return DebugScreenDisplay.showPerformanceAttributes;
        } else if (debugOptionName.equals("Display Gameplay Attributes")) {
            return DebugScreenDisplay.showGameplayAttributes;
        } else if (debugOptionName.equals("Display Cinematic Attributes")) {
            return DebugScreenDisplay.showCinematicAttributes;
        } else if (debugOptionName.equals("Top Level Debug (9)")) {
            return topLevelDebug;
        } else if (debugOptionName.equals("Decoration Transparent")) {
            return decorationTransparent;
        } else if (debugOptionName.equals("ASSISTANT DEBUG")) {
            return PlayerAssistant.chefControlled;
        } else if (debugOptionName.equals("LEVEL CLEAR")) {
            return ScreenLevelClear.shouldStartTimer;
        } else if (debugOptionName.equals("Infinite HP")) {
            return infiniteHp;
        } else if (debugOptionName.equals("Level Attributes")) {
            return levelAttributes;
        } else if (debugOptionName.equals("Infinite Ammo")) {
            return infiniteAmmo;
        } else if (debugOptionName.equals("Bitmap debug")) {
            return Bitmap.debugDraw;
        } else if (debugOptionName.equals("Entity names")) {
            return entityNames;
        } else if (debugOptionName.equals("Show Entity Properties")) {
            return showEntityProperties;
        } else if (debugOptionName.equals("Lvl Range Paths")) {
            return lvlRangePaths;
        } else if (debugOptionName.equals("Hide GameObjects")) {
            return Debug.hideGameObjects;
        } else if (debugOptionName.equals("FPS")) {
            return DebugScreenDisplay.showFps;
        } else if (debugOptionName.equals("Sounds")) {
            return DebugScreenDisplay.showSounds;
        } else if (debugOptionName.equals("Spawn Points")) {
            return spawnPoints;
        } else if (debugOptionName.equals("High Damage")) {
            return highDamage;
        } else if (debugOptionName.equals("Keyboard")) {
            return keyboard;
        } else {
            Debug.logWithLevel("Debug.isDebugActivated - str not found: " + debugOptionName, (short) 2);
            return false;
        }
    }

    /**
     * Each visible view draws its relations with 1 as the frame argument. After that, the camera
     * controller draws against the current map offset if a PolygonMap exists.
     */
    public static void renderViews(PolygonSpriteBatch gl) {
        if (!enabled) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < viewNames.length; i++) {
            DebugView t = (DebugView) views.get("" + viewNames[i]);
            if (t.visible) {
                t.renderRelations(gl, 1);
            }
        }
        if (topLevelDebug) {
            if (PolygonMap.getInstance() != null){
                CameraController.render(gl, PolygonMap.getInstance().mapOffset);
            }
        }

    }

    /**
     * Turns any object into text by concatenation, so null prints as "null", and logs it with
     * empty color strings.
     */
    public static void logWithLevel(Object message, short tag) {
        logColored("" + message, tag, "", "");
    }

    public static void logInfo(String message) {
        logWithLevel(message, (short) 1);
    }

    /**
     * Final gate for all logging: nothing prints while topLevelDebug is off, and a level prints
     * only if its bit is in logMask. With logMask 255 and tag 4, 255 & 4 = 4, so "[ERROR] " plus
     * the message goes to DebugLogger. With logMask 1 the same call prints nothing.
     */
    public static void logColored(String message, short tag, String color_start, String color_end) {
        if (!topLevelDebug) {
            return;
        }
        if ((logMask & tag) != 0) {
            DebugLogger.getInstance().log(Debug.logPrefix(tag) + message, color_start, color_end);
        }
    }

    /**
     * Takes a message and discards it.
     */
    public static void noopLog(String message) {
    }

    public static void noopTrace(String message) {
    }


    /**
     * Same output as logThrowable, labelled EXCEPTION.
     */
    public static void logException(String tag, Exception ex) {
        logColored("=========================Exception==============================", (short) 4, "\u001B[32m", "\u001B[41m");
        logColored("TAG:\t" + tag, (short) 4, "\u001B[32m", "\u001B[0m");
        logColored("EXCEPTION:\t" + ex, (short) 4, "\u001B[32m", "\u001B[0m");
        logColored("STACK_TRACE:\t", (short) 4, "\u001B[32m", "\u001B[0m");
        StackTraceElement[] st = ex.getStackTrace();
        for (int i = 0; i < st.length; i++) {
            logColored("" + st[i], (short) 4, "\u001B[32m", "\u001B[0m");
        }
        logColored("====================================================================", (short) 4, "\u001B[32m", "\u001B[41m");
    }

    //========================================INPUTS========================================
    public void onKeyTyped(int keyCode, String text) {
        if (!enabled) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }

        for (int i = 0; i < viewNames.length; i++) {
            DebugView t = (DebugView) views.get("" + viewNames[i]);
            if (t.visible) {
                t.onKeyTyped(keyCode, text);
            }
        }
    }

    public void onTouchUp(int x, int y) {
        if (!enabled) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }

        for (int i = 0; i < viewNames.length; i++) {
            DebugView t = (DebugView) views.get("" + viewNames[i]);
            if (t.visible) {
                t.onTouchUpLegacy(x, y, null);
            }
        }
    }

    public void onTouchDown(int x, int y) {
        if (!enabled) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }

        for (int i = 0; i < viewNames.length; i++) {
            DebugView t = (DebugView) views.get("" + viewNames[i]);
            if (t.visible) {
                t.onTouchMoved(x, y);
            }
        }
    }

    /**
     * Key code 112 is checked before the topLevelDebug gate, so it can turn top-level debug back
     * on; every other code acts only while it is on. After the switch, the camera controller and
     * then each visible view receive the same key, including the keys the switch already handled.
     */
    public void onKeyPressed(int keyCode, int unicodeChar) {
        if (!enabled) {
            return;
        }
        if (keyCode == 112) {
            topLevelDebug = !topLevelDebug;
        }
        if (!topLevelDebug) {
            return;
        }
        switch (keyCode) {
            case 172:
                // Advances only when the current view's type is 500 and the entity editor is
                // closed. Trails are disposed first, then the level changes, and then the skip
                // listener is told.
                if (GameManager.currentView.viewType == 500) {
                    if (!DebugEntityEditor.editorOpen) {
                        TrailManager.getInstance().dispose();
                        GamePlayInfo.goToNextLevel();
                        DebugEntityEditor.levelSkipListener.onLevelSkipped();
                    }
                }
                break;
            case 169:
                secondaryDebugKeyToggle = !secondaryDebugKeyToggle;
                break;
            case 161:
                debugKeyToggle = !debugKeyToggle;
                break;
            case 173:
                // Flips the outline by negating Bitmap's current debugDraw value.
                Bitmap.setDebugOutline(!Bitmap.debugDraw);
                break;
            case 175:
                GameGDX.debugFlag = !GameGDX.debugFlag;
                break;
            case 156:
                toggleShowGrid();
                break;
            case 152:
                toggleCollisionsAndPaths();
                break;
            case 157:
                hideGameObjects = !hideGameObjects;
        }

        CameraController.handleKey(keyCode);
        for (int i = 0; i < viewNames.length; i++) {
            DebugView t = (DebugView) views.get("" + viewNames[i]);
            if (t.visible) {
                t.onKeyPressed(keyCode, unicodeChar);
            }
        }
    }

    public void onKeyReleased(int keyCode, int unicodeChar) {
        if (!enabled) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        // The camera controller gets the release before the views, in the same order that
        // onKeyPressed uses for presses.
        CameraController.releaseKey(keyCode);
        for (int i = 0; i < viewNames.length; i++) {
            DebugView t = (DebugView) views.get("" + viewNames[i]);
            if (t.visible) {
                t.onKeyReleased(keyCode, unicodeChar);
            }

        }
    }

    /**
     * With topLevelDebug off, only two views are drawn: the attribute display, if it is visible,
     * and the config view, whether or not it is flagged visible. With it on, every visible view is
     * drawn in viewNames order.
     */
    public void renderOverlay(PolygonSpriteBatch gl) {
        if (!enabled) {
            return;
        }
        if (!topLevelDebug) {
            DebugView t = (DebugView) views.get("Display All Attributes");
            if (t != null) {
                if (t.visible) {
                    t.render(gl);
                }
            }
            GameView debugConfigView = (DebugView) views.get("DebugConfigView");
            if(debugConfigView != null){
                debugConfigView.render(gl);
            }
            return;
        }
        // The screen recorder is drawn last, on top of all other views
        for (int i = 0; i < viewNames.length; i++) {
            if("Screen Recorder".equals(viewNames[i])){
                continue;
            }

            DebugView t1 = (DebugView) views.get("" + viewNames[i]);
            if (t1.visible) {
                t1.render(gl);
            }

        }
        // Relies on Screen Recorder being registered, which init does.
        DebugView t1 = (DebugView) views.get("Screen Recorder");
        if (t1.visible) {
            t1.render(gl);
        }
    }


    public void onTouchDragged(int x, int y, int pointer) {
        if (!enabled) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < viewNames.length; i++) {
            DebugView t = (DebugView) views.get("" + viewNames[i]);
            if (t.visible) {
                t.onTouchDragged(x, y, pointer);
            }
        }
    }

    /**
     * With topLevelDebug off, presses reach only the config view, which must be registered; init
     * registers it.
     */
    public void onPointerDown(int x, int y, int pointer) {
        if (!enabled) {
            return;
        }
        if(!topLevelDebug){
            DebugView t = (DebugView) views.get("DebugConfigView");
            if(t.visible){
                t.onTouchDown(x, y, pointer);
            }
            return;
        }
        for (int i = 0; i < viewNames.length; i++) {
            DebugView t = (DebugView) views.get("" + viewNames[i]);
            if (t.visible) {
                t.onTouchDown(x, y, pointer);
            }
        }
    }

    /**
     * Mirrors onPointerDown, so in either mode the view that got a press also gets its release.
     */
    public void onPointerUp(int x, int y, int pointer) {
        if (!enabled) {
            return;
        }
        if(!topLevelDebug){
            DebugView t = (DebugView) views.get("DebugConfigView");
            if(t.visible){
                t.onTouchUp(x, y, pointer);
            }
            return;
        }
        for (int i = 0; i < viewNames.length; i++) {
            DebugView t = (DebugView) views.get("" + viewNames[i]);
            if (t.visible) {
                t.onTouchUp(x, y, pointer);
            }
        }
    }

}
