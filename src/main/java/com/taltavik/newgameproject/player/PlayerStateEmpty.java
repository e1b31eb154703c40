package com.taltavik.newgameproject.player;
import com.taltavik.newgameproject.player.PlayerStateManager; import com.taltavik.newgameproject.player.Player;

/**
 * Idle state, id -1. PlayerStateManager passes this state as the previous one when nothing is current,
 * so enter never receives null.
 */
public class PlayerStateEmpty extends PlayerState {

    public boolean exiting = false;

    public PlayerStateEmpty(Player player, PlayerStateManager psm) {
        super(player, psm);
        this.id = -1;
    }

    public static void deallocateStatic() {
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
    public void enter(PlayerState previous) {
    }

    @Override
    public void leave(PlayerState next) {
    }

    @Override
    public void onMessage(int event, float param, String param2) {
    }
}
