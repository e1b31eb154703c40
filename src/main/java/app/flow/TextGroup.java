/*
 * Heading text for a vertical UI list. It draws its text centred across the screen with a shared
 * static font, then draws its child elements, and during layout it stacks the children one below
 * another under its own line. The static font and spacing must be set through setStyle before draw
 * or layout, since both use the font without a null check.
 */
package app.flow;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;
import app.common.ObjectList;

import java.util.Locale;

public class TextGroup extends UIElement
{

    public String text;
    public static int spacing = 0;
    public ObjectList children = new ObjectList();
    public boolean disposed2 = false;


    public static SpriteFont font;

    public TextGroup(String t)
    {
        // The text is upper-cased with the English locale so that the result does not depend on
        // the device locale.
        text = t.toUpperCase(Locale.ENGLISH);
    }

    public static void init()
    {

    }

    public static void clearStyle()
    {
        font = null;
        spacing = 0;
    }

    public static void setStyle(SpriteFont f, int s)
    {
        font = f;
        spacing = s;
    }

    @Override
    public void dispose()
    {
        if (disposed2) return;
        disposed2 = true;
        if (children != null)
        {
            for (int i = 0; i < children.size(); i++)
            {
                if (children.get(i) != null)
                    ((UIElement) children.get(i)).dispose();
            }
            children.clear();
        }
        children = null;
        super.dispose();
        disposed2 = false;

    }

    @Override
    public void addChild(UIElement u)
    {
        children.add(u);
    }

    @Override
    public void draw(PolygonSpriteBatch s)
    {
        // The centring uses the text width scaled by the same 1.1 factor that drawTinted gets.
        // getX, which layout sets to the start y, supplies the vertical position.
        int x_Pos = (int) ((GameManager.screenWidth / 2 - (font.measureWidth(text) * 1.1f) / 2));
        font.drawTinted(text, s, x_Pos, (int) (getX()), 255, 255, 255, 255, 1.1f);
        for (int i = 0; i < children.size(); i++)
        {
            getChild(i).draw(s);
        }
    }

    @Override
    public void layout(float startY)
    {

        x = startY;
        // Children begin one line height plus spacing below the heading, and each child starts at
        // the previous child's bottom. Extra spacing is added only after the last child.
        float y = startY + getFont().getLineHeight() + spacing;
        for (int i = 0; i < children.size(); i++)
        {
            UIElement ch = getChild(i);
            ch.layout(y);
            y = ch.getBottom();
            if (i == children.size() - 1)
            {
                y += spacing;
            }
        }
        bottom = y;
    }

    public UIElement getChild(int x)
    {
        return (UIElement) children.get(x);
    }

    public SpriteFont getFont()
    {
        return font;
    }
}
