package com.taltavik.newgameproject.shop;

public class Time {

    /**
     * The number for each unit is read from just after the nearest earlier unit's marker present,
     * so units must appear in d, h, m, s order; any of them can be left out. Decimals are allowed.
     * For example, "1d 2h" becomes "1d2h", which is 86400 + 7200 =
     * 93600 s, or 93600000 ms, and "1.5h" gives 5400000 ms.
     */
    public static long parseDuration(String duration) {

        // Lowercase and remove spaces
        duration = duration.toLowerCase().replace(" ", "");

        // Get time marker indices
        int daysInd = duration.indexOf('d');
        int hoursInd = duration.indexOf('h');
        int minutesInd = duration.indexOf('m');
        int secondsInd = duration.indexOf('s');

        // Get days portion
        float days = 0.0f;
        if (daysInd != -1) {
            days = Float.parseFloat(duration.substring(0, daysInd));
        }

        // Get hours portion
        float hours = 0.0f;
        if (hoursInd != -1) {
            hours = Float.parseFloat(duration.substring(daysInd + 1, hoursInd));
        }

        // Get minutes portion
        float minutes = 0.0f;
        if (minutesInd != -1) {
            minutes = Float.parseFloat(duration.substring(Math.max(daysInd, hoursInd) + 1, minutesInd));
        }

        // Get seconds portion
        float seconds = 0.0f;
        if (secondsInd != -1) {
            seconds = Float.parseFloat(duration.substring(Math.max(Math.max(daysInd, hoursInd), minutesInd) + 1, secondsInd));
        }

        // Convert to milliseconds
        float duration_f = days * 24 * 3600 + hours * 3600 + minutes * 60 + seconds;
        // The cast truncates any fraction of a millisecond.
        return (long) (duration_f * 1000);
    }

    //time in milisecond
    public static String formatCompactDuration(long time)   {

        // Get the days,hours,minute and second from milliseconds
        int seconds = (int) (time / 1000);
        int total_secs = seconds;
        int total_mins = total_secs /60;
        int total_hours = total_mins /60;
        total_mins = total_mins-total_hours*60;
        total_secs = total_secs-(total_hours*3600+total_mins*60);
        int total_days = total_hours/24;
        total_hours = total_hours - total_days*24;

        // Now get a string format of days,hours,mins,sec
        String days =  "" + total_days;
        String hours = "" + total_hours;
        String min = "" + total_mins;
        String sec = "" + total_secs;
        // Tenths of a second are used only when the whole value is under one second, so 500 ms
        // prints as "0.5s".
        int tenths = (int) (time / 100);

        if(total_days == 0)
            if(total_hours == 0)
                if(total_mins ==0)
                    if(total_secs <= 0)
                        return "0." + tenths + "s";
                    else
                        return sec + "s";
                else {
                    return min + "m:" + sec + "s";
                }
            else
                return hours + "h:" + min + "m";
        else
            return days + "d:" + hours + "h";

    }

    //time in milisecond
    public static String formatDurationLong(long time)   {

        // Get the days,hours,minute and second from milliseconds
        int seconds = (int) (time / 1000);
        // A zero lower unit is dropped. For example, 3600000 ms prints "1 hrs", and 90061000 ms
        // (25 h 1 m 1 s) prints "1 days:1 hrs".
        int total_secs = seconds;
        int total_mins = total_secs /60;
        int total_hours = total_mins /60;
        total_mins = total_mins-total_hours*60;
        total_secs = total_secs-(total_hours*3600+total_mins*60);
        int total_days = total_hours/24;
        total_hours = total_hours - total_days*24;

        // Now get a string format of days,hours,mins,sec
        String days =  "" + total_days + " days";
        String hours = "" + total_hours + " hrs";
        String min = "" + total_mins + " mins";
        String sec = "" + total_secs + " sec";

        if(total_days == 0)
            if(total_hours == 0)
                if(total_mins ==0)
                    if(total_secs == 0)
                        return "0 sec";
                    else
                        return sec;
                else {
                    if(total_secs <= 0)
                        return min;
                    else
                        return min + ":" + sec;
                }
            else{
                if(total_mins>0)
                    return hours + ":" + min;
                else
                    return hours;
            }
        else{
            if(total_hours>0)
                return days + ":" + hours;
            else
                return days;
        }
    }

    //time in second
    public static String formatMinutesSeconds(int seconds) {

        // Negative input returns null, so callers must handle null. For example, 125 gives "2:05".
        if (seconds < 0) return null;
        int sec = seconds % 60;
        int min = seconds / 60;

        return "" + min + ":" + ((sec < 10) ? ("0" + sec) : ("" + sec));
    }

    public static String formatMinutesSecondsPadded(int seconds) {

        if (seconds < 0) return null;

        int sec = seconds % 60;
        int min = seconds / 60;

        // Minutes are not capped at 60, so 3600 gives "60:00" and 65 gives "01:05".
        return ((min < 10) ? ("0" + min) : ("" + min)) + ":" + ((sec < 10) ? ("0" + sec) : ("" + sec));
    }

    public static String formatHoursMinutesSeconds(long time) {

        // The value is cast to int before it is widened to long, so seconds are limited to the int
        // range.
        long seconds = (int) (time / 1000), total_secs, total_mins, total_hours, total_days;
        total_secs = seconds;

        // Get the hours, minutes and seconds from milliseconds
        total_mins = total_secs / 60;
        total_hours = total_mins / 60;
        total_mins = total_mins - total_hours * 60;
        total_secs = total_secs - (total_hours * 3600 + total_mins * 60);
        total_days = total_hours / 24;
        total_hours = total_hours - total_days * 24;

        // Below one day every branch uses the same format, so hours and minutes are always shown.
        // For example, 65000 ms gives "0H 1M 5S".
        if(total_days == 0){
            if(total_hours == 0){
                if(total_mins ==0){
                    return  total_hours + "H " + total_mins + "M " + total_secs + "S";
                }
                else{
                    return total_hours + "H " + total_mins + "M " + total_secs + "S";

                }
            }
            else{
                return total_hours + "H " + total_mins + "M " + total_secs + "S";

            }
        }
        else{
            return total_days + "D " + total_hours + "H " + total_mins + "M " + total_secs + "S";

        }
    }
}
