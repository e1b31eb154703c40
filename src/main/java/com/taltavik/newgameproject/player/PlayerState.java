package com.taltavik.newgameproject.player;

/**
 * Base for player states. PlayerStateManager keeps one instance per id and reuses it on every
 * entry. Entry and exit go through enterFrom and exitTo, which call enter and leave.
 */
public abstract class PlayerState
{
    public final Player player;
    public final PlayerStateManager psm;
    public int id;
    public boolean deallocating = false;

    public PlayerState(Player player, PlayerStateManager psm)
    {
        this.player = player;
        this.psm = psm;
    }

    public static void reset()
    {
    }

    public static void deallocateStatic()
    {
    }

    public void exit()
    {
        deallocating = false;
    }

    public abstract void onMessage(int eventId, float data, String callbackId);

    public abstract void enter(PlayerState prevState);

    public abstract void leave(PlayerState nextState);

    public final void enterFrom(PlayerState prevState)
    {
        enter(prevState);
    }

    public final void exitTo(PlayerState nextState)
    {
        leave(nextState);
    }
}
