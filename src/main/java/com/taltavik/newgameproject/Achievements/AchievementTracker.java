/*
 * Declares an empty class with no fields or methods.
 */
package com.taltavik.newgameproject.Achievements;

public class AchievementTracker {
}
