package com.taltavik.platform.inputmapping;

/**
 * The game actions a player's controls are mapped to.
 */
public enum AG2Action {
    RIGHT, LEFT, UP, DOWN, SHOOT, JUMP, THROW, STOP_PLAYER, CHARGE_GUN
}
