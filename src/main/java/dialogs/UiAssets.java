/*
 * Holds the shared textures, nine-patches, close icon, font and button sound that TimedDialog
 * reads in its constructor, so loadAssets must run before any dialog is built. Each drawable wraps
 * the patch made from its texture, and the plain and green button patches share the same insets.
 */
package dialogs;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

public abstract class UiAssets {
    public static GameFont screenManager;
    public static Bitmap closeIcon;
    public static Texture boxTexture;
    public static Texture buttonTexture;
    public static Texture buttonGreenTexture;
    public static NinePatchDrawable buttonDrawable;
    public static NinePatchDrawable selectedDrawable;
    public static NinePatchDrawable boxDrawable;
    public static NinePatch buttonPatch;
    public static NinePatch boxPatch;
    public static NinePatch greenButtonPatch;

    /**
     * Clears only these two references; dialogs already built keep their own references to the
     * drawables, and the textures stay loaded.
     */
    public static void unloadDrawables() {
        boxPatch = null;
        buttonDrawable = null;
    }

    public static void loadAssets() {
        // Registers sound 157, the id TimedDialog plays when a button is pressed.
        SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");
        boxTexture = new Texture("Images/boxpatch_9v3.png");
        // NinePatch insets are left, right, top, bottom: 182, 203, 90 and 105 pixels at the box
        // edges keep their size while the centre stretches.
        boxPatch = new NinePatch(boxTexture, 182, 203, 90, 105);

        buttonTexture = new Texture("Images/buttonpatch.9.png");
        buttonPatch = new NinePatch(buttonTexture, 23, 24, 20, 19);

        buttonGreenTexture = new Texture("Images/buttonpatchGreen.9.png");
        greenButtonPatch = new NinePatch(buttonGreenTexture, 23, 24, 20, 19);

        closeIcon = new Bitmap("Images/close.png");
        boxDrawable = new NinePatchDrawable(boxPatch);
        buttonDrawable = new NinePatchDrawable(buttonPatch);
        selectedDrawable = new NinePatchDrawable(greenButtonPatch);

        // Takes Game.font1Asset as it is at this moment, so that font must exist before this runs.
        screenManager = Game.font1Asset;
    }
}
