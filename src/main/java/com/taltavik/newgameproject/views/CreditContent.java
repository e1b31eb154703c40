/*
 * A single credits line of English-uppercased text. layout gives it the font height plus spacing.
 * draw centres it horizontally at 0.8 scale. The font and spacing are static and shared by every
 * line, and configure sets them.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;

import java.util.Locale;

public class CreditContent extends CreditComponent {

    public boolean disposing = false;

    public static GameFont font;
    public static int spacing;

    public String text;

    public static void deallocate() {
        font = null;
    }

    public static void releaseResources() {

    }

    public static void resetStatics() {
        font = null;
        spacing = 0;
    }

    public static void configure(GameFont font, int spacing) {
        CreditContent.font = font;
        CreditContent.spacing = spacing;
    }

    public CreditContent(String text) {
        this.text = text.toUpperCase(Locale.ENGLISH);
    }

    @Override
    public void dispose()
    {
        if(disposing) { return; }
        disposing = true;

        super.dispose();
        disposing = false;
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        GameFont font = getFont();
        // Centred for the 0.8 scale. Example: screenWidth 800 and text width 200 give 400 − 80 =
        // 320.
        int x = (int) ((GameManager.screenWidth / 2) - font.getWidth(text)*0.8f/2);
        font.drawColored(text, spriteBatch, x, (int) getDrawY(), 255, 255, 255, 255, 0.8f);
    }

    @Override
    public void layout(float y) {
        top = y;

        float height = getFont().getHeight() + spacing;
        // Example: top 140, font height 20 and spacing 8 give bottom 168.
        bottom = top + height;
    }

    public GameFont getFont() {
        return font;
    }

}
