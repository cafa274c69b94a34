/*
 * Drives the VOD screens against a local BackendServer holding a valid stored account. Most tests
 * skip start-up: login() points ErrorMessages at the first IP and logs the VideoApi in directly,
 * then open() starts the screen under test with an Intent through Device. Results are read back
 * through view texts, adapter items, toasts, drawables and the database file, always after
 * runUntil polling, because the data arrives asynchronously from the backend. setUp clears the
 * static CategoryActivity.isLoading flag, so a load left running by an earlier test cannot block
 * the next one.
 */
package com.lanvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.fun.tv.go.south.R;
import com.lanvelor.activity.CategoryActivity;
import com.lanvelor.activity.MainActivity;
import com.lanvelor.activity.NewHomeActivity;
import com.lanvelor.activity.SearchActivity;
import com.lanvelor.activity.SeriesSeasonActivity;
import com.lanvelor.activity.VodDetailActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.FilterInfo;
import com.lanvelor.model.SearchVodEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.data.HistoryManager;
import app.fragment.MoviesFragment;
import app.fragment.NewestFragment;
import app.fragment.RecommendFragment;
import app.fragment.SeriesFragment;
import backend.BackendServer;

/**
 * The VOD screens with the backend stand-in's catalogue ({@code stubs/backend/data/vod.json}):
 * the home tabs, the category browser, search, the detail page and the season list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VodBrowseTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private Device device;

    @Before
    public void setUp() throws Exception {
        backend = Device.startBackend();
        Device.storeValidAccount(backend);
        // Static, so a value left by an earlier test would carry over and could keep the category
        // screen from loading.
        CategoryActivity.isLoading = false;
        device = new Device();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Gives the VideoApi a session, as start-up's login does. */
    private void login() {
        // The address start-up would choose by probing; without it the VideoApi has no server to
        // log in to.
        ErrorMessages.currentAddress = ErrorMessages.ipAddresses[0];
        // A ret_code of 0 is taken as a successful login, which the screens' requests need.
        assertEquals(0, MyApplication.getInstance().getVideoApi().login().getRet_code());
    }

    private Activity open(Class<? extends Activity> cls, Intent intent) {
        // Sets the target class on the given intent, so callers pass only the extras.
        return device.open(intent.setClass(ctx, cls));
    }

    /** The detail page of a drama, as a tile opens it, once its detail has come. */
    private Activity openDetail(int did, String name, int mtype) {
        // Holds only the fields a tile puts in the intent; the rest of the detail comes from the
        // backend.
        DramaInfo drama = new DramaInfo();
        drama.setDid(did);
        drama.setDname(name);
        drama.setMtype(mtype);
        Activity detail = open(VodDetailActivity.class, new Intent().putExtra("dramaInfo", drama));
        // The introduction text stays empty until the detail response has been shown, so a
        // non-empty one means the page is ready.
        assertTrue(device.runUntil(() -> text(detail, R.id.tv_vodIntroduction).length() > 0, 10000));
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the views, one a line. */
    private static String texts(Activity activity, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Device.texts gives each view's texts one per line, so the result for several ids is
            // their lines in the order the ids were given.
            out.append(Device.texts(activity.findViewById(id)));
        }
        return out.toString();
    }

    /** The names of the dramas an adapter view lists. */
    private static String names(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each item is cast to DramaInfo, so this is only for adapters of dramas.
            out.append(((DramaInfo) list.getItemAtPosition(i)).getDname()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void tabsShowRecommendedTitlesAndTileOpensDetail() {
        // Starts from the launcher entry so the full start-up runs and fills the recommended data.
        open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(device.runUntil(() -> device.top() instanceof NewHomeActivity
                && MyApplication.getInstance().getVodRecmdData() != null, 30000));
        Activity home = device.top();
        // The recommend tab fills its tiles once shown, even when the data came before its view.
        home.findViewById(R.id.recommendTabView).performClick();
        assertTrue(device.runUntil(() -> !texts(home, R.id.bottomFourVodView).isEmpty()
                && !texts(home, R.id.seriesTopOneView).isEmpty(), 10000));
        // The three best-rated movies, then the series: three recommended, topped up with the newest.
        assertEquals("Northern Pass\nIron Valley\nHarbor Lights\nStation Nine\nCold Case Bay\nMaple Street\nCold Case Bay\n",
                texts(home, R.id.topOneVodView, R.id.topTwoVodView, R.id.topThreeVodView, R.id.bottomOneVodView,
                        R.id.bottomTwoVodView, R.id.bottomThreeVodView, R.id.bottomFourVodView));
        assertEquals("Station Nine\nCold Case Bay\nMaple Street\n",
                texts(home, R.id.seriesTopOneView, R.id.seriesTopTwoView, R.id.seriesBottomOneView));

        // Clicking a tile must open the detail page with that tile's title.
        home.findViewById(R.id.topOneVodView).performClick();
        device.run(300);
        Activity detail = device.top();
        assertTrue(detail instanceof VodDetailActivity);
        assertEquals("Northern Pass", text(detail, R.id.tv_vodName));
        assertTrue(device.runUntil(() -> text(detail, R.id.tv_vodIntroduction)
                .equals("Two rangers race a storm across the mountains."), 10000));

        // A home screen opened again (as after a new login) gets the kept data from the sticky event.
        Activity again = open(NewHomeActivity.class, new Intent());
        device.run(300);
        // Only the first series slot is checked, enough to show the new screen was filled without
        // a new request.
        assertEquals("Station Nine\n", texts(again, R.id.seriesTopOneView));
    }

    @Test
    public void categoryBrowserPagesAndFilterNarrowsTheList() {
        login();
        // videoType 1 opens the Action type: a first page of 12 titles and three entries in the
        // category menu.
        Activity screen = open(CategoryActivity.class, new Intent().putExtra("videoType", 1));
        AdapterView<?> grid = screen.findViewById(R.id.vodGridView);
        assertTrue(device.runUntil(() -> grid.getCount() == 12, 10000));
        assertEquals(3, ((ListView) screen.findViewById(R.id.category_menu_listView)).getCount());
        assertEquals("Northern Pass", ((DramaInfo) grid.getItemAtPosition(0)).getDname());
        // Lets the first page settle before selecting, so the selection below is seen as moving to
        // the page's last item.
        device.run(600);

        // Selecting the last title of the page loads the next one: Action has 16 titles.
        grid.setSelection(11);
        // Index 11 is the last of the 12 loaded; selecting it asks for the next page, which brings
        // the remaining 4 of 16.
        assertTrue(device.runUntil(() -> grid.getCount() == 16, 10000));
        assertEquals("Frontier Road 13", ((DramaInfo) grid.getItemAtPosition(15)).getDname());

        screen.findViewById(R.id.filter_ll).performClick();
        // The filter opens in a PopupWindow, found through the application's shadow instead of a
        // view id.
        assertTrue(device.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10000));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView regions = popup.getContentView().findViewById(R.id.filter_seleter2);
        ListView years = popup.getContentView().findViewById(R.id.filter_seleter3);
        assertEquals("Asia", ((FilterInfo) regions.getItemAtPosition(2)).getName());
        // Choosing the region starts a new load of the grid, narrowing it to the six Asian Action
        // titles.
        regions.performItemClick(null, 2, 0);
        // A choice made while the list loads is not taken.
        years.performItemClick(null, 8, 0);
        assertTrue(device.runUntil(() -> grid.getCount() == 6, 10000));
        device.run(300);
        assertEquals("Iron Valley\nLucky Streak\nFrontier Road 3\nFrontier Road 6\nFrontier Road 9\nFrontier Road 12\n",
                names(grid));
        // The same year choice, now made after the load finished, is taken and narrows the six
        // titles to one.
        years.performItemClick(null, 8, 0);
        assertTrue(device.runUntil(() -> grid.getCount() == 1, 10000));
        assertEquals("Frontier Road 3\n", names(grid));
        // No title of Asia is from 2023: the grid empties and the user is told.
        years.performItemClick(null, 0, 0);
        assertTrue(device.runUntil(() -> ctx.getString(R.string.vodfind_no_result).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, grid.getCount());
    }

    @Test
    public void searchFindsTitlesByKeywordAndPages() {
        login();
        Activity screen = open(SearchActivity.class, new Intent().putExtra("title", "Recommended"));
        RecyclerView keys = screen.findViewById(R.id.rvList);
        // Letter keys sit at their alphabet index, so 'R' - 'A' is position 17; this types R, O,
        // A, D, then presses 39 to search.
        type(keys, 'R' - 'A', 'O' - 'A', 'A' - 'A', 'D' - 'A', 39);
        // A command key shows its icon alone.
        assertEquals(View.GONE, keys.findViewHolderForAdapterPosition(39).itemView.findViewById(R.id.tv_char).getVisibility());
        // The typed letters are shown in lower case, and the search keyword is the same.
        assertEquals("road", text(screen, R.id.tv_searchContent));
        AdapterView<?> grid = screen.findViewById(R.id.vodGridView);
        assertTrue(device.runUntil(() -> grid.getCount() == 12, 10000));
        assertTrue(device.runUntil(() -> text(screen, R.id.tv_vodName).equals("Frontier Road 1"), 10000));
        grid.setSelection(11);
        // The last of the first 12 results is selected, which loads the second page holding the
        // thirteenth match.
        assertTrue(device.runUntil(() -> grid.getCount() == 13, 10000));
        assertEquals("Frontier Road 13", ((DramaInfo) grid.getItemAtPosition(12)).getDname());
        grid.performItemClick(null, 12, 0);
        device.run(300);
        assertTrue(device.top() instanceof VodDetailActivity);

        // A search with no match after one with matches leaves the grid empty.
        device.top().finish();
        device.run(300);
        // Position 37 clears the old keyword, then "zz" is typed and searched so no title can
        // match.
        type(keys, 37, 'Z' - 'A', 'Z' - 'A', 39);
        assertTrue(device.runUntil(() -> ctx.getString(R.string.vodfind_no_result).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, grid.getCount());
    }

    /** Clicks the keys of the search keyboard at the positions (37 clears, 39 searches). */
    private void type(RecyclerView keys, int... positions) {
        for (int key : positions) {
            // A RecyclerView holds view holders only for laid-out positions, so the key is
            // scrolled into view and a layout pass run before its holder is looked up.
            keys.scrollToPosition(key);
            device.run(50);
            keys.findViewHolderForAdapterPosition(key).itemView.performClick();
        }
    }

    @Test
    public void ratingChangesTheShownScore() {
        login();
        Activity detail = openDetail(103, "Paper Moons", 1);
        // No four-star votes yet; the score is read from the detail response.
        assertEquals("3.6", text(detail, R.id.tv_score));
        assertEquals("0(0%)", text(detail, R.id.stars_four_tv));
        detail.findViewById(R.id.stars_four).performClick();
        assertTrue(device.runUntil(() -> text(detail, R.id.tv_score).equals("4.3"), 10000));
        // One four-star vote showing as 17% means six votes in all, since 1/6 is about 16.7%; the
        // new 4.3 agrees with a four-star vote counting 8, as (5 × 3.6 + 8) / 6 ≈ 4.33.
        assertEquals("1(17%)", text(detail, R.id.stars_four_tv));
    }

    @Test
    public void favouriteOnSurvivesRestartAndOffRemovesIt() {
        login();
        Activity detail = openDetail(201, "Station Nine", 2);
        assertEquals(R.drawable.vod_detail_page_add_favorite_bg, shownImage(detail, R.id.iv_addFavorite));
        detail.findViewById(R.id.iv_addFavorite).performClick();
        // Checked with no wait, so the favourite row must be written by the time the click
        // returns.
        assertEquals(1, storedFavourites(201));
        detail.finish();
        device.run(100);

        Activity reopened = openDetail(201, "Station Nine", 2);
        // The reopened page learns its favourite state from what was stored, shown by the other
        // drawable.
        assertEquals(R.drawable.vod_detail_page_favorite_bg, shownImage(reopened, R.id.iv_addFavorite));
        reopened.findViewById(R.id.iv_addFavorite).performClick();
        assertEquals(0, storedFavourites(201));
        assertEquals(R.drawable.vod_detail_page_add_favorite_bg, shownImage(reopened, R.id.iv_addFavorite));
    }

    private static int shownImage(Activity activity, int id) {
        // Compares drawables by the resource id they were made from, which Robolectric's shadow
        // records.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The favourite rows of a drama in the database file, read as a restarted app would. */
    private int storedFavourites(int did) {
        // Opened read-only on the file itself, so the count reflects only rows written to disk.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("global.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY)) {
            return (int) android.database.DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(*) FROM DramaFavorite WHERE dramaid = ?", new String[] {String.valueOf(did)});
        }
    }

    @Test
    public void seriesOpensItsSeasonsAndMarksTheLastWatchedEpisode() {
        login();
        DramaHistory watched = new DramaHistory();
        watched.setDramaid(201);
        watched.setSeason(2);
        watched.setNum(1);
        // History marks episode 1 of season 2 as watched before the detail page opens, so the
        // season list must show that mark.
        HistoryManager.getInstance().insert(watched);
        Activity detail = openDetail(201, "Station Nine", 2);
        // The play button of a series opens its season list instead of playing.
        detail.findViewById(R.id.iv_play).performClick();
        device.run(500);
        Activity seasons = device.top();
        assertTrue(seasons instanceof SeriesSeasonActivity);
        assertEquals("Station Nine", text(seasons, R.id.tv_vodName));
        // Seasons in rows of their episodes; only episode 1 of season 2 is marked watched.
        assertEquals("1 Season\n01\n02\n03\n2 Season\n01\nWatched\n02\n", texts(seasons, R.id.seasonGridView));
    }

    /** A tab whose view is made again (as a pager does with a far tab) shows what it showed. */
    @Test
    public void homeTabsShowTheirTitlesWhenTheirViewsAreMadeAgain() {
        open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(device.runUntil(() -> device.top() instanceof NewHomeActivity
                && MyApplication.getInstance().getVodRecmdData() != null, 30000));
        Activity home = device.top();
        home.findViewById(R.id.recommendTabView).performClick();
        assertTrue(device.runUntil(() -> !texts(home, R.id.bottomFourVodView).isEmpty(), 10000));
        FragmentManager manager = ((FragmentActivity) home).getSupportFragmentManager();
        List<Fragment> tabs = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        // Only the four home tab fragments are taken; any other fragment the manager holds is left
        // alone.
        for (Fragment tab : manager.getFragments()) {
            if (tab instanceof RecommendFragment || tab instanceof MoviesFragment || tab instanceof SeriesFragment
                    || tab instanceof NewestFragment) {
                tabs.add(tab);
                shown.add(Device.texts(tab.getView()));
            }
        }
        FragmentTransaction detach = manager.beginTransaction();
        tabs.forEach(detach::detach);
        // commitNow applies the detach at once, tearing down each tab's view before the attach
        // makes a new one.
        detach.commitNow();
        FragmentTransaction attach = manager.beginTransaction();
        tabs.forEach(attach::attach);
        attach.commitNow();
        device.run(300);
        assertEquals(4, tabs.size());
        for (int i = 0; i < tabs.size(); i++) {
            // Each new view must show the same texts as before, in the order the tabs were found.
            assertEquals(shown.get(i), Device.texts(tabs.get(i).getView()));
        }
        // The fourth tab must hold real titles, not only match an empty view; the message shows
        // its texts when it fails.
        assertTrue(shown.get(3), shown.get(3).contains("Maple Street"));
    }

    /** A keyword searched while the one before it still loads shows its own results alone. */
    @Test
    public void searchShowsTheLastKeywordsResultsAlone() {
        login();
        Activity screen = open(SearchActivity.class, new Intent().putExtra("title", "Recommended"));
        AdapterView<?> grid = screen.findViewById(R.id.vodGridView);
        EventBus.getDefault().post(new SearchVodEvent("road"));
        // Posted straight after the first keyword, while "road" is still loading, so both
        // responses may arrive in either order.
        EventBus.getDefault().post(new SearchVodEvent("moon"));
        assertTrue(device.runUntil(() -> grid.getCount() > 0, 10000));
        // Waits beyond the first results so that a late "road" response would have reached the
        // grid before the check.
        device.run(500);
        assertEquals("Paper Moons\n", names(grid));
    }

    /** A type whose categories hold no title yet is told as one with none. */
    @Test
    public void typeWithEmptyCategoriesOnlySaysThereIsNoData() {
        login();
        // videoType 4 has categories but no titles in them; the screen must only show error 303 as
        // a toast.
        open(CategoryActivity.class, new Intent().putExtra("videoType", 4));
        assertTrue(device.runUntil(() -> ErrorMessages.getErrorMessage(ctx, 303).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** A drama rated for the first time shows its new score, which was hidden while it had none. */
    @Test
    public void firstRatingShowsTheScore() {
        login();
        Activity detail = openDetail(106, "Lucky Streak", 1);
        // Hidden while the drama has no score.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_score).getVisibility());
        detail.findViewById(R.id.stars_four).performClick();
        // A single four-star vote gives 8.0, so with no earlier votes a star counts two points on
        // this score.
        assertTrue(device.runUntil(() -> text(detail, R.id.tv_score).equals("8.0"), 10000));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_score).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.vodScoreView).getVisibility());
    }

    /** A season list opened without its drama shows no rows instead of crashing. */
    @Test
    public void seasonListWithoutItsDramaShowsNoRows() {
        login();
        openDetail(201, "Station Nine", 2).findViewById(R.id.iv_play).performClick();
        device.run(500);
        // Only the season list is passed on, leaving out the drama extra that the screen opened
        // from the detail page carries.
        Intent noDrama = new Intent().putParcelableArrayListExtra("series_season",
                device.top().getIntent().getParcelableArrayListExtra("series_season"));
        assertEquals("", texts(open(SeriesSeasonActivity.class, noDrama), R.id.seasonGridView));
    }
}
