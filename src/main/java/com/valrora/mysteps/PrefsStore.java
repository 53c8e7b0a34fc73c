/*
 * Keeps one shared instance that loads the properties table into a map once, at construction.
 * Reads come from that map, and writes go to both the map and the table. Rows changed in the table
 * by other code after loading are not seen.
 */
package com.valrora.mysteps;

import android.content.Context;

import java.util.HashMap;

/**
 * The app's properties (prop_count_state, prop_cur_hour), kept in the properties table.
 */
public class PrefsStore {
    private static PrefsStore instance = null;
    private final StepsDatabaseHelper store;
    private final HashMap<String, String> properties;

    private PrefsStore(Context context) {
        store = StepsDatabaseHelper.getInstance(context);
        properties = store.getProperties();
    }

    /**
     * Synchronized so two first callers still get one instance; only the first caller's context is
     * used.
     */
    public static synchronized PrefsStore getInstance(Context context) {
        if (instance == null)
            instance = new PrefsStore(context);

        return instance;
    }

    public String get(String key) {
        // Returns null for a key never stored.
        return properties.get(key);
    }

    public void put(String key, String value) {
        properties.put(key, value);
        store.saveProperty(key, value);
    }
}
