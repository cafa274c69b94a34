/*
 * TV-series tab that shows up to four "hottest" dramas in two big and two small tiles, and up to
 * three recommended dramas in three more small tiles. Content comes from the application's cached
 * VodRecmdDataResp. Filling is driven by a sticky EventBus subscription, so data posted before
 * registration arrives as soon as onCreateView registers, and later posts refill the tiles.
 * Tapping a tile opens its drama through DramaFavoriteConverter with this tab's title. The
 * all-series view opens CategoryActivity instead.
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

public class SeriesFragment extends BaseLazyFragment implements View.OnClickListener{
    /**
     * Hosting activity as a Context, used to start activities from clicks.
     */
    private Context activity;
    /**
     * Set at the end of onCreateView; read only by loadData.
     */
    private boolean viewCreated;

    private BigMainFrameLayout topOneView;
    private BigMainFrameLayout topTwoView;
    private SmallMainFrameLayout bottomOneView;
    private SmallMainFrameLayout bottomTwoView;
    private SmallMainFrameLayout bottomThreeView;
    private SmallMainFrameLayout bottomFourView;
    private SmallMainFrameLayout bottomFiveView;

    private void bindClickListeners() {
        topOneView.setOnClickListener(this);
        topTwoView.setOnClickListener(this);
        bottomOneView.setOnClickListener(this);
        bottomTwoView.setOnClickListener(this);
        bottomThreeView.setOnClickListener(this);
        bottomFourView.setOnClickListener(this);
        bottomFiveView.setOnClickListener(this);
        rootView.findViewById(R.id.allSeriesView).setOnClickListener(this);
    }

    /**
     * Reads the application's cached data rather than the event payload. It returns without change
     * when detached or when no data is cached yet.
     */
    private void populateDramas(){
        if(isDetached()){
            return;
        }
        VodRecmdDataResp data = MyApplication.getInstance().getVodRecmdData();
        if(data == null){
            return;
        }

        VodRecmdTypeResp series = data.getSeries();

        List<DramaInfo> hotDramas = series.getHottest();
        if (hotDramas != null) {
            // Tiles are filled in order from index 0, up to four. For example, a list of size 3
            // fills topOne, topTwo and bottomOne, and leaves bottomTwo untouched. Items past the
            // fourth are ignored.
            if (hotDramas.size() > 3) {
                topOneView.setDramaInfo(hotDramas.get(0));
                topTwoView.setDramaInfo(hotDramas.get(1));
                bottomOneView.setDramaInfo(hotDramas.get(2));
                bottomTwoView.setDramaInfo(hotDramas.get(3));
            } else if (hotDramas.size() > 2) {
                topOneView.setDramaInfo(hotDramas.get(0));
                topTwoView.setDramaInfo(hotDramas.get(1));
                bottomOneView.setDramaInfo(hotDramas.get(2));
            } else if (hotDramas.size() > 1) {
                topOneView.setDramaInfo(hotDramas.get(0));
                topTwoView.setDramaInfo(hotDramas.get(1));
            } else if (hotDramas.size() > 0) {
                topOneView.setDramaInfo(hotDramas.get(0));
            }
        }

        List<DramaInfo> recDramas = series.getRecommend();
        if(recDramas != null){
            // The recommended list fills bottomThree to bottomFive the same way, using at most its
            // first three items.
            if(recDramas.size() > 2){
                bottomThreeView.setDramaInfo(recDramas.get(0));
                bottomFourView.setDramaInfo(recDramas.get(1));
                bottomFiveView.setDramaInfo(recDramas.get(2));
            }else if(recDramas.size() > 1){
                bottomThreeView.setDramaInfo(recDramas.get(0));
                bottomFourView.setDramaInfo(recDramas.get(1));
            }else if(recDramas.size() > 0){
                bottomThreeView.setDramaInfo(recDramas.get(0));
            }
        }
    }

    private void findViews() {
        topOneView = rootView.findViewById(R.id.seriesTopOneView);
        topTwoView = rootView.findViewById(R.id.seriesTopTwoView);
        bottomOneView = rootView.findViewById(R.id.seriesBottomOneView);
        bottomTwoView = rootView.findViewById(R.id.seriesBottomTwoView);
        bottomThreeView = rootView.findViewById(R.id.seriesBottomThreeView);
        bottomFourView = rootView.findViewById(R.id.seriesBottomFourView);
        bottomFiveView = rootView.findViewById(R.id.seriesBottomFiveView);
    }

    /**
     * Tiles that never got a drama return null and are ignored. The drama's own mtype is passed
     * along with the tab title.
     */
    private void openDrama(DramaInfo dramaInfo) {
        if(dramaInfo == null){
            return;
        }
        DramaFavoriteConverter.openDrama(activity, dramaInfo, title, dramaInfo.getMtype());
    }

    /**
     * Has no effect: the tiles are filled by the sticky event, not by lazy loading.
     */
    @Override
    protected void loadData() {
        if(viewCreated && !userVisible){
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.seriesTopOneView:
            case R.id.seriesTopTwoView:
            case R.id.seriesBottomOneView:
            case R.id.seriesBottomTwoView:
            case R.id.seriesBottomThreeView:
            case R.id.seriesBottomFourView:
            case R.id.seriesBottomFiveView: {
                // Big and small tiles are separate classes, so each needs its own cast to reach
                // getDramaInfo.
                if(v instanceof BigMainFrameLayout){
                    openDrama(((BigMainFrameLayout) v).getDramaInfo());
                }
                if(v instanceof SmallMainFrameLayout){
                    openDrama(((SmallMainFrameLayout) v).getDramaInfo());
                }
                break;
            }
            case R.id.allSeriesView: {
                // Passes the tab title and a videoType of 2 as extras to CategoryActivity.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", title);
                intent.putExtra("videoType", 2);
                intent.setClass(activity, CategoryActivity.class);
                activity.startActivity(intent);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_series, null);
        // Set before any click handler or openDrama can read it.
        title = getResources().getString(R.string.main_title_tv_serials);
        // Views first: registering delivers a pending sticky VodRecmdDataResp at once, and
        // populateDramas dereferences every tile.
        findViews();
        bindClickListeners();
        EventBus.getDefault().register(this);

        viewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so no further events reach a destroyed
        // view.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VodRecmdDataResp data) {
        populateDramas();
    }
}
