package com.taltavik.newgameproject.player;

/**
 * Victory state, id 24, entered when the level is won. The player stands still while in it.
 */
public class PlayerStateVictory extends PlayerState
{
    public boolean celebrating;

    public PlayerStateVictory(Player player, PlayerStateManager psm)
    {
        super(player, psm);
        this.id = 24;
    }

    @Override
    public void enter(PlayerState prevState)
    {
        celebrating = true;
        player.velocity.x = 0;
        player.velocity.y = 0;
    }

    @Override
    public void leave(PlayerState nextState)
    {
        celebrating = false;
    }

    @Override
    public void onMessage(int eventId, float data, String callbackId)
    {
    }
}
