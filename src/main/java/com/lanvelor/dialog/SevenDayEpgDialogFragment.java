/*
 * Shows a channel's programme guide for today and the six days before it as a horizontal list,
 * with the current programme's times, title and description above it. onCreate reads the channel
 * from the arguments, and onCreateView binds the views and starts one cached HTTP request per day.
 * Each response is converted and stored in its day's slot of the shared days list, which refreshes
 * that list item. Today's response also picks the programme on air now, and EpgItem events from
 * the EventBus replace those details. The dialog closes itself a minute after show, and onDestroy
 * unregisters from the bus and drops that pending close.
 */
package com.lanvelor.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConfig;
import app.util.AppLogger;
import app.util.DurationFormatter;
import app.util.ImageLoaderHelper;
import app.util.JsonCallback;

import com.lanvelor.adapter.SevenDayEpgListAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.EpgInfo;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.SevenDayEpgItemInfo;
import com.fun.tv.go.south.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SevenDayEpgDialogFragment extends DialogFragment {

    private LiveChannelInfo channel;
    private ImageView leftArrow, rightArrow, channelIcon;
    private TextView channelNameView, durationView, programView, descView;
    private RecyclerView epgView;
    private SevenDayEpgListAdapter epgAdapter;
    /**
     * Index 0 is today and index 6 is six days back; the seq sent with each request is its index
     * in this list, so responses arriving in any order land in the right slot.
     */
    private List<SevenDayEpgItemInfo> days = new ArrayList<>();
    // Closes the dialog when the delayed message posted in show() arrives.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                dismiss();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments!= null){
            // The channel stays null when there are no arguments or no value under that key;
            // initData and loadEpg then skip the name, the icon and the requests, leaving seven
            // empty days.
            channel = (LiveChannelInfo) arguments.getSerializable("LiveChannelInfo");
        }
        // Paired with the unregister in onDestroy; the subscriber below only receives events
        // between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_seven_day_epg, container, false);
        bindViews(view);
        // bindViews must run first, since initData fills channelNameView and hands data to the
        // adapter that bindViews creates.
        initData();
        return view;
    }

    private void initData() {
        if (channel!=null) {
            channelNameView.setText(channel.getDname());
            loadChannelIcon();
        }
        // Dates pass through the yyyyMMdd text form: each day is today's string moved back by i
        // days, then parsed for the item's date and used in the request path.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String today = format.format(new Date());
        for (int i = 0; i < 7; i++) {
            String day = DurationFormatter.addDays(today, -i);
            Date date = DurationFormatter.parseDate(day, "yyyyMMdd");
            SevenDayEpgItemInfo info = new SevenDayEpgItemInfo();
            info.setDate(date);
            days.add(info);
            loadEpg(day, i);
        }
        // The list reaches the adapter after all seven entries exist; loaded EPG data is attached
        // to them later by onEpgLoaded.
        epgAdapter.setNewData(days);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the pending one-minute close so the handler cannot dismiss a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EpgItem item) {
        {
            String epgTime = item.getTime();
            String[] split = epgTime.split("-");
            if (split.length > 2) {
                String startTime = split[0].trim();
                String endTime = split[2].trim();
                String start = startTime.substring(0, startTime.lastIndexOf(":"));
                String end = endTime.substring(0, endTime.lastIndexOf(":"));
                durationView.setText("Duration:" + start + "--" + end);
            }
            programView.setText("Program:" + item.getTitle());
            descView.setText("Description:" + item.getDesc());
        }
    }

    private void loadEpg(String day, int seq) {
        if (channel == null) {
            return;
        }
        // Requests go to the configured base URL plus alias/yyyyMMdd.json, and that same relative
        // path is the cache key, so each channel and day is cached separately.
        String jsonPath = channel.getAlias() + "/" + day + ".json";
        Request request = OkGo.get(AppConfig.epgBaseUrl + jsonPath);
        request.tag(this);
        // IF_NONE_CACHE_REQUEST serves a cached copy when one exists and uses the network only
        // otherwise; 1800000 ms keeps an entry for 30 minutes.
        request.cacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
        request.cacheKey(jsonPath);
        request.cacheTime(1800000L);
        request.execute(new EpgCallback(day, seq));
    }

    /**
     * Carries the day string and list index of one request so the shared onEpgLoaded knows where
     * the result belongs; errors pass a null response, which onEpgLoaded ignores, and network and
     * cache results take the same path.
     */
    private class EpgCallback extends JsonCallback<EpgInfo> {
        private String day;
        private int seq;

        public EpgCallback(String day, int seq) {
            this.day = day;
            this.seq = seq;
        }

        @Override
        public void onError(Response<EpgInfo> response) {
            super.onError(response);
            onEpgLoaded(null, day, seq);
        }

        @Override
        public void onSuccess(Response<EpgInfo> response) {
            onEpgLoaded(response, day, seq);
        }

        @Override
        public void onCacheSuccess(Response<EpgInfo> response) {
            super.onCacheSuccess(response);
            onEpgLoaded(response, day, seq);
        }
    }

    private void onEpgLoaded(Response<EpgInfo> response, String day, int seq) {
        // Results that arrive after the host activity is gone or finishing, or after the fragment
        // is detached, are dropped before any view is touched.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        if (response == null || response.body() == null) {
            return;
        }
        EpgInfo epg = response.body();
        // A missing or empty list leaves that day's entry without EPG data.
        if (epg.getEpgList() == null || epg.getEpgList().isEmpty()) {
            return;
        }

        List<EpgItem> epgList = epg.getEpgList();
        for (EpgItem epgItem : epgList) {
            // Each item's time is rewritten in place from its raw value, using the request's day
            // and the default zone, before it is stored, so the adapter and the parsing below see
            // the formatted text.
            epgItem.setTime(DurationFormatter.formatEpgTime(day, epgItem.getTime(), DurationFormatter.getDefaultZone()));
        }

        days.get(seq).setEpgList(epg.getEpgList());
        epgAdapter.notifyItemChanged(seq);
        // Today is worked out again when the response arrives, so only the response for the
        // current date picks the programme on air.
        String today = new SimpleDateFormat("yyyyMMdd",
                Locale.getDefault()).
                format(new Date());
        if (day.equals(today)) {
            updateCurrentProgram(epg.getEpgList());
        }
    }

    private void updateCurrentProgram(List<EpgItem> list) {
        // The current time is cut to HH:mm and parsed back, so now, start and end all fall on the
        // same base date and compare only as times of day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date now = null;
        String format = dateFormat.format(new Date());
        try {
            now = timeFormat.parse(format.split(" ")[1]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                EpgItem epgItem = list.get(i);
                {
                    String epgTime = epgItem.getTime();
                    // Same split as onEventMainThread: the first piece is the start and the third
                    // the end, each cut at its last colon.
                    String[] split = epgTime.split("-");
                    if (split.length > 2) {
                        String startTime = split[0].trim();
                        String endTime = split[2].trim();
                        String start = startTime.substring(0, startTime.lastIndexOf(":"));
                        String end = endTime.substring(0, endTime.lastIndexOf(":"));
                        try {
                            Date startDate = timeFormat.parse(start);
                            Date endDate = timeFormat.parse(end);
                            long startMillis = startDate.getTime();
                            long endMillis = endDate.getTime();
                            long nowMillis = now.getTime();
                            // Example: start 23:00 and end 01:00 give a negative duration. At
                            // 23:30 the start is before now, so the item is shown. At 00:30
                            // neither branch matches.
                            long duration = endMillis - startMillis;

                            // A negative duration means the end is earlier than the start, as for
                            // a programme crossing midnight. Such an item is on air today from its
                            // start on.
                            if (duration < 0 && startMillis < nowMillis) {
                                durationView.setText("Duration:" + start + "--" + end);
                                String title = epgItem.getTitle();
                                programView.setText("Program:" + title);
                                descView.setText("Description:" + epgItem.getDesc());
                            } else {
                                // Normal case: the start must be strictly before now and the end
                                // strictly after, so 14:00–15:00 matches at 14:20 but not at
                                // exactly 14:00. The loop does not stop at a match, so a later
                                // matching item overwrites the text.
                                if (startMillis < nowMillis && endMillis > nowMillis) {
                                    durationView.setText("Duration:" + start + "--" + end);
                                    String title = epgItem.getTitle();
                                    programView.setText("Program:" + title);
                                    String desc = epgItem.getDesc();
                                    descView.setText("Description:" + desc);
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied in onStart, once the dialog window exists: a 0.8 dim behind
        // it, and width and height taken from the dimension resources.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.8f;
        windowParams.width = (int) getActivity().getResources().getDimension(R.dimen._1090px_in720p);
        windowParams.height = (int) getActivity().getResources().getDimension(R.dimen._700px_in720p);
        window.setAttributes(windowParams);
    }

    private void bindViews(View view) {
        leftArrow = view.findViewById(R.id.iv_leftArrow);
        rightArrow = view.findViewById(R.id.iv_rightArrow);
        channelIcon = view.findViewById(R.id.iv_channelIcon);
        channelNameView = view.findViewById(R.id.tv_channelName);
        durationView = view.findViewById(R.id.tv_duration);
        programView = view.findViewById(R.id.tv_channelProgram);
        descView = view.findViewById(R.id.tv_desc);
        epgView = view.findViewById(R.id.rvEpgView);
        epgView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        epgView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Arrow visibility changes only when scrolling stops, based on the visible range:
                // positions 0–4 hide the left arrow, a range ending at 5 shows both arrows, and
                // 1–6 hides the right arrow; any other range leaves them as they were.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = llm.findLastVisibleItemPosition();
                    int firstVisibleItem = llm.findFirstVisibleItemPosition();
                    AppLogger.getInstance().info("lastVisibleItem=" + lastVisibleItem + "," + "firstVisibleItem=" + firstVisibleItem);
                    if (lastVisibleItem == 4 && firstVisibleItem == 0) {
                        leftArrow.setVisibility(View.INVISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    }else if (lastVisibleItem == 5 && (firstVisibleItem == 1 || firstVisibleItem == 0)) {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    }else if (lastVisibleItem == 6 && firstVisibleItem == 1) {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.INVISIBLE);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        epgAdapter = new SevenDayEpgListAdapter(getActivity());
        epgView.setAdapter(epgAdapter);
    }

    private void loadChannelIcon() {
        // Looks only in the list under key 0 of the shared channel map and shows the icon of the
        // first entry whose seq equals this channel's.
        Map<Integer, List<LiveChannelInfo>> content = MyApplication.liveChannelMap;
        if (content==null){
            return;
        }
        List<LiveChannelInfo> list = content.get(0);
        if (list!=null){
            for (LiveChannelInfo item:list){
                AppLogger.getInstance().info("mChannel.getSeq() =" + item.getSeq());
                if (this.channel.getSeq().equals(item.getSeq())){
                    ImageLoaderHelper.getInstance().displayImage(channelIcon,item.getIco(),0);
                    break;
                }
            }
        }
    }

    /**
     * The channel is stored under the same key that onCreate reads; a null channel is allowed and
     * gives an empty guide.
     */
    public static SevenDayEpgDialogFragment newInstance(LiveChannelInfo channel) {
        SevenDayEpgDialogFragment dialogFragment = new SevenDayEpgDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("LiveChannelInfo",channel);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Queues message 1 with a 60000 ms delay, so the dialog closes itself one minute after it
        // is shown.
        handler.sendEmptyMessageDelayed(1,1000 * 60);
    }
}
