/*
 * Models one café table: it places itself on a spawn bone, seats customers or groups on named seat
 * bones, takes and shows their food orders in an animated order bubble, and serves dishes from the
 * player's hands or from an assistant. Every constructed table joins the static allTables list,
 * which findFreeTable, hasOtherTableWithSeats and isPointOnAnyTable scan and which the scale-down
 * callback drains. The usual order of calls is seatCustomer, then takeOrders (via
 * onExternalEvent), then serveCompletedOrders or serveFromAssistant, then onCustomerLeft, then
 * releaseTable. Each frame, update moves the table to its bone, rescales the skeletons and
 * rebuilds the orderByBone map that paintOrders reads. The timerSkeleton's current animation acts
 * as the bubble's state, and animationStateComplete advances it from enter to idle and from exit
 * to finish idle.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.CoinBurst;
import com.taltavik.newgameproject.CongratulationsVFX;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerAssistant;
import com.taltavik.newgameproject.player.PowerUp;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A GameObject whose position tracks spawnBone every frame, with a table skeleton, an optional
 * spawner skeleton for the scale-up and scale-down animations, an order-bubble skeleton and up to
 * two chair skeletons.
 */
public class CafeTable extends GameObject {

	/**
	 * Shared lookups keyed by table name, created together with allTables by the first table's
	 * registerTable; setupTableType reads them, falling back to (1,1) and (0,40) when a name is
	 * absent.
	 */
	public static DictionaryKeyValue tableScales;
	public static DictionaryKeyValue tableOffsets;

	/**
	 * Added to the food bubble bone's world y when updateSpeechBubble places the order bubble.
	 */
	public int yOffset;
	public boolean isBossTable;
	/**
	 * True while the spawner skeleton is playing a scale animation; onClick ignores taps then, and
	 * update ticks tableSkeleton only while it is set.
	 */
	public boolean isBusy;
	/**
	 * Played on tableSkeleton by startDespawn; when animationStateComplete sees it finish, the
	 * table removes itself from allTables.
	 */
	public static int scaleDownAnim = PlatformService.getAnimationId("scaleDown");
	/**
	 * Horizontal push, in world units, away from the table's x for customer seat positions and
	 * decorations: a seat bone right of the table returns its x plus 15, one on the left its x
	 * minus 15.
	 */
	public static int seatOffsetX = 15;
	/**
	 * computeTargetPoint puts the player's stand spots 50 units outward on x from playerBone and
	 * playerBone2 and 50 units up in y from them.
	 */
	public static int offsetX = 50;
	public static int offsetY = 50;

	// order bubble animations
	public static final int doubleTableAnim = PlatformService.getAnimationId("doubleTable");
	/**
	 * Enter and exit animations come in six variants chosen by countOrders; counts outside 1 to 6
	 * select none in startOrderAnim and playExitAnim.
	 */
	public static final int orderEnter1Anim = PlatformService.getAnimationId("order_enter_1");
	public static final int orderEnter3Anim = PlatformService.getAnimationId("order_enter_3");
	public static final int orderEnter4Anim = PlatformService.getAnimationId("order_enter_4");
	public static final int orderEnter2Anim = PlatformService.getAnimationId("order_enter_2");
	public static final int orderEnter5Anim = PlatformService.getAnimationId("order_enter_5");
	public static final int orderEnter6Anim = PlatformService.getAnimationId("order_enter_6");

	/**
	 * isExitAnim recognises exactly these six ids; when any of them finishes,
	 * animationStateComplete switches the bubble to finishIdle1Anim.
	 */
	public static final int orderExit1Anim = PlatformService.getAnimationId("order_exit_1");
	public static final int orderExit3Anim = PlatformService.getAnimationId("order_exit_3");
	public static final int orderExit4Anim = PlatformService.getAnimationId("order_exit_4");
	public static final int orderExit2Anim = PlatformService.getAnimationId("order_exit_2");
	public static final int orderExit5Anim = PlatformService.getAnimationId("order_exit_5");
	public static final int orderExit6Anim = PlatformService.getAnimationId("order_exit_6");

	/**
	 * Looped after an enter animation ends; playEnterIdleAnim uses variant 4 for a count of 4 and
	 * also for any count outside 1 to 6.
	 */
	public static final int orderEnterIdle1Anim = PlatformService.getAnimationId("order_enter_idle_1");
	public static final int orderEnterIdle2Anim = PlatformService.getAnimationId("order_enter_idle_2");
	public static final int orderEnterIdle3Anim = PlatformService.getAnimationId("order_enter_idle_3");
	public static final int orderEnterIdle4Anim = PlatformService.getAnimationId("order_enter_idle_4");
	public static final int orderEnterIdle5Anim = PlatformService.getAnimationId("order_enter_idle_5");
	public static final int orderEnterIdle6Anim = PlatformService.getAnimationId("order_enter_idle_6");

	// anims dealing with the player's menu opening and closing
	public static final int menuEnterAnim = PlatformService.getAnimationId("menu_enter");
	/**
	 * Looped once menuEnterAnim completes: variants 1 to 3 match the order count, and variant 4
	 * covers 4 or more orders as well as zero.
	 */
	public static final int menuEnterIdle1Anim = PlatformService.getAnimationId("menu_enter_idle1");
	public static final int menuEnterIdle2Anim = PlatformService.getAnimationId("menu_enter_idle2");
	public static final int menuEnterIdle3Anim = PlatformService.getAnimationId("menu_enter_idle3");
	public static final int menuEnterIdle4Anim = PlatformService.getAnimationId("menu_enter_idle4");

	/**
	 * While any finish idle is current, update stacks every order on finishFoodBone and
	 * paintOrders draws only the one playing its finish animation.
	 */
	public static final int finishIdle1Anim = PlatformService.getAnimationId("finish_idle_1");
	public static final int finishIdle2Anim = PlatformService.getAnimationId("finish_idle_2");
	public static final int finishIdle3Anim = PlatformService.getAnimationId("finish_idle_3");
	public static final int finishIdle4Anim = PlatformService.getAnimationId("finish_idle_4");
	public static final int finishIdle5Anim = PlatformService.getAnimationId("finish_idle_5");
	public static final int finishIdle6Anim = PlatformService.getAnimationId("finish_idle_6");

	public static final int menuExitIdleAnim = PlatformService.getAnimationId("menu_exit_idle");

	/**
	 * A player target within 100 units of either stand spot (squared distance below 10000) keeps
	 * its own position in computeTargetPoint.
	 */
	public static float rangeThreshold = 100;

	/**
	 * Bones named with "dish" in the order-bubble skeleton; update gives them to shown orders in
	 * sequence and raises a GameError once the orders outnumber them.
	 */
	public final ArrayList dishBones;
	public SpineSkeleton skeleton;
	/**
	 * CafeCustomer instances seated here, in seat-bone order; seatCustomer appends to it and
	 * onCustomerLeft removes from it.
	 */
	public ArrayList customers;
	public SpineSkeleton timerSkeleton;
	public Timer checkTimer;
	public boolean isFarFromCamera;
	public Timer delayTimer;
	/**
	 * Rebuilt from scratch by each update, mapping a dish bone to the order drawn on it;
	 * paintOrders reads it in dishBones order.
	 */
	public DictionaryKeyValue orderByBone;
	public String tableType;
	public boolean orderActive;
	/**
	 * Stored by startDespawn or startDelayedDespawn and called once, then cleared, when the last
	 * table in allTables finishes scaling down.
	 */
	public IGeneralListener completionListener;
	/**
	 * Three points at 200, 300 and 400 units along y from the table's spawn position, fixed at
	 * construction.
	 */
	public ArrayList queuePoints;
	public ArrayList decorations;
	/**
	 * Set by seatCustomer when the table is hidden; the next update calls restartSpawnAnim and
	 * clears it.
	 */
	public boolean needsRefresh;
	public ArrayList pathWays;
	public DictionaryKeyValue pathPointsByName;

	/**
	 * Latest result of computeDepthScale, from 0.8 to 1.5, applied only to the collision's y
	 * scale.
	 */
	public float currentScale;
	public SpineSkeleton tableSkeleton;
	public int scaleUpAnim;

	/**
	 * Every table constructed so far, in creation order; the order decides which table
	 * findFreeTable returns among equals.
	 */
	public static ArrayList allTables;

	public ArrayList boneList;
	/**
	 * The bone the table follows: the skeleton's "bossTable" bone for a boss table, otherwise the
	 * bone passed in.
	 */
	public final Bone spawnBone;
	public boolean isSpecial;
	public Bone timerBone;

	public Bone leftChairBone;
	public Bone rightChairBone;
	public SpineSkeleton leftChairSkeleton;
	public CollisionSpine leftChairCollision;
	public CollisionSpine rightChairCollision;
	public SpineSkeleton rightChairSkeleton;

	/**
	 * Gives a depth factor from the table's y within the camera's view: 0.8 at or below 40% of the
	 * height above minY, 1.5 above 80%, and a linear blend in between, or 1 when the camera is not
	 * ready.
	 */
	private float computeDepthScale() {
		float s = 1f;
		if (CameraController.isReady() == false)
			return s;
		// Example: minY 0 and height 1000 give min 400 and max 800, so a table at y 600 gets p 0.5
		// and s 0.8 + 0.35 = 1.15.
		float min = CameraController.getMinY() + (CameraController.getHeight()*0.4f);
		float max = CameraController.getMinY() + (CameraController.getHeight()*0.8f);
		float y = this.position.y;
		if (y < min) {
			s = 0.8f;
		} else if (y > min && y < max) {
			float p = ((y - min) / (max - min));
			s = (0.8f + (p * 0.7f));
		} else if (y > max) {
			s = 1.5f;
		} else {
			s = 0.8f;
		}
		return s;
	}

	/**
	 * Builds an ordinary table that is neither special nor only being created, so the spawner path
	 * in the full constructor depends on the spawner's endless flag and formation mode.
	 */
	public CafeTable(final Bone spawnBone, final SpineSkeleton spawnSkeleton, final ArrayList boneList) {
		this(spawnBone, spawnSkeleton, boneList, false, false);
	}

	/**
	 * True when the autoServe game option is on or the level's objectives make customers order
	 * automatically; takeOrders then places orders for customers still in state 2.
	 */
	public static boolean isSpecialModeActive() {
		return (Boolean) Game.autoServeOption.getValue() || LevelObjectivesInfo.isAutoOrderCustomer();
	}

	/**
	 * The statements depend on one another in order: registerTable must run before setupTableType
	 * reads tableScales, the table animation must exist before parseBones and the bone lookups,
	 * and the chair bones must be found before createChairs.
	 */
	public CafeTable(final Bone spawnBone, final SpineSkeleton spawnSkeleton, final ArrayList boneList, boolean isSpecial, boolean justCreating) {
		super(368);
		// isBossTable stays false when there is no customer spawner; otherwise it reflects the
		// spawner's current special flag.
		if (GamePlayInfo.customerSpawner != null) {
			isBossTable = GamePlayInfo.customerSpawner.isCurrentSpecial();
		}
		// A boss table takes its position and tracked bone from the skeleton's "bossTable" bone
		// rather than from spawnBone.
		Bone bossTableBone = isBossTable ? spawnSkeleton.skeleton.findBone("bossTable") : null;
		Bone superBone = isBossTable ? bossTableBone : spawnBone;
		position.set(superBone.getWorldX(), superBone.getWorldY());
		this.boneList = boneList;
		skeleton = spawnSkeleton;
		name = "CafeTable." + PlatformService.getUniqueId();
		this.isSpecial = isSpecial;
		// On levels with a special wave the despawn delay is 3 seconds, elsewhere 0.1; the timer
		// runs only after startDelayedDespawn starts it.
		if (ViewGameplay2.getInstance() != null && LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getId())) {
			delayTimer = new Timer(3f);
		} else {
			delayTimer = new Timer(0.1f);
		}
		this.spawnBone = superBone;
		BitmapCacher.loadCafeTableAssets();
		// Joins allTables here, and on the first table creates the shared scale and offset
		// dictionaries.
		registerTable();
		if (isSpecial || isBossTable) {
			animation = new SkeletonAnimation(this, BitmapCacher.bossTableSkeleton);
		} else {
			BitmapCacher.loadTableAndChairSkeletons();
			animation = new SkeletonAnimation(this, BitmapCacher.tableSkeleton);
		}

		// Bones of the table skeleton that the order bubble, stand spots, finished food and chairs
		// are anchored to.
		foodBubbleBone = animation.spineSkeleton.skeleton.findBone("foodBubbleBone");
		collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);

		// Ordinary tables get a spawner skeleton in endless mode, where they also start hidden
		// until seatCustomer sets needsRefresh, or when a formation is active; special or
		// just-created tables scale up at once through restartSpawnAnim.
		if (!isSpecial && !justCreating) {
			if (GamePlayInfo.customerSpawner.endless) {
				BitmapCacher.loadTableSpawner();
				tableSkeleton = new SpineSkeleton(this, BitmapCacher.tableSpawnerSkeleton);
				tableBone = tableSkeleton.skeleton.findBone("table");
				isBusy = false;
				scaleUpAnim = PlatformService.getAnimationId("tableSpawner");
			} else {
				if (GamePlayInfo.isFormationActive()) {
					BitmapCacher.loadTableSpawner();
					tableSkeleton = new SpineSkeleton(this, BitmapCacher.tableSpawnerSkeleton);
					tableBone = tableSkeleton.skeleton.findBone("table");
					isBusy = false;
				}
			}
		} else {
			tableSkeleton = new SpineSkeleton(this, BitmapCacher.tableSpawnerSkeleton);
			tableBone = tableSkeleton.skeleton.findBone("table");
			scaleUpAnim = PlatformService.getAnimationId("scaleUp");
			restartSpawnAnim();
		}

		customers = new ArrayList();
		isClickable = true;
		timerSkeleton = new SpineSkeleton(this, BitmapCacher.orderBubbleSkeleton);
		timerBone = timerSkeleton.skeleton.findBone("timer");

		// Collected from the order-bubble skeleton, so the number of dishes the bubble can hold is
		// the number of bones whose names contain "dish".
		dishBones = Utility.collectBones("dish", timerSkeleton);
		orderByBone = new DictionaryKeyValue();
		orderActive = false;
		// The bubble starts in menuExitIdleAnim, the only state from which resetToSeated opens the
		// menu.
		timerSkeleton.setAnimationLoop(menuExitIdleAnim, true);

		// Seat bones per party size: one customer sits on table1A, two on table2A and table2B,
		// three on table3B, table3A and table3C in that order.
		seatsByCount = new DictionaryKeyValue();
		seatsByCount.put(1, parseBones("table1A"));
		seatsByCount.put(2, parseBones("table2A,table2B"));
		seatsByCount.put(3, parseBones("table3B,table3A,table3C"));

		// The key joins the bone's kind with the map name, or with the level number when a polygon
		// map exists; for example a "left" bone on level 3 gives "tableLeft3".
		tableType = tableKeyFor(superBone, PolygonMap.getInstance() == null ? ("" + ViewGameplay2.getInstance().cafeStoryMap.getMapName()) : ("" + LevelInfo.getCurrentLevel().getLevelNumber()));
		setupTableType(tableType);
		customerBones = new DictionaryKeyValue();
		// Applies depth and table scale to the skeleton and collision before the bones below are
		// read.
		updateSkeletons();
		updateSkeletons();
		playerBone = animation.spineSkeleton.skeleton.findBone("playerStandBone");
		playerBone2 = animation.spineSkeleton.skeleton.findBone("playerStandBone2");
		finishFoodBone = animation.spineSkeleton.skeleton.findBone("finishFood");
		leftChairBone = animation.spineSkeleton.skeleton.findBone("leftChair");
		rightChairBone = animation.spineSkeleton.skeleton.findBone("rightChair");
		tempPoint = new Point();
		// Fires once, a second after construction, so update can record isFarFromCamera from
		// isFarRight.
		checkTimer = new Timer(1);
		checkTimer.start();

		queuePoints = new ArrayList();
		queuePoints.add(new Point(position.x, position.y + 200));
		queuePoints.add(new Point(position.x, position.y + 300));
		queuePoints.add(new Point(position.x, position.y + 400));

		decorations = new ArrayList();
		exitTimer = new Timer(1.5f);
		pathWays = new ArrayList();
		// Picks chair animations from the table key and places chair skeletons on the chair bones
		// found above.
		createChairs(tableType);
		pathPointsByName = new DictionaryKeyValue();

		// In endless mode an ordinary table is invisible and ignores taps until a customer is
		// seated and restartSpawnAnim clears hide.
		if (GamePlayInfo.customerSpawner.endless && !isSpecial && !justCreating) {
			hide = true;
		}

	}

	public Timer exitTimer;

	public int side;

	/**
	 * Lazily creates the shared static collections on first use and appends this table; nothing
	 * here removes it, which happens only when scaleDownAnim completes.
	 */
	private void registerTable() {
		if (allTables == null) {
			allTables = new ArrayList();
			tableScales = new DictionaryKeyValue();
			tableOffsets = new DictionaryKeyValue();
		}

		allTables.add(this);

	}

	/**
	 * Builds an ordinary table and adds it to the polygon map's entity list so it receives updates
	 * and paint calls.
	 */
	public static CafeTable create(Bone spawnBone, final SpineSkeleton skeleton, final ArrayList boneList) {
		CafeTable t = new CafeTable(spawnBone, skeleton, boneList);
		EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), t, null);
		return t;
	}

	/**
	 * Maps a party size from 1 to 3 to the ordered list of seat bones used by seatCustomer.
	 */
	public DictionaryKeyValue seatsByCount;

	/**
	 * Returns the first available table in allTables order with the smallest fitting seat count: a
	 * lone customer tries 1, 2, then 3 seats, a pair tries 2 then 3, and a trio only 3. Larger
	 * groups and full cafés get null.
	 */
	public static CafeTable findFreeTable(CafeCustomer customer) {
		// a lone customer takes the smallest free table
		if (customer.groupMembers.size() == 0) {// no friend group
			for (int i = 0; i < allTables.size(); i++) {
				CafeTable t = (CafeTable) allTables.get(i);
				if (t.isAvailable() && t.seatCount == 1) {
					return t;
				}
			}

			for (int i = 0; i < allTables.size(); i++) {
				CafeTable t = (CafeTable) allTables.get(i);
				if (t.isAvailable() && t.seatCount == 2) {
					return t;
				}
			}

			for (int i = 0; i < allTables.size(); i++) {
				CafeTable t = (CafeTable) allTables.get(i);
				if (t.isAvailable() && t.seatCount == 3) {
					return t;
				}
			}
		} else if (customer.groupMembers.size() == 1) {// friend group of 2
			// look for doubles
			for (int i = 0; i < allTables.size(); i++) {
				CafeTable t = (CafeTable) allTables.get(i);
				if (t.isAvailable() && t.seatCount == 2) {
					return t;
				}
			}
			// look for triples
			for (int i = 0; i < allTables.size(); i++) {
				CafeTable t = (CafeTable) allTables.get(i);
				if (t.isAvailable() && t.seatCount == 3) {
					return t;
				}
			}
		} else if (customer.groupMembers.size() == 2) {// friend group of 3
			// look for triples
			for (int i = 0; i < allTables.size(); i++) {
				CafeTable t = (CafeTable) allTables.get(i);
				if (t.isAvailable() && t.seatCount == 3) {
					return t;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the smaller value while treating exactly 2 as a loser against any value above 2:
	 * (9999, 300) gives 300, (2, 500) gives 500, (500, 2) gives 500, (1, 5) gives 1 and (2, 2)
	 * gives 2.
	 */
	public static float minPositive(float a, float b) {
		if (a > 2 && b > 2) {
			return a > b ? b : a;
		}
		if (a == 2 && b > 2) {
			return b;
		}
		if (b == 2 && a > 2) {
			return a;
		}
		return (a > b ? b : a);
	}

	/**
	 * True when a table other than currTable is available and has at least howMuchSpace seats; for
	 * example a free triple table satisfies a request for 2.
	 */
	public static boolean hasOtherTableWithSeats(int howMuchSpace, CafeTable currTable) {
		for (int i = 0; i < allTables.size(); i++) {
			CafeTable t = (CafeTable) allTables.get(i);
			if (t != currTable && t.isAvailable() && t.seatCount >= howMuchSpace) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests a world point against each table's "boundingbox" region, then against either chair,
	 * and finally against the rectangle spanning the table and both chairs, which also catches
	 * points in the gaps between them.
	 */
	public static boolean isPointOnAnyTable(float x, float y) {
		for (int i = 0; i < allTables.size(); i++) {
			CafeTable t = (CafeTable) allTables.get(i);

			// check if it intersects with any collision rect
			t.collision.update();
			Collision tableBase = t.collision.spineCollision.getBoundingBox("boundingbox");
			boolean result = tableBase.isInside(x, y);
			if (result) {
				return true;
			}

			if (t.leftChairCollision != null && t.leftChairCollision.isInside(x, y)) {
				return true;
			}

			if (t.rightChairCollision != null && t.rightChairCollision.isInside(x, y)) {
				return true;
			}

			// The enclosing rectangle takes its min x from the left chair and max x from the right
			// chair, while both chairs can extend min y and max y.
			float xmin = tableBase.getMinX();
			if (t.leftChairCollision != null && t.leftChairCollision.getMinX() < xmin) {
				xmin = t.leftChairCollision.getMinX();
			}

			float xmax = tableBase.getMaxX();
			if (t.rightChairCollision != null && t.rightChairCollision.getMaxX() > xmax) {
				xmax = t.rightChairCollision.getMaxX();
			}

			float ymin = tableBase.getMinY();
			if (t.leftChairCollision != null && t.leftChairCollision.getMinY() < ymin) {
				ymin = t.leftChairCollision.getMinY();
			}

			if (t.rightChairCollision != null && t.rightChairCollision.getMinY() < ymin) {
				ymin = t.rightChairCollision.getMinY();
			}

			float ymax = tableBase.getMaxY();
			if (t.leftChairCollision != null && t.leftChairCollision.getMaxY() > ymax) {
				ymax = t.leftChairCollision.getMaxY();
			}
			if (t.rightChairCollision != null && t.rightChairCollision.getMaxY() > ymax) {
				ymax = t.rightChairCollision.getMaxY();
			}

			if (x >= xmin && x <= xmax) {
				if (y >= ymin && y <= ymax) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Draws seated customers in list order, leaving out those in state 5 or 6.
	 */
	private void paintCustomers(PolygonSpriteBatch polyBatch, final Point cameraPoint) {
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);

			if (c.state == 5 || c.state == 6) {
				continue;
			}
			c.drawCustomer(polyBatch, cameraPoint);
		}
	}

	public int seatCount;

	/**
	 * In a finish idle it draws at most one order, the first in dish order whose animation is its
	 * finishAnim; otherwise it draws every mapped order and keeps the active timer of the last one
	 * for the countdown ring.
	 */
	private void paintOrders(PolygonSpriteBatch polyBatch, final Point cameraPoint) {
		Timer currentTimer = null;
		if (isFinishIdleAnim(timerSkeleton.currentAnimation)) {
			for (int i = 0; i < dishBones.size(); i++) {
				Bone dish = (Bone) dishBones.get(i);
				CafeFoodOrder currentOrder = (CafeFoodOrder) orderByBone.get(dish);
				if (currentOrder != null) {
					if (currentOrder.animation.currentAnimation == currentOrder.finishAnim) {
						currentOrder.drawSkeleton(polyBatch, cameraPoint);
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < dishBones.size(); i++) {
				Bone dish = (Bone) dishBones.get(i);
				CafeFoodOrder currentOrder = (CafeFoodOrder) orderByBone.get(dish);
				if (currentOrder != null) {
					currentTimer = currentOrder.getActiveTimer();
					currentOrder.drawSkeleton(polyBatch, cameraPoint);
				}
			}
		}

		// The ring is drawn once, from the last order's timer, and only while that timer is
		// running.
		if (currentTimer != null && currentTimer.isRunning()) {
			paintTimer(polyBatch, cameraPoint, BitmapCacher.timerBgGreenBitmap, BitmapCacher.timerRingGreenBitmap, BitmapCacher.timerFgGreenBitmap, currentTimer);
		}
	}

	/**
	 * Paints a health bar only for customers that are not followers, so a group shows one bar per
	 * leader.
	 */
	public final void paintHealthBars(PolygonSpriteBatch polyBatch, final Point cameraPoint) {
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);
			if (c.isFollower == false) {
				c.paintHealthBar(polyBatch, cameraPoint);
			}
		}
	}

	/**
	 * Draws a background, a pie sector and a foreground centred on timerBone, with the bone's
	 * world scale and the table's rotation.
	 */
	private void paintTimer(PolygonSpriteBatch polyBatch, final Point cameraPoint, final Bitmap timerBgBitmap, final Bitmap wormBitmap, final Bitmap timerFgBitmap, Timer currentTimer) {
		float x = timerBone.getWorldX() - cameraPoint.x;
		float y = timerBone.getWorldY() - cameraPoint.y;
		float rotation = this.rotation;
		float scaleX = timerBone.getWorldScaleX();
		float scaleY = timerBone.getWorldScaleY();
		// The sector shrinks as seconds approach the duration: 2 of 8 seconds gives 360 - 90 = 270
		// degrees, and a full timer gives 0.
		float endAngle = 360 - (currentTimer.getSeconds() / currentTimer.getDurationSeconds() * 360);
		int angle = 90;
		int opacity = 255;

		Bitmap.drawBitmapFull(polyBatch, timerBgBitmap, x - (timerBgBitmap.getWidth() / 2), y - (timerBgBitmap.getHeight() / 2), -1, -1, -1, -1, opacity, opacity, opacity, opacity, timerBgBitmap.getWidth() / 2, timerBgBitmap.getHeight() / 2, rotation, scaleX, scaleY);

		Bitmap.drawBitmapSector(polyBatch, wormBitmap, (int) (x - (wormBitmap.getWidth() / 2)), (int) (y - (wormBitmap.getHeight() / 2)), endAngle, angle, scaleX, scaleY, 255, 195, 255, 255);

		Bitmap.drawBitmapFull(polyBatch, timerFgBitmap, x - (timerFgBitmap.getWidth() / 2), y - (timerFgBitmap.getHeight() / 2), -1, -1, -1, -1, opacity, opacity, opacity, opacity, timerFgBitmap.getWidth() / 2, timerFgBitmap.getHeight() / 2, rotation, scaleX, scaleY);
	}

	/**
	 * Registers the table with the spawner, sends the customer to sit and order or just to walk
	 * over, then rebuilds the seat mapping for the new party size.
	 */
	public void seatCustomer(CafeCustomer customer, boolean shouldOrder) {

		// A hidden table cannot show a newcomer, so the next update restarts its spawn animation
		// instead.
		if (hide) {
			needsRefresh = true;
		} else {
			customer.startShowTimer();

			if (customers.size() == 0) {
				VFX.createVFX(VFX.CUSTOMER_ENTRY_1, this.position.x, this.position.y, false, 1, this);
				VFX.createVFX(VFX.CUSTOMER_ENTRY_2, this.position.x, this.position.y, false, 1, this);
			}
		}
		// The contains check stops a table from being listed twice when a group arrives one member
		// at a time; once listed, isAvailable reports the table as taken.
		if (GamePlayInfo.customerSpawner.usesLevelLayout == false && LevelObjectivesInfo.isBonusLevel() == false
				&& GamePlayInfo.customerSpawner.enabled && GamePlayInfo.customerSpawner.activeCustomers.contains(this) == false) {
			// a table must never be added twice here
			GamePlayInfo.customerSpawner.activeCustomers.add(this);
		}

		// sitAtTable is used when orders are to be taken at once, goToTable when the customer only
		// walks to the table.
		if (shouldOrder) {
			customer.sitAtTable(this);
		} else {
			customer.goToTable(this);
		}

		// Every customer is remapped after each arrival: the second guest moves the first from
		// table1A to table2A and takes table2B.
		customers.add(customer);
		customerBones.clear();
		DictionaryKeyValue customersByBone = new DictionaryKeyValue();
		ArrayList bones = (ArrayList) seatsByCount.get(customers.size());
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);
			customerBones.put(c, bones.get(i));
			customersByBone.put(bones.get(i), c);
		}

		// Assigns a new list built in seat-bone order; with one customer the same list is kept.
		customers = reorderCustomers(customers, bones, customersByBone);

		// report the seating to the first tutorial
		if (NewTutorialManager.enabled && LevelInfo.getCurrentLevel().getIndex() == 0) {
			if (NewTutorialManager.customerTutorials.get(NewTutorialManager.customerIndex) != null && NewTutorialManager.customerTutorials.get(NewTutorialManager.customerIndex).autoSitEnabled) {
				if (TutorialHand.getCurrentCustomerInfo() != null) {

					TutorialHand.getCurrentCustomerInfo().reportCompleted("customerSeated", "NA", "true");
				}
			}
		}

	}

	/**
	 * Loops the idle bubble animation matching the order count, with variant 4 covering 4 and any
	 * other unlisted count.
	 */
	public final void playEnterIdleAnim(int orderCount) {
		switch (orderCount) {
		case 1:
			timerSkeleton.setAnimationLoop(orderEnterIdle1Anim, true);
			break;
		case 2:
			timerSkeleton.setAnimationLoop(orderEnterIdle2Anim, true);
			break;
		case 3:
			timerSkeleton.setAnimationLoop(orderEnterIdle3Anim, true);
			break;
		case 5:
			timerSkeleton.setAnimationLoop(orderEnterIdle5Anim, true);
			break;
		case 6:
			timerSkeleton.setAnimationLoop(orderEnterIdle6Anim, true);
			break;
		default:
			timerSkeleton.setAnimationLoop(orderEnterIdle4Anim, true);
			break;
		}
	}

	// this could be a sit and order, or just a customer seating
	public void seatCustomers(ArrayList customers, boolean takeOrders) {
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer customer = (CafeCustomer) customers.get(i);
			seatCustomer(customer, takeOrders);
		}

	}

	public PowerUp powerUp;
	public Timer powerUpTimer;

	/**
	 * Moves the power-up onto the table, reparents it under the table skeleton's root bone, and
	 * schedules collection a second later through powerUpTimer in update.
	 */
	public void attachPowerUp(final PowerUp powerUp) {
		this.powerUp = powerUp;
		powerUp.dropAt(position.x, position.y);
		powerUp.breakFromParent();
		addChild(powerUp);
		powerUp.parentBone = animation.spineSkeleton.skeleton.getRootBone();
		powerUpTimer = new Timer(1f);
		powerUpTimer.start();
		// On a special-wave level the power-up is collected at once and the timer is stopped so
		// update does not collect it again.
		if (LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getId())) {
			powerUpTimer.stop();
			givePowerUp();
		}
	}

	/**
	 * True when every seated customer reports all orders served, and also for an empty table.
	 */
	public boolean allCustomersReady() {
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);
			if (c.allOrdersServed() == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Order type 4 fires a laser from the given bone to every other table and claims the player's
	 * current table if none is set; every other type sets each order's stage to that type.
	 */
	public final void applyServeEffect(int orderType, Bone bone) {
		if (orderType == 4) {
			if (GamePlayInfo.getCafeTable() == null) {
				GamePlayInfo.setCafeTable(this);
			}

			// Only the first laser plays its start effect, so several target tables produce one
			// start burst.
			boolean added = false;
			for (int i = 0; i < CafeTable.allTables.size(); i++) {
				CafeTable table = (CafeTable) CafeTable.allTables.get(i);
				if (table == this) {
					continue;
				}
				Laser laser = new Laser(0, bone, table, -1);
				EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), laser, laser.name, null);
				laser.setTargetTable(table);
				if (added == false) {
					added = true;
					laser.createStartEffect();
				}
			}
		} else {
			for (int i = 0; i < customers.size(); i++) {
				CafeCustomer customer = (CafeCustomer) customers.get(i);
				for (int j = 0; j < customer.foodOrders.size(); j++) {
					CafeFoodOrder order = (CafeFoodOrder) customer.foodOrders.get(j);
					order.setStage(orderType);
				}
			}
		}
	}

	// past the camera's centre and in the lower part of the view
	public final boolean isFarRight() {
		return position.x > CameraController.getCenterX()
				&& (position.y) > CameraController.getViewY() + (0.7f * CameraController.getHeight());
	}

	// opens the order menu when it is idle
	public void resetToSeated() {
		// Acts only from menuExitIdleAnim; when the one-shot menuEnterAnim ends,
		// animationStateComplete picks the menu idle for the order count.
		if (timerSkeleton.currentAnimation != menuExitIdleAnim) {
			return;
		}

		timerSkeleton.setAnimationLoop(menuEnterAnim, false);

		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);
			c.markOrdersPlaced();
		}
	}

	// check if we should display the tutorial hand pointing at the dust bin
	public final void checkTutorialHand() {
		// Nothing in the hands, nothing to throw away.
		if (GamePlayInfo.getPlayer().leftHand.getOrderCount() == 0 && GamePlayInfo.getPlayer().rightHand.getOrderCount() == 0) {
			return;
		}

		// Holding a finished order means there is something to serve, so the dust-bin hint is not
		// shown.
		if (GamePlayInfo.getPlayer().leftHand.hasCompletedOrder() || GamePlayInfo.getPlayer().rightHand.hasCompletedOrder()) {
			return;
		}

		// does any unserved order match food in the player's hands?
		boolean notServing = true;
		// Scans every serving customer's orders other than state 5 for a name held in either hand;
		// one match keeps the hint hidden.
		for (int i = 0; i < CafeCustomer.servingCustomers.size(); i++) {
			CafeCustomer c = (CafeCustomer) CafeCustomer.servingCustomers.get(i);
			ArrayList orders = c.foodOrders;
			for (int j = 0; j < orders.size(); j++) {
				if ((((CafeFoodOrder) orders.get(j)).state != 5)
						&& (GamePlayInfo.getPlayer().leftHand.containsDish(((CafeFoodOrder) orders.get(j)).info.name))) {
					notServing = false;
					break;
				}
				if ((((CafeFoodOrder) orders.get(j)).state != 5)
						&& (GamePlayInfo.getPlayer().rightHand.containsDish(((CafeFoodOrder) orders.get(j)).info.name))) {
					notServing = false;
					break;
				}
			}
		}

		if (notServing) {
			TutorialHand.getInstance().pointAtDustBin();
		}
	}

	/**
	 * Plays scaleUpAnim once on the spawner skeleton placed at the table and marks the table busy
	 * and visible; when it ends, animationStateComplete shows the customers and clears isBusy.
	 */
	public final void restartSpawnAnim() {
		tableSkeleton.skeleton.setPosition(this.position.x, this.position.y);
		tableSkeleton.setAnimationLoop(scaleUpAnim, false);
		tableSkeleton.update();
		tableSkeleton.update();
		isBusy = true;
		hide = false;

	}

	public final Bone playerBone;
	public final Bone playerBone2;
	public Bone finishFoodBone;

	/**
	 * The bubble glow is worked out for the player's current table, or for every table when none
	 * is set; other tables lose the glow attachment.
	 */
	public final void updateCloudGlow() {
		if (GamePlayInfo.getCafeTable() != null) {
			if (GamePlayInfo.getCafeTable() == this) {
				updateCloudGlowState();
			} else {
				timerSkeleton.skeleton.setAttachment("cloud_glow", null);
			}
		} else {
			updateCloudGlowState();
		}

	}

	// orders the customers by their seat bones
	public final ArrayList reorderCustomers(ArrayList customers, ArrayList bones, DictionaryKeyValue customersByBone) {
		// Builds a new list by looking up each bone in customersByBone, so the result has one
		// entry per bone, in bone order.
		if (customers.size() <= 1) {
			return customers;
		}
		ArrayList temp = new ArrayList();
		for (int i = 0; i < bones.size(); i++) {
			temp.add((CafeCustomer) customersByBone.get((Bone) bones.get(i)));
		}
		return temp;
	}

	// take the order from the assistant and serve it to the customer on the
	// table.
	public final void serveFromAssistant(final PlayerAssistant helperPlayer) {
		// An assistant holding nothing is sent to the dust bin.
		CafeFoodOrder playerOrder = helperPlayer.getHeldOrder();
		CafeFoodOrder targetOrder;
		if (playerOrder == null) {
			// nothing to deliver
			helperPlayer.goToDustBin();
			return;
		}

		// make sure that we have that same kind of order
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);
			for (int j = 0; j < c.foodOrders.size(); j++) {
				targetOrder = (CafeFoodOrder) c.foodOrders.get(j);
				// Only orders in state 7 with the same dish name can be served; the first match
				// ends the search.
				if (targetOrder.state != 7) {
					continue;
				}
				if (targetOrder.info.name.equals(playerOrder.info.name) == false) {
					continue;
				}
				c.serveOrder(targetOrder);
				helperPlayer.removeOrder(playerOrder);
				playServeVfx(targetOrder);

				return;
			}
		}

		// no match at this table
		helperPlayer.goToDustBin();
		return;

	}

	/**
	 * Tells each seated customer to start eating.
	 */
	public void onCustomersReady() {
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);
			c.startEating();
		}
	}

	/**
	 * With no finished order in either hand, each held dish is matched by name, right hand first;
	 * with a finished order held, it serves every ready order at the table in one go and consumes
	 * that held order.
	 */
	public final void serveCompletedOrders() {
		ArrayList rightOrders = GamePlayInfo.getPlayer().rightHand.getOrders();
		CafeFoodOrder targetOrder;
		ArrayList leftOrders = GamePlayInfo.getPlayer().leftHand.getOrders();
		String itemsMatched = "";
		boolean vfxPlayed = false;
		if (!GamePlayInfo.getPlayer().rightHand.hasCompletedOrder() && !GamePlayInfo.getPlayer().leftHand.hasCompletedOrder()) {
			// serve any matching order from either hand
			for (int i = 0; i < rightOrders.size(); i++) {
				// serveMatchingOrder removes the matched dish from the player's hand, which is why
				// the index steps back after a match.
				targetOrder = (CafeFoodOrder) rightOrders.get(i);
				if (serveMatchingOrder(targetOrder)) {
					itemsMatched += targetOrder.info.name + ",";
					// shift back on removal
					i--;
					// Boss and special tables show the congratulations effect once per call,
					// however many dishes are served.
					if ((isSpecial || isBossTable) && vfxPlayed == false) {
						vfxPlayed = true;
						CongratulationsVFX.create(position.x, position.y);
					}
				}
			}
			for (int i = 0; i < leftOrders.size(); i++) {
				targetOrder = (CafeFoodOrder) leftOrders.get(i);
				if (serveMatchingOrder(targetOrder)) {
					itemsMatched += targetOrder.info.name + ",";

					// shift back on removal
					i--;
					if ((isSpecial || isBossTable) && vfxPlayed == false) {
						vfxPlayed = true;
						CongratulationsVFX.create(position.x, position.y);
					}
				}
			}
		} else { // both hands must be co-ordinated.
			// serve all ready orders if the right hand holds a finished order
			boolean servedAll = false;
			// servedAll ends both loops after the first finished order that leads to a serve, so
			// at most one held order is consumed here.
			for (int i = 0; i < rightOrders.size(); i++) {
				if (servedAll) {
					break;
				}
				targetOrder = (CafeFoodOrder) rightOrders.get(i);
				if (targetOrder.isDone()) {
					// Fails only when no order at the table is in state 7, in which case the held
					// order stays in the hand and the next one is tried.
					servedAll = serveAllReady();
					if (servedAll) {
						GamePlayInfo.getPlayer().removeOrder(targetOrder);
						itemsMatched += targetOrder.info.name;
						if ((isSpecial || isBossTable) && vfxPlayed == false) {
							vfxPlayed = true;
							CongratulationsVFX.create(position.x, position.y);
						}
					}

				}

			}
			// serve all ready orders if the left hand holds a finished order
			for (int i = 0; i < leftOrders.size(); i++) {
				if (servedAll) {
					break;
				}
				targetOrder = (CafeFoodOrder) leftOrders.get(i);
				if (targetOrder.isDone()) {
					servedAll = serveAllReady();
					if (servedAll) {
						GamePlayInfo.getPlayer().removeOrder(targetOrder);
						itemsMatched += targetOrder.info.name;
						if ((isSpecial || isBossTable) && vfxPlayed == false) {
							vfxPlayed = true;
							CongratulationsVFX.create(position.x, position.y);
						}

					}
				}

			}
		}

		// report the served food to the first tutorial
		if (NewTutorialManager.enabled && LevelInfo.getCurrentLevel().getIndex() == 0) {

			if (TutorialHand.getCurrentCustomerInfo() != null) {
				// The trailing comma is cut off before reporting, so "tea,cake," is sent as
				// "tea,cake".
				if (!itemsMatched.equals("")) {
					TutorialHand.getCurrentCustomerInfo()
							.reportCompleted("orderServed", itemsMatched.substring(0, itemsMatched.length() - 1), "NA");
				}
			}
		}
	}

	/**
	 * Does nothing unless an order round is active; otherwise it plays the exit animation, hides
	 * the orders, and frees the player's current table if it was this one.
	 */
	public void releaseTable() {
		if (orderActive) {
			playExitAnim();

			orderActive = false;
			setOrdersHidden(true);
			if (GamePlayInfo.getCafeTable() == this) {
				GamePlayInfo.setCafeTable(null);
			}
		}
	}

	/**
	 * Moves every state-1 order to state 7 and cancels its cooking, and opens the order bubble
	 * only when every order at the table was in state 1 and no round is active; a second call
	 * therefore finds state-7 orders and opens nothing.
	 */
	public void takeOrders() {
		Bone bone = null;
		boolean allOrdersPlaced = true;
		CafeCustomer customer;
		int pieceOfOrderType = 1;
		for (int i = 0; i < customers.size(); i++) {
			customer = (CafeCustomer) customers.get(i);
			// in auto-serve mode, orders being readied finish at once
			if (isSpecialModeActive()) {
				// Automatic mode places the order of a customer in state 2 unless that customer
				// already orders automatically.
				if (customer.state == 2 && customer.isOrderAutomatic() == false) {
					customer.placeOrder();
				}
			}
			// The tutorial reports "true" as its third value only when the customer orders
			// automatically and can also sit down automatically.
			if (customer.state == 3) {
				// report the taken order to the first tutorial
				if (NewTutorialManager.enabled && LevelInfo.getCurrentLevel().getIndex() == 0 && TutorialHand.getCurrentCustomerInfo() != null) {
					TutorialHand.getCurrentCustomerInfo().reportCompleted(
							"orderTaken",
							customer.getOrderNames(),
							(customer.isOrderAutomatic() && customer.canAutoSit()) ? "true" : "false");
				}

			}
			// Each order is linked to this table even when it is not being taken now.
			ArrayList orders = customer.foodOrders;
			CafeFoodOrder order;
			for (int k = 0; k < orders.size(); k++) {
				order = (CafeFoodOrder) orders.get(k);
				order.table = this;
				if (order.state == 1) {
					order.state = 7;
					GamePlayInfo.getPlayer().cancelCookOrder(order);
					customer.stopWaitingForOrder();
					pieceOfOrderType = customer.customerType;
					// The bubble type comes from the last customer whose order was taken; type 4
					// also supplies the bone the lasers start from.
					if (pieceOfOrderType == 4) {
						// the lasers of a magic order start from this bone
						bone = customer.getLaserBone();
					}
				} else {
					// A single order not in state 1 keeps the bubble closed for the whole table.
					allOrdersPlaced = false;
				}
			}
		}
		// every order was just placed and the menu is not open yet
		if (allOrdersPlaced && orderActive == false) {
			// With the round marked active, later calls skip this block until releaseTable clears
			// orderActive.
			VFX.createVFX(VFX.FIRST_ORDER_TAKEN, position.x, position.y, 1, this);

			setOrdersHidden(true);
			orderActive = true;
			// Passes the recorded customer type and laser bone, which stays null unless a type-4
			// customer was processed.
			startOrderAnim(pieceOfOrderType, bone);

			SoundManager.playSoundEffect(224, false);
		}
	}

	/**
	 * Lowercases the key and reads its trailing number as a suffix, so "tableLeft3" gives chair
	 * animation "chairLeft3"; a failed parse leaves the suffix "999".
	 */
	public final void createChairs(String name) {
		name = name.toLowerCase();
		String suffix = "999";
		try {
			suffix = "" + Utility.parseTrailingNumber(name);
		} catch (Exception e) {
		}
		String leftAnim = null;
		String rightAnim = null;
		// Double tables get chairLeft on both sides, triple tables chairDouble on the left and
		// chairLeft on the right; left and middle tables get only a left chair and right tables
		// only a right chair.
		if (name.contains("double")) {
			leftAnim = "chairLeft" + suffix;
			rightAnim = "chairLeft" + suffix;
		} else if (name.contains("triple")) {
			leftAnim = "chairDouble" + suffix;
			rightAnim = "chairLeft" + suffix;
		} else if (name.contains("tableleft")) {
			leftAnim = "chairLeft" + suffix;
		} else if (name.contains("tablemiddle")) {
			leftAnim = "chairLeft" + suffix;
		} else if (name.contains("tableright")) {
			rightAnim = "chairLeft" + suffix;
		}

		// A chair is built only when both an animation name and its bone exist; the collision is
		// created after the skeleton update so its shapes match the posed chair.
		if (leftAnim != null && leftChairBone != null) {
			leftChairSkeleton = new SpineSkeleton(this, BitmapCacher.chairSkeleton);
			leftChairSkeleton.setAnimationNameLoop(leftAnim, true);
			leftChairSkeleton.skeleton.setPosition(leftChairBone.getWorldX(), leftChairBone.getWorldY());
			float scaleS = 1;
			if (ViewGameplay2.getInstance() != null) {
				scaleS = ViewGameplay2.getInstance().cafeStoryMap.getChairScale();
			}
			// The chair scale comes from the story map when a gameplay view exists, else 1; update
			// later replaces it with tableBone's world scale each frame when the table has a
			// spawner bone.
			leftChairSkeleton.skeleton.getRootBone().setScale(scaleS);
			leftChairSkeleton.update();

			leftChairCollision = new CollisionSpine(leftChairSkeleton.skeleton);
			leftChairCollision.update();
		}
		if (rightAnim != null && rightChairBone != null) {
			rightChairSkeleton = new SpineSkeleton(this, BitmapCacher.chairSkeleton);
			rightChairSkeleton.setAnimationNameLoop(rightAnim, true);
			// The right chair reuses a left-facing animation mirrored on x.
			rightChairSkeleton.skeleton.setFlipX(true);

			rightChairSkeleton.skeleton.setPosition(rightChairBone.getWorldX(), rightChairBone.getWorldY());
			float r = 1;
			if (ViewGameplay2.getInstance() != null) {
				r = ViewGameplay2.getInstance().cafeStoryMap.getChairScale();
			}
			rightChairSkeleton.skeleton.getRootBone().setScale(r);
			rightChairSkeleton.update();

			rightChairCollision = new CollisionSpine(rightChairSkeleton.skeleton);
			rightChairCollision.update();
		}
	}

	/**
	 * The table scale is tableBone.getWorldScaleX() (1 with no spawn skeleton) times the map's table scale
	 * times getScaleX(). The depth scale only stretches the collision along y.
	 */
	public final void updateSkeletons() {
		// For example a spawner bone at world scale 0.5, a map table scale of 1.2 and getScaleX of
		// 1 give a root scale of 0.6.
		currentScale = computeDepthScale();

		float scale = 1;
		if (tableBone != null) {
			scale = tableBone.getWorldScaleX();
		}
		if (ViewGameplay2.getInstance() != null) {
			scale *= ViewGameplay2.getInstance().cafeStoryMap.getTableScale();
		}

		animation.spineSkeleton.skeleton.getRootBone().setScale(scale * this.getScaleX());
		animation.update();
		// The collision alone gets the depth factor, and only on y, so the tap and overlap shapes
		// grow toward the bottom of the view while the drawn table does not.
		collision.spineCollision.setScale(1, currentScale);
		collision.update();

	}

	public DictionaryKeyValue customerBones;
	public Bone tableBone;

	// keeps the timer and cloud on the table's food bubble bone
	public final void updateSpeechBubble() {

		updateCloudGlow();

		// The bubble skeleton is moved to the table's food bubble bone, raised by yOffset, and
		// updated so its dish bones are current for the order layout in update.
		timerSkeleton.skeleton.setX(foodBubbleBone.getWorldX());
		timerSkeleton.skeleton.setY(foodBubbleBone.getWorldY() + yOffset);
		timerSkeleton.update();

	}

	/**
	 * Splits a comma-separated list and looks up each name in the table skeleton, keeping the
	 * given order; a name the skeleton lacks still takes a slot with whatever findBone returns.
	 */
	public final ArrayList parseBones(String testStr) {
		ArrayList boneList = new ArrayList();

		String[] temp = testStr.split(",");
		for (int i = 0; i < temp.length; i++) {
			boneList.add(animation.spineSkeleton.skeleton.findBone(temp[i]));
		}

		return boneList;
	}

	public Bone foodBubbleBone;

	// switch to the idle animation matching the number of waiting orders
	public void updateIdleAnimation() {

		// Counts only orders in state 7; with none, the current bubble animation is left
		// unchanged.
		int totalOrders = 0;
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);
			for (int j = 0; j < c.foodOrders.size(); j++) {
				CafeFoodOrder order = (CafeFoodOrder) c.foodOrders.get(j);
				if (order.state == 7) {
					totalOrders++;
				}
			}
		}

		if (totalOrders == 0) {
			return;
		}
		playEnterIdleAnim(totalOrders);

	}

	/**
	 * Returns the stored pathway holding the point nearest the customer on x alone, ignoring y;
	 * with no pathways it returns null.
	 */
	public PathWay findPathWay(CafeCustomer customer) {
		PathWay closestPathWay = null;
		float closestDistance = Integer.MAX_VALUE;
		ArrayList pathPoints = new ArrayList();

		for (int i = 0; i < pathWays.size(); i++) {
			PathWay p = (PathWay) pathWays.get(i);
			pathPoints.clear();
			p.collectPoints(pathPoints);
			for (int j = 0; j < pathPoints.size(); j++) {
				Point point = (Point) pathPoints.get(j);

				// Only horizontal distance is compared, so a point straight above or below the
				// customer counts as distance 0.
				float dis = Math.abs(customer.position.x - point.x);

				if (dis < closestDistance) {
					closestPathWay = p;
					closestDistance = dis;
				}
			}
		}
		return closestPathWay;
	}

	/**
	 * Counts every order of every seated customer whatever its state, unlike updateIdleAnimation,
	 * which counts only state 7.
	 */
	public final int countOrders() {
		int total = 0;
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);
			ArrayList orders = c.foodOrders;
			for (int j = 0; j < orders.size(); j++) {
				total++;
			}
		}
		return total;
	}

	/**
	 * Leaves the cloud attachment untouched when no cloud name has been chosen yet.
	 */
	public final void updateCloudName() {
		if (cloudName == null || cloudName.equals("")) {
			return;
		}
		timerSkeleton.skeleton.setAttachment("cloud", cloudName);
	}

	/**
	 * Lights the bubble when bubble highlighting is on and either hand holds a dish that matches a
	 * state-7 order here, checking the right hand first.
	 */
	public final void updateCloudGlowState() {
		Player player = GamePlayInfo.getPlayer();
		// if we're holding the order for this group, make the cloud glow.
		ArrayList orders = player.rightHand.getOrders();
		CafeFoodOrder order;
		for (int i = 0; i < orders.size(); i++) {
			order = ((CafeFoodOrder) orders.get(i));
			if (Game.isBubbleHighlightEnabled && hasServedOrder(order)) {
				// The glow attachment name is the cloud name plus "_glow", for example
				// "bubble_glow", and the plain cloud is hidden while it shows.
				timerSkeleton.skeleton.setAttachment("cloud_glow", cloudName + "_glow");
				timerSkeleton.skeleton.setAttachment("cloud", null);
				return;
			}
		}

		orders = player.leftHand.getOrders();
		for (int i = 0; i < orders.size(); i++) {
			order = ((CafeFoodOrder) orders.get(i));
			if (Game.isBubbleHighlightEnabled && hasServedOrder(order)) {
				timerSkeleton.skeleton.setAttachment("cloud_glow", cloudName + "_glow");
				timerSkeleton.skeleton.setAttachment("cloud", null);
				return;
			}
		}

		// No match clears the glow and restores the plain cloud through updateCloudName.
		timerSkeleton.skeleton.setAttachment("cloud_glow", null);
		updateCloudName();
	}

	/**
	 * Type 4 uses "magician", 2 "hideFood" and 3 "random"; any other type uses "bubble".
	 */
	public final void setCloudType(int orderType) {
		switch (orderType) {
		case 4:
			cloudName = "magician";
			break;

		case 2:
			cloudName = "hideFood";
			break;

		case 3: {
			cloudName = "random";
		}
			break;
		default:
			cloudName = "bubble";
		}
		updateCloudName();
	}

	public final void startOrderAnim(int orderType, Bone orderBone) {
		// An enter animation already playing means the bubble was opened, so cloud, effects and
		// animation are not started again.
		if (isEnterAnim(timerSkeleton.currentAnimation)) {// already started
			return;
		}
		setCloudType(orderType);

		applyServeEffect(orderType, orderBone);

		// The enter variant follows the total order count; a count of 0 or above 6 sets no
		// animation, though the cloud and serve effect have already been applied.
		int orderCount = countOrders();

		switch (orderCount) {
		case 1:
			timerSkeleton.setAnimationLoop(orderEnter1Anim, false);
			break;
		case 2:
			timerSkeleton.setAnimationLoop(orderEnter2Anim, false);
			break;
		case 3:
			timerSkeleton.setAnimationLoop(orderEnter3Anim, false);
			break;
		case 5:
			timerSkeleton.setAnimationLoop(orderEnter5Anim, false);
			break;

		case 4:
			timerSkeleton.setAnimationLoop(orderEnter4Anim, false);
			break;
		case 6:
			timerSkeleton.setAnimationLoop(orderEnter6Anim, false);
			break;
		}
		updateSpeechBubble();// make sure the cloud is positioned on the current bone
		updateSpeechBubble();
	}

	/**
	 * Collects the attached power-up once and clears the reference, so later calls do nothing.
	 */
	@Override
	public void givePowerUp() {
		if (powerUp != null) {
			powerUp.onCollect();
			powerUp = null;
		}
	}

	/**
	 * Skips when an exit animation is already playing; otherwise the exit variant matches
	 * countOrders, and a count outside 1 to 6 leaves the current animation.
	 */
	public final void playExitAnim() {
		if (isExitAnim(timerSkeleton.currentAnimation)) {
			return;
		}
		// The same count that picked the enter variant picks the exit variant, provided the order
		// list has not changed since.
		int orderCount = countOrders();
		switch (orderCount) {
		case 1:
			timerSkeleton.setAnimationLoop(orderExit1Anim, false);
			break;
		case 2:
			timerSkeleton.setAnimationLoop(orderExit2Anim, false);
			break;
		case 3:
			timerSkeleton.setAnimationLoop(orderExit3Anim, false);
			break;
		case 5:
			timerSkeleton.setAnimationLoop(orderExit5Anim, false);
			break;

		case 4:
			timerSkeleton.setAnimationLoop(orderExit4Anim, false);
			break;
		case 6:
			timerSkeleton.setAnimationLoop(orderExit6Anim, false);
			break;
		}

	}

	public String cloudName;

	@Override
	public void animationEvent(int index, float value, String eventName) {

	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void resetGameObject() {

	}

	/**
	 * Routes finished animations: scaleUpAnim reveals customers, scaleDownAnim removes the table,
	 * an exit goes to finish idle, the menu enter goes to a menu idle, and an enter goes to an
	 * enter idle.
	 */
	@Override
	public void animationStateComplete(int animId) {
		// Each customer is notified and its show timer started, and isBusy is cleared so taps are
		// accepted again.
		if (animId == scaleUpAnim) {
			for (int i = 0; i < customers.size(); i++) {
				CafeCustomer c = (CafeCustomer) customers.get(i);
				c.onTableAppeared();
				c.startShowTimer();
			}
			isBusy = false;
			VFX.createVFX(VFX.CUSTOMER_ENTRY_ROUNDS, position.x, position.y, false, 1, this);
			if (!isBossTable && isSpecial) {
				GamePlayInfo.getScreenWarning().startMovingDecoration();
			}
		} else if (animId == scaleDownAnim) {
			// The table removes itself; only the table that empties allTables runs and clears its
			// listener, so the listener of the last table to finish is the one called.
			setRemove(true);
			allTables.remove(this);
			if (allTables.size() == 0) {
				IGeneralListener listener = completionListener;
				if (listener != null) {
					listener.onComplete(null);
					completionListener = null;
				}
			}
		} else if (isExitAnim(animId)) {
			// every exit animation ends in the first finish idle
			timerSkeleton.setAnimationLoop(finishIdle1Anim, true);
			setOrdersHidden(false);
		} else if (animId == menuEnterAnim) {
			// Chooses the menu idle by order count: 1, 2 or 3 pick their own variant and anything
			// else picks variant 4.
			switch (countOrders()) {
			case 1:
				timerSkeleton.setAnimationLoop(menuEnterIdle1Anim, true);
				break;
			case 2:
				timerSkeleton.setAnimationLoop(menuEnterIdle2Anim, true);
				break;
			case 3:
				timerSkeleton.setAnimationLoop(menuEnterIdle3Anim, true);
				break;
			default:
				timerSkeleton.setAnimationLoop(menuEnterIdle4Anim, true);
				break;
			}
		} else if (isEnterAnim(timerSkeleton.currentAnimation)) {
			// This branch checks the bubble's current animation rather than animId, so it runs
			// when some other animation finishes while an enter animation is current.
			playEnterIdleAnim(countOrders());
			setOrdersHidden(false);
		}
	}

	@Override
	public void assignPath(PathWay way) {
		// Keeps a copy owned by this table so the pathway passed in is not changed; findPathWay
		// searches these copies.
		PathWay copy = new PathWay(way);
		copy.setOwner(this);
		pathWays.add(copy);
	}

	/**
	 * True only for the six order exit ids.
	 */
	public final boolean isExitAnim(int currentAnimation) {
		if (currentAnimation == orderExit1Anim) {
			return true;
		}
		if (currentAnimation == orderExit2Anim) {
			return true;
		}
		if (currentAnimation == orderExit3Anim) {
			return true;
		}
		if (currentAnimation == orderExit4Anim) {
			return true;
		}
		if (currentAnimation == orderExit5Anim) {
			return true;
		}
		if (currentAnimation == orderExit6Anim) {
			return true;
		}
		return false;
	}

	// shows or hides the food orders of every customer at this table
	public final void setOrdersHidden(boolean hide) {
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);
			for (int j = 0; j < c.foodOrders.size(); j++) {
				CafeFoodOrder order = (CafeFoodOrder) c.foodOrders.get(j);
				order.hide = hide;
			}
		}
	}

	/**
	 * True only when exactly one order at the table is in state 7 and it has the same dish name as
	 * the given order; none or several ready orders give false.
	 */
	public boolean isOnlyServable(CafeFoodOrder order) {
		int readyCount = 0;
		CafeFoodOrder targetOrder = null;
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);
			for (int j = 0; j < c.foodOrders.size(); j++) {
				CafeFoodOrder o = (CafeFoodOrder) c.foodOrders.get(j);
				if (o.state == 7) {
					readyCount++;
					targetOrder = o;
				}
			}
		}
		if (readyCount != 1) {
			return false;
		}
		if (targetOrder.info.name.equals(order.info.name)) {
			return true;
		}
		return false;

	}

	/**
	 * True only for the six order enter ids.
	 */
	public final boolean isEnterAnim(int currentAnimation) {
		if (currentAnimation == orderEnter1Anim) {
			return true;
		}
		if (currentAnimation == orderEnter2Anim) {
			return true;
		}
		if (currentAnimation == orderEnter3Anim) {
			return true;
		}
		if (currentAnimation == orderEnter4Anim) {
			return true;
		}
		if (currentAnimation == orderEnter5Anim) {
			return true;
		}
		if (currentAnimation == orderEnter6Anim) {
			return true;
		}

		return false;
	}

	/**
	 * True only for the six finish idle ids.
	 */
	public final boolean isFinishIdleAnim(int currentAnimation) {
		if (currentAnimation == finishIdle1Anim) {
			return true;
		}
		if (currentAnimation == finishIdle2Anim) {
			return true;
		}
		if (currentAnimation == finishIdle3Anim) {
			return true;
		}
		if (currentAnimation == finishIdle4Anim) {
			return true;
		}
		if (currentAnimation == finishIdle5Anim) {
			return true;
		}
		if (currentAnimation == finishIdle6Anim) {
			return true;
		}

		return false;
	}

	/**
	 * True only for the six order enter idle ids.
	 */
	public final boolean isEnterIdleAnim(int currentAnimation) {
		if (currentAnimation == orderEnterIdle1Anim) {
			return true;
		}
		if (currentAnimation == orderEnterIdle2Anim) {
			return true;
		}
		if (currentAnimation == orderEnterIdle3Anim) {
			return true;
		}
		if (currentAnimation == orderEnterIdle4Anim) {
			return true;
		}
		if (currentAnimation == orderEnterIdle5Anim) {
			return true;
		}
		if (currentAnimation == orderEnterIdle6Anim) {
			return true;
		}
		return false;
	}

	/**
	 * A table is free only when it is not in the spawner's active list and has no seated
	 * customers, so a table claimed by seatCustomer stays taken while its group walks over.
	 */
	public final boolean isAvailable() {
		if (GamePlayInfo.customerSpawner.activeCustomers.contains(this)) {
			return false;
		}
		return customers.size() == 0;
	}

	// check if the given order matches a waiting request of the customers at this table
	public final boolean hasServedOrder(CafeFoodOrder order) {

		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);
			for (int j = 0; j < c.foodOrders.size(); j++) {
				CafeFoodOrder o = (CafeFoodOrder) c.foodOrders.get(j);
				if (o.state == 7 && o.info.name.equals(order.info.name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A point is blocked when it is inside the global collision shape, or, only when no gameplay
	 * view exists, inside the chef.
	 */
	public final boolean isBlockedAt(float xPos, float yPos) {
		if (GamePlayInfo.collisionSpine != null) {
			boolean blocked = GamePlayInfo.collisionSpine.isInside(xPos, yPos);
			if (blocked) {
				return true;
			}
		}

		// determine if this point is blocked by the chef
		if (ViewGameplay2.getInstance() == null) {
			if (CafeChef.getInstance().isPointInside(xPos, yPos) == true) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Writes into p the spot the player should walk to: the target itself when it is already near
	 * a stand spot, otherwise the left or right stand spot chosen by pathfinding length.
	 */
	public void computeTargetPoint(Point p, final Point target) {
		DecorationPolygonMoving d = GamePlayInfo.getPlayer().pathDecoration;
		// Stand spots closer than 2% of the view width to the camera's left or right edge are not
		// considered.
		float minx = CameraController.getMinX() + CameraController.getWidth() * 0.02f;
		float maxx = CameraController.getMaxX() - CameraController.getWidth() * 0.02f;

		float xLeft = playerBone.getWorldX() - offsetX;
		float yLeft = playerBone.getWorldY() + offsetY;
		// Cell indices into the player's path grid; a negative index or one past the node count
		// means the point lies outside the grid.
		int from = d.getCellIndex(target.x, target.y);
		int to = d.getCellIndex(xLeft, yLeft);

		float tX = target.x;
		float tY = target.y;
		// A start outside the grid is clamped between the first and last node coordinates so a
		// path can still be searched.
		if (from < 0 || from >= d.pathFinder.nodes.length) {
			NodeV2 min = d.pathFinder.nodes[0];
			NodeV2 max = d.pathFinder.nodes[d.pathFinder.nodes.length - 1];
			float newX = Utility.clamp(min.x, max.x, tX);
			float newY = Utility.clamp(min.y, max.y, tY);
			from = d.getCellIndex(newX, newY);
		}
		// 9999 means no path was searched: the spot is off the grid, too near the screen edge or
		// blocked.
		float leftPath = 9999;
		if (to >= 0 && to < d.pathFinder.nodes.length) {
			if (!(xLeft < minx) && !isBlockedAt(xLeft, yLeft)) {
				currentPathV2 = d.pathFinder.findPath(
						currentPathV2,
						d.pathFinder.nodes[from],
						d.pathFinder.nodes[to]);
				leftPath = d.pathFinder.getPathLength(currentPathV2);
			}
		}
		// currentPathV2 is reused for both searches, so after this block it holds the right-side
		// path and only the two lengths are compared.
		float xRight = playerBone2.getWorldX() + offsetX;
		float yRight = playerBone2.getWorldY() + offsetY;
		float rightPath = 9999;
		to = d.getCellIndex(xRight, yRight);
		if (to >= 0 && to < d.pathFinder.nodes.length) {
			if (!(xRight > maxx) && !isBlockedAt(xRight, yRight)) {
				currentPathV2 = d.pathFinder.findPath(
						currentPathV2,
						d.pathFinder.nodes[from],
						d.pathFinder.nodes[to]);
				rightPath = d.pathFinder.getPathLength(currentPathV2);
			}
		}

		// Example: a player 80 units from the left spot has squared distance 6400, below 10000, so
		// p becomes the player's own position.
		float dis1 = Utility.squaredDistance(target.x, target.y, xLeft, yLeft);
		float dis2 = Utility.squaredDistance(target.x, target.y, xRight, yRight);
		boolean nearLeft = dis1 < rangeThreshold * rangeThreshold;
		boolean nearRight = dis2 < rangeThreshold * rangeThreshold;
		if (nearLeft || nearRight) {
			p.copyFrom(target);
		} else {
			// With lengths 9999 and 400 the smallest is 400, so the right spot is chosen; with
			// both at 9999 the left spot is used.
			float smallestPath = minPositive(leftPath, rightPath);
			float path = this.isFarFromCamera ? smallestPath : leftPath;
			if (path == leftPath && leftPath == smallestPath) {
				p.x = (playerBone.getWorldX() - offsetX);
				p.y = (playerBone.getWorldY() + offsetY);
			} else if (rightPath == smallestPath) {
				p.x = (playerBone2.getWorldX() + offsetX);
				p.y = (playerBone2.getWorldY() + offsetY);
			}

			// keep the target below the table's feet
			if (p.y <= feetBone.getWorldY()) {
				// A target at or above the feet bone's y is moved to 10 units past it.
				p.y = feetBone.getWorldY() + 10;
			}
			// A spot inside the chef is shifted further right by offsetX.
			if (CafeChef.instance.isPointInside(p.x, p.y)) {
				p.x += offsetX;
			}
		}

	}

	/**
	 * Scratch point reused by onClick for computeTargetPoint, so its value is only valid right
	 * after that call.
	 */
	public Point tempPoint;

	/**
	 * Returns the seat bone recorded by seatCustomer for this customer.
	 */
	public Bone getCustomerBone(CafeCustomer customer) {
		return (Bone) customerBones.get(customer);
	}

	/**
	 * Pushes the seat x outward by seatOffsetX from the table's centre: a bone at x 120 on a table
	 * at x 100 gives 135, and one at x 80 gives 65.
	 */
	public float getCustomerX(CafeCustomer customer) {
		Bone b = ((Bone) customerBones.get(customer));
		if (b.getWorldX() > position.x) {
			return b.getWorldX() + seatOffsetX;
		} else {
			return b.getWorldX() - seatOffsetX;
		}
	}

	@Override
	public void paintDebug(PolygonSpriteBatch polyBatch, final Point cameraPoint) {
		super.paintDebug(polyBatch, cameraPoint);
	}

	public float getCustomerY(CafeCustomer customer) {
		return ((Bone) customerBones.get(customer)).getWorldY();
	}

	/**
	 * side is 1 for a table left of the camera centre and -1 otherwise, worked out once when the
	 * object awakes.
	 */
	@Override
	public void onAwake() {
		super.onAwake();
		side = position.x < CameraController.getCenterX() ? 1 : -1;
	}

	/**
	 * Starts the scale-down on the spawner skeleton, marks the table busy so update ticks it, and
	 * removes every customer; animationStateComplete finishes removing the table.
	 */
	public void startDespawn(IGeneralListener completionListener) {
		this.completionListener = completionListener;
		tableSkeleton.skeleton.setPosition(this.position.x, this.position.y);
		tableSkeleton.setAnimationLoop(scaleDownAnim, false);
		tableSkeleton.update();
		isBusy = true;
		// make all customers evaporate.
		ArrayList customers2 = customers.copy();
		for (int i = 0; i < customers2.size(); i++) {
			CafeCustomer customer = (CafeCustomer) customers2.get(i);
			customer.collectAndRemove();
		}
	}

	/**
	 * Stores the listener and starts delayTimer; update calls startDespawn once it ticks.
	 */
	public void startDelayedDespawn(IGeneralListener completionListener) {
		this.completionListener = completionListener;
		delayTimer.start();
	}

	/**
	 * A hidden table draws only its debug label; otherwise chairs come first, then customers, the
	 * table, the bubble, the orders and the health bars, so later items cover earlier ones.
	 */
	@Override
	public void paint(final PolygonSpriteBatch polyBatch, final Point cameraPoint) {
		if (hide) {
			if (Debug.topLevelDebug) {
				Bitmap.drawTextCentered(polyBatch, "table_" + UID, this.position.x, this.position.y, cameraPoint);
			}
			return;
		}
		paintChairs(polyBatch, cameraPoint);

		paintCustomers(polyBatch, cameraPoint);

		SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraPoint);

		// The bubble skeleton is drawn only during enter, enter idle and exit animations, not
		// during menu or finish idles.
		if (isEnterAnim(timerSkeleton.currentAnimation) || isEnterIdleAnim(timerSkeleton.currentAnimation)
				|| isExitAnim(timerSkeleton.currentAnimation)) {
			SpineSkeleton.drawAtPoint(polyBatch, timerSkeleton.skeleton, cameraPoint);
		}

		collision.paint(polyBatch, cameraPoint);
		paintOrders(polyBatch, cameraPoint);
		paintHealthBars(polyBatch, cameraPoint);
		if (powerUp != null) {
			powerUp.drawIcon(polyBatch, cameraPoint);
		}

		if (Debug.topLevelDebug && feetBone != null) {
			float x = position.x;
			Bitmap.drawLineFromPoint(polyBatch, x, position.y, x, feetBone.getWorldY(), 3, 0, 255, 0, 255, cameraPoint);
		}
		if (Debug.topLevelDebug) {
			for (int i = 0; i < pathWays.size(); i++) {
				PathWay pw = (PathWay) pathWays.get(i);
				pw.drawDebug(polyBatch, cameraPoint);
			}
			for (int i = 0; i < customers.size(); i++) {
				CafeCustomer c = (CafeCustomer) customers.get(i);
				if (c.isDifficultyScaled) {
					Bitmap.drawTextCentered(polyBatch, "LC", c.position.x, c.position.y, cameraPoint);
				}
			}

		}

		// Draws each stored path point as a green dot in any build; the map starts empty and
		// nothing in this class fills it.
		Iterator iterator = pathPointsByName.iterator2();
		while (iterator.hasNext()) {
			String keyName = (String) iterator.next();
			ArrayList points = (ArrayList) pathPointsByName.get(keyName);
			for (int i = 0; i < points.size(); i++) {
				Point point = (Point) points.get(i);
				Bitmap.drawColoredDotAt(polyBatch, point.x, point.y, cameraPoint, ColorRGBA.GREEN);
			}
		}

	}

	/**
	 * Hides every decoration image each frame and draws the chair skeletons behind the customers.
	 */
	public final void paintChairs(PolygonSpriteBatch polyBatch, final Point cameraPoint) {
		for (int i = 0; i < decorations.size(); i++) {
			((DecorationImage) decorations.get(i)).setVisible(false);
		}
		if (leftChairSkeleton != null) {
			SpineSkeleton.drawAtPoint(polyBatch, leftChairSkeleton.skeleton, cameraPoint);
		}
		if (rightChairSkeleton != null) {
			SpineSkeleton.drawAtPoint(polyBatch, rightChairSkeleton.skeleton, cameraPoint);
		}
	}

	/**
	 * Picks the table key from the bone's name, testing boss, double, triple, left, middle and
	 * right in that order, so "doubleLeft" yields "doubleTable" plus the level id. A name matching
	 * none is logged and gives null.
	 */
	public final String tableKeyFor(Bone referenceBone, String levelID) {
		String name = referenceBone.getData().getName();
		if (name.contains("boss")) {
			return "bossTable";
		}
		if (name.contains("double")) {
			return "doubleTable" + levelID;
		}
		if (name.contains("triple")) {
			return "tripleTable" + levelID;
		}
		if (name.contains("left")) {
			return "tableLeft" + levelID;
		}
		if (name.contains("middle")) {
			return "tableMiddle" + levelID;
		}
		if (name.contains("right")) {
			return "tableRight" + levelID;
		}
		Debug.logInfo("bone name error:; " + name);
		return null;
	}

	/**
	 * No serve effect plays during the player's victory animation; boss and special tables use the
	 * special food-served effect, other tables the plain one.
	 */
	public final void playServeVfx(CafeFoodOrder order) {
		if (GamePlayInfo.getPlayer().isVictoryAnimation()) {
			// no serve effects during the victory animation
			return;
		}

		GameEntity e = null;
		if (isSpecial || isBossTable) {
			e = VFX.createVFX(VFX.SPL_FOOD_SERVED, this.position.x, this.position.y, 1, this);
		} else {
			e = VFX.createVFX(VFX.FOOD_SERVED, this.position.x, this.position.y, 1, this);
		}

		if (e != null) {
			// Draw order 100 for the effects created here.
			e.baseDrawOrder = 100;
		}
		// Bonus levels add a coin burst at the served order's position.
		if (LevelObjectivesInfo.isBonusLevel() == true) {
			Point p = order.position;
			GameEntity vfx = CoinBurst.spawn(p.x, p.y);
			vfx.baseDrawOrder = 100;
		}
	}

	// sets the table animation and its number of seats
	public final void setupTableType(String name) {
		Point scale = (Point) tableScales.get(this.name);
		if (scale == null) {
			scale = new Point(1, 1);
		}

		Point offset = (Point) tableOffsets.get(this.name);
		if (offset == null) {
			offset = new Point(0, 40);
		}

		parseAnimToSet(name);

		// Seat count comes from the key: "double" gives 2, "triple" or "tripple" gives 3, and
		// anything else 1, in line with seatsByCount.
		if (name.toLowerCase().contains("double")) {
			seatCount = 2;
		} else if (name.toLowerCase().contains("triple") || name.toLowerCase().contains("tripple")) {
			seatCount = 3;
		} else {
			seatCount = 1;
		}

	}

	// callback customer: "I'm leaving the table"
	public void onCustomerLeft(CafeCustomer cafeCustomer) {
		// When the last customer leaves, exit effects play unless the victory animation runs,
		// exitTimer starts and the order round is released.
		customers.remove(cafeCustomer);
		if (customers.size() == 0) {

			// play leave anim
			if (GamePlayInfo.getPlayer().isVictoryAnimation() == false) {
				VFX.createVFX(VFX.CUSTOMER_EXIT_1, position.x, position.y, false, 1, this);
				VFX.createVFX(VFX.CUSTOMER_EXIT_2, position.x, position.y, false, 1, this);
			}
			exitTimer.start();
			releaseTable();
		}
	}

	/**
	 * Serves the first state-7 order at the table and removes the held order from the player,
	 * returning true; the names must match unless Game.isInterstitialAllowed is set, in which case
	 * any state-7 order accepts the dish.
	 */
	public final boolean serveMatchingOrder(CafeFoodOrder order) {
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);
			for (int j = 0; j < c.foodOrders.size(); j++) {
				CafeFoodOrder o = (CafeFoodOrder) c.foodOrders.get(j);
				if (o.state != 7) {
					continue;
				}
				if (o.info.name.equals(order.info.name) == false && !Game.isInterstitialAllowed) {
					continue;
				}
				c.serveOrder(o);
				// The dish passed in leaves the player's hand, while the table's own order object
				// is the one served and used for effects.
				GamePlayInfo.getPlayer().removeOrder(order);
				playServeVfx(o);
				return true;
			}
		}
		return false;
	}

	// serves every waiting order at this table
	public final boolean serveAllReady() {
		// Serves every state-7 order of every customer with its effect, returning true if at least
		// one was served; the player's hands are not touched here.
		boolean served = false;
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer c = (CafeCustomer) customers.get(i);
			for (int j = 0; j < c.foodOrders.size(); j++) {
				CafeFoodOrder o = (CafeFoodOrder) c.foodOrders.get(j);
				if (o.state == 7) {
					c.serveOrder(o);
					playServeVfx(o);
					served = true;
				}
			}
		}
		return served;
	}

	/**
	 * Ignores taps while spawning, despawning or hidden; otherwise computes where the player
	 * should stand and either seats queued customers at an empty table or walks the player there.
	 */
	@Override
	public void onClick(final float tapX, final float tapY) {
		if (isBusy) {
			return;
		}
		if (hide) {
			return;
		}

		tempPoint.reset();
		computeTargetPoint(tempPoint, GamePlayInfo.getPlayer().position);

		Player player = GamePlayInfo.getPlayer();
		// An empty table first tries to seat a waiting group from the queue with orders taken; the
		// player walks over only when no one was seated.
		if (customers.size() == 0) {
			// seat waiting customers first, otherwise walk to the table
			if (!seatQueuedCustomers(true)) {
				player.addDestination(
						tempPoint.x,
						tempPoint.y,
						this,
						true,
						this.position.x,
						this.position.y - 50);
			}
		} else {
			player.addDestination(
					tempPoint.x,
					tempPoint.y,
					this,
					true,
					this.position.x,
					this.position.y - 50);
		}

		checkTutorialHand();
	}

	/**
	 * Returns true only when the queue offered a slot with at least one customer; the slot's list
	 * is copied before seating, so seating does not alter the queue's own list.
	 */
	public boolean seatQueuedCustomers(boolean takeOrders) {
		boolean seatedCustomEvent = false;
		// see if anyone wants this table
		CafeCustomerQueue.QueueSlot q = CafeCustomerQueue.getInstance().findSlotFor(this);
		if (q != null) {
			seatedCustomEvent = q.customers.size() > 0;
			seatCustomers(q.customers.copy(), takeOrders);
		}
		return seatedCustomEvent;
	}

	/**
	 * Tap hits use the "boundingbox2" region, while isPointOnAnyTable tests "boundingbox".
	 */
	@Override
	public boolean isCollisionWithPoint(float x, float y) {
		Collision squarePoly = collision.spineCollision.getBoundingBox("boundingbox2");
		boolean isWithin = squarePoly.isInside(x, y);
		if (isWithin) {
			return true;
		}
		return false;
	}

	@Override
	public void onCreatedAllObjects() {
		if (ViewGameplay2.getInstance() == null) {
			// The draw order is built from the UID as decimal text: UID 37 gives 0.037 on the
			// polygon map and 0.0037 inside the gameplay view.
			drawOrder = Float.parseFloat("0.0" + this.UID);
		} else {
			drawOrder = Float.parseFloat("0.00" + this.UID);
		}
		this.baseDrawOrder = drawOrder;
		super.onCreatedAllObjects();
	}

	/**
	 * Event 633 takes orders if needed and then lets the assistant serve; event 622 takes orders
	 * and serves from the player's hands. Both stop early when every seated customer is already
	 * served.
	 */
	@Override
	public void onExternalEvent(int event, GameEntity other) {
		super.onExternalEvent(event, other);
		// an assistant reached the table
		if (event == 633) {
			// With no customers the order step is skipped and the assistant still goes through
			// serveFromAssistant, which sends it to the dust bin.
			if (customers.size() > 0) {
				if (allCustomersReady()) {
					return;
				}
				takeOrders();
			}
			serveFromAssistant((PlayerAssistant) other);
		}

		if (event == 622) {
			if (customers.size() > 0) {
				if (allCustomersReady()) {
					return;
				}
				takeOrders();
				serveCompletedOrders();

			}
		}

	}

	/**
	 * Returns the bubble to menuExitIdleAnim, the state resetToSeated waits for.
	 */
	public void playMenuExit() {
		timerSkeleton.setAnimationLoop(menuExitIdleAnim, true);
	}

	@Override
	public void searchForFootBone() {
		if ((animation != null) && (animation.spineSkeleton != null)) {
			// The "feet2" bone is the floor line that computeTargetPoint keeps targets below and
			// that the debug line marks.
			feetBone = animation.spineSkeleton.skeleton.findBone("feet2");
		}
	}

	@Override
	public void setDrawOrderAccToBottom() {
		super.setDrawOrderAccToBottom();
	}

	/**
	 * Runs each frame: timers first, then the table follows its bone and is rescaled, and then the
	 * order layout is rebuilt because paint reads orderByBone.
	 */
	@Override
	public void update() {

		// A started delay timer triggers despawn once and is stopped so it does not fire again.
		if (delayTimer.tickFrame()) {
			startDespawn(completionListener);
			delayTimer.stop();
		}


		// The table tracks its bone every frame, so a moving spawn skeleton carries the table,
		// bubble and chairs with it.
		position.set(spawnBone.getWorldX(), spawnBone.getWorldY());

		// Collects the power-up a second after attachPowerUp started the timer.
		if (powerUpTimer != null && powerUpTimer.tickFrame()) {
			givePowerUp();
			powerUpTimer.stop();
		}
		if (needsRefresh) {
			restartSpawnAnim();
			needsRefresh = false;
		}

		// The camera test runs once, a second after creation, and its result is kept in
		// isFarFromCamera for computeTargetPoint.
		if (checkTimer.tickFrame()) {
			checkTimer.stop();
			this.isFarFromCamera = isFarRight();
		}

		// Drops the reference once the power-up says it should be removed, so paint stops drawing
		// its icon.
		if (powerUp != null && powerUp.shouldRemove()) {
			powerUp = null;
		}
		// recompute scale based on depth
		updateSkeletons();

		// Decorations are pushed seatOffsetX away from the table centre from their initial x, the
		// same way as customer seats.
		for (int i = 0; i < decorations.size(); i++) {
			DecorationImage d = (DecorationImage) decorations.get(i);
			if (d.initialX > this.position.x) {
				d.position.x = d.initialX + seatOffsetX;
			} else {
				d.position.x = d.initialX - seatOffsetX;
			}
		}

		updateSpeechBubble();// make sure the timer and cloud always point at
								// the table's bone.
		orderByBone.clear();
		// Dish slots are handed out across all customers in turn: two customers with 2 and 1 shown
		// orders take dish indices 0, 1 and 2.
		int currentDish = -1;
		CafeFoodOrder order;
		Bone bone;
		for (int i = 0; i < customers.size(); i++) {
			CafeCustomer customer = (CafeCustomer) customers.get(i);
			ArrayList orders = customer.foodOrders;

			// During a finish idle every order is stacked on finishFoodBone rather than its own
			// dish bone.
			if (isFinishIdleAnim(timerSkeleton.currentAnimation)) {
				for (int j = 0; j < orders.size(); j++) {
					order = (CafeFoodOrder) orders.get(j);
					currentDish++;
					// More orders than dish bones raises an error that names the customer.
					if (currentDish >= dishBones.size()) {
						GameError.raise("too many orders: " + customer);
					}
					bone = (Bone) dishBones.get(currentDish);

					float scale = CafeFoodScaleMultipliers.getOrderBubbleScale(order.info.name);
					// Orders are drawn at 90% of their base scale times the dish's bubble
					// multiplier: base 1 with multiplier 1.2 gives 1.08.
					order.setScale(order.baseScale * 0.9f * scale);
					order.setPosition(finishFoodBone.getWorldX(), finishFoodBone.getWorldY());
					orderByBone.put(bone, order);

				}
			} else {

				for (int j = 0; j < orders.size(); j++) {
					order = (CafeFoodOrder) orders.get(j);
					// Outside the finish idle, only orders in states 1, 7 or 8 get a dish slot;
					// the rest are skipped and leave no gap in the dish order.
					if (order.state == 1 || order.state == 7
							|| order.state == 8
							|| (order.state == 5 && isFinishIdleAnim(timerSkeleton.currentAnimation))) {
						// orders that are shown in the bubble
					} else {
						continue;
					}
					currentDish++;
					if (currentDish >= dishBones.size()) {
						GameError.raise("too many orders: " + customer);
					}
					float scale = CafeFoodScaleMultipliers.getOrderBubbleScale(order.info.name);
					bone = (Bone) dishBones.get(currentDish);

					order.setScale(order.baseScale * 0.9f * scale);
					order.setPosition(bone.getWorldX(), bone.getWorldY());

					orderByBone.put(bone, order);

				}
			}
		}

		// exitTimer is only stopped when it ticks; nothing else in this class reads its result.
		if (exitTimer.tickFrame()) {
			exitTimer.stop();
		}
		// Chairs follow tableBone.getWorldScaleX() each frame and stay on their chair bones.
		if (leftChairSkeleton != null) {
			// Chairs take tableBone's world scale, replacing the map chair scale set in
			// createChairs, and are put back on their chair bones each frame.
			if (tableBone != null) {
				leftChairSkeleton.skeleton.getRootBone().setScale(tableBone.getWorldScaleX());
			}
			leftChairSkeleton.skeleton.setPosition(leftChairBone.getWorldX(), leftChairBone.getWorldY());
			leftChairSkeleton.update();
		}
		if (rightChairSkeleton != null) {
			// The flip is set again each frame so the right chair stays mirrored.
			rightChairSkeleton.skeleton.setFlipX(true);
			if (tableBone != null) {
				rightChairSkeleton.skeleton.getRootBone().setScale(tableBone.getWorldScaleX());
			}
			rightChairSkeleton.skeleton.setPosition(rightChairBone.getWorldX(), rightChairBone.getWorldY());
			rightChairSkeleton.update();
		}
		
		// The spawner skeleton advances only while a scale animation runs, which is how
		// scaleUpAnim and scaleDownAnim reach animationStateComplete.
		if (isBusy) {
			tableSkeleton.update();
		}

		
	}

}
