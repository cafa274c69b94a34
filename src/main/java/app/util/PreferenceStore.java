package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (channel choice, passwords, account, locked categories).
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** The saved value, or "" when there is none. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
