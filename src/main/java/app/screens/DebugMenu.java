/*
 * Draws a debug overlay: one button that opens a full-screen panel of toggle buttons, each tied by
 * its label to a flag in DebugLog. initButtons builds the sprites and copies each flag into a
 * button frame, where frame 1 means on. refreshButtons writes the frames back to DebugLog after
 * every change. Pointer input is handled only on release, and it covers opening, closing, garbage
 * collection, toggling, select all, clear all and asking for a code. encodeCode packs the toggles
 * into a hex code, and applyCode restores them from one, which arrives through onTextInput.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.platform.Bitmap;

import core.DebugLog;
import core.DebugSettings;
import core.GameView;
import utils.GameUtils;

public class DebugMenu extends GameView
{
    /**
     * This is the only thing drawn while the menu is closed; releasing a pointer on it opens the
     * panel.
     */
    public Sprite2 debugButton;
    public Sprite2 closeButton;
    /**
     * Holds 30 toggle sprites in creation order. That order fixes each toggle's bit in the code,
     * so inserting or reordering entries changes what existing codes mean.
     */
    public utils.ObjectList buttons;
    public Sprite2 clearButton;
    public Sprite2 selectButton;
    public Sprite2 runGcButton;
    public Sprite2 enterCodeButton;
    public Sprite2 nextButton;
    public Sprite2 previousButton;
    /**
     * Pixel heights of the two yellow divider lines, set to 89% and 10% of screen height when the
     * buttons are built.
     */
    public float topLineY;
    public float bottomLineY;
    /**
     * Hex string of the current toggle state. updateCode rebuilds it after each change, and the
     * panel shows it at the bottom.
     */
    public String code;
    /**
     * Static, so every instance shares the open state and closeMenu can close the panel without an
     * instance.
     */
    public static boolean menuOpen;
    public boolean disposed = false;


    /**
     * Buttons are built at construction, so GameManager's screen size and Bitmap.font must already
     * be set up before a DebugMenu is created.
     */
    public DebugMenu()
    {
        initButtons();
    }


    @Override
    public void initialize()
    {

    }


    public void initButtons()
    {
        // The width measures the label plus one extra character and adds 10 pixels of padding; the
        // button sits at half the screen width and 14% of its height.
        debugButton = Sprite2.createText(id, "Debug (9)", (int) ((float) GameManager.screenWidth * 0.5f), (int) ((float) GameManager.screenHeight * 0.14f), Bitmap.font.stringWidth("Debug (9)" + "0") + 10, Bitmap.font.lineHeight() + 10);

        topLineY = (float) GameManager.screenHeight * 0.89f;
        bottomLineY = (float) GameManager.screenHeight * 0.1f;

        // x and y are fractions of GameManager.screenWidth and GameManager.screenHeight. For
        // example, 0.5f places the button at half of screenWidth.
        closeButton = createButton("Close", 0.8f, 0.94f);
        runGcButton = createButton("Run GC", 0.1f, 0.94f);
        clearButton = createButton("Clear All", 0.4f, 0.05f);
        selectButton = createButton("Select All", 0.6f, 0.05f);
        enterCodeButton = createButton("Enter Code", 0.8f, 0.05f);
        nextButton = createButton("Next", 0.9f, 0.8f);
        previousButton = createButton("Previous", 0.2f, 0.8f);

        // Three columns at 20%, 50% and 80% of screen width, with rows stepping 7% of height from
        // 14% (0.14, 0.21, 0.28 and so on). Each label is also its DebugLog flag name, so renaming
        // a label changes which flag it reads and writes.
        buttons = new utils.ObjectList();
        buttons.add(createSmallButton("Top Level Debug (9)", 0.2f, 0.14f));
        buttons.add(createSmallButton("Wave Anim", 0.2f, 0.21000001f));
        buttons.add(createSmallButton("Gestures", 0.2f, 0.28f));
        buttons.add(createSmallButton("Logger", 0.2f, 0.35f));
        buttons.add(createSmallButton("Relation Viewer (P)", 0.2f, 0.42f));
        buttons.add(createSmallButton("Ruler", 0.2f, 0.48999998f));
        buttons.add(createSmallButton("Infinite HP", 0.2f, 0.56f));
        buttons.add(createSmallButton("Entity names", 0.2f, 0.63f));
        buttons.add(createSmallButton("FPS", 0.2f, 0.70f));
        buttons.add(createSmallButton("Entity Selector", 0.2f, 0.77f));
        buttons.add(createSmallButton("Spawn Points", 0.2f, 0.84f));

        buttons.add(createSmallButton("Display Gameplay Attributes", 0.5f, 0.14f));
        buttons.add(createSmallButton("Display Performance Attributes", 0.5f, 0.21000001f));
        buttons.add(createSmallButton("Screen Recorder", 0.5f, 0.28f));
        buttons.add(createSmallButton("Collisions And Paths (C)", 0.5f, 0.35f));
        buttons.add(createSmallButton("Speed Controller", 0.5f, 0.42f));
        buttons.add(createSmallButton("Show Grid (G)", 0.5f, 0.48999998f));

        buttons.add(createSmallButton("Decoration Transparent", 0.5f, 0.56f));
        buttons.add(createSmallButton("Bitmap debug", 0.5f, 0.63f));
        buttons.add(createSmallButton("Lvl Range Paths", 0.5f, 0.7f));
        buttons.add(createSmallButton("Infinite Ammo", 0.5f, 0.77f));
        buttons.add(createSmallButton("Sounds", 0.5f, 0.84f));

        buttons.add(createSmallButton("Level Attributes", 0.8f, 0.14f));
        buttons.add(createSmallButton("High Damage", 0.8f, 0.21000001f));
        buttons.add(createSmallButton("Entity Editor", 0.8f, 0.28f));
        buttons.add(createSmallButton("Hide GameObjects", 0.8f, 0.35f));
        buttons.add(createSmallButton("Show Entity Properties", 0.8f, 0.42f));
        buttons.add(createSmallButton("Display Cinematic Attributes", 0.8f, 0.48999998f));
        buttons.add(createSmallButton("ASSISTANT DEBUG", 0.8f, 0.56f));
        buttons.add(createSmallButton("LEVEL CLEAR", 0.8f, 0.63f));

        //get selections from debug log
        for (int i = 0; i < buttons.size(); i++)
        {
            // A button starts on only if DebugLog already has its flag set; otherwise it starts at
            // frame 0.
            int frame = 0;
            if (DebugLog.isFlagSet(((Sprite2) buttons.get(i)).name)) frame = 1;
            ((Sprite2) buttons.get(i)).frameIndex = frame;

        }
        // Encodes the frames just loaded so the panel shows a matching code as soon as it opens.
        updateCode();


    }

    /**
     * Pushes every button's state to DebugLog, both as the stored flag and by applying it. Any
     * frame other than 1 counts as off. It runs when the menu opens and after every change to the
     * frames.
     */
    public void refreshButtons()
    {
        for (int i = 0; i < buttons.size(); i++)
        {
            Sprite2 s = ((Sprite2) buttons.get(i));

            boolean on = s.frameIndex == 1;
            DebugLog.setFlag(s.name, on);
            DebugLog.applyFlag(s.name, on);


        }


    }

    public final void drawItems(PolygonSpriteBatch pbg)
    {
        for (int i = 0; i < buttons.size(); i++)
        {
            ((Sprite2) buttons.get(i)).render(pbg);
        }

    }

    @Override
    public void onExit()
    {

    }

    @Override
    public void paintWithDelta(PolygonSpriteBatch polygonSpriteBatch, float dt)
    {

    }

    @Override
    public void paintModels(ModelBatch mg)
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void paint(PolygonSpriteBatch pbg)
    {
        // Outside debug builds, a locked DebugSettings hides both the debug button and the panel.
        if (!GameUtils.isDebugBuild() && DebugSettings.locked) return;

        if (!menuOpen)
        {
            debugButton.render(pbg);
        } else
        {
            //open panel
            Bitmap.fillRect(pbg, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 150);

            //open top line
            Bitmap.fillRectFloat(pbg, (int) (0), bottomLineY, GameManager.screenWidth, 2, 255, 255, 0, 255);
            // The second 2-pixel yellow line, at topLineY, closes the band above bottomLineY where
            // the toggles are laid out.
            Bitmap.fillRectFloat(pbg, 0, topLineY, GameManager.screenWidth, 2, 255, 255, 0, 255);


            //fill opening panel
            closeButton.render(pbg);
            runGcButton.render(pbg);
            drawItems(pbg);
            selectButton.render(pbg);

            clearButton.render(pbg);
            // Centers the code text at 20% of width and 5% of height by subtracting half its
            // measured width and half the line height.
            Bitmap.drawString(pbg, "Code: " + code, (float) GameManager.screenWidth * 0.2f - ((Bitmap.font.stringWidth("Code: " + code)) / 2), (float) GameManager.screenHeight * 0.05f - Bitmap.font.lineHeight() / 2);

            enterCodeButton.render(pbg);

        }


    }

    /**
     * Turns fractions into pixels, so on a 720-pixel-wide screen x 0.8 gives 576. The size is the
     * unscaled label width and line height plus 10 pixels each, drawn at scale 1.0.
     */
    public final Sprite2 createButton(String name, float x, float y)
    {
        int width = Bitmap.font.stringWidth(name) + 10;
        int height = Bitmap.font.lineHeight() + 10;
        return Sprite2.createTextScaled(id, name, (int) (x * (float) GameManager.screenWidth), (int) (y * (float) GameManager.screenHeight), width, height, 1.0f);
    }

    /**
     * Same as createButton except for the 0.8 scale, which keeps the long toggle labels in the
     * grid smaller.
     */
    public final Sprite2 createSmallButton(String name, float x, float y)
    {
        int width = Bitmap.font.stringWidth(name) + 10;
        int height = Bitmap.font.lineHeight() + 10;
        return Sprite2.createTextScaled(id, name, (int) (x * (float) GameManager.screenWidth), (int) (y * (float) GameManager.screenHeight), width, height, 0.8f);
    }

    /**
     * Only sets frames; callers must follow it with refreshButtons and updateCode to apply the
     * flags and refresh the code.
     */
    public final void selectAll()
    {
        for (int i = 0; i < buttons.size(); i++)
        {
            ((Sprite2) buttons.get(i)).frameIndex = 1;
        }
    }

    /**
     * Turns off every toggle except the top-level debug button. That button's frame is left as it
     * was, so clearing never switches off the top-level flag.
     */
    public final void clearSelections()
    {
        for (int i = 0; i < buttons.size(); i++)
        {
            Sprite2 s = (Sprite2) buttons.get(i);
            if (!s.name.equals("Top Level Debug (9)"))
                s.frameIndex = 0;
        }
    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void pointerDragged(int id, int x, int y)
    {

    }

    @Override
    public void pointerPressed(int id, int x, int y)
    {

    }

    /**
     * While closed, only the debug button responds, and opening pushes the current frames to
     * DebugLog. While open, Close returns at once, so nothing else reacts to that release. Run GC
     * still works when DebugSettings is locked.
     */
    @Override
    public void pointerReleased(int id, int x, int y)
    {
        if (!menuOpen)
        {
            //open menu
            if (debugButton.containsPoint(x, y))
            {
                menuOpen = true;
                refreshButtons();
            }
        } else if (!menuOpen) return;
        else
        {
            //close menu
            if (closeButton.containsPoint(x, y))
            {
                menuOpen = false;
                return;
            }

            if (runGcButton.containsPoint(x, y))
            {
                System.gc();
            }

            // A lock blocks everything below: toggles, select all, clear all and code entry.
            if (DebugSettings.locked)
                return;

            //debug button click
            for (int i = 0; i < buttons.size(); i++)
            {
                Sprite2 s = ((Sprite2) buttons.get(i));
                // Every button under the point advances its frame, and flags and code are
                // refreshed right away rather than on close.
                if (s.containsPoint(x, y))
                {
                    s.advanceFrame();
                    refreshButtons();
                    updateCode();
                }
            }

            //select all
            if (selectButton.containsPoint(x, y))
            {
                // Select all and clear all exclude each other through the else, but the code
                // button below is checked on its own.
                selectAll();
                refreshButtons();
                updateCode();
            } else
                //clear all
                if (clearButton.containsPoint(x, y))
                {
                    clearSelections();
                    refreshButtons();
                    updateCode();
                }
            //enter code
            if (enterCodeButton.containsPoint(x, y))
            {
                // Opens a text prompt tagged 123; onTextInput acts only on that tag.
                GameUtils.showTextInput(123, "Enter Code");
            }

        }

    }

    @Override
    public void keyPressed(int x, int y)
    {

    }

    @Override
    public void keyReleased(int x, int y)
    {

    }

    @Override
    public void keyTyped(int x, int y)
    {

    }

    @Override
    public void onEvent(String hm)
    {

    }

    @Override
    public void onMessage(String hm)
    {

    }

    @Override
    public void update()
    {

    }

    @Override
    public void onDialogResult(int a, int b, String[] key)
    {

    }

    public static void flush()
    {
    }

    public static void closeMenu()
    {
        menuOpen = false;
    }

    @Override
    public void onTextInput(int command, String data)
    {

        // Null or empty input is ignored, and surrounding spaces are trimmed before decoding.
        if (command == 123)    // entercode
        {
            if (data == null || data.equals("")) return;
            applyCode(data.trim());
        }

    }

    public final void updateCode()
    {
        code = encodeCode();
    }

    /**
     * Reads the marker followed by each frame as binary, with the last button as the lowest bit,
     * and prints the result in hex. Without the marker, leading off toggles would vanish and
     * applyCode would misplace the bits. With all 30 off the value is 2^30, which is 40000000;
     * turning on only the first button adds 2^29, giving 60000000.
     */
    public final String encodeCode()
    {
        //Combine
        int[] a = new int[buttons.size() + 1];
        a[0] = 1; //first digit always one
        int n = 1;
        for (int i = 0; i < buttons.size(); i++)
        {
            Sprite2 s = ((Sprite2) buttons.get(i));
            a[n++] = s.frameIndex;
        }


        int e = 0;
        long c = 0;
        for (int i = a.length - 1; i >= 0; i--)
        {
            // Powers of two up to 2^30 are exact in a double, so the sum stored in the long loses
            // nothing.
            double d = Math.pow(2.0, e++);
            c += (a[i] * d);
        }

        return Long.toHexString(c);

    }

    /**
     * Reverses encodeCode. toBinaryString drops leading zeros, so bit 0 is the marker and bit i
     * maps to button i-1. A shorter code only sets the first buttons. Non-hex text, a value
     * above 7fffffff or a negative value leaves every button unchanged. Thirty buttons is the
     * most that fits that limit.
     */
    public final void applyCode(String chex)
    {
        int c;
        try
        {
            c = Integer.parseInt(chex, 16);
        }
        catch (NumberFormatException e)
        {
            return;
        }
        // a negative value has 32 bits, more than the marker and the 30 buttons
        if (c < 0) return;

        String bit = Integer.toBinaryString(c);


        // the leading bit is the marker, every following bit is one button's state
        for (int i = 1; i < bit.length(); i++)
        {
            char temp = bit.charAt(i);

            Sprite2 s = ((Sprite2) buttons.get(i - 1));
            // Each character is '0' or '1', so parsing it gives frame 0 or 1.
            s.frameIndex = Integer.parseInt("" + temp);

        }


        // Applies the decoded frames to DebugLog and re-encodes them, so the shown code is
        // normalized; entering 0060000000 displays as 60000000.
        refreshButtons();
        updateCode();

    }

    /**
     * Disposes each sprite and drops its reference, then hands off to the GameView teardown.
     */
    @Override
    public void deallocate()
    {
        if(disposed)
            return;


        disposed=true;

        if(debugButton!=null)
            debugButton.dispose();
        debugButton=null;

        if(closeButton!=null)
            closeButton.dispose();
        closeButton=null;

        // Disposes every toggle sprite before clearing the list and dropping it.
        if(buttons!=null)
        {
            for(int i=0;i<buttons.size();i++)
            {
                if((Sprite2)buttons.get(i)!=null)
                    ((Sprite2)buttons.get(i)).dispose();
            }
            buttons.clear();

        }
        buttons=null;

        if(clearButton!=null)
            clearButton.dispose();
        clearButton=null;

        if(selectButton!=null)
            selectButton.dispose();
        selectButton=null;

        if(runGcButton!=null)
            runGcButton.dispose();
        runGcButton=null;

        if(enterCodeButton!=null)
            enterCodeButton.dispose();
        enterCodeButton=null;

        if(nextButton!=null)
            nextButton.dispose();
        nextButton=null;

        if(previousButton!=null)
            previousButton.dispose();
        previousButton=null;
        super.deallocate();
        disposed=false;
    }

}
