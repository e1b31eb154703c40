package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.newgameproject.SpawnerConfig;

/**
 * A light of the map: a textured polygon, as decoration polygons are, drawn with additive
 * blending so it brightens what lies under it.
 */
public class StaticLight extends DecorationPolygon {

    public StaticLight(SpawnerConfig entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        super.paint(batch, cameraPosition);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
