/*
 * Holds game-wide constants: fixed ids for dialogs, screens and sounds, a preference key, a
 * registry of view settings, and animation ids made from names through PlatformService.stringToId
 * when each class loads. Three id tables back the parent and persistence checks, each answered by
 * a linear scan. ObjectTypes reuses isCarryingParent.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Ids shared across the game. Animation ids are PlatformService.stringToId of the Spine animation
 * names, so SpineSkeleton.setAnimation(id, ...) finds them through PlatformService.idToString.
 */
public class Constants {
    public static final int QUIT_DIALOG_ID = 101;
    public static final String RATE_ME_SESSIONS_KEY = "rateMeSessions";
    public static final int SCREEN_FOOD_MATCH_NOT_ENOUGH_COINS = 562;
    public static final int SCREEN_FM_ORDER_COMPLETE = 563;

    /**
     * Initial settings string of each GUI view, by view id (empty until a view registers one).
     */
    public static final DictionaryKeyValue<Integer, String> GUI_VIEW_INITIAL_SETTINGS = new DictionaryKeyValue<Integer, String>();

    // Entity type ids of the older game's map objects
    public static final int[] CARRYING_PARENT_IDS = {431, 433};
    /**
     * 111 is also in ObjectTypes.FLYING_IDS, so a flying type is a detachable parent too.
     */
    public static final int[] DETACHABLE_PARENT_IDS = {111, 434};
    /**
     * Adding an id here makes isPersistentEntity true for it; the order of the entries does not
     * matter.
     */
    public static final int[] PERSISTENT_ENTITY_IDS = {358, 426, 9000, 9999};

    /**
     * Parents that carry their children along (the child rides on them and is not dropped).
     */
    public static boolean isCarryingParent(int id) {
        // 431 is also in ObjectTypes.VEHICLE_IDS and 433 in ObjectTypes.FLYING_IDS, so one type id
        // can pass several checks.
        return contains(CARRYING_PARENT_IDS, id);
    }

    /**
     * Parents a child leaves when it lands or is hit (parachutes and the like).
     */
    public static boolean isDetachableParent(int id) {
        return contains(DETACHABLE_PARENT_IDS, id);
    }

    /**
     * Entities a wave keeps when it refreshes its objects.
     */
    public static boolean isPersistentEntity(int id) {
        return contains(PERSISTENT_ENTITY_IDS, id);
    }

    /**
     * A plain loop over arrays of two to four entries. It returns false for any id not listed,
     * including 0 and negative ids.
     */
    private static boolean contains(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) return true;
        }
        return false;
    }

    /**
     * Player animation ids. Running has side, up and down sets, and each of run, idle, waffle and
     * ice cream comes in four hand states (none, both, left, right): 24 ids in all.
     */
    public static class Player {
        /**
         * These ids are computed when Player is first used, so PlatformService.stringToId must be
         * usable by then.
         */
        public static final int RUN_SIDE_NO_HAND = PlatformService.stringToId("run_side_no_hand");
        public static final int RUN_SIDE_BOTH_HANDS = PlatformService.stringToId("run_side_both_hands");
        public static final int RUN_SIDE_LEFT_HAND = PlatformService.stringToId("run_side_left_hand");
        public static final int RUN_SIDE_RIGHT_HAND = PlatformService.stringToId("run_side_right_hand");
        public static final int RUN_UP_NO_HAND = PlatformService.stringToId("run_up_no_hand");
        public static final int RUN_UP_BOTH_HANDS = PlatformService.stringToId("run_up_both_hands");
        public static final int RUN_UP_LEFT_HAND = PlatformService.stringToId("run_up_left_hand");
        public static final int RUN_UP_RIGHT_HAND = PlatformService.stringToId("run_up_right_hand");
        public static final int RUN_DOWN_NO_HAND = PlatformService.stringToId("run_down_no_hand");
        public static final int RUN_DOWN_BOTH_HANDS = PlatformService.stringToId("run_down_both_hands");
        public static final int RUN_DOWN_LEFT_HAND = PlatformService.stringToId("run_down_left_hand");
        public static final int RUN_DOWN_RIGHT_HAND = PlatformService.stringToId("run_down_right_hand");
        public static final int IDLE_NO_HAND = PlatformService.stringToId("idle_no_hand");
        public static final int IDLE_BOTH_HANDS = PlatformService.stringToId("idle_both_hands");
        public static final int IDLE_LEFT_HAND = PlatformService.stringToId("idle_left_hand");
        public static final int IDLE_RIGHT_HAND = PlatformService.stringToId("idle_right_hand");
        public static final int WAFFLE_NO_HAND = PlatformService.stringToId("waffle_no_hand");
        public static final int WAFFLE_BOTH_HANDS = PlatformService.stringToId("waffle_both_hands");
        public static final int WAFFLE_LEFT_HAND = PlatformService.stringToId("waffle_left_hand");
        public static final int WAFFLE_RIGHT_HAND = PlatformService.stringToId("waffle_right_hand");
        public static final int ICE_CREAM_NO_HAND = PlatformService.stringToId("ice_cream_no_hand");
        public static final int ICE_CREAM_BOTH_HANDS = PlatformService.stringToId("ice_cream_both_hands");
        public static final int ICE_CREAM_LEFT_HAND = PlatformService.stringToId("ice_cream_left_hand");
        public static final int ICE_CREAM_RIGHT_HAND = PlatformService.stringToId("ice_cream_right_hand");
    }

    /**
     * The three animation ids of a parachute skeleton.
     */
    public static class PARACHUTE {
        public static final int FLY = PlatformService.stringToId("fly");
        public static final int LAND = PlatformService.stringToId("land");
        public static final int END = PlatformService.stringToId("end");
    }

    public static class SOUND {
        /**
         * victory holds the same value as VICTORY_ID, 150, under a second name.
         */
        public static final int VICTORY_ID = 150;
        public static final int victory = VICTORY_ID;
    }

    /**
     * Ids of the pause view's animations: entering, idle and exit, the on and off states of sound,
     * music and vibration, and button selection.
     */
    public static class pauseAnimConstants {
        public static final int enter = PlatformService.stringToId("enter");
        public static final int enterFromGameplay = PlatformService.stringToId("enter_from_gameplay");
        public static final int idle = PlatformService.stringToId("idle");
        public static final int exit = PlatformService.stringToId("exit");
        public static final int transition = PlatformService.stringToId("transition");
        public static final int waiting = PlatformService.stringToId("waiting");
        public static final int resume = PlatformService.stringToId("resume");
        public static final int restart = PlatformService.stringToId("restart");
        public static final int soundOn = PlatformService.stringToId("sound_on");
        public static final int soundOff = PlatformService.stringToId("sound_off");
        public static final int musicOn = PlatformService.stringToId("music_on");
        public static final int musicOff = PlatformService.stringToId("music_off");
        public static final int vibrationOn = PlatformService.stringToId("vibration_on");
        public static final int vibrationOff = PlatformService.stringToId("vibration_off");
        public static final int button1Selected = PlatformService.stringToId("button1_selected");
        public static final int button2Selected = PlatformService.stringToId("button2_selected");
        public static final int customSelected = PlatformService.stringToId("custom_selected");
    }
}
