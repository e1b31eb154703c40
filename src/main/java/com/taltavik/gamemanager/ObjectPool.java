/*
 * Keeps a free list of ready-made instances per Class. preallocate builds instances with the
 * no-argument constructor, obtain hands out and removes the oldest one, and recycle puts one back.
 * dispose drops the whole map.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class ObjectPool {
    public DictionaryKeyValue pools = new DictionaryKeyValue();
    public boolean disposed = false;

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        this.pools.clear();
        this.pools.deallocate();
        this.pools = null;
    }

    public void preallocate(Class cls, int count) throws IllegalAccessException, InstantiationException {
        addNewInstances(cls, count);
    }

    public final void addNewInstance(Class cls) throws IllegalAccessException, InstantiationException {
        // Class.newInstance needs an accessible no-argument constructor and otherwise throws the
        // declared exceptions.
        Object newInstance = cls.newInstance();
        if (this.pools.get(cls) == null) {
            this.pools.put(cls, new ArrayList());
        }
        ((ArrayList) this.pools.get(cls)).add(newInstance);
    }

    public final void addNewInstances(Class cls, int count) throws IllegalAccessException, InstantiationException {
        for (int i = 0; i < count; i++) {
            addNewInstance(cls);
        }
    }

    /**
     * Returns null both for a class that was never preallocated and for an exhausted list, so
     * callers must be ready to build their own instance.
     */
    public Object obtain(Class cls) {
        if (this.pools.get(cls) != null) {
            ArrayList instances = (ArrayList) this.pools.get(cls);
            if (instances.size() == 0) {
                return null;
            }
            Object instance = instances.get(0);
            ((ArrayList) this.pools.get(cls)).removeIndex(0);
            return instance;
        }
        return null;
    }

    /**
     * Deallocates every spare instance of cls held by pool, then disposes the pool. A null pool
     * is left alone.
     */
    public static void deallocatePool(ObjectPool pool, Class cls) {
        if (pool == null) return;
        if (pool.pools != null && pool.pools.get(cls) != null) {
            ArrayList list = (ArrayList) pool.pools.get(cls);
            // Every pooled entry is cast to GameEntity, so this only works for pools of GameEntity
            // subclasses.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) ((GameEntity) list.get(i))._deallocateClass();
            }
            list.clear();
        }
        pool.dispose();
    }

    public void recycle(Object instance) {
        // The key is the exact runtime class, and an instance whose class has no list is not kept;
        // recycling before any preallocate of that class does nothing.
        Class<?> cls = instance.getClass();
        if (this.pools.get(cls) != null) {
            ((ArrayList) this.pools.get(cls)).add(instance);
        }
    }
}
