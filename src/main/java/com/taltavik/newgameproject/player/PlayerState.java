package com.taltavik.newgameproject.player;
import com.taltavik.newgameproject.player.PlayerStateManager; import com.taltavik.newgameproject.player.Player;

/**
 * Base for player states. PlayerStateManager keeps one instance per id and reuses that instance on
 * every entry.
 */
public abstract class PlayerState {

    public final Player player;

    public final PlayerStateManager psm;

    public int id;

    public boolean updating = false;

    public PlayerState(Player player, PlayerStateManager psm) {
        this.player = player;
        this.psm = psm;
    }

    public static void deallocateStatic() {
    }

    public static void preload() {
    }

    public void exit() {
        if (updating) {
            return;
        }
        updating = false;
    }

    public abstract void onMessage(int event, float param, String param2);

    public abstract void enter(PlayerState previous);

    public abstract void leave(PlayerState next);

    /**
     * Entry and exit go through these final wrappers, so subclasses override enter and leave
     * instead.
     */
    public final void enterFrom(PlayerState previous) {
        enter(previous);
    }

    public final void exitTo(PlayerState next) {
        leave(next);
    }

}
