package com.taltavik.newgameproject.player;

/**
 * Empty state, id -1. PlayerStateManager passes it as the previous state when nothing is current,
 * so enter never receives null.
 */
public class PlayerStateEmpty extends PlayerState
{
    public PlayerStateEmpty(Player player, PlayerStateManager psm)
    {
        super(player, psm);
        this.id = -1;
    }

    public static void deallocateStatic()
    {
    }

    @Override
    public void enter(PlayerState prevState)
    {
    }

    @Override
    public void leave(PlayerState nextState)
    {
    }

    @Override
    public void onMessage(int eventId, float data, String callbackId)
    {
    }
}
