/*
 * Loads the home recommendation response on an IO thread and shows it two ways: a leanback
 * VerticalGridView with one row each for the recommend, new and hot groups, and a GridView holding
 * up to six entries from each group. onCreateView inflates the layout, sets up both views around
 * the shared recommendItems list, then starts the request. onDataLoaded shows a toast on failure,
 * posts a nonzero ret_code on EventBus, or binds the data. Focusing a row card or selecting a grid
 * item posts its DramaInfo on EventBus, clicking a grid item opens VodDetailActivity, and
 * onDestroyView disposes the pending request.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.VerticalGridView;

import app.util.AppInfoUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.lanvelor.activity.VodDetailActivity;
import com.lanvelor.adapter.DramaCardPresenter;
import com.lanvelor.adapter.DramaClickPresenter;
import com.lanvelor.adapter.RecommendVodAdapter;
import com.lanvelor.adapter.CustomRowHeaderPresenter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.MainHomeVodItem;
import com.lanvelor.model.RecommendVodItem;
import com.lanvelor.model.VodHpRecmdResp;
import com.lanvelor.model.VodRecmdDataResp;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VodRecommendFragment extends BaseLazyFragment {
    private GridView gridView;
    private RecommendVodAdapter gridAdapter;
    /**
     * Handle of the running request, set in requestRecommendData and released in onDestroyView.
     */
    private Disposable subscription;
    private VerticalGridView verticalGridView;
    private View contentView;
    /**
     * Positions in this list match grid positions, which onItemSelected and openDetail rely on to
     * find the DramaInfo.
     */
    private List<RecommendVodItem> recommendItems = new ArrayList<>();

    /**
     * Builds one row per group. Focusing a card posts its DramaInfo on the EventBus instead of
     * opening anything here; non-DramaInfo items are ignored.
     */
    private ListRow buildRow(MainHomeVodItem mainHomeVodItem) {
        DramaCardPresenter dramaCardPresenter = new DramaCardPresenter();
        dramaCardPresenter.setFocusListener(obj -> {
            if (obj instanceof DramaInfo) {
                DramaInfo dramaInfo = (DramaInfo) obj;
                EventBus.getDefault().post(dramaInfo);
            }
        });
        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(dramaCardPresenter);
        // Entries are added in list order, so the cards in a row follow the group's order.
        for (DramaInfo dramaInfo : mainHomeVodItem.getDramaInfoList()) {
            rowAdapter.add(dramaInfo);
        }
        // Every row and header uses id 1, so the rows are not told apart by id.
        return new ListRow(1L, new HeaderItem(1L, mainHomeVodItem.getTitle()), rowAdapter);
    }

    /**
     * Each group joins the movie entries and then the series entries. For example, 3 recommended
     * movies and 2 recommended series give a recommend group of five, with the movies first. The
     * first recommended entry is posted once per bind, before any card is focused.
     */
    private void bindRecommendData(VodRecmdDataResp vodRecmdDataResp) {
        List recommended = new ArrayList();
        recommended.addAll(vodRecmdDataResp.getMovies().getRecommend());
        recommended.addAll(vodRecmdDataResp.getSeries().getRecommend());
        if (!recommended.isEmpty()) {
            EventBus.getDefault().post(recommended.get(0));
        }
        List newest = new ArrayList();
        newest.addAll(vodRecmdDataResp.getMovies().getNewest());
        newest.addAll(vodRecmdDataResp.getSeries().getNewest());
        List hottest = new ArrayList();
        hottest.addAll(vodRecmdDataResp.getMovies().getHottest());
        hottest.addAll(vodRecmdDataResp.getSeries().getHottest());
        // The fixed titles RECOMMEND, NEW and HOT are used as row headers and are also passed to
        // each RecommendVodItem.
        ArrayList groups = new ArrayList();
        // i starts at 0 and is used only by the NEW loop below.
        int i = 0;
        groups.add(new MainHomeVodItem("RECOMMEND", recommended));
        groups.add(new MainHomeVodItem("NEW", newest));
        groups.add(new MainHomeVodItem("HOT", hottest));
        // setupRows builds new adapters on every bind, so the rows from an earlier response are
        // replaced.
        setupRows(groups);
        // up to six items from each group go into the grid, in place of those of an earlier bind
        this.recommendItems.clear();
        // The grid holds at most 18 items, six per group, in group order. For example, recommend
        // 10, new 2 and hot 7 give 6 + 2 + 6 = 14 items.
        for (int i2 = 0; i2 < 6 && i2 < recommended.size(); i2++) {
            this.recommendItems.add(new RecommendVodItem("RECOMMEND", (DramaInfo) recommended.get(i2)));
        }
        while (i < 6 && i < newest.size()) {
            this.recommendItems.add(new RecommendVodItem("NEW", (DramaInfo) newest.get(i)));
            i++;
        }
        for (int i3 = 0; i3 < 6 && i3 < hottest.size(); i3++) {
            this.recommendItems.add(new RecommendVodItem("HOT", (DramaInfo) hottest.get(i3)));
        }
        // recommendItems is the list object handed to RecommendVodAdapter in setupViews; it is
        // changed in place and never reassigned.
        this.gridAdapter.notifyDataSetChanged();
    }

    private void requestRecommendData() {
        // Calls getHomeRecommend inside the emitter, emits the result once and completes; the result
        // goes to onDataLoaded, and a failed or empty answer comes there as null. The handle is
        // stored so onDestroyView can act on it.
        this.subscription = Observable.<VodHpRecmdResp>create(emitter -> {
            // getHomeRecommend runs on a Schedulers.io thread, so it may block without stalling
            // the UI. observeOn moves the result back to the main thread, where onDataLoaded
            // touches views and shows toasts.
            emitter.onNext(MyApplication.getInstance().getVideoApi().getHomeRecommend());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> onDataLoaded(resp), e -> onDataLoaded(null));
    }

    /**
     * Must run before requestRecommendData, because bindRecommendData and setupRows use
     * gridAdapter and verticalGridView.
     */
    private void setupViews() {
        this.verticalGridView = this.contentView.findViewById(R.id.vodList);
        // A single column stacks the rows vertically, with 30dp converted to pixels between them.
        this.verticalGridView.setNumColumns(1);
        this.verticalGridView.setVerticalSpacing(AppInfoUtil.dpToPx(getContext(), 30));
        // The key listener returns false for every key, so key handling goes on as if no listener
        // were set.
        this.verticalGridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                return false;
            }
        });
        this.gridView = this.contentView.findViewById(R.id.vodGridView);
        this.gridAdapter = new RecommendVodAdapter(getContext(), this.recommendItems);
        this.gridView.setAdapter(this.gridAdapter);
        this.gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes recommendItems directly, which is valid because the adapter was
                // built on that same list.
                EventBus.getDefault().post(VodRecommendFragment.this.recommendItems.get(position).getDramaInfo());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.gridView.setOnItemClickListener((adapterView, view, position, id) -> openDetail(adapterView, view, position, id));
    }

    /**
     * A null response from a failed or empty request shows the no_data toast. A nonzero ret_code
     * is posted on EventBus for other subscribers. Only a ret_code of 0 reaches bindRecommendData.
     */
    private void onDataLoaded(VodHpRecmdResp vodHpRecmdResp) {
        if (vodHpRecmdResp == null) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
        } else if (vodHpRecmdResp.getRet_code() != 0) {
            EventBus.getDefault().post(vodHpRecmdResp.getRet_code());
        } else {
            bindRecommendData(vodHpRecmdResp.getData());
        }
    }

    /**
     * Only position is used. The DramaInfo is passed as the dramaInfo extra, which requires it to
     * be Parcelable or Serializable.
     */
    private void openDetail(AdapterView adapterView, View view, int position, long id) {
        DramaInfo dramaInfo = this.recommendItems.get(position).getDramaInfo();
        Intent intent = new Intent();
        intent.setClass(getContext(), VodDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dramaInfo", dramaInfo);
        getContext().startActivity(intent);
    }

    /**
     * Creates a new rows adapter and bridge adapter on each call, replacing what the
     * VerticalGridView showed before.
     */
    private void setupRows(List<MainHomeVodItem> list) {
        DramaClickPresenter dramaClickPresenter = new DramaClickPresenter();
        dramaClickPresenter.setHeaderPresenter(new CustomRowHeaderPresenter());
        PresenterSelector presenterSelector = new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object obj) {
                // Only objects of type Row get dramaClickPresenter; any other object gets null.
                return obj instanceof Row ? dramaClickPresenter : null;
            }
        };
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(presenterSelector);
        for (MainHomeVodItem item : list) {
            rowsAdapter.add(buildRow(item));
        }
        ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(rowsAdapter);
        this.verticalGridView.setAdapter(bridgeAdapter);
        // A zoom index of 0 is leanback's no-zoom factor, and dimming is turned off for focused
        // cards.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(bridgeAdapter, 0, false);
    }

    @Override
    protected void loadData() {
        // The lazy-load hook only logs; loading starts from onCreateView.
        logger.log("lazyLoad");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflating with a null parent means the container's layout params are not applied to the
        // root view.
        this.contentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_vod_recommend, null);
        setupViews();
        // Started after setupViews so that both adapters exist when the result arrives on the main
        // thread.
        requestRecommendData();
        return this.contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Disposable disposable = this.subscription;
        // The field is cleared only inside this branch; when isDisposed() returns true the handle
        // stays assigned.
        if (disposable != null && !disposable.isDisposed()) {
            this.subscription.dispose();
            this.subscription = null;
        }
    }
}
