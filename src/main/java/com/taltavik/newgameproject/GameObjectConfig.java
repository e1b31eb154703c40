/*
 * Loads one key/value table from a resource path and copies each recognised key into a typed
 * public field for game objects to read. Every key is optional: a missing key leaves the field at
 * its initial value (0, false or null, or 100 for rangeCenterOffset), except bulletSpeed, which
 * falls back to "0". Numbers and booleans are parsed once here, while range- and list-like
 * settings stay as raw strings for callers to split. release drops the loaded table once the
 * fields have been read.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.DictionaryKeyValue;

public class GameObjectConfig {
    public float maxDownwardVelocity;
    /**
     * Filled from the key hp_multipliers, which differs from the field name, and set to null again
     * by release.
     */
    public float[] hpMultipliers;
    public String powerUpAttachnment;
    public boolean facePlayer;

    public float gravity;

    public float hurtVelocityX;

    public float speed;

    public float hpShield;

    /**
     * Kept as unparsed text; WaveManager splits it on "-" and uses the first part as its initial
     * wave timer and both parts as the bounds of a random interval.
     */
    public String intervalBetweenTwoWaves;
    public int count;
    public float angularVelocity;
    public int standLoop;
    public int bulletImpact;
    public float restTimer;
    public float criticalChance;
    public float criticalDamage;
    public float HP;
    public float attackSpeedTimer;
    public float timeBetweenEnemySpawn;
    public int bombPlantLoop;
    public float shootSpeed;
    public float changeDirectionTimer;
    public float configInitialMoveStraightTime;
    public float damage;
    public float damageMultiplier;
    public float scale;
    public int maxEnemySpawned;
    public float explosionScale;
    /**
     * Parsed with Long.parseLong, so a decimal value such as 1.5 throws NumberFormatException.
     */
    public long destroyTime;
    public String intervalBetweenTwoObjects;
    public float chargedSpeed;
    public float range;
    /**
     * The only numeric field with a non-zero default, so a table without this key still yields an
     * offset of 100.
     */
    public float rangeCenterOffset = 100;
    public float rangeY;

    public boolean keepRunning;
    public float immuneTimer;
    public int clipSize;

    public int attackLoop;
    public float timeInterval;

    public float jumpHeight;
    public float dieBlinkTime;
    public float dieVelocityX;

    public float dieBlastTime;

    public boolean isLoop;
    public boolean isRandomSpawn;
    public boolean isSequence;
    public float dieVelocityY;


    public String rangeDistance;
    public float jumpSpeed;
    public float botJumpHeight;
    public float radius;
    public float playerChaserAngularVelocity;
    public float acidicBodyDamage;
    public float bulletDamage;
    public boolean isDestroyable;
    public float bulletLifeTimer;
    public String randomBlasts;
    public String bigBlast;
    /**
     * Guards release so a second call returns at once instead of repeating the work.
     */
    public boolean isReleased = false;
    // data of grenade Physics
    public String grenadePathType;
    public float grenadeSpeed;
    public float grenadeGravity;
    public float fireRate;
    public float removeTimer;
    public float criticalAngularVelocity;
    public float breakTimer;
    /**
     * No key in the constructor sets this, so a new instance holds false; WaveManager uses it as
     * the default for isActivatedFromSwitch.
     */
    public boolean isEnabled;
    public float bulletSpeed;
    public float enemyBulletHomingStrength;
    public float playerBulletHomingStrength;
    public String blastEffects;
    public String smallBlastEffect;
    public float blastInterval;

    /**
     * Stays available after construction so code can look up keys that have no field, until
     * release sets it to null.
     */
    public DictionaryKeyValue configMap;

    /**
     * The argument is a resource path handed to LoadResources.loadMap, for example
     * Configs/GameObjects/WaveManager.csv from WaveManager. Each value is cast to String before
     * parsing, so a non-string value throws ClassCastException, and a bad number throws
     * NumberFormatException out of the constructor.
     */
    public GameObjectConfig(String Coinfig) {
        configMap = LoadResources.loadMap(Coinfig);

        // Each key follows the same pattern: containsKey first, so an absent key keeps the field
        // default instead of passing null to a parser.
        if (configMap.containsKey("HP"))
            HP = Float.parseFloat((String) configMap.get("HP"));
        if (configMap.containsKey("hp_multipliers"))
            hpMultipliers = Utility.parseFloatArray((String) configMap.get("hp_multipliers"));
        if (configMap.containsKey("attackSpeedTimer"))
            attackSpeedTimer = Float.parseFloat((String) configMap.get("attackSpeedTimer"));
        if (configMap.containsKey("timeBetweenEnemySpawn"))
            timeBetweenEnemySpawn = Float.parseFloat((String) configMap.get("timeBetweenEnemySpawn"));
        if (configMap.containsKey("bombPlantLoop"))
            bombPlantLoop = Integer.parseInt((String) configMap.get("bombPlantLoop"));
        if (configMap.containsKey("shootSpeed"))
            shootSpeed = Float.parseFloat((String) configMap.get("shootSpeed"));
        if (configMap.containsKey("changeDirectionTimer"))
            changeDirectionTimer = Float.parseFloat((String) configMap.get("changeDirectionTimer"));
        if (configMap.containsKey("configInitialMoveStraightTime"))
            configInitialMoveStraightTime = Float.parseFloat((String) configMap.get("configInitialMoveStraightTime"));
        if (configMap.containsKey("damage"))
            damage = Float.parseFloat((String) configMap.get("damage"));
        if (configMap.containsKey("damageMultiplier"))
            damageMultiplier = Float.parseFloat((String) configMap.get("damageMultiplier"));
        if (configMap.containsKey("scale"))
            scale = Float.parseFloat((String) configMap.get("scale"));
        if (configMap.containsKey("maxEnemySpawned"))
            maxEnemySpawned = Integer.parseInt((String) configMap.get("maxEnemySpawned"));
        if (configMap.containsKey("explosionScale"))
            explosionScale = Float.parseFloat((String) configMap.get("explosionScale"));
        // Float.parseFloat and the other parsers trim surrounding whitespace, so " 3 " is
        // accepted.
        if (configMap.containsKey("destroyTime"))
            destroyTime = Long.parseLong((String) configMap.get("destroyTime"));
        if (configMap.containsKey("speed"))
            speed = Float.parseFloat((String) configMap.get("speed"));
        if (configMap.containsKey("chargedSpeed"))
            chargedSpeed = Float.parseFloat((String) configMap.get("chargedSpeed"));
        if (configMap.containsKey("gravity"))
            gravity = Float.parseFloat((String) configMap.get("gravity"));
        if (configMap.containsKey("maxDownwardVelocity"))
            maxDownwardVelocity = Float.parseFloat((String) configMap.get("maxDownwardVelocity"));
        if (configMap.containsKey("range"))
            range = Float.parseFloat((String) configMap.get("range"));
        if (configMap.containsKey("rangeCenterOffset"))
            rangeCenterOffset = Float.parseFloat((String) configMap.get("rangeCenterOffset"));
        if (configMap.containsKey("rangeY"))
            rangeY = Float.parseFloat((String) configMap.get("rangeY"));
        if (configMap.containsKey("dieVelocityX"))
            dieVelocityX = Float.parseFloat((String) configMap.get("dieVelocityX"));
        if (configMap.containsKey("dieVelocityY"))
            dieVelocityY = Float.parseFloat((String) configMap.get("dieVelocityY"));
        if (configMap.containsKey("dieBlinkTime"))
            dieBlinkTime = Float.parseFloat((String) configMap.get("dieBlinkTime"));
        // Boolean.parseBoolean returns true only for "true" in any letter case; any other text,
        // including "yes" or "1", gives false rather than an error.
        if (configMap.containsKey("facePlayer"))
            facePlayer = Boolean.parseBoolean((String) configMap.get("facePlayer"));
        if (configMap.containsKey("hpShield"))
            hpShield = Float.parseFloat((String) configMap.get("hpShield"));
        if (configMap.containsKey("radius"))
            radius = Float.parseFloat((String) configMap.get("radius"));
        if (configMap.containsKey("angularVelocity"))
            angularVelocity = Float.parseFloat((String) configMap.get("angularVelocity"));
        if (configMap.containsKey("playerChaserAngularVelocity"))
            playerChaserAngularVelocity = Float.parseFloat((String) configMap.get("playerChaserAngularVelocity"));
        if (configMap.containsKey("criticalAngularVelocity"))
            criticalAngularVelocity = Float.parseFloat((String) configMap.get("criticalAngularVelocity"));
        if (configMap.containsKey("isLoop"))
            isLoop = Boolean.parseBoolean((String) configMap.get("isLoop"));
        if (configMap.containsKey("enemyBulletHomingStrength"))
            enemyBulletHomingStrength = Float.parseFloat((String) configMap.get("enemyBulletHomingStrength"));
        if (configMap.containsKey("playerBulletHomingStrength"))
            playerBulletHomingStrength = Float.parseFloat((String) configMap.get("playerBulletHomingStrength"));
        // String fields are stored exactly as read, with no splitting or validation here.
        if (configMap.containsKey("blastEffects"))
            blastEffects = (String) configMap.get("blastEffects");
        if (configMap.containsKey("smallBlastEffect"))
            smallBlastEffect = (String) configMap.get("smallBlastEffect");
        if (configMap.containsKey("blastInterval"))
            blastInterval = Float.parseFloat((String) configMap.get("blastInterval"));
        if (configMap.containsKey("isSequence"))
            isSequence = Boolean.parseBoolean((String) configMap.get("isSequence"));
        if (configMap.containsKey("intervalBetweenTwoObjects"))
            intervalBetweenTwoObjects = (String) configMap.get("intervalBetweenTwoObjects");
        if (configMap.containsKey("intervalBetweenTwoWaves"))
            intervalBetweenTwoWaves = (String) configMap.get("intervalBetweenTwoWaves");
        if (configMap.containsKey("powerUpAttachnment"))
            powerUpAttachnment = (String) configMap.get("powerUpAttachnment");
        if (configMap.containsKey("rangeDistance"))
            rangeDistance = (String) configMap.get("rangeDistance");
        if (configMap.containsKey("restTimer"))
            restTimer = Float.parseFloat((String) configMap.get("restTimer"));
        if (configMap.containsKey("hurtVelocityX"))
            hurtVelocityX = Float.parseFloat((String) configMap.get("hurtVelocityX"));
        if (configMap.containsKey("keepRunning"))
            keepRunning = Boolean.parseBoolean((String) configMap.get("keepRunning"));
        if (configMap.containsKey("immuneTimer"))
            immuneTimer = Float.parseFloat((String) configMap.get("immuneTimer"));
        if (configMap.containsKey("clipSize"))
            clipSize = Integer.parseInt((String) configMap.get("clipSize"));
        // Parsed as an int and widened to float, so a table must hold a whole number here; 2.5
        // throws NumberFormatException.
        if (configMap.containsKey("fireRate"))
            fireRate = Integer.parseInt((String) configMap.get("fireRate"));
        // Whole numbers only, for the same reason as fireRate; a value of 15 is stored as 15.0.
        if (configMap.containsKey("criticalChance"))
            criticalChance = Integer.parseInt((String) configMap.get("criticalChance"));
        if (configMap.containsKey("criticalDamage"))
            criticalDamage = Float.parseFloat((String) configMap.get("criticalDamage"));
        if (configMap.containsKey("removeTimer"))
            removeTimer = Float.parseFloat((String) configMap.get("removeTimer"));
        if (configMap.containsKey("breakTimer"))
            breakTimer = Float.parseFloat((String) configMap.get("breakTimer"));
        if (configMap.containsKey("standLoop"))
            standLoop = Integer.parseInt((String) configMap.get("standLoop"));
        if (configMap.containsKey("attackLoop"))
            attackLoop = Integer.parseInt((String) configMap.get("attackLoop"));
        if (configMap.containsKey("timeInterval"))
            timeInterval = Float.parseFloat((String) configMap.get("timeInterval"));
        if (configMap.containsKey("count"))
            count = Integer.parseInt((String) configMap.get("count"));
        if (configMap.containsKey("jumpSpeed"))
            jumpSpeed = Float.parseFloat((String) configMap.get("jumpSpeed"));
        if (configMap.containsKey("jumpHeight"))
            jumpHeight = Float.parseFloat((String) configMap.get("jumpHeight"));
        if (configMap.containsKey("botJumpHeight"))
            botJumpHeight = Float.parseFloat((String) configMap.get("botJumpHeight"));
        if (configMap.containsKey("isRandomSpawn"))
            isRandomSpawn = Boolean.parseBoolean((String) configMap.get("isRandomSpawn"));
        // acidicBodyDamage and bulletDamage are likewise read with Integer.parseInt into float
        // fields.
        if (configMap.containsKey("acidicBodyDamage"))
            acidicBodyDamage = Integer.parseInt((String) configMap.get("acidicBodyDamage"));
        if (configMap.containsKey("bulletDamage"))
            bulletDamage = Integer.parseInt((String) configMap.get("bulletDamage"));
        if (configMap.containsKey("isDestroyable"))
            isDestroyable = Boolean.parseBoolean((String) configMap.get("isDestroyable"));
        if (configMap.containsKey("bulletLifeTimer"))
            bulletLifeTimer = Float.parseFloat((String) configMap.get("bulletLifeTimer"));
        // Uses PlatformService.toInt instead of Integer.parseInt, the only field read this way.
        if (configMap.containsKey("bulletImpact"))
            bulletImpact = PlatformService.toInt((String) configMap.get("bulletImpact"));
        if (configMap.containsKey("randomBlasts"))
            randomBlasts = (String) configMap.get("randomBlasts");
        if (configMap.containsKey("bigBlast"))
            bigBlast = (String) configMap.get("bigBlast");
        if (configMap.containsKey("dieBlastTime"))
            dieBlastTime = Float.parseFloat((String) configMap.get("dieBlastTime"));
        if (configMap.containsKey("grenadePathType"))
            grenadePathType = (String) configMap.get("grenadePathType");
        if (configMap.containsKey("grenadeSpeed"))
            grenadeSpeed = Float.parseFloat((String) configMap.get("grenadeSpeed"));
        if (configMap.containsKey("grenadeGravity"))
            grenadeGravity = Float.parseFloat((String) configMap.get("grenadeGravity"));

        // getOrDefault makes this the one field always assigned by parsing: a table without the
        // key yields 0.
        bulletSpeed = Float.parseFloat((String) configMap.getOrDefault("bulletSpeed", "0"));
    }


    /**
     * Clears only configMap and hpMultipliers; every other parsed field keeps its value, so
     * objects still holding this config can read them after release.
     */
    public void release() {
        if (isReleased) return;

        configMap = null;
        hpMultipliers = null;
        isReleased = true;
    }
}
