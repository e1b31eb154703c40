package com.taltavik.newgameproject.player;

/**
 * Base for states in which the player may still move. speedMultiplier scales the player's
 * speed while the state is current; disobeyUpdateTileCheck is the time left during which the
 * tile check is skipped.
 */
public abstract class PlayerStateMoveAbstract extends PlayerState
{
    public float speedMultiplier = 1f;
    public float disobeyUpdateTileCheck;

    public PlayerStateMoveAbstract(Player player, PlayerStateManager psm)
    {
        super(player, psm);
    }

    public static void deallocateStatic()
    {
    }

    @Override
    public void exit()
    {
        speedMultiplier = 1f;
        super.exit();
    }
}
