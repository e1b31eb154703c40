/*
 * Stores how many of each power-up the player holds in a static map that is written to Preferences
 * under powerUp_ keys. It is also the on-screen entity that shows one power-up and flies it to its
 * HUD slot. Using a power-up decrements its count, starts the effect on GameFlow's active level
 * and logs an analytics event. An entity starts hidden; placeAt shows it on its table, collect
 * plays a VFX and starts the flight, and update moves it toward the item's offset each frame. On
 * arrival it grants itself and is flagged for removal.
 */
package app.ability;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Renderer;

import app.flow.GameFlow;
import tutorial.LevelObjectives;

import util.GameUtils;
import util.ObjectList;
import util.ObjectMap;
import util.Preferences;

import analytics.Analytics;
import collections.KeyValueMap;
import debug.DebugLog;

public class PowerUpEntity extends GameEntity {


    /**
     * Power-up counts keyed by name, created lazily by the constructor or addPowerUps; useItem
     * returns false while this is null.
     */
    public static ObjectMap powerUps;

    /**
     * Running total that only grantPowerUps raises; it is never saved, so it starts at 0 in each
     * process.
     */
    public static int powerUpTotal;

    public static final int enterAnimId = GameUtils.toId("powerup_enter");
    public static final int exitAnimId = GameUtils.toId("powerup_exit");

    public static int maxSpawnCount = 30;

    public static int spawnRange = 10;

    public AbilityItem powerUpInfo;

    public float targetX;
    public float targetY;

    public boolean flying;
    /**
     * Lerp factor for the flight. It starts at 0, so the first update uses factor 0, and it grows
     * by 0.001 per update, reaching 0.1 after 100 updates.
     */
    public float flySpeed;
    public int tableId;
    public final String powerUpName;
    public final int powerUpId;

    /**
     * The entity starts hidden on the enter animation; the power-up and table animation ids come
     * from the name and from the name plus Table.
     */
    public PowerUpEntity(String powerUpName) {
        this.powerUpName = powerUpName;
        powerUpId = GameUtils.toId(powerUpName);
        tableId = GameUtils.toId(powerUpName + "Table");
        GameAssets.initPowerUpSkeleton();
        animation = new SpineAnimation(this, GameAssets.powerUpSkeleton);
        animation.setAnimation(enterAnimId, false, 1);

        hide = true;
        if (powerUps == null) {
            powerUps = new ObjectMap();
        }
    }


    /**
     * Starts the effect on the active level without touching the stored counts; an unknown key
     * returns false and logs nothing.
     */
    public static boolean activate(String key) {
        switch (key) {
            case "fastSpeed":
                GameFlow.getActiveLevel().startFastSpeed();
                logPowerUpUse(key);
                return true;
            case "instantCook":
                GameFlow.getActiveLevel().startInstantCook();
                logPowerUpUse(key);
                return true;
            case "doubleMoney":
                GameFlow.getActiveLevel().startDoubleMoney();
                logPowerUpUse(key);
                return true;
            case "assistant":
                GameFlow.getActiveLevel().startAssistant();
                logPowerUpUse(key);
                return true;
        }

        return false;
    }


    /**
     * A missing or zero count returns false with no side effects. Otherwise the count is
     * decremented and saved under powerUp_ plus the key before the effect starts.
     */
    public static boolean useItem(AbilityItem powerUp) {
        if (powerUps == null) {
            return false;
        }
        String key = powerUp.abilityId;

        Integer value = (Integer) powerUps.get(key);

        if (value == null) {
            value = 0;
        }

        if (value == 0) {
            return false;
        }

        value = value - 1;
        powerUps.put(key, value);
        Preferences.putString("powerUp_" + key, value + "");

        switch (key) {
            case "fastSpeed":
                GameFlow.getActiveLevel().startFastSpeed();
                logPowerUpUse(key);
                return true;
            case "instantCook":
                GameFlow.getActiveLevel().startInstantCook();
                logPowerUpUse(key);
                return true;
            case "doubleMoney":
                GameFlow.getActiveLevel().startDoubleMoney();
                logPowerUpUse(key);
                return true;
            case "assistant":
                GameFlow.getActiveLevel().startAssistant();
                logPowerUpUse(key);
                return true;

        }

        return false;
    }

    /**
     * Adds without any cap and saves the new total, so 3 stored plus 2 writes 5 under powerUp_
     * plus the name.
     */
    public static void addPowerUps(String name, int amount) {
        if (powerUps == null) {
            powerUps = new ObjectMap();
        }

        Integer value = (Integer) powerUps.get(name);

        if (value == null) {
            value = 0;
        }

        value += amount;
        powerUps.put(name, value);

        Preferences.putString("powerUp_" + name, value + "");
    }

    /**
     * Adds two of this power-up. With first set, one goes straight to the active level's
     * consumePowerUp and only the rest is stored; onArrived passes false, so both are stored.
     */
    public final void grantPowerUps(boolean first) {
        int count = 2;  // Power-up spawn count

        if (powerUpTotal + count > 99) {// Maximum total item count is 99 power ups. If exceeded, take only what's needed to reach maximum
            // With powerUpTotal at 98 the sum of 100 exceeds 99 and count becomes 2 - 1 = 1; at 99
            // or above the result is 0 or less and is raised to 1.
            count -= powerUpTotal - 97;

            if (count <= 0) {
                count = 1;
            }
        }

        if (first) {
            GameFlow.getActiveLevel().consumePowerUp(powerUpName);
            powerUpTotal += 1;
            count -= 1;
        }

        if (count > 0) {
            addPowerUps(powerUpName, count);
            powerUpTotal += count;
        }
    }

    public final void startFlight() {
        // Detaches from the parent bone so update stops following it, and looks up the HUD item.
        // That item must exist, since its offset is read here and on every update.
        breakFromParent();
        parentBone = null;
        hide = false;
        AbilityItem powerUp = GameFlow.findPowerUp(powerUpName);
        flying = true;
        powerUpInfo = powerUp;
        setTargetFromItem(powerUpInfo);
        drawOrder = 100;
        baseDrawOrder = drawOrder;
    }

    public void collect() {
        VFX.createVFX(VFX.POWER_UP_TAKEN, position.x, position.y, false, 1, this);
        startFlight();
    }

    public static void logPowerUpUse(String powerup) {
        // Any exception, such as having no current level, is caught and logged instead of reaching
        // the caller.
        try {
            KeyValueMap parameters = new KeyValueMap();
            parameters.put("lives", "NA");
            parameters.put("currency", CoinManager.getTotalCoins() + "");

            parameters.put("level", LevelManager.getCurrentLevel().getLevelNumber() + "");
            parameters.put("unlockedLevel", LevelManager.getMaxSelectableLevel());
            parameters.put("powerUpName", powerup);

            Analytics.logEvent("UsePowerUp", parameters, false);
        } catch (Exception ex1) {
            DebugLog.logError("Error While Creating Analytics Power Up Use Event");
        }
    }

    public final void setTargetFromItem(AbilityItem powerUp) {
        // Converts the item's offset to world coordinates; update calls this every frame, so the
        // target follows any change in that conversion.
        targetX = GameMathUtils.worldOffsetX(powerUp.offset.x);
        targetY = GameMathUtils.worldOffsetY(powerUp.offset.y);
    }

    public static float getPrice(String item) {
        float price = 0;

        switch (item) {
            case "fastSpeed":
            case "instantCook":
            case "doubleMoney":
                return 25;
            case "assistant":
                return 60;
        }

        return price;
    }

    /**
     * X is fixed at 670 and y steps by 85 in the order fastSpeed, doubleMoney, instantCook,
     * assistant. On special wave levels every y rises by 270, so assistant sits at 750. Unknown
     * names give null.
     */
    public static Point getScreenPosition(String item) {
        int yPos = 0;

        if (LevelObjectives.isSpecialWaveLevel(LevelManager.getCurrentLevel().getLevelCount())) {
            yPos = 270;
        }

        switch (item) {
            case "fastSpeed":
                return new Point(670, 225 + yPos);
            case "instantCook":
                return new Point(670, 395 + yPos);
            case "doubleMoney":
                return new Point(670, 310 + yPos);
            case "assistant":
                return new Point(670, 480 + yPos);
        }

        return null;
    }

    public static String getRandomPowerUp() {
        // Options are name-weight strings split on the dash, so a name must not contain one; with
        // four weights of 25 the cumulative bounds are 25, 50, 75 and 100.
        ObjectList options = new ObjectList();
        int TIME = 25;
        options.add("fastSpeed-" + TIME);
        options.add("doubleMoney-" + TIME);
        options.add("instantCook-" + TIME);
        options.add("assistant-" + TIME);

        int totalWeight = 0;
        for (int i = 0; i < options.size(); i++) {
            String[] opt = ((String) options.get(i)).split("-");

            int weight = Integer.parseInt(opt[1]);
            totalWeight += weight;
        }

        if (totalWeight == 0) {
            return null;
        }

        int randomWeight = GameUtils.randomInt(1, totalWeight + 1);
        int smallest = 0;
        String shortestName = null;
        int prev = 0;

        for (int i = 0; i < options.size(); i++) {
            String[] opt = ((String) options.get(i)).split("-");

            String name = opt[0];
            int weight = Integer.parseInt(opt[1]);
            prev = prev + weight;


            // Picks the smallest cumulative bound that is at or above the roll, so a roll of 30
            // gives 50, which is "doubleMoney". A roll of 100 gives 100, which is "assistant".
            if (randomWeight <= prev && (prev < smallest || smallest == 0)) {
                // Bounds only grow along the list, so the first bound that reaches the roll is
                // kept and later ones never replace it.
                smallest = prev;
                shortestName = name;
            }
        }

        return shortestName;
    }

    public static boolean isUsable(String name) {
        return false;
    }

    @Override
    public void animationEvent(int trackId, float trackTime, String eventName) {
    }


    @Override
    public void animationStateComplete(int trackId) {
        // Once the enter animation completes, the entity switches to the animation named after the
        // power-up.
        if (trackId == enterAnimId) {
            animation.setAnimation(powerUpId, false, -1);
        }
    }


    @Override
    public void delayedUpdate() {

    }

    /**
     * Shows the entity at a fixed spot, playing its table animation.
     */
    public void placeAt(float x, float y) {
        position.set(x, y);
        animation.setAnimation(tableId, false, -1);
        hide = false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPos) {
        if (hide) {
            return;
        }

        Renderer.drawSkeleton(spriteBatch, animation.spineSkeleton.skeleton, cameraPos);
    }

    public void drawPowerUpAt(PolygonSpriteBatch spriteBatch, Point point) {
        // Draws at the given point even while the entity is hidden.
        Renderer.drawSkeleton(spriteBatch, animation.spineSkeleton.skeleton, point);
    }


    @Override
    public void resetEntity() {
    }

    public final void onArrived() {
        grantPowerUps(false);
    }

    @Override
    public void update() {
        if (flying) {
            setTargetFromItem(powerUpInfo);

            position.x = GameMathUtils.lerp(position.x, targetX, flySpeed);
            position.y = GameMathUtils.lerp(position.y, targetY, flySpeed);

            float scale = GameMathUtils.lerp(getScaleX(), 0.1f, 0.005f);
            setScale(scale);

            flySpeed += 0.001f;
            animation.spineSkeleton.skeleton.getRootBone().setScale(scale);

            // Arrival means being within 10 units on both axes; the HUD item is set wobbling, the
            // power-ups are granted and the entity is flagged for removal.
            if (Math.abs(position.x - targetX) < 10 && Math.abs(position.y - targetY) < 10) {
                powerUpInfo.markWobbling();
                onArrived();
                setRemove(true);
            }
        }


        // An entity still attached to a bone copies its world position and scale; startFlight
        // clears the bone, so a flying entity skips this step.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
        }

        // The skeleton's root scale is synced before the animation advances, so the skeleton draws
        // at the entity's scale.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
        animation.update();
    }
}
