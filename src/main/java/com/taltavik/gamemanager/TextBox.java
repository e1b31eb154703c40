package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;

/**
 * Text laid out as wrapped lines around a center point; each line keeps its own offset from (x, y)
 * and an optional highlight range.
 */
public class TextBox {

    /**
     * The width of the box.
     */
    public int width;

    /**
     * The height of the box.
     */
    public int height;

    /**
     * The font used to render text.
     */
    public GameFont font;

    /**
     * The alignment of the text horizontally.
     */
    public final int alignH;

    /**
     * The alignment of the text vertically.
     */
    public final int alignV;

    /**
     * The spacing between lines of text.
     */
    public final int spacing;

    /**
     * The scale of the text.
     */
    public float scale;

    /**
     * Array of words to highlight in the text.
     */
    public String[] highlightWords;

    /**
     * Array of colors to use for highlighting.
     */
    public Color[] highlightColors;

    /**
     * The lines of text.
     */
    public TextLine[] lines;

    /**
     * The text content.
     */
    public String text;

    /**
     * Constructs a TextBox with the given parameters.
     *
     * @param font The font to use for rendering text.
     * @param width The width of the text box.
     * @param text The text content.
     * @param alignH The horizontal alignment.
     * @param alignV The vertical alignment.
     * @param scale The scale of the text.
     * @param spacing The spacing between lines.
     * @param highlightWords Array of words to highlight.
     * @param highlightColors Array of colors for highlighting.
     */
    public TextBox(GameFont font, int width, String text, int alignH, int alignV, float scale, int spacing, String[] highlightWords, Color[] highlightColors) {
        this.font = font;
        this.width = width;
        this.scale = scale;

        this.highlightWords = highlightWords;
        this.highlightColors = highlightColors;

        this.text = text;
        // Lines are built once to get the line count that height comes from, then built again
        // with that height.
        lines = TextLine.createLines(text, font, this.width, this.height, alignH, alignV, spacing, scale, highlightWords, highlightColors);

        // Spacing is scaled together with the font height. Example: 3 lines, font height 20,
        // spacing 4, scale 1.5 give 3 * 24 * 1.5 = 108.
        height = (int) (lines.length * (font.getHeight() + spacing) * scale);
        lines = TextLine.createLines(text, font, this.width, this.height, alignH, alignV, spacing, scale, highlightWords, highlightColors);
        this.alignH = alignH;
        this.alignV = alignV;
        this.spacing = spacing;
    }

    /**
     * Indicates whether the TextBox is currently being disposed.
     */
    public boolean disposing = false;

    /**
     * Disposes the resources used by the TextBox.
     */
    public void dispose() {
        // Stops re-entry while this call is still running. The flag is cleared at the end, so a
        // later call runs again and finds font already null.
        if (disposing) {
            return;
        }
        disposing = true;

        highlightColors = null;
        highlightWords = null;

        // The font given to the constructor is disposed with the box, so anything else drawing
        // with the same GameFont is affected.
        if (font != null) {
            font.dispose();
        }

        font = null;
        // After dispose, draw and setText must not be called; only getTextWidth checks for null
        // lines.
        lines = null;

        disposing = false;
    }

    /**
     * Returns the width of the text in the first line.
     *
     * @return The width of the text in the first line.
     */
    public float getTextWidth() {
        if (lines != null) {
            // Measures only the first line and needs at least one line to exist.
            return font.getWidth(lines[0].text) * scale;
        }
        return 0;
    }

    /**
     * Draws the TextBox at the specified coordinates with optional scaling and color modulation.
     *
     * @param g The PolygonSpriteBatch used for drawing.
     * @param x The x-coordinate of the TextBox.
     * @param y The y-coordinate of the TextBox.
     * @param scale The scale of the TextBox.
     * @param r The red color component.
     * @param g The green color component.
     * @param b The blue color component.
     * @param alpha The alpha (transparency) value.
     */
    public void draw(PolygonSpriteBatch batch, float x, float y, float scale, int r, int g, int b, int alpha) {
        for (int i = 0, len = lines.length; i < len; i++) {
            TextLine line = lines[i];
            // Highlighted lines take their colors from the highlight data, so r, g, b and alpha
            // have no effect on them.
            if (line.highlight == null) {
                // The draw scale multiplies the box's own scale. The offsets are not multiplied by
                // it.
                font.drawColored(line.text, batch, x + line.offsetX, y + line.offsetY, r, g, b, alpha, scale * this.scale);
            } else {
                font.drawMultiColored(line.text, batch, x + line.offsetX, y + line.offsetY, line.highlight, scale * this.scale, scale * this.scale);
            }
        }

        if (Debug.collisionsAndPaths) {
            // The debug outline is centered on (x, y), matching the signed line offsets.
            Bitmap.drawPixelRect(batch, x - width / 2, y - height / 2, width, height, 195, 195, 195, 150);
            Bitmap.drawDot(batch, x, y);
            Bitmap.drawText(batch, "TextBox", x - width / 2, y - height / 2);
        }
    }

    /**
     * Sets the text content of the TextBox and updates its lines and height.
     *
     * @param text The new text content.
     */
    public void setText(String text) {
        this.text = text;
        // Keeps the width, alignment, spacing, scale and highlight settings from construction.
        // Height is recomputed from the new line count, then the lines are laid out with it.
        lines = TextLine.createLines(text, font, this.width, this.height, alignH, alignV, spacing, scale, highlightWords, highlightColors);
        height = (int) (lines.length * (font.getHeight() + spacing) * scale);
        lines = TextLine.createLines(text, font, this.width, this.height, alignH, alignV, spacing, scale, highlightWords, highlightColors);
    }
}
