/*
 * Shows a popup when the device has no internet. It plays an entry animation into an idle loop and
 * offers a try-again button plus an optional remove-ads button, both found through hit boxes on
 * the skeleton. A tap starts a click animation, and onAnimationComplete acts when it ends: closing
 * the popup, going back to idle or starting a purchase. update2 prepares each showing by logging
 * an impression, pausing audio and choosing the text attachment that start() applies on every
 * call.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.OfflineLevelsManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Renderer;
import com.taltavik.riextensions.ExtensionConfig;
import com.taltavik.riextensions.admanager.AdManager;
import collision.CollisionBoxFactory;
import app.entities.SkeletonLoader;
import app.flow.GameFlow;
import app.util.PurchaseCallback;
import common.Billing;
import common.GameUtils;
import device.AppUtils;
import popups.DeviceConfig;
import collections.ObjectMap;
import analytics.Analytics;

import org.json.JSONObject;

public class ScreenNoInternet extends GameScreen
{
	public CountdownTimer retryTimer = new CountdownTimer(2.0f);
	public static final int entryId = GameUtils.getAnimId("entry");
	public static final int exitId = GameUtils.getAnimId("exit");
	public static final int idleId = GameUtils.getAnimId("idle");
	public static final int tryAgainClick1Id = GameUtils.getAnimId("tryAgainClick1");
	public static final int tryAgainClick2Id = GameUtils.getAnimId("tryAgainClick2");
	public static final int noAdClickId = GameUtils.getAnimId("noAdClick");

	public Renderer view;
	public CollisionBoxFactory hitDetector;
	public Bone tryAgainBone, noAdBone;
	public String infoText;


	public ScreenNoInternet(int screenID, ScreenManager parent)
	{
		super(screenID, parent);

		this.screenName = "ScreenNoInternet";

		// The skeleton scale comes from the quitScreenScale config entry, and is 1.0 when the
		// entry is absent.
		SkeletonLoader data = new SkeletonLoader("Images/GUI/internetDisconnect_skeleton", Float.parseFloat(GameAssets.gameConfig.getStringOr("quitScreenScale", "1.0")));

		view = new Renderer(this, data);
		hitDetector = new CollisionBoxFactory(view.skeleton);
		
		view.skeleton.setPosition(GameManager.screenWidth/2.f, GameManager.screenHeight/2.f);
		view.playAnimation(entryId, false);
		retryTimer.restart();
		AudioManager.loadButtonSounds();
		// start() uses these bones to hide the remove-ads button and recenter try-again.
		tryAgainBone = view.skeleton.findBone("tryAgain");
		noAdBone = view.skeleton.findBone("noAd");
	}

	@Override
	public void start()
	{
		// When ads are disabled, the popup plays its exit animation; the id check stops it
		// restarting on every call. When the exit animation finishes, the popup closes.
		if(AdManager.isAdsDisabled() || GameConfig.adsDisabled)
		{
			if(view.currentAnimId!=exitId)
			{
				view.playAnimation(exitId,false);
			}
		}
		view.update();
		hitDetector.update();

		String SKU = OfflineLevelsManager.removeAdsSku;
		// With no product configured (null, "NA" in any case, or empty), the noAd bone is moved
		// far offscreen and tryAgain is put at x 0.
		if (SKU == null || SKU.equalsIgnoreCase("NA") || OfflineLevelsManager.removeAdsSku.equals(""))
		{
			// Hide the no-ads button when no product is configured
			noAdBone.setPosition(-99999, 9999999);
			tryAgainBone.setX(0);
		}
		// infoText is chosen in update2.
		view.skeleton.setAttachment("text",infoText);
	}

	@Override
	public void load()
	{
	}

	@Override
	public void unload()
	{
	}

	@Override
	public void onMessage(String message)
	{
	}

	@Override
	public void onCommand(int cmd, int n, String[] sArr)
	{
	}

	@Override
	public void onKey(int k)
	{
	}

	/**
	 * Any failure while logging is swallowed.
	 */
	public final void logPopupImpression() {
		try {
			ObjectMap params = new ObjectMap();
			params.put("level", LevelManager.getCurrentLevel().getLevelNumber());
			params.put("unlockedLevel", "" + LevelManager.getMaxSelectableLevel());
			params.put("isAdBlockerDetected", "" + OfflineLevelsManager.isAdVisible());
			Analytics.logEvent("forcedInternetPopUp_impression", params, false);
		} catch (Exception e) {
		}
	}

	@Override
	public void onAnimationComplete(int animationId)
	{
		if (animationId == entryId)
		{
			view.playAnimation(idleId, true);
		}
		else if (animationId == tryAgainClick1Id)
		{
			AudioManager.resumeAll();
			OfflineLevelsManager.showMiddleAd();
			controller.closePopup();
			view.playAnimation(exitId, false);
		}
		else if (animationId == tryAgainClick2Id)
		{
			view.playAnimation(idleId, true);
		}

		else if (animationId == noAdClickId)
		{
			view.playAnimation(idleId, true);
			// Offline purchases stop at a failure dialog while the popup returns to idle.
			if(!AppUtils.isOnline())
			{
				DeviceConfig.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
				return;
			}
			// The SKU stays "remove_ads" unless the remote billing config parses as JSON and has
			// remove_ads_sku.
			String REMOVE_ADS_SKU="remove_ads";
			try
			{
				JSONObject obj= new JSONObject(GameConfig.getRemoteString(ExtensionConfig.billingConfigKey));
				REMOVE_ADS_SKU = obj.getString("remove_ads_sku");
			}
			catch (Exception ignored) {}

			Billing.purchaseProduct(REMOVE_ADS_SKU, new PurchaseCallback() {
						@Override
						public void onResult(String skuName)
						{
							// Ads are removed only when the purchase reports a result.
							GameConfig.removeAds();
						}
					}, false);
		}
		else if (animationId == exitId)
		{
			AudioManager.resumeAll();
			controller.closePopup();

		}
	}
	
	@Override
	public void update2()
	{
		// Runs each time the popup is shown: audio stays paused until a try-again success or the
		// exit animation resumes it.
		logPopupImpression();
		AudioManager.pauseAll();
		view.playAnimation(entryId, false);
		infoText = "text";
		if (OfflineLevelsManager.isAdVisible())
		{
			infoText = "text2";
		}
	}

	@Override
	public void render(PolygonSpriteBatch pb)
	{
		GameFlow.drawLevel(pb);
	}

	@Override
	public void renderOverlay(PolygonSpriteBatch pb)
	{
		// Black at alpha 100, reaching 20% past each edge: it starts at -0.2 times the screen size
		// and spans 1.4 times it.
		Bitmap.drawPixelRect(pb,-GameManager.screenWidth*0.2f,-GameManager.screenHeight*0.2f,GameManager.screenWidth*1.4f,GameManager.screenHeight*1.4f,0,0,0,100);
		
		Renderer.draw(pb, view.skeleton);
	}

	@Override
	public void onTouchDown(int pointer, int x, int y)
	{
        // A tap is ignored while its click animation is already playing. Without network,
        // try-again plays a sound and a click animation that returns to idle.
        String box = hitDetector.getBoxAt(x, y);
		if(box.equals("tryAgain_box"))
		{
			if(GameGDX.instance.platform.isNetworkAvailable()){
				if(view.currentAnimId!=tryAgainClick1Id)
					view.playAnimation(tryAgainClick1Id,false);
			}else{
				if(view.currentAnimId!=tryAgainClick2Id) {
					AudioManager.playSoundWith(152, false);
					view.playAnimation(tryAgainClick2Id, false);
				}
			}
		}
		else if(box.equals("noAd_box")){
			if(view.currentAnimId!=noAdClickId)
				view.playAnimation(noAdClickId,false);
		}
	}


	@Override
	public void onTouchUp(int pointer, int x, int y)
	{

	}

	@Override
	public void onTouchDrag(int pointer, int x, int y)
	{
	}
}
