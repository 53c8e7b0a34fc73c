/*
 * Keeps one static list of StepsEventListener objects and passes each dispatched event code and
 * owner to every registered listener in registration order. Listeners join with register and leave
 * with unregister. The list allows duplicates, so a listener registered twice receives each event
 * twice, and one unregister call removes only one of its entries.
 */
package com.valrora.mysteps;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class EventManager {
    private static ArrayList<StepsEventListener> listeners = new ArrayList<StepsEventListener>();
    private static EventManager instance = new EventManager();

    private EventManager() {}

    public static void dispatchEvent(int eventCode, Object owner) {
        Iterator<StepsEventListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            StepsEventListener listener = iterator.next();
            listener.onEvent(eventCode, owner);
        }
    }

    public static void register(StepsEventListener listener) {
        listeners.add(listener);
        Log.d("AppEventManager", "registered listener=" + listener.getClass().getSimpleName() + "; listeners=" + listeners.size());
    }

    public static void unregister(StepsEventListener listener) {
        listeners.remove(listener);
        Log.d("AppEventManager", "removed listener=" + listener.getClass().getSimpleName() + "; listeners=" + listeners.size());
    }
    
}
