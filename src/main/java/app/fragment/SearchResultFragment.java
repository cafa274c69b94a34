/*
 * Shows paged search results for a keyword in a grid and loads further pages on demand. A
 * SearchVodEvent sets the keyword, clears the list and calls doSearch. doSearch runs fetchDramas
 * on an IO thread and hands the response to onDramasLoaded on the main thread, which appends the
 * page, advances pageNo and sets endReached when a page is short or empty. loadNextPage fires when
 * the last grid item becomes visible, either after a selection move or when scrolling stops, and
 * requests the next page unless a request is running, the keyword is empty or the end was reached.
 * Hiding the fragment clears the keyword and the list.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.lanvelor.activity.BaseActivity;
import com.lanvelor.activity.VodDetailActivity;
import com.lanvelor.adapter.DramaListAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.DramaListResp;
import com.lanvelor.model.DramaResp;
import com.lanvelor.model.SearchVodEvent;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchResultFragment extends BaseLazyFragment {
    private GridView gridView;

    /**
     * Number of pages appended so far; the next request asks for page pageNo + 1, so after two
     * pages it asks for page 3.
     */
    private int pageNo = 0;
    /**
     * True from doSearch until onDramasLoaded runs, which makes loadNextPage ignore triggers while
     * a page is in flight.
     */
    private boolean loading = false;
    /**
     * Set once a page comes back empty or with fewer than 12 items; only a new SearchVodEvent
     * clears it.
     */
    private boolean endReached = false;

    private DramaListAdapter adapter; //影片列表
    private String keyWord = "";
    
    /**
     * Backing list handed to the adapter; grid positions index straight into it, and each change
     * here is followed by notifyDataSetChanged.
     */
    private List<DramaInfo> dramaList = new ArrayList<>();
    /**
     * Subscription of the latest request, kept so a newer search or onDestroy can dispose it.
     */
    private Disposable disposable;

    @Override
    protected void loadData() {

    }

    private void initView() {
        gridView = rootView.findViewById(R.id.vodGridView);
        adapter = new DramaListAdapter(getContext(), dramaList);
        // Selection moves post the selected item on EventBus and may trigger the next page, while
        // clicks open the detail screen instead.
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DramaInfo dramaInfo = dramaList.get(position);
                EventBus.getDefault().post(dramaInfo);
                //判断当尾部的item出现时候开始加载更多数据
                if (!endReached && gridView.getLastVisiblePosition() == gridView.getCount() - 1) {
                    loadNextPage();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            openDetail(parent, view, position, id);
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                logger.debug("onScrollStateChanged=" + scrollState);
                // Loads more only once scrolling settles with the last item showing, e.g. 24 items
                // with last visible position 23.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadNextPage();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        gridView.setAdapter(adapter);
    }

    private void openDetail(AdapterView parent,View view, int position, long id) {
        DramaInfo dramaInfo = dramaList.get(position);
        logger.debug("dramaInfo=" + dramaInfo.getDname());
        Intent intent = new Intent();
        // The clicked item travels to the detail screen under the "dramaInfo" extra key.
        intent.setClass(Objects.requireNonNull(getContext()), VodDetailActivity.class);  //进入影片详情页面
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dramaInfo", dramaInfo);
        getContext().startActivity(intent);
    }

    private void scrollToTop() {
        gridView.setSelection(0);
    }

    private void fetchDramas(ObservableEmitter emitter) {
        // Runs on an IO thread and blocks until the response arrives; it reads pageNo and keyWord
        // as they stand when the request starts and asks for 12 items of the next page.
        DramaResp dramaResp = MyApplication.getInstance().getVideoApi()
                .searchDramas(0, 0, 12, pageNo + 1, keyWord);
        // RxJava 2 turns a null passed to onNext into an error, which doSearch routes to
        // onDramasLoaded(null).
        emitter.onNext(dramaResp);
        emitter.onComplete();
    }

    private void onDramasLoaded(DramaResp dramaResp) {
        ((BaseActivity) getActivity()).hideLoading();
        // Cleared before any early return, so a failed or empty answer never blocks later
        // loadNextPage calls.
        loading = false;
        if (dramaResp == null) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
            return;
        }
        if (dramaResp.getRet_code() != 0) {
            // A non-zero result code is posted as an Integer on EventBus for other subscribers;
            // the list and pageNo stay unchanged.
            EventBus.getDefault().post(dramaResp.getRet_code()); //传递信息
            return;
        }
        DramaListResp listResp = dramaResp.getData();
        // An empty page also ends paging, so a keyword with no hits shows this toast once and
        // later triggers show the no-more-data message.
        if (listResp == null || listResp.getDrama_list() == null || listResp.getDrama_list().size() == 0) {
            Toast.makeText(getContext(), getResources().getString(R.string.vodfind_no_result), Toast.LENGTH_SHORT).show();
            endReached = true;
            return;
        }
        List<DramaInfo> dramas = dramaResp.getData().getDrama_list();
        if (dramas.size() < 12) { //每次12条数据,不足12条到底
            endReached = true;
        }
        // pageNo only advances on a non-empty page, so a failed request is retried with the same
        // page number.
        pageNo++; //页数加1
        dramaList.addAll(dramas);
        adapter.notifyDataSetChanged();
        logger.debug("pageNo=" + pageNo);
        // Only the first page of a search moves the selection back to the top, delayed 500 ms so
        // the grid has taken the new items.
        if (pageNo == 1) {
            gridView.postDelayed(() -> {
                scrollToTop();
            }, 500);
        }
    }

    private void loadNextPage() {
        logger.debug("isLoading=" + loading);
        if (!loading) {
            logger.debug("pageNext searchKey=" + keyWord);
            // An empty keyword means no search is active, e.g. after onHiddenChanged cleared it.
            if (TextUtils.isEmpty(keyWord)) {
                return;
            }
            if (endReached) {
                Toast.makeText(getContext(), R.string.video_no_more_data, Toast.LENGTH_SHORT).show();
                return;
            }
            doSearch();
        }
    }

    /**
     * Sets loading and shows the progress indicator before the request starts. The result comes
     * back through onDramasLoaded; a request still running for an earlier keyword is dropped, and a
     * failed or empty answer comes back as null.
     */
    private void doSearch() {
        // Disposing the older subscription means its onDramasLoaded never runs; loading is set
        // again just below, so nothing waits on the dropped answer.
        if (disposable != null) {
            disposable.dispose();
        }
        loading = true;
        ((BaseActivity) Objects.requireNonNull(getActivity())).showLoading();
        //异步请求下一页数据并处理返回结果
        disposable = Observable.<DramaResp>create(emitter -> fetchDramas(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dramaResp -> onDramasLoaded(dramaResp), e -> onDramasLoaded(null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_search_result, null);
        initView();
        logger.debug("onCreateView");
        // Paired with unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes any request still running so its answer is not delivered after the fragment is
        // destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchVodEvent event) {
        keyWord = event.keyWord;
        logger.debug("key=" + keyWord);
        pageNo = 0;
        endReached = false;
        dramaList.clear();
        adapter.notifyDataSetChanged();
        doSearch();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        logger.debug("hidden=" + hidden);
        if (hidden) {
            // Clearing the keyword makes loadNextPage return early until the next SearchVodEvent;
            // pageNo and endReached are only reset there.
            keyWord = "";
            dramaList.clear();
            adapter.notifyDataSetChanged();
        }
    }
}
