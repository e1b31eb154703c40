package com.taltavik.gamemanager;

import core.ObjectList;

public abstract class EventSink {
    /**
     * The body is empty, so events passed here reach no listener.
     */
    public static void dispatch(Object event, ObjectList listeners, boolean SPECIAL_TYPE)
    {
    }
}
