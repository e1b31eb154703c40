/*
 * Callback interface whose two methods each take a list of command strings.
 */
package app.audio.callback;

public interface CommandListener {
    void runCommands(String... commands);

    void queueCommands(String... commands);
}
