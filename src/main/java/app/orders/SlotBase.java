/*
 * Abstract base class whose only member is a public count field.
 */
package app.orders;

public abstract class SlotBase {
    public int count;
}
