/*
 * Empty abstract class with no members; it cannot itself be instantiated.
 */
package app.audio;

public abstract class AudioSupport
{
}
