package app.util;

public abstract class Easing {

    public static float easeInOut(float b, float c, float t, float d) {
        return easeInOutCubic(b, c, t, d);
    }

    /**
     * c is the end value, not the change: b 0, c 10 and duration 2 give 0.625 at time 0.5 and
     * 9.375 at time 1.5, and c once time passes duration or duration is 0.
     */
    public static float easeInOutCubic(float b, float c, float time, float duration) {
        if (time > duration || duration == 0f) return c;
        float change = c - b;
        float normalized = time / (duration / 2f);

        if (normalized < 1f) {
            return change / 2f * normalized * normalized * normalized + b;
        }

        normalized -= 2f;
        return change / 2f * (normalized * normalized * normalized + 2f) + b;
    }

}
