package app.screens;

import com.taltavik.gamemanager.CountdownTimer;

/**
 * Implemented by panels exposing a title, visibility and reset.
 */
public interface Panel {

    void reset();

    public CountdownTimer getPanel();

    public String getTitle();
    
    public boolean isVisible();
}
