package com.taltavik.platform;

/**
 * Walks the elements of a list or the keys of a dictionary. Callers use it three ways:
 * hasNext then next; hasNext then current (hasNext steps on); moveNext then current.
 * hasNext fetches the next element into current and holds it until next or current takes it,
 * so a second hasNext without either does not skip an element.
 */
public class Iterator<T> implements java.util.Iterator<T> {

    public java.util.Iterator iterator;
    public T current;
    /** current was fetched by hasNext and not yet taken. */
    public boolean pending;

    public Iterator(java.util.Iterator iterator) {
        this.iterator = iterator;
    }

    public Iterator(Iterable items) {
        this(items.iterator());
    }

    public boolean hasNext() {
        if (pending) return true;
        if (!iterator.hasNext()) return false;
        current = (T) iterator.next();
        pending = true;
        return true;
    }

    public T next() {
        if (!pending) current = (T) iterator.next();
        pending = false;
        return current;
    }

    /** Steps to the next element; false, with current left as it was, when there is none. */
    public boolean moveNext() {
        if (!hasNext()) return false;
        pending = false;
        return true;
    }

    public T current() {
        pending = false;
        return current;
    }

    /** Removes the element made current last. */
    public void remove() {
        iterator.remove();
    }
}
