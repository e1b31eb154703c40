/*
 * Holds an untyped ArrayList behind add, lookup, removal and array-copy methods, all acting on the
 * public items field.
 */
package collections;

import java.util.ArrayList;
import java.util.Arrays;

public class ObjectList {

    public ArrayList items;

    public boolean enabled = true;


    public ObjectList() {

        items = new ArrayList();
    }

    public void addAll(ObjectList list) {
        for(int i = 0; i < list.size(); i++) {
            this.items.add(list.get(i));
        }
    }

    public void addAll(Object[] array) {
        items.addAll(Arrays.asList(array));
    }

    public void add(Object object) {
        items.add(object);
    }


    public Object get(int index) {
        return items.get(index);
    }

    public boolean contains(Object item) {
        if(items.contains(item)) {
            return true;
        }
        return false;
    }

    public int getSize() {
        return size();
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * Because the parameter is Object, this removes the first element equal to item, never the
     * element at an index, even when an Integer is passed.
     */
    public void remove(Object item) {
        items.remove(item);
    }

    public int size() {return items.size();}

    /**
     * Copies into a String array, so any item that is not a String makes System.arraycopy throw
     * ArrayStoreException.
     */
    public Object[] toArray() {
        Object[] oldArray = items.toArray();
        Object[] newArray = new String[oldArray.length];
        System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
        return newArray;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
