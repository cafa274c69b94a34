/*
 * Shows the detail screen for one drama that arrives in the intent as the "dramaInfo" parcelable.
 * Its detail, recommendations, score and star breakdown are fetched from the video API on an io
 * thread and drawn on the main thread. The favorite button toggles a FavoriteDatabase row keyed by
 * the drama id, and the four star icons submit a rating whose result redraws the score and is
 * posted on EventBus. Play works only after the detail response has filled videoList: type 2 opens
 * the season list, and other types play the first video and store a history entry three seconds
 * later. onNewIntent reloads the screen for a new drama, and a DramaViewEvent starts a view
 * request that is retried on failure.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.FavoriteDatabase;
import app.data.HistoryManager;
import app.event.DramaViewEvent;
import app.util.AppConfig;
import app.util.AppInfoUtil;
import app.util.DramaFavoriteConverter;
import app.util.MacAddressUtil;

import com.lanvelor.adapter.VodDetailPageRecommendListAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.DramaFavorite;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.DramaRating;
import com.lanvelor.model.DramaRatingResp;
import com.lanvelor.model.DramaVideoResp;
import com.lanvelor.model.Stars;
import com.lanvelor.model.VideoInfo;
import com.lanvelor.model.VodDramaRecmdResp;
import com.lanvelor.model.VodDramaViewResp;
import com.lanvelor.view.CenterTvRecyclerView;
import com.lanvelor.view.VodBackgroundImageView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fun.tv.go.south.R;
import com.velnero.play.VODplayer;
import com.velnero.play.VodPlayerVideoActivity;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick handles the play button, the favorite button and the four star icons, which
 * bindViews registers with this activity as their listener.
 */
public class VodDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameView;
    private TextView durationView;
    private TextView classifyView;
    private TextView yearView;
    private TextView introView;
    private TextView actorView;
    private TextView directorView;
    private LinearLayout scoreStarsLayout;
    private VodBackgroundImageView backgroundView;
    private ImageView playButton;
    private ImageView favoriteButton;
    private ImageView starFourIcon;
    private ImageView starThreeIcon;
    private ImageView starTwoIcon;
    private ImageView starOneIcon;
    private TextView starFourText;
    private TextView starThreeText;
    private TextView starTwoText;
    private TextView starOneText;
    private TextView scoreView;
    private TextView actorTitleView;
    private TextView directorTitleView;
    private TextView scoreTitleView;

    private CenterTvRecyclerView recommendList;
    private LinearLayoutManager layoutManager;
    private VodDetailPageRecommendListAdapter recommendAdapter;

    /**
     * Kept so that loadDetail can cancel an older detail request and onDestroy can stop callbacks
     * that would touch views after the screen is gone.
     */
    private Disposable detailSubscription;
    private Disposable ratingSubscription;

    /**
     * Set from the intent extras, then changed by onDetailLoaded (category, description, duration,
     * release date) and by playVideo (mtype). Favorites, history and the player intents read the
     * changed values.
     */
    private DramaInfo dramaInfo;
    /**
     * Non-null exactly when the current drama is stored as a favorite; toggleFavorite and
     * updateFavoriteIcon use it as the favorite state.
     */
    private DramaFavorite dramaFavorite;
    /**
     * Stays null until a successful detail response arrives, so play clicks before then do
     * nothing.
     */
    private List<VideoInfo> videoList;
    /**
     * Incremented by every retryViewLoad call and not reset anywhere here, so it counts view
     * requests over the whole life of this activity.
     */
    private int retryCount = 0;

    /**
     * Flips the favorite state. A new DramaFavorite is built from dramaInfo and inserted, or the
     * stored row for this drama id is deleted, and the icon and toast are switched to match.
     */
    private void toggleFavorite() {
        if (dramaInfo == null) {
            return;
        }
        if (dramaFavorite == null) {
            dramaFavorite = DramaFavoriteConverter.toFavorite(dramaInfo);
            // cateid gets the fixed value 1, while cate takes the category that onDetailLoaded
            // copied into dramaInfo.
            dramaFavorite.setCateid(1);
            dramaFavorite.setCate(dramaInfo.getCateid());
            dramaFavorite.setDesc(dramaInfo.getDesc());
            dramaFavorite.setYear(dramaInfo.getRdate());
            dramaFavorite.setDuration(dramaInfo.getDuration());
            // The stamp uses a 24-hour year-month-day hour:minute:second pattern in the device
            // locale, so the stored text follows that locale's digits.
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            dramaFavorite.setDate(currentTime);
            FavoriteDatabase.getInstance().insert(dramaFavorite);
            favoriteButton.setImageResource(R.drawable.vod_detail_page_favorite_bg);
            Toast.makeText(getApplicationContext(), R.string.video_add_favorite, Toast.LENGTH_LONG).show();
        } else {
            // The field is cleared before the row is deleted, so the next toggle takes the insert
            // branch.
            dramaFavorite = null;
            FavoriteDatabase.getInstance().delete(dramaInfo.getDid());
            favoriteButton.setImageResource(R.drawable.vod_detail_page_add_favorite_bg);
            Toast.makeText(getApplicationContext(), R.string.video_cancel_favorite, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Queries the database by drama id on the calling thread and stores the result, so the icon
     * and dramaFavorite both match what is stored.
     */
    private void updateFavoriteIcon() {
        dramaFavorite = FavoriteDatabase.getInstance().query(dramaInfo.getDid());
        if (dramaFavorite == null) {
            favoriteButton.setImageResource(R.drawable.vod_detail_page_add_favorite_bg);
        } else {
            favoriteButton.setImageResource(R.drawable.vod_detail_page_favorite_bg);
        }
    }

    /**
     * Shows the loading view and starts the detail request. fetchDetail runs on an io thread and
     * onDetailLoaded runs on the main thread, which also hides the loading view.
     */
    private void loadDetail() {
        showLoading();
        Logger.debug("Mtype=" + dramaInfo.getMtype() + ",Did=" + dramaInfo.getDid());
        // A request still pending for the drama shown before is dropped.
        if (detailSubscription != null) {
            detailSubscription.dispose();
        }
        // Errors are sent to onDetailLoaded as a null response, so a failed request ends in the
        // same no-data toast as an empty one.
        detailSubscription = Observable.create(this::fetchDetail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDetailLoaded, error -> onDetailLoaded(null));
    }

    /**
     * Reads the drama from the launching intent. It needs bindViews to have run, because it writes
     * to nameView and backgroundView straight away.
     */
    private void readDramaFromExtras() {
        dramaInfo = getIntent().getParcelableExtra("dramaInfo");
        // Without a drama there is nothing to show, so the screen closes.
        if (dramaInfo == null) {
            finish();
            return;
        }
        Logger.info("dramaInfo=" + dramaInfo.getDname());
        nameView.setText(dramaInfo.getDname());
        backgroundView.loadImage(dramaInfo.getImage());
        loadDetail();
        updateFavoriteIcon();
    }

    /**
     * Same steps as readDramaFromExtras, but it reads the intent passed to onNewIntent, since
     * getIntent() keeps returning the original intent unless setIntent is called.
     */
    private void applyIntentDrama(Intent intent) {
        dramaInfo = intent.getParcelableExtra("dramaInfo");
        if (dramaInfo == null) {
            finish();
            return;
        }
        Logger.info("dramaInfo=" + dramaInfo.getDname());
        nameView.setText(dramaInfo.getDname());
        backgroundView.loadImage(dramaInfo.getImage());
        loadDetail();
        updateFavoriteIcon();
    }

    /**
     * Sets up the horizontal recommendation row. Its adapter starts empty and is filled by
     * showRecommendList once the detail response arrives.
     */
    private void initRecommendList() {
        recommendList = findViewById(R.id.rvRecommendList);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recommendList.setLayoutManager(layoutManager);
        recommendList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // Only the right edge gets an offset, so cards are spaced by this dimension and
                // the first card lies flush with the start of the list.
                outRect.right = (int) getResources().getDimension(R.dimen._15px_in720p);
            }
        });
        recommendAdapter = new VodDetailPageRecommendListAdapter(context);
        recommendList.setAdapter(recommendAdapter);
        recommendAdapter.setOnItemClickListener(this::onRecommendClicked);
    }

    /**
     * Looks up every view from activity_film_detail and wires click handling. The star text views
     * only display counts, so only their icons get listeners.
     */
    private void bindViews() {
        nameView = findViewById(R.id.tv_vodName);
        durationView = findViewById(R.id.tv_vodDuration);
        classifyView = findViewById(R.id.tv_vodClassify);
        yearView = findViewById(R.id.tv_vodYear);
        introView = findViewById(R.id.tv_vodIntroduction);
        actorView = findViewById(R.id.tv_actor);
        directorView = findViewById(R.id.tv_director);
        scoreStarsLayout = findViewById(R.id.vodScoreView);
        backgroundView = findViewById(R.id.vodBgView);
        playButton = findViewById(R.id.iv_play);
        favoriteButton = findViewById(R.id.iv_addFavorite);
        starFourIcon = findViewById(R.id.stars_four);
        starThreeIcon = findViewById(R.id.stars_three);
        starTwoIcon = findViewById(R.id.stars_two);
        starOneIcon = findViewById(R.id.stars_one);
        starFourText = findViewById(R.id.stars_four_tv);
        starThreeText = findViewById(R.id.stars_three_tv);
        starTwoText = findViewById(R.id.stars_two_tv);
        starOneText = findViewById(R.id.stars_one_tv);
        scoreView = findViewById(R.id.tv_score);
        actorTitleView = findViewById(R.id.tv_actorTitle);
        directorTitleView = findViewById(R.id.tv_directorTitle);
        scoreTitleView = findViewById(R.id.tv_scoreTitle);
        initRecommendList();
        playButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        starFourIcon.setOnClickListener(this);
        starThreeIcon.setOnClickListener(this);
        starTwoIcon.setOnClickListener(this);
        starOneIcon.setOnClickListener(this);
    }

    /**
     * Runs on the io thread. With RxJava 2's create emitter, a null API result passed to onNext
     * becomes an error, so it reaches onDetailLoaded as null.
     */
    private void fetchDetail(ObservableEmitter<VodDramaRecmdResp> emitter) {
        emitter.onNext(MyApplication.getInstance().getVideoApi().getDramaDetail(dramaInfo.getMtype(), dramaInfo.getDid()));
        emitter.onComplete();
    }

    /**
     * Fills the screen from a detail response. A null response or null data shows a no-data toast,
     * and a non-zero ret_code is posted on EventBus as an Integer for other subscribers.
     */
    private void onDetailLoaded(VodDramaRecmdResp resp) {
        hideLoading();
        if (resp == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
            return;
        }
        if (resp.getRet_code() != 0) {
            EventBus.getDefault().post(resp.getRet_code());
            return;
        }
        Logger.debug("vodDramaInfo =" + new Gson().toJson(resp));
        DramaVideoResp data = resp.getData();
        if (data == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
            return;
        }
        // Recommendations are shown before the field checks below, so they appear even when the
        // text fields are empty.
        showRecommendList(data);
        videoList = data.getDrama_info();
        // The response values are copied into dramaInfo so that later favorites, history entries
        // and player extras carry the detail data rather than the launch extras.
        dramaInfo.setCateid(data.getCatename());
        dramaInfo.setDesc(data.getDesc());
        dramaInfo.setDuration(data.getDuration());
        dramaInfo.setRdate(data.getRdate());
        if (TextUtils.isEmpty(data.getDesc())) {
            introView.setVisibility(View.GONE);
        } else {
            introView.setVisibility(View.VISIBLE);
            introView.setText(data.getDesc());
        }
        // Year, classify, director and actors are switched visible again when present, so a reused
        // screen can show them after an earlier empty response.
        if (!TextUtils.isEmpty(data.getRdate())) {
            yearView.setVisibility(View.VISIBLE);
            yearView.setText(data.getRdate());
        } else {
            yearView.setVisibility(View.GONE);
        }
        // Duration has no hide branch: an empty value leaves the view with its layout default or
        // the text from an earlier response.
        if (!TextUtils.isEmpty(data.getDuration())) {
            durationView.setText(data.getDuration());
        }
        String director = data.getDirector();
        if (!TextUtils.isEmpty(director)) {
            directorTitleView.setVisibility(View.VISIBLE);
            directorView.setVisibility(View.VISIBLE);
            directorView.setText(director);
        } else {
            directorTitleView.setVisibility(View.GONE);
            directorView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getCatename())) {
            classifyView.setVisibility(View.VISIBLE);
            classifyView.setText(data.getCatename());
        } else {
            classifyView.setVisibility(View.GONE);
        }
        String actors = data.getActors();
        if (!TextUtils.isEmpty(actors)) {
            actorTitleView.setVisibility(View.VISIBLE);
            actorView.setVisibility(View.VISIBLE);
            actorView.setText(actors);
        } else {
            actorTitleView.setVisibility(View.GONE);
            actorView.setVisibility(View.GONE);
        }
        showScore(data.getRtval());
        showStars(data.getStars());
    }

    /**
     * Opens the tapped recommendation through DramaFavoriteConverter.openDrama, passing the
     * drama's own mtype.
     */
    private void onRecommendClicked(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        DramaInfo recommend = recommendAdapter.getData().get(position);
        DramaFavoriteConverter.openDrama(context, recommend, "", recommend.getMtype());
    }

    /**
     * Called once and then at most twice more, the rating API is hit at most three times in all;
     * the loop stops at the first response with ret_code 0.
     */
    private void fetchRating(int rating, ObservableEmitter<DramaRatingResp> emitter) {
        DramaRatingResp resp = MyApplication.getInstance().getVideoApi().rateDrama(dramaInfo.getMtype(), dramaInfo.getDid(), rating);
        // A failed rating request is sent again up to two more times, here on the io thread
        if (resp == null || resp.getRet_code() != 0) {
            resp = MyApplication.getInstance().getVideoApi().rateDrama(dramaInfo.getMtype(), dramaInfo.getDid(), rating);
        }
        if (resp == null || resp.getRet_code() != 0) {
            resp = MyApplication.getInstance().getVideoApi().rateDrama(dramaInfo.getMtype(), dramaInfo.getDid(), rating);
        }
        // The last response is emitted even if it is still a failure, and a null one becomes an
        // error, which onRatingLoaded receives as null.
        emitter.onNext(resp);
        emitter.onComplete();
    }

    /**
     * A null response only hides the loading view. A non-zero ret_code is posted as an Integer,
     * and missing data posts 303. On success the score and stars are redrawn, and the DramaRating
     * is posted.
     */
    private void onRatingLoaded(int rating, DramaRatingResp resp) {
        hideLoading();
        if (resp == null) {
            return;
        }
        if (resp.getRet_code() != 0) {
            EventBus.getDefault().post(resp.getRet_code());
            return;
        }
        DramaRating data = resp.getData();
        if (data == null) {
            EventBus.getDefault().post(303);
            return;
        }
        // The drama id is put into the rating before it is posted, so EventBus subscribers can
        // tell which drama was rated.
        data.setDramaid(dramaInfo.getDid());
        showScore(data.getRatingval());
        showStars(data.getStars());
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.reviews_success), Toast.LENGTH_LONG).show();
        EventBus.getDefault().post(data);
    }

    /**
     * Runs on the io thread; as in fetchDetail, a null result arrives at onViewLoaded as null
     * through the error path.
     */
    private void fetchDramaView(ObservableEmitter<VodDramaViewResp> emitter) {
        emitter.onNext(MyApplication.getInstance().getVideoApi().getDramaView(dramaInfo.getMtype(), dramaInfo.getDid()));
        emitter.onComplete();
    }

    /**
     * Retries while the response is missing or has a non-zero ret_code. Example: one event makes
     * retryViewLoad raise retryCount to 1; failures then call it at 2, 3 and 4, and at 4 this
     * check stops, giving four requests at most.
     */
    private void onViewLoaded(VodDramaViewResp resp) {
        if (retryCount >= 4) {
            return;
        }
        if (resp != null && resp.getRet_code() == 0) {
            return;
        }
        retryViewLoad();
    }

    /**
     * Shows the loading view and sends rating (1 to 4 from onClick) for the current drama. The
     * rating API calls run on an io thread and the result is handled on the main thread.
     */
    private void submitRating(int rating) {
        if (dramaInfo == null) {
            return;
        }
        showLoading();
        ratingSubscription = Observable.<DramaRatingResp>create(emitter -> fetchRating(rating, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> onRatingLoaded(rating, resp), error -> onRatingLoaded(rating, null));
    }

    /**
     * Saves a history entry on a plain background thread after a three-second wait, reading
     * dramaInfo as it is when the wait ends.
     */
    private void saveHistoryDelayed(VideoInfo videoInfo) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                    if (dramaInfo == null) {
                        return;
                    }
                    DramaHistory dramaHistory = new DramaHistory();
                    dramaHistory.setDramaid(dramaInfo.getDid());
                    dramaHistory.setDramaname(dramaInfo.getDname());
                    dramaHistory.setImage(dramaInfo.getImage());
                    dramaHistory.setVideotype(dramaInfo.getMtype());
                    dramaHistory.setSeason(videoInfo.getSeason());
                    // An empty rtval is stored as score 0. Otherwise the text is parsed as a
                    // float, so "7.5" becomes 7.5.
                    if (!TextUtils.isEmpty(dramaInfo.getRtval())) {
                        dramaHistory.setScore(Float.parseFloat(dramaInfo.getRtval()));
                    } else {
                        dramaHistory.setScore(0);
                    }
                    dramaHistory.setNum(videoInfo.getEpisode());
                    dramaHistory.setDate(AppInfoUtil.DATE_FORMAT.format(new Date(System.currentTimeMillis())));
                    dramaHistory.setCate(dramaInfo.getCateid());
                    dramaHistory.setDuration(dramaInfo.getDuration());
                    dramaHistory.setDesc(dramaInfo.getDesc());
                    dramaHistory.setYear(dramaInfo.getRdate());
                    dramaHistory.setRtval(dramaInfo.getRtval());
                    dramaHistory.setDolby(dramaInfo.getDolby());
                    dramaHistory.setMtrack(dramaInfo.getMtrack());
                    dramaHistory.setMsub(dramaInfo.getMsub());
                    dramaHistory.setResolution(dramaInfo.getResolution());
                    HistoryManager.getInstance().insert(dramaHistory);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Shows the list only when the response has at least one recommendation. Otherwise the list's
     * visibility is left as it was.
     */
    private void showRecommendList(DramaVideoResp data) {
        if (data.getDrama_recmd_info() == null || data.getDrama_recmd_info().getDrama_list() == null || data.getDrama_recmd_info().getDrama_list().isEmpty()) {
            return;
        }
        recommendList.setVisibility(View.VISIBLE);
        List<DramaInfo> recommendations = data.getDrama_recmd_info().getDrama_list();
        recommendAdapter.setNewData(recommendations);
    }

    /**
     * Shows each star level's count with its share of the total. A null Stars hides the block but
     * keeps its space, since it is set to INVISIBLE.
     */
    @SuppressLint("SetTextI18n")
    private void showStars(Stars stars) {
        if (stars == null) {
            findViewById(R.id.reviewsStatusView).setVisibility(View.INVISIBLE);
            return;
        }
        findViewById(R.id.reviewsStatusView).setVisibility(View.VISIBLE);
        double oneStar = stars.getStars1();
        double twoStar = stars.getStars2();
        double threeStar = stars.getStars3();
        double fourStar = stars.getStars4();
        double total = oneStar + twoStar + threeStar + fourStar;
        // With no votes, dividing would give NaN, so each level shows its bare count (cast to int)
        // with no percentage.
        if (total == 0) {
            starOneText.setText(String.valueOf((int) oneStar));
            starTwoText.setText(String.valueOf((int) twoStar));
            starThreeText.setText(String.valueOf((int) threeStar));
            starFourText.setText(String.valueOf((int) fourStar));
            return;
        }
        // Adding 0.5 before the int cast rounds half up. Example: counts 3, 1, 0, 0 give a total
        // of 4 and show 75%, 25%, 0%, 0%. Counts 1, 1, 1, 0 give 33% each, so the shares need not
        // add up to 100.
        String oneRate = (int) (oneStar * 100 / total + 0.5) + "%";
        String twoRate = (int) (twoStar * 100 / total + 0.5) + "%";
        String threeRate = (int) (threeStar * 100 / total + 0.5) + "%";
        String fourRate = (int) (fourStar * 100 / total + 0.5) + "%";
        starOneText.setText(stars.getStars1() + "(" + oneRate + ")");
        starTwoText.setText(stars.getStars2() + "(" + twoRate + ")");
        starThreeText.setText(stars.getStars3() + "(" + threeRate + ")");
        starFourText.setText(stars.getStars4() + "(" + fourRate + ")");
    }

    /**
     * Shows the numeric score and a row of four stars. Empty or non-positive scores hide the row
     * and keep the title and value in place as INVISIBLE.
     */
    @SuppressLint("SetTextI18n")
    private void showScore(String rating) {
        if (TextUtils.isEmpty(rating) || Float.parseFloat(rating) <= 0) {
            scoreStarsLayout.setVisibility(View.GONE);
            scoreTitleView.setVisibility(View.INVISIBLE);
            scoreView.setVisibility(View.INVISIBLE);
            return;
        }
        float score = Float.parseFloat(rating);
        Logger.debug("vodScore=" + score);
        scoreStarsLayout.setVisibility(View.VISIBLE);
        scoreTitleView.setVisibility(View.VISIBLE);
        scoreView.setVisibility(View.VISIBLE);
        scoreView.setText(String.valueOf(score));
        int activeCount;
        // Score bands: up to 2 gives 1 filled star, up to 4 gives 2, up to 6 gives 3, and above 6
        // gives 4. Example: 5.5 gives 3 filled stars and 1 empty one.
        if (score > 0 && score <= 2) {
            activeCount = 1;
        } else if (score > 2 && score <= 4) {
            activeCount = 2;
        } else if (score > 4 && score <= 6) {
            activeCount = 3;
        } else {
            activeCount = 4;
        }
        // Clearing first is needed because both onDetailLoaded and onRatingLoaded call this.
        // Without it each call would add four more stars to the row.
        scoreStarsLayout.removeAllViews();
        for (int i = 0; i < activeCount; i++) {
            ImageView starView = new ImageView(this);
            starView.setImageResource(R.drawable.star_select_icon);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen._20px_in720p),
                    (int) getResources().getDimension(R.dimen._20px_in720p));
            params.setMargins((int) getResources().getDimension(R.dimen._10px_in720p), 0, 0, 0);
            scoreStarsLayout.addView(starView, params);
        }
        for (int i = 0; i < (4 - activeCount); i++) {
            ImageView starView = new ImageView(this);
            starView.setImageResource(R.drawable.star_icon);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen._20px_in720p),
                    (int) getResources().getDimension(R.dimen._20px_in720p));
            params.setMargins((int) getResources().getDimension(R.dimen._10px_in720p), 0, 0, 0);
            scoreStarsLayout.addView(starView, params);
        }
    }

    /**
     * Starts playback of one video in the player activity chosen by AppConfig.playerType, then
     * schedules the history entry. Any exception, including one thrown by startActivity, is only
     * logged, and then no history is saved.
     */
    private void playVideo(VideoInfo videoInfo) {
        try {
            String p2purl = videoInfo.getP2purl();
            int season = videoInfo.getSeason();
            int episode = videoInfo.getEpisode();
            // Without a stream URL neither player can play, so the no-data toast is shown and
            // nothing starts.
            if (TextUtils.isEmpty(p2purl)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent();
            int deviceType = AppConfig.playerType;
            // For type 17 the whole DramaInfo and VideoInfo go to VodPlayerActivity. For type 20
            // VodPlayerVideoActivity gets separate string and number extras instead.
            if (deviceType == 17) {
                intent.setClass(this, VodPlayerActivity.class);
                // This changes the shared dramaInfo, so later favorites or history saved from this
                // screen carry mtype 1.
                dramaInfo.setMtype(1);
                intent.putExtra("dramaInfo", dramaInfo);
                intent.putExtra("videoInfo", videoInfo);
            } else if (deviceType == 20) {
                intent.setClass(this, VodPlayerVideoActivity.class);
                intent.putExtra("id", String.valueOf(videoInfo.getVideoid()));
                intent.putExtra("type", String.valueOf(2));
                intent.putExtra("num", String.valueOf(videoInfo.getEpisode()));
                intent.putExtra("collect", 0);
                intent.putExtra("movietype", 1);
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
                // A stored history entry for this drama passes its seek value as play_time, so the
                // player can resume where viewing stopped.
                DramaHistory dramaHistory = HistoryManager.getInstance().query(dramaInfo.getDid());
                if (dramaHistory != null) {
                    intent.putExtra("play_time", dramaHistory.getSeek());
                }
                VODplayer.initVodListStatus(2, videoInfo.getVideoid());
            }
            startActivity(intent);
            // Called only after startActivity returns without an exception, so a failed launch
            // leaves no history entry.
            saveHistoryDelayed(videoInfo);
        } catch (Exception e) {
            Logger.info(e.toString());
        }
    }

    /**
     * Opens SeriesSeasonActivity with the episode list and the drama; nothing happens until the
     * detail response has filled videoList.
     */
    private void openSeasonList() {
        if (videoList == null || videoList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), SeriesSeasonActivity.class);
        // NEW_TASK is set because the intent is built on the application context rather than this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The cast needs the list returned by getDrama_info() to be an ArrayList at runtime, so it
        // can go into the bundle as a parcelable list.
        bundle.putParcelableArrayList("series_season", (ArrayList<? extends Parcelable>) videoList);
        bundle.putParcelable("dramaInfo", dramaInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Starts one drama-view request and counts it in retryCount. The subscription is not kept, so
     * onDestroy does not cancel it.
     */
    @SuppressLint("CheckResult")
    private void retryViewLoad() {
        if (dramaInfo == null) {
            return;
        }
        // The count is raised before the request starts, so onViewLoaded sees the number of
        // requests already made.
        retryCount++;
        Observable.create(this::fetchDramaView)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onViewLoaded, error -> onViewLoaded(null));
    }

    /**
     * Sends each click to its action. Star icons four to one submit ratings 4 to 1.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_addFavorite:
                toggleFavorite();
                break;
            case R.id.iv_play:
                // Play does nothing until a detail response has supplied at least one video.
                if (videoList == null || videoList.isEmpty()) {
                    return;
                }
                if (dramaInfo != null) {
                    // Type 2 goes through the season list to pick an episode; every other type
                    // plays the first entry of videoList.
                    if (dramaInfo.getMtype() == 2) {
                        openSeasonList();
                    } else {
                        playVideo(videoList.get(0));
                    }
                }
                break;
            case R.id.stars_four:
                submitRating(4);
                break;
            case R.id.stars_three:
                submitRating(3);
                break;
            case R.id.stars_two:
                submitRating(2);
                break;
            case R.id.stars_one:
                submitRating(1);
                break;
            default:
                break;
        }
    }

    /**
     * bindViews must come before readDramaFromExtras, which writes to the views and starts the
     * detail load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_detail);
        bindViews();
        readDramaFromExtras();
    }

    /**
     * Disposes the pending detail and rating requests so their main-thread callbacks do not run
     * against a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailSubscription != null && !detailSubscription.isDisposed()) {
            detailSubscription.dispose();
            detailSubscription = null;
        }
        if (ratingSubscription != null && !ratingSubscription.isDisposed()) {
            ratingSubscription.dispose();
            ratingSubscription = null;
        }
    }

    /**
     * Each DramaViewEvent delivered here starts a new view request; retries then follow the
     * retryCount limit in onViewLoaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DramaViewEvent event) {
        retryViewLoad();
    }

    /**
     * Reuses this screen for the drama in the new intent: names, background, detail and favorite
     * state are all reloaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntentDrama(intent);
    }
}
