/*
 * Shows a two-pane browser for one video type taken from the launching intent: a category list, a
 * paged grid of that category's dramas, and an info panel for the drama under selection.
 * Categories and their pages come from an application-wide cache when present and otherwise from
 * network calls, which run on the io scheduler and deliver to handlers on the main thread. The
 * handlers fill the one shared dramaList, update the cache and post failure codes to the EventBus
 * as Integer events. Category moves go through a Handler with short delays, so quick moves
 * collapse into one refresh. A filter popup, answered through a FilterEvent, switches paging to a
 * separate filtered sequence.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.data.FavoriteDatabase;
import app.popup.FilterPopupWindow;
import app.util.DramaFavoriteConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.lanvelor.adapter.CateListAdapter;
import com.lanvelor.adapter.SearchVodListAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.jni.VideoApi;
import com.lanvelor.model.CateDramaInfo;
import com.lanvelor.model.CateDramaResp;
import com.lanvelor.model.DramaFavorite;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.DramaListResp;
import com.lanvelor.model.DramaRating;
import com.lanvelor.model.DramaResp;
import com.lanvelor.model.FavoriteSeriesEvent;
import com.lanvelor.model.FilterEvent;
import com.lanvelor.model.VodCateInfo;
import com.lanvelor.model.VodFilterDataResp;
import com.lanvelor.model.VodFilterResp;
import com.lanvelor.view.MyGridView;
import com.lanvelor.view.VodBackgroundImageView;
import com.fun.tv.go.south.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps two paging sources, per-category pages and filtered pages; which one loadMore follows
 * depends on whether the current filter is active.
 */
@SuppressLint("NewApi") public class CategoryActivity
        extends BaseActivity implements View.OnClickListener {

    /**
     * What messageHandler acts on: SELECT carries a list position in arg1, FOCUS_ENABLE makes
     * search and filter focusable again, and REFRESH_DRAMAS reloads the grid for currentCate.
     */
    private static final int MESSAGE_CATE_SELECT = 1002;
    private static final int MESSAGE_FOCUS_ENABLE = 1003;
    private static final int MESSAGE_CATE_REFRESH_DRAMAS = 1004;
    /**
     * Items asked for per page; a page shorter than this is taken as the last one.
     */
    private static final int DEFAULT_PAGE_SIZE = 12;
    /**
     * Both codes are posted to the EventBus as Integer events, the first when a request fails or
     * throws, the second when no category has dramas.
     */
    private static final int NET_ERROR_CODE = 302;
    private static final int EMPTY_DATA = 303;

    private CateListAdapter cateAdapter;
    private SearchVodListAdapter dramaAdapter;
    /**
     * Replaced in loadCategories by the list the application cache returns for this video type;
     * handleCateList appends to it.
     */
    private List<VodCateInfo> cateList = new ArrayList<VodCateInfo>();
    /**
     * The single list the grid shows; it is cleared and refilled in place and handed to the
     * adapter again after each change.
     */
    private List<DramaInfo> dramaList = new ArrayList<DramaInfo>();
    /**
     * Filled only when videoType is 2; otherwise it stays null.
     */
    private List<DramaInfo> favorites;
    /**
     * The active filter choice; its pageNo counts filtered pages already appended, and isFilter
     * decides which paging path loadMore takes.
     */
    private FilterEvent filter = new FilterEvent();
    private FilterPopupWindow filterPopup;
    /**
     * The category the grid shows; responses for any other category id are cached but not
     * displayed.
     */
    private VodCateInfo currentCate;
    private VodFilterDataResp filterData;
    private ListView categoryListView;
    private LinearLayout filterLayout,
            favoriteLayout,
            searchLayout;
    private MyGridView gridView;
    /**
     * One handle per kind of request, each overwritten by the next request of that kind and
     * disposed in onDestroy.
     */
    private Disposable cateDisposable,
            filterDataDisposable,
            filteredDisposable,
            cateDramaDisposable;
    private TextView nameText,
            durationText,
            introText,
            yearText,
            cateText,
            filterText;
    private RelativeLayout infoView;
    private ImageView arrowDown;
    private VodBackgroundImageView backgroundView;
    /**
     * pageIndex is read from the application cache for the current category before each page
     * request; videoType defaults to 1 and the value 2 turns on favorites.
     */
    private int
            pageIndex = 0,
            videoType = 1;
    /**
     * Once true, loadMore shows a toast instead of requesting; refreshDramas sets it back to false
     * for each category shown.
     */
    private boolean noMoreData = false;
    /**
     * Static and shared across instances. While true, clicks, category changes and load-more
     * requests are all ignored. It follows the loading dialog that every request shows.
     */
    public static boolean isLoading = false;

    /**
     * Keeps isLoading in step with the base dialog; every request calls this before subscribing.
     */
    @Override public void showLoading() {
        isLoading = true;
        super.showLoading();
    }

    /**
     * Every response handler calls this first, also on errors, because each error consumer passes
     * null to its handler.
     */
    @Override public void hideLoading() {
        isLoading = false;
        super.hideLoading();
    }

    /**
     * The grid is set up before the category list because the list's selection handlers end up
     * refreshing the grid adapter.
     */
    private void initViews() {
        searchLayout = findViewById(R.id.search_ll);
        searchLayout.setOnClickListener(this);
        filterLayout = findViewById(R.id.filter_ll);
        filterLayout.setOnClickListener(this);
        favoriteLayout = findViewById(R.id.favoriteView);
        favoriteLayout.setOnFocusChangeListener(
                (v, hasFocus) -> onFavoriteFocusChange(v, hasFocus));
        filterText = findViewById(R.id.filter_tv);
        LinearLayout category_ll = findViewById(R.id.category_ll);
        arrowDown = findViewById(R.id.iv_arrow_down);
        // Hidden until the category list shows that items lie below the visible ones.
        arrowDown.setVisibility(View.INVISIBLE);

        initGrid();
        initInfoViews();
        initCateList();
    }

    /**
     * hasFocus is not checked, so the grid is replaced by favorites both when the view gains focus
     * and when it loses it; marking no more data keeps loadMore from requesting pages.
     */
    private void onFavoriteFocusChange(View v, boolean hasFocus) {
        dramaList.clear();
        dramaList.addAll(favorites);
        dramaAdapter.setDramas(dramaList);
        gridView.setSelection(0);
        noMoreData = true;
    }

    private void initInfoViews() {
        backgroundView = findViewById(R.id.vodBgView);
        nameText = findViewById(R.id.tv_vodName);
        durationText = findViewById(R.id.tv_vodDuration);
        introText = findViewById(R.id.tv_vodIntroduction);
        yearText = findViewById(R.id.tv_vodYear);
        cateText = findViewById(R.id.tv_vodCate);
        infoView = findViewById(R.id.vodInfoView);
    }

    /**
     * Item selection by key moves the info panel to that drama and, on the last item, loads the
     * next page; an idle scroll that reaches the last item does the same, which covers touch
     * scrolling.
     */
    private void initGrid() {
        gridView = findViewById(R.id.vodGridView);
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                showDramaInfo(dramaAdapter.getItem(position));
                // With 12 items the last position is 11; load-more runs only when item 11 is on
                // screen and the source is not exhausted.
                if (!noMoreData
                        && (gridView.getLastVisiblePosition()
                        == gridView.getCount() - 1)) {
                    loadMore();
                }
                logger.debug("vodGridView.setOnItemSelectedListener position="
                        + position
                        + "   id=" + id);
                if (!gridView.hasFocus()) {
                }
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gridView.setOnItemClickListener((parent, view, position, id) -> openDramaDetail(parent, view, position, id));
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                logger.info("onScrollStateChanged=" + scrollState);
                // SCROLL_STATE_IDLE is checked so a page is asked for once the scroll has settled,
                // not on every scroll step.
                if ((scrollState == SCROLL_STATE_IDLE)
                        && (view.getLastVisiblePosition() == view.getCount() - 1)) {
                    loadMore();
                }
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
        dramaAdapter = new SearchVodListAdapter(this, dramaList);
        gridView.setAdapter(dramaAdapter);
    }

    /**
     * Hands the whole DramaInfo to the detail screen under the extra key "dramaInfo".
     */
    private void openDramaDetail(AdapterView<?> parent, View view, int position, long id) {
        DramaInfo dramaInfo = dramaAdapter.getItem(position);
        Intent vodDetailIntent = new Intent();
        vodDetailIntent.setClass(getApplicationContext(), VodDetailActivity.class);
        vodDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        vodDetailIntent.putExtra("dramaInfo", dramaInfo);

        startActivity(vodDetailIntent);
    }

    /**
     * The panel stays hidden until the first selection; an empty duration is blanked, while an
     * empty year or category hides its view.
     */
    private void showDramaInfo(DramaInfo dramaInfo) {
        if (infoView.getVisibility() != View.VISIBLE) {
            infoView.setVisibility(View.VISIBLE);
        }
        nameText.setText(dramaInfo.getDname());
        if (!TextUtils.isEmpty(dramaInfo.getDuration())) {
            durationText.setText(dramaInfo.getDuration());
        } else {
            durationText.setText("");
        }
        introText.setText(dramaInfo.getDesc());
        if (!TextUtils.isEmpty(dramaInfo.getRdate())) {
            yearText.setText(dramaInfo.getRdate());
            yearText.setVisibility(View.VISIBLE);
        } else {
            yearText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(dramaInfo.getCateid())) {
            // only the first of several comma separated categories is shown
            if (dramaInfo.getCateid().contains(",")) {
                String[] cates = dramaInfo.getCateid().split(",");
                // ",".split(",") yields an empty array, so the length check keeps cates[0] from
                // failing; "Drama,Comedy" shows "Drama".
                if (cates.length > 0) {
                    cateText.setText(cates[0]);
                }
            } else {
                cateText.setText(dramaInfo.getCateid());
            }
            cateText.setVisibility(View.VISIBLE);
        } else {
            cateText.setVisibility(View.GONE);
        }
        backgroundView.loadImage(dramaInfo.getImage());
    }

    /**
     * Runs only for videoType 2; it keeps favorites whose videotype is also 2 and converts them
     * for the grid, and a null result from the database leaves the old list in place.
     */
    private void loadFavorites() {
        if (videoType == 2) {
            List<DramaFavorite> fav = FavoriteDatabase.getInstance()
                    .getAll();
            if (fav != null) {
                favorites = new ArrayList<>();
                for (DramaFavorite favoriteDramaDBInfo : fav) {
                    if (favoriteDramaDBInfo.getVideotype() == 2) {
                        favorites.add(DramaFavoriteConverter.toDramaInfo(favoriteDramaDBInfo));
                    }
                }
            }
        }
    }

    /**
     * Selecting a category by key waits 300 ms, while a click applies at once; both post
     * MESSAGE_CATE_SELECT with the position, so onCateSelected is the one place a change is
     * applied.
     */
    private void initCateList() {
        categoryListView = findViewById(R.id.category_menu_listView);
        cateAdapter = new CateListAdapter(this, cateList);
        categoryListView.setAdapter(cateAdapter);
        categoryListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With 5 categories the positions run 0 to 4; at 4 nothing lies below, so the
                // arrow is hidden.
                if (position >= (cateList.size() - 1)) {
                    setArrowVisible(false);
                } else {
                    setArrowVisible(true);
                }
                logger.info("cateListView select position="
                        + position
                        + ",name=" + cateList.get(position)
                        .getCatename());
                Message message = new Message();
                message.what = MESSAGE_CATE_SELECT;
                message.arg1 = position;
                // Removing the pending message first means only the last selection within 300 ms
                // is applied, so scrolling past several categories triggers one load.
                messageHandler.removeMessages(MESSAGE_CATE_SELECT);
                messageHandler.sendMessageDelayed(message, 300L);
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        categoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The arrow shows while the last category is still off screen.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    setArrowVisible(false);
                } else {
                    setArrowVisible(true);
                }
            }
        });
        categoryListView.setOnItemClickListener(
                (parent, view, position, id) -> handleCateItemClick(
                        parent, view, position, id));
    }

    /**
     * Sends at once and cancels any delayed selection still waiting, so a click overrides an
     * earlier key move.
     */
    private void handleCateItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message message = new Message();
        message.what = MESSAGE_CATE_SELECT;
        message.arg1 = position;
        messageHandler.removeMessages(MESSAGE_CATE_SELECT);
        messageHandler.sendMessage(message);
    }

    private void setArrowVisible(boolean show) {
        if (show) {
            arrowDown.setVisibility(View.VISIBLE);
        } else {
            arrowDown.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ignored while any request is loading; the filter options come from the application cache per
     * video type first, and only on a miss are they requested, the popup then opening from
     * handleFilterResp.
     */
    @Override public void onClick(View v) {
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.filter_ll:
                filterData = MyApplication.getInstance()
                        .getVodFilter(videoType);
                if (filterData == null) {
                    requestFilterData();
                } else {
                    showFilterPopup();
                }
                break;
            case R.id.search_ll:
                openSearch();
                break;
        }
    }

    private void openSearch() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The search screen receives the literal "title" as its title and the current video type.
        intent.putExtra("title", "title");
        intent.putExtra("videoType", videoType);
        startActivity(intent);
    }

    /**
     * Fetches the filter options on the io thread; success and failure both end in
     * handleFilterResp, failure with null.
     */
    private void requestFilterData() {
        showLoading();
        filterDataDisposable = Observable.<VodFilterResp>create(e -> fetchFilterData(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> handleFilterResp(resp), err -> handleFilterResp(null));
    }

    private void requestFilteredDramas() {
        showLoading();
        // pageNo 0 means a new filter or a reset one, so the grid is emptied before the first page
        // arrives (here, on the thread the grid reads the list on).
        if (filter.pageNo == 0) {
            dramaList.clear();
            dramaAdapter.setDramas(dramaList);
        }
        // fetchFilteredDramas reads filter.pageNo when it runs and asks for the page after it, so
        // pageNo 0 asks for page 1.
        filteredDisposable = Observable.<DramaResp>create(e -> fetchFilteredDramas(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dramaResp -> handleFilteredResp(dramaResp), err -> handleFilteredResp(null));
    }

    /**
     * Fetches all categories with their first pages for this video type; the result goes to
     * handleCateResp.
     */
    private void requestCateList() {
        showLoading();
        cateDisposable = Observable.<CateDramaResp>create(e -> fetchCateList(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleCateResp(response), err -> handleCateResp(null));
    }

    private void requestDramasByCate() {
        showLoading();
        // The id is captured now so the handler can compare it with currentCate, which may change
        // while the request runs.
        int cid = currentCate.getCateid();
        // The cached page index counts pages already loaded, and the server pages start at 1. A
        // cached 0 empties the grid (here, on the thread the grid reads the list on) and asks for
        // page 1; after handleCateList stores 1, the next call asks for page 2.
        pageIndex = MyApplication.getInstance()
                .getPageIndex(cid);
        if (pageIndex == 0) {
            dramaList.clear();
            dramaAdapter.setDramas(dramaList);
        }
        cateDramaDisposable = Observable
                .<DramaResp>create(e -> fetchDramasByCate(cid, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> handleDramaResult(cid, resp), err -> handleDramaResult(cid, null));
    }

    /**
     * Runs on the io thread and reads pageIndex at that time; a throw from the API reaches the
     * error consumer, which ends in NET_ERROR_CODE.
     */
    private void fetchDramasByCate(int cid, ObservableEmitter<DramaResp> e) {
        e.onNext(MyApplication.getInstance()
                .getVideoApi()
                .getDramasByCate(videoType, cid, DEFAULT_PAGE_SIZE,
                        pageIndex + 1, ""));
        e.onComplete();
    }

    /**
     * A page shorter than DEFAULT_PAGE_SIZE marks the end; for example 5 items after 12 stops
     * paging. The page index and drama cache are updated before the category check, so a page
     * for a category the user has left is kept for when they return.
     */
    private void handleDramaResult(int cid, DramaResp result) {
        hideLoading();
        // A null result means the request threw; a non-zero ret_code is posted unchanged for the
        // EventBus subscriber.
        if (result != null) {
            if (result.getRet_code() == 0) {
                DramaListResp list = result.getData();
                // Only the category in view stops paging; one the user has left keeps its own.
                if (list == null || list.getDrama_list() == null || list.getDrama_list()
                        .size() == 0) {
                    noMoreData |= cid == currentCate.getCateid();
                } else {
                    List<DramaInfo> dataList = result.getData()
                            .getDrama_list();
                    if (dataList != null && dataList.size() != 0) {
                        if (dataList.size() < DEFAULT_PAGE_SIZE && cid == currentCate.getCateid()) {
                            noMoreData = true;
                        }

                        // cache
                        MyApplication.getInstance()
                                .putPageIndex(cid, pageIndex + 1);
                        MyApplication.getInstance()
                                .addDramas(cid, dataList);
                        if (cid != currentCate.getCateid()) {
                            return;
                        }
                        // The first page for a category also marks the category list as selected.
                        if (dramaList.size() == 0) {   /* first page*/
                            dramaList.addAll(dataList);
                            categoryListView.setSelected(true);
                        } else {
                            dramaList.addAll(dataList);
                        }
                        dramaAdapter.setDramas(dramaList);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.vodfind_no_result),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } else {
                EventBus.getDefault()
                        .post(result.getRet_code());
            }
        } else {
            EventBus.getDefault()
                    .post(NET_ERROR_CODE);
        }
    }

    /**
     * A successful answer is cached per video type, so later filter clicks open the popup without
     * a request; the popup opens only on success.
     */
    private void handleFilterResp(VodFilterResp respFilter) {
        hideLoading();
        if (respFilter != null) {
            if (respFilter.getRet_code() == 0) {
                VodFilterDataResp data = respFilter.getData();
                if (data == null) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.no_data),
                            Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                filterData = data;
                MyApplication.getInstance()
                        .putVodFilter(videoType, filterData);
                showFilterPopup();
            } else {
                EventBus.getDefault()
                        .post(respFilter.getRet_code());
            }
        } else {
            EventBus.getDefault()
                    .post(NET_ERROR_CODE);
        }
    }

    /**
     * noMoreData is set before the filter check. filter.pageNo advances only after a page is
     * appended, so the next fetch asks for pageNo + 1. An empty first page tells the user that
     * nothing matches; requestFilteredDramas has already emptied the grid.
     */
    private void handleFilteredResp(DramaResp dramaResp) {
        hideLoading();
        if (dramaResp != null) {
            if (dramaResp.getRet_code() == 0) {
                DramaListResp list = dramaResp.getData();
                if (list == null || list.getDrama_list() == null || list.getDrama_list()
                        .size() == 0) {
                    noMoreData = true;
                    if (filter.pageNo == 0) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.vodfind_no_result),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    List<DramaInfo> dataList = dramaResp.getData()
                            .getDrama_list();
                    if (dataList != null && dataList.size() != 0) {
                        if (dataList.size() < DEFAULT_PAGE_SIZE) {
                            noMoreData = true;
                        }
                        // If the filter was cleared while the request ran, the page is dropped and
                        // pageNo does not advance.
                        if (!filter.isFilter()) {
                            return;
                        }
                        dramaList.addAll(dataList);
                        filter.pageNo++;
                        dramaAdapter.setDramas(dramaList);
                    }
                }
            } else {
                EventBus.getDefault()
                        .post(dramaResp.getRet_code());
            }

        } else {
            EventBus.getDefault()
                    .post(NET_ERROR_CODE);
        }
    }

    /**
     * Three outcomes: a failure code is posted, an empty category list posts EMPTY_DATA, otherwise
     * the categories are cached and shown.
     */
    private void handleCateResp(CateDramaResp resp) {
        hideLoading();
        if (resp == null || resp.getRet_code() != 0) {
            EventBus.getDefault()
                    .post(resp == null ? NET_ERROR_CODE : resp.getRet_code());
            return;
        }

        CateDramaInfo cateDramaInfo = resp.getData();
        if (cateDramaInfo == null || cateDramaInfo.getAll_drama_list() == null || cateDramaInfo.getAll_drama_list()
                .size() == 0) {
            EventBus.getDefault()
                    .post(EMPTY_DATA);  //post message to indicate empty data.
        } else {
            List<VodCateInfo> cates = cateDramaInfo.getAll_drama_list();
            if (cates == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.no_data),
                        Toast.LENGTH_LONG)
                        .show();
                return;
            }
            handleCateList(cates);
        }
    }

    /**
     * Only categories with at least one drama are kept. Their first page is cached with page
     * index 1, so the next load-more asks for page 2.
     */
    private void handleCateList(List<VodCateInfo> respList) {
        // Search and filter cannot take focus while the list is being built; MESSAGE_FOCUS_ENABLE,
        // sent 500 ms later, restores them.
        disableFocus();
        // cache current request cate list to memory
        for (VodCateInfo cateDrama : respList) {
            List<DramaInfo> dramas = cateDrama.getDrama_list();
            if (dramas != null && dramas.size() > 0) {
                MyApplication.getInstance()
                        .putPageIndex(cateDrama.getCateid(), 1);
                MyApplication.getInstance()
                        .addDramas(cateDrama.getCateid(), dramas);
                cateList.add(cateDrama);
            }
        }

        // Sorted by seq, so the lowest seq becomes the first and current category.
        Collections.sort(cateList,
                CategoryActivity::compareCateSeq);

        // Caching the list per video type lets the next opening take the cache path in
        // loadCategories without a request.
        MyApplication.getInstance()
                .addVodCates(videoType, cateList);

        // update ui
        cateAdapter.setCates(cateList);
        categoryListView.setSelection(0);
        if (cateList.isEmpty()) {
            // Not one category has a drama: told as when the server lists none.
            EventBus.getDefault()
                    .post(EMPTY_DATA);
        } else {
            currentCate = cateList.get(0);
            refreshDramas();
        }

        messageHandler.sendEmptyMessageDelayed(MESSAGE_FOCUS_ENABLE,
                500);
    }

    // orders categories by ascending seq
    static int compareCateSeq(VodCateInfo first, VodCateInfo second) {
        // Seqs 2 and 7 give -1, so the category with seq 2 is listed first.
        if (first.getSeq() < second.getSeq()) {
            return -1;
        }
        if (first.getSeq() == second.getSeq()) {
            return 0;
        }
        return 1;
    }

    /**
     * Undoes disableFocus and also allows focus in touch mode.
     */
    private void enableFocus() {
        searchLayout.setFocusable(true);
        searchLayout.setFocusableInTouchMode(true);
        filterLayout.setFocusable(true);
        filterLayout.setFocusableInTouchMode(true);
    }

    private void disableFocus() {
        searchLayout.setFocusable(false);
        filterLayout.setFocusable(false);
    }

    /**
     * Runs on the io thread and emits a single response before completing.
     */
    private void fetchCateList(ObservableEmitter<CateDramaResp> e) {
        e.onNext(MyApplication.getInstance()
                .getVideoApi()
                .getCateDramas(videoType));
        e.onComplete();
    }

    private void fetchFilterData(ObservableEmitter<VodFilterResp> e) {
        e.onNext(MyApplication.getInstance()
                .getVideoApi()
                .getFilterData(videoType));
        e.onComplete();
    }

    /**
     * Reads the filter fields when it runs on the io thread, so it fetches with the choice in
     * force at that moment.
     */
    private void fetchFilteredDramas(ObservableEmitter<DramaResp> e) {
        VideoApi api = MyApplication.getInstance()
                .getVideoApi();
        e.onNext(api.getFilteredDramas(videoType, filter.cateid, filter.regionid, filter.rdateid,
                filter.pageNo + 1, DEFAULT_PAGE_SIZE));
        e.onComplete();
    }

    /**
     * Views and adapters must exist before initData, because loading categories fills the adapters
     * and may select an item.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        initViews();
        initData();
    }

    /**
     * The video type must be read before favorites and categories load, since both are keyed by
     * it.
     */
    private void initData() {
        videoType = getIntent().getIntExtra("videoType", 1);
        favoriteLayout.setVisibility(View.GONE);
        loadFavorites();
        loadCategories();
    }

    /**
     * A cache hit shows the categories at once and refreshes the grid for the first one; a miss or
     * an empty list requests them, and handleCateList does the same work when they arrive.
     */
    private void loadCategories() {
        cateList = MyApplication.getInstance()
                .getVodCates(videoType);

        if (cateList == null || cateList.size() == 0) {
            if (cateList == null) {
                cateList = new ArrayList<VodCateInfo>();
            }
            requestCateList();
        } else {
            // update UI
            disableFocus();
            cateAdapter.setCates(cateList);
            categoryListView.setSelection(0);
            currentCate = cateList.get(0);
            refreshDramas();

            messageHandler.sendEmptyMessageDelayed(MESSAGE_FOCUS_ENABLE,
                    500);
        }
    }

    /**
     * Disposing the pending requests keeps their handlers from touching views after the screen is
     * gone.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (cateDisposable != null && !cateDisposable.isDisposed()) {
            cateDisposable.dispose();
            cateDisposable = null;
        }
        if (filterDataDisposable != null && !filterDataDisposable.isDisposed()) {
            filterDataDisposable.dispose();
            filterDataDisposable = null;
        }
        if (filteredDisposable != null && !filteredDisposable.isDisposed()) {
            filteredDisposable.dispose();
            filteredDisposable = null;
        }
        if (cateDramaDisposable != null && !cateDramaDisposable.isDisposed()) {
            cateDramaDisposable.dispose();
            cateDramaDisposable = null;
        }

    }

    /**
     * Category id -1 shows the favorites list and never pages; other categories show their cached
     * dramas or request the next page when none are cached.
     */
    private void refreshDramas() {
        if (currentCate == null) {
            return;
        }
        noMoreData = false;
        logger.info("cate=" + new Gson().toJson(currentCate));
        if (currentCate.getCateid() == -1) {
            dramaList.clear();
            dramaList.addAll(favorites);
            dramaAdapter.setDramas(dramaList);
            gridView.setSelection(0);
            noMoreData = true;
        } else {
            List<DramaInfo> dramas = MyApplication.getInstance()
                    .getDramas(currentCate.getCateid());
            if (dramas != null && dramas.size() != 0) {
                dramaList.clear();
                dramaList.addAll(dramas);
                dramaAdapter.setDramas(dramaList);
                gridView.setSelection(0);
                // With 8 cached dramas paging stops; with 24 cached it continues, and the next
                // request asks for page 3 because the cached page index is 2.
                if (dramaList.size() < DEFAULT_PAGE_SIZE) {
                    noMoreData = true;
                }
            } else {
                requestDramasByCate();
            }
        }
    }

    /**
     * The popup is created once and reused; it gets the current filter to edit, and the category
     * highlight is turned off while it is open.
     */
    @SuppressLint("NewApi") private void showFilterPopup() {
        if (filterPopup == null) {
            filterPopup = new FilterPopupWindow(getApplicationContext());
        }
        filterPopup.setFilterData(filterData);
        filterPopup.setFilterEvent(filter);
        filterPopup.showAtLocation(filterLayout, Gravity.BOTTOM, 0, 0);
        filterPopup.setOnDismissListener(() -> onFilterDismiss());
        cateAdapter.setHighlight(false, categoryListView.getSelectedItemPosition());
    }

    /**
     * The highlight comes back only if the popup closed without an active filter.
     */
    private void onFilterDismiss() {
        if (!filter.isFilter()) {
            cateAdapter.setHighlight(true, categoryListView.getSelectedItemPosition());
        }
    }

    /**
     * Clears every filter id and the filtered page count, which happens on each category
     * selection.
     */
    private void resetFilter() {
        filter.cateid = 0;
        filter.regionid = 0;
        filter.rdateid = 0;
        filter.pageNo = 0;
    }

    /**
     * Copies the popup's choice and sets pageNo to 0, so requestFilteredDramas empties the grid
     * and asks for page 1; a choice with no filter just empties the grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(FilterEvent filterEvent) {
        filterText.setTextColor(ContextCompat.getColor(context, R.color.main_menu_item_text_color));
        filter.cateid = filterEvent.cateid;
        filter.regionid = filterEvent.regionid;
        filter.rdateid = filterEvent.rdateid;
        filter.pageNo = 0;

        if (!filter.isFilter()) {
            dramaList.clear();
            dramaAdapter.setDramas(dramaList);
        } else {
            requestFilteredDramas();
        }
    }

    /**
     * Logs the focused view on each key press and leaves key handling to the base class.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getCurrentFocus() != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            logger.info("view=" + getCurrentFocus().toString());
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Updates the rating of the first drama whose id matches and redraws the grid; other lists are
     * not touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(DramaRating ratingEvent) {
        if (dramaList == null || dramaList.size() == 0 || ratingEvent.getDramaid() == null) {
            return;
        }
        for (DramaInfo info : dramaList) {
            if (info.getDid() == ratingEvent.getDramaid().intValue()) {
                info.setRtval(ratingEvent.getRatingval());
                dramaAdapter.setDramas(dramaList);
                return;
            }
        }
    }

    /**
     * Only reloads the favorites list; the grid shows the new list the next time favorites are
     * displayed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(FavoriteSeriesEvent event) {
        loadFavorites();
    }

    /**
     * Created while the activity is built on the main thread, so every message runs on the main
     * thread alongside the response handlers.
     */
    private Handler messageHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            logger.info("handle msg:" + msg.what);
            switch (msg.what) {
                case MESSAGE_CATE_REFRESH_DRAMAS:
                    // The grid is moved back to the top after refreshing, also when the dramas
                    // come from a request still in flight.
                    refreshDramas();
                    resetGridPosition();
                    break;
                case MESSAGE_CATE_SELECT:
                    onCateSelected(msg.arg1);
                    break;
                case MESSAGE_FOCUS_ENABLE:
                    enableFocus();
                    break;

            }
        }
    };

    /**
     * Both calls are needed: setSelection moves the selected item, scrollTo resets the view's
     * scroll offset.
     */
    private void resetGridPosition() {
        gridView.setSelection(0);
        gridView.scrollTo(0, 0);
    }

    /**
     * A selection made while a request is loading is dropped, not retried; otherwise the filter is
     * reset, and only a real change of category updates currentCate and schedules the refresh 20
     * ms later, replacing any refresh still pending.
     */
    private void onCateSelected(int position) {
        logger.info("isLoading=" + isLoading);
        if (isLoading) {
        } else {
            logger.info("cateIdChange");
            filterText.setTextColor(getResources().getColor(R.color.color_F1F1F1));
            resetFilter();
            if (currentCate.getCateid() == cateAdapter.getItem(position)
                    .getCateid()) {
                return;
            }
            // reset grid view position
            resetGridPosition();

            cateAdapter.setHighlight(true, position);
            currentCate = cateAdapter.getItem(position);
            messageHandler.removeMessages(MESSAGE_CATE_REFRESH_DRAMAS);
            messageHandler.sendEmptyMessageDelayed(MESSAGE_CATE_REFRESH_DRAMAS, 20);

        }
    }

    /**
     * Does nothing while loading; otherwise the active filter decides whether the next filtered
     * page or the next category page is requested.
     */
    private void loadMore() {
        if (!isLoading) {
            if (noMoreData) {
                Toast.makeText(getApplicationContext(), R.string.video_no_more_data, Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (filter.isFilter()) {
                    requestFilteredDramas();
                } else {
                    requestDramasByCate();
                }
            }
        }
    }
}
