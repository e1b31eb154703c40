/*
 * Converts between durations and text. parseDuration reads unit-suffixed strings such as "1d2h"
 * into milliseconds. Each format method splits milliseconds into days, hours, minutes and seconds
 * and prints either the largest nonzero unit with the unit below it, a long worded form, an mm:ss
 * clock or a full H M S string.
 */
package app.shop;

public abstract class TimeFormat
{
	public static long parseDuration(String durationStr)
	{
		String duration = durationStr.toLowerCase().replace(" ", "");

		// Each unit's index is the first occurrence of its letter, so a letter may appear at most
		// once, and the letters must come in d, h, m, s order for the slices below to line up.
		int daysIdx = duration.indexOf("d");
		int hoursIdx = duration.indexOf("h");
		int minutesIdx = duration.indexOf("m");
		int secondsIdx = duration.indexOf("s");

		float days = 0;
		if (daysIdx != -1)
		{
			days = Float.parseFloat(duration.substring(0, daysIdx));
		}

		float hours = 0;
		if (hoursIdx != -1)
		{
			// Each number runs from just after the nearest earlier unit letter present. If none is
			// present every index is -1, so the slice starts at 0. Example: "2h30m" gives hours "2", minutes
			// "30", 9,000,000 ms.
			hours = Float.parseFloat(duration.substring(daysIdx + 1, hoursIdx));
		}

		float minutes = 0;
		if (minutesIdx != -1)
		{
			minutes = Float.parseFloat(duration.substring(Math.max(daysIdx, hoursIdx) + 1, minutesIdx));
		}

		float seconds = 0;
		if (secondsIdx != -1)
		{
			seconds = Float.parseFloat(duration.substring(Math.max(Math.max(daysIdx, hoursIdx), minutesIdx) + 1, secondsIdx));
		}

		// Fractions are allowed; for example, "1.5h" gives 5,400,000 ms. The total is truncated to
		// a long.
		return (long) (1000 * ((days * 24 * 3600) + (3600 * hours) + (60 * minutes) + seconds));
	}

	public static String formatShortDuration(long duration)
	{
		// Milliseconds are truncated to whole seconds, split into hours, minutes and seconds, and
		// then whole multiples of 24 hours move into days.
		int totalSeconds = (int) (duration / 1000);
		int hs = totalSeconds / 3600;
		int ms = (totalSeconds - (hs * 3600)) / 60;
		int ss = totalSeconds - (hs * 3600 + ms * 60);
		int days = hs / 24;
		hs = hs - (days * 24);
		String durationString;

		String hsStr = hs + "";
		String msStr = ms + "";
		String ssStr = ss + "";

		boolean atleastDays = days != 0;

		if (atleastDays == false)
		{
			boolean atleastHours = hs != 0;
			if (atleastHours == false)
			{
				boolean atleastMinutes = ms != 0;
				if (atleastMinutes == false)
				{
					// Under one second, duration / 100 gives tenths; for example, 450 ms shows as
					// "0.4s".
					if (ss <= 0)
					{//less than 1 sec
						int msSingle = (int) (duration / 100);
						durationString = "0." + msSingle + "s";//truncate 1 digit
					} else
					{
						durationString = ssStr + "s";
					}
				} else
				{
					durationString = msStr + "m:" + ssStr + "s";
				}
			} else
			{
				durationString = hsStr + "h:" + msStr + "m";
			}
		} else
		{
			// When days are present, only days and the leftover hours are shown; for example,
			// 90,000,000 ms gives "1d:1h".
			durationString = days + "d:" + hsStr + "h";

		}
		return durationString;
	}

	public static String formatLongDuration(long duration)
	{
		int totalSeconds = (int) (duration / 1000);
		int hs = totalSeconds / 3600;
		int ms = (totalSeconds - (hs * 3600)) / 60;
		int ss = totalSeconds - (hs * 3600 + ms * 60);
		int days = hs / 24;
		hs = hs - (days * 24);
		String durationString;

		String hsStr = hs + " hrs";
		String msStr = ms + " mins";
		String ssStr = ss + " sec";

		boolean atleastDays = days != 0;

		if (atleastDays == false)
		{
			boolean atleastHours = hs != 0;
			if (atleastHours == false)
			{
				boolean atleastMinutes = ms != 0;
				if (atleastMinutes == false)
				{
					if (ss == 0)
					{
						durationString = "0 sec";
					} else
					{
						durationString = ssStr;
					}
				} else
				{
					// Unlike the short form, a zero lower unit is dropped here; for example,
					// 3,600,000 ms gives "1 hrs".
					if (ss > 0)
					{
						durationString = msStr + ":" + ssStr;
					} else
					{
						durationString = msStr;
					}
				}
			} else
			{
				if (ms > 0)
				{
					durationString = hsStr + ":" + msStr;
				} else
				{
					durationString = hsStr;
				}
			}
		} else
		{
			if (hs > 0)
			{
				durationString = days + " days" + ":" + hsStr;
			} else
			{
				durationString = days + " days";
			}
		}
		return durationString;
	}

	/**
	 * Takes whole seconds rather than milliseconds, pads minutes and seconds to two digits, and
	 * returns null for negative input. Minutes are not capped, so 3725 gives "62:05".
	 */
	public static String formatMinutesSeconds(int seconds)
	{
		if (seconds < 0)
		{
			return null;
		}
		int ss = seconds % 60;
		int ms = (seconds) / 60;

		String msStr = ((ms < 10) ? "0" : "") + ms;
		String ssStr = ((ss < 10) ? "0" : "") + ss;

		return msStr + ":" + ssStr;
	}

	public static String formatHms(long duration)
	{
		int totalSeconds = (int) (duration / 1000);
		int hs = totalSeconds / 3600;
		int ms = (totalSeconds - (hs * 3600)) / 60;
		int ss = totalSeconds - (hs * 3600 + ms * 60);
		int days = hs / 24;
		hs = hs - (days * 24);
		String durationString;

		boolean atleastDays = days != 0;

		// Every branch without days prints the same H M S string with zero units included, and
		// days add a D prefix; for example, 93,784,000 ms gives "1D 2H 3M 4S".
		if (atleastDays == false)
		{
			boolean atleastHours = hs != 0;
			if (atleastHours == false)
			{
				boolean atleastMinutes = ms != 0;
				if (atleastMinutes == false)
				{
					durationString = hs + "H " + ms + "M " + ss + "S";
				} else
				{
					durationString = hs + "H " + ms + "M " + ss + "S";
				}
			} else
			{
				durationString = hs + "H " + ms + "M " + ss + "S";
			}
		} else
		{
			durationString = days + "D " + hs + "H " + ms + "M " + ss + "S";
		}
		return durationString;
	}
}
