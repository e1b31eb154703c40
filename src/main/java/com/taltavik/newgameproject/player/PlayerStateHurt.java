/*
 * Hurt state with id 15. onEnter records the id of the state the player came from, runs the
 * onStunned hook and then clears stunned. exit deallocates the effect entity; the exiting flag
 * turns a nested exit call during super.exit into a no-op.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameEntity;

public class PlayerStateHurt extends PlayerState {
    public int sourceStateId;
    public boolean stunned;

    public PlayerStateHurt(Player player, PlayerStateManager machine) {
        super(player, machine);
        stateId = 15;
    }

    public boolean exiting = false;
    public GameEntity effect;

    @Override
    public void exit() {
        if (exiting) {
            return;
        }
        exiting = true;

        if (effect != null) {
            effect._deallocateClass();
        }
        effect = null;

        super.exit();
        exiting = false;
    }

    @Override
    public void onEnter(PlayerState previous) {
        // previous must not be null. PlayerStateManager substitutes the idle state on the first entry.
        sourceStateId = previous.stateId;

        onStunned();

        stunned = false;
    }

    @Override
    public void onExit(PlayerState next) {
        // Drops the effect reference without deallocating it.
        effect = null;
    }

    @Override
    public void onEvent(int event, float param, String param2) {
    }

    public void onStunned() {
    }

}
