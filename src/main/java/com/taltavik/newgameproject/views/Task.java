/*
 * Base class for a unit of work run by TaskQueue, which begins a task while it is WAITING and
 * drops it once it is ONGOING and finished.
 */
package com.taltavik.newgameproject.views;

public abstract class Task {

	public status state;

	public String getDescription(){
		return "";
	}

	public abstract void begin();

	public abstract boolean isFinished();

	public void setState(status st) {
		state = st;
	}

	public enum status {
		WAITING, ONGOING;

		public static status[] getAll() {
			return new status[] { WAITING, ONGOING };
		}

	}
	@Override
	public String toString() {
		if(!getDescription().equals("")) return getDescription();
		return super.toString();
	}


}
