package com.taltavik.gamemanager.controller;

import com.taltavik.platform.inputmapping.AG2Action;

/**
 * What ControllerManager drives: the player. Keys and pads arrive as AG2Actions.
 */
public interface ControllerListener {
    void onActionPressed(AG2Action action);

    void onActionReleased(AG2Action action);

    /** True while the listener takes the input itself and the manager should not pass it on. */
    boolean consumesInput();

    void releaseAllActions();

    void setFacing(int direction);

    void initDrawOrder();
}
