/*
 * Clickable bin entity built on the shared containers skeleton. A click sends the active level's
 * player to the skeleton's player-stand bone. External events 633 and 622 either make a Customer
 * release what it holds or call the level's serveFirstItem(true), then play a random sound and the
 * touch animation. Once the touch animation completes, animationStateComplete restores standAnim,
 * which was chosen by the constructor or by parseAnimToSet. Each constructor stores itself in the
 * static instance, so the most recently built dustbin is the one hitsBoundingBox tests.
 */
package tutorial;

import collision.SkeletonCollision;
import collections.KeyValueMap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Renderer;
import app.ability.Customer;
import app.ability.Player;
import app.flow.GameFlow;
import analytics.Analytics;
import util.GameUtils;

public class Dustbin extends Entity {

    /**
     * Overwritten by every constructor, so with several dustbins only the last one built is
     * reachable through the static helpers.
     */
    public static Dustbin instance;

    // Animation index
    public static final int TOUCH_ANIM = GameUtils.animationId("touch");
    public static final int DUSTBIN_STAND_ANIM = GameUtils.animationId("dustbinStand");
    /**
     * Animation to return to after a touch: DUSTBIN_STAND_ANIM unless the animToSet attribute
     * names another one.
     */
    public int standAnim;

    // Bone the dustbin position follows when set
    public Bone tipBone;

    // Scale/offset
    public float scaleX;
    public float scaleY;
    public float offsetX;
    public float offsetY;

    /**
     * Looked up once by name; onClick reads its world position at click time, so the walk target
     * follows the skeleton's current pose.
     */
    public final Bone playerBone;

    public Dustbin(GameObjectData config) {
        super(374, config);
        GameAssets.initTableAssets();
        animation = new SpineAnimation(this, GameAssets.containersSkeleton);
        collision = new SkeletonCollision(animation.spine.skeleton, this);

        initScales();
        isClickable = true;

        // animToSet is either "name" or "name*n" (see parseAnimToSet); without it the default
        // stand animation starts with -1 as the third argument.
        String animToSet = (String) config.attributes.get("animToSet");
        if (animToSet != null) parseAnimToSet(animToSet);
        else {
            standAnim = DUSTBIN_STAND_ANIM;
            animation.setAnimation(standAnim, false, -1);
        }

        instance = this;
        
        playerBone = animation.spine.skeleton.findBone("playerStandBone");

    }

    // Returns the singleton instance, or null if not initialized.
    public static Dustbin getInstance() { return instance; }

    // Returns true if the given point hits the dustbin bounding box.
    public static boolean hitsBoundingBox(float x, float y) {
        Dustbin d = instance;
        // Boxes are refreshed before the test so the hit check uses the skeleton's pose at call
        // time, even between updates.
        d.collision.update();
        return d.collision.boxes.getBox("boundingbox").contains(x, y);
    }

    
    /**
     * Plays one of three dustbin sounds at random.
     */
    private void playRandomSound() {
        int idx = GameUtils.randomInt(3);
        // The switch has no default, so any index other than 0 to 2 plays nothing.
        switch (idx) {
            case 0: AudioManager.playSoundWith(227, false); break;
            case 1: AudioManager.playSoundWith(228, false); break;
            case 2: AudioManager.playSoundWith(229, false); break;
        }
    }

    /**
     * Logs a throw event with the thrown food and the current map name.
     */
    public static void sendThrowEvent(String foodName) {
        // Any exception while gathering the map name or logging is swallowed; the stack trace is
        // printed only when printStackTraceEnabled is set.
        try {
            KeyValueMap data = new KeyValueMap();
            data.put("level", LevelManager.getCurrentLevel().getCurrentMapName());
            data.put("food", foodName);
            Analytics.logEvent("foodThrow", data, false);
        } catch (Exception e) {
            if (GameConfig.printStackTraceEnabled) e.printStackTrace();
        }
    }

    // Initialize scale/offset
    public final void initScales() {
        // Fixed values: scale 2 by 2 and offset (0, -30), independent of the object's
        // configuration.
        Point scale  = new Point(2f, 2f);
        Point offset = new Point(0f, -30f);
        scaleX  = scale.x;  scaleY  = scale.y;
        offsetX = offset.x; offsetY = offset.y;
    }

    @Override
    public void onClick(float tx, float ty) {
        Player pl = GameFlow.getActiveLevel();
        float px = playerBone.getWorldX(), py = playerBone.getWorldY();
        pl.queueDestination(px, py, this, true, position.x, position.y);
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cam) {
        Renderer.drawSkeleton(g, animation.spine.skeleton, cam);
        collision.render(g, cam);
    }

    @Override public void resetGameObject() {}

    @Override
    public void onExternalEvent(int event, GameObject obj) {
        // Base handling runs first for every event, including ones this switch ignores.
        super.onExternalEvent(event, obj);
        switch (event) {
            case 633:
                // Event 633 must carry a Customer; any other object type throws ClassCastException
                // here.
                Customer c = (Customer) obj;
                c.releaseHeld();
                playRandomSound();
                // Plays once with 1 as the third argument; when it completes,
                // animationStateComplete switches back to standAnim.
                animation.setAnimation(TOUCH_ANIM, false, 1);
            break;
            case 622:
                // Event 622 ignores obj and acts on the active level instead.
                GameFlow.getActiveLevel().serveFirstItem(true);
                playRandomSound();
                animation.setAnimation(TOUCH_ANIM, false, 1);
            break;
        }
    }

    @Override
    public void update() {
        // While tipBone is set, the dustbin is pinned to that bone's world position every frame,
        // overriding any other position change.
        if (tipBone != null) position.set(tipBone.getWorldX(), tipBone.getWorldY());
        // Scale is applied before the track advances, and collision boxes are refreshed last so
        // they match the new pose.
        animation.spine.skeleton.getRootBone().setScale(getScaleX());
        animation.advanceTrack();
        collision.update();
    }

    @Override
    public void parseAnimToSet(String animData) {
        // Example: "idle*2" gives setAnimation(id("idle"), true, 2); text after "*" must parse as
        // an integer, and any further "*" segments are ignored.
        if (animData.contains("*")) {
            String[] arr = animData.split("\\*");
            standAnim = GameUtils.animationId(arr[0]);
            animation.setAnimation(GameUtils.animationId(arr[0]), true, Integer.parseInt(arr[1]));
        } else {
            standAnim = GameUtils.animationId(animData);
            animation.setAnimation(standAnim, true, -1);
        }
    }

    @Override
    public void animationStateComplete(int trackEntry) {
        // Only the touch animation's completion triggers the return to standAnim; other tracks
        // finishing are ignored.
        if (trackEntry == TOUCH_ANIM) {
            animation.setAnimation(standAnim, false, -1);
        }
    }

	@Override public void delayedUpdate() {}
	@Override public void animationEvent(int arg0, float arg1, String arg2) {}
}
