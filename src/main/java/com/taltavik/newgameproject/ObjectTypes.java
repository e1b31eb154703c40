/*
 * Animation ids for switch states, hit reactions and enemy moves, each made at class load by
 * PlatformService.stringToId of the Spine animation name, plus type checks over small id tables.
 * Each check is a linear scan, so a type id can match more than one: 431 is both a vehicle and,
 * through Constants, a carrier, and 433 is both flying and a carrier.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.PlatformService;

/**
 * Animation ids and entity-type checks of the switches and enemies. Animation ids are
 * PlatformService.stringToId of the Spine animation names. Type checks shared with Constants hand
 * on to it.
 */
public class ObjectTypes {
    // Switch_v2 states, each the name of its animation
    public static final int SWITCH_ON = PlatformService.stringToId("on");
    /**
     * The switch skeleton must have animations with exactly these names for
     * SpineSkeleton.setAnimation to find them.
     */
    public static final int SWITCH_OFF = PlatformService.stringToId("off");
    public static final int SWITCH_TURNING_ON = PlatformService.stringToId("turning_on");
    public static final int SWITCH_TURNING_OFF = PlatformService.stringToId("turning_off");
    public static final int SWITCH_LIGHTS_ON = PlatformService.stringToId("lights_on");
    public static final int SWITCH_LIGHTS_OFF = PlatformService.stringToId("lights_off");

    // Hit reactions of enemies
    public static final int shakeNormal = PlatformService.stringToId("shake");
    public static final int shakeStrong = PlatformService.stringToId("shake_strong");
    public static final int bigShake = PlatformService.stringToId("big_shake");

    public static final int[] VEHICLE_IDS = {431, 435};
    public static final int[] STATIC_IDS = {436};
    /**
     * 111 is also a detachable parent in Constants.
     */
    public static final int[] FLYING_IDS = {111, 433};

    public static boolean isCarrierType(int id) {
        // This check uses the same list as Constants.CARRYING_PARENT_IDS, so carrier ids are
        // changed there, not here.
        return Constants.isCarryingParent(id);
    }

    public static boolean isVehicleType(int id) {
        return contains(VEHICLE_IDS, id);
    }

    public static boolean isStaticType(int id) {
        return contains(STATIC_IDS, id);
    }

    public static boolean isFlyingType(int id) {
        return contains(FLYING_IDS, id);
    }

    /**
     * The same scan as in Constants; it returns false for any id not in the table.
     */
    private static boolean contains(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) return true;
        }
        return false;
    }

    public static class AnimIds {
        public static final int exit = PlatformService.stringToId("exit");
    }

    /**
     * Enemy animations by weapon and move.
     */
    public static class AnimSet {
        /**
         * These fields are not final, so the ids can be reassigned at run time, and code reading
         * them gets the current value.
         */
        public static int bazooka = PlatformService.stringToId("bazooka");
        public static int chaser = PlatformService.stringToId("chaser");
        public static int heavy = PlatformService.stringToId("heavy");
        public static int pistol = PlatformService.stringToId("pistol");
        public static int shield = PlatformService.stringToId("shield");
        public static int knife = PlatformService.stringToId("knife");
        public static int knifeShield = PlatformService.stringToId("knife_shield");
        public static int jumpStart = PlatformService.stringToId("jump_start");
        public static int jumpAir = PlatformService.stringToId("jump_air");
        public static int jumpEnd = PlatformService.stringToId("jump_end");
        public static int rollStart = PlatformService.stringToId("roll_start");
        public static int rollAir = PlatformService.stringToId("roll_air");
        public static int rollEnd = PlatformService.stringToId("roll_end");
        public static int hit = PlatformService.stringToId("hit");
    }
}
