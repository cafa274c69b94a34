/*
 * Robolectric tests that run the app from start-up to the full-screen player and then use the menu
 * overlay opened with DPAD_CENTER to check catch-up playback, programme reminders and the password
 * locks. The data comes from a local BackendServer on port 18080. Each test begins in setUp, which
 * starts a fresh backend, stores the valid demo account, empties the static reminder and category
 * caches and the SPUtils store, and builds a new Device. The helpers startFullScreen, openOverlay,
 * showDay and clickRow each act and then run the device for a fixed time, so asynchronous loads
 * finish before the next assertion. startFullScreen must run first, because it sets the field that
 * the other helpers and key presses use.
 */
package com.lanvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;

import com.fun.tv.go.south.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.activity.MainActivity;
import com.lanvelor.activity.NewHomeActivity;
import com.lanvelor.activity.VodPlayerActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.PasswordDialog;
import com.lanvelor.dialog.ReplaceProgramDialog;
import com.lanvelor.dialog.SubscribeProgramDialog;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.RequestPlayBackInfo;
import com.lanvelor.model.SubscribeInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.ClassifyCache;
import app.util.PreferenceStore;
import app.util.SubscribeCache;
import backend.BackendServer;

/** Catch-up, programme reminders and the parental lock, driven through the full-screen overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CatchupLockTest {
    /**
     * Milliseconds in one day. day(offset) shifts the current time by this amount, so day(-1) is
     * yesterday's date and day(-8) is eight days ago.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Started fresh in setUp and stopped in tearDown. Its port 18080 is the one that appears in
     * the asserted playback URL.
     */
    private BackendServer backend;
    private Device device;
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by startFullScreen. openOverlay and the direct onKeyDown calls use it, so each test
     * calls startFullScreen before either.
     */
    private FullScreenPlayerActivity full;

    @Before
    public void setUp() throws Exception {
        backend = Device.startBackend();
        Device.storeValidAccount(backend);
        // These static caches survive from one test to the next in the same JVM, so they are
        // emptied here or an earlier test's reminders would upset the size assertions.
        SubscribeCache.subscribeList.clear();
        SubscribeCache.subscribeMap.clear();
        // Setting this to null drops category state, such as a hidden category, that an earlier
        // test may have left behind.
        ClassifyCache.classifyMap = null;
        // Built after the caches are reset. Its constructor also empties MyApplication's channel
        // lists and replaces the default EventBus.
        device = new Device();
        // Removes values that a previous test saved through SPUtils, so none of them carry over.
        SPUtils.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Frees port 18080 so the next test's setUp can start a new server on it.
        backend.stop();
    }

    @Test
    public void catchUpPlaysRecordedProgrammeAndRefusesUnrecorded() {
        startFullScreen();
        View overlay = openOverlay();
        // Position 7 of the date column is the day whose recording is asserted below as day(-1).
        showDay(overlay, 7);
        // Early News runs from 01:00 to 06:00, so on that day it has ended and the click opens
        // catch-up rather than setting a reminder.
        clickRow(overlay.findViewById(R.id.rvEpgDetail), "Early News");
        assertTrue(device.runUntil(() -> device.top() instanceof VodPlayerActivity, 10000));
        PlayerView playerView = device.top().findViewById(R.id.player_view);
        // The 11 in the URL is the same pbid that the manual request below sets with setPbid(11).
        assertEquals("http://127.0.0.1:18080/stream/playback-11-" + day(-1) + "-100.ts",
                playerView.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());

        // The overlay only offers ended programmes within its dates; one older than a week is
        // refused by the backend.
        device.top().finish();
        // The wait lets Device destroy the finished VOD activity and resume the full-screen player
        // under it.
        device.run(500);
        // The overlay never lists a date eight days ago, so the request is built by hand and
        // posted as the same EventBus event that starts a playback.
        RequestPlayBackInfo old = new RequestPlayBackInfo();
        old.setDate(day(-8));
        old.setTime("12:00:00--18:00:00");
        old.setPbid(11);
        EventBus.getDefault().post(new EventBusEvent("action_star_playback", old));
        assertTrue(device.runUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals("The Playback has not been recorded yet.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.showTxt)).getText().toString());
        // The refused request opens no VOD player, so the full-screen player stays on top.
        assertTrue(device.top() instanceof FullScreenPlayerActivity);
    }

    @Test
    public void reminderIsSavedKeptAskedOnClashAndSwitchesAtItsStart() {
        startFullScreen();
        View overlay = openOverlay();
        showDay(overlay, 5);
        // A programme that has not started yet is saved as a reminder instead of being played,
        // which is why the list now holds one entry.
        clickRow(overlay.findViewById(R.id.rvEpgDetail), "Midday Report");
        assertEquals(1, SubscribeCache.subscribeList.size());
        assertEquals("City News", SubscribeCache.subscribeList.get(0).getChannelInfo().getDname());
        // A restart reads the saved reminders back (LiveService.startWork).
        SubscribeCache.subscribeList.clear();
        SubscribeCache.subscribeMap.clear();
        SubscribeCache.loadSubscribes();
        assertEquals("Midday Report", SubscribeCache.subscribeList.get(0).getProgram());

        // Another channel's programme at the same time asks before it replaces the reminder.
        clickRow(openOverlay().findViewById(R.id.channelRecyclerView), "World Report");
        overlay = openOverlay();
        showDay(overlay, 5);
        clickRow(overlay.findViewById(R.id.rvEpgDetail), "World Report");
        // World Report's programme clashes in time with the saved reminder, so a replace dialog
        // naming the old programme appears instead of a second reminder.
        assertTrue(Device.dialog() instanceof ReplaceProgramDialog);
        assertTrue(Device.texts(Device.dialog().getWindow().getDecorView()).contains("Midday Report"));
        Device.dialog().findViewById(R.id.btn_yes).performClick();
        device.run(500);
        assertEquals(1, SubscribeCache.subscribeList.size());
        assertEquals("World Report", SubscribeCache.subscribeList.get(0).getChannelInfo().getDname());

        // The overlay's Reminders category lists it.
        full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        device.run(500);
        overlay = openOverlay();
        clickRow(overlay.findViewById(R.id.classifyRecyclerView), "Reminders");
        assertTrue(Device.texts(overlay.findViewById(R.id.subscribeView)).contains("World Report"));
        // Leaving the list (another category hides it) keeps the reminders.
        clickRow(overlay.findViewById(R.id.classifyRecyclerView), "News");
        assertEquals(1, SubscribeCache.subscribeList.size());

        // A reminder that has just started shows the dialog; Watch switches to its channel.
        SubscribeInfo due = new SubscribeInfo();
        due.setChannelInfo(channel("Sport One"));
        // The date is formatted to the current minute, so the reminder counts as just started.
        due.setDate(new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault()).format(new Date()));
        due.setProgram("Live Football");
        SubscribeCache.save(due);
        // This loop moves the main looper clock on in 5 s steps without real waiting, up to 14
        // steps (70 s of looper time). It stops as soon as the reminder dialog shows.
        for (int i = 0; i < 14 && !(Device.dialog() instanceof SubscribeProgramDialog); i++) {
            device.idle(5000);
        }
        assertTrue(Device.dialog() instanceof SubscribeProgramDialog);
        Device.dialog().findViewById(R.id.btn_watch).performClick();
        device.run(1000);
        // save_channel_name records the channel the player switched to.
        assertEquals("Sport One", new PreferenceStore(ctx).getString("save_channel_name"));
        assertFalse(SubscribeCache.subscribeList.contains(due));
    }

    @Test
    public void adultPasswordIsCheckedAndCanBeChanged() {
        startFullScreen();
        View overlay = openOverlay();
        // The 18+ category opens a PasswordDialog instead of showing its channels at once.
        clickRow(overlay.findViewById(R.id.classifyRecyclerView), "18+");
        PasswordDialog dialog = (PasswordDialog) Device.dialog();
        assertNotNull(dialog);
        type(dialog.findViewById(R.id.edit_passwd), "1111");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // A wrong password leaves the dialog open.
        assertTrue(dialog.isShowing());

        // btn_update switches the dialog to changing the password. The starting password 686868 is
        // accepted as the current one here.
        dialog.findViewById(R.id.btn_update).performClick();
        type(dialog.findViewById(R.id.edit_passwd), "686868");
        type(dialog.findViewById(R.id.edit_new_passwd), "2468");
        type(dialog.findViewById(R.id.edit_again_new_passwd), "2468");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // After the change, the old password no longer closes the dialog.
        type(dialog.findViewById(R.id.edit_passwd), "686868");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(dialog.isShowing());

        type(dialog.findViewById(R.id.edit_passwd), "2468");
        dialog.findViewById(R.id.btn_confirm).performClick();
        device.run(1500);
        assertFalse(dialog.isShowing());
        assertTrue(Device.texts(overlay.findViewById(R.id.channelRecyclerView)).contains("Late Night"));
    }

    @Test
    public void lockedCategoryAsksItsPassword() {
        // Stored before the player starts, so the overlay reads 4321 as the locked-category
        // password.
        new PreferenceStore(ctx).putString("adult_category_pwd", "4321");
        startFullScreen();
        View overlay = openOverlay();
        clickRow(overlay.findViewById(R.id.classifyRecyclerView), "Premium");
        // A locked category shows the password pane in place of its channel list.
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.epgView_enterPwd).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.epgChannelView).getVisibility());

        type(overlay.findViewById(R.id.editPwd), "0000");
        overlay.findViewById(R.id.btn_summitPwd).performClick();
        device.run(500);
        // After the wrong code the channel list stays hidden.
        assertEquals(View.GONE, overlay.findViewById(R.id.epgChannelView).getVisibility());

        type(overlay.findViewById(R.id.editPwd), "4321");
        overlay.findViewById(R.id.btn_summitPwd).performClick();
        device.run(1000);
        assertEquals(View.GONE, overlay.findViewById(R.id.epgView_enterPwd).getVisibility());
        assertTrue(Device.texts(overlay.findViewById(R.id.channelRecyclerView)).contains("Premium Plus"));
    }

    @Test
    public void categoryHiddenInLockViewLeavesOverlayAndNumberSwitching() {
        new PreferenceStore(ctx).putString("adult_category_pwd", "4321");
        startFullScreen();
        View overlay = openOverlay();
        // The Lock category asks for the same stored password before it shows rvLockViewList.
        clickRow(overlay.findViewById(R.id.classifyRecyclerView), "Lock");
        type(overlay.findViewById(R.id.editLock), "4321");
        overlay.findViewById(R.id.btn_summit).performClick();
        device.run(500);
        // Choosing Premium in the lock list hides that category.
        clickRow(overlay.findViewById(R.id.rvLockViewList), "Premium");
        full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        device.run(500);

        // The overlay is opened again, so the category list is rebuilt without Premium.
        String categories = Device.texts(openOverlay().findViewById(R.id.classifyRecyclerView));
        assertTrue(categories.contains("Sports"));
        assertFalse(categories.contains("Premium"));

        // With Premium hidden, no shown channel answers to number 8, so the switch banner shows
        // the no_channel string.
        full.onKeyDown(KeyEvent.KEYCODE_8, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8));
        assertEquals(ctx.getString(R.string.no_channel),
                ((TextView) full.findViewById(R.id.tv_switchChannelName)).getText().toString());
        device.run(2500);
        // Once the number entry has timed out, the player is still on the first channel, City
        // News.
        assertEquals("City News", new PreferenceStore(ctx).getString("save_channel_name"));
    }

    /** Starts the app up to the home screen, then opens the full-screen player as the live tab does. */
    private void startFullScreen() {
        device.open(new Intent(ctx, MainActivity.class));
        // Start-up can log in and load data for up to 30 s before the home screen appears.
        assertTrue(device.runUntil(() -> device.top() instanceof NewHomeActivity, 30000));
        full = (FullScreenPlayerActivity) device.open(new Intent(ctx, FullScreenPlayerActivity.class));
        device.run(1500);
    }

    /** Presses OK on the player and returns the overlay's view. */
    private View openOverlay() {
        full.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        device.run(1500);
        // The overlay is a DialogFragment found under the tag mainMenuDialog, and its root view is
        // returned.
        return ((DialogFragment) full.getFragmentManager().findFragmentByTag("mainMenuDialog")).getView();
    }

    /** Opens the date column of the overlay's channel and picks the date at that position. */
    private void showDay(View overlay, int position) {
        overlay.findViewById(R.id.iv_channelArrow).performClick();
        device.run(1500);
        ((RecyclerView) overlay.findViewById(R.id.dateRecyclerView)).getLayoutManager().findViewByPosition(position).performClick();
        device.run(1500);
    }

    /**
     * Only rows attached to the RecyclerView are searched, and a row matches if its text contains
     * the given text anywhere. The first match is clicked. If nothing matches, the test fails and
     * prints every visible text in the list.
     */
    private void clickRow(View list, String text) {
        RecyclerView rows = (RecyclerView) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Device.texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                device.run(1500);
                return;
            }
        }
        fail("no row " + text + " in:\n" + Device.texts(rows));
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /**
     * Finds a channel in MyApplication.liveChannelList by its exact name. An AssertionError fails
     * the test if the name is missing.
     */
    private static LiveChannelInfo channel(String name) {
        for (LiveChannelInfo info : MyApplication.liveChannelList) {
            if (info.getDname().equals(name)) {
                return info;
            }
        }
        throw new AssertionError(name);
    }

    private static String day(int offset) {
        // Uses the default time zone and a fixed 24-hour day. offset * DAY is computed as a long.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis() + offset * DAY));
    }
}
