package tutorial;

// Listener that receives an event together with its parameters
public interface Callback {
    /**
     * params is untyped, so each listener must cast it to whatever its caller passes.
     */
    void onEvent(Object params);
}
