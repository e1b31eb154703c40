/*
 * Draws a map-placed text label with the font from its spawn data, anchored inside its map bounds.
 * The constructor sets the bounds before computeAnchor, which reads them to place the anchor as a
 * fraction of width and height. Kiosk mode rewrites the text and can hide stamina entries. On
 * deallocation the owner entity is released as well.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.Cost;

public class DecorationText extends GameEntity {
    public GameFont font;
    public String text;
    public String[] textLines;
    public float anchorX;
    public float anchorY;
    public boolean isMultiLine;
    /**
     * Colour channels given to drawColoredScaled on each paint, each from 0 to 255.
     */
    public int tintRed=255,tintGreen=255,tintBlue=255,tintAlpha=255;
    public boolean deallocating = false;
    public GameEntity owner;
    /**
     * Filled by splitting hideCondition on a literal pipe; the escape is there because the split
     * pattern is a regex.
     */
    public String[] hideConditions;

    public DecorationText(SpawnerConfig mapInfo)
    {
        super(mapInfo);
        font=mapInfo.font;
        text= mapInfo.attributes.getOrDefault("text", "No Text From Map");
        updateObjectBounds();
        computeAnchor();
        if(Game.isKioskMode) {
                // With a pipe and more than one non-space character, spaces and the last character
                // are dropped and the rest must parse as an int for Cost.toCoinValue; every
                // remaining pipe then becomes GameFont.separator.
                if(text.contains("|")&&text.replace(" ", "").length()>1){
                    text=((int)Cost.toCoinValue(Integer.parseInt(text.replace(" ", "").substring(0,text.replace(" ", "").length()-1))))+GameFont.separator;
                }
                text=text.replace("|",GameFont.separator);
        }

    }

    @Override
    public void _deallocateClass() {
        if(deallocating) return;
        // Guards re-entry, since releasing the owner can lead back into this method.
        deallocating =true;
       if(font!=null){
           font.dispose();
       }
       font=null;
       if(owner!=null){
           owner._deallocateClass();
       }
       owner=null;
       textLines=null;
        super._deallocateClass();
        deallocating =false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return shouldUpdateObject(rect);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if(entityMapInfo.attributes.containsKey("belongsTo")){
            // A single entity name; if it is missing, owner stays null.
            owner= (GameEntity) PolygonMap.entityMap.get(entityMapInfo.attributes.get("belongsTo"));
        }
        String hideCondition = entityMapInfo.attributes.get("hideCondition");
        if(hideCondition!=null) {
            hideConditions=Utility.splitString(hideCondition,"\\|");
        }

        if(Game.isKioskMode){
            if(entityMapInfo.attributes.containsKey("isStaminaRelated")){
                // Kiosk mode clears hide conditions and keeps stamina-related text hidden.
                hideConditions=null;
                hide=true;
            }
        }

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if(hide)return;
        if (isMultiLine) {
            for (int i = 0; i < textLines.length; i++) {
                // The anchor fraction of the scaled text width is subtracted horizontally; lines
                // are 1.5 scaled font heights apart.
                font.drawColoredScaled(textLines[i], polygonSpriteBatch, (position.x - font.getWidth(textLines[i]) * getScaleX() * anchorX) - point.x, position.y - (anchorY * font.getHeight() * getScaleY()) +i * 1.5f * font.getHeight() * getScaleY() - point.y, tintRed, tintGreen, tintBlue, tintAlpha,getScaleX(),getScaleY());
            }
        } else
            font.drawColoredScaled(text, polygonSpriteBatch, (position.x - font.getWidth(text) * getScaleX() * anchorX) - point.x, (position.y - (anchorY * font.getHeight() * getScaleY())) - point.y, tintRed, tintGreen, tintBlue, tintAlpha,getScaleX(),getScaleY());
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // GUI text counts as visible only while its position lies strictly inside the screen,
        // measured from PolygonMap.defaultPosition.
        if (isGUIEntity)
            return position.x - PolygonMap.defaultPosition.x < GameManager.screenWidth && position.x - PolygonMap.defaultPosition.x > 0 && position.y - PolygonMap.defaultPosition.y < GameManager.screenHeight && position.y - PolygonMap.defaultPosition.y > 0;
        // Horizontally only the position point is tested, but vertically the full bounds are.
        return position.x > rect.left && position.x < rect.right && top < rect.bottom && bottom > rect.top;
    }

    @Override
    public void updateObjectBounds() {
        left = position.x + entityMapInfo.bounds[0];
        top = position.y + entityMapInfo.bounds[1];
        right = position.x + entityMapInfo.bounds[2];
        bottom = position.y + entityMapInfo.bounds[3];
    }
    /**
     * Bounds from -50 to 50 around position give anchorX 0.5; an offset under 0.1 snaps to 0 so
     * text at the left edge is not nudged.
     */
    public final void computeAnchor(){
        float _dw = Math.abs(left - right);
        float _dx = Math.abs(left - position.x);
        _dx = _dx < 0.1 ? 0 : _dx;
        this.anchorX = _dx / _dw;
        float _dh = Math.abs(top - bottom);
        float _dy = Math.abs(top - position.y);
        this.anchorY = _dy / _dh;
    }

    @Override
    public void update() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int animationIndex, float normalizedTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationIndex) {

    }
}
