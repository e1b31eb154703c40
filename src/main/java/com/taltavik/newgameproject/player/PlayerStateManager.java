package com.taltavik.newgameproject.player;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * Holds the player's states keyed by int id and tracks the active one.
 */
public class PlayerStateManager
{
    public PlayerState currentState;
    public DictionaryKeyValue states;

    public Player player;

    public boolean transitioning = false;

    /**
     * Creates a new PlayerStateManager
     *
     * @param owner The player this is attached to.
     */
    public PlayerStateManager(Player owner)
    {
        this.player = owner;
        this.states = new DictionaryKeyValue();  // Hashtable to store the various PlayerState objects for this PlayerStateManager.

        // Id 8 is death, and -1 is the empty state used as the previous state when none is active.
        states.put(8, new PlayerStateDie(owner, this));
        states.put(-1, new PlayerStateEmpty(owner, this));
        states.put(15, new PlayerStateHurt(owner, this));
        states.put(24, new PlayerStateVictory(owner, this));
        registerStates();
    }

    public final void registerStates()
    {
    }

    /*
     * Clear the current state of the PlayerStateManager.
     */
    public void clearState()
    {
        // exit can trigger another clearState. The flag makes that nested call a no-op.
        if (transitioning)
        {
            return;
        }
        transitioning = true;

        if (currentState != null)
        {
            currentState.exit();
        }
        currentState = null;

        transitioning = false;
    }

    public void dispatchEvent(int eventMessage, float data, String callbackId)
    {
        // Requires a current state; with none set this throws.
        currentState.onEvent(eventMessage, data, callbackId);
    }

    /**
     * Gets the default state.
     *
     * @return The state associated with id -1
     */
    public final PlayerState getIdleState()
    {
        return getState(-1);
    }

    /*
     * Get a PlayerState object.
     *
     * @param stateId The id the state was registered with
     * @return A PlayState object.
     */
    public PlayerState getState(int stateId)
    {
        // Returns null for an id that was never put into states.
        return (PlayerState) states.get(stateId);
    }

    /**
     * Check if the player is dead.
     *
     * @return If the current state has id 8
     */
    public boolean isDead()
    {
        // Requires a current state; with none set this throws.
        return currentState.stateId == 8;
    }

    /*
     * Leaves the current state and enters the default one.
     */
    public void changeState()
    {

        PlayerState prevState;

        // On the first change the empty state stands in as the previous state, so enterFrom never
        // receives null.
        if (currentState == null)
        {
            prevState = getState(-1);
        }
        else
        {
            prevState = currentState;
            // The old state exits before currentState is replaced, so it still sees itself as
            // current.
            currentState.exitTo(getIdleState());
        }

        currentState = getIdleState();
        currentState.enterFrom(prevState);
    }
}
