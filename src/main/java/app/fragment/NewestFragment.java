/*
 * Shows a newest page of seven tiles: four are filled from the newest movies and three from the
 * newest series, both read from the recommendation data that MyApplication holds. onCreateView
 * inflates the layout, finds and wires the tiles, and registers with EventBus. The sticky
 * VodRecmdDataResp subscription then runs both fill methods, once on registration if an event was
 * already posted and again on every later post. A tile click passes its DramaInfo to
 * DramaFavoriteConverter.openDrama, and onDestroyView ends the registration.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.DramaFavoriteConverter;

import com.lanvelor.application.MyApplication;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VodRecmdDataResp;
import com.lanvelor.view.BigMainFrameLayout;
import com.lanvelor.view.SmallMainFrameLayout;
import com.fun.tv.go.south.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewestFragment extends BaseLazyFragment implements View.OnClickListener {
    private Context context;
    private boolean initialized;
    private BigMainFrameLayout newestBigView;
    private SmallMainFrameLayout newestBottomFourView;
    private SmallMainFrameLayout newestBottomOneView;
    private SmallMainFrameLayout newestBottomThreeView;
    private SmallMainFrameLayout newestBottomTwoView;
    private BigMainFrameLayout newestTopOneView;
    private BigMainFrameLayout newestTopTwoView;

    /**
     * Must run after findViews. All seven tiles route to onClick, which tells them apart by view
     * id.
     */
    private void bindClickListeners() {
        this.newestTopOneView.setOnClickListener(this);
        this.newestBigView.setOnClickListener(this);
        this.newestTopTwoView.setOnClickListener(this);
        this.newestBottomOneView.setOnClickListener(this);
        this.newestBottomTwoView.setOnClickListener(this);
        this.newestBottomThreeView.setOnClickListener(this);
        this.newestBottomFourView.setOnClickListener(this);
    }

    /**
     * Movie slots are filled in the order top one, bottom one, bottom two, then the big view, so
     * the big view gets an entry only when the list has at least four. With three entries, for
     * example, the big view keeps its earlier content, and entries past the fourth are ignored.
     */
    private void fillNewestMovies() {
        VodRecmdDataResp vodRecmdData = MyApplication.getInstance().getVodRecmdData();
        if (vodRecmdData == null) {
            return;
        }
        List<DramaInfo> newest = vodRecmdData.getMovies().getNewest();
        if (newest != null) {
            if (newest.size() > 3) {
                this.newestTopOneView.setDramaInfo(newest.get(0));
                this.newestBottomOneView.setDramaInfo(newest.get(1));
                this.newestBottomTwoView.setDramaInfo(newest.get(2));
                this.newestBigView.setDramaInfo(newest.get(3));
            } else if (newest.size() > 2) {
                this.newestTopOneView.setDramaInfo(newest.get(0));
                this.newestBottomOneView.setDramaInfo(newest.get(1));
                this.newestBottomTwoView.setDramaInfo(newest.get(2));
            } else if (newest.size() > 1) {
                this.newestTopOneView.setDramaInfo(newest.get(0));
                this.newestBottomOneView.setDramaInfo(newest.get(1));
            } else if (newest.size() > 0) {
                this.newestTopOneView.setDramaInfo(newest.get(0));
            }
        }
    }

    /**
     * Series slots are filled in the order top two, bottom three, bottom four, and entries past
     * the third are ignored. This runs apart from fillNewestMovies, so the two halves of the page
     * can be filled to different depths.
     */
    private void fillNewestSeries() {
        VodRecmdDataResp vodRecmdData = MyApplication.getInstance().getVodRecmdData();
        if (vodRecmdData == null) {
            return;
        }
        List<DramaInfo> newest = vodRecmdData.getSeries().getNewest();
        if (newest != null) {
            if (newest.size() > 2) {
                this.newestTopTwoView.setDramaInfo(newest.get(0));
                this.newestBottomThreeView.setDramaInfo(newest.get(1));
                this.newestBottomFourView.setDramaInfo(newest.get(2));
            } else if (newest.size() > 1) {
                this.newestTopTwoView.setDramaInfo(newest.get(0));
                this.newestBottomThreeView.setDramaInfo(newest.get(1));
            } else if (newest.size() > 0) {
                this.newestTopTwoView.setDramaInfo(newest.get(0));
            }
        }
    }

    private void findViews() {
        this.newestTopOneView = this.rootView.findViewById(R.id.newestTopOneView);
        this.newestBigView = this.rootView.findViewById(R.id.newestBigView);
        this.newestTopTwoView = this.rootView.findViewById(R.id.newestTopTwoView);
        this.newestBottomOneView = this.rootView.findViewById(R.id.newestBottomOneView);
        this.newestBottomTwoView = this.rootView.findViewById(R.id.newestBottomTwoView);
        this.newestBottomThreeView = this.rootView.findViewById(R.id.newestBottomThreeView);
        this.newestBottomFourView = this.rootView.findViewById(R.id.newestBottomFourView);
    }

    /**
     * Unlike MoviesFragment, there is no did check here: any non-null DramaInfo is opened.
     */
    private void openDrama(DramaInfo dramaInfo) {
        if (dramaInfo == null) {
            return;
        }
        DramaFavoriteConverter.openDrama(this.context, dramaInfo, this.title, dramaInfo.getMtype());
    }

    /**
     * The tiles are filled in onEventMainThread, and this lazy-load hook changes nothing.
     */
    @Override
    protected void loadData() {
        if (this.initialized && !this.userVisible) {
        }
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newestBigView:
            case R.id.newestBottomFourView:
            case R.id.newestBottomOneView:
            case R.id.newestBottomThreeView:
            case R.id.newestBottomTwoView:
            case R.id.newestTopOneView:
            case R.id.newestTopTwoView:
                // The tiles mix BigMainFrameLayout and SmallMainFrameLayout, so the DramaInfo is read
                // through whichever type the clicked view is.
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
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.fragment_newest, null);
        this.title = getResources().getString(R.string.main_title_newest);
        findViews();
        bindClickListeners();
        // Registration comes after findViews and bindClickListeners because the sticky event may
        // be delivered during register, and both fill methods write into the tile fields.
        EventBus.getDefault().register(this);
        // initialized is set last, after the views are wired and registered.
        this.initialized = true;
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the register in onCreateView, so a recreated view does not register the
        // fragment twice.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both fills reread the data from MyApplication, and the posted object itself is not used.
     * Sticky delivery means a response posted before this view existed still fills it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(VodRecmdDataResp vodRecmdDataResp) {
        fillNewestMovies();
        fillNewestSeries();
    }
}
