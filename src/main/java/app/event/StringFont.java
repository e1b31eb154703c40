/*
 * Pairs a text with a sprite font and caches its drawn width as measured width × scale × spacing.
 * setScale and setText recompute that width; setSpacing does not, so a new spacing affects the
 * width only after the next setScale or setText. The copy constructor copies every field, so a
 * copy can be given new text without changing the original.
 */
package app.event;

import com.taltavik.gamemanager.SpriteFont;

public class StringFont {
    public SpriteFont font;
    public String text;
    public float scale;
    public float spacing;
    public float offsetX, offsetY;
    public float width; // cache the width of the word, so we don't have to calculate it every time

    public StringFont(SpriteFont f, String str){
        this(f, str, 1);
    }

    public StringFont(SpriteFont f, String str, float _scale) {
        scale = _scale;
        text = str;
        font = f;
        spacing = 1f;
        setScale(_scale);
    }

    public StringFont(StringFont s) {
        scale = s.scale;
        text = s.text;
        font = s.font;
        spacing = s.spacing;
        offsetX = s.offsetX;
        offsetY = s.offsetY;
        width = s.width;
    }

    public void setScale(float _scale) {
        scale = _scale;
        width = font.measureWidth(text) * scale * spacing;
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing){
        this.spacing = spacing;
    }

    public void setText(String text) {
        this.text = text;
        width = font.measureWidth(text) * scale * spacing;
    }

    @Override
    public String toString() {
        return "StringFont{" +
                "string='" + text + '\'' +
                '}';
    }
}
