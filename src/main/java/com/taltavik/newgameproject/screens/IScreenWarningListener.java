/*
 * Two callbacks: one when a warning is accepted, one when dismissed.
 */
package com.taltavik.newgameproject.screens;

public interface IScreenWarningListener{

    void onWarningAccepted();

    void onWarningDismissed();
}
