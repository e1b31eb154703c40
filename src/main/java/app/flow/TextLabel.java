/*
 * Single line of upper-cased text, centred horizontally at 0.8 scale, using a static font and
 * padding that all labels share and that setStyle sets.
 */
package app.flow;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;

import java.util.Locale;

public class TextLabel extends UIElement
{
    public String text;
    public static int padding = 0;
    public boolean disposing = false;

    public static void init()
    {

    }

    public static SpriteFont font;

    public TextLabel(String t)
    {
        text = t.toUpperCase(Locale.ENGLISH);
    }

    public static void clearStyle()
    {
        font = null;
        padding = 0;
    }

    public static void setStyle(SpriteFont f, int p)
    {
        font = f;
        padding = p;
    }

    @Override
    public void dispose()
    {
        if (disposing) return;
        disposing = true;
        super.dispose();
        disposing = false;

    }

    @Override
    public void draw(PolygonSpriteBatch s)
    {
        int x_Pos = (int) ((GameManager.screenWidth / 2 - (font.measureWidth(text) * 0.8f) / 2));
        // The field x holds the vertical position assigned in layout, not a horizontal one.
        font.drawTinted(text, s, x_Pos, (int) (getX()), 255, 255, 255, 255, 0.8f);
    }

    @Override
    public void layout(float startY)
    {
        x = startY;
        // The label's height is one line plus the padding, so bottom sits that far below the
        // start. For example, line height 40 and padding 10 from a start of 100 give a bottom of
        // 150.
        float y = getFont().getLineHeight() + padding;
        bottom = x + y;
    }

    public SpriteFont getFont()
    {
        return font;
    }
}
