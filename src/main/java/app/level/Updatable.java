/*
 * Contract for objects that expose a single no-argument update call.
 */
package app.level;

public interface Updatable
{
	public void update();

}
