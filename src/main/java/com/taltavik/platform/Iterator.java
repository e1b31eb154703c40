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
    /** current was taken (by next, current or moveNext) and no hasNext has fetched another. */
    public boolean taken;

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
        taken = false;
        return true;
    }

    /**
     * A second next() before the next hasNext() gives the same element again: callers read an
     * entry twice, as in "if (map.get(i.next()) != null) use(map.get(i.next()))".
     */
    public T next() {
        if (!pending && !taken) current = (T) iterator.next();
        pending = false;
        taken = true;
        return current;
    }

    /** Steps to the next element; false, with current left as it was, when there is none. */
    public boolean moveNext() {
        if (!hasNext()) return false;
        pending = false;
        taken = true;
        return true;
    }

    public T current() {
        pending = false;
        taken = true;
        return current;
    }

    /** Removes the element made current last. */
    public void remove() {
        iterator.remove();
    }
}
