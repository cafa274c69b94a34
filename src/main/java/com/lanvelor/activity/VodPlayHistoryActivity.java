/*
 * Shows the stored play history in a grid, split by four tabs into all, today, yesterday and older
 * entries, with an info panel for the chosen entry. loadHistories reads the list on an IO thread,
 * groups it by date into historiesByGroup and hands the full list back to the main thread, which
 * fills the grid. Focus on a tab sets selectedGroup and redraws the grid from that group. A grid
 * click opens VodDetailActivity; a long click asks to delete, and a confirmed delete removes the
 * entry and reloads all groups. onDestroy disposes the pending load.
 */
package com.lanvelor.activity;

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

import app.data.HistoryManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.lanvelor.adapter.HistoryVodAdapter;
import com.lanvelor.dialog.ConfirmDialog;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.view.VodBackgroundImageView;
import com.fun.tv.go.south.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VodPlayHistoryActivity extends BaseActivity implements View.OnFocusChangeListener
{
    private GridView historyGrid;
    private TextView nameText, yearText, cateText, durationText, introText;
    private HistoryVodAdapter historyAdapter;
    /**
     * Given to the adapter at construction; onHistoriesLoaded appends the whole loaded list to it,
     * so deleteHistory must clear it before a reload.
     */
    private List<DramaHistory> histories = new ArrayList<>();
    /**
     * Written on the IO thread by groupHistories and read on the main thread, hence the concurrent
     * map; keys run from 0 to 3 as in the group comment below.
     */
    private Map<Integer, List<DramaHistory>> historiesByGroup = new ConcurrentHashMap<>();
    /**
     * Key into historiesByGroup for the focused tab; it survives a reload, so the grid is refilled
     * for the same tab.
     */
    private int selectedGroup = 0;

    private VodBackgroundImageView bgView;
    private TextView allText, todayText, yesterdayText, moreText;
    private RelativeLayout infoLayout;

    private Disposable loadDisposable;

    /**
     * The loading indicator shows before groupHistories runs. onHistoriesLoaded hides it once the
     * emitted list arrives, or the error consumer does when the load fails.
     */
    private void loadHistories()
    {
        showLoading();
        // Observable.create is used raw here, so ret arrives as Object and needs the cast;
        // groupHistories emits only the full list.
        loadDisposable = Observable.create(emitter -> groupHistories(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> onHistoriesLoaded((List<DramaHistory>) ret), error -> hideLoading());
    }

    private void initGrid()
    {
        historyGrid = findViewById(R.id.vodGridView);
        // Fires when the D-pad moves the grid selection, so the panel follows the highlighted item
        // without a click.
        historyGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                DramaHistory history = historyAdapter.getItem(position);
                DramaInfo info = DramaFavoriteConverter.toDramaInfo(history);
                showDramaInfo(info);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        historyGrid.setOnItemClickListener((parent, view, position, id) -> onGridItemClick(parent, view, position, id));
        historyGrid.setOnItemLongClickListener((parent, view, position, id) -> onGridItemLongClick(parent, view, position, id));

        historyAdapter = new HistoryVodAdapter(getApplicationContext(), histories);
        historyGrid.setAdapter(historyAdapter);
    }

    private void initTabs()
    {
        allText = findViewById(R.id.all_tv);
        todayText = findViewById(R.id.today_tv);
        yesterdayText = findViewById(R.id.yesterday_tv);
        moreText = findViewById(R.id.more_tv);
        allText.setOnFocusChangeListener(this);
        todayText.setOnFocusChangeListener(this);
        yesterdayText.setOnFocusChangeListener(this);
        moreText.setOnFocusChangeListener(this);
        // Making a tab focusable in touch mode and requesting focus turns a touch tap into a focus
        // change, so onFocusChange handles tab switching for touch and D-pad alike; the four
        // handlers differ only in the tab.
        allText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                allText.setFocusable(true);
                allText.setFocusableInTouchMode(true);
                allText.requestFocus();
            }
        });

        todayText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                todayText.setFocusable(true);
                todayText.setFocusableInTouchMode(true);
                todayText.requestFocus();
            }
        });

        yesterdayText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                yesterdayText.setFocusable(true);
                yesterdayText.setFocusableInTouchMode(true);
                yesterdayText.requestFocus();
            }
        });

        moreText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                moreText.setFocusable(true);
                moreText.setFocusableInTouchMode(true);
                moreText.requestFocus();
            }
        });
    }

    private void initViews()
    {
        initTabs();
        initGrid();
        bgView = findViewById(R.id.vodBgView);
        nameText = findViewById(R.id.tv_vodName);
        durationText = findViewById(R.id.tv_vodDuration);
        introText = findViewById(R.id.tv_vodIntroduction);
        yearText = findViewById(R.id.tv_vodYear);
        cateText = findViewById(R.id.tv_vodCate);
        infoLayout = findViewById(R.id.vodInfoView);
    }

    // Groups: 0 = all, 1 = today, 2 = yesterday, 3 = older or undated
    private void groupHistories(ObservableEmitter emitter)
    {
        // Group 0 is the whole list. Groups 1 to 3 get fresh lists on each run, so a reload after
        // a delete keeps no removed entries. They are filled here and handed to historiesByGroup
        // only when full, so the main thread never reads a list that is still being filled.
        List<DramaHistory> list = HistoryManager.getInstance().getAll();
        Map<Integer, List<DramaHistory>> groups = new HashMap<>();
        groups.put(0, list);
        groups.put(1, new ArrayList<>());
        groups.put(2, new ArrayList<>());
        groups.put(3, new ArrayList<>());
        // Dates match by text prefix: an entry whose date begins with today's yyyy-MM-dd string
        // goes to group 1, and any other date format lands in group 3.
        String nowStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        Calendar instance = Calendar.getInstance();
        // Subtracting a day through Calendar crosses month and year ends, e.g. on the first of a
        // month the string names the last day of the month before.
        instance.add(Calendar.DATE, -1);
        Date time = instance.getTime();
        String preStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time);
        for (DramaHistory h : list)
        {
            String playtime = h.getDate();
            // An entry with no date cannot be placed by day, so it joins the older group.
            if (TextUtils.isEmpty(playtime))
            {
                List<DramaHistory> moreHistories = groups.get(3);
                moreHistories.add(h);
                groups.put(3, moreHistories);
                continue;
            }
            if (playtime.startsWith(nowStr))
            {
                List<DramaHistory> todayHistories = groups.get(1);
                todayHistories.add(h);
                groups.put(1, todayHistories);
            } else if (playtime.startsWith(preStr))
            {
                List<DramaHistory> yesterdayHistories = groups.get(2);
                yesterdayHistories.add(h);
                groups.put(2, yesterdayHistories);
            } else
            {
                List<DramaHistory> moreHistories = groups.get(3);
                moreHistories.add(h);
                groups.put(3, moreHistories);
            }
        }
        historiesByGroup.putAll(groups);
        // The emitted list is group 0 itself, which onHistoriesLoaded appends to histories.
        emitter.onNext(list);
        emitter.onComplete();
    }

    private void onHistoriesLoaded(List<DramaHistory> ret)
    {
        hideLoading();
        // Appending adds no duplicates on reload because deleteHistory clears histories before
        // calling loadHistories.
        histories.addAll(ret);
        // Redraws the grid for the tab chosen before the reload, e.g. a delete made under today
        // still shows today's list until focus moves.
        historyAdapter.setHistories(historiesByGroup.get(selectedGroup));
        allText.setFocusable(true);
        allText.setFocusableInTouchMode(true);
        // If focus was elsewhere, this fires onFocusChange, which sets group 0 and fills the panel
        // from the first entry; if the all tab already had focus, no change event fires.
        allText.requestFocus();
    }

    private void onGridItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        DramaInfo info = DramaFavoriteConverter.toDramaInfo(historyAdapter.getItem(position));
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), VodDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dramaInfo", info);
        startActivity(intent);
    }

    private boolean onGridItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Returning true consumes the long press, so the click handler does not also open the
        // detail screen; a null item returns false and lets the press through.
        if (historyAdapter.getItem(position) != null)
        {
            showDeleteDialog(historyAdapter.getItem(position));
            return true;
        }
        return false;
    }

    private void deleteHistory(DramaHistory history, DialogInterface dialog, int which)
    {
        // Removes the entry by dramaid, then clears the shared list before reloading, since
        // onHistoriesLoaded appends to it.
        HistoryManager.getInstance().remove(history.getDramaid());
        histories.clear();
        loadHistories();
        dialog.dismiss();
    }

    /**
     * Leaves no tab selected; onFocusChange then marks only the focused one.
     */
    private void clearTabSelection()
    {
        allText.setSelected(false);
        todayText.setSelected(false);
        yesterdayText.setSelected(false);
        moreText.setSelected(false);
    }

    private void showDeleteDialog(DramaHistory history)
    {
        ConfirmDialog.Builder customBuilder = new ConfirmDialog.Builder(this);
        customBuilder.setMessage(getString(R.string.confirm_to_delete_record));
        customBuilder.setPositiveButton(getString(R.string.sure),
                (dialog, which) -> deleteHistory(history, dialog, which));
        customBuilder.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());
        customBuilder.create().show();
    }

    private void showDramaInfo(DramaInfo drama)
    {
        if (infoLayout.getVisibility() != View.VISIBLE)
        {
            infoLayout.setVisibility(View.VISIBLE);
        }
        nameText.setText(drama.getDname());
        // Unlike the home screen, the duration is set as stored, with no parsing, so any text is
        // accepted.
        durationText.setText(drama.getDuration());
        introText.setText(drama.getDesc());
        if (!TextUtils.isEmpty(drama.getRdate()))
        {
            yearText.setText(drama.getRdate());
            yearText.setVisibility(View.VISIBLE);
        } else
        {
            yearText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(drama.getCateid()))
        {
            // Shows only the first comma-separated category, e.g. "a,b" shows "a"; a cateid of
            // only commas splits to nothing and keeps the previous text.
            if (drama.getCateid().contains(","))
            {
                String[] cates = drama.getCateid().split(",");
                if (cates.length > 0)
                {
                    cateText.setText(cates[0]);
                }
            } else
            {
                cateText.setText(drama.getCateid());
            }
            cateText.setVisibility(View.VISIBLE);
        } else
        {
            cateText.setVisibility(View.GONE);
        }
        bgView.loadImage(drama.getImage());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_history);
        initViews();
        loadHistories();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Disposing keeps a pending load from calling onHistoriesLoaded on a destroyed screen.
        if (loadDisposable != null && !loadDisposable.isDisposed())
        {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            // An id outside the four tabs leaves selectedGroup unchanged, so the grid redraws the
            // current group.
            switch (v.getId())
            {
                case R.id.all_tv:
                    selectedGroup = 0;
                    break;
                case R.id.today_tv:
                    selectedGroup = 1;
                    break;
                case R.id.yesterday_tv:
                    selectedGroup = 2;
                    break;
                case R.id.more_tv:
                    selectedGroup = 3;
                    break;
                default:
                    break;
            }
            clearTabSelection();
            v.setSelected(true);
            // Before the first load finishes the map is empty, so an empty list is stored to keep
            // the size check below from failing; the next load's putAll replaces it.
            if (historiesByGroup.get(selectedGroup) == null)
            {
                historiesByGroup.put(selectedGroup, new ArrayList<>());
            }
            historyAdapter.setHistories(historiesByGroup.get(selectedGroup));
            // An empty group leaves the panel showing the previous entry.
            if (historiesByGroup.get(selectedGroup).size() > 0)
            {
                DramaInfo info = DramaFavoriteConverter.toDramaInfo(historyAdapter.getItem(0));
                showDramaInfo(info);
            }
        }
    }
}
