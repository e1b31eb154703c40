/*
 * Shows a download screen while a list of asset bundles preloads, then switches to the requested
 * level. setDownloadList must store the list before this view is constructed, because the
 * constructor starts a preload for each name and derives percentPerFile from the count.
 * onFrameUpdate then polls every bundle each frame, sends the finished share to the Android
 * progress dialog on the UI thread and starts again any bundle that has stopped loading. Once all
 * bundles report preloaded, it dismisses the dialog and sets the current level to
 * GameManager.requestedViewId. deallocate clears the shared static list and releases the bitmaps
 * and font through clearSubViews.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.platform.PlatformService;

public class ViewDownloader extends GameView {

    /**
     * Shared by every instance: set through setDownloadList, read by the constructor and
     * onFrameUpdate, and cleared by deallocate. While it is null, the frame update does nothing.
     */
    public static ArrayList<String> downloadList;
    /**
     * Set to zero by each constructor; setProgress stores it with the fraction dropped.
     */
    public static float progress;
    public float progressStep = 0.01f;
    public String message;
    public Bitmap backgroundBitmap;
    public Bitmap loadingFrameFill;
    public Bitmap planeBitmap;
    public Bitmap leftCornerFillBitmap;
    public Bitmap barFrameBitmap;
    public GameFont font;
    public boolean disposing;
    public boolean loaded;
    public Point titlePosition;
    public Point barPosition;
    public int barWidth;
    /**
     * Starts at a twentieth of a percent of the frame width and grows by a tenth on every frame
     * update.
     */
    public float barSpeed;
    public int totalFiles;
    /**
     * Holds 100 divided by the number of names at construction, e.g. 4 bundles give 25 each. With
     * an empty list, totalFiles is 0 and this becomes float infinity.
     */
    public float percentPerFile;
    /**
     * Private and only ever set to true in onFrameUpdate, so the no-internet dialog appears at
     * most once per instance.
     */
    private boolean failureReported;

    public ViewDownloader() {
        super("ViewDownloader");
        this.disposing = false;
        this.viewType = 999;
        // A failed load is swallowed here, and its stack trace is printed only when
        // Game.isVerboseLogging is set.
        try {
            loaded = false;
            backgroundBitmap = new Bitmap("Images/GUI/LoadingScreen/bg.png");
            loadingFrameFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            planeBitmap = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            leftCornerFillBitmap = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            barFrameBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");
            font = new GameFont("fonts/1/fonts");
        } catch (Exception e) {
            if (Game.isVerboseLogging) {
                e.printStackTrace();
            }
        }
        titlePosition = new Point(0.5f * GameManager.screenWidth, 0.9f * GameManager.screenHeight);
        // Bar x is the title x, minus half the frame width, plus six fill widths. For example,
        // screenWidth 800, frame 300 and fill 5 give 400 - 150 + 30 = 280.
        this.barPosition = new Point(titlePosition.x - barFrameBitmap.getWidth() / 2.0f + (loadingFrameFill.getWidth() * 6), 0.8f * GameManager.screenHeight);
        this.barWidth = barFrameBitmap.getWidth();
        progress = 0;
        // For example, a 300-pixel frame gives 0.15, then 0.165 after the first frame update.
        barSpeed = this.barWidth * 0.0005f;

        // Preloads start and the per-file share is computed only when the list was set before
        // construction; otherwise totalFiles and percentPerFile stay 0.
        if (downloadList != null) {
            for (int i = 0; i < downloadList.size(); i++) {
                System.out.println("downloading... "+downloadList.get(i));
                AssetsBundleManager.preload(downloadList.get(i), true, true);
            }
            totalFiles = downloadList.size();
            percentPerFile = 100f / totalFiles;
        }

    }

    public static void setDownloadList(ArrayList<String> downloadName) {
        downloadList = downloadName;
    }

    public static void setProgress(float value) {
        // The cast truncates toward zero, so 42.9 is stored as 42 and -0.5 as 0.
        progress = (int) value;
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

        // Recorder serialization is paused only around the background draw and resumed straight
        // after it.
        RIGamePlayRecorder.setSerializationPaused(true);

        Bitmap bitmap = backgroundBitmap;

        // Centres the background on the screen: screenWidth 800 and an image 1024 wide give x =
        // 400 - 512 = -112.
        Bitmap.drawBitmapScaled(polygonSpriteBatch, bitmap, (GameManager.screenWidth / 2.0f) - bitmap.getWidth() / 2f, (GameManager.screenHeight / 2.0f) - backgroundBitmap.getHeight() / 2f, 1);


        RIGamePlayRecorder.setSerializationPaused(false);

        // Text is centred at half the width and at 5% of screenHeight. The current level must be
        // non-null here.
        drawCenteredText(polygonSpriteBatch, "Downloading: " + LevelInfo.getCurrentLevel().getName(), GameManager.screenWidth / 2, GameManager.screenHeight * 0.05f, font, 1);

    }

    @Override
    public void onShow() {
    }

    @Override
    public void onKeyEvent(int id, int keyCode, int action) {

    }

    @Override
    public void onTouchDown(int x, int y, int pointerid) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointerid) {

    }

    @Override
    public void onHide() {

    }


    /**
     * Every frame while the list is set, this polls each bundle. A bundle that is neither
     * preloaded nor preloading is preloaded again. The first such failure closes both dialogs and
     * shows the no-internet dialog once.
     */
    @Override
    public void onFrameUpdate() {
        try {
            barSpeed *= 1.1f;

            if (downloadList != null) {
                if (!failureReported) {
                    // The show request is posted again on every frame until a failure is reported.
                    ViewDownloader.showProgressDialog();
                }
                boolean areAllFilesDownloaded = true;
                int downloadCount = 0;
                for (int i = 0; i < downloadList.size(); i++) {
                    if (!AssetsBundleManager.isPreloaded(downloadList.get(i))) {
                        if (!AssetsBundleManager.isPreloading(downloadList.get(i))) {
                            if (!failureReported) {
                                System.out.println("TestingABM download fully issue " + downloadList.get(i));
                                dismissProgressDialog();
                                ExtensionGDX.dialogBox.dismissDialog();
                                showNoInternetDialog();
                                failureReported = true;
                            }
                            AssetsBundleManager.preload(downloadList.get(i), true, true);
                        }
                        // A failed bundle also keeps this false, so the level switch below waits
                        // until its repeated preload completes.
                        areAllFilesDownloaded = false;
                    } else {
                        downloadCount++;
                    }
                }

                if (PlatformService.isAndroid()) {
                    // Copied into an effectively final local so that the anonymous Runnable can
                    // capture it.
                    int finalDownloadCount = downloadCount;
                    PlatformService.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The percentage shown is the count times the per-file share,
                            // truncated: 3 of 4 bundles give 3 × 25 = 75.
                            AndroidProgressDialogBox.getInstance().setProgress((int) (finalDownloadCount * getPercentPerFile(ViewDownloader.this)));
                        }
                    });
                }

                if (areAllFilesDownloaded) {
                    System.out.println("TestingABM areAllFilesDownloaded");
                    dismissProgressDialog();
                    // Hands control to the level id held in GameManager.requestedViewId.
                    Game.setCurrentLevelId(GameManager.requestedViewId);
                }
            }
        } catch (Exception e) {
            if (Game.isVerboseLogging) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static accessor the Runnable in onFrameUpdate uses to read the share from this view.
     */
    public static float getPercentPerFile(ViewDownloader viewDownloader) {
        return viewDownloader.percentPerFile;
    }

    @Override
    public void onNotification(int notificationID, String data) {

    }

    @Override
    public void onExternalCommand(int command, int data, String[] aData) {

    }

    /**
     * Acts only on Android and posts the call to the UI thread; on other platforms nothing is
     * shown.
     */
    public static void showProgressDialog() {
        if (PlatformService.isAndroid()) {
            PlatformService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AndroidProgressDialogBox.getInstance().show();
                }
            });
        }
    }

    /**
     * Like showProgressDialog, this acts only on Android and runs on the UI thread.
     */
    public static void dismissProgressDialog() {
        if (PlatformService.isAndroid()) {
            PlatformService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AndroidProgressDialogBox.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * Uses the shared ExtensionGDX dialog box with a single Ok button; onFrameUpdate closes the
     * other dialogs before calling this.
     */
    public static void showNoInternetDialog() {
        ExtensionGDX.dialogBox.showDialog("No Internet Connection", "Please check your internet connection and try again later. ", true,
                new DialogBoxButtonInfo("Ok"));
    }

    public final void drawCenteredText(PolygonSpriteBatch spriteBatch, String text, float x, float y, GameFont font, float scale) {
        // Centres the text by subtracting half the scaled width and height from the anchor, and
        // draws it in opaque white: text 200 wide at x 400 and scale 1 starts at 300.
        font.drawColored(text, spriteBatch, x - (font.getWidth(text) / 2) * scale, y - (font.getHeight() / 2) * scale, 255, 255, 255, 255, scale);
    }

    @Override
    public void deallocate() {
        // Clearing the static list first stops onFrameUpdate from polling bundles or switching
        // levels after this view is released.
        downloadList = null;
        clearSubViews();
        GameView.reset();

    }

    @Override
    public void clearSubViews() {
        // Returns at once while a clear is running, so a nested call cannot dispose the same
        // resources twice.
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        if (this.barPosition != null) {
            this.barPosition.dispose();
        }
        // Each reference is set to null after disposal, so a later call skips it through the null
        // checks.
        this.barPosition = null;
        if (this.titlePosition != null) {
            this.titlePosition.dispose();
        }
        this.titlePosition = null;
        if (this.loadingFrameFill != null) {
            this.loadingFrameFill.dispose();
        }
        this.loadingFrameFill = null;
        if (this.backgroundBitmap != null) {
            this.backgroundBitmap.dispose();
        }
        this.backgroundBitmap = null;
        if (this.planeBitmap != null) {
            this.planeBitmap.dispose();
        }
        this.planeBitmap = null;
        if (this.leftCornerFillBitmap != null) {
            this.leftCornerFillBitmap.dispose();
        }
        this.leftCornerFillBitmap = null;
        if (this.barFrameBitmap != null) {
            this.barFrameBitmap.dispose();
        }
        this.barFrameBitmap = null;
        if (this.font != null) {
            this.font.dispose();
        }
        this.font = null;
        this.message = null;
        super.clearSubViews();
        // Reset at the end so that the view can be cleared again later.
        this.disposing = false;
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onEventStarted(String eventName) {

    }

    @Override
    public void onEventEnded(String eventName) {

    }

    @Override
    public void onPointerDown(int pointerX, int pointerY) {

    }

    @Override
    public void onPointerUp(int pointerX, int pointerY) {

    }

    @Override
    public void onPointerDragged(int pointerX, int pointerY) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch, float version) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }
}
