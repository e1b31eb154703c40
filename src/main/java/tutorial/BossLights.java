/*
 * Shows a single lighting overlay for boss fights, centred on the camera when created, that plays
 * an enter animation, then a looping idle, and on request an exit animation after which it removes
 * itself. Whether the level is a special-wave level decides once, at construction, whether every
 * animation comes from the mini-boss set or the boss set. The static instance stays set from
 * construction until onDestroy, and spawn refuses to build another while it is set.
 */
package tutorial;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Position;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.EntityFactory;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Renderer;
import app.level.CameraController;
import util.GameUtils;

public class BossLights extends Entity {

    /**
     * Assigned in the constructor and cleared only in onDestroy, so it reflects the overlay that
     * is still alive.
     */
    public static BossLights instance;

    public static final int miniBossLightsEnter = GameUtils.getAnimId("miniBossLights_enter");
    public static final int miniBossLightsIdle = GameUtils.getAnimId("miniBossLights_idle");
    public static final int miniBossLightsExit = GameUtils.getAnimId("miniBossLights_exit");

    public static final int bossLightsEnter = GameUtils.getAnimId("bossLights_enter");
    public static final int bossLightsIdle = GameUtils.getAnimId("bossLights_idle");
    public static final int bossLightsExit = GameUtils.getAnimId("bossLights_exit");

    public final boolean isBossFight;
    public final boolean isMiniBoss;

    public BossLights(boolean isBossFight) {
        super(-1);
        this.isBossFight = isBossFight;
        // Fixed at construction: every later animation choice reads this flag.
        isMiniBoss = LevelObjectives.isSpecialWaveLevel(LevelManager.getCurrentLevel().getId());

        // Taken once from the camera centre; update never moves it afterwards.
        position.set(CameraController.getCameraCenterX(), CameraController.getCameraCenterY());
        animation = new SpineAnimation(this, GameAssets.bossLightSkeleton);
        if (isMiniBoss) animation.setAnimation(miniBossLightsEnter, false, 1);
        else animation.setAnimation(bossLightsEnter, false, 1);

        instance = this;
    }

    /**
     * Returns null while an overlay exists, so callers must allow for a null result.
     */
    public static BossLights spawn(boolean isBossFight) {
        //spawn if none active
        if (instance != null) return null;
        BossLights bossLights = new BossLights(isBossFight);
        // Setting both draw orders keeps the same layer after the base order is restored.
        bossLights.drawOrder = -6f;
        bossLights.baseDrawOrder = -6f;
        bossLights.createdAllObjects();
        EntityFactory.addEntity(MapLoader.getInstance(), bossLights, null);
        return bossLights;
    }

    /**
     * The exit animation does not remove the entity itself; removal happens when it completes.
     */
    public void playExit() {
        if (isMiniBoss) animation.setAnimation(miniBossLightsExit, false, 1);
        else animation.setAnimation(bossLightsExit, false, 1);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Position offset) {
        Renderer.drawSkeleton(polygonSpriteBatch, animation.spine.skeleton, offset);
    }

    @Override
    public void update() {
        animation.update();
    }

    @Override
    public boolean shouldUpdateObject(GameRect obj) {
        return true;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {
        instance = null;
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int animationID) {
        // Enter animations chain into their matching idle with a loop count of -1; either exit
        // animation marks the entity for removal.
        if (animationID == bossLightsEnter) animation.setAnimation(bossLightsIdle, false, -1);
        else if (animationID == miniBossLightsEnter) animation.setAnimation(miniBossLightsIdle, false, -1);
        else if (animationID == bossLightsExit || animationID == miniBossLightsExit) setRemove(true);
    }
}
