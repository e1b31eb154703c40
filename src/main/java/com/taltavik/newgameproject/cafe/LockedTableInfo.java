/*
 * Declares an empty public class with no fields or methods.
 */
package com.taltavik.newgameproject.cafe;

public class LockedTableInfo {
}
