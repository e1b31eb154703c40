/*
 * Drives the download screen from the static filesToDownload list, which setFilesToDownload must
 * fill before the view is built. The constructor asks AssetBundleManager to preload every listed
 * file and divides 100 percent among them. Each update then polls every file and pushes the
 * count-based percentage to the mobile progress dialog on the UI thread. Once all files are
 * preloaded it switches to GameManager.requestedViewId. At the first file that is neither
 * preloaded nor preloading, it swaps the dialogs for a no-internet notice and stops polling.
 * render draws only the background and the current level's name, and unload clears the list.
 */
package com.taltavik.newgameproject;

import app.bundles.AssetBundleManager;
import app.collections.GameRecorder;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialog;
import dialogs.DialogButton;
import dialogs.DialogManager;
import helpers.AppUtils;
import util.GameUtils;
import util.ObjectList;

/**
 * Screen shown while asset bundles are downloaded. Starts the downloads, reports progress
 * through the progress dialog and switches view once every file is available.
 */
public class DownloadView extends ScreenManager {

	/**
	 * Null means nothing to download: the constructor starts no preloads and update does no
	 * polling.
	 */
	public static ObjectList filesToDownload;

	public static float progress = 0.0f;

	public Bitmap backgroundBitmap;
	public Bitmap loadingFillBitmap;
	public Bitmap planeBitmap;
	public Bitmap cornerFillBitmap;
	public Bitmap barFrameBitmap;

	public String statusText;
	public SpriteFont font;

	public Point barPosition;
	public Point centerPosition;

	public int barWidth;
	public float fillSpeed;
	public float smoothingFactor = 0.01f;

	public int fileCount;
	public float percentPerFile;

	public boolean disposing = false;
	public boolean imagesLoaded;
	private boolean downloadFailed = false;

	public DownloadView() {
		super("ViewDownloader");
		screenId = 999;

		try {
			imagesLoaded = false;

			backgroundBitmap  = new Bitmap("Images/GUI/LoadingScreen/bg.png");
			loadingFillBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
			planeBitmap       = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
			cornerFillBitmap  = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
			barFrameBitmap    = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");
			font              = new SpriteFont("fonts/1/fonts");
		} catch (Exception e) {
			if (GameConfig.printStackTraceEnabled) e.printStackTrace();
		}

		centerPosition = new Point(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);
		// x is the centre minus half the frame width, plus six fill widths. y is at 80% of
		// screenHeight.
		barPosition = new Point(centerPosition.x - barFrameBitmap.getWidth() / 2.0f + (loadingFillBitmap.getWidth() * 6), GameManager.screenHeight * 0.8f);

		barWidth = barFrameBitmap.getWidth();
		progress = 0.0f;
		// Starts at a small fraction of the bar width, for example 0.2 for a 400-pixel frame, and
		// grows by 10 percent every update.
		fillSpeed = barWidth * 0.0005f;
		if (filesToDownload != null) {
			for (int i = 0; i < filesToDownload.size(); i++) {
				System.out.println("downloading... " + (String) filesToDownload.get(i));
				AssetBundleManager.tryPreload((String) filesToDownload.get(i), true, true);
			}
			fileCount = filesToDownload.size();
			// Four files give 25 percent each. An empty list gives 100/0, which is float infinity,
			// and the next update then sees all files downloaded and switches view at once.
			percentPerFile = 100.0f / fileCount;
		}
	}

	public static float getPercentPerFile(DownloadView downloadView) {
		return downloadView.percentPerFile;
	}

	public static void setFilesToDownload(ObjectList filesList) {
		filesToDownload = filesList;
	}

	public static void setProgress(float value) {
		// Truncates to a whole number before storing, so 42.7 becomes 42.0.
		progress = (int) value;
	}

	@Override
	public void update2() {
	}

	@Override
	public void update() {
		try {
			fillSpeed *= 1.1f;

			if (filesToDownload != null && !downloadFailed) {
				// Requested on every polling update. The show itself runs on the UI thread, and
				// only on mobile.
				showProgressDialog();

				boolean allDownloaded = true;
				int downloadedCount = 0;
				for (int i = 0; i < filesToDownload.size(); i++) {
					if (AssetBundleManager.isPreloaded((String) filesToDownload.get(i))) {
						downloadedCount++;
					} else {
						// A file that is neither preloaded nor still preloading counts as failed.
						// The dialogs are replaced by the no-internet dialog once, and later updates
						// stop polling.
						if (!downloadFailed && !AssetBundleManager.isPreloading((String) filesToDownload.get(i))) {
							downloadFailed = true;
							System.out.println("TestingABM download fully issue " + (String) filesToDownload.get(i));
							dismissProgressDialog();
							DialogManager.GameController.dismissDialogs();
							showNoInternetDialog();
						}
						allDownloaded = false;
					}
				}

				if (GameUtils.isMobile()) {
					// Copied into a final local because the anonymous Runnable can only capture
					// final or effectively final locals.
					final int dc = downloadedCount;
					AppUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The product is cast to int, so with three files and one done the
							// dialog shows 33 rather than 33.3.
							ProgressDialog.getInstance().setProgress((int) (dc * getPercentPerFile(DownloadView.this)));
						}
					});
				}

				// Also reached for an empty list, since the loop never clears the flag.
				if (allDownloaded) {
					System.out.println("TestingABM areAllFilesDownloaded");
					dismissProgressDialog();
					GameConfig.applyViewId(GameManager.requestedViewId);
				}
			}
		} catch (Exception e) {
			if (GameConfig.printStackTraceEnabled) e.printStackTrace();
		}
	}

	@Override
	public void paint(PolygonSpriteBatch spriteBatch, float alpha) {
	}

	@Override
	public void paint3D(ModelBatch batch) {
	}

	@Override
	public void render(PolygonSpriteBatch spriteBatch) {
		// The recorder is switched on only while the background is drawn.
		GameRecorder.setEnabled(true);

		Bitmap.drawBitmapScaled(spriteBatch, backgroundBitmap,
				GameManager.screenWidth / 2f - backgroundBitmap.getWidth() / 2f,
				GameManager.screenHeight / 2f - backgroundBitmap.getHeight() / 2f, 1.0f);

		GameRecorder.setEnabled(false);

		drawCenteredText(spriteBatch, "Downloading: " + LevelManager.getCurrentLevel().getName(),
				GameManager.screenWidth / 2,
				GameManager.screenHeight * 0.05f, font, 1);
	}

	@Override
	public void onEnter() {
	}

	@Override
	public void onKeyUp(int key, int unicode) {
	}

	@Override
	public void onKeyDown(int key, int unicode) {
	}

	@Override
	public void onTouchDown(int x, int y, int index) {
	}

	@Override
	public void onTouchUp(int x, int y, int index) {
	}

	@Override
	public void onTouchDrag(int x, int y, int index) {
	}

	@Override
	public void onBackKey(int key, String text) {
	}

	@Override
	public void onBack() {
	}

	@Override
	public void onHover(int x, int y) {
	}

	@Override
	public void onCommand(int id, int commandId, String[] args) {
	}

	public final void drawCenteredText(PolygonSpriteBatch spriteBatch, String text, float x, float y, SpriteFont font, float scale) {
		// Shifts x left by half the scaled text width and y by half the scaled line height. A
		// 200-pixel string at scale 1 and x 640 starts at 540.
		font.drawTinted(text, spriteBatch, x - (font.measureWidth(text) / 2) * scale, y - ((font.getLineHeight() / 2) * scale), 255, 255, 255, 255, scale);
	}

	@Override
	public void unload() {
		// Clearing the shared list means a later DownloadView built without a new list downloads
		// and polls nothing.
		filesToDownload = null;
		dispose();
		ScreenManager.releaseResources();
	}

	@Override
	public void dispose() {
		// The flag stops a nested call made during teardown from running the releases again. Each
		// field is released at most once because it is set to null right after its release.
		if (disposing) return;
		disposing = true;
		if (barPosition != null) barPosition.dispose();
		barPosition = null;
		if (centerPosition != null) centerPosition.dispose();
		centerPosition = null;
		if (loadingFillBitmap != null) loadingFillBitmap.dispose();
		loadingFillBitmap = null;
		if (backgroundBitmap != null) backgroundBitmap.dispose();
		backgroundBitmap = null;
		if (planeBitmap != null) planeBitmap.dispose();
		planeBitmap = null;
		if (cornerFillBitmap != null) cornerFillBitmap.dispose();
		cornerFillBitmap = null;
		if (barFrameBitmap != null) barFrameBitmap.dispose();
		barFrameBitmap = null;
		if (font != null) font.dispose();
		font = null;
		statusText = null;
		super.dispose();
		disposing = false;
	}

	public static void dismissProgressDialog() {
		if (GameUtils.isMobile()) {
			AppUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ProgressDialog.getInstance().dismiss();
				}
			});
		}
	}

	public static void showProgressDialog() {
		// Like the other dialog helpers, this does nothing off mobile and posts the dialog call to
		// the UI thread rather than running it on the caller's thread.
		if (GameUtils.isMobile()) {
			AppUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ProgressDialog.getInstance().show();
				}
			});
		}
	}

	public static void showNoInternetDialog() {
		DialogButton okButton = new DialogButton("Ok");
		DialogManager.GameController.showDialog("No Internet Connection", "Please check your internet connection and try again later. ", true, okButton);
	}

	@Override
	public void onMessage(String s) {
	}

	@Override
	public void onMessageReceived(String s) {
	}
}
