package com.taltavik.gamemanager.camera;

import app.level.Updatable;

/**
 * CameraController.updateUpdatables calls updateFollowCamera on each entry in the order added.
 * It is the version-A name of the one-copy Updatable, whose update its entities already have.
 */
public interface CameraEventListerner extends Updatable
{
	public void updateFollowCamera();

}
