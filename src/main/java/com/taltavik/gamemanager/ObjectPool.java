package com.taltavik.gamemanager;

import util.ObjectList;
import util.ObjectMap;

/**
 * Per-class lists of spare instances; it never creates an object on demand.
 */
public class ObjectPool {
    public ObjectMap pools = new ObjectMap();
    public boolean disposed = false;

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        this.pools.clear();
        this.pools.deallocate();
        this.pools = null;
        disposed = false;
    }

    public void preallocate(Class cls, int count) throws IllegalAccessException, InstantiationException {
        addNewInstances(cls, count);
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor. The list for a class is
     * created on first use.
     */
    public final void addNewInstance(Class cls) throws IllegalAccessException, InstantiationException {
        Object newInstance = cls.newInstance();
        if (this.pools.get(cls) == null) {
            this.pools.put(cls, new ObjectList());
        }
        ((ObjectList) this.pools.get(cls)).add(newInstance);
    }

    public final void addNewInstances(Class cls, int count) throws IllegalAccessException, InstantiationException {
        for (int i = 0; i < count; i++) {
            addNewInstance(cls);
        }
    }

    /**
     * Returns null when the class has no pool or the pool is empty; callers must create their own
     * instance in that case.
     */
    public Object obtain(Class cls) {
        if (this.pools.get(cls) != null) {
            ObjectList objectList = (ObjectList) this.pools.get(cls);
            if (objectList.size() == 0) {
                return null;
            }
            Object instance = objectList.get(0);
            ((ObjectList) this.pools.get(cls)).removeIndex(0);
            return instance;
        }
        return null;
    }

    public void recycle(Object obj) {
        // Keyed by exact runtime class; an object whose class was never preallocated is dropped.
        Class<?> cls = obj.getClass();
        if (this.pools.get(cls) != null) {
            ((ObjectList) this.pools.get(cls)).add(obj);
        }
    }
}
