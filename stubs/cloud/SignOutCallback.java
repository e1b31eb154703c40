/*
 * Stand-in for the cloud sign-out callback.
 */
package cloud;

public interface SignOutCallback {
    void onProgress(float durationSec);

    void onResult(boolean success);
}
