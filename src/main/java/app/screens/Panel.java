/*
 * Contract for a resettable panel exposing a Timer, title and visibility.
 */
package app.screens;

import com.taltavik.gamemanager.Timer;

public interface Panel {

    void reset();

    public Timer getPanel();

    public String getTitle();
    
    public boolean isVisible();
}
