/*
 * Callback receiving progress as an item index, a byte count and a percentage.
 */
package com.taltavik.newgameproject;

public interface ProgressListener {
    void onProgress(int currentIndex, long currentByte, float percent);
}
