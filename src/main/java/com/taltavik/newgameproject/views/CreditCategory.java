/*
 * A titled group in the credits list that owns child components. layout sets top at the given y,
 * reserves the title height plus spacing, then lays each child out directly below the previous
 * one. draw renders the centred title and then every child. The font and spacing are static and
 * shared by every category, so configure must set them before layout or draw, since both read
 * getFont.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;

import java.util.Locale;

public class CreditCategory extends CreditComponent {

    public static GameFont font;
    public static int spacing;

    public ArrayList children;
    public boolean disposing = false;
    public String title;

    /**
     * Clears only the font. resetStatics clears both the font and the spacing.
     */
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
        CreditCategory.font = font;
        CreditCategory.spacing = spacing;
    }

    public CreditCategory(String title) {
        children = new ArrayList();
        // Uppercasing with the English locale keeps the title independent of the device locale,
        // for example the Turkish dotted and dotless i.
        this.title = title.toUpperCase(Locale.ENGLISH);
    }

    @Override
    public void dispose()
    {
        // The flag stops re-entrant disposal, for example when a child's dispose calls back into
        // this category.
        if(disposing) { return; }
        disposing = true;

        //This category is being disposed, ask children to do the same
        if(children != null)
        {
            for(int i = 0; i < children.size(); ++i)
            {
                if(children.get(i) != null)
                {
                    // getChild casts each entry to CreditComponent.
                    getChild(i).dispose();
                }
            }
            children.clear();
        }

        // After disposal the list is gone, and the flag is reset below so the object is no longer
        // marked as disposing.
        children = null;

        super.dispose();
        disposing = false;
    }

    @Override
    public void addChild(CreditComponent child) {
        children.add(child);
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        GameFont font = getFont();

        // Centred for the 1.1 drawing scale: x = screenWidth/2 - (width*1.1)/2.
        int x = (int) ((GameManager.screenWidth / 2) - (font.getWidth(title)*1.1f)/2);
        font.drawColored(title, spriteBatch, x, (int) getDrawY(), 255, 255, 255, 255, 1.1f);

        for (int i = 0; i < children.size(); ++i) {
            CreditComponent child = getChild(i);
            child.draw(spriteBatch);
        }

    }

    @Override
    public void layout(float y) {
        top = y;

        // Example: with top 100, font height 30 and spacing 10, the first child starts at 140.
        y += getFont().getHeight();
        y += spacing;
        for (int i = 0; i < children.size(); ++i) {
            CreditComponent child = getChild(i);
            child.layout(y);
            y = child.getBottom();
            // Spacing is added only after the last child. If the last child ends at 200, bottom
            // becomes 210. With no children, bottom is top plus the font height plus spacing.
            if(i == children.size()-1) {y += spacing;}
        }

        bottom = y;
    }

    public CreditComponent getChild(int index) {
        return (CreditComponent) children.get(index);
    }

    public GameFont getFont() {
        return font;
    }

}
