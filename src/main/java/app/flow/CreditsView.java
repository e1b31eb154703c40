/*
 * Shows a scrolling credits screen. The constructor sets the credit fonts, builds a tree of
 * CreditCategory and CreditContent entries, and loads the background and two buttons. It also
 * checks the platform login on a background thread. Each update moves scrollY by scrollSpeed plus
 * any drag, lays the tree out at that offset and wraps it once it has scrolled past, while paint
 * draws the background, list, buttons and overlay. Touches, keys and the back action all reach
 * goToMainMenu, directly or through idleTimer or the exiting flag, and deallocate and dispose
 * release the assets afterwards.
 */
package app.flow;
import com.taltavik.newgameproject.views.CreditContent; import com.taltavik.newgameproject.views.CreditCategory;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Button;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.newgameproject.views.CreditComponent;
import com.taltavik.platform.PlatformService;
import ui.TargetSelector;
import com.badlogic.gdx.Gdx;
import com.taltavik.platform.PlatformService;

public class CreditsView extends GameView {
    public Bitmap background;
    public CreditComponent creditsList;
    public Button backButton;
    public Button privacyButton;

    public Point privacyPos;

    /**
     * Guards the privacy link: pointerPressed opens the page only while this timer is not running,
     * and update stops it once tickFrame reports true, so presses inside that window do nothing.
     */
    public Timer timer = new Timer(2.0f);
    /**
     * Set only while dispose runs, so a nested call to dispose returns at once instead of
     * releasing the same objects twice.
     */
    public boolean disposing = false;
    /**
     * Pointer id that holds the back button; -99, or the initial -999, means no pointer holds it.
     */
    public int activeTouch = -999;
    /**
     * Read by deallocate, which releases the music track only when this is 506; resetState sets it
     * back to 0.
     */
    public static int nextScreen;
    public static String pendingMessage;

    public float scrollSpeed = 1;
    public float scrollY = 0;
    /**
     * Vertical movement of the tracked pointer since its previous drag event; update adds it to
     * scrollY every frame until a press, a release or a new drag replaces it.
     */
    public float dragDelta;
    public float lastY;
    /**
     * Started when the back button is released; update goes to the main menu on the frame its
     * tickFrame reports true.
     */
    public Timer idleTimer;
    /**
     * Pointer id that drives the drag scroll; -99 while no drag is tracked.
     */
    public int touchId;
    /**
     * Shift applied to the back button's y when the button would overlap the debug rectangle; this
     * is separate from GameManager.offsetY.
     */
    public static float offsetY;
    /**
     * Starting offset; with screenHeight 1000 the list first lays out at 700.
     */
    public static final float scrollLimit = GameManager.screenHeight * 0.7f;
    public boolean exiting;
    /**
     * Written by the login check thread that the constructor starts, and read by paint and
     * pointerPressed; volatile so that other threads see the write.
     */
    public volatile boolean loggedIn;
    /**
     * Key-driven selection; keyPressed and keyReleased turn its selected element into a press and
     * a release at that element's position.
     */
    public TargetSelector overlay;


    public CreditsView() {
        super("ViewCredits");
        viewType = 502;

        // The list starts at scrollLimit, 70% of the screen height, and buildScrollContent lays it
        // out with this value.
        scrollY = scrollLimit;

        // Fonts are set first so they are in place when buildScrollContent creates the entries.
        loadTextStyles();

        buildScrollContent();


        SoundManager.loadGuiSounds();

        loadImages();

        idleTimer = new Timer(0.05f);
        exiting = false;

        // PlatformService.isLoggedIn runs off the calling thread; until it finishes, loggedIn
        // stays false, so the privacy button is neither drawn nor pressable.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (PlatformService.isLoggedIn()) {
                    loggedIn = true;
                } else {
                    loggedIn = false;
                }
            }
        }).start();
        overlay = new TargetSelector();
    }

    public static void prepare() {
    }

    public void drawFrame(PolygonSpriteBatch g, float dt) {
    }

    public void paint3D(ModelBatch modelBatch) {

    }

    // <editor-fold defaultstate="collapsed" desc="Rendering">
    @Override
    public void paint(PolygonSpriteBatch g) {
        // Centres the background: x = screenWidth / 2 - width / 2, and likewise for y.
        Bitmap.drawBitmap(g, background, GameManager.screenWidth / 2 - background.getWidth() / 2, GameManager.screenHeight / 2 - background.getHeight() / 2);

        creditsList.draw(g);

        // Render Buttons
        backButton.render(g);
        // The privacy button appears only after the login check has set loggedIn.
        if (loggedIn) {
            privacyButton.render(g);
        }

        if (overlay != null) {
            overlay.draw(g);
        }
    }

    public void postPaint() {

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Touches">
    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        // Only the pointer recorded in pointerPressed scrolls the list; other pointers are
        // ignored.
        if (touchId == pointerId) {
            // Example: lastY 400 and a drag to y 412 give dragDelta 12, which update then adds to
            // scrollY each frame.
            dragDelta = y - lastY;
            lastY = y;

            // Dragging into the outer 5% margin ends the drag as if the pointer were lifted, which
            // clears dragDelta.
            if (isEdgeTouch(x, y)) {
                pointerReleased(pointerId, x, y);
            }
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // Both trackings are cleared first, so each press replaces whatever the previous pointer
        // held.
        touchId = -99;
        activeTouch = -99;

        // Manage locking touches
        if (backButton.containsPoint(x, y)) {
            // A press on the back button locks this pointer to the button and advances its frame,
            // and pointerReleased advances it again; any other press starts a drag instead.
            activeTouch = pointerId;
            backButton.advanceFrame();
            SoundManager.setLooping(156, false);
        } else {
            touchId = pointerId;
            lastY = y;
            dragDelta = 0;
        }


        // Checked separately from the back button, so a press on the privacy button also starts a
        // drag. timer.start runs before the link opens, so the guard is already set.
        if (loggedIn && privacyButton.containsPoint(x, y)) {
            if (!timer.isRunning()) {
                timer.start();
                Game.playButtonClickSound();
                Gdx.net.openURI("https://www.studio.example/privacy");
            }
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Only the pointer that pressed the back button triggers it: the frame advances again and
        // idleTimer starts, which sends update to the main menu.
        if (pointerId == activeTouch) {
            backButton.advanceFrame();
            idleTimer.start();
        }

        // Any release, from any pointer, clears both the drag and the back-button lock.
        dragDelta = 0;
        touchId = activeTouch = -99;
    }

    /**
     * Reports whether the point lies in the outer 5% band on any side; pointerDragged uses it to
     * end drags near the edges.
     */
    public final boolean isEdgeTouch(int x, int y) {
        // The non-short-circuit | gives the same result as ||. With screenHeight 1000 the band is
        // y below 50 or above 950.
        return y < GameManager.screenHeight * 0.05f || y > GameManager.screenHeight * 0.95f
                | x < GameManager.screenWidth * 0.05f || x > GameManager.screenWidth * 0.95f;
    }

    public void resume() {
    }

    @Override
    public void update() {
        if (overlay != null) {
            overlay.update();
        }

        // Stops the privacy guard once it has run out, so the link can open again.
        if (timer.tickFrame()) {
            timer.stop();
        }

        // Scrolling runs until onBackPressed sets exiting or idleTimer reports true; from then on
        // each update calls goToMainMenu.
        if (!exiting && !idleTimer.tickFrame()) {
            // Scroll the credits
            scrollY -= scrollSpeed;

            // Example: scrollY 700, scrollSpeed 1 and dragDelta 10 give 700 - 1 + 10 = 709 before
            // layout.
            scrollY += dragDelta * 1;
            creditsList.layout(scrollY);

            // Once the list's bottom is below 0, scrolling restarts from scrollY = screenHeight.
            // The next check caps scrollY at that value, so drags or a negative scrollSpeed cannot
            // push it higher.
            if (creditsList.bottom < 0) {
                scrollY = GameManager.screenHeight;
            }
            if (scrollY > GameManager.screenHeight) {
                scrollY = GameManager.screenHeight;
            }
        } else {
            idleTimer.stop();
            goToMainMenu();
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Navigation">
    @Override
    public void deallocate() {
        // Unload the screen elements and images
        dispose();

        // Unload the game manager
        DeallocateStatic.deallocateAll();

        // The music track is released only when the next screen is 506; other destinations leave
        // it as it is.
        if (nextScreen == 506)
            MusicManager.releaseTrack();

    }

    /**
     * Nulls every field it releases, so a later call finds them null and skips them.
     */
    @Override
    public void dispose() {
        // Release creditsList and sprite objects
        if (disposing)
            return;

        disposing = true;

        if (creditsList != null) creditsList.dispose();
        creditsList = null;

        if (background != null) background.dispose();
        background = null;

        if (backButton != null) backButton.dispose();
        backButton = null;

        if (privacyButton != null) privacyButton.dispose();
        privacyButton = null;

        if (privacyPos != null) privacyPos.dispose();
        privacyPos = null;

        if (timer != null) timer.clearFinished();
        timer = null;

        disposing = false;
    }

    public void onTextEntered(String text) {

    }


    public void onMessage(String message) {

    }

    public void onControllerEvent(int deviceId, int buttonIndex) {

    }

    /**
     * Clears the static navigation state that all instances share, so nextScreen does not carry
     * over to the next deallocate.
     */
    public static void resetState() {
        nextScreen = 0;
        pendingMessage = null;
    }

    @Override
    public void keyPressed(int keyCode, int unicode) {
        if (overlay != null) {
            overlay.onActionPressed(keyCode);
            // Key 118 with a selection acts as a press at the selected element's position, using
            // pointer id 0; keyReleased sends the matching release.
            if (keyCode == 118 && overlay.getSelected() != null) {
                pointerPressed(0, (int) overlay.getSelected().getX(), (int) overlay.getSelected().getY());
            }
        }
        // Each press of 114 doubles scrollSpeed (1, 2, 4, and so on); 115 reverses and doubles it,
        // so 1 becomes -2; 101 leaves at once. Releasing 114 or 115 resets the speed to 1.
        if (keyCode == 114) {
            scrollSpeed *= 2;
        } else if (keyCode == 115) {
            scrollSpeed = -scrollSpeed * 2;
        } else if (keyCode == 101) {
            goToMainMenu();
        }
    }

    @Override
    public void keyReleased(int keyCode, int unicode) {
        if (overlay != null) {
            overlay.onKeyPressed(keyCode);
            if (keyCode == 118 && overlay.getSelected() != null) {
                pointerReleased(0, (int) overlay.getSelected().getX(), (int) overlay.getSelected().getY());
            }
        }
        if (keyCode == 114 || keyCode == 115) {
            scrollSpeed = 1;
        }
    }

    @Override
    public void onBackPressed() {
        // update sees this flag on its next call and goes to the main menu.
        exiting = true;
    }

    public final void goToMainMenu() {
        Game.changeViewTo(505);
    }
    // </editor-fold>

    public void onEvent(int id, String value) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {
    }

    // <editor-fold defaultstate="collapsed" desc="Loading Fonts">
    /*
        Loads style for game's text elements
    */
    public final void loadTextStyles() {
        // Failures are swallowed; the stack trace is printed only when Game.isVerboseLogging is
        // set.
        try {
            CreditCategory.configure(Game.levelClearFont, 30);
            CreditContent.configure(Game.defaultFont, 10);
        } catch (Exception ex) {
            if (Game.isVerboseLogging)
                ex.printStackTrace();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Loading Assets">
    public final void loadImages() {
        /* The back button */
        Bitmap[] image = new Bitmap[2];
        // The back button is animated from two frames, both loaded from the same image.
        image[0] = new Bitmap("Images/GUI/Credits/back.png");
        image[1] = new Bitmap("Images/GUI/Credits/back.png");

        Bitmap bgImage = new Bitmap("Images/GUI/Credits/bg.png");

        Bitmap privacyImage = new Bitmap("Images/privacyPolicy.png");
        privacyPos = new Point();
        // x = screenWidth minus 1.1 times half the image width, e.g. 55 in from the edge for a
        // 100-wide image.
        privacyPos.x = GameManager.screenWidth - (1.1f * privacyImage.getWidth()) / 2;
        // Example: GameManager.offsetY 0 and an 80-high image give y 44, which is half the image
        // height scaled by 1.1.
        privacyPos.y = GameManager.offsetY + (privacyImage.getHeight() * 1.1f) / 2;


        background = bgImage;

        Point pos = new Point();
        pos.x = (int) (GameManager.screenWidth * 0.10f);
        // The back button sits 10% in from the left at the privacy button's height; that is x 108
        // on a 1080-wide screen.
        pos.y = privacyPos.y;

        // Reset on each load so that a previous shift does not accumulate.
        offsetY = 0;

        // If the back button would overlap the debug rectangle, its y shifts by -(debugRectMax.y +
        // 20), for example -80 when debugRectMax.y is 60.
        if (Game.intersectsDebugRect(pos.x, pos.y, image[0].getWidth(), image[0].getHeight())) {
            offsetY -= Game.debugRectMax.y + 20;
        }
        backButton = Button.createAnimated(12, (int) pos.x, (int) (pos.y + offsetY), image, 100, 100);
        privacyButton = Button.createFromBitmap(13, (int) privacyPos.x, (int) privacyPos.y, privacyImage);
    }

    public final void buildScrollContent() {
        CreditComponent title = new CreditCategory("Cafe Story");

        // Debug and test builds add a blank line and the platform version under the title.
        if (PlatformService.isDebugBuild() || PlatformService.isTestBuild()) {
            title.addChild(new CreditContent(" "));
            title.addChild(new CreditContent("Version " + PlatformService.getVersion()));
        }

        CreditComponent copyright = buildCopyrightSection();
        CreditComponent credits = buildCreditsSection();

        creditsList = new CreditCategory("");
        creditsList.addChild(title);
        creditsList.addChild(new CreditCategory(""));
        creditsList.addChild(copyright);
        creditsList.addChild(new CreditCategory(""));
        creditsList.addChild(credits);
        creditsList.addChild(new CreditCategory(""));
        creditsList.addChild(new CreditCategory(""));
        creditsList.addChild(new CreditCategory("THANKS FOR PLAYING!!"));

        // The tree is laid out once here so it has positions even if paint runs before the first
        // update; scrollY is truncated, so 700.9 becomes 700.
        creditsList.layout((int) (scrollY));
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Content Hierarchy">
    public final CreditComponent buildCopyrightSection() {
        CreditComponent copyright = new CreditCategory("Copyright 2020");
        copyright.addChild(new CreditContent("Example Studio Co."));
        copyright.addChild(new CreditContent(""));
        copyright.addChild(new CreditContent("Game characters, Example Studio"));
        copyright.addChild(new CreditContent("and logo are copyrights of Example Studio"));
        copyright.addChild(new CreditContent(" Co. and are protected by"));
        copyright.addChild(new CreditContent("copyrights and trademark laws."));
        copyright.addChild(new CreditContent(""));
        copyright.addChild(new CreditContent("All rights reserved"));

        // This category has no children and shows only its title.
        CreditComponent ri = new CreditCategory("Example Studio");

        CreditComponent info = new CreditCategory("Info and Support");
        info.addChild(new CreditContent("www.studio.example"));
        info.addChild(new CreditContent("support@studio.example"));

        CreditComponent privacy = buildPrivacySection();

        CreditComponent disclaimer = buildDisclaimerSection();

        CreditComponent section = new CreditCategory("");

        section.addChild(copyright);
        section.addChild(new CreditCategory(""));
        section.addChild(ri);
        section.addChild(new CreditCategory(""));
        section.addChild(info);
        section.addChild(new CreditCategory(""));
        section.addChild(privacy);
        section.addChild(new CreditCategory(""));

        section.addChild(disclaimer);

        return section;
    }

    /**
     * Each role category ends with an empty CreditContent, and the "CREDITS" header begins with an
     * empty category, so every role closes with an empty line.
     */
    public final CreditComponent buildCreditsSection() {
        CreditComponent design = new CreditCategory("Design");
        design.addChild(new CreditContent("Alex Rowan"));
        design.addChild(new CreditContent(""));

        CreditComponent programing = new CreditCategory("Programming");
        programing.addChild(new CreditContent("Sam Ellery"));
        programing.addChild(new CreditContent(""));

        CreditComponent art = new CreditCategory("Art");
        art.addChild(new CreditContent("Jordan Vale"));
        art.addChild(new CreditContent("Taylor Quill"));
        art.addChild(new CreditContent("Casey Marsh"));
        art.addChild(new CreditContent(""));

        CreditComponent animation = new CreditCategory("Animation");
        animation.addChild(new CreditContent("Riley Stone"));
        animation.addChild(new CreditContent(""));

        CreditComponent testing = new CreditCategory("Testing");
        testing.addChild(new CreditContent("Jamie Hart"));
        testing.addChild(new CreditContent("Morgan Blake"));
        testing.addChild(new CreditContent(""));

        CreditComponent sound = new CreditCategory("Music & Sounds");
        sound.addChild(new CreditContent("www.zapsplat.com"));
        sound.addChild(new CreditContent("www.soundscrate.com"));
        sound.addChild(new CreditContent("www.opengameart.org"));
        sound.addChild(new CreditContent(""));

        CreditComponent qa = new CreditCategory("Quality Assurance");
        qa.addChild(new CreditContent("Drew Collins"));
        qa.addChild(new CreditContent("Alex Rowan"));
        qa.addChild(new CreditContent(""));

        CreditComponent thanks = new CreditCategory("Special Thanks to");
        thanks.addChild(new CreditContent("Artwork By Pixelfox"));
        thanks.addChild(new CreditContent("https://art.example/users/pixelfox"));
        thanks.addChild(new CreditContent(""));
        thanks.addChild(new CreditContent("libGDX"));
        thanks.addChild(new CreditContent("Blender"));
        thanks.addChild(new CreditContent("Audacity"));
        thanks.addChild(new CreditContent(""));

        // Roles are appended beneath the header in this order.
        CreditComponent extras = new CreditCategory("CREDITS");
        extras.addChild(new CreditCategory(""));
        extras.addChild(design);
        extras.addChild(programing);
        extras.addChild(art);
        extras.addChild(animation);
        extras.addChild(testing);
        extras.addChild(sound);
        extras.addChild(qa);
        extras.addChild(thanks);

        return extras;
    }

    public final CreditComponent buildPrivacySection() {
        CreditComponent section = new CreditCategory("Privacy Policy");
        section.addChild(new CreditContent("www.studio.example/privacy"));

        return section;
    }

    public final CreditComponent buildDisclaimerSection() {
        CreditComponent section = new CreditCategory("Disclaimer");
        section.addChild(new CreditContent("This software is provided without"));
        section.addChild(new CreditContent("warranty of any kind. Developer"));
        section.addChild(new CreditContent("will not be liable to any damages"));
        section.addChild(new CreditContent("or loss relating to your use"));
        section.addChild(new CreditContent("of this software"));
        section.addChild(new CreditContent("Visit www.studio.example"));
        section.addChild(new CreditContent("for more details"));

        return section;
    }

    // </editor-fold>



    // The view steps of GameView; GameManager drives this view through update, paint and the
    // touch handlers above.
    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        paint(spriteBatch);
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
