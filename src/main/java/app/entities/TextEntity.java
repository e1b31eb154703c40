/*
 * Draws a text string from map data with a font, placed so that the entity position sits at an
 * anchor point inside its bounds box. The constructor computes the bounds and then derives the
 * anchor ratios from them. paint uses those ratios to shift the text by a fraction of its measured
 * width and line height. onCreatedAllObjects resolves the owning entity and the hide conditions
 * once every map object exists.
 */
package app.entities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.shop.CostTriple;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.GameRect;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GameObjectData;

/**
 * Text / font entity placed from map data.
 */
public class TextEntity extends GameEntity {


    public SpriteFont font;
    public String text;
    public String[] lines;
    public boolean multiLine;

    public String[] hideConditions;


    public float anchorX;
    public float anchorY;
    /**
     * Tint channels passed to drawTintedScaled, all starting at 255.
     */
    public int colorR = 255;
    public int colorG = 255;
    public int colorB = 255;
    public int colorA = 255;

    public GameEntity owner;
    public boolean isDeallocating = false;

    public TextEntity(GameObjectData entityMapInfo) {
        super(entityMapInfo);

        font = entityMapInfo.font;
        text = (String) entityMapInfo.properties.getOrDefault("text", "No Text From Map");
        // Bounds must exist before calculateAnchorRatios, which reads left, right, top and bottom.
        updateObjectBounds();
        calculateAnchorRatios();

        if (GameConfig.forceNoAds) {
            // For text with a '|' marker and more than one non-space character, everything but the
            // last character is read as an integer and scaled. "50 |" becomes "50|", 50 is parsed,
            // and scale(50) is followed by the separator. Non-numeric text here makes parseInt
            // throw.
            if (text.contains("|") && text.replace(" ", "").length() > 1) {
                text = (int) CostTriple.scale(Integer.parseInt(text.replace(" ", "").substring(0, text.replace(" ", "").length() - 1))) + SpriteFont.separator;
            }

            // Any '|' still present becomes the font separator character.
            text = text.replace("|", String.valueOf(SpriteFont.separator));
        }

    }
    @Override
    public void _deallocateClass() {
        // The flag stops re-entry if releasing the owner leads back to this entity.
        if(isDeallocating) return;

        isDeallocating = true;
        if (font != null) {
            font.dispose();
        }

        font = null;
        if (owner != null) {
            owner._deallocateClass();
            owner = null;
        }
        lines = null;

        super._deallocateClass();
        isDeallocating = false;
    }


    @Override
    public void update() {
    }

    @Override
    public void updateObjectBounds() {
        // bounds holds offsets from the position in the order left, top, right, bottom.
        left = position.x + entityMapInfo.bounds[0];
        top = position.y + entityMapInfo.bounds[1];
        right = position.x + entityMapInfo.bounds[2];
        bottom = position.y + entityMapInfo.bounds[3];
    }

    @Override
    public boolean areObjectBoundsInsideRect(GameRect rect) {
        // Visibility uses the same test as shouldUpdateObject.
        return shouldUpdateObject(rect);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (this.entityMapInfo.properties.containsKey("belongsTo")) {
            this.owner = (GameEntity) MapLoader.entityMap.get(this.entityMapInfo.properties.get("belongsTo"));
        }
        String value = (String) this.entityMapInfo.properties.get("hideCondition");
        if (value != null) {
            // Conditions are split on a literal '|', which the regex needs escaped.
            hideConditions = GameMathUtils.splitString(value, "\\|");
        }


        // Stamina-related text is hidden outright when ads are forced off, dropping any hide
        // conditions read above.
        if (GameConfig.forceNoAds && entityMapInfo.properties.containsKey("isStaminaRelated")) {
            hideConditions = null;
            hide = true;
        }
    }


    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point offset) {
        if(hide)
            return;

        if (multiLine) {
            for (int i = 0; i < lines.length; ++i) {
                // The x position subtracts the anchor fraction of the scaled width, and each
                // further line moves down by 1.5 scaled line heights.
                font.drawTintedScaled(lines[i],
                        polyBatch,
                        position.x - font.measureWidth(lines[i]) * this.getScaleX() * this.anchorX - offset.x,
                        position.y - anchorY * font.getLineHeight() * this.getScaleY() + i * 1.5f * font.getLineHeight() * this.getScaleY() - offset.y,
                        colorR, colorG, colorB, colorA,
                        this.getScaleX(),
                        this.getScaleY());
            }
        } else {
            font.drawTintedScaled(text,
                    polyBatch,
                    position.x - font.measureWidth(text) * this.getScaleX() * this.anchorX - offset.x,
                    position.y - anchorY * font.getLineHeight() * this.getScaleY() - offset.y,
                    colorR, colorG, colorB, colorA,
                    this.getScaleX(),
                    this.getScaleY());
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public boolean shouldUpdateObject(GameRect rect) {
        // GUI entities are tested in screen space. Position minus defaultOffset must lie strictly
        // between 0 and screenWidth, and between 0 and screenHeight.
        if (this.isGUIEntity)
            return position.x - MapLoader.defaultOffset.x < GameManager.screenWidth && position.x - MapLoader.defaultOffset.x > 0.0F &&
                    position.y - MapLoader.defaultOffset.y < GameManager.screenHeight && position.y - MapLoader.defaultOffset.y > 0.0F;
        // Horizontally only the position point must lie strictly inside the rect, while vertically
        // the bounds need only overlap it.
        return position.x > rect.left && position.x < rect.right && top < rect.bottom && bottom > rect.top;
    }

    public final void calculateAnchorRatios() {
        float diffX = Math.abs(left - position.x);
        // Offsets under 0.1 count as zero, so left-aligned text anchors exactly at its left edge.
        if (diffX < .1) {
            diffX = 0;
        }
        // Bounds offsets -50, -10, 50, 10 give anchorX = 50/100 = 0.5 and anchorY = 10/20 = 0.5,
        // centring the text on its position.
        anchorX = diffX / Math.abs(left - right);
        anchorY = Math.abs(top - position.y) / Math.abs(top - bottom);
    }

    @Override
    public void delayedUpdate() {
    }
}
