package com.taltavik.newgameproject.player;
import com.taltavik.newgameproject.player.PlayerStateManager; import com.taltavik.newgameproject.player.Player;

/**
 * Wait state, id 24. ready is set on every entry, and nothing here clears it.
 */
public class PlayerStateVictory extends PlayerState {

    public boolean ready;

    public PlayerStateVictory(Player player, PlayerStateManager psm) {
        super(player, psm);
        id = 24;
    }

    public boolean exiting = false;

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
        ready = true;
    }

    @Override
    public void leave(PlayerState next) {

    }

    @Override
    public void onMessage(int event, float param, String param2) {
    }

}
