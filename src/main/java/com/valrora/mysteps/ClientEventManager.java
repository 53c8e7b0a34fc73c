/*
 * Static publish-subscribe hub: registerListener appends to one shared list, and dispatchEvent
 * calls each registered listener's onEvent synchronously on the caller's thread in registration
 * order. A listener registered twice receives each event twice.
 */
package com.valrora.mysteps;

import android.util.Log;

import java.util.ArrayList;

public class ClientEventManager {
    private static ClientEventManager instance = new ClientEventManager();
    private static ArrayList<ClientEventListener> listeners = new ArrayList<ClientEventListener>();

    protected ClientEventManager() {}

    public static void dispatchEvent(int eventCode, Object payload) {
        for (ClientEventListener listener : listeners)
            listener.onEvent(eventCode, payload);
    }

    public static void registerListener(ClientEventListener listener) {
        listeners.add(listener);
        Log.d("ClientEventManager", "registered listener=" + listener.getClass().getSimpleName() + "; listeners=" + listeners.size());
    }
}
