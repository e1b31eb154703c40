/*
 * Adds only an empty static clearState to the abstract Phase contract.
 */
package app.phase;

public abstract class PhaseHelper extends Phase {

    public static void clearState() {
    }

}
