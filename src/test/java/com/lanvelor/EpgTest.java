/*
 * Robolectric tests of the programme guide, run against a local backend whose channels repeat the
 * same schedule each day. They cover the overlay's categories, channels and programme rows, the
 * channel bar with its progress, the seven-day guide, the now-playing preload, letter search,
 * reuse of cached guide requests and the category the overlay opens on. setUp saves the default
 * time zone, resets ClassifyCache and EpgUtil's private static currentEpgMap by reflection, starts
 * the backend, stores the account and builds a Device. tearDown stops the backend and restores the
 * zone. Each test calls setClock before the app starts, so every time the app reads falls on the
 * chosen time of day.
 */
package com.lanvelor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fun.tv.go.south.R;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.activity.NewHomeActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.SevenDayEpgItemInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.locks.LockSupport;

import app.util.ClassifyCache;
import app.util.EpgUtil;
import app.util.PreferenceStore;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The programme guide jobs against the backend stand-in, whose channels repeat one schedule every
 * day (City News: 01:00 Early News, 06:00 Morning News, 12:00 Midday Report, 18:00 Evening News,
 * 22:00 Night Desk until 01:00). The device's clock is set to a time of day through its zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class EpgTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private Device device;
    /**
     * The JVM's default zone before the test. setClock replaces it for the whole JVM, so tearDown
     * puts it back.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        ClassifyCache.classifyMap = null;
        // currentEpgMap is private and static, so it is reached by reflection and emptied, or
        // guide data from an earlier test would be reused.
        Field epgMap = EpgUtil.class.getDeclaredField("currentEpgMap");
        epgMap.setAccessible(true);
        ((Map<?, ?>) epgMap.get(null)).clear();
        backend = Device.startBackend();
        Device.storeValidAccount(backend);
        device = new Device();
    }

    @After
    public void tearDown() {
        backend.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * Makes the device's clock read the given time of day, through its time zone. The zone moves
     * it by whole minutes, so late in a minute this waits for the next one: the clock then stays
     * on the minute asked for while the test runs.
     */
    private static void setClock(int hour, int minute) {
        // Waits, 200 ms at a time, while the UTC second is 40 or later. The test then starts with
        // at least 20 seconds left in the minute.
        while (ZonedDateTime.now(ZoneOffset.UTC).getSecond() >= 40) {
            LockSupport.parkNanos(200_000_000L);
        }
        // now is the UTC time of day rounded down to a whole minute. Example: at UTC 14:05:10, now
        // is 50700. For 10:30 (37800), the offset is floorMod(37800 - 50700 + 43200, 86400) -
        // 43200 = -12900, which is -3:35, so local time reads 10:30:10. The result always lies
        // between -12 h and +12 h.
        int now = ZonedDateTime.now(ZoneOffset.UTC).toLocalTime().toSecondOfDay() / 60 * 60;
        int offset = Math.floorMod(hour * 3600 + minute * 60 - now + 12 * 3600, 24 * 3600) - 12 * 3600;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset)));
    }

    /** The device's date some days ago, in the pattern. */
    private static String date(String pattern, int daysAgo) {
        // Uses the default zone set by setClock. daysAgo * 86400000L is computed as a long.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    /** Start-up with the valid demo account, then the full-screen player on the first channel. */
    private Activity startFullScreen() {
        // Opens the launcher activity found in the manifest, then waits up to 30 s for the home
        // screen.
        device.launch();
        assertTrue(device.runUntil(() -> device.top() instanceof NewHomeActivity, 30000));
        Activity full = device.open(new Intent(app, FullScreenPlayerActivity.class));
        device.run(1500);
        return full;
    }

    private static void key(Activity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** The row of a list (RecyclerView or ListView) under root that shows the text, or null. */
    private static View row(View root, String text) {
        // Matches only a TextView whose whole text equals the given text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View row = root;
            // Climbs from the matching TextView to the view directly under a RecyclerView or
            // ListView, which is the row. The text must therefore sit inside a list row.
            while (!(row.getParent() instanceof RecyclerView || row.getParent() instanceof ListView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        // Searches depth-first in child order, so the first match found is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String barText(Activity full) {
        return Device.texts(full.findViewById(R.id.channelBar));
    }

    @Test
    public void overlayListsCategoriesChannelsAndProgrammesAndSwitches() {
        // At 10:30, City News is showing Morning News (06:00–12:00), which decides the ended,
        // on-air and coming rows below.
        setClock(10, 30);
        Activity full = startFullScreen();
        key(full, KeyEvent.KEYCODE_DPAD_CENTER);
        device.run(1000);
        Dialog overlay = Device.dialog();
        View channels = overlay.findViewById(R.id.channelRecyclerView);
        String classifies = Device.texts(overlay.findViewById(R.id.classifyRecyclerView));
        // The categories must appear in this order.
        assertTrue(classifies, classifies.contains("All\nNews\nSports\nMovies\n"));
        // Each channel row: number, name and the programme on air from the preload.
        assertTrue(device.runUntil(() -> Device.texts(channels).contains("2\nWorld Report\nGlobal Morning\n"), 10000));
        assertTrue(Device.texts(channels).contains("1\nCity News\nMorning News\n"));

        // The arrow opens the programme column for the current channel.
        overlay.findViewById(R.id.iv_channelArrow).performClick();
        View programmes = overlay.findViewById(R.id.rvEpgDetail);
        assertTrue(device.runUntil(() -> row(programmes, "Evening News") != null, 10000));
        // Ended with catch-up (City News has a pbid), on air, coming.
        View ended = row(programmes, "Early News");
        View onAir = row(programmes, "Morning News");
        View coming = row(programmes, "Midday Report");
        assertEquals("01:00--06:00", ((TextView) ended.findViewById(R.id.tv_duration)).getText().toString());
        // An ended programme on a channel with catch-up shows the play icon.
        assertEquals(View.VISIBLE, ended.findViewById(R.id.iv_playing_state).getVisibility());
        assertEquals(View.VISIBLE, onAir.findViewById(R.id.tv_playing).getVisibility());
        assertTrue(coming.findViewById(R.id.tv_playing).getVisibility() != View.VISIBLE
                && coming.findViewById(R.id.iv_playing_state).getVisibility() != View.VISIBLE);

        // Clicking a channel row switches to it, and the channel bar then shows its current
        // programme.
        row(channels, "World Report").performClick();
        assertTrue(device.runUntil(() -> barText(full).contains("World Report\nCurrent:Global Morning\n"), 10000));
    }

    @Test
    public void channelBarShowsCurrentAndNextProgramme() {
        setClock(10, 30);
        Activity full = startFullScreen();
        // LEFT shows the channel bar. Progress is 270 of 360 minutes since 06:00, which is 75.
        key(full, KeyEvent.KEYCODE_DPAD_LEFT);
        device.run(500);
        assertEquals(View.VISIBLE, full.findViewById(R.id.channelBar).getVisibility());
        assertTrue(barText(full), barText(full).contains("1\nCity News\nCurrent:Morning News\nNext:Midday Report\n"));
        // 06:00 to 12:00 at 10:30
        assertEquals(75, ((ProgressBar) full.findViewById(R.id.programProgress)).getProgress());
    }

    @Test
    public void aProgrammeRunningPastMidnightIsOnAirUntilItEnds() {
        setClock(23, 30);
        Activity full = startFullScreen();
        // Night Desk runs from 22:00 to 01:00 the next day, so at 23:30 it is 90 of 180 minutes
        // in, which is 50.
        key(full, KeyEvent.KEYCODE_DPAD_LEFT);
        device.run(500);
        assertTrue(barText(full), barText(full).contains("1\nCity News\nCurrent:Night Desk\n"));
        // 22:00 to 01:00 at 23:30
        assertEquals(50, ((ProgressBar) full.findViewById(R.id.programProgress)).getProgress());

        key(full, KeyEvent.KEYCODE_DPAD_CENTER);
        device.run(1000);
        Dialog overlay = Device.dialog();
        overlay.findViewById(R.id.iv_channelArrow).performClick();
        View programmes = overlay.findViewById(R.id.rvEpgDetail);
        assertTrue(device.runUntil(() -> row(programmes, "Night Desk") != null, 10000));
        View onAir = row(programmes, "Night Desk");
        assertEquals(View.VISIBLE, onAir.findViewById(R.id.tv_playing).getVisibility());
        // An on-air row shows no catch-up icon, even though the programme has started.
        assertTrue(onAir.findViewById(R.id.iv_playing_state).getVisibility() != View.VISIBLE);
    }

    @Test
    public void sevenDayGuideLoadsTheWeekAndShowsAChosenProgramme() {
        setClock(10, 30);
        Activity full = startFullScreen();
        // RIGHT opens the seven-day guide, a DialogFragment tagged 7dayEpg.
        key(full, KeyEvent.KEYCODE_DPAD_RIGHT);
        device.run(500);
        DialogFragment guide = (DialogFragment) full.getFragmentManager().findFragmentByTag("7dayEpg");
        RecyclerView days = guide.getDialog().findViewById(R.id.rvEpgView);
        @SuppressWarnings("unchecked")
        List<SevenDayEpgItemInfo> data = ((BaseQuickAdapter<SevenDayEpgItemInfo, ?>) days.getAdapter()).getData();
        // Days load one by one; the wait lasts until every day has a programme list.
        assertTrue(device.runUntil(() -> data.stream().allMatch(d -> d.getEpgList() != null), 10000));
        assertEquals(7, data.size());
        // Each day carries the full five-programme schedule.
        assertEquals(5, data.get(6).getEpgList().size());
        View header = guide.getDialog().getWindow().getDecorView();
        assertTrue(Device.texts(header).startsWith("City News\n"));

        // The second day shown is yesterday; choose its evening programme.
        View yesterday = days.getLayoutManager().findViewByPosition(1);
        ListView list = yesterday.findViewById(R.id.dataList);
        // Position 3 of yesterday's list is its fourth programme, Evening News at 18:00.
        list.setSelection(3);
        device.run(500);
        String texts = Device.texts(header);
        // The description ends with yesterday's date in yyyy-MM-dd form.
        assertTrue(texts, texts.contains("Duration:18:00--22:00\nProgram:Evening News\nDescription:Evening News on City News, "
                + date("yyyy-MM-dd", 1)));
    }

    @Test
    public void preloadFillsNowPlayingAlsoPastMidnight() {
        setClock(23, 30);
        device.launch();
        // The preload fills the now-playing data by channel id without the player being opened.
        assertTrue(device.runUntil(() -> EpgUtil.getCurrentEpg("citynews") != null && EpgUtil.getCurrentEpg("cinemafamily") != null, 30000));
        // 22:00 to 01:00 and 20:00 to 06:00 the next day
        assertEquals("Night Desk", EpgUtil.getCurrentEpg("citynews").getTitle());
        assertEquals("Night Movie", EpgUtil.getCurrentEpg("cinemafamily").getTitle());
    }

    @Test
    public void channelSearchFindsByLettersAndSwitches() {
        setClock(10, 30);
        Activity full = startFullScreen();
        key(full, KeyEvent.KEYCODE_DPAD_CENTER);
        device.run(1000);
        Dialog overlay = Device.dialog();
        // The Search category opens a letter pad in place of the channel list.
        row(overlay.findViewById(R.id.classifyRecyclerView), "Search").performClick();
        device.run(300);
        View search = overlay.findViewById(R.id.searchView_classify);
        // The letters S, P and O narrow the results to the Sport channels.
        search.findViewById(R.id.tv_S).performClick();
        search.findViewById(R.id.tv_P).performClick();
        search.findViewById(R.id.tv_O).performClick();
        device.run(300);
        ListView results = search.findViewById(R.id.searchListView);
        String found = Device.texts(results);
        assertTrue(found, found.contains("Sport One") && found.contains("Sport Two") && !found.contains("City News"));

        View sportTwo = row(results, "Sport Two");
        // The row's index among the visible children plus the first visible position gives its
        // position in the adapter.
        results.performItemClick(sportTwo, results.indexOfChild(sportTwo) + results.getFirstVisiblePosition(), 0);
        assertTrue(device.runUntil(() -> barText(full).contains("Sport Two\nCurrent:Motor Sport\n"), 10000));
    }

    @Test
    public void secondRequestWithinCacheTimeComesFromTheCache() {
        setClock(10, 30);
        Activity full = startFullScreen();
        // The guide for each channel and day is requested as one JSON path. The count is read
        // after start-up has fetched it.
        String path = "citynews/" + date("yyyyMMdd", 0) + ".json";
        int asked = backend.epgRequests(path);
        // The bar hides after start-up, so the LEFT press below shows it again.
        assertTrue(device.runUntil(() -> full.findViewById(R.id.channelBar).getVisibility() != View.VISIBLE, 10000));

        key(full, KeyEvent.KEYCODE_DPAD_LEFT);
        device.run(500);
        assertTrue(barText(full).contains("Current:Morning News"));
        // An unchanged request count means the second showing was served from the cache.
        assertEquals(asked, backend.epgRequests(path));
    }

    /** The saved category is found among the categories the overlay shows, not all of them. */
    @Test
    public void overlayOpensOnTheSavedCategoryWhenAnEarlierOneIsHidden() {
        setClock(10, 30);
        device.launch();
        assertTrue(device.runUntil(() -> device.top() instanceof NewHomeActivity, 30000));
        // Passing News to updateClassifyMap hides it, so the overlay shows fewer categories than
        // the full list.
        for (LiveCateInfo cate : MyApplication.liveCateList) {
            if (cate.getClassify().equals("News")) {
                ClassifyCache.updateClassifyMap(cate);
            }
        }
        // Saved category 3 is Sports, with Sport Two (id 5) as the saved channel.
        new PreferenceStore(app).putString("save_classify_id", "3");
        new PreferenceStore(app).putString("save_channel_name", "Sport Two");
        new PreferenceStore(app).putString("save_channel_id", "5");
        Activity full = device.open(new Intent(app, FullScreenPlayerActivity.class));
        device.run(1500);
        key(full, KeyEvent.KEYCODE_DPAD_CENTER);
        device.run(1000);
        Dialog overlay = Device.dialog();
        // With News hidden, the overlay must still open on Sports.
        assertEquals("Sports", ((TextView) overlay.findViewById(R.id.tv_currentClassify)).getText().toString());
        assertTrue(device.runUntil(() -> Device.texts(overlay.findViewById(R.id.channelRecyclerView)).contains("Sport Two"), 10000));
    }

    /** A saved category that the server no longer lists counts as none: the overlay opens on the default one. */
    @Test
    public void overlayOpensOnTheDefaultCategoryWhenTheSavedOneIsGone() {
        setClock(10, 30);
        device.launch();
        assertTrue(device.runUntil(() -> device.top() instanceof NewHomeActivity, 30000));
        // The backend lists no category with id 77.
        new PreferenceStore(app).putString("save_classify_id", "77");
        Activity full = device.open(new Intent(app, FullScreenPlayerActivity.class));
        device.run(1500);
        key(full, KeyEvent.KEYCODE_DPAD_CENTER);
        device.run(1000);
        assertEquals("All", ((TextView) Device.dialog().findViewById(R.id.tv_currentClassify)).getText().toString());
    }
}
