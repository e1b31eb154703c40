package com.taltavik.newgameproject.player;
import com.taltavik.newgameproject.player.PlayerStateManager; import com.taltavik.newgameproject.player.Player;

/**
 * Base for states that run for a duration. The default is 0.2, and subclasses set their own value
 * in enter.
 */
public abstract class PlayerStateMoveAbstract extends PlayerState {

    public boolean deallocating = false;

    public float speedMultiplier;

    public float disobeyUpdateTileCheck;

    public PlayerStateMoveAbstract(Player player, PlayerStateManager psm) {
        super(player, psm);
        speedMultiplier = 0.2f;
    }

    public static void deallocateStatic() {
    }

    @Override
    public void exit() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        super.exit();
        deallocating = false;
    }

}
