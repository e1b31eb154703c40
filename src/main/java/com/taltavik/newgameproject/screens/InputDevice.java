/*
 * Pairs a Controller with an enabled flag that starts false; toString prints "KB" for a null
 * controller, otherwise name and hash code.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;

public class InputDevice
{
	public Controller controller;
	public boolean enabled;

	public InputDevice(Controller controller)
	{
		enabled = false;
		this.controller = controller;
	}

	@Override
	public String toString()
	{
		if (controller == null)
		{
			return "KB";
		}
		else
		{
			return controller.getName() + ": " + controller.hashCode();
		}

	}
}
