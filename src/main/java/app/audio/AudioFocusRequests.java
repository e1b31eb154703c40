/*
 * Static helper that returns a new Android AudioFocusRequest.Builder for the given focus duration
 * hint.
 */
package app.audio;

import android.media.AudioFocusRequest;

public abstract class AudioFocusRequests
{
    public static AudioFocusRequest.Builder newFocusRequestBuilder(int durationHint)
    {
        return new AudioFocusRequest.Builder(durationHint);
    }
}
