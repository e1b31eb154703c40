package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameEntity;

/**
 * Hurt state, id 15. It remembers the state the player was in and drops its hit effect on exit.
 */
public class PlayerStateHurt extends PlayerState
{
    public int sourceStateId;
    public GameEntity effect;

    public PlayerStateHurt(Player player, PlayerStateManager psm)
    {
        super(player, psm);
        this.id = 15;
    }

    @Override
    public void exit()
    {
        if (deallocating)
        {
            return;
        }
        deallocating = true;
        if (effect != null)
        {
            effect._deallocateClass();
        }
        effect = null;
        super.exit();
    }

    @Override
    public void enter(PlayerState prevState)
    {
        sourceStateId = prevState.id;
    }

    @Override
    public void leave(PlayerState nextState)
    {
        effect = null;
    }

    @Override
    public void onMessage(int eventId, float data, String callbackId)
    {
    }
}
