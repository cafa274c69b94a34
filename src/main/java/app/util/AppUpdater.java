package app.util;

import com.lanvelor.model.AppInfo;
import com.lanvelor.model.DownloadInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a newer APK of an app into its install folder and posts the file's path on the
 * EventBus as a String, which the home screen installs.
 */
public class AppUpdater {

    private static final AppUpdater instance = new AppUpdater();

    private final AppLogger logger = AppLogger.getInstance();

    /** The update offered and not yet answered, or null. */
    private AppInfo offered;

    private AppUpdater() {
    }

    public static AppUpdater getInstance() {
        return instance;
    }

    /** The folder that holds the downloaded APKs of the package. */
    public String getInstallDir(String pkgName) {
        File base = AppContextHolder.getInstance().getContext().getExternalFilesDir("update");
        return new File(base, pkgName).getPath();
    }

    /**
     * Offers the update: the tab in view asks the user through its UpdateDialog, and
     * {@link #onUpdateChosen} downloads it only if the user took it.
     */
    public void startUpdate(AppInfo appInfo) {
        offered = appInfo;
        EventBus.getDefault().post(new DownloadInfo(appInfo.getVersioncode(), appInfo.getEssential()));
    }

    /** The user's answer to the update offered last: taken, it is downloaded and installed. */
    public void onUpdateChosen(boolean confirmed) {
        if (confirmed && offered != null) {
            startDownload(offered);
        }
        offered = null;
    }

    /** Downloads {@code appInfo.getUrl()} on a background thread. A failure is only logged. */
    public void startDownload(AppInfo appInfo) {
        new Thread(() -> {
            File dir = new File(getInstallDir(appInfo.getPkgname()));
            File apk = new File(dir, appInfo.getPkgname() + "_" + appInfo.getVersioncode() + ".apk");
            try {
                dir.mkdirs();
                download(appInfo.getUrl(), apk);
                EventBus.getDefault().post(apk.getPath());
            } catch (IOException e) {
                logger.error("download failed: " + e);
                apk.delete();
            }
        }, "AppUpdater").start();
    }

    private void download(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            connection.disconnect();
        }
    }
}
