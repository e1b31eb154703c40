/*
 * Combines a collectible power-up entity with a static, persisted inventory of power-up counts. An
 * instance starts hidden with its enter animation. dropAt shows it at a point, and onCollect makes
 * it home toward the matching on-screen button. Each update moves it closer and shrinks it; on
 * arrival it grants counts and marks itself for removal. The static side keeps powerUpCounts in
 * step with the "powerUp_" Storage keys. Spending a count through consumePowerUp starts the effect
 * on the player and logs analytics.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class PowerUp extends GameEntity
{
    public final String type;
    public final int idleAnimId;
    /**
     * Animation ids shared by all instances, computed once from their names by
     * PlatformService.stringToId.
     */
    public final static int enterAnimId = PlatformService.stringToId("powerup_enter");
    public final static int exitAnimId = PlatformService.stringToId("powerup_exit");
    public int dropAnimId;
    public boolean homing;
    public PowerUpButtons targetButton;
    public float homingSpeed;

    public float targetX;
    public float targetY;


    public static int spawnWaitTicks = 30;
    public static int spawnRetries = 10;

    /**
     * Maps each type to an Integer count. It is created lazily by the constructor or
     * addPowerUpCount, and every change is also saved under "powerUp_" plus the type.
     */
    public static DictionaryKeyValue powerUpCounts;
    // Counts the power ups granted so far
    public static int sessionUses;

    public PowerUp(String type)
    {
        this.type = type;
        this.idleAnimId = PlatformService.stringToId(type);
        this.dropAnimId = PlatformService.stringToId(type + "Table");
        BitmapCacher.loadPowerUps();
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
        animation.setAnimation(enterAnimId, false, 1);
        // Hidden so paint draws nothing until dropAt or collect makes it visible.
        hide = true;
        if (powerUpCounts == null)
        {
            powerUpCounts = new DictionaryKeyValue();
        }
    }

    @Override
    public void delayedUpdate()
    {
    }

    @Override
    public void resetEntity()
    {
    }


    public void onCollect()
    {
        // The effect spawns at the current position before collect detaches the entity and starts
        // homing.
        VFX.createVFX(VFX.POWER_UP_TAKEN, position.x, position.y, false, 1, this);
        collect();
    }

    public void drawIcon(PolygonSpriteBatch polyBatch, Point position)
    {
        SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, position);
    }

    /**
     * The target is taken from the button's position through Utility.screenOffsetX and
     * screenOffsetY, so it is in the same space as the entity's position.
     */
    public final void setTargetFrom(PowerUpButtons button)
    {
        targetX = Utility.screenOffsetX(button.position.x);
        targetY = Utility.screenOffsetY(button.position.y);
    }

    public void dropAt(float x, float y)
    {
        position.set(x, y);
        animation.setAnimation(dropAnimId, false, -1);
        hide = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName)
    {

    }


    @Override
    public void animationStateComplete(int animationId)
    {
        // Once the one-shot enter animation finishes, it switches to this type's own idle
        // animation. Other completions are ignored.
        if (animationId == enterAnimId)
        {
            animation.setAnimation(idleAnimId, false, -1);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraOffset)
    {
        // Hidden instances draw nothing here. drawIcon does not check hide.
        if (hide)
        {
            return;
        }
        SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void update()
    {
        if (homing)
        {
            // The target is recomputed every frame, so the entity follows the button if the button
            // moves.
            setTargetFrom(targetButton);
            position.x = Utility.lerp(position.x, targetX, homingSpeed);
            position.y = Utility.lerp(position.y, targetY, homingSpeed);
            float currentScale = Utility.lerp(getScaleX(), 0.1f, 0.005f);
            setScale(currentScale);
            // The lerp factor grows by 0.001 each frame, so the approach speeds up the longer
            // homing lasts.
            homingSpeed += 0.001f;
            animation.spineSkeleton.skeleton.getRootBone().setScale(currentScale);
            // Arrival needs both axes within 10 units. The button's return, the grant and removal
            // then happen on that same frame.
            if (Math.abs(position.x - targetX) < 10 && Math.abs(position.y - targetY) < 10)
            {
                targetButton.beginReturn();
                grantOnArrival();
                setRemove(true);
            }
        }

        // While attached to a bone, the bone's world position and scale override everything above.
        // collect clears parentBone so homing is not overridden.
        if (parentBone != null)
        {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getWorldScaleX(), parentBone.getWorldScaleY());
        }

        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
        animation.update();
    }

    public final void grantOnArrival()
    {
        grant(false);
    }

    /**
     * Grants two of this power up, fewer once the granted total passes 99.
     *
     * @param activateNow whether one of them is activated right away
     */
    public final void grant(boolean activateNow)
    {
        int finalPoints;
        if (sessionUses + 2 > 99)
        {
            finalPoints = 2 - (sessionUses - 97);
            if (finalPoints <= 0)
            {
                finalPoints = 1;
            }
        }
        else
        {
            finalPoints = 2;
        }
        if (activateNow)
        {
            GamePlayInfo.getPlayer().activatePowerUp(type);
            sessionUses += 1;
            finalPoints -= 1;
        }
        if (finalPoints > 0)
        {
            addPowerUpCount(type, finalPoints);
            sessionUses += finalPoints;
        }
    }

    public final void collect()
    {
        // The entity is detached and made visible, and drawOrder 100 draws it above other entities
        // on its way to the button.
        breakFromParent();
        parentBone = null;
        hide = false;
        PowerUpButtons button = GamePlayInfo.findPowerUpButton(type);
        homing = true;
        targetButton = button;
        setTargetFrom(button);
        drawOrder = 100;
        baseDrawOrder = 100;
    }

    public static void addPowerUpCount(String type, int num)
    {
        if (powerUpCounts == null)
        {
            powerUpCounts = new DictionaryKeyValue();
        }
        // A missing type counts as 0. A negative num lowers the total, and the new total is saved
        // as a decimal string.
        Integer count = (Integer) powerUpCounts.get(type);
        if (count == null)
        {
            count = 0;
        }
        count += num;
        powerUpCounts.put(type, count);
        Storage.saveString("powerUp_" + type, "" + count);
    }

    public static boolean activatePowerUp(String powerUpName)
    {
        // Starts the effect and logs its use without touching the stored counts. Names outside the
        // four return false.
        switch (powerUpName)
        {
            case "doubleMoney":
                GamePlayInfo.getPlayer().startDoubleMoney();
                trackPowerUpUse(powerUpName);
                return true;
            case "fastSpeed":
                GamePlayInfo.getPlayer().startFastSpeed();
                trackPowerUpUse(powerUpName);
                return true;
            case "instantCook":
                GamePlayInfo.getPlayer().startInstantCook();
                trackPowerUpUse(powerUpName);
                return true;
            case "assistant":
                GamePlayInfo.getPlayer().summonAssistant();
                trackPowerUpUse(powerUpName);
                return true;
        }
        return false;
    }

    public static boolean consumePowerUp(PowerUpButtons button)
    {
        if(powerUpCounts == null)
        {
            return false;
        }
        String type = button.abilityName;

        Integer count = (Integer) powerUpCounts.get(type);
        if (count == null)
        {
            count = 0;
        }
        // A missing or zero count returns false before any change.
        if (count == 0)
        {
            return false;
        }
        // The lowered count is saved before the effect starts, so the spend is stored even if
        // starting the effect fails.
        count -= 1; // power is consumed
        powerUpCounts.put(type, count);
        Storage.saveString("powerUp_" + type, "" + count);
        switch (type)
        {
            case "doubleMoney":
                GamePlayInfo.getPlayer().startDoubleMoney();
                trackPowerUpUse(type);
                return true;

            case "fastSpeed":
                GamePlayInfo.getPlayer().startFastSpeed();
                trackPowerUpUse(type);
                return true;

            case "instantCook":
                GamePlayInfo.getPlayer().startInstantCook();
                trackPowerUpUse(type);
                return true;

            case "assistant":
                GamePlayInfo.getPlayer().summonAssistant();
                trackPowerUpUse(type);
                return true;

        }
        return false;
    }

    public static void trackPowerUpUse(String powerUpName)
    {
        // Any exception, including one from getCurrentLevel() when there is no current level, is
        // caught and only logged, so using a power-up never fails on analytics.
        try
        {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("lives", "NA");
            dictionaryKeyValue.put("currency", ScoreManager.getTotalCoins() + "");

            dictionaryKeyValue.put("level", LevelInfo.getCurrentLevel().getLevelNumber() + "");
            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getMaxSelectableLevel());
            dictionaryKeyValue.put("powerUpName", powerUpName);
            AnalyticsManager.logEvent("UsePowerUp", dictionaryKeyValue, false);
        }
        catch (Exception e)
        {
            Debug.logInfo("Error While Creating Analytics Power Up Use Event");
        }
    }


    /** The four power-ups the player has buttons for. */
    public static boolean isPowerUp(String powerUpName)
    {
        return powerUpName.equals("fastSpeed") || powerUpName.equals("doubleMoney") || powerUpName.equals("instantCook") || powerUpName.equals("assistant");
    }

    public static boolean canUse(String powerUpName)
    {
        return false;
    }

    public static float getDuration(String powerUpName)
    {
        // Three types last 25 and the assistant 60. Any other name gives 0.
        switch (powerUpName)
        {
            case "doubleMoney":
                return 25;
            case "fastSpeed":
                return 25;
            case "instantCook":
                return 25;
            case "assistant":
                return 60;
            default:
                return 0;
        }
    }

    public static Point getButtonPosition(String type)
    {
        Point position = null;
        int offset = 0;
        // Special-wave levels shift every button by 270. For example, fastSpeed moves from y 225
        // to 495.
        if(LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getLevelNumber()))
        {
            offset = 270;
        }

        // The x stays at 670 and the y steps by 85 per button. An unknown type returns null.
        switch (type)
        {
            case "instantCook":
                position = new Point(670, 395 + offset);
                break;
            case "doubleMoney":
                position = new Point(670, 310 + offset);
                break;
            case "fastSpeed":
                position = new Point(670, 225 + offset);
                break;
            case "assistant":
                position = new Point(670, 480 + offset);
                break;
        }
        return position;
    }

    public static String pickRandomPowerUp()
    {
        String[] split;
        ArrayList powerUps = new ArrayList();
        powerUps.add("fastSpeed" + "-" + "25");
        powerUps.add("doubleMoney" + "-" + "25");
        powerUps.add("instantCook" + "-" + "25");
        powerUps.add("assistant" + "-" + "25");

        // The weights are parsed from the "name-weight" strings. Four weights of 25 give a sum of
        // 100. A sum of 0 returns null before any random draw.
        int sum = 0;
        for (int j = 0; j < powerUps.size(); j++)
        {
            split = ((String) powerUps.get(j)).split("-");
            sum += Integer.parseInt(split[1]);
        }
        if (sum == 0)
        {
            return null;
        }
        // The draw uses bounds 1 and sum + 1. Each power-up's chance is its weight divided by the
        // sum.
        int randVal = PlatformService.getRandom(1, sum + 1);
        int last = 0;
        int best = 0;
        String pup = null;
        for (int i = 0; i < powerUps.size(); i++)
        {
            split = ((String) powerUps.get(i)).split("-");
            String powerUp = split[0];
            int num = Integer.parseInt(split[1]);
            last += num;
            // Cumulative totals only grow, so this picks the first entry whose running total
            // reaches randVal. For example, randVal 25 picks fastSpeed (25 <= 25), and 30 picks
            // doubleMoney (<= 50). A randVal of 100 picks assistant.
            if (randVal <= last && (last < best || best == 0))
            {
                best = last;
                pup = powerUp;
            }
        }
        return pup;
    }
}
