/*
 * Contract for a view that reports an integer view type and can release its resources.
 */
package com.taltavik.ext_gamemanager.assetbundles;

public interface GameViewInterface {

    public int getViewType();
    void deallocate();
}
