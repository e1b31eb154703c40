package com.taltavik.newgameproject.liveevents;

import com.taltavik.gamemanager.GameFont;

/**
 * textWidth is the font width × baseScale × textScale. For example, a width of 80 with baseScale
 * 0.5 and textScale 2 gives 80. It is recomputed only by setBaseScale and setText.
 */
public class StringFont {
	public float baseScale; // Logical scale, e.g. 1.0
	public String text;     // The string to be displayed
	public GameFont font;   // The font used to draw the text
	public float textScale; // Scale modifier specific to this text
	public float textWidth;
	public float offsetX;
	public float offsetY;

	// Constructor with default baseScale
	public StringFont(GameFont font, String text) {
		this(font, text, 1.0f);
	}

	// Constructor with custom baseScale
	public StringFont(GameFont font, String text, float finscale) {
		baseScale = finscale;
		this.text = text;
		this.font = font;
		textScale=1f;
		setBaseScale(baseScale); // also computes the text width
	}

	/**
	 * offsetX and offsetY are not copied, so the copy starts at 0 for both.
	 */
	public StringFont(StringFont sf) {
		this.baseScale = sf.baseScale;
		this.text = sf.text;
		this.font = sf.font;
		this.textScale = sf.textScale;
		this.textWidth = sf.textWidth;
	}

	/**
	 * Sets the base scale for the font, used as the logical scale for text rendering,
	 * and recomputes the text width with it and the text scale.
	 **/
	public void setBaseScale(float baseScale) {
		this.baseScale = baseScale;
		this.textWidth =  this.font.getWidth(this.text) * baseScale*this.textScale;

	}

	// Setter and Getter methods for text scale




	public float getTextScale(){
		return textScale;
	}

	public void setTextScale(float scale) {
		// Add a custom scale modifier
		textScale = scale;
	}

	public void setText(String text){
		this.text = text;
		this.textWidth =  this.font.getWidth(text) * baseScale*this.textScale;

	}

	@Override
	public String toString() {
		return "StringFont{" +
				"string='" + text + '\'' +
				'}';
	}


}
