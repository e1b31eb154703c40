/*
 * Holds matching-game settings for one range of levels, parsed from JSON. loadAll takes the
 * "minigamesInfo" remote config string, or the bundled file if that is disabled or empty, and
 * rebuilds the static infos list with one entry per child of "matchingGame". Each child's name
 * gives the level range. findForLevel returns the first entry whose inclusive range holds the
 * level, or else the first entry, so loadAll must run before it.
 */
package com.taltavik.newgameproject.minigames;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.ArrayList;

public class MatchingGameJsonInfo {
	public static ArrayList infos;

	public int rows, columns, uniqueItemCount, cardGap, timeSeconds, moves;
	public boolean countMoveOnMismatch;
	public float cardScale;
	/**
	 * An inclusive [min, max] pair parsed from the entry's name.
	 */
	public final int[] levelRange;

	public MatchingGameJsonInfo(JsonValue jsonValue, int[] levelRange) {
		this.levelRange = levelRange;
		// gridSize is written as columns x rows: "4x3" gives 4 columns and 3 rows. A missing value
		// defaults to 2x2.
		String[] grid = jsonValue.getString("gridSize", "2x2").split("x");
		columns = Integer.parseInt(grid[0]);
		rows = Integer.parseInt(grid[1]);

		countMoveOnMismatch = jsonValue.getBoolean("countMoveOnIncorrectMatch", false);
		cardGap = jsonValue.getInt("cardGap", 180);
		cardScale = jsonValue.getFloat("cardScale", 1f);

		String time = jsonValue.getString("time", "2m");
		// The parsed duration is divided by 1000 into whole seconds; the default is "2m".
		timeSeconds = (int) (Time.parseDuration(time) / 1000L);

		moves = jsonValue.getInt("moves", 10);
		uniqueItemCount = jsonValue.getInt("noOfUniqueItems", 3);
	}

	public static MatchingGameJsonInfo findForLevel(int currentLevel) {
		for (int i = 0; i < infos.size(); i++) {
			MatchingGameJsonInfo matchingGameJsonInfo = (MatchingGameJsonInfo) infos.get(i);
			// Both bounds are inclusive, and the first match in list order wins.
			if (currentLevel >= matchingGameJsonInfo.levelRange[0] && currentLevel <= matchingGameJsonInfo.levelRange[1]) {
				return matchingGameJsonInfo;
			}
		}
		// The fallback is the first entry; this throws if infos is empty.
		return (MatchingGameJsonInfo) infos.get(0);
	}


	public static void loadAll() {
		JsonReader jsonReader = new JsonReader();
		JsonValue jsonValue;
		String info = null;
		try {
			// A failed remote fetch is printed and then treated as missing.
			info = Game.getRemoteConfigString("minigamesInfo");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (Game.isRemoteConfigDisabled || info == null || info.equals("")) {
			// The bundled file is wrapped in a "minigamesInfo" key, while a remote string is
			// parsed as it is.
			jsonValue = jsonReader.parse(AssetsBundleManager.resolveFile("jsonFiles/cafe/minigamesInfo.json")).get("minigamesInfo");
		} else {
			jsonValue = jsonReader.parse(info);
		}

		// Each call replaces the previous list.
		infos = new ArrayList();
		for (JsonValue json : jsonValue.get("matchingGame")) {
			// The entry name, with the word "levels" removed and trimmed, is handed to
			// Utility.parseIntRange.
			String levelsText = json.name.replace("levels", "").trim();

			int[] levelRange = Utility.parseIntRange(levelsText);
			MatchingGameJsonInfo matchingGameJsonInfo = new MatchingGameJsonInfo(json, levelRange);

			infos.add(matchingGameJsonInfo);
		}
	}
}
