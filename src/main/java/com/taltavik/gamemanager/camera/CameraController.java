/*
 * Holds one static camera for the loaded level. While the map loads, camera nodes and zones are
 * registered. Then load gives each zone to its parent nodes, activates the first node and marks
 * the level loaded. Each frame, updateCamera hands the camera between nodes by whether the player
 * is inside them and calls the active node's update. It then derives the map offset and zoom from
 * cameraRect, adds any running shake and records the result. dispose and reset clear the shared
 * fields between levels, and debug keys drive the zoom and the overlays that render and
 * renderOverlay draw.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.debug.DebugConfig;
import com.taltavik.debug.Debug;
import com.taltavik.debug.Debug;
import com.taltavik.debug.Debug;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.newgameproject.views.GamePlayInfo;
import app.level.MapZone;
import app.level.TeleportNode;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public abstract class CameraController
{

	/**
	 * The debug key currently held, or -1 for none; handleKey sets it, updateZoom reads it each
	 * frame, and releaseKey clears it only when that same key is released.
	 */
	public static int pendingKey = -1;
	public static boolean showRectOverlay;
	/**
	 * Outline thickness for debug rects, recomputed in updateZoom as 2 divided by the zoom,
	 * truncated: zoom 0.5 gives 4, zoom 1 gives 2, and any zoom above 2 gives 0.
	 */
	public static float lineWidth;
	public static boolean showDebug;
	public static ArrayList updatables;
	public static ArrayList nodeList;
	/**
	 * World rectangle the camera shows; every getter below reads it, so none may be called while
	 * it is null.
	 */
	public static Rect cameraRect;
	/**
	 * Copy of cameraRect taken each frame after node switching but before the active node updates.
	 */
	public static Rect savedCameraRect;
	public static PolygonMap levelView;
	public static MapView mapView;
	public static Rect screenRect;
	public static MapView minimap;
	public static CamNode activeNode;
	/**
	 * Entity whose position decides which node holds the camera; CameraAutoScroll registers itself
	 * here, and updateUpdatables overwrites it with GamePlayInfo.getPlayer().
	 */
	public static GameEntity player;
	public static DictionaryKeyValue zoneMap;

	public static boolean levelLoaded;
	public static boolean atPortal;
	public static boolean freeCam;
	public static DictionaryKeyValue nodesByName;
	public static boolean scalingEnabled;
	/**
	 * Set by lockCamera and cleared by unlockCamera and by a successful load; while set,
	 * updateCamera stops right after copying the offsets, and CameraAutoScroll stops moving.
	 */
	public static boolean cameraFrozen;

	public static void unlockCamera()
	{
		cameraFrozen = false;
	}

	/**
	 * Snaps the camera to view at once and derives the scale from its width. Example: screenWidth
	 * 800 and a 400-wide view give scale 2.0. It does nothing while Analytics.active is set.
	 */
	public static void fitCameraTo(Rect view)
	{
		if (AnalyticsManager.active)
			return;
		cameraRect.set(view);
		savedCameraRect.set(view);
		minimap.scale = GameManager.screenWidth / view.getWidth();
		activeNode.scale = minimap.scale;

		// Centres the offset on the view. Example: left 100, width 400 and screenWidth 800 give 100
		// + 200 - 400 = -100.
		levelView.mapOffset.x = (int) (view.getX() + view.getWidth() / 2 - (GameManager.screenWidth / 2));
		levelView.mapOffset.y = (int) (view.getY() + view.getHeight() / 2 - (GameManager.screenHeight / 2));

		// Repeats the screenWidth-over-width ratio given to minimap.scale, here as the screen
		// zoom; the offsets above are truncated to int but the zoom keeps its fraction.
		float scale = (float) (GameManager.screenWidth) / (view.getWidth());
		GameManager.screen.setZoom(scale);
	}

	public static void dispose()
	{
		// Disposes the nodes, views and rects and nulls their fields so the next load starts
		// empty; each step checks for null first, so a second call finds nothing left to dispose.
		if (nodesByName != null)
		{
			Iterator keysIter = nodesByName.keys();

			while (keysIter.hasNext())
			if (nodesByName.get(keysIter.next()) != null)
				((CamNode)nodesByName.get(keysIter.next())).dispose();
			nodesByName.clear();
		}

		nodesByName = null;

		if (levelView != null)
			levelView.unload();
		levelView = null;

		if (mapView != null)
			mapView.dispose();
		mapView = null;

		if (minimap != null)
			minimap.dispose();
		minimap = null;

		if (activeNode != null)
			activeNode.dispose();
		activeNode = null;

		if (cameraRect != null)
			cameraRect.dispose();
		cameraRect = null;

		if (savedCameraRect != null)
			savedCameraRect.dispose();
		savedCameraRect = null;

		if (player != null)
			player._deallocateClass();
		player = null;

		if (nodeList != null)
		{
			for (int i = 0; i < nodeList.size(); i++)
			{
				if (nodeList.get(i) != null)
					((CamNode)nodeList.get(i)).dispose();
			}
			nodeList.clear();
		}

		nodeList = null;
		zoneMap = null;
	}

	public static void reset()
	{
		// Only drops references without disposing anything; unlike dispose it keeps cameraRect,
		// savedCameraRect and screenRect.
		updatables = null;
		nodesByName = null;
		levelView = null;
		mapView = null;
		minimap = null;
		activeNode = null;
		if (player != null) player.deallocateEntity();
		player = null;
		nodeList = null;
		zoneMap = null;
	}

	/**
	 * The list is created on first use; nothing checks for duplicates, so a listener added twice
	 * is called twice per updateUpdatables.
	 */
	public static void addUpdatable(CameraEventListerner u)
	{
		if (updatables == null)
			updatables = new ArrayList();

		updatables.add(u);
	}

	public static CamNode createNode(float pos[], DictionaryKeyValue properties)
	{
		if (nodeList == null)
			nodeList = new ArrayList();

		String name = (String)properties.get("name");
		// The "attributes" property is split at ';' and each piece is parsed around '=' into the
		// node's info map.
		String[] instructions = Utility.splitBy((String)properties.get("attributes"), ";");
		DictionaryKeyValue infoMap = Utility.parseKeyValues(instructions, "=");

		CamNode went = new CamNode(name, new Point(pos[0], pos[1], pos[2]), properties, infoMap);

		nodeList.add(went);

		if (nodesByName == null)
			nodesByName = new DictionaryKeyValue();

		// The node goes into both nodeList, which load and the tracking methods scan in order, and
		// nodesByName, which zones and exit nodes look up.
		nodesByName.put(name, went);

		// Only createExitNode acts on belongsTo; a plain node carrying it just logs this error and
		// is still added.
		if (infoMap.containsKey("belongsTo"))
			Debug.error("Only teleport node can become exit node. " + went.name + " is not a teleportnode");

		return went;
	}
	public static void removeNode(CamNode mapNode)
	{
		Debug.log("Removing CamNode : " + mapNode.name);
		// Removes the node from nodeList only, so nodesByName still returns it to setExitNode and
		// assignZone.
		nodeList.remove(mapNode);
	}

	/**
	 * Zones are assigned first, so addZone must have run at least once, because assignAllZones
	 * reads zoneMap with no null check, and the parent nodes must already be in nodesByName.
	 */
	public static void load(PolygonMap view, boolean removeEntity)
	{
		assignAllZones();
		levelView = view;

		freeCam = false;
		showRectOverlay = false;
		screenRect = new Rect();

		try
		{
			// The first node created becomes active; any exception here, such as nodeList still
			// being null, falls through to the fallback below.
			activeNode = (CamNode)nodeList.get(0);
			activeNode.activate(null);
			savedCameraRect = cameraRect.clone();
		}
		catch (Exception e)
		{
			Debug.log("CAUGHT EXCEPTION");
			if (Game.isVerboseLogging)
			{
				e.printStackTrace();
			}
			// With levelLoaded false, updateCamera follows the player with a screen-sized rect
			// instead of using nodes.
			levelLoaded = false;
			// fallback camera when the level has no usable camera nodes
			cameraRect = new Rect(view.mapOffset.x, view.mapOffset.y, 800.0f, 480.0f);
			return;
		}
		// Reached only once a node has activated, so a fallback load leaves cameraFrozen as it
		// was.
		cameraFrozen = false;

		levelLoaded = true;

		// Set only once, by the first load that succeeds; later loads keep that position.
		if (PolygonMap.defaultPosition == null)
			PolygonMap.defaultPosition = new Point(getCameraX(), getCameraY());
	}

	public static void showMessageAt(int xOrY, int align, String message)
	{
		GameManager.screen.onNamedEvent(xOrY, align, message);
	}

	public static void showMessage(int align, String message)
	{
		showMessageAt(align, 1, message);
	}

	public static void showFloatingValue(int val, float xOriginX, int xOriginY)
	{
		showFloatingValueAt(val, xOriginX, xOriginY, false);
	}

	public static void showFloatingValueAt(int val, float xOriginX, int xOriginY, boolean amHidden)
	{
		GameManager.screen.onGameEvent(val, xOriginX, xOriginY);
	}

	/**
	 * Y is the rect's top, so the Y and top getters agree; the centre is the midpoint of the
	 * edges, for example left 100 and right 900 give 500.
	 */
	public static float getCameraRight() { return getCameraX() + getCameraWidth(); }
	public static float getCameraLeft() { return getCameraX(); }
	public static float getCameraX() { return cameraRect.left; }
	public static float getCameraWidth() { return cameraRect.getWidth(); }
	public static float getCameraHeight() { return cameraRect.getHeight(); }
	public static float getCameraTop() { return cameraRect.top; }
	public static float getCameraBottom() { return cameraRect.bottom; }
	public static float getCameraCenterX() { return ((cameraRect.left + cameraRect.right) / 2.0f); }
	public static float getCameraCenterY() { return ((cameraRect.top + cameraRect.bottom) / 2.0f); }
	public static float getCameraY() { return cameraRect.top; }

	public static void lockCamera()
	{
		cameraFrozen = true;
	}

	public static void updateCamera()
	{
		if (levelView == null) return;
		// secondaryOffset keeps the offset from before this frame's update, and it is copied even
		// while the camera is frozen.
		levelView.secondaryOffset.x = levelView.mapOffset.x;
		levelView.secondaryOffset.y = levelView.mapOffset.y;
		if (Debug.debugEnabled)
			DebugConfig.watch("cam scale", GameManager.screen.getZoom());
		if (cameraFrozen)
			return;

		updateZoom();

		// atPortal is true only for player IDs 100 and 1010, and it is never true in free cam or
		// without a player.
		if (!freeCam)
			atPortal = player == null?false:player.ID == 100 || player.ID == 1010;
		else
			atPortal = false;

		if (levelLoaded && !Debug.suspended)
		{
			// Free cam uses the early variant, which lets other nodes take over even while the
			// player is still inside the active node.
			if (!freeCam)
				updateNodeTracking();
			else
				updateNodeTrackingEarly();

			savedCameraRect.set(cameraRect);
			activeNode.update();

			if (!showRectOverlay)
			{
				// The offset and zoom are written unless PlatformService and the analytics flag
				// are both active.
				if (!PlatformService.isActive() || !AnalyticsManager.active)
				{
					// This is the same centring as fitCameraTo but without truncation: x 100,
					// width 400 and screenWidth 800 give 100 + 200 - 400 = -100.
					levelView.mapOffset.x = cameraRect.getX() + cameraRect.getWidth() / 2 - (GameManager.screenWidth / 2);
					levelView.mapOffset.y = cameraRect.getY() + cameraRect.getHeight() / 2 - (GameManager.screenHeight / 2);

					float scale = GameManager.screenWidth / cameraRect.getWidth();
					GameManager.screen.setZoom(scale);
				}
			} else {
				// With the overlay on, the view centres on the player and the zoom is left to the
				// debug keys, so the camera rect's outline shows around the view.
				levelView.mapOffset.x = player.position.x - (GameManager.screenWidth / 2);
				levelView.mapOffset.y = player.position.y - (GameManager.screenHeight / 2);
			}
		} else
		{
			// With no loaded level, follow the player with a rect the size of screenWidth by
			// screenHeight. The player sits 85% of the way down rather than centred.
			if (player == null)
				player = GamePlayInfo.getPlayer();
			// Example: a player at (1000, 600) on an 800 by 480 screen gives an offset of (1000 -
			// 400, 600 - 408) = (600, 192).
			PolygonMap.getInstance().mapOffset.x = (player.position.x - (GameManager.screenWidth * 0.5f));
			PolygonMap.getInstance().mapOffset.y = (player.position.y - (GameManager.screenHeight * 0.85f));

			cameraRect = new Rect(PolygonMap.getInstance().mapOffset.x, PolygonMap.getInstance().mapOffset.y, GameManager.screenWidth, GameManager.screenHeight);
		}

		// The shake runs after every offset write so nothing overwrites it; it moves only
		// mapOffset, so cameraRect and the recorded values leave it out.
		applyShake();
		RIGamePlayRecorder.recordCamera(getCameraX(), getCameraY(), GameManager.screen.getZoom(), getCameraWidth(), getCameraHeight());
	}

	public static void updateZoom()
	{
	    if (!showDebug)
            showRectOverlay = false;
		lineWidth = (int)(2.0f / GameManager.screen.getZoom());
		// Keys 108 and 107 change the zoom by 1% each frame they are held, and this compounds: 100
		// frames of 108 give about 1.01^100 ≈ 2.7 times. Both turn the overlay on, which lasts
		// only while showDebug is set, because the check above clears it otherwise.
		if (pendingKey != -1 && Debug.debugEnabled)
		{

			float scale = GameManager.screen.getZoom();
			// debug zoom keys
			if (pendingKey == 108)
			{
				showRectOverlay = true;
				GameManager.screen.setZoom(scale * 1.01f);
			} else
			if (pendingKey == 107)
			{
				showRectOverlay = true;
				GameManager.screen.setZoom(scale * 0.99f);
			}
		}
	}

	/**
	 * This only acts when Debug.debugEnabled is set. Any key other than 104 and 105 is stored
	 * as pendingKey for updateZoom.
	 */
	public static void handleKey(int key)
	{
		if (Debug.debugEnabled)
		{
			// debug key codes: 104 toggles debug view, 105 toggles the camera rect overlay
			switch (key)
			{
				case 104:
					showDebug = !showDebug;
					break;
				case 105:
					// Key 105 also turns showDebug on, so updateZoom does not clear the overlay on
					// the next frame.
					showDebug = true;
					showRectOverlay = !showRectOverlay;
					break;
				default:
					pendingKey  = key;
					break;
			}
		}
	}

	public static void releaseKey(int key)
	{
		// Releasing any other key leaves the held key in place.
		if (key == pendingKey)
			pendingKey = -1;
	}

	/**
	 * Turns scaling off and reloads against the shared PolygonMap instance, which reactivates the
	 * first entry of nodeList, then drops nodesByName; nodeList itself is kept.
	 */
	public static void unload(boolean removeEntity)
	{
		setScaling(false);
		load(PolygonMap.getInstance(), removeEntity);
		if (nodesByName != null)
		{
			nodesByName.clear();
			nodesByName = null;
		}
	}

	public static void render(PolygonSpriteBatch myPSB, Point cameraPosition)
	{

		// Before a level is loaded only the camera outline can be drawn; node debug shapes need a
		// loaded level.
		if (!levelLoaded)
		{
			if (showRectOverlay)
			{
				// The rect is moved into screen space by subtracting cameraPosition and outlined
				// in blue at lineWidth.
				Bitmap.drawRectFloat(myPSB, cameraRect.getX() - cameraPosition.x, cameraRect.getY() - cameraPosition.y, cameraRect.getWidth(), cameraRect.getHeight(), 0, 0, 255, 255, (int)lineWidth);
			}
			return;
		}
		if (showDebug && nodeList != null)
		{
			for (int i = 0; i < nodeList.size(); i++)
				((CamNode)nodeList.get(i)).drawDebug(myPSB, cameraPosition);
		}
		if (showRectOverlay && cameraRect != null)
			Bitmap.drawRectFloat(myPSB, cameraRect.getX() - cameraPosition.x, cameraRect.getY() - cameraPosition.y, cameraRect.getWidth(), cameraRect.getHeight(), 0, 0, 255, 255, (int)lineWidth);
	}

	/**
	 * While the player stays inside the active node, that node is kept and no other node is
	 * checked. Otherwise the active node leaves if flagged, and every node the player is inside,
	 * in nodeList order, gets takeOverFrom with the current active node. This needs player to be
	 * non-null.
	 */
	public static void updateNodeTracking()
	{
		if (nodeList == null)
			return;

		if (activeNode.isPlayerInside(cameraRect, player.position))
		{
			activeNode.stay();
			return;
		}
		if (activeNode.leaving)
			activeNode.leave();

		for (int i = 0; i < nodeList.size(); i++)
		{
			CamNode next = (CamNode)nodeList.get(i);

			if (next.isPlayerInside(cameraRect, player.position))
				next.takeOverFrom(activeNode);
		}
	}

	/**
	 * Has the same steps as updateNodeTracking, but with no early return, so the leave check and
	 * the scan run even while the player is inside the active node.
	 */
	public static void updateNodeTrackingEarly()
	{
		if (nodeList == null)
			return;

		if (activeNode.isPlayerInside(cameraRect, player.position))
			activeNode.stay();
		
		if (activeNode.leaving)
			activeNode.leave();

		for (int i = 0; i < nodeList.size(); i++)
		{
			CamNode next = (CamNode)nodeList.get(i);
			if (next.isPlayerInside(cameraRect, player.position))
				next.takeOverFrom(activeNode);
		}
	}


	public static void updateUpdatables()
	{
		// The player is refreshed before the listeners run, which replaces any player set through
		// setPlayer, such as CameraAutoScroll.
		player = GamePlayInfo.getPlayer();
		for (int i = 0; updatables != null && i < updatables.size(); i++)
			((CameraEventListerner)updatables.get(i)).updateFollowCamera();


	}

	public static boolean isReady()	{ return levelLoaded && cameraRect != null; }

	public static void setActiveNode(CamNode node)
	{
		activeNode = node;
	}

	/**
	 * A linear scan that ignores case and returns the first match in nodeList, or null; it needs
	 * nodeList to be non-null.
	 */
	public static CamNode findNode(String nodeName)
	{
		for (int i = 0; i < nodeList.size(); i++)
		{
			if (nodeName.equalsIgnoreCase(((CamNode)nodeList.get(i)).name))
			{
				return (CamNode)nodeList.get(i);
			}
		}
		return null;
	}

	public static void renderOverlay(PolygonSpriteBatch myPSB)
	{
		// A node of type 9993 draws its overlay even with debug off.
		if (activeNode != null && activeNode.type == 9993) activeNode.drawOverlay(myPSB);
		if (!showDebug)
			return;

		// Shows the inverse of the zoom, so zoom 2 prints 0.5.
		Bitmap.drawString(myPSB,  "Current Scale:" + (1.0f / GameManager.screen.getZoom()), 0, 450, 66, 133, 244, 255);

		if (activeNode != null)
			activeNode.drawOverlay(myPSB);

		if (minimap != null)
		{
			// A grey backdrop goes behind the minimap, which is drawn at the screen's top-left.
			Bitmap.drawPixelAt(myPSB, 0, 0, 200, 150, 195, 195, 195, 200);
			minimap.draw(myPSB, new Point(0, 0), new Point(0, 0), 211, 0, 234, 200);
		}
	}

	/**
	 * Copies cameraRect into r; copyCameraRect, fillCameraRect and getBounds below do exactly
	 * this.
	 */
	public static void applyTo(Rect r)
	{
		r.set(cameraRect);
	}

	public static void setPlayer(GameEntity p)
	{
		player = p;
	}

	/**
	 * The named node must exist in nodesByName; if it already has an exit node, an error is logged
	 * and the new exit node still replaces it.
	 */
	public static void setExitNode(String nodeName, ExitNode exittingNode)
	{
		CamNode nodeToUse = (CamNode)nodesByName.get(nodeName);

		if (nodeToUse.view.exitNode != null)
			Debug.error(nodeToUse.name + " already has exit node (" + nodeToUse.view.exitNode.name + ") assigned. Cannot assign " + exittingNode.name);
		nodeToUse.view.exitNode = exittingNode;
		Debug.log(exittingNode.name + " assigned to " + nodeToUse.name + " as exit node");
	}

	/**
	 * Takes the same steps as createNode except the belongsTo check, so teleport nodes may carry
	 * that attribute.
	 */
	public static CamNode createTeleportNode(float[] pos, DictionaryKeyValue properties)
	{
		if (nodeList == null)
			nodeList = new ArrayList();
		String name = (String)properties.get("name");
		String[] instructions = Utility.splitBy((String)properties.get("attributes"), ";");
		DictionaryKeyValue infoMap = Utility.parseKeyValues(instructions, "=");
		TeleportNode went = new TeleportNode(name, new Point(pos[0], pos[1], pos[2]), properties, infoMap);

		nodeList.add(went);

		if (nodesByName == null)
			nodesByName = new DictionaryKeyValue();

		nodesByName.put(name, went);

		return went;
	}

	public static ExitNode createExitNode(float[] pos, DictionaryKeyValue properties)
	{
		if (nodeList == null)
			nodeList = new ArrayList();
		String name = (String)properties.get("name");
		String[] instructions = Utility.splitBy((String)properties.get("attributes"), ";");
		DictionaryKeyValue infoMap = Utility.parseKeyValues(instructions, "=");
		ExitNode went = new ExitNode(name, new Point(pos[0], pos[1], pos[2]), properties, infoMap);

		nodeList.add(went);

		if (nodesByName == null)
			nodesByName = new DictionaryKeyValue();

		nodesByName.put(name, went);

		// The exit node attaches at once, so the node it belongs to must have been created earlier
		// in the map.
		if (infoMap.containsKey("belongsTo"))
			setExitNode((String)infoMap.get("belongsTo"), went);
		return went;
	}

	/**
	 * Scales the rect to screenRect's width: a screenRect 800 wide and a rect 400 wide give
	 * scaleBy(2). It does nothing while scaling is off.
	 */
	public static void scaleRect(Rect touchedRect)
	{
		if (!isScalingEnabled())
			return;
		touchedRect.scaleBy(screenRect.getWidth() / touchedRect.getWidth());
	}

	public static boolean isScalingEnabled()
	{
		return scalingEnabled;
	}

	/**
	 * Enabling snapshots the current cameraRect into screenRect, which later camera moves do not
	 * change until scaling is enabled again; screenRect exists only after load.
	 */
	public static void setScaling(boolean enabled)
	{
		scalingEnabled = enabled;
		if (scalingEnabled)
			applyTo(screenRect);
	}

	/**
	 * Each parent named in belongsTo gets the zone's top-left as position and screenWidth over zone
	 * width as scale. Example: a 1600-wide zone with 800 gives 0.5. A node that already has a
	 * position logs an error and is overwritten.
	 */
	public static void assignZone(MapZone mapZone)
	{
		String parentNames[] = mapZone.parentNames;
		String zoneName = mapZone.name;

		for(String pName : parentNames)
		{
			CamNode parentNode = (CamNode)nodesByName.get(pName);
			if(parentNode == null)
			{
				Debug.error("Unable to find parentNode for " + zoneName);
				continue;
			}
			// Only left, top and right are used, each truncated to int; the scale comes from the
			// zone width alone, and the height is ignored.
			int cameraX = (int)mapZone.left;
			int cameraY = (int)mapZone.top;
			int worldX = (int)mapZone.right;
			float scale = (float)GameManager.screenWidth/(worldX - cameraX);
			parentNode.view.scale = scale;
			if(parentNode.view.position != null) Debug.error(parentNode.name + " already has it's Rect assigned. Cannot assign " + zoneName);
			Debug.log(zoneName +"Assigned to "+parentNode.name);

			// Depth comes from the zone's origin, while x and y come from its top-left.
			parentNode.view.position = new Point(cameraX, cameraY, mapZone.origin.z);
		}
	}

	public static void assignAllZones()
	{
		// Zones are assigned in the order the keys iterate; zoneMap must not be null.
		Iterator oi = zoneMap.keys();
		while(oi.hasNext())
		{
			MapZone zone = (MapZone)zoneMap.get(oi.next());
			assignZone(zone);
		}
	}

	public static void addZone(float[] pos, DictionaryKeyValue properties)
	{
		if (zoneMap == null)
			zoneMap = new DictionaryKeyValue();
		MapZone zone = new MapZone(pos, properties);
		zoneMap.put(zone.name, zone);
	}

	public static CamNode getActiveNode()
	{
		return activeNode;
	}

	/**
	 * Absolute times in milliseconds that bound the current shake.
	 */
	private static long shakeStart, shakeEnd;
	private static float shakeMagnitude;
	private static int shakeDirection = 1;

	/**
	 * Shakes the view up and down: after delayMs, for durationMs, with an amplitude falling from
	 * magnitude to 0.
	 */
	public static void shake(int delayMs, float magnitude, int durationMs)
	{
		// A new shake replaces any shake in progress; shakeDirection keeps its last value.
		shakeStart = PlatformService.currentTimeMillis() + delayMs;
		shakeEnd = shakeStart + durationMs;
		shakeMagnitude = magnitude;
	}

	/** A short shake started by a Spine event; direction 1 or -1 picks the first way it moves. */
	public static void spineShake(float magnitude, int direction, String debugInfo)
	{
		shakeDirection = direction;
		shake(0, magnitude, 300);
		if (debugInfo != null) Debug.log("spineShake " + debugInfo);
	}

	/** Adds the running shake to the map offset. */
	private static void applyShake()
	{
		long now = PlatformService.currentTimeMillis();
		if (now < shakeStart || now >= shakeEnd)
			return;
		// The sign flips on every frame that falls in the window, so the offset jitters up and
		// down, and the amplitude falls in a straight line. Example: magnitude 10 over 300 ms
		// moves the offset by 5 at 150 ms.
		shakeDirection = -shakeDirection;
		levelView.mapOffset.y += shakeDirection * shakeMagnitude * (1 - (float) (now - shakeStart) / (shakeEnd - shakeStart));
	}

	public static boolean isLocked() { return cameraFrozen; }
	/**
	 * Aliases: the first three copy cameraRect into r, and applyZoom scales r to screenRect's
	 * width.
	 */
	public static void copyCameraRect(Rect r) { applyTo(r); }
	public static void fillCameraRect(Rect r) { applyTo(r); }
	public static void getBounds(Rect r) { applyTo(r); }
	public static void applyZoom(Rect r) { scaleRect(r); }

	/**
	 * Aliases of the camera's left edge; the groups below alias the top, right, bottom, width,
	 * height and centre in the same way.
	 */
	public static float getLeft() { return getCameraLeft(); }
	public static float getX() { return getCameraLeft(); }
	public static float getPositionX() { return getCameraLeft(); }
	public static float getLeftX() { return getCameraLeft(); }
	public static float getMinX() { return getCameraLeft(); }
	public static float getLeftEdge() { return getCameraLeft(); }
	public static float getTop() { return getCameraTop(); }
	public static float getY() { return getCameraTop(); }
	public static float getTopY() { return getCameraTop(); }
	public static float getMinY() { return getCameraTop(); }
	public static float getTopEdge() { return getCameraTop(); }
	public static float getViewY() { return getCameraTop(); }
	public static float getPosY() { return getCameraTop(); }
	public static float getRight() { return getCameraRight(); }
	public static float getMaxX() { return getCameraRight(); }
	public static float getRightEdge() { return getCameraRight(); }
	public static float getBottom() { return getCameraBottom(); }
	public static float getBottomY() { return getCameraBottom(); }
	public static float getMaxY() { return getCameraBottom(); }
	public static float getBottomEdge() { return getCameraBottom(); }
	public static float getWidth() { return getCameraWidth(); }
	public static float getViewWidth() { return getCameraWidth(); }
	public static float getHeight() { return getCameraHeight(); }
	public static float getViewHeight() { return getCameraHeight(); }
	public static float getCenterX() { return getCameraCenterX(); }
	public static float getCenterY() { return getCameraCenterY(); }
}
