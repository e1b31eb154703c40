/*
 * Declares the hooks a player state implements, onEnter, onExit and onEvent, and binds each
 * instance to its player and manager at construction. exit returns early while updating is set.
 */
package com.taltavik.newgameproject.player;

/**
 * Base for player states. PlayerStateManager keeps one instance per stateId and reuses that instance on
 * every entry.
 */
public abstract class PlayerState {

    public final Player player;

    public final PlayerStateManager machine;

    public int stateId;

    public boolean updating = false;

    public PlayerState(Player player, PlayerStateManager machine) {
        this.player = player;
        this.machine = machine;
    }

    public static void unload() {
    }

    public static void preload() {
    }

    public void exit() {
        if (updating) {
            return;
        }
        updating = false;
    }

    public abstract void onEvent(int event, float param, String param2);

    public abstract void onEnter(PlayerState previous);

    public abstract void onExit(PlayerState next);

    /**
     * Final, so subclasses can change transitions only through onEnter and onExit.
     */
    public final void enterFrom(PlayerState previous) {
        onEnter(previous);
    }

    public final void exitTo(PlayerState next) {
        onExit(next);
    }

}
