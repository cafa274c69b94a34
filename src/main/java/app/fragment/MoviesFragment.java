/*
 * Shows a movies page of seven drama tiles, two big and five small, plus an all-movies entry,
 * filled from the recommendation data that MyApplication holds. onCreateView inflates the layout,
 * finds the tiles, wires their clicks and registers with EventBus. Because the subscription is
 * sticky, a VodRecmdDataResp posted before registration is delivered at once and runs fillDramas,
 * which rereads the data from MyApplication rather than using the event. A tile click hands the
 * tile's stored DramaInfo to DramaFavoriteConverter.openDrama, the all-movies entry starts
 * CategoryActivity, and onDestroyView ends the EventBus registration.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.DramaFavoriteConverter;

import com.lanvelor.activity.CategoryActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VodRecmdDataResp;
import com.lanvelor.model.VodRecmdTypeResp;
import com.lanvelor.view.BigMainFrameLayout;
import com.lanvelor.view.SmallMainFrameLayout;
import com.fun.tv.go.south.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoviesFragment extends BaseLazyFragment implements View.OnClickListener {
    private Context context;
    private boolean initialized;
    private BigMainFrameLayout topOneView;
    private BigMainFrameLayout topTwoView;
    private SmallMainFrameLayout bottomOneView;
    private SmallMainFrameLayout bottomTwoView;
    private SmallMainFrameLayout bottomThreeView;
    private SmallMainFrameLayout bottomFourView;
    private SmallMainFrameLayout bottomFiveView;

    /**
     * Must run after findViews, because the tile fields are null before it. All eight views share
     * this fragment as listener, and onClick tells them apart by view id.
     */
    private void bindClickListeners() {
        topOneView.setOnClickListener(this);
        topTwoView.setOnClickListener(this);
        bottomOneView.setOnClickListener(this);
        bottomTwoView.setOnClickListener(this);
        bottomThreeView.setOnClickListener(this);
        bottomFourView.setOnClickListener(this);
        bottomFiveView.setOnClickListener(this);
        // The all-movies entry is not kept in a field; it is looked up here only to attach the
        // listener.
        this.rootView.findViewById(R.id.allMoviesView).setOnClickListener(this);
    }

    /**
     * The hottest list feeds up to four tiles in the order top one, top two, bottom one, bottom
     * two, and the recommend list feeds bottom three to five. Tiles beyond a list's size are not
     * touched and keep whatever DramaInfo they held before. For example, a hottest list of two
     * fills only the two top tiles.
     */
    private void fillDramas() {
        VodRecmdDataResp vodRecmdData = MyApplication.getInstance().getVodRecmdData();
        // With no data loaded yet, nothing changes and the tiles keep their current content.
        if (vodRecmdData == null) {
            return;
        }
        VodRecmdTypeResp movies = vodRecmdData.getMovies();
        List<DramaInfo> hottest = movies.getHottest();
        if (hottest != null) {
            // The branches go from the largest count to the smallest, so a list of ten still fills
            // only four tiles and the rest is ignored.
            if (hottest.size() > 3) {
                this.topOneView.setDramaInfo(hottest.get(0));
                this.topTwoView.setDramaInfo(hottest.get(1));
                this.bottomOneView.setDramaInfo(hottest.get(2));
                this.bottomTwoView.setDramaInfo(hottest.get(3));
            } else if (hottest.size() > 2) {
                this.topOneView.setDramaInfo(hottest.get(0));
                this.topTwoView.setDramaInfo(hottest.get(1));
                this.bottomOneView.setDramaInfo(hottest.get(2));
            } else if (hottest.size() > 1) {
                this.topOneView.setDramaInfo(hottest.get(0));
                this.topTwoView.setDramaInfo(hottest.get(1));
            } else if (hottest.size() > 0) {
                this.topOneView.setDramaInfo(hottest.get(0));
            }
        }
        List<DramaInfo> recommend = movies.getRecommend();
        if (recommend != null) {
            // A recommend list longer than three uses only its first three entries.
            if (recommend.size() > 2) {
                this.bottomThreeView.setDramaInfo(recommend.get(0));
                this.bottomFourView.setDramaInfo(recommend.get(1));
                this.bottomFiveView.setDramaInfo(recommend.get(2));
            } else if (recommend.size() > 1) {
                this.bottomThreeView.setDramaInfo(recommend.get(0));
                this.bottomFourView.setDramaInfo(recommend.get(1));
            } else if (recommend.size() > 0) {
                this.bottomThreeView.setDramaInfo(recommend.get(0));
            }
        }
    }

    private void findViews() {
        this.topOneView = this.rootView.findViewById(R.id.movieTopOneView);
        this.topTwoView = this.rootView.findViewById(R.id.movieTopTwoView);
        this.bottomOneView = this.rootView.findViewById(R.id.movieBottomOneView);
        this.bottomTwoView = this.rootView.findViewById(R.id.movieBottomTwoView);
        this.bottomThreeView = this.rootView.findViewById(R.id.movieBottomThreeView);
        this.bottomFourView = this.rootView.findViewById(R.id.movieBottomFourView);
        this.bottomFiveView = this.rootView.findViewById(R.id.movieBottomFiveView);
    }

    /**
     * A null DramaInfo is skipped. An entry whose did is zero or less opens nothing either, so
     * clicking such a tile has no effect.
     */
    private void openDrama(DramaInfo dramaInfo) {
        if (dramaInfo == null) {
            return;
        }
        if (dramaInfo.getDid() > 0) {
            DramaFavoriteConverter.openDrama(this.context, dramaInfo, this.title, dramaInfo.getMtype());
        }
    }

    /**
     * Empty, because the tiles are filled from the EventBus callback and not from the lazy-load
     * hook.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.allMoviesView:
                // The intent carries the page title and a videoType of 1. It is started from the
                // activity context saved in onCreateView, with FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", this.title);
                intent.putExtra("videoType", 1);
                intent.setClass(this.context, CategoryActivity.class);
                this.context.startActivity(intent);
                return;
            case R.id.movieBottomFiveView:
            case R.id.movieBottomFourView:
            case R.id.movieBottomOneView:
            case R.id.movieBottomThreeView:
            case R.id.movieBottomTwoView:
            case R.id.movieTopOneView:
            case R.id.movieTopTwoView:
                // The seven tiles mix BigMainFrameLayout and SmallMainFrameLayout, so the DramaInfo is
                // read through whichever type the clicked view is.
                if (view instanceof BigMainFrameLayout) {
                    openDrama(((BigMainFrameLayout) view).getDramaInfo());
                }
                if (view instanceof SmallMainFrameLayout) {
                    openDrama(((SmallMainFrameLayout) view).getDramaInfo());
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.context = getActivity();
        // Inflating with a null parent means the container's layout params are not applied to the
        // root view.
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.fragment_movies, null);
        this.title = getResources().getString(R.string.main_title_movies);
        findViews();
        bindClickListeners();
        // Registration comes after findViews because a sticky event can be delivered during
        // register, and fillDramas writes into the tile fields.
        EventBus.getDefault().register(this);
        this.initialized = true;
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the register in onCreateView, so a recreated view does not register the
        // fragment a second time, which EventBus rejects.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Because sticky is true, the latest posted VodRecmdDataResp also arrives on registration. Its
     * payload is ignored, since fillDramas reads the data from MyApplication.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(VodRecmdDataResp vodRecmdDataResp) {
        fillDramas();
    }
}
