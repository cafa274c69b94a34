/*
 * Searches the video catalogue and shows the results in a five-column grid with an info panel for
 * the selected item. A keyword comes from the starting intent or from a SearchVodEvent; search()
 * resets paging and asks for page one. Pages of 12 are fetched through RxJava on an io thread and
 * appended on the main thread to a list the adapter reads directly. isLoading, isLastPage and
 * nextPageIndex are shared by the selection and scroll listeners, which ask for the next page when
 * the grid's last item comes into view.
 */
package com.lanvelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.DurationFormatter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.lanvelor.adapter.DramaListAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.DramaListResp;
import com.lanvelor.model.DramaResp;
import com.lanvelor.model.SearchVodEvent;
import com.lanvelor.view.SearchVodView;
import com.lanvelor.view.VodBackgroundImageView;
import com.blankj.utilcode.util.PhoneUtils;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity {
    private GridView resultGrid;
    private DramaListAdapter resultAdapter;
    /**
     * The same list instance is given to the adapter, so results appear only after it changes and
     * notifyDataSetChanged is called.
     */
    private final List<DramaInfo> dramas = new ArrayList<>();
    private VodBackgroundImageView backgroundView;
    private TextView nameView, durationView, introView, yearView, cateView;
    /**
     * Counts the pages loaded so far; requests ask for nextPageIndex + 1, so with one page loaded
     * the next request is page 2.
     */
    private int nextPageIndex = 0;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private RelativeLayout infoLayout;
    private String searchText = "";
    private SearchVodView searchVodView;
    private Disposable disposable;

    private void initGrid() {
        resultGrid = findViewById(R.id.vodGridView);
        resultAdapter = new DramaListAdapter(getApplicationContext(), dramas);
        resultGrid.setNumColumns(5);
        resultGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DramaInfo dramaInfo = dramas.get(position);
                showDramaInfo(dramaInfo);
                // getLastVisiblePosition equals getCount() - 1 only when the grid's final item is
                // on screen; with 12 items, that is index 11.
                if (!isLastPage && resultGrid.getLastVisiblePosition() == resultGrid.getCount() - 1) {
                    loadNextPage();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        resultGrid.setOnItemClickListener((parent, view, position, id) -> {
            openDetail(parent, view, position, id);

        });
        resultGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                logger.info("onScrollStateChanged=" + scrollState);
                // Loads more only once scrolling stops with the last item visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        resultGrid.setAdapter(resultAdapter);
    }

    private void search(String key) {
        searchText = key;
        logger.info("key=" + searchText);
        searchVodView.setKeyword(searchText);
        // Paging is reset and the grid emptied before the request, so old results never mix with
        // the new keyword.
        nextPageIndex = 0;
        isLastPage = false;
        dramas.clear();
        resultAdapter.notifyDataSetChanged();
        startSearchRequest();
    }

    private void initViews() {
        initGrid();
        backgroundView = findViewById(R.id.vodBgView);
        nameView = findViewById(R.id.tv_vodName);
        durationView = findViewById(R.id.tv_vodDuration);
        introView = findViewById(R.id.tv_vodIntroduction);
        yearView = findViewById(R.id.tv_vodYear);
        cateView = findViewById(R.id.tv_vodCate);
        infoLayout = findViewById(R.id.vodInfoView);
        searchVodView = findViewById(R.id.keyBoardView);

    }

    private void openDetail(AdapterView<?> parent, View view, int position, long id) {
        DramaInfo dramaInfo = dramas.get(position);
        logger.info("dramaInfo=" + dramaInfo.getDname());
        // 打开新的详情

        Intent dIntent = new Intent();
        dIntent.setClass(getApplicationContext(), VodDetailActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from this activity.
        dIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dIntent.putExtra("dramaInfo", dramaInfo);
        getApplicationContext().startActivity(dIntent);
    }


    /**
     * The caller passes a non-empty list. When PhoneUtils.isPhone() is false, selecting position 0
     * lets the selection listener fill the info panel.
     */
    private void selectFirst(final List<DramaInfo> list) {
        if (PhoneUtils.isPhone()) {
            showDramaInfo(list.get(0));
        } else {
            resultGrid.setSelection(0);
        }
    }

    private void fetchPage(ObservableEmitter<DramaResp> e) {
        // A page size of 12 matches the short-page test in onSearchResult.
        DramaResp info = MyApplication.getInstance().getVideoApi().searchDramas(0, 0,
                12, nextPageIndex + 1, searchText);
        e.onNext(info);
        e.onComplete();
    }

    private void onSearchResult(DramaResp resp) {
        hideLoading();
        isLoading = false;
        if (resp == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
            return;
        }
        if (resp.getRet_code() != 0) {
            // The error code is posted as an Integer event, for whichever subscriber handles
            // numeric codes.
            EventBus.getDefault().post(resp.getRet_code());
            return;
        }
        DramaListResp dramaListResp = resp.getData();
        if (dramaListResp != null && dramaListResp.getDrama_list() != null && dramaListResp.getDrama_list().size() != 0) {
            List<DramaInfo> list = resp.getData().getDrama_list();
            // A short page ends paging: 12 results leave paging open, while 7 mark the last page.
            if (list.size() < 12) {
                isLastPage = true;
            }
            nextPageIndex++;
            dramas.addAll(list);
            resultAdapter.notifyDataSetChanged();
            logger.info("pageNo=" + nextPageIndex);
            // Only after the first page, and after a 500 ms delay so the grid has laid out the new
            // items.
            if (nextPageIndex == 1) {
                resultGrid.postDelayed(() -> selectFirst(list), 500);
            }

        } else {
            // Also reached when a later page comes back empty: with exactly 24 results, page 3
            // shows this toast and ends paging.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.vodfind_no_result),
                    Toast.LENGTH_SHORT).show();
            isLastPage = true;
        }
    }

    private void loadNextPage() {
        logger.info("isLoading=" + isLoading);
        // Checks run in order: a request in flight, then no keyword, then no more pages, the last
        // of which shows a toast.
        if (isLoading) {
            return;
        }

        logger.info("pageNext searchKey=" + searchText);
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        if (isLastPage) {
            Toast.makeText(getApplicationContext(), R.string.video_no_more_data, Toast.LENGTH_SHORT).show();

            return;
        }

        startSearchRequest();
    }

    private void startSearchRequest() {
        // A request still running for an earlier keyword is dropped. A failed or empty answer comes
        // to onSearchResult as null.
        if (disposable != null) {
            disposable.dispose();
        }
        isLoading = true;
        showLoading();
        disposable = Observable.create((ObservableOnSubscribe<DramaResp>) e -> fetchPage(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dramaListResp -> onSearchResult(dramaListResp), e -> onSearchResult(null));
    }

    private void showDramaInfo(DramaInfo dramaInfo) {
        if (infoLayout.getVisibility() != View.VISIBLE) {
            infoLayout.setVisibility(View.VISIBLE);
        }
        nameView.setText(dramaInfo.getDname());
        if (!TextUtils.isEmpty(dramaInfo.getDuration())) {
            // The duration string is parsed as whole seconds or units for DurationFormatter; a
            // non-numeric value throws NumberFormatException here.
            String duration = DurationFormatter.format(Integer.parseInt(dramaInfo.getDuration()));
            durationView.setText(duration);
        } else {
            durationView.setText("");
        }
        introView.setText(dramaInfo.getDesc());

        if (!TextUtils.isEmpty(dramaInfo.getRdate())) {
            yearView.setText(dramaInfo.getRdate());
            yearView.setVisibility(View.VISIBLE);
        } else {
            yearView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(dramaInfo.getCateid())) {
            // Only the first of several comma-separated categories is shown, so "drama,action"
            // displays "drama"; for a bare "," the split array is empty and the previous text
            // stays.
            if (dramaInfo.getCateid().contains(",")) {
                String[] cateids = dramaInfo.getCateid().split(",");
                if (cateids.length > 0) {
                    cateView.setText(cateids[0]);
                }
            } else {
                cateView.setText(dramaInfo.getCateid());
            }
            cateView.setVisibility(View.VISIBLE);
        } else {
            cateView.setVisibility(View.GONE);
        }
        backgroundView.loadImage(dramaInfo.getImage());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_search);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending request keeps onSearchResult from running after the screen is
        // gone.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
                disposable = null;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // Read on every start, so returning from the detail screen reruns the search from page 1.
        String searchText = intent.getStringExtra("searchText");
        if (!TextUtils.isEmpty(searchText))
            search(searchText);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchVodEvent vodEvent) {
        // A new keyword replaces the current results and restarts paging.
        search(vodEvent.keyWord);
    }

}
