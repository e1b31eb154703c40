package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

/**
 * One wrapped line of a TextBox with its draw offset relative to the box center.
 */
class TextLine {
    /**
     * The text content of the line.
     */
    public String text;

    /**
     * Start and end index of the highlighted word, followed by its RGBA color components (0-255).
     */
    public int[] highlight;

    /**
     * The X offset of the line.
     */
    public int offsetX;

    /**
     * The Y offset of the line.
     */
    public int offsetY;

    /**
     * Helper function for creating lines inside text box.
     */
    public static TextLine[] createLines(String text, GameFont font, int width, int height, int alignH, int alignV, int lineSpacing, float scale, String[] highlightWords, Color[] highlightColors) {

        String[] splitLines = GameFont.wrapText(text, width, font, ' ', scale);

        TextLine[] lines = new TextLine[splitLines.length];

        for (int i = 0; i < splitLines.length; i++) {

            lines[i] = new TextLine();

            lines[i].text = splitLines[i];

            if (highlightWords != null) {

                for (int j = 0; j < highlightWords.length; j++) {
                    // Only the first occurrence is marked, and a line holds one range, so a later
                    // matching word replaces an earlier one. highlightColors needs an entry for
                    // every highlight word.
                    if (lines[i].text.contains(highlightWords[j])) {

                        lines[i].highlight = new int[6];
                        lines[i].highlight[0] = lines[i].text.indexOf(highlightWords[j]);
                        lines[i].highlight[1] = lines[i].highlight[0] + highlightWords[j].length();
                        // Components 0..1 become 0..255, truncated: 0.5 gives 127.
                        lines[i].highlight[2] = (int) (highlightColors[j].r * 255f);
                        lines[i].highlight[3] = (int) (highlightColors[j].g * 255f);
                        lines[i].highlight[4] = (int) (highlightColors[j].b * 255f);
                        lines[i].highlight[5] = (int) (highlightColors[j].a * 255f);
                    }
                }
            }

            // Any other alignH value leaves offsetX at 0, so the line starts at the center.
            switch (alignH) {
                case 0: // line ends at the right edge
                    // Example: width 200 and a scaled text width of 80 give 100 - 80 = 20, so the
                    // line ends at +100, the right edge.
                    lines[i].offsetX = width / 2 - (int) (font.getWidth(lines[i].text) * scale);
                    break;
                case 1: // line centered
                    lines[i].offsetX = (int) (-font.getWidth(lines[i].text) / 2 * scale);
                    break;
                case 2: // line starts at the left edge
                    lines[i].offsetX = -width / 2;
                    break;
            }

            // Line pitch is (int)(font height * scale) + lineSpacing, and lineSpacing is not
            // scaled. Any other alignV value leaves offsetY at 0.
            switch (alignV) {
                case 3: // from the top
                    lines[i].offsetY = -height / 2 + ((int) (font.getHeight() * scale) + lineSpacing) * i;
                    break;
                case 4: // centered
                    // Example: 3 lines with pitch 24 give -36, -12 and 12, so the block straddles
                    // the center.
                    lines[i].offsetY = -(splitLines.length) * ((int) (font.getHeight() * scale) + lineSpacing) / 2 + ((int) (font.getHeight() * scale) + lineSpacing) * i;
                    break;
                case 5: // from the bottom
                    // The last line starts one pitch above the bottom edge.
                    lines[i].offsetY = height / 2 - (splitLines.length - i) * ((int) (font.getHeight() * scale) + lineSpacing);
                    break;
            }
        }
        return lines;
    }

}
