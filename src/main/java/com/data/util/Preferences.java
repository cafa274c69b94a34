/*
 * Lazily creates one shared wrapper around the SharedPreferences file named by prefName and reads
 * or writes single string values in it.
 */
package com.data.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * setContext must be called before getString or putString, because context is null until then.
 * Mode 0 is MODE_PRIVATE.
 */
public class Preferences {
    public static String prefName = "tvbox";

    private static Preferences instance;

    private Context context;

    public static synchronized Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();

        }

        return instance;
    }

    private Preferences() {
    }

    public String getString(String key, String defValue){
        // The file is looked up by prefName on every call, so changing that static field redirects
        // later reads and writes.
        SharedPreferences pref = context.getSharedPreferences(prefName, 0);
        return pref.getString(key, defValue);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean putString(String key, String value) {

        SharedPreferences pref = context.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);

        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

}
