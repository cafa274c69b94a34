/*
 * Robolectric tests that drive the app against a BackendServer started fresh for each test. Device
 * opens activities and runs the main looper until a condition holds or a time limit passes. The
 * tests cover the account tab and unbinding, feedback sent from the live player, the version check
 * with its update dialog and install intent, and whether the background service clears the caches
 * on exit. The cache tests rely on the stored lastTime being more or less than 12 hours old.
 */
package com.lanvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fun.tv.go.south.R;
import com.google.gson.JsonObject;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.activity.MainActivity;
import com.lanvelor.activity.NewHomeActivity;
import com.lanvelor.dialog.UpdateDialog;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.service.LiveService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.util.AppUpdater;
import app.util.MacAddressUtil;
import app.util.PreferenceStore;
import app.util.SpHelper;
import backend.BackendServer;

/** Issue 10: the account tab, feedback, app updates and the background service's cache cleaning. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AccountUpdateTest {
    /**
     * One hour in milliseconds (3,600,000). Thirteen and eleven hours fall on either side of the
     * 12-hour mark the cache tests check.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private Device device;

    @Before
    public void setUp() throws Exception {
        // The backend must exist before the account is stored with it, and both happen before the
        // Device is built.
        backend = Device.startBackend();
        Device.storeValidAccount(backend);
        device = new Device();
    }

    @After
    public void tearDown() {
        // Each setUp starts a new backend, so each test stops its own here.
        backend.stop();
    }

    /** Starts the app at MainActivity, the launcher entry, and goes on to the home screen. */
    private NewHomeActivity home() {
        device.open(new Intent(app, MainActivity.class));
        // Waits up to 30 s for the launcher screen to hand over to the home screen.
        assertTrue(device.runUntil(() -> device.top() instanceof NewHomeActivity, 30000));
        // Runs 500 ms more so the home screen's views are filled before a test reads them.
        device.run(500);
        return (NewHomeActivity) device.top();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not found.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void accountTabShowsTheAccountAndUnbindReturnsToStartUp() {
        NewHomeActivity home = home();
        home.findViewById(R.id.aboutTabView).performClick();
        device.run(300);
        assertEquals("demo", text(home.getWindow().getDecorView(), R.id.txt_accountvalue));
        // The password is masked as exactly twelve asterisks.
        assertEquals("************", text(home.getWindow().getDecorView(), R.id.txt_pwdvalue));
        // The day count is joined to the localized days string with no space between them.
        assertEquals("30" + app.getString(R.string.days), text(home.getWindow().getDecorView(), R.id.txt_validitydayvalue));

        home.findViewById(R.id.btn_unbind).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof MainActivity, 10000));
        assertTrue(home.isDestroyed());
        // After unbinding, the stored name and password are the empty string.
        assertEquals("", new PreferenceStore(app).getString("user_account"));
        assertEquals("", new PreferenceStore(app).getString("user_pwd"));
    }

    @Test
    public void feedbackReachesTheServerFromTheMenuAndFromTheF6Chooser() {
        PreferenceStore store = new PreferenceStore(app);
        // These saved-channel values are what the player opens on; the report later carries them
        // as programId 1 and programName City News.
        store.putString("save_classify_id", "1");
        store.putString("save_channel_id", "1");
        store.putString("save_channel_name", "City News");
        home();
        FullScreenPlayerActivity player = (FullScreenPlayerActivity) device.open(new Intent(app, FullScreenPlayerActivity.class));
        device.run(500);

        // The key handler is called directly rather than through key dispatch.
        player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_feedback).performClick();
        ListView problems = ShadowDialog.getLatestDialog().findViewById(R.id.problemList);
        // Position 2 is the third problem, so the report's exceptionId is "3" (the position plus
        // one).
        problems.performItemClick(null, 2, 2);
        // Waits up to 10 s for the server to record exactly one report.
        assertTrue(device.runUntil(() -> backend.feedbacks().size() == 1, 10000));
        JsonObject report = backend.feedbacks().get(0);
        assertEquals("3", report.get("exceptionId").getAsString());
        assertEquals("1", report.get("programId").getAsString());
        assertEquals("City News", report.get("programName").getAsString());
        assertEquals("0", report.get("pathPos").getAsString());
        assertEquals(Build.MODEL, report.get("boxModel").getAsString());
        assertEquals(MacAddressUtil.getEth0Mac(), report.get("mac").getAsString());
        // Gives the dialog 1.6 s to show the outcome of the post before its result text is read.
        device.run(1600);
        assertEquals(app.getString(R.string.commit_problem_success), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_result));

        player.onKeyDown(KeyEvent.KEYCODE_F6, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F6));
        device.run(300);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks position 4 and confirms with the positive button; the report's exceptionId is "5".
        chooser.getListView().performItemClick(null, 4, 4);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(device.runUntil(() -> backend.feedbacks().size() == 2, 10000));
        assertEquals("5", backend.feedbacks().get(1).get("exceptionId").getAsString());
        assertEquals("City News", backend.feedbacks().get(1).get("programName").getAsString());
    }

    @Test
    public void aNewerVersionIsInstalledWhenTakenAndNotWhenCancelledAnEqualOneIsNotOffered() throws Exception {
        NewHomeActivity home = home();
        home.findViewById(R.id.aboutTabView).performClick();
        device.run(300);
        // A file is placed in the install folder so the test can see that folder deleted.
        File oldApk = new File(AppUpdater.getInstance().getInstallDir(app.getPackageName()), "old.apk");
        oldApk.getParentFile().mkdirs();
        assertTrue(oldApk.createNewFile());

        // The server offers the installed version (1): the old download folder goes, nothing installs.
        home.findViewById(R.id.btn_checkVersion).performClick();
        // The server offers version 1, the installed one. The folder is removed and no dialog
        // opens.
        assertTrue(device.runUntil(() -> !oldApk.getParentFile().exists(), 10000));
        assertNull(Device.dialog());

        // Cancel: nothing is downloaded.
        backend.setAppUpdate(2, 0);
        home.findViewById(R.id.btn_checkVersion).performClick();
        assertTrue(device.runUntil(() -> Device.dialog() instanceof UpdateDialog, 10000));
        UpdateDialog offer = (UpdateDialog) Device.dialog();
        assertTrue(Device.texts(offer.getWindow().getDecorView()).contains(app.getString(R.string.new_version) + " 2"));
        offer.findViewById(R.id.bt_cancal).performClick();
        // No install intent within 2 s means cancelling started nothing.
        assertNull(installAsked(2000));
        assertFalse(oldApk.getParentFile().exists());

        // An essential update has no Cancel; Update downloads and installs it.
        backend.setAppUpdate(3, 1);
        home.findViewById(R.id.btn_checkVersion).performClick();
        assertTrue(device.runUntil(() -> Device.dialog() instanceof UpdateDialog, 10000));
        UpdateDialog dialog = (UpdateDialog) Device.dialog();
        // Flag 1 marks the update essential, so Cancel is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.bt_cancal).getVisibility());
        dialog.findViewById(R.id.bt_submit).performClick();
        Intent install = installAsked(10000);
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(app.getPackageName() + "_3.apk", apk.getName());
        // The downloaded file holds exactly the body the backend served for its download path.
        assertEquals("APK /download/" + apk.getName(), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    /** The installer's intent if the app asks for it within the time, or null. */
    private Intent installAsked(long millis) throws InterruptedException {
        Intent install = null;
        // Polls until the deadline or an intent appears. Each turn advances the main looper by 20
        // ms and then sleeps 10 ms of real time so download threads can progress; for example,
        // 10000 gives about 10 s of real time.
        for (long end = System.currentTimeMillis() + millis; install == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Not device.run: it would hand the installer's intent on (to nobody) before it is seen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // getNextStartedActivity takes the intent off the queue, so each intent is seen only
            // once.
            install = shadowOf(app).getNextStartedActivity();
        }
        return install;
    }

    @Test
    public void exitAfter12HoursClearsTheCaches() throws Exception {
        NewHomeActivity home = home();
        // LiveService runs in the foreground with a notification.
        assertNotNull(shadowOf(device.service(LiveService.class)).getLastForegroundNotification());
        File cached = new File(app.getCacheDir(), "image.tmp");
        File external = new File(app.getExternalCacheDir(), "video.tmp");
        assertTrue(cached.createNewFile() && external.createNewFile());
        // A lastTime 13 hours back is past the 12-hour mark, so exiting should clean up.
        SpHelper.getInstance().putLong("lastTime", System.currentTimeMillis() - 13 * HOUR);

        // Pressing Back twice on the home screen exits the app.
        home.onBackPressed();
        home.onBackPressed();
        device.run(300);
        assertTrue(home.isDestroyed());
        assertFalse(cached.exists());
        assertFalse(external.exists());
        // After cleaning, lastTime is reset to now, within the last hour.
        assertTrue(SpHelper.getInstance().getLong("lastTime", 0) > System.currentTimeMillis() - HOUR);
    }

    @Test
    public void exitWithin12HoursKeepsTheCaches() throws Exception {
        // No activity is opened here; the service is started and checked directly.
        device.run(100);
        assertNotNull(device.service(LiveService.class));
        File cached = new File(app.getCacheDir(), "image.tmp");
        assertTrue(cached.createNewFile());
        // Eleven hours back is within the 12-hour mark, so nothing should be cleaned.
        long lastTime = System.currentTimeMillis() - 11 * HOUR;
        SpHelper.getInstance().putLong("lastTime", lastTime);

        // What every exit posts (ExitDialog, Back twice on the home screen, the Home key).
        EventBus.getDefault().post(new FinishEvent());
        // The service stops itself on FinishEvent but keeps the cache and leaves lastTime
        // unchanged.
        assertTrue(shadowOf(device.service(LiveService.class)).isStoppedBySelf());
        assertTrue(cached.exists());
        assertEquals(lastTime, SpHelper.getInstance().getLong("lastTime", 0));
    }
}
