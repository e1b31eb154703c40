/*
 * Handles the player's death as a state machine state, registered under id 8, the id
 * PlayerStateManager.isDead checks. On entry it zeroes HP, calls the onDeath hook, stops
 * horizontal movement and sends a "PlayerDie" analytics event. On leaving, it releases any
 * attached entity.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerStateDie extends PlayerStateMoveAbstract
{
    public Timer deathTimer;
    public GameEntity attachedEntity;

    public PlayerStateDie(Player player, PlayerStateManager machine)
    {
        super(player, machine);
        this.stateId = 8;
        // The timer is created with 1.2.
        deathTimer = new Timer(1.2f);
    }

    @Override
    public void onEnter(PlayerState prevState)
    {
        // HP is zeroed before onDeath runs, so the hook already sees a dead player.
        player.currentHP = 0;
        onDeath();
        timer = 0f;
        player.velocity.x = 0;
        duration = 0.05f;

        logDeathEvent();
    }

    @Override
    public void exit()
    {
        // This guard makes a nested call to exit during super.exit() return at once, so the entity
        // is released only once.
        if (exiting)
        {
            return;
        }
        exiting = true;
        if (this.attachedEntity != null)
        {
            this.attachedEntity._deallocateClass();
        }
        this.attachedEntity = null;
        super.exit();
        exiting = false;
    }

    @Override
    public void onEvent(int eventId, float boneAnimID, String stateName)
    {
    }

    @Override
    public void onExit(PlayerState nextState)
    {
        this.attachedEntity = null;
    }

    /**
     * Analytics failures are caught and only logged, so a death never fails because of reporting.
     * The "lives" field is filled from PlayerProfile.getCash().
     */
    public final void logDeathEvent()
    {
        try
        {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();

            dictionaryKeyValue.put("lives", "" + PlayerProfile.getCash());
            // The level field is added only when a current level exists, so a death outside a
            // level still logs.
            if (LevelInfo.getCurrentLevel() != null)
            {
                dictionaryKeyValue.put("level", "" + LevelInfo.getCurrentLevel().getLevelNumber());
            }
            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getMaxSelectableLevel());
            dictionaryKeyValue.put("playerPosition", player.position);
            dictionaryKeyValue.put("currency", "" + ScoreManager.getTotalCoins());
            AnalyticsManager.logEvent("PlayerDie", dictionaryKeyValue, false);
        }
        catch (Exception e)
        {
            try
            {
                Debug.logInfo("Error while logging event");
            }
            catch (Exception e0)
            {
                Debug.logInfo("Error While Creating Analytics Die Event");
            }
        }
    }

    public void onDeath()
    {
    }
}
