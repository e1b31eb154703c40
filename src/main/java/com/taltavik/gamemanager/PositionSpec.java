/*
 * Parses a comma-separated "x,y" or "x,y,scale" string into origin coordinates and a scale; for
 * example "100+offset,50,2" gives originX 100 with offsetX set, originY 50 and scale 2. getX and
 * getY return the origins, moved by the GameManager offsets for flagged axes.
 */
package com.taltavik.gamemanager;

public class PositionSpec {
    public float scale = 1;
    public float originX, originY;
    public boolean offsetX, offsetY;
    public PositionSpec(String spec){
        // With fewer than two fields this throws ArrayIndexOutOfBoundsException, and a non-numeric
        // field throws NumberFormatException.
        String[] splitee = spec.split(",");
        parseX(splitee[0]);
        parseY(splitee[1]);
        if(splitee.length > 2){
            parseScale(splitee[2]);
        }

    }

    public float getScale() {
        return scale;
    }

    public final void parseScale(String scale) {
        this.scale = Float.parseFloat(scale);
    }

    // Coordinates marked "+offset" are moved towards the screen centre by the screen offset
    public float getX(){
        // With screenWidth 800 and screenOffsetX 20, origin 100 gives 120 and origin 700 gives 680.
        return (offsetX ? (originX < GameManager.screenWidth / 2.0f ? (originX + GameManager.offsetX) : (originX - GameManager.offsetX) ): originX);
    }
    public float getY(){
        // Same rule as getX on the vertical axis; a value exactly at half the height counts as the
        // far half and has the offset subtracted.
        return (offsetY ? (originY < GameManager.screenHeight / 2.0f ? (originY + GameManager.offsetY) : (originY - GameManager.offsetY)) : originY);
    }

    public final void parseX(String value) {
        // Any value containing "offset" sets the flag, but only the exact text "+offset" is
        // removed before parsing.
        if(value.contains("offset")){
            offsetX = true;
            value = value.replace("+offset", "");
        }

        originX = Float.parseFloat(value);

    }
    public final void parseY(String value) {
        if(value.contains("offset")){
            offsetY = true;
            value = value.replace("+offset", "");
        }

        originY = Float.parseFloat(value);

    }
}
