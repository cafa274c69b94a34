package com.lanvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.GridView;
import android.widget.TextView;

import com.dravano.controller.MediaPlayer;
import com.fun.tv.go.south.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanvelor.activity.FavoriteVodActivity;
import com.lanvelor.activity.VodDetailActivity;
import com.lanvelor.activity.VodPlayHistoryActivity;
import com.lanvelor.activity.VodPlayerActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.DramaFavorite;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.DramaInfo;
import com.velnero.play.VodPlayerVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import app.data.FavoriteDatabase;
import app.data.HistoryManager;
import app.util.AppConfig;
import app.util.AppInfoUtil;
import backend.BackendServer;

/** VOD playback with either player, the play history and the favourite VOD screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VodPlayTest {
    /** "Harbor Lights", a movie of the stand-in's catalogue. */
    private static final int MOVIE = 101;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private Device device;

    @Before
    public void setUp() throws Exception {
        backend = Device.startBackend();
        Device.storeValidAccount(backend);
        ErrorMessages.currentAddress = "127.0.0.1";
        // Login must return ret_code 0 before any screen asks the backend for data; the address
        // set just above sends the app's requests to the local server.
        assertEquals(0, MyApplication.getInstance().getVideoApi().login().getRet_code());
        // Entries stay in the stores from test to test, so they are emptied here and each test
        // sees only what it inserts.
        for (DramaHistory history : HistoryManager.getInstance().getAll()) {
            HistoryManager.getInstance().remove(history.getDramaid());
        }
        for (DramaFavorite favorite : FavoriteDatabase.getInstance().getAll()) {
            FavoriteDatabase.getInstance().delete(favorite.getDramaid());
        }
        device = new Device();
    }

    @After
    public void tearDown() {
        // Only the backend is stopped; activities a test leaves open stay, and the event bus reset
        // in the next Device keeps them from taking that test's events.
        backend.stop();
    }

    @Test
    public void selector17PlaysMovieInExoPlayerAndWritesHistory() {
        Activity player = playMovie(17);

        assertTrue(player instanceof VodPlayerActivity);
        Player exo = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        assertEquals(movieUrl(), exo.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(exo.getPlayWhenReady());
        // The detail page writes the history entry some time after playback starts, so this polls
        // instead of checking at once.
        assertTrue(device.runUntil(() -> HistoryManager.getInstance().query(MOVIE) != null, 10000));
    }

    @Test
    public void selector20PlaysMovieThroughMediaPlayerAndWritesHistory() throws Exception {
        Activity player = playMovie(20);

        assertTrue(player instanceof VodPlayerVideoActivity);
        MediaPlayer mediaPlayer = (MediaPlayer) field(player, "mediaPlayer");
        // The URL reached the player unchanged from the detail page's intent through the
        // activity's setDataSource call.
        assertEquals(movieUrl(), field(mediaPlayer, "dataSource"));
        assertTrue(device.runUntil(mediaPlayer::isPlaying, 10000));
        assertTrue(device.runUntil(() -> HistoryManager.getInstance().query(MOVIE) != null, 10000));
    }

    /** The player keeps the position reached in the history, and the next play starts there. */
    @Test
    public void selector20ResumesAtSavedPositionAndKeepsTheNewOne() throws Exception {
        DramaHistory history = new DramaHistory();
        history.setDramaid(MOVIE);
        history.setSeek(600000);
        HistoryManager.getInstance().insert(history);

        Activity player = playMovie(20);
        MediaPlayer mediaPlayer = (MediaPlayer) field(player, "mediaPlayer");
        // 600000 ms is the saved position; the prepared listener seeks to play_time once playback
        // runs, so reaching it shows the history value arrived as that extra.
        assertTrue(device.runUntil(() -> mediaPlayer.getCurrentPosition() >= 600000, 10000));
        // The detail page writes its history entry 3 s after the start; leaving later keeps the position.
        device.run(3500);
        // Back finishes the player; the run lets Device destroy it, and onDestroy writes the
        // current position, at least 600000, into the entry.
        player.onBackPressed();
        device.run(300);
        assertTrue(HistoryManager.getInstance().query(MOVIE).getSeek() >= 600000);
    }

    @Test
    public void historyGroupsByDayAndRemovalDeletesEntry() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A fixed old date, yesterday and today give one entry to each of the more, yesterday and
        // today tabs, and all three to the all tab.
        addHistory(103, "Paper Moons", "2020-01-01 10:00:00");
        addHistory(102, "Northern Pass", AppInfoUtil.DATE_FORMAT.format(yesterday.getTime()));
        addHistory(101, "Harbor Lights", AppInfoUtil.DATE_FORMAT.format(new Date()));
        Activity screen = device.open(new Intent(ctx, VodPlayHistoryActivity.class));
        GridView grid = screen.findViewById(R.id.vodGridView);
        assertTrue(device.runUntil(() -> grid.getCount() == 3, 10000));

        assertEquals("1 Harbor Lights", tab(screen, R.id.today_tv, grid));
        assertEquals("1 Northern Pass", tab(screen, R.id.yesterday_tv, grid));
        assertEquals("1 Paper Moons", tab(screen, R.id.more_tv, grid));
        assertEquals("3 Harbor Lights", tab(screen, R.id.all_tv, grid));

        // The all tab was clicked last, and its first item is 101 here, so 101 is the entry
        // deleted while 102 stays.
        removeFirst(grid);
        assertTrue(device.runUntil(() -> grid.getCount() == 2, 10000));
        assertNull(HistoryManager.getInstance().query(101));
        assertNotNull(HistoryManager.getInstance().query(102));
    }

    @Test
    public void favouritesListByTypeAndRemovalDeletesEntry() {
        // Types 4, 2 and 1 land in the anime, series and movies tabs, one title each, as the
        // assertions below expect.
        addFavorite(301, "Star Friends", 4);
        addFavorite(201, "Station Nine", 2);
        addFavorite(101, "Harbor Lights", 1);
        Activity screen = device.open(new Intent(ctx, FavoriteVodActivity.class));
        GridView grid = screen.findViewById(R.id.vodGridView);
        assertTrue(device.runUntil(() -> grid.getCount() == 3, 10000));

        assertEquals("1 Harbor Lights", tab(screen, R.id.movies_tv, grid));
        assertEquals("1 Station Nine", tab(screen, R.id.series_tv, grid));
        assertEquals("1 Star Friends", tab(screen, R.id.anime_tv, grid));

        // The anime tab is the last one clicked, so its only item, 301, is the one removed.
        removeFirst(grid);
        assertTrue(device.runUntil(() -> FavoriteDatabase.getInstance().getAll().size() == 2, 10000));
        assertNull(FavoriteDatabase.getInstance().query(301));
    }

    /** Opens the movie's detail page like a tile click, waits for its videos and presses Play. */
    private Activity playMovie(int selector) {
        // The static selector decides which player activity Play opens, so each playback test sets
        // its own.
        AppConfig.playerType = selector;
        DramaInfo movie = new DramaInfo();
        movie.setDid(MOVIE);
        movie.setMtype(1);
        movie.setDname("Harbor Lights");
        Activity detail = device.open(new Intent(ctx, VodDetailActivity.class).putExtra("dramaInfo", movie));
        // The cast text shows only once the detail data has loaded, so Play then has a video to
        // start.
        assertTrue(device.runUntil(() -> Device.texts(detail.getWindow().getDecorView()).contains("Ana Reyes"), 10000));
        detail.findViewById(R.id.iv_play).performClick();
        // The run lets Device open the activity that Play asked for, so top() returns the player.
        device.run(300);
        return device.top();
    }

    /** The URL the stand-in gives the movie's one video (videoid = did * 1000 + 101). */
    private String movieUrl() {
        // For MOVIE 101 the video id is 101 * 1000 + 101 = 101101, which the string join of 101
        // and "101" gives: ".../stream/vod-101101.ts".
        return backend.baseUrl() + "/stream/vod-" + MOVIE + "101.ts";
    }

    /** Clicks a tab like a user; returns how many covers the grid then shows and the title in the info panel. */
    private String tab(Activity screen, int id, GridView grid) {
        screen.findViewById(id).performClick();
        device.run(200);
        // Read after the 200 ms run, so the tab's filtering and the info panel update have taken
        // place.
        return grid.getCount() + " " + ((TextView) screen.findViewById(R.id.tv_vodName)).getText();
    }

    /** Long-presses the grid's first item and confirms. */
    private void removeFirst(GridView grid) {
        // The listener is called directly at position 0; the grid must have a laid-out first
        // child, and the dialog must show within the 100 ms run, or Device.dialog() is null.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        device.run(100);
        Device.dialog().findViewById(R.id.btn_sure).performClick();
    }

    private static void addHistory(int did, String name, String date) {
        DramaHistory history = new DramaHistory();
        history.setDramaid(did);
        history.setDramaname(name);
        history.setDate(date);
        HistoryManager.getInstance().insert(history);
    }

    private static void addFavorite(int did, String name, int type) {
        DramaFavorite favorite = new DramaFavorite();
        favorite.setDramaid(did);
        favorite.setDramaname(name);
        favorite.setVideotype(type);
        FavoriteDatabase.getInstance().insert(favorite);
    }

    /**
     * getDeclaredField searches only the object's own class, which holds mediaPlayer, dataSource
     * and eventHandler here.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A seek asked while the held-back first one still waits replaces it, and a seek reports its end. */
    @Test
    public void selector20SeeksWhereLastAskedAndReportsIt() throws Exception {
        // From the saved position the first seek, to 600000, is held back; the seek to 60000
        // replaces it, so one seek completes within 2.5 s and the position stays below 600000.
        MediaPlayer mediaPlayer = playFromSavedPosition();
        int[] seeks = {0};
        mediaPlayer.setOnSeekCompleteListener(mp -> seeks[0]++);
        mediaPlayer.seekTo(60000);
        device.run(2500);
        assertEquals(1, seeks[0]);
        assertTrue(mediaPlayer.getCurrentPosition() < 600000);
    }

    /** Leaving before the held-back first seek has run leaves no seek retrying. */
    @Test
    public void selector20LeftBeforeItsSeekLeavesNoSeekPending() throws Exception {
        MediaPlayer mediaPlayer = playFromSavedPosition();
        device.top().onBackPressed();
        device.run(300);
        // A REAL_SEEK message still queued would be the held-back seek retrying after the player
        // was released in onDestroy.
        assertFalse(((Handler) field(mediaPlayer, "eventHandler")).hasMessages(MediaPlayer.REAL_SEEK));
    }

    /** A stream the server does not have closes the player instead of leaving it waiting. */
    @Test
    public void selector20ClosesWhenItsStreamCannotOpen() {
        // Only video_url is given, so onDestroy looks up history id 0, which the emptied store
        // does not hold.
        Activity player = device.open(new Intent(ctx, VodPlayerVideoActivity.class)
                .putExtra("video_url", backend.baseUrl() + "/gone.ts"));
        assertTrue(device.runUntil(player::isFinishing, 10000));
    }

    /** Plays the movie that has a saved position; returns its player once it plays. */
    private MediaPlayer playFromSavedPosition() throws Exception {
        DramaHistory history = new DramaHistory();
        history.setDramaid(MOVIE);
        history.setSeek(600000);
        HistoryManager.getInstance().insert(history);
        MediaPlayer mediaPlayer = (MediaPlayer) field(playMovie(20), "mediaPlayer");
        // Waiting for playback leaves the held-back seek pending when the caller acts.
        assertTrue(device.runUntil(mediaPlayer::isPlaying, 10000));
        return mediaPlayer;
    }
}
