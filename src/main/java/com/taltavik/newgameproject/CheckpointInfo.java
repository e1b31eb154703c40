package com.taltavik.newgameproject;

public class CheckpointInfo {// switches to activate and position of a checkpoint
	public float positionX;
	public float positionY;
	public String[] switchNames;

	/**
	 * Keeps the given array reference as is.
	 */
	public CheckpointInfo(String[] switchNames, float x, float y) {
		this.switchNames = switchNames;
		positionX = x;
		positionY = y;
	}
}
