/*
 * Rolls a chance that rises after each miss. value is a percentage compared with a random integer;
 * a hit resets value to initial and a miss raises it by step. For example, with initial 10 and
 * step 5, two misses leave a 20 chance.
 */
package tutorial;

import utils.GameUtils;

public class ProgressCounter {

    public float initial, value, step;

    public ProgressCounter(float _initial, float _step) {
        setValues(_initial, _step);
    }

    /**
     * Merges the other counter's initial and step only when this one already has a positive
     * initial or step; value itself only changes at the next reset.
     */
    public void addFrom(ProgressCounter _progressCounter) {
        if (initial > 0 || step > 0) {
            initial += _progressCounter.initial;
            step += _progressCounter.step;
        }

    }

    public void advance() {
        value += step;

    }

    public final void reset() {
        value = initial;

    }

    public boolean roll() {
        if (GameUtils.randomInt(1, 101) <= value) {
            reset();
            return true;
        } else {
            advance();
            return false;
        }
    }

    public void setValues(float _initial, float _step) {
        initial = _initial;
        value = _initial;
        step = _step;

    }
}
