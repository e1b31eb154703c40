/*
 * Stand-in for the riextensions sign-in callback.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

public interface SignInListener {
    void onUserInfoReceived(HashMap response, Texture profileImage);

    void onSignInComplete(boolean success, boolean reload);
}
