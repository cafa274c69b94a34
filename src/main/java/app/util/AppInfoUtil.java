package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Facts about the installed app and the device. {@link #init} must run first.
 */
public class AppInfoUtil {

    /** The date written into play history; the history screen groups by its day prefix. */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /** The media type of a live catch-up request (VOD uses 1 movie, 2 series, 4 anime). */
    public static final int mtype = 3;

    private static final String CHANNEL = "default";

    private static Context context;

    public static void init(Context context) {
        AppInfoUtil.context = context.getApplicationContext();
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    /** The numeric version code, as text. */
    @SuppressWarnings("deprecation")
    public static String getVersionCode() {
        return String.valueOf(packageInfo().versionCode);
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The distribution channel this build was made for. */
    public static String getPackageChannel() {
        return CHANNEL;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
