/*
 * A panel that lists the reminders held in SubscribeCache and shows details for the focused one.
 * Each setVisibility call other than GONE copies the cached list into this view's own list, hands
 * it to the adapter, hides the detail pane and switches between the list and a no-data text.
 * Focusing a row fills the detail pane with date, program, description and a 1-based index, and
 * clicking a row adds or removes that reminder in the cache and redraws the row. D-pad left inside
 * the list is caught and posted on the EventBus so that another part of the screen can take focus.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.DurationFormatter;
import app.util.SubscribeCache;

import com.lanvelor.adapter.SubscribeAdapter;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.SubscribeInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SubscribeView extends LinearLayout {
    private TvEpgRecyclerView epgList;
    private SubscribeAdapter adapter;
    private TextView indexText;
    private TextView dateText;
    private TextView programText;
    private TextView descText;
    private TextView totalText;
    private TextView noDataText;
    private LinearLayout indexLayout;
    private LinearLayout detailLayout;

    /**
     * Owned by this view and given to the adapter; null while the view is GONE, which makes the
     * click and focus handlers return at once.
     */
    private List<SubscribeInfo> subscribeList;

    public SubscribeView(Context context) {
        super(context);
        initViews();
    }

    public SubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.subscribe_view, this);

        indexText = v.findViewById(R.id.tv_subscribeIndex);
        totalText = v.findViewById(R.id.tv_subscribeTotal);
        noDataText = v.findViewById(R.id.tv_subscribeNoData);
        dateText = v.findViewById(R.id.tv_subscribeDate);
        programText = v.findViewById(R.id.tv_subscribeProgram);
        descText = v.findViewById(R.id.tv_subscribeDesc);
        epgList = v.findViewById(R.id.rvSubscribe);
        indexLayout = v.findViewById(R.id.ll_subscribeIndex);
        detailLayout = v.findViewById(R.id.ll_subscribeDetail);

        adapter = new SubscribeAdapter(getContext());
        epgList.setAdapter(adapter);

        // Only the press of DPAD_LEFT is consumed; its release and every other key go on to the
        // list's own key handling.
        epgList.setOnInterceptListener(keyEvent -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        EventBus.getDefault().post(new EventBusEvent("action_show_main_menu_focus_subscribe_list"));
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });


        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));

        adapter.setFocusListener((View view, int position) -> showDetail(view, position));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (subscribeList == null || subscribeList.isEmpty()) {
            return;
        }

        SubscribeInfo selectedSubscribe = subscribeList.get(position);
        // The lookup key is the channel name, an underscore and the raw date string; a reminder
        // already under that key is removed, otherwise it is saved.
        String summary = selectedSubscribe.getChannelInfo().getDname()
                + "_" + selectedSubscribe.getDate();
        if (SubscribeCache.subscribeMap.containsKey(summary)) {
            SubscribeCache.removeSubscribe(selectedSubscribe);
        } else {
            SubscribeCache.save(selectedSubscribe);
        }

        // Only the clicked row is rebound so it can redraw its reminder state; subscribeList is
        // not reloaded, so a removed reminder stays listed until the view is shown again.
        adapter.notifyItemChanged(position);
    }

    private void showDetail(View view, int position) {
        if (subscribeList == null || subscribeList.isEmpty()) {
            return;
        }
        detailLayout.setVisibility(View.VISIBLE);

        AppLogger.getInstance().info("select subscribe date =" + subscribeList.get(position).getDate());
        // The stored date is parsed with the pattern yyyyMMdd HH:mm and shown as dd-MM-yyyy, so
        // the time of day is dropped.
        String dateStamp = DurationFormatter.formatDate(
                DurationFormatter.parseDate(subscribeList.get(position).getDate(), "yyyyMMdd HH:mm"), "dd-MM-yyyy");

        dateText.setText(dateStamp);
        programText.setText(subscribeList.get(position).getProgram());
        descText.setText(subscribeList.get(position).getDescription());
        // position counts from 0, so the first row shows 1, read together with the "/total" text
        // set in setVisibility.
        indexText.setText(String.valueOf(position + 1));

    }


    /**
     * Becoming visible reloads the list from the cache; GONE drops this view's copy (the
     * reminders stay in the cache).
     */
    @Override
    public void setVisibility(int visibility) {

        super.setVisibility(visibility);

        // Any value other than GONE, INVISIBLE included, reloads the list from the cache.
        if (visibility == View.GONE) {
            subscribeList = null;
        } else {
            // The same list object is kept and refilled; a new one is created only after GONE has
            // set it to null.
            if (subscribeList == null) {
                subscribeList = new ArrayList<>();
            }
            // Clearing and copying takes a snapshot, so later changes in the cache show only after
            // another setVisibility call.
            subscribeList.clear();
            subscribeList.addAll(SubscribeCache.subscribeList);
            adapter.setNewData(subscribeList);

            // The detail pane stays hidden until a row gains focus and showDetail makes it
            // visible.
            detailLayout.setVisibility(View.GONE);
            if (subscribeList == null || subscribeList.isEmpty()) {
                noDataText.setVisibility(View.VISIBLE);
                indexLayout.setVisibility(View.GONE);
                epgList.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.GONE);
                indexLayout.setVisibility(View.VISIBLE);
                epgList.setVisibility(View.VISIBLE);
                totalText.setText("/" + subscribeList.size());
            }
        }
    }
}
