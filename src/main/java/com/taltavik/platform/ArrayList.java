package com.taltavik.platform;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wraps an untyped java.util.ArrayList, so T is not checked on add or get.
 */
public class ArrayList<T>
{

	public java.util.ArrayList items;											// Internal array for hiding array outside arraylist 

	public java.util.ArrayList pendingItems = new java.util.ArrayList();						// For buffered adding
	public boolean buffering;

	public ArrayList ()
	{
		items = new java.util.ArrayList();
		pendingItems = new java.util.ArrayList();
	}

	public ArrayList(int capacity)
	{
		// Internal array is allocated here
		items = new java.util.ArrayList(capacity);
	}

	public ArrayList(Object[] arr)
	{
		items = new java.util.ArrayList();
		for (int i = 0; i<arr.length; i++)
			add(arr[i]);
	}

	public ArrayList(ArrayList list)
	{
		// Create copy of list
		items = new java.util.ArrayList(list.items);
	}

	// Returns a new list holding each element of the given list once
	public static ArrayList removeDuplicates(ArrayList list)
	{
		ArrayList result = new ArrayList();
		// Keeps the first occurrence of each element in its original order, comparing by equals.
		// Each contains call scans the result list.
		for(int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			if (!result.contains(o)) result.add(o);
		}
		return result;
	}

	public void addAllList(ArrayList list)
	{
		// Adds straight to items, even while buffering is on.
		for(int i = 0; i < list.size(); i++) items.add(list.get(i));
	}

	// Adds an entire Object[] to internal array
	public void addArray(Object[] arr)
	{
		items.addAll(Arrays.asList(arr));
	}

	public void add(Object o)
	{
		if (buffering) {
			pendingItems.add(o);
			return;
		}
		items.add(o);
	}

	public void appendAll(ArrayList list)
	{
		// Goes through add, so it respects buffering, unlike addAllList.
		for(int i = 0; i < list.size(); i++) add(list.get(i));
	}

	public boolean contains(Object o)
	{
		return items.contains(o);
	}

	public ArrayList copy()
	{
		// Copies the contents completely
		ArrayList list = new ArrayList();
		for(int i = 0; i < size(); i++) list.add(get(i));
		return list;
	}

	public T get(int index) {return (T) items.get(index);}

	public int indexOf(Object o)
	{
		return items.indexOf(o);
	}

	public Iterator iterator()
	{
		return new Iterator(items.iterator());
	}

	public T peekLast() 
	{
		int len = size();
		// Returns null both for an empty list and for a null last element.
		if (len == 0) return null;
		return get(len-1);
	}

	// Alias for size
	public int count()
	{
		return size();
	}

    public Object randomElement ()
    {
      int len = size();
      if (len == 0) return null;
      int idx = PlatformService.getRandom(size ());
      return get (idx);
    }

	public void clear()
	{
		items.clear();
	}

	public void remove(Object o) {
		items.remove(o);
	}

	public void removeAt(int i)
	{
		// This directly clips the item remove / and shifting other items to left.
		items.remove(i);
	}

	public void removeIndex(int i) { removeAt(i); }

	// Names the callers use for the members above
	public void removeValue(Object o) { remove(o); }

	public void insert(int idx, Object obj) { insertAt(idx, obj); }

	public void addLine(Object o) { add(o); }

	public void append(Object o) { add(o); }

	public void removeElement(Object o) { remove(o); }

	public ArrayList getValues() { return copy(); }

	public ArrayList getItems() { return copy(); }

	public java.util.ArrayList getList() { return items; }

	public java.util.ListIterator listIterator() { return items.listIterator(); }

	public void lockChanges() { beginBuffering(); }

	public void applyPendingChanges() { endBuffering(); }

	public int getSize() { return size(); }

	public int getCount() { return size(); }

	public void addAll(ArrayList list) { appendAll(list); }

	public void addAll(Object[] arr) { addArray(arr); }

	public static ArrayList copyOf(ArrayList list) { return list.copy(); }

	public void removeLast() {
		// On an empty list this asks for index -1, which java.util.ArrayList rejects with an
		// IndexOutOfBoundsException.
		removeAt(size() - 1);
	}

	public void reverse ()
	{
		Collections.reverse (items);
	}

	public void insertAt(int idx, Object obj)
	{
		items.add(idx, obj);
	}

	/** End buffering and copies the contents of "pendingItems" to "items" internal array.*/
	public void endBuffering()
	{
		// Pending items are appended after the existing items, in the order they were added.
		buffering = false;
		if (pendingItems.size() > 0) {		// ie to Check any addition was there
			items.addAll(pendingItems);
			pendingItems.clear();
		}
	}

	public String toString ()
	{
		return items.toString ();
	}

	/** Until endBuffering, any item added to this arrayList will be added to "pendingItems" internal array. */
	public void beginBuffering() {
		buffering = true;
		// Pending items from an earlier session that were never flushed are discarded.
		pendingItems.clear();
	}

	public int size()
	{
		return items.size();
	}

	// Uses comparator while sorting
	public void sort (Comparator comp)
	{
		Collections.sort (items, comp);
	}

	public ArrayList subList(int startIndex, int endIndex)
	{
		ArrayList result = new ArrayList();
		// The result is a copy, so later changes to this list do not affect it. endIndex is
		// exclusive.
		List list = items.subList(startIndex, endIndex);
		result.items.addAll(list);
		return result;
	}

	/** Returns an Object array as strings*/
	public Object[] toArray()
	{
		java.util.ArrayList safe = items;
		Object[] old = safe.toArray();
		// new string of appropriate size
		String[] newArr = new String[old.length];
		// Every element must be a String; any other type makes arraycopy throw an
		// ArrayStoreException.
		System.arraycopy(old, 0, newArr, 0, old.length);
		return newArr;
	}
}
