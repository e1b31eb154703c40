/*
 * Hands out items in random order without replacement and refills from the full item array when
 * the pool runs dry. Items passed to recycle are served first, oldest first, before any random
 * pick.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class NumberPool<T> {
	public ArrayList available;
	public boolean refillWhenEmpty;
	public Object[] items;
	public ArrayList recycled;
	public boolean isDisposed = false;
	
	public Object lastReturned;

	public NumberPool(Object[] items) {
		this(items, true);
	}

	/**
	 * Null entries are skipped; an item is queued even if it is not in items.
	 */
	public void recycle(Object[] array) {
		for (int i= 0;  i<array.length; i++) {
			Object item = array[i];
			if (item == null)
				continue;

			recycled.add(item);
		}
	}

	
	public Object acquire() {
		// This path refills whenever available empties, regardless of refillWhenEmpty, and it does
		// not update lastReturned.
		if (recycled.size() > 0) {
			Object result = recycled.get(0);
			recycled.remove(result);
			available.remove(result);
			if (available.size() == 0) {
				refill();
			}
			return result;
		}

		// Reached only with nothing recycled, which happens when refillWhenEmpty is false or items
		// is empty.
		if (available.size() == 0) {
			return null;
		}

		int nextIndex = PlatformService.getRandomInt(available.size());
		Object result = available.get(nextIndex);
		
		// avoid handing out the same item twice in a row
		if(result == lastReturned &&  available.size() >1) {
			// Example: with available [a, b, c] and lastReturned b, random index 1 steps to 0 and
			// returns a; a hit at index 0 steps to 1.
			if(nextIndex == 0)
				nextIndex++;
			else
				nextIndex--;
			result = available.get(nextIndex);
		}
		
		available.removeAt(nextIndex);
		if (available.size() == 0 && refillWhenEmpty) {
			refill();
		}
		
		lastReturned = result;
		return result;
	}

	/**
	 * Appends every item without clearing. The calls in this class happen only when available is
	 * empty or not yet created, so no duplicates build up.
	 */
	public final void refill() {
		if (available == null) {
			available = new ArrayList(items.length);
		}
		for (int i= 0;  i<items.length; i++) {
			available.add(items[i]);
		}
	}

	public NumberPool(Object[] items, boolean refillWhenEmpty) {
		this.items = items;
		this.refillWhenEmpty = refillWhenEmpty;
		this.recycled = new ArrayList();

		refill();
	}
	
	@Override
	public String toString() {
		return available.toString();
	}

}
