/*
 * Creates one state per id (8, -1, 15 and 24) and tracks the current one. changeState always
 * switches to the default state -1, calling exitTo on the current state and then enterFrom. exit
 * tears down the current state, and its flag stops reentrant calls.
 */
package app.ability;

import util.ObjectMap;

public class StateMachine {

    public Player player;
    public boolean exiting = false;
    public PlayerState current;

    public ObjectMap states;

    public StateMachine(Player player) {
        this.player = player;
        states = new ObjectMap();

        states.put(8, new DeathState(player, this));
        states.put(-1, new IdleState(player, this));
        states.put(15, new StunState(player, this));
        states.put(24, new WaitState(player, this));

        init();
    }

    public final void init() {
    }

    public void exit() {
        if (exiting) {
            return;
        }
        exiting = true;

        if (current != null) {
            current.exit();
        }
        current = null;
        exiting = false;
    }

    /**
     * Needs a current state; with none this throws NullPointerException.
     */
    public void dispatchEvent(int event, float param, String param2) {
        current.onEvent(event, param, param2);
    }

    public final PlayerState getDefaultState() {
        return getState(-1);
    }

    public PlayerState getState(int type) {
        return (PlayerState) states.get(type);
    }

    public boolean isDeathState() {
        return current.stateId == 8;
    }

    /**
     * With no current state, the default state enters with itself as previous. Going from idle to
     * idle runs onExit and then onEnter on the same instance.
     */
    public void changeState() {
        PlayerState prev = null;

        if (current == null) {
            prev = getState(-1);
        } else {
            prev = current;
        }

        if (current != null) {
            current.exitTo(getDefaultState());
            prev = current;
        }

        current = getDefaultState();
        current.enterFrom(prev);
    }
}
