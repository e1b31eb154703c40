package com.taltavik.gamemanager.camera;

/**
 * CameraController.updateUpdatables calls updateFollowCamera on each entry in the order added.
 */
public interface CameraEventListerner
{
	public void updateFollowCamera();

}
