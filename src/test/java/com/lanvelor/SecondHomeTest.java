/*
 * Drives the app's second TV launcher entry through SelectComboActivity into the live home
 * (HomeActivity) and the video-on-demand home (VodHomeActivity). setUp starts a backend and stores
 * a valid account before every test, so each start can reach the combo screen. startCombo finds
 * the launcher alias that targets MainActivity and starts it, and openLive and openVod click on
 * from there. The tests check the channel lists and the small player's stream, the side menu and
 * its popup, the recommend rows and search results. They also check that fragments stay single
 * when their views or the whole screen are made again. Small helpers find fragments, card views
 * and the player's stream URI.
 */
package com.lanvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fun.tv.go.south.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanvelor.activity.CategoryActivity;
import com.lanvelor.activity.FavoriteVodActivity;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.activity.HomeActivity;
import com.lanvelor.activity.MainActivity;
import com.lanvelor.activity.SearchActivity;
import com.lanvelor.activity.SelectComboActivity;
import com.lanvelor.activity.VodHomeActivity;
import com.lanvelor.activity.VodPlayHistoryActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.SearchVodEvent;
import com.lanvelor.model.VodRecmdDataResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.fragment.SearchResultFragment;
import app.fragment.VodRecommendFragment;
import app.util.AppConfig;
import backend.BackendServer;

/**
 * The second home flow: the second launcher entry, SelectComboActivity, HomeActivity
 * and VodHomeActivity. SelectComboActivity's and HomeActivity's exit (System.exit) is never driven.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SecondHomeTest {
    /**
     * The Robolectric application, used for the package manager and for building intents.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private Device device;

    @Before
    public void setUp() throws Exception {
        backend = Device.startBackend();
        // The account is stored here, before any test launches, so every start-up reaches the
        // combo screen.
        Device.storeValidAccount(backend);
        device = new Device();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void selectComboOpensBothHomes() {
        // The package's ordinary launch intent names MainActivity itself. The combo screen is
        // reached only through the second entry that startCombo uses.
        assertEquals(MainActivity.class.getName(), ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()).getComponent().getClassName());
        Activity combo = startCombo();
        combo.findViewById(R.id.iv_vod).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof VodHomeActivity, 10000));
        // Back from the VOD home must return to the combo screen, which stays beneath it.
        device.top().onBackPressed();
        assertTrue(device.runUntil(() -> device.top() instanceof SelectComboActivity, 10000));
        device.top().findViewById(R.id.iv_live).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof HomeActivity, 10000));
    }

    /**
     * The small player plays the default category's first channel and saves it; the full screen
     * opens from it and, when it closes, the small player takes up the saved channel again (the
     * saved category is the playing channel's, not the first one in the list).
     */
    @Test
    public void homeListsChannelsAndOpensFullScreen() {
        Activity home = openLive();
        String categories = Device.texts(home.findViewById(R.id.rvClassify));
        String channels = Device.texts(home.findViewById(R.id.rvChannel));
        assertTrue(categories, categories.contains("All") && categories.contains("Sports"));
        // Every channel of the default category must be listed, read from the same static cache
        // the screen fills.
        for (LiveChannelInfo channel : MyApplication.liveChannelMap.get(AppConfig.Classify.defaultId)) {
            assertTrue(channels, channels.contains(channel.getDname()));
        }
        PlayerView player = home.findViewById(R.id.player_view);
        Player small = player.getPlayer();
        // The first channel's first source, which the small player plays and saves without any
        // click.
        assertEquals("http://127.0.0.1:18080/stream/1-0.ts", playing(small));

        home.findViewById(R.id.playerView).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof FullScreenPlayerActivity, 10000));
        device.run(1000);
        device.top().onBackPressed();
        assertTrue(device.runUntil(() -> device.top() == home, 10000));
        device.run(500);
        // A different player object after returning shows the small player was built again and
        // then given channel 1 again.
        assertNotSame(small, player.getPlayer());
        assertEquals("http://127.0.0.1:18080/stream/1-0.ts", playing(player.getPlayer()));
    }

    @Test
    public void vodHomeMenuItemsOpenTheirScreens() {
        FragmentActivity vod = openVod();
        RecyclerView menu = vod.findViewById(R.id.rvSmallIconMenu);
        // Indexed like the menu's positions. Position 0, the recommend item, opens no screen, so
        // the loop starts at 1.
        Class<?>[] screens = {null, CategoryActivity.class, CategoryActivity.class, CategoryActivity.class,
                SearchActivity.class, VodPlayHistoryActivity.class, FavoriteVodActivity.class};
        // The videoType extra expected at positions 1 to 3 is 1, 2 and 4. The 0 at index 0 is
        // never read.
        int[] videoTypes = {0, 1, 2, 4};
        for (int i = 1; i < screens.length; i++) {
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            Class<?> screen = screens[i];
            assertTrue(screen.getName(), device.runUntil(() -> screen.isInstance(device.top()), 10000));
            // Only positions 1 to 3 open CategoryActivity, the screens with a videoType to check.
            if (i < videoTypes.length) {
                assertEquals(videoTypes[i], device.top().getIntent().getIntExtra("videoType", 0));
            }
            // Each screen is closed and the VOD home waited for before the next click, so
            // device.top() is always the screen just opened.
            device.top().finish();
            assertTrue(device.runUntil(() -> device.top() == vod, 10000));
        }

        // A search typed in SearchActivity (posted as its keyboard posts it) shows its results on
        // the home once back there; the recommend item brings the recommend page back.
        menu.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof SearchActivity, 10000));
        EventBus.getDefault().post(new SearchVodEvent("a"));
        TextView found = device.top().findViewById(R.id.tv_vodName);
        assertTrue(device.runUntil(() -> found.getText().length() > 0, 10000));
        device.run(600); // the screen selects its first result half a second after the results come
        device.top().finish();
        assertTrue(device.runUntil(() -> device.top() == vod, 10000));
        // After returning, the VOD home's search fragment must be visible and show some text from
        // the results.
        Fragment search = fragment(vod, SearchResultFragment.class);
        assertTrue(device.runUntil(() -> search.isVisible() && !Device.texts(search.getView()).isEmpty(), 10000));
        // Position 0, the recommend item, hides the search results and shows the recommend
        // fragment again.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        device.run(300);
        assertFalse(search.isVisible());
        assertTrue(fragment(vod, VodRecommendFragment.class).isVisible());
    }

    /** Left on the side menu opens the popup menu; it lists the same items, so its last opens the favourites. */
    @Test
    public void menuPopupPicksTheSideMenuItem() {
        FragmentActivity vod = openVod();
        RecyclerView menu = vod.findViewById(R.id.rvSmallIconMenu);
        // Index of the last side-menu item. The popup must hold last + 1 items, the same count.
        int last = menu.getAdapter().getItemCount() - 1;
        View item = menu.findViewHolderForAdapterPosition(last).itemView;
        item.requestFocus();
        shadowOf(vod).setCurrentFocus(item); // Robolectric's getCurrentFocus only reports what is set here
        vod.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // Runs for one and a half seconds so that the popup has time to show.
        device.run(1500);
        // Robolectric keeps the most recently shown popup on the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView items = popup.getContentView().findViewById(R.id.rvMainMenu);
        assertEquals(last + 1, items.getAdapter().getItemCount());
        // The same index in the popup as the last side-menu item must open the favourites screen.
        items.findViewHolderForAdapterPosition(last).itemView.performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof FavoriteVodActivity, 10000));
    }

    @Test
    public void recommendRowsShowTheStandInsTitles() {
        FragmentActivity vod = openVod();
        // The same recommend data the screen gets from the app's video API, movies first and then
        // series, the order the cards are compared in.
        VodRecmdDataResp data = MyApplication.getInstance().getVideoApi().getHomeRecommend().getData();
        List<DramaInfo> recommend = new ArrayList<>(data.getMovies().getRecommend());
        recommend.addAll(data.getSeries().getRecommend());
        TextView name = vod.findViewById(R.id.tv_vodName);
        // The name view starts on the first recommended title.
        assertEquals(recommend.get(0).getDname(), name.getText().toString());
        View rows = fragment(vod, VodRecommendFragment.class).getView();
        String texts = Device.texts(rows);
        assertTrue(texts, texts.contains("RECOMMEND") && texts.contains("NEW"));
        List<View> cards = new ArrayList<>();
        // The cards are collected in view order; focusing the second one must show the second
        // title.
        collectCards(rows, cards);
        cards.get(1).requestFocus();
        device.run(100);
        assertEquals(recommend.get(1).getDname(), name.getText().toString());
    }

    private static void collectCards(View view, List<View> out) {
        // A card is taken whole and its children are not searched. Other groups are walked
        // depth-first, so the cards come in child order.
        if (view.getId() == R.id.vodItemView) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCards(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static Fragment fragment(FragmentActivity activity, Class<?> cls) {
        // Returns the first fragment of the given class that the support manager holds. When there
        // is none it throws an AssertionError naming the class instead of returning null.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The stream the player was given. */
    private static String playing(Player player) {
        // There are no null checks, so this throws if the player has no item yet. It is used only
        // where a stream is expected.
        return player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private Activity openLive() {
        startCombo().findViewById(R.id.iv_live).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof HomeActivity, 10000));
        return device.top();
    }

    private FragmentActivity openVod() {
        startCombo().findViewById(R.id.iv_vod).performClick();
        // Waits until the name view has text, the sign that recommend data has arrived, and then
        // 1.2 s more for the rows to fill.
        assertTrue(device.runUntil(() -> device.top() instanceof VodHomeActivity
                && !((TextView) device.top().findViewById(R.id.tv_vodName)).getText().toString().isEmpty(), 10000));
        device.run(1200);
        return (FragmentActivity) device.top();
    }

    /** Starts the app from its second TV launcher entry, as a TV would, and runs it to SelectComboActivity. */
    private Activity startCombo() {
        // ACTION_MAIN with the leanback launcher category, limited to this package, finds the TV
        // launcher entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(ctx.getPackageName());
        String alias = null;
        // An alias's ResolveInfo names MainActivity as its targetActivity, and its own name is the
        // component to start. If several entries match, the last one wins.
        for (ResolveInfo info : ctx.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (MainActivity.class.getName().equals(info.activityInfo.targetActivity)) {
                alias = info.activityInfo.name;
            }
        }
        assertNotNull(alias);
        // setup takes the activity through create, start and resume, with the alias as its
        // component.
        Robolectric.buildActivity(MainActivity.class, launcher.setClassName(ctx, alias)).setup();
        // The bound here is longer than elsewhere because it covers the whole start-up to the
        // combo screen.
        assertTrue(device.runUntil(() -> device.top() instanceof SelectComboActivity, 30000));
        return device.top();
    }

    /** Back from the background (another screen in front, then closed), the home takes the engine's reports again. */
    @Test
    public void homeBackFromBackgroundHandlesEngineReports() {
        Activity home = openLive();
        // A screen opened over the home sends the home to the background.
        device.open(new Intent(ctx, VodPlayHistoryActivity.class));
        device.run(500);
        device.top().finish();
        assertTrue(device.runUntil(() -> device.top() == home, 10000));
        // World Report plays through the engine first; its stand-in reports that it could not start it
        ((RecyclerView) home.findViewById(R.id.rvChannel)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The engine's stop report, code -101, must appear in the speed view, which shows the home
        // handles the engine's reports again after coming back.
        assertTrue(device.runUntil(() -> Device.texts(home.findViewById(R.id.netSpeedView)).contains("stop: -101"), 5000));
    }

    /** Views made again, or the screen made again from its saved state, keep one recommend page, its cells once. */
    @Test
    public void vodHomeMadeAgainKeepsOneRecommendPage() {
        FragmentActivity vod = openVod();
        Fragment recommend = fragment(vod, VodRecommendFragment.class);
        Fragment search = fragment(vod, SearchResultFragment.class);
        // The number of grid cells before the views are made again, to compare with afterwards.
        int cells = ((GridView) recommend.getView().findViewById(R.id.vodGridView)).getCount();
        // Both fragments are detached in one commit and attached in the next, which destroys and
        // recreates their views.
        vod.getSupportFragmentManager().beginTransaction().detach(recommend).detach(search).commitNow();
        vod.getSupportFragmentManager().beginTransaction().attach(recommend).attach(search).commitNow();
        device.run(1500);
        assertEquals(cells, ((GridView) recommend.getView().findViewById(R.id.vodGridView)).getCount());
        // A separately built VodHomeActivity is recreated, saving and restoring its state.
        // Restored fragments must not be joined by newly added ones.
        FragmentActivity again = Robolectric.buildActivity(VodHomeActivity.class).setup().recreate().get();
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VodRecommendFragment).count());
    }

    /** A new keyword empties the grid at once; one typed while the one before still loads shows its results alone. */
    @Test
    public void vodHomeSearchShowsTheLastKeywordsResultsAlone() {
        FragmentActivity vod = openVod();
        GridView grid = fragment(vod, SearchResultFragment.class).getView().findViewById(R.id.vodGridView);
        EventBus.getDefault().post(new SearchVodEvent("road"));
        // Searching "road" fills the grid with 12 results.
        assertTrue(device.runUntil(() -> grid.getCount() == 12, 10000));
        EventBus.getDefault().post(new SearchVodEvent("a"));
        // Checked without waiting: right after "a" is posted the grid must already be empty.
        assertEquals(0, grid.getCount());
        // "moon" is posted while the results for "a" may still be loading.
        EventBus.getDefault().post(new SearchVodEvent("moon"));
        assertTrue(device.runUntil(() -> grid.getCount() > 0, 10000));
        // Half a second more, so that results for "a" arriving late would show up in the count.
        device.run(500);
        // A single cell, and it holds Paper Moons, so nothing from "a" was added.
        assertEquals(1, grid.getCount());
        assertEquals("Paper Moons", ((DramaInfo) grid.getItemAtPosition(0)).getDname());
    }
}
