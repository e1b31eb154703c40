/*
 * Builds a debug menu of 30 toggle buttons that switch flags in Debug, drawn over the game once it
 * is opened from a small debug button. Each option's state lives in its button's frameIndex, where
 * 1 is on and anything else is off. After any change, updateDebugFlags pushes every state to Debug
 * and refreshCode rebuilds a hex code that encodes them all. That code can be typed back through
 * platform text input, and applyHexCode decodes it. initComponents must run before render or touch
 * handling, because both read the buttons it creates.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugView;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class DebugConfigView extends DebugView {
    //debug menu
    public Button debugButton;
    /**
     * Only the buttons that render paints and onTouchDown tests take part in the menu; each is
     * built in initComponents from screen fractions.
     */
    public Button closeButton;
    /**
     * Order matters: option i is the bit just below the marker at i, so reordering or inserting
     * options changes what existing codes mean.
     */
    public ArrayList<Button> optionButtons;
    public Button clearAllButton;
    public Button selectAllButton;
    public Button runGcButton;
    public Button enterCodeButton;
    public Button nextButton;
    public Button previousButton;

    /**
     * Static, so the open state is shared by every instance and closeMenu can reset it without
     * one.
     */
    public static boolean menuOpen = false;

    //debug menu
    public float bottomLineY;
    /**
     * Y positions of the two yellow separator lines, set in initComponents as 89% and 10% of
     * screen height.
     */
    public float topLineY;

    //debug menu
    public String codeString;

    // guards against re-entrant disposal
    public boolean disposed = false;

    public DebugConfigView() {
        initComponents();
    }

    public static void resetStatic() {

    }

    /**
     * Turns every option on, including Top Level Debug, which clearAllOptions leaves alone;
     * callers then push the flags and refresh the code.
     */
    private void enableAllOptions() {
        for (int i = 0; i < optionButtons.size(); i++) {
            optionButtons.get(i).frameIndex = 1;
        }
    }


    public static void closeMenu() {
        menuOpen = false;
    }

    @Override
    public void render(PolygonSpriteBatch batch) {

        // On non-desktop platforms nothing is drawn while the entity editor is active, not even
        // the debug button.
        if (!PlatformService.isDesktop() && DebugEntityEditor.isActive) {
            return;
        }


        if (!menuOpen) {
            debugButton.paint(batch);
            return;
        }

        //draw background
        Bitmap.drawPixelRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 150);
        // Two 2-pixel yellow lines frame the option area, drawn over the alpha-150 black backdrop.
        Bitmap.drawPixelRect(batch, 0,topLineY,GameManager.screenWidth, 2, 255,255,0, 255);
        Bitmap.drawPixelRect(batch, 0,bottomLineY,GameManager.screenWidth, 2, 255,255,0,255);
        closeButton.paint(batch);
        runGcButton.paint(batch);
        renderOptions(batch);
        selectAllButton.paint(batch);
        clearAllButton.paint(batch);

        // The text is centred on 20% of screen width and 5% of height by subtracting half its
        // measured width and height.
        Bitmap.drawText(batch,"Code: " + codeString, GameManager.screenWidth*0.2f - Bitmap.gameFont.getWidth("Code: " + codeString)/2,GameManager.screenHeight*0.05f - Bitmap.gameFont.getHeight()/2);
        enterCodeButton.paint(batch);


    }

    @Override
    public void onUpdate() {


    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerMoved(int x, int y) {
    }

    @Override
    public void onPointerEnter(int x, int y) {
    }

    @Override
    public void onPointerExit(int x, int y) {
    }

    @Override
    public void onTouchDragged(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
        // While the menu is closed only the debug button responds; opening it pushes the current
        // option states to Debug again.
        if (!menuOpen) {
            if (debugButton.contains(x, y)) {
                menuOpen = true;
                updateDebugFlags();
            }
            return;
        }
        if (!menuOpen) {
            return;
        }
        // Closing returns before any other button is tested.
        if (closeButton.contains(x, y)) {
            menuOpen = false;
            return;
        }
        // Running the collector does not end handling, so the same touch still reaches the buttons
        // below.
        if(runGcButton.contains(x, y)){
            System.gc();
        }

        // While the entity editor is active, option toggles, Select All, Clear All and code entry
        // are ignored; Close and Run GC still work.
        if (DebugEntityEditor.isActive) {

            return;
        }


        // Every option under the touch toggles, and flags and code are refreshed after each
        // toggle.
        for (int i = 0; i < optionButtons.size(); i++) {
            if (optionButtons.get(i).contains(x, y)) {
                optionButtons.get(i).toggle();
                updateDebugFlags();
                refreshCode();
            }
        }

        if (selectAllButton.contains(x, y)) {
            enableAllOptions();
            updateDebugFlags();
            refreshCode();
        } else if (clearAllButton.contains(x, y)) {
            clearAllOptions();
            updateDebugFlags();
            refreshCode();
        }

        if(enterCodeButton.contains(x,y)){
            // Request code 123 must match the check in onTextInput, or the typed code is never
            // applied.
            PlatformService.requestTextInput(123,"Enter Code");

        }

    }

    @Override
    public void onFocusLost() {

    }

    @Override
    public void onNotify(String message) {

    }

    @Override
    public void onBack() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onTextInput(int requestCode, String text) {
        // Only answers to request 123 are handled; null or empty text is ignored, and other text
        // is trimmed before decoding.
        if (requestCode == 123){
            if (text == null || text.equals("")) {
                return;
            }

            applyHexCode(text.trim());
        }
    }

    /**
     * Reads a code made by buildCodeString. Example: "d" is binary 1101; the leading 1 is the
     * marker, so options 0 to 2 become 1, 0, 1. Options past the code's bit count keep their
     * state. Non-hex text, a value above 7fffffff or a negative value leaves every option unchanged.
     */
    public final void applyHexCode(String text) {
        int value;
        try {
            value = Integer.parseInt(text, 16);
        } catch (NumberFormatException e) {
            return;
        }
        // a negative value has 32 bits, more than the marker and the 30 options
        if (value < 0) {
            return;
        }
        String binString = Integer.toBinaryString(value);
        // the first bit is the marker bit added by buildCodeString
        for (int i = 1; i < binString.length() ; i++) {
            char c = binString.charAt(i);
            // Each binary digit '0' or '1' becomes that option's frameIndex directly.
            optionButtons.get(i - 1).frameIndex = Integer.parseInt( c + "");
        }

        // The code is rebuilt from all options, so a short code such as "d" is shown back as a
        // full eight-digit code.
        updateDebugFlags();
        refreshCode();
    }
    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onMenuResult(final int requestCode, final int buttonPressed, String[] data) {

    }

    /**
     * Each option's state is both applied and stored in Debug under its button name.
     */
    public void updateDebugFlags() {
        //update debug flags in Debug.java
        for (int i = 0; i < optionButtons.size(); i++) {
            Debug.applyOption(optionButtons.get(i).name, (optionButtons.get(i).frameIndex == 1));
            Debug.storeDebugFlag(optionButtons.get(i).name, (optionButtons.get(i).frameIndex == 1));

        }
    }

    /**
     * The skip matches the exact button text, so renaming that option in initComponents would let
     * Clear All turn it off too.
     */
    public final void clearAllOptions() {
        for (int i = 0; i < optionButtons.size(); i++) {
            if (optionButtons.get(i).name.equals("Top Level Debug (9)")) { //excluding top level toggle
                continue;
            }
            optionButtons.get(i).frameIndex = 0;
        }
    }

    /**
     * Position is a fraction of GameManager.screenWidth and GameManager.screenHeight. The button is 10
     * pixels wider and taller than its text.
     */
    public final Button createButton(String text, float xScale, float yScale) {
        int textWidth = Bitmap.gameFont.getWidth(text);
        int butWidth = textWidth + 10;
        return Button.createScaledTextButton(id, text, (int) (GameManager.screenWidth * xScale), (int) (GameManager.screenHeight * yScale), butWidth, Bitmap.gameFont.getHeight() + 10, 1.0f);
    }

    /**
     * Same sizing as createButton; only the last argument differs, 0.8 instead of 1.0.
     */
    public final Button createOptionButton(String text, float xScale, float yScale) {
        int textWidth = Bitmap.gameFont.getWidth(text);
        int butWidth = textWidth + 10;
        return Button.createScaledTextButton(id, text, (int) (GameManager.screenWidth * xScale), (int) (GameManager.screenHeight * yScale), butWidth, Bitmap.gameFont.getHeight() + 10, 0.8f);
    }


    /**
     * The marker 1 goes in val[0] and option i in val[i+1]; the loop weights val[count] by 2^0 up
     * to val[0] by 2^count, so the marker is the highest bit. Example with options 1, 0, 1: bits
     * 1101 = 13 = "d". With 30 options the marker is 2^30, so codes run from 40000000 to 7fffffff,
     * the most that applyHexCode's int parse accepts.
     */
    public final String buildCodeString(){
        int index = 0;
        int count = optionButtons.size();
        int[] val = new int[count+1];
        // leading marker bit keeps leading zero options in the hex code
        val[0] = 1;
        for (int i = 0; i < optionButtons.size(); i++) {
            val[++index] = optionButtons.get(i).frameIndex;
        }
        long decVal = 0;
        int power = 0;
        for (int i = count; i >= 0; i--) {
            decVal += val[i] * (Math.pow(2, power++));
        }

        return Long.toHexString(decVal);
    }

    public void initComponents() {
        // Entry button placed at half the screen width and 14% of its height.
        debugButton = Button.createTextButton(id, "Debug (9)", (int) (0.5f * GameManager.screenWidth), (int) (0.14f * GameManager.screenHeight), Bitmap.gameFont.getWidth("Debug (9)0" ) + 10, Bitmap.gameFont.getHeight() + 10);

        //lines in the menu
        bottomLineY = (GameManager.screenHeight * 0.89f);
        topLineY = (GameManager.screenHeight * 0.1f);

        closeButton = createButton("Close", 0.8f, 0.94f);
        runGcButton = createButton("Run GC", 0.1f, 0.94f);
        clearAllButton = createButton("Clear All", 0.4f, 0.05f);
        selectAllButton = createButton("Select All", 0.6f, 0.05f);
        enterCodeButton = createButton("Enter Code", 0.8f, 0.05f);
        nextButton = createButton("Next",  0.9f, 0.8f);
        previousButton = createButton("Previous",  0.2f, 0.8f);

        // Three columns at 20%, 50% and 80% of width, with rows 7% of height apart starting at
        // 14%.
        optionButtons = new ArrayList<>();
        //first column
        optionButtons.add(createOptionButton("Top Level Debug (9)", 0.2f, 0.14f));
        optionButtons.add(createOptionButton("Wave Anim", 0.2f, 0.21000001f));
        optionButtons.add(createOptionButton("Gestures", 0.2f, 0.28f));
        optionButtons.add(createOptionButton("Logger", 0.2f, 0.35f));
        optionButtons.add(createOptionButton("Relation Viewer (P)", 0.2f, 0.42f));
        optionButtons.add(createOptionButton("Ruler", 0.2f, 0.48999998f));
        optionButtons.add(createOptionButton("Infinite HP", 0.2f, 0.56f));
        optionButtons.add(createOptionButton("Entity names", 0.2f, 0.63f));
        optionButtons.add(createOptionButton("FPS", 0.2f, 0.70f));
        optionButtons.add(createOptionButton("Entity Selector", 0.2f, 0.77f));
        optionButtons.add(createOptionButton("Spawn Points", 0.2f, 0.84f));

        //second column
        optionButtons.add(createOptionButton("Display Gameplay Attributes", 0.5f, 0.14f));
        optionButtons.add(createOptionButton("Display Performance Attributes", 0.5f, 0.21000001f));
        optionButtons.add(createOptionButton("Screen Recorder", 0.5f, 0.28f));
        optionButtons.add(createOptionButton("Collisions And Paths (C)", 0.5f, 0.35f));
        optionButtons.add(createOptionButton("Speed Controller", 0.5f, 0.42f));
        optionButtons.add(createOptionButton("Show Grid (G)", 0.5f, 0.48999998f));
        optionButtons.add(createOptionButton("Decoration Transparent", 0.5f, 0.56f));
        optionButtons.add(createOptionButton("Bitmap debug", 0.5f, 0.63f));
        optionButtons.add(createOptionButton("Lvl Range Paths", 0.5f, 0.70f));
        optionButtons.add(createOptionButton("Infinite Ammo", 0.5f, 0.77f));
        optionButtons.add(createOptionButton("Sounds", 0.5f, 0.84f));

        //third column
        optionButtons.add(createOptionButton("Level Attributes", 0.8f, 0.14f));
        optionButtons.add(createOptionButton("High Damage", 0.8f, 0.21000001f));
        optionButtons.add(createOptionButton("Entity Editor", 0.8f, 0.28f));
        optionButtons.add(createOptionButton("Hide GameObjects", 0.8f, 0.35f));
        optionButtons.add(createOptionButton("Show Entity Properties", 0.8f, 0.42f));
        optionButtons.add(createOptionButton("Display Cinematic Attributes", 0.8f, 0.48999998f));
        optionButtons.add(createOptionButton("ASSISTANT DEBUG", 0.8f, 0.56f));
        optionButtons.add(createOptionButton("LEVEL CLEAR", 0.8f, 0.63f));

        // Starting states come from Debug, then the code is built so render has a string to show.
        for (int i = 0; i < optionButtons.size(); i++) {
            optionButtons.get(i).frameIndex = Debug.isOptionEnabled(optionButtons.get(i).name) ? 1 : 0;
        }
        refreshCode();
    }


    public final void renderOptions(PolygonSpriteBatch batch) {
        for (int i = 0; i < optionButtons.size(); i++) {
            optionButtons.get(i).paint(batch);
        }


    }

    public final void refreshCode() {
        codeString = buildCodeString();
    }


    @Override
    public void deallocate() {

    }


    @Override
    public void releaseResources() {
        // disposed is set only while this release runs and is cleared at the end; a later call
        // runs again, but the nulled fields keep each button from being disposed twice.
        if (disposed) {
            return;
        }
        disposed = true;

        //debug screen

        if (debugButton != null) {
            debugButton.dispose();
        }
        debugButton = null;
        if (closeButton != null) {
            closeButton.dispose();
        }
        closeButton = null;
        {
            // Each option button is disposed before the list is cleared and dropped.
            if (optionButtons != null) {
                for (int i = 0; i < optionButtons.size(); i++) {
                    if (optionButtons.get(i) != null) {
                        optionButtons.get(i).dispose();
                    }
                }
                optionButtons.clear();
            }
            optionButtons = null;
        }


        if (clearAllButton != null) {
            clearAllButton.dispose();
        }
        clearAllButton = null;
        if (selectAllButton != null) {
            selectAllButton.dispose();
        }
        selectAllButton = null;
        if (runGcButton != null) {
            runGcButton.dispose();
        }
        runGcButton = null;
        if (enterCodeButton != null) {
            enterCodeButton.dispose();
        }
        enterCodeButton = null;
        if (nextButton != null) {
            nextButton.dispose();
        }
        nextButton = null;
        if (previousButton != null) {
            previousButton.dispose();
        }
        previousButton = null;
        super.releaseResources();

        disposed = false;
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch, float deltaTime) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }
}
