/*
 * Abstract holder of a single static method that does nothing when called.
 */
package app.audio;

public abstract class AudioNoOps
{
    public static void doNothing() {}
}
