package com.taltavik.newgameproject.player;

/**
 * Idle state, id -1. PlayerStateManager passes this state as the previous one when nothing is current,
 * so onEnter never receives null.
 */
public class PlayerStateEmpty extends PlayerState {

    public boolean exiting = false;

    public PlayerStateEmpty(Player player, PlayerStateManager machine) {
        super(player, machine);
        this.stateId = -1;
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

    @Override
    public void onEnter(PlayerState previous) {
    }

    @Override
    public void onExit(PlayerState next) {
    }

    @Override
    public void onEvent(int event, float param, String param2) {
    }
}
