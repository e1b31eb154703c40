/*
 * Stand-in for the cloud sign-in progress callback.
 */
package cloud;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

public interface ProgressCallback {
    /** The service is working; it answers within durationSec seconds. */
    void onProgress(float durationSec);

    void onComplete(boolean success, boolean cancelled);

    /** The signed-in user's details and picture. */
    void onImage(HashMap info, Texture image);
}
