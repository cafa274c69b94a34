/*
 * Shows a recommend page of three big movie tiles, four small series tiles, and search, history
 * and favorite icons. Each row is filled from the recommend list of its type in the data
 * MyApplication holds, topped up with the newest and then the hottest lists when the recommend
 * list is short. Filling runs from loadData, which onCreateView calls and which acts only when
 * initialized and userVisible are both true. It also runs from a non-sticky EventBus subscription
 * to VodRecmdDataResp. Tile clicks open the stored DramaInfo through DramaFavoriteConverter, and
 * the icons start their own activities.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util.DramaFavoriteConverter;

import com.lanvelor.activity.FavoriteVodActivity;
import com.lanvelor.activity.SearchActivity;
import com.lanvelor.activity.VodPlayHistoryActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VodRecmdDataResp;
import com.lanvelor.model.VodRecmdTypeResp;
import com.lanvelor.view.BigMainFrameLayout;
import com.lanvelor.view.SmallMainFrameLayout;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendFragment extends BaseLazyFragment implements View.OnClickListener {
    private Context context;
    private boolean initialized;
    private ImageView historyIcon;
    private ImageView searchIcon;
    private BigMainFrameLayout topOneVodView;
    private BigMainFrameLayout topThreeVodView;
    private BigMainFrameLayout topTwoVodView;
    private ImageView favoriteIcon;
    private SmallMainFrameLayout bottomFourVodView;
    private SmallMainFrameLayout bottomOneVodView;
    private SmallMainFrameLayout bottomThreeVodView;
    private SmallMainFrameLayout bottomTwoVodView;

    /**
     * Must run after findViews. All ten views share onClick, which tells them apart by view id.
     */
    private void bindClickListeners() {
        this.searchIcon.setOnClickListener(this);
        this.historyIcon.setOnClickListener(this);
        this.favoriteIcon.setOnClickListener(this);
        this.topOneVodView.setOnClickListener(this);
        this.topTwoVodView.setOnClickListener(this);
        this.topThreeVodView.setOnClickListener(this);
        this.bottomOneVodView.setOnClickListener(this);
        this.bottomTwoVodView.setOnClickListener(this);
        this.bottomThreeVodView.setOnClickListener(this);
        this.bottomFourVodView.setOnClickListener(this);
    }

    /**
     * Builds a fresh list of all recommend entries, adds the whole newest list if there are fewer
     * than three so far, then the whole hottest list if there are still fewer than three, and
     * shows the first three. For example, recommend 1 and newest 5 give six entries, so the tiles
     * show recommend[0], newest[0] and newest[1], and hottest is never read.
     */
    private void fillRecommendMovies() {
        VodRecmdDataResp vodRecmdData = MyApplication.getInstance().getVodRecmdData();
        if (vodRecmdData == null) {
            return;
        }
        VodRecmdTypeResp movies = vodRecmdData.getMovies();
        List<DramaInfo> tiles = new ArrayList<>();
        List<DramaInfo> recommend = movies.getRecommend();
        if (recommend != null) {
            tiles.addAll(recommend);
        }
        // Each top-up appends the entire list, not just the missing count, and a null list is
        // skipped.
        if (tiles.size() < 3 && movies.getNewest() != null) {
            tiles.addAll(movies.getNewest());
        }
        if (tiles.size() < 3 && movies.getHottest() != null) {
            tiles.addAll(movies.getHottest());
        }
        // If there are still fewer than three entries after the top-ups, the later tiles keep
        // their earlier content.
        if (tiles.size() > 2) {
            this.topOneVodView.setDramaInfo(tiles.get(0));
            this.topTwoVodView.setDramaInfo(tiles.get(1));
            this.topThreeVodView.setDramaInfo(tiles.get(2));
        } else if (tiles.size() > 1) {
            this.topOneVodView.setDramaInfo(tiles.get(0));
            this.topTwoVodView.setDramaInfo(tiles.get(1));
        } else if (tiles.size() > 0) {
            this.topOneVodView.setDramaInfo(tiles.get(0));
        }
    }

    /**
     * Follows the same pattern as the movies with a threshold of four for the four series tiles.
     * For example, recommend 2, newest 1 and hottest 4 give seven entries, so the tiles show
     * recommend[0], recommend[1], newest[0] and hottest[0].
     */
    private void fillRecommendSeries() {
        VodRecmdDataResp vodRecmdData = MyApplication.getInstance().getVodRecmdData();
        if (vodRecmdData == null) {
            return;
        }
        VodRecmdTypeResp series = vodRecmdData.getSeries();
        List<DramaInfo> tiles = new ArrayList<>();
        List<DramaInfo> recommend = series.getRecommend();
        if (recommend != null) {
            tiles.addAll(recommend);
        }
        // Topped up like the movies, until the four tiles have entries.
        if (tiles.size() < 4 && series.getNewest() != null) {
            tiles.addAll(series.getNewest());
        }
        if (tiles.size() < 4 && series.getHottest() != null) {
            tiles.addAll(series.getHottest());
        }
        // Only the first four entries are shown, and any tiles beyond the list's length keep their
        // previous DramaInfo.
        if (tiles.size() > 3) {
            this.bottomOneVodView.setDramaInfo(tiles.get(0));
            this.bottomTwoVodView.setDramaInfo(tiles.get(1));
            this.bottomThreeVodView.setDramaInfo(tiles.get(2));
            this.bottomFourVodView.setDramaInfo(tiles.get(3));
        } else if (tiles.size() > 2) {
            this.bottomOneVodView.setDramaInfo(tiles.get(0));
            this.bottomTwoVodView.setDramaInfo(tiles.get(1));
            this.bottomThreeVodView.setDramaInfo(tiles.get(2));
        } else if (tiles.size() > 1) {
            this.bottomOneVodView.setDramaInfo(tiles.get(0));
            this.bottomTwoVodView.setDramaInfo(tiles.get(1));
        } else if (tiles.size() > 0) {
            this.bottomOneVodView.setDramaInfo(tiles.get(0));
        }
    }

    private void findViews() {
        this.topOneVodView = this.rootView.findViewById(R.id.topOneVodView);
        this.topTwoVodView = this.rootView.findViewById(R.id.topTwoVodView);
        this.topThreeVodView = this.rootView.findViewById(R.id.topThreeVodView);
        this.bottomOneVodView = this.rootView.findViewById(R.id.bottomOneVodView);
        this.bottomTwoVodView = this.rootView.findViewById(R.id.bottomTwoVodView);
        this.bottomThreeVodView = this.rootView.findViewById(R.id.bottomThreeVodView);
        this.bottomFourVodView = this.rootView.findViewById(R.id.bottomFourVodView);
        this.searchIcon = this.rootView.findViewById(R.id.iv_search);
        this.historyIcon = this.rootView.findViewById(R.id.iv_history);
        this.favoriteIcon = this.rootView.findViewById(R.id.iv_favorite);
    }

    /**
     * There is no did check here, so any non-null DramaInfo is opened.
     */
    private void openDrama(DramaInfo dramaInfo) {
        if (dramaInfo == null) {
            return;
        }
        DramaFavoriteConverter.openDrama(this.context, dramaInfo, this.title, dramaInfo.getMtype());
    }

    /**
     * onCreateView calls this right after initialized is set. It fills only when the page is also
     * visible to the user; otherwise the tiles wait for an EventBus post or a later call.
     */
    @Override
    protected void loadData() {
        if (this.initialized && this.userVisible) {
            fillRecommendMovies();
            fillRecommendSeries();
        }
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View view) {
        // The intent is built before the switch on every click. The tile branch does not use it,
        // and each icon branch sets only its target class.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", this.title);
        switch (view.getId()) {
            case R.id.bottomFourVodView:
            case R.id.bottomOneVodView:
            case R.id.bottomThreeVodView:
            case R.id.bottomTwoVodView:
            case R.id.topOneVodView:
            case R.id.topThreeVodView:
            case R.id.topTwoVodView:
                if (view instanceof BigMainFrameLayout) {
                    openDrama(((BigMainFrameLayout) view).getDramaInfo());
                }
                if (view instanceof SmallMainFrameLayout) {
                    openDrama(((SmallMainFrameLayout) view).getDramaInfo());
                    return;
                }
                return;
            // Each icon starts its activity with the page title as the title extra and with
            // FLAG_ACTIVITY_NEW_TASK.
            case R.id.iv_favorite:
                intent.setClass(this.context, FavoriteVodActivity.class);
                this.context.startActivity(intent);
                return;
            case R.id.iv_history:
                intent.setClass(this.context, VodPlayHistoryActivity.class);
                this.context.startActivity(intent);
                return;
            case R.id.iv_search:
                intent.setClass(this.context, SearchActivity.class);
                this.context.startActivity(intent);
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.context = getActivity();
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.fragment_recommend, null);
        this.title = getResources().getString(R.string.main_title_recommend);
        // No event is delivered during register because the subscription is not sticky, so
        // registering before findViews cannot reach the tile fields while they are null. The first
        // fill comes from loadData below.
        EventBus.getDefault().register(this);
        findViews();
        bindClickListeners();
        this.initialized = true;
        loadData();
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the register in onCreateView, so a recreated view does not register
        // twice.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Not sticky, so only responses posted while this view is registered refill the tiles. A
     * refill runs even when the page is not visible, since loadData's visibility check is bypassed
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VodRecmdDataResp vodRecmdDataResp) {
        fillRecommendMovies();
        fillRecommendSeries();
    }
}
