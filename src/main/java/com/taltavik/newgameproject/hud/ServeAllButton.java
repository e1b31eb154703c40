package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;

/**
 * The serve-all state of the player's HUD panel on special wave levels: it is highlighted when
 * their objective time runs out, and refresh readies it for a new objective round.
 */
public class ServeAllButton {
    public boolean highlighted;
    public boolean visible;

    public void refresh() {
        highlighted = false;
        visible = LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getLevelNumber());
    }

    /** Outlines HUDManager's serve-all button while highlighted. */
    public void paint(PolygonSpriteBatch spriteBatch) {
        if (visible && highlighted && HUDManager.serveAllButton != null)
            HUDManager.serveAllButton.drawBounds(spriteBatch);
    }
}
