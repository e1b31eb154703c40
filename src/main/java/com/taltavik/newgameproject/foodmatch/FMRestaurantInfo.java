/*
 * Holds one restaurant's configuration and saved progress for the food match mode. Each entry in
 * foodEntries is a String array of aliases for one food group, with index 0 as the group's base
 * name; the lookup methods search those arrays, and some of them return a 1-based position.
 * pickFoodForDifficulty combines a random group with a difficulty set's weights to pick one alias.
 * The setters for customersServed, restaurantCleared and gridState write through save, which does
 * nothing while suspendSave is set.
 */
package com.taltavik.newgameproject.foodmatch;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class FMRestaurantInfo
{
	public boolean restaurantCleared;
	public int customersServed;
	public String gridState;
	public int levelIndex;
	public int totalStages;
	public int customersTarget;
	public String[] stageNames;
	public String[] stageIds;
	public ArrayList difficultySets;
	public ArrayList foodEntries;
	public String restaurantId;
	public float priceScale;
	/**
	 * Indexed by food group, in parallel with foodEntries; an empty list makes every price
	 * multiplier 1.
	 */
	public ArrayList priceMultipliers;
	public String[] bonusFoods;
	public boolean useLocalImages;
	/**
	 * While true, save returns without writing, so progress changes stay in memory only.
	 */
	public boolean suspendSave;
	
	
	public ArrayList getFoodNames()
	{
		ArrayList names = new ArrayList();
		for (int i = 0; i < foodEntries.size(); i++)
		{
			names.add(((String[])foodEntries.get(i))[0]);
		}
		return names;
	}
	
	
	public String getImagePath()
	{
		if (useLocalImages)
		{
			return "Images/GUI/foodMatch/" + restaurantId;
		}
		return "foodMatchServerAssets/" + restaurantId;
	}
	
	
	public String getFoodName(int index)
	{
		// index is 1-based: getFoodName(1) returns the base name of the first group.
		return ((String[])foodEntries.get(index - 1))[0];
	}
	
	
	public String getFoodNameByAlias(String alias)
	{
		for (int i = 0; i < foodEntries.size(); i++)
		{
			String[] aliases = (String[])foodEntries.get(i);
			for (int j = 0; j < aliases.length; j++)
			{
				if (aliases[j].equals(alias))
				{
					// Any alias in a group maps to the group's first element, its base name; the
					// method returns null when no group holds the alias.
					return aliases[0];
				}
			}
		}
		return null;
	}
	
	
	public int getAliasIndex(String alias)
	{
		for (int i = 0; i < foodEntries.size(); i++)
		{
			String[] aliases = (String[])foodEntries.get(i);
			for (int j = 0; j < aliases.length; j++)
			{
				if (aliases[j].equals(alias))
				{
					// Returns the 1-based position inside the group, so the base name gives 1 and
					// an unknown alias gives 0.
					return j + 1;
				}
			}
		}
		return 0;
	}
	
	
	public String getNextAlias(String alias)
	{
		for (int i = 0; i < foodEntries.size(); i++)
		{
			String[] aliases = (String[])foodEntries.get(i);
			for (int j = 0; j < aliases.length; j++)
			{
				if (aliases[j].equals(alias))
				{
					// The last alias in a group has no successor and gives null, as does an
					// unknown alias.
					return j == aliases.length - 1 ? null : aliases[j + 1];
				}
			}
		}
		return null;
	}
	
	
	public boolean containsFoodName(String foodName)
	{
		for (int i = 0; i < foodEntries.size(); i++)
		{
			String[] aliases = (String[])foodEntries.get(i);
			for (int j = 0; j < aliases.length; j++)
			{
				if (aliases[j].equals(foodName))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	
	public String getRandomFoodName()
	{
		int index = PlatformService.randomInt(foodEntries.size());
		return ((String[])foodEntries.get(index))[0];
	}
	
	
	public String pickFoodForDifficulty(FMDifficultySet diffSet)
	{
		// Picks a group uniformly, then picks an alias inside it by weight. Difficulty keys are
		// 1-based alias positions, and keys past the group's length are dropped. With weights
		// {1:5, 2:3} and a three-alias group, the ranges are 1..5 and 6..8, so a draw of 7 returns
		// aliases[1].
		int groupIdx = PlatformService.randomInt(foodEntries.size());
		String[] aliases = (String[])foodEntries.get(groupIdx);
		int maxAllowed = aliases.length;
		DictionaryKeyValue values = diffSet.values;
		DictionaryKeyValue weightRanges = new DictionaryKeyValue();
		int cumulative = 0;
		Iterator keys = values.iterator2();
		while (keys.hasNext())
		{
			Integer key = (Integer)keys.next();
			if (key > maxAllowed)
			{
				continue;
			}
			Integer w = (Integer)values.get(key);
			Integer[] range = new Integer[2];
			// Ranges are inclusive and contiguous, each starting one past the previous end, so a
			// weight w claims w numbers. A weight of 0 gives an empty range that no draw can hit.
			int start = cumulative + 1;
			cumulative += w;
			range[0] = start;
			range[1] = cumulative;
			weightRanges.put(key, range);
		}
		int rand = PlatformService.randomIntRange(1, cumulative + 1);
		keys = weightRanges.iterator2();
		while (keys.hasNext())
		{
			Integer key = (Integer)keys.next();
			Integer[] range = (Integer[])weightRanges.get(key);
			int start = range[0];
			int end = range[1];
			if (rand >= start && rand <= end)
			{
				return ((String[])foodEntries.get(groupIdx))[key - 1];
			}
		}
		// Reached when no range contains the draw, for example when no difficulty key fits the
		// group.
		String[] fallbackAliases = (String[])foodEntries.get(groupIdx);
		return fallbackAliases[PlatformService.randomIntRange(1, fallbackAliases.length)];
	}
	
	
	public String getGridState()
	{
		return gridState;
	}
	
	
	public int getCustomersServed()
	{
		return customersServed;
	}
	
	
	public boolean isRestaurantCleared()
	{
		return restaurantCleared;
	}
	
	
	public boolean hasReachedTarget()
	{
		return getCustomersServed() >= customersTarget;
	}
	
	
	public void setGridState(String state)
	{
		gridState = state;
		save();
	}
	
	
	public void setCustomersServed(int count)
	{
		customersServed = count;
		save();
	}
	
	
	public void setRestaurantCleared(boolean cleared)
	{
		restaurantCleared = cleared;
		save();
	}
	
	
	public void save()
	{
		if (suspendSave)
		{
			return;
		}
		DictionaryKeyValue data = new DictionaryKeyValue();
		// Values are stored as strings, and the storage key includes restaurantId, so each
		// restaurant keeps its own record.
		data.put("noOfCustomersServed", customersServed + "");
		data.put("restaurantCleared", restaurantCleared + "");
		data.put("gridState", gridState);
		String saveString = DictionaryKeyValue.serialize(data, "qxz");
		Storage.saveString("foodMatch_" + restaurantId + "_data", saveString);
	}
	
	
	public FMDifficultySet getDifficultySet(int level)
	{
		for (int i = 0; i < difficultySets.size(); i++)
		{
			FMDifficultySet ds = (FMDifficultySet)difficultySets.get(i);
			if (ds.isInRange(level))
			{
				return ds;
			}
		}
		// Falls back to the first set when no set claims the level, so the list needs at least one
		// set.
		return (FMDifficultySet)difficultySets.get(0);
	}
	
	
	public float getPriceMultiplier(String foodName)
	{
		if (priceMultipliers.size() == 0)
		{
			return 1.0F;
		}
		// A name outside every group keeps the default multiplier of 1.
		int groupId = findGroupIndex(foodName);
		if (groupId == -1)
		{
			return 1.0F;
		}
		return (Float)priceMultipliers.get(groupId);
	}
	
	
	public final int findGroupIndex(String alias)
	{
		for (int i = 0; i < foodEntries.size(); i++)
		{
			String[] aliases = (String[])foodEntries.get(i);
			for (int j = 0; j < aliases.length; j++)
			{
				if (aliases[j].equals(alias))
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	
	public void resetProgress()
	{
		customersServed = 0;
		restaurantCleared = false;
		// Clears progress to zero customers and an empty grid state, then writes it through save
		// unless saving is suspended.
		gridState = "[]";
		save();
	}
}
