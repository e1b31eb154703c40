/*
 * Information subtype whose initialize runs the base setup first, then refresh.
 */
package com.taltavik.newgameproject.shop;

public class UtilitiesItems extends Information {

    public UtilitiesItems(String name, int type) {
        super(name, type);
    }

    @Override
    public void initialize() {
        super.initialize();
        refresh();
    }
}
