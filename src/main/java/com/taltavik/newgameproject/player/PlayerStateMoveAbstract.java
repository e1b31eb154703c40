/*
 * Base for movement states, with a duration that defaults to 0.2 and a timer for subclasses. The
 * exiting flag makes a nested exit during super.exit return.
 */
package com.taltavik.newgameproject.player;

public abstract class PlayerStateMoveAbstract extends PlayerState {

    public boolean exiting = false;

    public float duration;

    public float timer;

    public PlayerStateMoveAbstract(Player player, PlayerStateManager machine) {
        super(player, machine);
        duration = 0.2f;
    }

    public static void unload() {
    }

    @Override
    public void exit() {
        if (exiting) {
            return;
        }
        exiting = true;
        super.exit();
        exiting = false;
    }

}
