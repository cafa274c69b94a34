/*
 * Checks start-up, login, exit, the home-key logout and the hourly account check against a local
 * BackendServer that each test starts fresh and stops in tearDown. Each test launches the app
 * through Device and polls with runUntil until the home screen or a dialog appears, then asserts
 * on static state in MyApplication and ErrorMessages. Because that state is static, setUp clears
 * the chosen server address and tearDown puts back the address lists that some tests replace, so
 * no test sees another's values.
 */
package com.lanvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.widget.EditText;
import android.widget.TextView;

import com.fun.tv.go.south.R;
import com.lanvelor.activity.MainActivity;
import com.lanvelor.activity.NewHomeActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.ExitDialog;
import com.lanvelor.dialog.LoginDialog;
import com.lanvelor.dialog.LoginErrorDialog;
import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.LiveCateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import app.util.AppConfig;
import backend.BackendServer;

/** Start-up, login, exit and the account watchdog, with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when JUnit makes the instance for a test, before that test can replace them, so
     * tearDown can restore the originals.
     */
    private final String[] domainNames = ErrorMessages.domainNames;
    private final String[] ipAddresses = ErrorMessages.ipAddresses;
    private BackendServer backend;
    private Device device;

    @Before
    public void setUp() throws Exception {
        // Tests that wait for serverAddress to become non-null depend on it starting at null.
        ErrorMessages.serverAddress = null;
        backend = Device.startBackend();
        device = new Device();
    }

    @After
    public void tearDown() {
        ErrorMessages.domainNames = domainNames;
        ErrorMessages.ipAddresses = ipAddresses;
        backend.stop();
    }

    private void reachHome() {
        // The test fails unless runUntil reports NewHomeActivity on top within the 30000 limit.
        assertTrue(device.runUntil(() -> device.top() instanceof NewHomeActivity, 30000));
    }

    @Test
    public void startupFillsTheCachesAndOpensHome() {
        Device.storeValidAccount(backend);
        // Stored before launch so the favourite category is built from this set, which the check
        // on the favourite list below relies on.
        app.getSharedPreferences("FavoriteSet", 0).edit().putStringSet("isFavoriteChannel", Set.of("Sport Two")).commit();
        device.launch();
        reachHome();
        List<String> names = new ArrayList<>();
        for (LiveCateInfo cate : MyApplication.liveCateList) {
            names.add(cate.getClassify());
        }
        // Index of the last name, so subList(last - 1, last + 1) takes the final two: with ten
        // names, last is 9 and the slice is positions 8 and 9.
        int last = names.size() - 1;
        assertEquals(List.of(app.getString(R.string.search), app.getString(R.string.favorite), "All", "News"), names.subList(0, 4));
        assertEquals(List.of("18+", app.getString(R.string.info)), names.subList(last - 1, last + 1));
        assertEquals(9, MyApplication.liveChannelList.size());
        // liveChannelMap is keyed by category id; this is the second channel of category 3.
        assertEquals("Sport One", MyApplication.liveChannelMap.get(3).get(1).getDname());
        assertEquals("Sport Two", MyApplication.liveChannelMap.get(AppConfig.CateId.FAVORITE).get(0).getDname());
        // Channel "8" belongs to the password-locked category, and its password is kept under the
        // channel id as a string.
        assertEquals("1", MyApplication.channelPasswords.get("8"));
    }

    @Test
    public void invalidAccountAsksAndReLoginGoesOn() {
        // No account is stored, so start-up has to ask for one with LoginDialog.
        device.launch();
        assertTrue(device.runUntil(() -> Device.dialog() instanceof LoginDialog, 20000));
        // Made valid before submitting so the backend accepts the typed login and start-up carries
        // on to home.
        backend.setSubscriptionValid("demo", true);
        LoginDialog dialog = (LoginDialog) Device.dialog();
        ((EditText) dialog.findViewById(R.id.username)).setText("demo");
        ((EditText) dialog.findViewById(R.id.userpwd)).setText("demo1234");
        dialog.findViewById(R.id.bt_submit).performClick();
        reachHome();
        assertEquals("demo", MyApplication.getInstance().getUserInfo().getUsername());
    }

    @Test
    public void unreachableAddressGoesOnToTheNext() {
        Device.storeValidAccount(backend);
        // With no domain names, only the two IPs are tried in order; the first is expected to
        // fail, so the chosen address must end up as the second.
        ErrorMessages.domainNames = new String[0];
        ErrorMessages.ipAddresses = new String[]{"127.0.0.2", "127.0.0.1"};
        device.launch();
        reachHome();
        assertEquals("127.0.0.1", ErrorMessages.serverAddress);
    }

    @Test
    public void noAddressReachableShows101() {
        ErrorMessages.domainNames = new String[0];
        // With only one address and that one failing, start-up must show error 101 on the top
        // screen.
        ErrorMessages.ipAddresses = new String[]{"127.0.0.2"};
        device.launch();
        String text = ErrorMessages.getErrorMessage(app, 101);
        assertTrue(device.runUntil(() -> Device.texts(device.top().getWindow().getDecorView()).contains(text), 20000));
    }

    @Test
    public void backOnStartScreenExitsAndQuits() {
        Device.storeValidAccount(backend);
        MainActivity main = (MainActivity) device.launch();
        // A set serverAddress means the login went through, so the backend now holds a session to
        // be ended on exit.
        assertTrue(device.runUntil(() -> ErrorMessages.serverAddress != null, 20000));
        assertTrue(backend.hasSession("demo"));
        main.onBackPressed();
        assertTrue(Device.dialog() instanceof ExitDialog);
        Device.dialog().findViewById(R.id.btn_exit).performClick();
        // Gives the logout request time to reach the backend before the session and the process
        // kill are checked.
        device.run(800);
        assertFalse(backend.hasSession("demo"));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void homeKeyLogsOut() {
        Device.storeValidAccount(backend);
        device.launch();
        reachHome();
        // The broadcast Android sends when the home key is pressed, with the reason extra the app
        // checks.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        device.run(800);
        assertFalse(backend.hasSession("demo"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void watchdogShowsLoginErrorDialog() {
        Device.storeValidAccount(backend);
        device.launch();
        reachHome();
        backend.setSubscriptionValid("demo", false);
        // The hourly check that startStateTimer scheduled, run now.
        TimerTask check = ReflectionHelpers.getField(MyApplication.getInstance(), "timerTask");
        // Runs on the test thread; the dialog work it posts needs the device run that follows.
        check.run();
        device.run(300);
        assertTrue(Device.dialog() instanceof LoginErrorDialog);
        TextView message = Device.dialog().findViewById(R.id.txt_version);
        // Error 202 is the text shown for a subscription that is no longer valid.
        assertEquals(ErrorMessages.getErrorMessage(app, 202), message.getText().toString());
    }

    @Test
    public void lockedCategoryWithNoChannelsStillLoads() throws Exception {
        // Frees port 18080 so a server with altered data can bind it.
        backend.stop();
        Path data = Files.createTempDirectory("data");
        Path shipped = Paths.get("stubs", "backend", "data");
        Files.copy(shipped.resolve("accounts.json"), data.resolve("accounts.json"));
        Files.copy(shipped.resolve("vod.json"), data.resolve("vod.json"));
        // "Premium" has a password; here it has no channels
        Files.writeString(data.resolve("channels.json"),
                Files.readString(shipped.resolve("channels.json")).replace("\"channels\": [\"8\"]", "\"channels\": []"));
        // Serves the temporary folder: the shipped accounts and VOD data plus the edited channel
        // list.
        backend = new BackendServer(18080, data);
        backend.start();
        Device.storeValidAccount(backend);
        device.launch();
        reachHome();
    }

    @Test
    public void closedHomeScreenStopsTheStatusBarClock() {
        Device.storeValidAccount(backend);
        device.launch();
        reachHome();
        TextView time = device.top().findViewById(R.id.status_time);
        // After the screen finishes, its clock must stop updating the status bar text.
        device.top().finish();
        device.run(300);
        // Cleared after finishing; if the clock still ticked during the next 1500 ms it would
        // write the time back.
        time.setText("");
        device.run(1500);
        assertEquals("", time.getText().toString());
    }
}
