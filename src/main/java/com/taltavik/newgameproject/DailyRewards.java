package com.taltavik.newgameproject;

import java.util.HashMap;

/**
 * Daily rewards granted in this session, by reward name. deallocateStatic forgets them.
 */
public class DailyRewards {
    public static HashMap grantedToday = new HashMap();

    public static void deallocateStatic() {
        grantedToday.clear();
    }
}
