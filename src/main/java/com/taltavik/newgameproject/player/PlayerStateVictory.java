/*
 * Keeps the player in a state whose only effect is the ready flag. A re-entrant call to exit is
 * ignored while the flag named exiting is set.
 */
package com.taltavik.newgameproject.player;

/**
 * Wait state, id 24. ready is set on every entry, and nothing here clears it.
 */
public class PlayerStateVictory extends PlayerState {

    public boolean ready;

    public PlayerStateVictory(Player player, PlayerStateManager machine) {
        super(player, machine);
        stateId = 24;
    }

    public boolean exiting = false;

    @Override
    public void exit() {
        // If super.exit leads back into this exit, the guard makes that call return, so the exit
        // steps run only once.
        if (exiting) {
            return;
        }
        exiting = true;
        super.exit();
        exiting = false;
    }

    @Override
    public void onEnter(PlayerState previous) {
        ready = true;
    }

    @Override
    public void onExit(PlayerState next) {

    }

    @Override
    public void onEvent(int event, float param, String param2) {
    }

}
