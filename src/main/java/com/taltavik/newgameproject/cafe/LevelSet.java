/*
 * Plain holder for a level range from minLevel to maxLevel with a formation string; toString
 * prints all three fields.
 */
package com.taltavik.newgameproject.cafe;

public class LevelSet {
    public int minLevel;
    public int maxLevel;
    public String formation;

    @Override
    public String toString() {
        return "{" +
                "minLevel=" + minLevel +
                ", maxLevel=" + maxLevel +
                ", formation='" + formation + '\'' +
                '}';
    }
}
