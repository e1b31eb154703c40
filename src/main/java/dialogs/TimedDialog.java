/*
 * Builds and runs a dialog that dims the screen, draws a nine-patch panel with a title, a message
 * and a row of text buttons, and offers a close button and an optional countdown. The constructor
 * sizes the panel from the message and label heights, lays out the buttons, and registers them
 * with a TargetSelector that handles key focus; savedState keeps the selector's selection from
 * before those targets were added. Each update grows the open scale and fade, checks the timer and
 * updates the selector, and paintGUI draws everything from those values. dismiss reports an event
 * to GameGDX with viewType and actionNames, removes the view and restores the saved selection.
 * Assets come from UiAssets, which must be loaded first.
 */
package dialogs;

import com.taltavik.debug.Debug;
import dialogs.RewardData;
import dialogs.ScreenHolder;
import com.taltavik.platform.ArrayList;
import ui.Selectable;
import ui.TargetMarker;
import ui.TargetSelector;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class TimedDialog extends GuiSubGameView implements ScreenHolder {
    /**
     * Id given to the close button when it is created from the icon bitmap; row buttons use their
     * own index instead.
     */
    private static final int STATIC_SOURCE_ID = 444;

    /**
     * Button captions, one per button; createButtons sizes the buttons array from the labels it is
     * given.
     */
    public String[] labels;
    /**
     * Passed unchanged to GameGDX.instance.handleEvent on dismiss; null when the dialog is built
     * from reward options.
     */
    public String[] actionNames;
    /**
     * When true, onBack leaves the dialog in place.
     */
    public boolean persistent;
    /**
     * Set only by the reward constructor; the rest of the class reads just the labels taken from
     * it.
     */
    public RewardData[] options;

    /**
     * Mutable copy of white whose alpha paintGUI rewrites each frame to fade the panel in, leaving
     * Color.WHITE itself unchanged.
     */
    public Color tint;
    public NinePatchDrawable highlightDrawable;
    public NinePatchDrawable buttonDrawable;
    public NinePatchDrawable selectedDrawable;

    /**
     * The two bounds passed with the message width to Utility.clamp; both derive from screen
     * width, so with screenWidth 1280 they are 1024 and 1152.
     */
    public final int dialogMaxWidth;
    public final int dialogMaxHeight;
    /**
     * Fixed layout sizes in pixels set once in the constructor; createButtons and paintGUI read
     * them to place the button row and the text.
     */
    public final int buttonHeight;
    public final int buttonWidth;
    public final int buttonGap;
    public final int topPadding;
    public final int sectionGap;
    public final int bottomPadding;
    public final int sideMargin;
    public final float subtitleScale;
    public final int shadowSize;
    public final float primaryFontScale;
    public final float secondaryFontScale;

    public int dialogWidth;
    public int dialogHeight;

    /**
     * Grows toward 1 in update and serves as the close button's scale, so that button expands as
     * the dialog opens.
     */
    public float openProgress = 0;
    /**
     * Fade level on a 0 to 255 scale, raised by 15 per update; from 0 it reaches 255 after 17
     * updates, since 17 times 15 is 255.
     */
    public float alpha = 0;

    public TextBox titleLabel;
    public TextBox messageLabel;
    public TargetMarker[] buttons;
    public com.taltavik.gamemanager.Button closeButton;
    public TargetSelector controller;
    /**
     * Selection the selector reported before any targets were added, put back by restoreInput when
     * the dialog is dismissed.
     */
    public Selectable savedState;
    /**
     * Guards dispose so that a second call does nothing.
     */
    public boolean disposed = false;
    /**
     * Null until a caller assigns it; while null, no countdown is drawn and update never closes
     * the dialog on its own.
     */
    public Timer timer;

    /**
     * Builds a dialog from reward options: their labels become the button captions, with no action
     * names and every button in the plain style.
     */
    public TimedDialog(int dialogId, String title, String message, boolean single, RewardData[] rewardOptions) {
        this(dialogId, title, message, extractNames(rewardOptions), null, null);

        // Set after the delegated constructor returns, so nothing the main constructor does can
        // see options or persistent.
        options = rewardOptions;
        persistent = single;
    }

    public TimedDialog(int dialogId, String title, String message, String[] labels, String[] actionMap, boolean[] selectionFlags) {
        dialogMaxWidth = (int) (0.8f * GameManager.screenWidth);
        dialogMaxHeight = (int) (0.9f * GameManager.screenWidth);
        buttonHeight = 70;
        buttonWidth = 180;
        buttonGap = 50;
        topPadding = 40;
        sectionGap = 50;
        bottomPadding = 40;
        sideMargin = 40;
        subtitleScale = 0.85f;
        shadowSize = 8;
        primaryFontScale = 1.5f;
        secondaryFontScale = 1.2f;
        openProgress = 0;
        alpha = 0;
        disposed = false;

        viewType = dialogId;
        this.labels = labels;
        this.actionNames = actionMap;
        tint = new Color(Color.WHITE);

        highlightDrawable = UiAssets.boxDrawable;
        buttonDrawable = UiAssets.buttonDrawable;
        selectedDrawable = UiAssets.selectedDrawable;

        // Measures the message in the shared font and passes that width with the two bounds to
        // Utility.clamp; the result sets the title width, and the message wraps at subtitleScale,
        // 85 percent, of it.
        dialogWidth = (int) Utility.clamp(dialogMaxWidth, dialogMaxHeight, UiAssets.screenManager.getWidth(message));
        titleLabel = new TextBox(UiAssets.screenManager, dialogWidth, title, 1, 4, primaryFontScale, 5, null, null);
        messageLabel = new TextBox(UiAssets.screenManager, (int) (dialogWidth * subtitleScale), message, 1, 4, secondaryFontScale, shadowSize, null, null);

        // title, message and button rows plus their padding
        dialogHeight = titleLabel.height + 90 + messageLabel.height + 150;

        // Must run after both labels and dialogHeight exist, since the row's y is computed from
        // them, and before addTargets, which reads the array it fills.
        createButtons(labels, selectionFlags);
        // Anchored to the panel's top right corner: x is the right edge less 0.65 of the icon
        // width, y is the top edge plus 0.6 of the icon height.
        closeButton = com.taltavik.gamemanager.Button.createFromBitmap(
                STATIC_SOURCE_ID,
                (GameManager.screenWidth / 2) + (dialogWidth / 2) - UiAssets.closeIcon.getWidth() * 0.65f,
                (GameManager.screenHeight / 2) - dialogHeight / 2 + UiAssets.closeIcon.getHeight() * 0.6f,
                UiAssets.closeIcon
        );
        // Starts hidden; createCloseButton builds a replacement that is visible.
        closeButton.visible = false;

        controller = new TargetSelector();
        // Read before any targets are added, so it records the selector's starting selection
        // rather than one of this dialog's buttons.
        savedState = controller.getSelected();
        controller.addTargets(buttons);
        controller.addTarget(closeButton);
    }

    /**
     * Copies each option's label in order; options and every entry must be non-null, and an empty
     * array gives an empty label list and so no buttons.
     */
    public static String[] extractNames(RewardData[] options) {
        int count = options.length;
        String[] labels = new String[count];
        for (int index = 0; index < count; index++) {
            labels[index] = options[index].label;
        }
        return labels;
    }

    @Override
    public void update() {
        // Adds a fixed step per update while below 1; because the check comes before the add, the
        // value can end slightly above 1.
        if (openProgress < 1) {
            openProgress += Utility.lerp(0, 0.95f, 0.09f);
        }
        if (closeButton != null) {
            closeButton.scale = openProgress;
        }

        if (alpha < 255) {
            alpha += 15;
        }

        // When tickFrame reports true, the timer is stopped and the dialog closes through the same
        // dismiss path as the close button.
        if (timer != null && timer.tickFrame()) {
            timer.stop();
            close();
        }

        if (controller != null) {
            controller.update();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float gx) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        // Dims the whole screen with translucent black; the rectangle starts 150 above the top and
        // is 300 taller than the screen, leaving 150 spare below.
        Bitmap.drawFilledRect(spriteBatch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 130);

        // alpha is a float, so dividing by 255 gives a 0 to 1 value; at alpha 135 the panel draws
        // at about 0.53 opacity.
        tint.a = alpha / 255;
        highlightDrawable.tint(tint).draw(spriteBatch, (GameManager.screenWidth / 2) - (dialogWidth / 2), (GameManager.screenHeight / 2) - (dialogHeight / 2), dialogWidth, dialogHeight);

        // Title y is the panel top plus topPadding plus half the title height; the message adds
        // the full title height, sectionGap and half its own height, and both draw at the current
        // fade.
        titleLabel.draw(spriteBatch, GameManager.screenWidth / 2, GameManager.screenHeight / 2.0f - dialogHeight / 2.0f + topPadding + titleLabel.height / 2.0f, 1, 255, 255, 255, (int) alpha);
        messageLabel.draw(spriteBatch, GameManager.screenWidth / 2, GameManager.screenHeight / 2.0f - dialogHeight / 2.0f + topPadding + titleLabel.height + sectionGap + messageLabel.height / 2.0f, 1, 255, 255, 255, (int) alpha);

        for (TargetMarker button : buttons) {
            button.draw(spriteBatch);
        }

        // With debug drawing on, a purple overlay and a label mark the panel bounds.
        if (Debug.debugDraw) {
            Bitmap.drawFilledRect(spriteBatch, (GameManager.screenWidth / 2) - dialogWidth / 2, (GameManager.screenHeight / 2) - dialogHeight / 2, dialogWidth, dialogHeight, 195, 0, 195, 150);
            Bitmap.drawDebugText(spriteBatch, "DialogBoxView", (GameManager.screenWidth / 2) - (dialogWidth / 2), (GameManager.screenHeight / 2) - dialogHeight / 2);
        }

        // Drawn after the panel and buttons so it sits on top of the corner it overlaps.
        if (closeButton != null) {
            closeButton.render(spriteBatch);
        }

        if (timer != null) {
            // Shows whole seconds left: a 10 second duration with 3 whole seconds passed reads
            // "Close in: 7 seconds", centred horizontally and placed 0.38 of the panel height
            // below screen centre.
            UiAssets.screenManager.drawAt("Close in: " + (int) (timer.getDurationSeconds() - timer.getWholeSeconds()) + " seconds", spriteBatch, (GameManager.screenWidth * 0.5f) - (UiAssets.screenManager.getWidth("Close in: " + (int) (timer.getDurationSeconds() - timer.getWholeSeconds()) + " seconds") / 2), (GameManager.screenHeight * 0.5f) + (dialogHeight * 0.38f));
        }

        // Drawn last so the focus highlight appears above everything else.
        if (controller != null) {
            controller.draw(spriteBatch);
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    public static void reset() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void pointerPressed(int pointerId, int screenX, int screenY) {
    }

    @Override
    public void pointerDragged(int pointerId, int screenX, int screenY) {
    }

    @Override
    public void pointerReleased(int pointerId, int screenX, int screenY) {
    }

    @Override
    public void onBackKey(int eventType, String optionalData) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Key presses go only to the selector; the method returns false either way.
        if (controller != null) {
            controller.onActionPressed(keyCode);
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        if (controller != null) {
            controller.onKeyPressed(keyCode);
            // On release of key code 118 while the close button holds focus, the dialog is
            // dismissed; other keys only reach the selector.
            if (keyCode == 118 && controller.getSelected() == closeButton) {
                dismiss();
            }
        }
        return false;
    }

    @Override
    public void onScroll(int x, int y) {
        if (controller != null) {
            // Scroll coordinates are forwarded to the selector as a pointer-up.
            controller.onPointerUp(x, y);
        }
    }

    @Override
    public boolean onTouchPress(int pointerId, int x, int y) {
        // Only the first button containing the point reacts: it plays sound 157, the one UiAssets
        // loads, starts its release, and the touch is consumed.
        for (TargetMarker button : buttons) {
            if (button.target.containsPoint(x, y)) {
                SoundManager.playSoundEffect(157, false);
                button.beginRelease();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchRelease(int pointerId, int x, int y) {
        // The close button is tested first, so a release over it dismisses even where a row button
        // overlaps.
        if (closeButton != null && closeButton.containsPoint(x, y)) {
            dismiss();
            return true;
        }

        for (TargetMarker button : buttons) {
            // Releases over a row button are consumed with no further action in this method.
            if (button.target.containsPoint(x, y)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Marked final because the constructor calls it. When selectedStates is not null, it must be
     * at least as long as labels. Example: 3 labels, width 180, gap 50 gives a row 640 wide; with
     * screenWidth 1280 the centres are 410, 640 and 870.
     */
    public final void createButtons(String[] labels, boolean[] selectedStates) {
        buttons = new TargetMarker[labels.length];
        for (int index = 0; index < labels.length; index++) {
            NinePatchDrawable buttonImage = null;
            if (selectedStates == null) {
                buttonImage = buttonDrawable;
            } else {
                // Flags pick the green selected patch per button; a null array gives every button
                // the plain patch.
                buttonImage = selectedStates[index] ? selectedDrawable : buttonDrawable;
            }

            // The y places the row below the message: panel top, topPadding, title height,
            // sectionGap, message height, then 75 more.
            buttons[index] = new TargetMarker(
                    index,
                    labels[index],
                    com.taltavik.gamemanager.Button.createText(
                            index,
                            labels[index],
                            (GameManager.screenWidth / 2) - ((labels.length * buttonWidth) + (labels.length - 1) * buttonGap) / 2 + (index * (buttonWidth + buttonGap)) + buttonWidth / 2,
                            (GameManager.screenHeight / 2) - dialogHeight / 2 + topPadding + titleLabel.height + sectionGap + messageLabel.height + 75,
                            buttonWidth,
                            buttonHeight
                    ),
                    buttonImage,
                    this
            );
        }
    }

    /**
     * Builds a visible close button at the same corner as the constructor's hidden one and stores
     * it in the field.
     */
    public void createCloseButton() {
        closeButton = com.taltavik.gamemanager.Button.createFromBitmap(
                STATIC_SOURCE_ID,
                (GameManager.screenWidth / 2) + (dialogWidth / 2) - UiAssets.closeIcon.getWidth() * 0.65f,
                (GameManager.screenHeight / 2) - dialogHeight / 2 + UiAssets.closeIcon.getHeight() * 0.6f,
                UiAssets.closeIcon
        );
        closeButton.visible = true;
    }

    @Override
    public void detach() {
        // Removes the dialog without sending an event or restoring the selection, and does nothing
        // when there is no current view.
        if (GameManager.currentView != null) {
            GameManager.currentView.removeSubGameView(this);
        }
    }

    public void close() {
        dismiss();
    }

    public void dismiss() {
        // Reports the dismissal first, passing viewType, -111 and actionNames, then removes the
        // view and hands focus back; a current view must exist here.
        GameGDX.instance.handleEvent(viewType, -111, actionNames);
        GameManager.currentView.removeSubGameView(this);
        restoreInput();
    }

    public void restoreInput() {
        // Puts back the selection recorded at construction; it uses controller, so it must run
        // before dispose clears it.
        if (GameManager.currentView != null) {
            controller.forceSelect(savedState);
        }
    }

    /**
     * Same type-based search as the singleton dialog: true with no current view, or when any
     * sub-view has this viewType.
     */
    public boolean isShown() {
        if (GameManager.currentView == null) {
            return true;
        }
        ArrayList drawables = GameManager.currentView.getSubViews();
        for (int index = 0; index < drawables.size(); index++) {
            GuiSubGameView current = (GuiSubGameView) drawables.get(index);
            if (current.viewType == viewType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void resume() {
    }

    /**
     * Adds the dialog unless a sub-view with the same type is already there or there is no current
     * view.
     */
    public void showIfHidden() {
        if (!isShown()) {
            GameManager.currentView.addSubGameView(this);
        }
    }

    @Override
    public int getType() {
        // Reports type 0 whatever viewType is.
        return 0;
    }

    @Override
    public void dispose() {
        // Only the first call releases anything; later calls return here.
        if (disposed) {
            return;
        }
        disposed = true;

        // Disposes the owned close button, labels, timer and selector, and drops the drawable
        // references, which came from UiAssets.
        if (closeButton != null) {
            closeButton.dispose();
        }
        closeButton = null;
        labels = null;
        actionNames = null;
        buttons = null;
        buttonDrawable = null;
        selectedDrawable = null;
        highlightDrawable = null;

        if (titleLabel != null) {
            titleLabel.dispose();
        }
        titleLabel = null;

        if (messageLabel != null) {
            messageLabel.dispose();
        }
        messageLabel = null;

        // paintGUI reads tint, highlightDrawable, titleLabel and buttons without null checks, so
        // the dialog must be off screen before this runs.
        tint = null;

        if (timer != null) {
            timer.clearFinished();
        }
        timer = null;

        if (controller != null) {
            controller.dispose();
        }
        controller = null;
        disposed = true;
    }

    @Override
    public void onSwipe(int eventType, int optionalValue) {
    }

    @Override
    public void onHover(int x, int y) {
    }

    public void onLongPress(int x, int y) {
    }

    @Override
    public void onBack() {
        // Persistent dialogs ignore back; others are removed without the dismiss event or focus
        // restore.
        if (persistent) {
            return;
        }

        if (GameManager.currentView != null) {
            GameManager.currentView.removeSubGameView(this);
        }
    }

    // The view steps of GameView; GameManager drives this dialog through update and paintGUI.
    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        paintGUI(spriteBatch);
    }

    @Override
    public void onFrameUpdate() {
        update();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onNotification(int notificationID, String data) {
    }

    @Override
    public void onExternalCommand(int command, int data, String[] aData) {
    }
}
