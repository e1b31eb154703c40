package app.ability;

import analytics.Analytics;
import collections.KeyValueMap;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.LevelManager;
import debug.DebugLog;

/**
 * Death state, id 8. StateMachine.isDeathState tests for that id.
 */
public class DeathState extends TimedState {

    public CountdownTimer respawnTimer;
    public GameEntity effect;

    public DeathState(Player player, StateMachine machine) {
        super(player, machine);
        stateId = 8;
        respawnTimer = new CountdownTimer(1.2f);
    }

    @Override
    public void exit() {
        // The exiting flag stops a nested exit call from deallocating the effect a second time.
        if (exiting) {
            return;
        }
        exiting = true;

        if (effect != null) {
            effect._deallocateClass();
        }
        effect = null;

        super.exit();
        exiting = false;
    }

    @Override
    public void onEnter(PlayerState previous) {
        // HP is zeroed before the onRespawn hook runs, so the hook sees the player as dead. The
        // 0.05 duration replaces TimedState's default of 0.2.
        player.currentHP = 0;
        onRespawn();
        timer = 0;
        player.velocity.x = 0;
        duration = 0.05f;
        logDeath();
    }

    @Override
    public void onExit(PlayerState next) {
        effect = null;
    }

    @Override
    public void onEvent(int event, float param, String param2) {
    }

    public void onRespawn() {
    }

    /**
     * Failures are caught and only logged, so analytics can never interrupt the death. The "lives"
     * entry is filled from PlayerProfile.getCoinBonus(), and "level" is left out when there is no
     * current level.
     */
    public final void logDeath() {
        try {
            // Create a map to store the parameters of the event to be logged.
            KeyValueMap parameters = new KeyValueMap();
            // Add the current number of lives the player has to the parameters.
            parameters.put("lives", PlayerProfile.getCoinBonus() + "");
            // If the current level is not null,
            // add the current level number to the parameters.
            if (LevelManager.getCurrentLevel() != null) {
                parameters.put("level", LevelManager.getCurrentLevel().getLevelNumber() + "");
            }
            // Add the maximum level the player has unlocked to the parameters.
            parameters.put("unlockedLevel", LevelManager.getMaxSelectableLevel());
            // Add the player's position to the parameters.
            parameters.put("playerPosition", player.position);
            // Add the player's current currency amount to the parameters.
            parameters.put("currency", CoinManager.getTotalCoins() + "");
            // Log the event with the given name and parameters.
            Analytics.logEvent("PlayerDie", parameters, false);
        } catch (Exception ex) {
            try {
                // If an exception occurs, log an error message to the debug log.
                DebugLog.logError("Error while logging event");
            } catch (Exception ex1) {
                // If an exception occurs again while trying to log the
                // error message, log another error message to the debug log.
                DebugLog.logError("Error While Creating Analytics Die Event");
            }
        }
    }
}
