/*
 * Shows the saved favorites in a grid that can be filtered by video-type tabs, with an info panel
 * and background image for the selected entry. On create, the views are wired and reloadFavorites
 * reads the favorite database on an io thread. It splits the results into favoritesByType, then on
 * the main thread fills the adapter and moves focus to the "all" tab. Focusing a tab sets
 * currentType and swaps the adapter to that type's list. Clicking a cell opens the detail screen;
 * long-pressing offers to delete the favorite, which clears the list and reloads it.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DramaFavoriteConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.data.FavoriteDatabase;

import com.lanvelor.adapter.FavoriteListAdapter;
import com.lanvelor.dialog.ConfirmDialog;
import com.lanvelor.model.DramaFavorite;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.view.VodBackgroundImageView;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FavoriteVodActivity extends BaseActivity implements View.OnFocusChangeListener {


  private VodBackgroundImageView backgroundView;
  private TextView nameView, durationView, introView;
  private TextView allTab, moviesTab, seriesTab, animeTab;
  private TextView yearView, cateView;

  private GridView gridView;
  private FavoriteListAdapter adapter;
  private RelativeLayout infoView;
  // Video type shown: 0 = all, 1 = movies, 2 = series, 4 = anime
  private int currentType = 0;
  /**
   * Backing list given to the adapter at construction; onFavoritesLoaded appends to it and
   * deleteFavorite clears it before each reload.
   */
  private final List<DramaFavorite> favorites = new ArrayList<>();
  /**
   * Lists keyed by video type (0, 1, 2, 4). It is written on the io thread in queryFavorites and
   * read on the main thread by the tab and load handlers.
   */
  private final Map<Integer, List<DramaFavorite>> favoritesByType = new ConcurrentHashMap<>();
  /**
   * Subscription of the current load; each reload replaces it, and onDestroy disposes it so a late
   * result does not reach destroyed views.
   */
  private Disposable loadDisposable;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_favorite);
    initViews();
    reloadFavorites();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (loadDisposable != null && !loadDisposable.isDisposed()) {
      loadDisposable.dispose();
      loadDisposable = null;
    }
  }

  private void initViews() {
    initTabs();
    initGridView();
    backgroundView = findViewById(R.id.vodBgView);
    nameView = findViewById(R.id.tv_vodName);
    durationView = findViewById(R.id.tv_vodDuration);
    introView = findViewById(R.id.tv_vodIntroduction);
    yearView = findViewById(R.id.tv_vodYear);
    cateView = findViewById(R.id.tv_vodCate);
    infoView = findViewById(R.id.vodInfoView);
  }

  /**
   * A tab click only makes the tab focusable and requests focus, so touch clicks go through the
   * same onFocusChange path as key navigation.
   */
  private void initTabs() {
    allTab = findViewById(R.id.all_tv);
    moviesTab = findViewById(R.id.movies_tv);
    seriesTab = findViewById(R.id.series_tv);
    animeTab = findViewById(R.id.anime_tv);

    allTab.setOnFocusChangeListener(this);
    moviesTab.setOnFocusChangeListener(this);
    seriesTab.setOnFocusChangeListener(this);
    animeTab.setOnFocusChangeListener(this);
    allTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        allTab.setFocusable(true);
        allTab.setFocusableInTouchMode(true);
        allTab.requestFocus();
      }
    });

    moviesTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        moviesTab.setFocusable(true);
        moviesTab.setFocusableInTouchMode(true);
        moviesTab.requestFocus();
      }
    });

    seriesTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        seriesTab.setFocusable(true);
        seriesTab.setFocusableInTouchMode(true);
        seriesTab.requestFocus();
      }
    });

    animeTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        animeTab.setFocusable(true);
        animeTab.setFocusableInTouchMode(true);
        animeTab.requestFocus();
      }
    });

  }

  /**
   * Item selection, which follows focus movement in the grid, refreshes the info panel from the
   * adapter's item at that position.
   */
  private void initGridView() {
    gridView = findViewById(R.id.vodGridView);
    gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        DramaInfo dramaInfo = DramaFavoriteConverter.toDramaInfo(adapter.getItem(position));
        showVodInfo(dramaInfo);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });
    gridView.setOnItemClickListener((adapterView, view, position, id) -> onGridItemClick(adapterView, view, position, id));
    gridView.setOnItemLongClickListener((adapterView, view, position, id) -> onGridItemLongClick(adapterView, view, position, id));
    // The adapter starts on the shared favorites list; later updateData calls point it at one
    // type's list instead.
    adapter = new FavoriteListAdapter(getApplicationContext(), favorites);
    gridView.setAdapter(adapter);
  }

  /**
   * On error only the loading indicator is hidden, so the grid keeps whatever it showed before.
   */
  private void reloadFavorites() {
    showLoading();
    loadDisposable = Observable.create(emitter -> queryFavorites(emitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(loadedFavorites -> onFavoritesLoaded((List) loadedFavorites), error -> hideLoading());
  }

  /**
   * Runs on the io thread. The buckets are rebuilt from scratch on every call, so a reload after a
   * delete starts from empty lists. Key 0 gets the whole list, so the "all" tab needs no
   * filtering. The lists are filled in a map of their own and handed on only when full.
   */
  private void queryFavorites(ObservableEmitter emitter) {
    List<DramaFavorite> allFavorites = FavoriteDatabase.getInstance().getAll();
    Map<Integer, List<DramaFavorite>> byType = new HashMap<>();
    byType.put(0, allFavorites);
    byType.put(1, new ArrayList<>());
    byType.put(2, new ArrayList<>());
    byType.put(4, new ArrayList<>());

    for (DramaFavorite favorite : allFavorites) {
      // The favorite's type picks its list, so a type-2 item lands in key 2's list while also
      // staying in key 0's list.
      List<DramaFavorite> typeFavorites = byType.get(favorite.getVideotype());
      typeFavorites.add(favorite);
      byType.put(favorite.getVideotype(), typeFavorites);
    }
    // All four lists are published together, only after every one has been filled.
    favoritesByType.putAll(byType);
    emitter.onNext(allFavorites);
    emitter.onComplete();
  }

  /**
   * The grid first shows the list for the current tab. Requesting focus on the all tab then runs
   * onFocusChange when focus actually moves there, which sets currentType to 0 and refreshes the
   * grid again.
   */
  private void onFavoritesLoaded(List loadedFavorites) {
    hideLoading();
    favorites.addAll(loadedFavorites);
    adapter.updateData(favoritesByType.get(currentType));

    allTab.setFocusable(true);
    allTab.setFocusableInTouchMode(true);
    allTab.requestFocus();
  }

  /**
   * The favorite is converted to a DramaInfo and passed under the "dramaInfo" extra to the detail
   * activity.
   */
  private void onGridItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    DramaInfo dramaInfo = DramaFavoriteConverter.toDramaInfo(adapter.getItem(position));
    Intent showDetail = new Intent();
    showDetail.setClass(getApplicationContext(), VodDetailActivity.class);
    showDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    showDetail.putExtra("dramaInfo", dramaInfo);
    startActivity(showDetail);
  }

  /**
   * Returning true consumes the long press; false is returned when the adapter has no item at that
   * position.
   */
  private boolean onGridItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
    if (adapter.getItem(position) != null) {
      showCancelDialog(adapter.getItem(position));
      return true;
    } else {
      return false;
    }
  }

  /**
   * The database row is removed by drama id. The shared list is emptied so the reload does not
   * append onto stale entries, and the dialog closes while the reload is still running.
   */
  private void deleteFavorite(DramaFavorite favorite, DialogInterface dialog, int which) {
    FavoriteDatabase.getInstance().delete(favorite.getDramaid());
    favorites.clear();
    reloadFavorites();
    dialog.dismiss();
  }

  private void clearTabSelection() {
    allTab.setSelected(false);
    moviesTab.setSelected(false);
    seriesTab.setSelected(false);
    animeTab.setSelected(false);
  }

  private void showCancelDialog(final DramaFavorite favorite) {
    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
    builder.setMessage(getString(R.string.confirm_to_cancel_favorite));
    builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> deleteFavorite(favorite, dialog, which));
    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
      dialog.dismiss();
    });
    builder.create().show();
  }

  /**
   * Fills the panel from one entry. The year and category views are hidden when their field is
   * empty.
   */
  private void showVodInfo(DramaInfo selectDrama) {
    Logger.log("showSelectVod = " + selectDrama.getDname() + "   " + selectDrama.getImage());
    if (infoView.getVisibility() != View.VISIBLE)
      infoView.setVisibility(View.VISIBLE);
    nameView.setText(selectDrama.getDname());
    durationView.setText(selectDrama.getDuration());
    introView.setText(selectDrama.getDesc());

    if (!TextUtils.isEmpty(selectDrama.getRdate())) {
      yearView.setText(selectDrama.getRdate());
      yearView.setVisibility(View.VISIBLE);
    } else {
      yearView.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(selectDrama.getCateid())) {
      // Only the first comma-separated category is shown; for example, "3,7" displays "3".
      if (selectDrama.getCateid().contains(",")) {
        String[] splitCate = selectDrama.getCateid().split(",");
        if (splitCate.length > 0) {
          cateView.setText(splitCate[0]);
        }
      } else {
        cateView.setText(selectDrama.getCateid());
      }
      cateView.setVisibility(View.VISIBLE);
    } else {
      cateView.setVisibility(View.GONE);
    }
    backgroundView.loadImage(selectDrama.getImage());
  }

  @SuppressLint("NonConstantResourceId")
  @Override
  public void onFocusChange(View v, boolean hasFocus) {

    // Only focus gain acts, because the tab receiving focus does the switching. An unknown view id
    // leaves currentType unchanged but still refreshes the grid.
    if (hasFocus) {
      switch (v.getId()) {
        case R.id.all_tv:
          currentType = 0;
          break;
        case R.id.movies_tv:
          currentType = 1;
          break;
        case R.id.series_tv:
          currentType = 2;
          break;
        case R.id.anime_tv:
          currentType = 4;
          break;
      }
      clearTabSelection();
      v.setSelected(true);
      // Before the first load finishes the map has no entry for this type, so an empty list is
      // stored to keep updateData and size from getting null.
      if (favoritesByType.get(currentType) == null) {
        favoritesByType.put(currentType, new ArrayList<>());
      }
      adapter.updateData(favoritesByType.get(currentType));
      // A non-empty list shows its first entry in the panel; an empty one leaves the previous
      // panel content in place.
      if (favoritesByType.get(currentType).size() > 0) {
        showVodInfo(DramaFavoriteConverter.toDramaInfo(adapter.getItem(0)));
      }
    }
  }

}
