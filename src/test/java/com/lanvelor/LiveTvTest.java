/*
 * Drives the app under Robolectric through its real start-up to the home screen and on to the
 * full-screen player. It checks which stream URI the ExoPlayer was handed after tab changes,
 * channel clicks, remote-control keys, a source choice and favourite marking. Each test gets a
 * backend, a ForceTvProxy and a new Device from setUp, and tearDown finishes open screens before
 * stopping both servers. The helpers build on each other: save writes the saved channel,
 * startToHome stores the account and launches, and startFullScreen uses both and clicks the
 * preview. playing reads back the current item's URI, the value most assertions compare.
 */
package com.lanvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fun.tv.go.south.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.activity.MainActivity;
import com.lanvelor.activity.NewHomeActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveChannelInfo;
import com.tvbus.engine.TVService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.fragment.LiveTvFragment;
import app.util.AppConfig;
import app.util.PreferenceStore;
import backend.BackendServer;
import backend.ForceTvProxy;

/** Home screen and live TV: tabs, preview, full-screen playback, switching, sources, favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveTvTest {
    /**
     * Base of the expected http URIs, followed by "<channel id>-<source index>.ts". For example
     * "4-0.ts" is channel 4's first source and "4-1.ts" its second, as chosenSourcePlays shows.
     */
    private static final String STREAM = "http://127.0.0.1:18080/stream/";

    private BackendServer backend;
    private ForceTvProxy proxy;
    private Device device;

    @Before
    public void setUp() throws Exception {
        backend = Device.startBackend();
        // Started before the app so that a p2p channel has a proxy to play through, as
        // fullScreenP2pChannelPlaysThroughProxy expects.
        proxy = new ForceTvProxy(ForceTvProxy.PORT);
        proxy.start();
        device = new Device();
    }

    @After
    public void tearDown() {
        // closeAll runs inside try so that both servers are stopped even when finishing a screen
        // throws.
        try {
            closeAll();
        } finally {
            proxy.stop();
            backend.stop();
        }
    }

    @Test
    public void homeShowsTabsAndLiveTabPlaysSavedChannel() {
        // Category "1" and channel "4": the live tab's preview should take this channel up once
        // the home screen starts.
        save("1", "4", "Sport One");
        Activity home = startToHome();
        // Texts are collected from the root view, so the labels of every tab land in one string.
        String tabs = Device.texts(home.findViewById(R.id.sportTabView).getRootView());
        // Two labels are literals and four come from string resources, so those four follow the
        // app's own strings. The order matches the pager pages, with movies at page 3 and Account
        // at page 5.
        for (String tab : new String[]{"Live TV", home.getString(R.string.main_title_recommend),
                home.getString(R.string.main_title_newest), home.getString(R.string.main_title_movies),
                home.getString(R.string.main_title_tv_serials), "Account"}) {
            assertTrue(tab + " in " + tabs, tabs.contains(tab));
        }
        // This is polled rather than read once, because the preview may be handed its URI some
        // time after the home screen is on top.
        assertTrue(device.runUntil(() -> (STREAM + "4-0.ts").equals(playing(home)), 10000));

        // Focus alone moves the pager to the film page, 3. The click on the account tab then moves
        // it to 5, the last of the six labels.
        home.findViewById(R.id.filmTabView).requestFocus();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.main_viewPager)).getCurrentItem());
        home.findViewById(R.id.aboutTabView).performClick();
        assertEquals(5, ((ViewPager) home.findViewById(R.id.main_viewPager)).getCurrentItem());
        // leaving the tab released the preview's player; coming back plays the channel again
        Player left = ((PlayerView) home.findViewById(R.id.player_view)).getPlayer();
        home.findViewById(R.id.sportTabView).performClick();
        Player back = ((PlayerView) home.findViewById(R.id.player_view)).getPlayer();
        // The players are compared by identity, so a resumed old player would fail and only a
        // newly built one that plays channel 4 passes.
        assertTrue(back != left && (STREAM + "4-0.ts").equals(playing(home)));
    }

    @Test
    public void liveTabTvbusChannelDoesNotReplayPreviousUrl() {
        save("1", "4", "Sport One");
        Activity home = startToHome();
        // Waiting for the saved channel first leaves a previous URL in the preview that could
        // wrongly be replayed.
        assertTrue(device.runUntil(() -> (STREAM + "4-0.ts").equals(playing(home)), 10000));
        // World Report (tvbus first; the engine refuses it) is second in the "All" list
        RecyclerView channels = home.findViewById(R.id.rvChannel);
        channels.findViewHolderForAdapterPosition(1).itemView.performClick();
        // the preview is stopped and not handed the previous channel again
        assertEquals(Player.STATE_IDLE, ((PlayerView) home.findViewById(R.id.player_view)).getPlayer().getPlaybackState());
    }

    @Test
    public void homeClosedForLoginLeavesProcessAlive() {
        // Start-up with a valid account comes first, so the application and a home screen exist
        // before the user is cleared.
        startToHome();
        // the home screen opened again with no user logged in: the account tab sends the user to
        // MainActivity and closes that home screen
        MyApplication.getInstance().setUserInfo(null);
        device.open(new Intent(RuntimeEnvironment.getApplication(), NewHomeActivity.class));
        assertTrue(device.runUntil(() -> device.top() instanceof MainActivity, 10000));
        // ShadowProcess records Process.killProcess calls, so the test fails if closing the home
        // for the login killed the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void fullScreenPlaysHttpChannel() {
        Activity player = startFullScreen("4", "Sport One");
        assertTrue(device.runUntil(() -> (STREAM + "4-0.ts").equals(playing(player)), 10000));
    }

    @Test
    public void fullScreenTvbusChannelFailsOverToNextUrl() {
        // World Report: tvbus first (the engine refuses), then http
        Activity player = startFullScreen("2", "World Report");
        // Source index 1 is the http source, reached only after the refused tvbus source at index
        // 0 is passed over.
        assertTrue(device.runUntil(() -> (STREAM + "2-1.ts").equals(playing(player)), 10000));
    }

    @Test
    public void fullScreenP2pChannelPlaysThroughProxy() {
        // Weather Now: p2p first
        Activity player = startFullScreen("3", "Weather Now");
        // The p2p source is played through the local proxy, addressed by the channel id 3.
        assertTrue(device.runUntil(() -> "http://127.0.0.1:9906/3".equals(playing(player)), 10000));
        // the proxy's download rate (kbit/s; the app shows it divided by 8 as KB/s) reaches the speed view
        TextView speed = player.findViewById(R.id.tv_netSpeed);
        // The pattern needs a positive whole number before "KB/s", so zero or an empty view keeps
        // the poll going. For example, 800 kbit/s from the proxy shows as 100KB/s.
        assertTrue(device.runUntil(() -> speed.getText().toString().matches("[1-9]\\d*KB/s"), 10000));
    }

    @Test
    public void upDownDelAndNumberKeysSwitchChannels() {
        // Starting on 5 leaves room both ways: up lands on 4 and, from there, two downs land on 6.
        Activity player = startFullScreen("5", "Sport Two");
        assertTrue(device.runUntil(() -> (STREAM + "5-0.ts").equals(playing(player)), 10000));
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(device.runUntil(() -> (STREAM + "4-0.ts").equals(playing(player)), 10000));
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(device.runUntil(() -> (STREAM + "6-0.ts").equals(playing(player)), 10000));
        // DEL from 6 must land on 5, and the preference check shows the switch also stored 5 as
        // the saved channel.
        press(player, KeyEvent.KEYCODE_DEL);
        assertTrue(device.runUntil(() -> (STREAM + "5-0.ts").equals(playing(player)), 10000));
        assertEquals("5", new PreferenceStore(player).getString("save_channel_id"));

        // channel 8 is in a category with a password: no channel by that number
        press(player, KeyEvent.KEYCODE_8);
        assertTrue(Device.texts(player.findViewById(R.id.numberChannelView)).contains(player.getString(R.string.no_channel)));
        // Two seconds after a number with no channel, playback must still be channel 5.
        device.run(2000);
        assertEquals(STREAM + "5-0.ts", playing(player));
        // Number 7 first shows the channel's name in the number view and then switches playback to
        // it.
        press(player, KeyEvent.KEYCODE_7);
        assertTrue(Device.texts(player.findViewById(R.id.numberChannelView)).contains("Cinema Family"));
        assertTrue(device.runUntil(() -> (STREAM + "7-0.ts").equals(playing(player)), 10000));
    }

    @Test
    public void chosenSourcePlays() {
        Activity player = startFullScreen("4", "Sport One");
        assertTrue(device.runUntil(() -> (STREAM + "4-0.ts").equals(playing(player)), 10000));
        // MENU opens a dialog whose resource row opens a second dialog with the URL list, which is
        // why Device.dialog() is read twice.
        press(player, KeyEvent.KEYCODE_MENU);
        Dialog menu = Device.dialog();
        menu.findViewById(R.id.ll_resource).performClick();
        device.run(300);
        RecyclerView list = Device.dialog().findViewById(R.id.rv_urlList);
        assertTrue(Device.texts(list).contains("Source 2"));
        // Position 1 is the second source, so the player must move from 4-0.ts to 4-1.ts.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(device.runUntil(() -> (STREAM + "4-1.ts").equals(playing(player)), 10000));
    }

    @Test
    public void favouriteIsAddedAndKeptAfterRestart() {
        Activity player = startFullScreen("6", "Cinema Classic");
        // F8 marks the playing channel as a favourite, and it shows at once in the in-memory
        // FAVORITE list.
        press(player, KeyEvent.KEYCODE_F8);
        assertEquals(List.of("Cinema Classic"), favouriteNames());

        // a restart: the screens and the engine's service end, the in-memory caches are gone
        closeAll();
        // The engine's TVService is stopped too, so the restart starts it afresh.
        RuntimeEnvironment.getApplication().stopService(new Intent(RuntimeEnvironment.getApplication(), TVService.class));
        // With the caches emptied, the favourite found after startToHome can only come from what
        // the app stored, not from memory.
        clearCaches();
        startToHome();
        assertEquals(List.of("Cinema Classic"), favouriteNames());
    }

    /**
     * Empties the static channel, category and password caches and gives the favourite names a new
     * empty set, as a new process would start with.
     */
    private static void clearCaches() {
        MyApplication.liveChannelMap.clear();
        MyApplication.liveChannelList.clear();
        MyApplication.liveCateList.clear();
        MyApplication.channelPasswords.clear();
        MyApplication.favoriteChannelNames = new HashSet<>();
    }

    /**
     * Returns the FAVORITE category's channel names in list order. A category that is not there
     * gives an empty list instead of throwing.
     */
    private List<String> favouriteNames() {
        List<String> names = new ArrayList<>();
        List<LiveChannelInfo> favourites = MyApplication.liveChannelMap.get(AppConfig.CateId.FAVORITE);
        for (LiveChannelInfo channel : favourites == null ? new ArrayList<LiveChannelInfo>() : favourites) {
            names.add(channel.getDname());
        }
        return names;
    }

    /** The saved channel, as the live tab and the full-screen player keep it. */
    private void save(String classifyId, String channelId, String channelName) {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.putString("save_classify_id", classifyId);
        prefs.putString("save_channel_id", channelId);
        prefs.putString("save_channel_name", channelName);
    }

    /** The real start-up with the demo account stored and valid, up to the home screen. */
    private Activity startToHome() {
        // This must run before launch, so that the start-up finds a valid account and goes on to
        // the home screen.
        Device.storeValidAccount(backend);
        device.launch();
        assertTrue("home screen reached", device.runUntil(() -> device.top() instanceof NewHomeActivity, 20000));
        // Runs half a second more once the home is on top, so that its views have settled before
        // callers read them.
        device.run(500);
        return device.top();
    }

    /** From the home screen's live tab, with the channel saved in the "All" category, a click on the preview. */
    private Activity startFullScreen(String channelId, String channelName) {
        // The channel is saved in the default category, the "All" list, so any channel id given to
        // this method is found there.
        save(String.valueOf(AppConfig.Classify.defaultId), channelId, channelName);
        Activity home = startToHome();
        home.findViewById(R.id.playerView).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof FullScreenPlayerActivity, 10000));
        return device.top();
    }

    private void press(Activity activity, int keyCode) {
        // Down then up, as a remote sends them. Then 100 ms of running lets the screen act on the
        // key before the caller checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        device.run(100);
    }

    /** The URI of the media item the screen's ExoPlayer was handed, or null. */
    private static String playing(Activity activity) {
        // Each step may be null: no player yet, no item, or an item without playback properties.
        // Each of these gives null, so polls keep waiting instead of throwing.
        Player player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        MediaItem item = player == null ? null : player.getCurrentMediaItem();
        return item == null || item.playbackProperties == null ? null : item.playbackProperties.uri.toString();
    }

    private void closeAll() {
        // Finishes the top screen at most ten times, running 100 ms after each so that the one
        // beneath comes on top. The cap ends the loop even if a screen never goes away.
        for (int i = 0; i < 10 && device.top() != null; i++) {
            device.top().finish();
            device.run(100);
        }
    }

    /** Up switches with one load of the next channel: the switch and the countdown's tick do not both restart it. */
    @Test
    public void upLoadsTheNextChannelOnce() {
        Activity player = startFullScreen("5", "Sport Two");
        assertTrue(device.runUntil(() -> (STREAM + "5-0.ts").equals(playing(player)), 10000));
        // A one-element array lets the anonymous listener change the count.
        int[] loads = {0};
        ((PlayerView) player.findViewById(R.id.player_view)).getPlayer().addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                // Only playlist changes count, which happen when the player is handed new media
                // items; other timeline changes, such as source updates, add 0.
                loads[0] += reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED ? 1 : 0;
            }
        });
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        // Two and a half seconds lets the countdown tick, so a second load caused by it would be
        // counted.
        device.run(2500);
        assertEquals(STREAM + "4-0.ts", playing(player));
        assertEquals(1, loads[0]);
    }

    /** The live tab's view made again (its fragment detached and attached) keeps its one registration for events. */
    @Test
    public void liveTabRegistersOnceWhenItsViewIsMadeAgain() {
        save("1", "4", "Sport One");
        Activity home = startToHome();
        FragmentManager manager = ((FragmentActivity) home).getSupportFragmentManager();
        // Takes the first LiveTvFragment among the home's fragments; get() throws if there is
        // none.
        Fragment live = manager.getFragments().stream().filter(f -> f instanceof LiveTvFragment).findFirst().get();
        // Two separate commitNow calls: detach destroys the fragment's view and attach creates it
        // again, running its view lifecycle a second time.
        manager.beginTransaction().detach(live).commitNow();
        manager.beginTransaction().attach(live).commitNow();
        // EventBus throws when a subscriber registers twice, so a second registration would
        // already have failed the attach. This line checks the fragment still has a view and is
        // still registered.
        assertTrue(live.getView() != null && EventBus.getDefault().isRegistered(live));
    }
}
