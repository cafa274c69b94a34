/*
 * Keeps long values in the private preferences file "sp_helper", fetched afresh from the held
 * application context on each call.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved numbers of the background service (e.g. when the caches were last cleared).
 */
public class SpHelper {

    private static final SpHelper instance = new SpHelper();

    private SpHelper() {
    }

    public static SpHelper getInstance() {
        return instance;
    }

    /**
     * Gives defValue when nothing was saved under the key.
     */
    public long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    private SharedPreferences preferences() {
        // AppContextHolder.init must have run first, or getContext is still null and this call
        // throws.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("sp_helper", Context.MODE_PRIVATE);
    }
}
