/*
 * Shows a drama's episodes as one horizontal row per season, and hands a chosen episode to a
 * player screen. On every resume, loadSeriesData reads the drama and its episode list from the
 * launching intent's extras. It groups the episodes by season into episodesBySeason, sorts seasons
 * and episodes in ascending order, and then setupSeasonRows turns that map into leanback rows on a
 * single-column grid. A click on an episode goes through onEpisodeSelected to playEpisode, which
 * starts a delayed history write on a background thread and opens one of two player activities,
 * chosen by AppConfig.playerType. bindViews must run before loading, because loading writes into
 * the views it looks up.
 */
package com.lanvelor.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.VerticalGridView;

import app.util.AppConfig;
import app.util.AppInfoUtil;
import app.util.MacAddressUtil;

import app.data.HistoryManager;

import com.lanvelor.adapter.CustomRowHeaderPresenter;
import com.lanvelor.adapter.SeasonItemPresenter;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.SeriesSeasonInfo;
import com.lanvelor.model.VideoInfo;
import com.lanvelor.view.VodBackgroundImageView;
import com.fun.tv.go.south.R;
import com.velnero.play.VODplayer;
import com.velnero.play.VodPlayerVideoActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SeriesSeasonActivity extends BaseActivity {

    private VodBackgroundImageView backgroundImageView;

    private DramaInfo dramaInfo;

    private TextView titleView;

    private VerticalGridView seasonGridView;
    /**
     * Maps a season number to the episodes in that season, which are sorted by episode number once
     * loading finishes; setupSeasonRows reads it to fill each row.
     */
    private final Map<Integer, List<VideoInfo>> episodesBySeason = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_season);
        // Runs once, before the first onResume, so titleView, backgroundImageView and
        // seasonGridView are set before loadSeriesData uses them.
        bindViews();

    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("onResume onResume");
        // Because loading happens here and not in onCreate, coming back from the player rebuilds
        // every row and the grid adapter from the same extras.
        loadSeriesData();
    }

    private void loadSeriesData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, or no drama or "series_season" list below, the screen shows no rows.
        if (bundle == null) return;

        // The drama may be absent; the title and background are only set when it is present.
        dramaInfo = bundle.getParcelable("dramaInfo");
        if (dramaInfo != null) {
            titleView.setText(dramaInfo.getDname());
            backgroundImageView.loadImage(dramaInfo.getImage());
        }

        List<VideoInfo> videoList = bundle.getParcelableArrayList("series_season");


        // The episodes' images, the watched mark and playback all need the drama.
        if (videoList == null || dramaInfo == null) return;
        // Each resume reads the extras again, so the episodes of the last one are dropped first.
        episodesBySeason.clear();
        Logger.debug("videoInfo size=" + videoList.size());
        List<SeriesSeasonInfo> seasonInfos = new ArrayList<>();

        // One SeriesSeasonInfo is made per distinct season, in first-seen order; for example,
        // episodes with seasons 2, 1, 2 give the map {2:[a,c], 1:[b]} and the seasons [2, 1].
        // Every episode's image is replaced with the drama's image.
        for (VideoInfo videoInfo : videoList) {
            Logger.debug("videoInfo =" + new Gson().toJson(videoInfo));
            videoInfo.setImage(dramaInfo.getImage());
            int season = videoInfo.getSeason();

            if (episodesBySeason.containsKey(season)) {
                Objects.requireNonNull(episodesBySeason.get(season)).add(videoInfo);
            } else {
                List<VideoInfo> seasonList = new ArrayList<>();
                seasonList.add(videoInfo);
                episodesBySeason.put(season, seasonList);

                SeriesSeasonInfo seasonInfo = new SeriesSeasonInfo();
                seasonInfo.setSeason(season);
                // The label is the season number followed by the season string resource; for
                // example, season 3 gives "3" plus that text.
                seasonInfo.setSeasonName(season + getResources().getString(R.string.season));
                seasonInfos.add(seasonInfo);
            }
        }


        // With an empty episode list, no rows are built and the grid's adapter is left as it was.
        if (!seasonInfos.isEmpty()) {

            // Orders the rows by season, so the [2, 1] from the example above becomes [1, 2]
            // whatever order the extras used.
            Collections.sort(seasonInfos, (first, second) -> first.getSeason().compareTo(second.getSeason()));

            for (SeriesSeasonInfo info : seasonInfos) {
                List<VideoInfo> values = episodesBySeason.get(info.getSeason());
                // Compares episode numbers numerically and sorts the mapped list in place, so the
                // put on the next line stores the same list again.
                Collections.sort(values, (first, second) -> Integer.valueOf(first.getEpisode()).compareTo(Integer.valueOf(second.getEpisode())));
                episodesBySeason.put(info.getSeason(), values);
            }

            setupSeasonRows(seasonInfos);
        }
    }

    private void bindViews() {


        titleView = findViewById(R.id.tv_vodName);
        backgroundImageView = findViewById(R.id.vodBgView);

        // VerticalGridView for multiple rows
        seasonGridView = findViewById(R.id.seasonGridView);
        seasonGridView.setNumColumns(1);  // 设置为一列，保证每行垂直排布
        seasonGridView.setHorizontalSpacing(30);  // 水平间距
        seasonGridView.setVerticalSpacing(30);    // 垂直间距

    }

    /**
     * Each season row's presenter calls this with the clicked item; any item that is not a
     * VideoInfo is ignored.
     */
    private void onEpisodeSelected(Object item) {
        if (item instanceof VideoInfo) {
            playEpisode((VideoInfo) item);
        }
    }

    /**
     * The record is built on a new thread after a 3000 ms sleep, so it reads dramaInfo as it
     * stands then, not at click time. Any exception is caught and printed and nothing is inserted,
     * including a NumberFormatException from a non-numeric rating.
     */
    private void saveWatchHistory(VideoInfo videoInfo) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(3000);
                    if (dramaInfo == null) {
                        return;
                    }
                    DramaHistory info = new DramaHistory();
                    info.setDramaid(dramaInfo.getDid());
                    info.setDramaname(dramaInfo.getDname());
                    info.setImage(dramaInfo.getImage());
                    info.setVideotype(dramaInfo.getMtype());
                    info.setSeason(videoInfo.getSeason());
                    // An empty rating is stored as score 0; otherwise it is parsed as a float, so
                    // "7.5" becomes 7.5f.
                    if (!TextUtils.isEmpty(dramaInfo.getRtval())) {
                        float score = Float.parseFloat(dramaInfo.getRtval());
                        info.setScore(score);
                    } else {
                        info.setScore(0);
                    }
                    info.setNum(videoInfo.getEpisode());
                    info.setDate(AppInfoUtil.DATE_FORMAT.format(new Date(System.currentTimeMillis())));
                    info.setCate(dramaInfo.getCateid());
                    info.setDuration(dramaInfo.getDuration());
                    info.setDesc(dramaInfo.getDesc());
                    info.setYear(dramaInfo.getRdate());
                    info.setRtval(dramaInfo.getRtval());
                    info.setDolby(dramaInfo.getDolby());
                    info.setMtrack(dramaInfo.getMtrack());
                    info.setMsub(dramaInfo.getMsub());
                    info.setResolution(dramaInfo.getResolution());
                    HistoryManager.getInstance().insert(info);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }


    /**
     * Builds one ListRow per season in the given order, each with its own SeasonItemPresenter
     * wired to onEpisodeSelected. The rows adapter is wrapped in an ItemBridgeAdapter so the plain
     * VerticalGridView can show it.
     */
    private void setupSeasonRows(List<SeriesSeasonInfo> seasonInfos) {
        // 创建 ListRowPresenter
        final ListRowPresenter rowPresenter = new ListRowPresenter();

        // 设置自定义 Row Header Presenter
        rowPresenter.setHeaderPresenter(new CustomRowHeaderPresenter()); // 使用自定义的 Presenter 来渲染 Row Header

        // 设置 PresenterSelector
        PresenterSelector selector = new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                // 根据 item 类型返回对应的 Presenter
                if (item instanceof Row) {
                    return rowPresenter;  // 返回 ListRowPresenter
                }
                // Only ListRows are added to the adapter below, so the row branch above is the one
                // used for them.
                return null;
            }
        };

        // 创建 ArrayObjectAdapter
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(selector);

        for (SeriesSeasonInfo seasonInfo : seasonInfos) {
            // 每季数据的横向列表
            SeasonItemPresenter seasonItemPresenter = new SeasonItemPresenter(dramaInfo);  // 使用自定义的 SeasonItemPresenter
            seasonItemPresenter.setListener(this::onEpisodeSelected);  // 设置监听器

            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(seasonItemPresenter);

            // 动态填充每季的数据
            List<VideoInfo> values = episodesBySeason.get(seasonInfo.getSeason());
            // Every season in the list was added as a key in loadSeriesData, so the lookup finds a
            // list.
            for (VideoInfo videoInfo : Objects.requireNonNull(values)) {
                listRowAdapter.add(videoInfo);  // 添加每一集信息
            }

            // 创建每季的 HeaderItem
            HeaderItem headerItem = new HeaderItem(1, seasonInfo.getSeasonName());  // 使用 SeasonInfo 的数据来创建 HeaderItem
            // Every header and row is given id 1, so rows are told apart only by their position in
            // rowsAdapter.
            ListRow listRow = new ListRow(1, headerItem, listRowAdapter);
            rowsAdapter.add(listRow);  // 将每季的 ListRow 添加到 rowsAdapter 中
        }

        // 将 rowsAdapter 包装到 ItemBridgeAdapter 中
        ItemBridgeAdapter finalAdapter = new ItemBridgeAdapter(rowsAdapter);
        seasonGridView.setAdapter(finalAdapter);  // 设置 VerticalGridView 的 Adapter
    }

    private void playEpisode(VideoInfo videoInfo) {
        try {
            // 获取视频信息
            String videoUrl = videoInfo.getP2purl();
            int season = videoInfo.getSeason();
            int episode = videoInfo.getEpisode();

            // 如果视频 URL 为空，提示没有数据
            if (TextUtils.isEmpty(videoUrl)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
                return; // 如果没有视频数据，直接返回
            }

            // The history thread starts before the intent is built, so the record is still written
            // if the launch below fails.
            saveWatchHistory(videoInfo);

            // 准备跳转到视频播放界面
            Intent intent = new Intent();

            int scheme = AppConfig.playerType;

            // Player type 17 passes the parcelable drama and episode. Setting mtype to 2 here
            // changes the same dramaInfo that the history thread reads after its 3 s sleep, so
            // that record will generally store video type 2.
            if (scheme == 17) {
                intent.setClass(SeriesSeasonActivity.this, VodPlayerActivity.class);
                dramaInfo.setMtype(2);
                intent.putExtra("dramaInfo", dramaInfo);
                intent.putExtra("videoInfo", videoInfo);
            } else if (scheme == 20) {
                // Player type 20 passes the fields one by one as plain extras, with ids and
                // numbers turned into strings. Any type other than 17 or 20 leaves the intent with
                // no class set before startActivity is called.
                intent.setClass(SeriesSeasonActivity.this, VodPlayerVideoActivity.class);
                intent.putExtra("id", String.valueOf(videoInfo.getVideoid()));
                intent.putExtra("type", String.valueOf(2));
                intent.putExtra("num", String.valueOf(videoInfo.getEpisode()));
                intent.putExtra("collect", 0);
                intent.putExtra("movietype", 2);
                intent.putExtra("video_url", videoInfo.getP2purl());
                intent.putExtra("name", dramaInfo.getDname());
                intent.putExtra("sub", videoInfo.getSubtitle());
                intent.putExtra("duration", dramaInfo.getDuration());
                intent.putExtra("year", dramaInfo.getRdate());
                intent.putExtra("cate", dramaInfo.getCateid());
                intent.putExtra("description", dramaInfo.getDesc());
                intent.putExtra("season", season);
                intent.putExtra("episode", episode);
                intent.putExtra("adviceUrl", AppConfig.adviceUrl);
                intent.putExtra("mac", MacAddressUtil.getEth0Mac());
                intent.putExtra("appname", getResources().getString(R.string.app_name));
                intent.putExtra("version", 20240307);
                intent.putExtra("programId", dramaInfo.getDid());
                intent.putExtra("boxModel", Build.MODEL);
                VODplayer.initVodListStatus(2, videoInfo.getVideoid());


            }

            startActivity(intent);
        } catch (Exception e) {
            // Any exception from building or starting the player intent is only logged at info
            // level, and the user stays on this screen.
            Logger.info(e.toString());
        }
    }
}
