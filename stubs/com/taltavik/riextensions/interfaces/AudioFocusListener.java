/*
 * Stand-in for the riextensions audio-focus callback (Android AudioManager focus changes).
 */
package com.taltavik.riextensions.interfaces;

public interface AudioFocusListener {
    void onAudioFocusChange(int focusChange);
}
