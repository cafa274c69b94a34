package app.util;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own.
 */
public class AppContextHolder {

    private static final AppContextHolder instance = new AppContextHolder();

    private Context context;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
