/*
 * Static dispatch hook whose body is empty, so calls have no effect.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

public abstract class EventSink {
    public static void dispatch(Object event, ArrayList listeners, boolean SPECIAL_TYPE)
    {
    }
}
