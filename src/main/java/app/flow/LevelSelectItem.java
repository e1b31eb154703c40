/*
 * Represents one level button on the level-select screen, drawing a LevelNode borrowed from a
 * static pool of 100 nodes that all items share. refresh is the per-frame entry point. While the
 * item's y is in range, it takes a node from the pool, sets the node's animation by comparing the
 * level with LevelManager.getMaxSelectableLevel, and positions it. Out of range, it returns the
 * node to the pool. A click either selects the level or, under certain config flags, shows a
 * locked dialog.
 */
package app.flow;

import app.core.Vec2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelNode;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;

import app.debug.DebugLog;
import app.util.AnimationListener;
import app.util.GameUtils;
import app.util.ObjectList;
import app.util.SkeletonListener;

public class LevelSelectItem implements SkeletonListener, AnimationListener {

    public Vec2 position;

    public LevelNode skeleton;
    public int levelNumber;

    public boolean active;
    public boolean visible = false;
    public boolean needsRefresh;

    /**
     * Shared by every item; createPool fills it once, and disposePool empties it and nulls it.
     */
    public static ObjectList pool = null;


    /**
     * Animation ids are computed once from their names and shared by all items.
     */
    public static final int idleAnim = GameUtils.stringToId("idle");
    public static final int clickedAnim = GameUtils.stringToId("clicked");
    public static final int currentLevelAnim = GameUtils.stringToId("idle_currentLevel");
    public static final int lockAnim = GameUtils.stringToId("idle_lock");

    public LevelSelectItem(int level, Vec2 pos) {
        // Every construction makes sure the shared pool exists, so the first item built creates
        // all 100 nodes.
        createPool();
        levelNumber = level;
        position = pos;
    }

    public static void disposePool() {
        // Any exception, such as a null pool, is swallowed, and pool is nulled regardless, so a
        // later createPool builds a fresh one. Nodes currently attached to items are outside the
        // pool and are not released here.
        try {
            for (int i = 0; i < pool.size(); i++) {
                LevelNode node = (LevelNode) pool.get(i);
                node.releaseResources();
            }
            pool.clear();
        } catch (Exception e) {
        }
        pool = null;
    }

    public static void createPool() {
        if (pool == null) {
            // pool is assigned before the loop, so the LevelSelectItem constructors called inside
            // it see a non-null pool and do not run the loop again.
            pool = new ObjectList();
            for (int i = 0; i < 100; i++) {
                Vec2 pos;
                // Each node gets two items built on the same Vec2.DEFAULT position, one passed to
                // its Renderer and one as the last argument; i + 1 numbers the nodes 1 to 100.
                LevelNode levelNode = LevelNode.createInScene(i + 1,
                        new Renderer(new LevelSelectItem(0, pos = Vec2.DEFAULT), GameAssets.paletteSkeleton),
                        GameManager.screenWidth / 2.0f,
                        GameManager.screenHeight / 2.0f,
                        new String[]{GameUtils.idToString(idleAnim), GameUtils.idToString(lockAnim), GameUtils.idToString(clickedAnim), GameUtils.idToString(currentLevelAnim)}
                        , new LevelSelectItem(0, pos)
                );
                pool.add(levelNode);

            }
        }
    }

    public void onPointer(int x, int y) {
        try {
            skeleton.containsPoint(x, y);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onSpriteTouched(Sprite2 sprite2) {
        return false;
    }

    /**
     * The dialog needs all three: a level above the max selectable one, debug off, and
     * showStartupLogs on. Otherwise the level is selected, even when it is above the max.
     */
    @Override
    public boolean onSpriteClicked(Sprite2 sprite2) {
        // check for locked
        if (levelNumber > LevelManager.getMaxSelectableLevel() && !GameConfig.debugEnabled && GameConfig.showStartupLogs) {
            GameUtils.showDialog(1, "Level Locked", "Complete the previous level to unlock", new String[]{"OK"}, null, new boolean[]{true});
        }
        else {
            // level number selected
            LevelManager.selectLevel(levelNumber - 1);
            GameConfig.applyViewId(500);
        }
        return false;
    }


    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }


    /**
     * Releases the item's own node instead of returning it to the pool.
     */
    public void dispose() {
        try {
            if (skeleton != null)
                this.skeleton.releaseResources();
            skeleton = null;
            position = null;
        } catch (Exception e) {
        }
    }
    public final boolean isInRange(Vec2 position){

        // Tests only y, with a 200 margin past each edge: screenHeight 1000 and offsetX 0 accept y
        // strictly between -200 and 1200.
        return position.y > (0 + GameManager.offsetX - 200) && position.y < (GameManager.screenHeight - GameManager.offsetX + 200);
    }

    public void drawLevelLabel(PolygonSpriteBatch batch) {
        skeleton.drawLevelLabel(batch, GameConfig.font1);

        // In debug, the raw level number is also drawn at the node's top.
        if(DebugLog.enabled || GameConfig.debugEnabled) {
            Bitmap.font.drawText(levelNumber + "", batch, skeleton.getX2(), skeleton.getTop());
        }
    }

    public void setLevelNumber(int levelNumber) {
        // Marks the item for refresh only when the number actually changes; refresh then reapplies
        // the visuals.
        if(levelNumber != this.levelNumber) {
            needsRefresh = true;
        }
        this.levelNumber = levelNumber;
    }

    public void attachLevel() {
        active = true;
        // Takes the first pooled node and removes it, so no two items hold the same node;
        // detachLevel appends it back.
        skeleton = (LevelNode) pool.get(0);
        skeleton.levelNumber = levelNumber;

        pool.remove(0);

        updateVisuals();
        skeleton.setListener(this);
    }

    public void detachLevel() {
        // Clearing needsRefresh here is enough, because attachLevel reapplies the visuals when a
        // node is taken again.
        needsRefresh = false;
        active = false;
        pool.add(skeleton);
        skeleton = null;
    }

    public void refresh() {
        // if level number has changed refresh the level
        if(skeleton!= null && needsRefresh) {
            needsRefresh = false;
            updateVisuals();
        }
        // condition for level node to be visible on screen
        if(isInRange(position))
        {
            // A node already held gets the current number here; a freshly attached node gets it in
            // attachLevel.
            if(skeleton!=null)
                skeleton.levelNumber=levelNumber;
            if (!active) {
                attachLevel();
            }
            visible = true;


            skeleton.setPosition(position.x,position.y);
            skeleton.update();
        }
        else{
            if(active){
                detachLevel();
            }
            // The level node is not visible
            visible = false;
        }
    }

    public void updateVisuals() {
        skeleton.scene.skeleton.setToSetupPose();
        // Example with max selectable level 5: level 5 plays the current-level animation with root
        // scale 0.1, levels below 5 play idle, and levels above 5 play lock.
        if (levelNumber == LevelManager.getMaxSelectableLevel()) {
            skeleton.scene.setAnimation(currentLevelAnim, true);
            skeleton.scene.skeleton.getRootBone().setScaleX(.1f);
            skeleton.scene.skeleton.getRootBone().setScaleY(.1f);
        } else if (levelNumber < LevelManager.getMaxSelectableLevel()) {
            skeleton.scene.setAnimation(idleAnim, true);
        }
        else {
            skeleton.scene.setAnimation(lockAnim, true);
        }
        // The setup pose is reapplied before the animation is chosen, and the star attachments are
        // cleared on every update.
        skeleton.setPosition(position.x,position.y);
        skeleton.update();
        skeleton.scene.skeleton.setAttachment("blankStar",null);
        skeleton.scene.skeleton.setAttachment("blankStar2",null);
        skeleton.scene.skeleton.setAttachment("blankStar3",null);
        skeleton.scene.skeleton.setAttachment("Star1",null);
        skeleton.scene.skeleton.setAttachment("Star2",null);
        skeleton.scene.skeleton.setAttachment("Star3",null);
    }
}
