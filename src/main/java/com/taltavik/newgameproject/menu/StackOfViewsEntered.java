package com.taltavik.newgameproject.menu;

import java.util.ArrayList;

/**
 * Back-stack of the views the player entered. Each entry is a view type and the id it was last
 * shown with; Game.setCurrentLevelId records it and leaving a view pops it.
 */
public class StackOfViewsEntered {
    private static final ArrayList<int[]> views = new ArrayList<>();

    /** The top entry takes the id when it is of the same view type; otherwise the view is pushed. */
    public static void updateView(int viewType, int id) {
        if (!views.isEmpty() && views.get(views.size() - 1)[0] == viewType) {
            views.get(views.size() - 1)[1] = id;
        } else {
            views.add(new int[]{viewType, id});
        }
    }

    public static void pop() {
        if (!views.isEmpty()) views.remove(views.size() - 1);
    }

    public static void clear() {
        views.clear();
    }
}
