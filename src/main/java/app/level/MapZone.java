package app.level;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Rectangular map area that assigns a camera position and scale to its parent nodes
 */
public class MapZone
{
	public String name;
	public float left;
	public float right;
	public float top;
	public float bottom;
	public float scale;
	public Point origin;
	public String[] parentNames;

	/**
	 * bounds holds left, top, right and bottom offsets from pos, and each sum is truncated to a
	 * whole number. Example: pos x 100.5 with offsets 0 and 800 gives left 100 and right 900.
	 * scale is screenWidth over width, so a zero-width zone gives infinity.
	 */
	public MapZone(float []pos, DictionaryKeyValue properties)
	{
		String []instructions = Utility.splitBy((String)properties.get("attributes"), ";");
		DictionaryKeyValue infoMap = Utility.parseKeyValues(instructions, "=");
		this.parentNames = Utility.splitString((String)infoMap.get("belongsTo"), ",");

		this.name = (String)properties.get("name");

		float []mapBounds = Utility.parseFloatArray((String)properties.get("bounds"));

		 this.left = (int)(mapBounds[0]+pos[0]) - 0;
		 this.top = (int)(mapBounds[1]+pos[1]) - 0;
		 this.right = (int)(mapBounds[2] +pos[0]) + 0;
		 this.bottom = (int)(mapBounds[3] + pos[1]) + 0;

		this.scale = GameManager.screenWidth/(right - left);
		this.origin = new Point(pos[0], pos[1], pos[2]);
	}
}
