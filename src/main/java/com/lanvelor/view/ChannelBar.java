/*
 * Shows a channel overlay with icon, number, name, current and next programme, an EPG progress bar
 * and a ticking clock. Two java.util.Timers send messages to a Handler so that views change on its
 * thread. The clock sends 1002 every second from construction. The hide timer sends 1001 six
 * seconds after each show call, which hides the bar and notifies the DismissListener. The clock
 * keeps running until releaseTimers cancels it.
 */
package com.lanvelor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.DurationFormatter;
import app.util.ImageLoaderHelper;

import com.lanvelor.model.ChannelBarEpgInfo;
import com.fun.tv.go.south.R;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

public class ChannelBar extends LinearLayout {

    private ImageView channelIcon;
    private TextView currentTimeView;
    private TextView currentProgramView;
    private TextView nextProgramView;
    private TextView channelNumberView;
    private TextView channelNameView;
    private ProgressBar epgProgressBar;
    private ChannelBarEpgInfo epgInfo;

    private DismissListener dismissListener;

    /**
     * Timer tasks run on their own threads, so they only send messages; the view updates happen
     * here on the handler's looper thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    hideBar();
                    break;
                case 1002:
                    currentTimeView.setText(DurationFormatter.formatDate(new java.util.Date(), "dd-MM-yyyy HH:mm:ss"));
                    break;
            }
        }
    };

    /**
     * These first instances are cancelled and replaced on first use by startClock and
     * scheduleHide.
     */
    private Timer hideTimer = new Timer(), clockTimer = new Timer();

    public ChannelBar(Context context) {
        super(context);
        initViews(context);
    }

    public ChannelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.channel_bar_view, this);
        channelIcon = view.findViewById(R.id.iv_channelIcon);
        epgProgressBar = view.findViewById(R.id.programProgress);
        channelNumberView = view.findViewById(R.id.tv_channelBarNumber);
        channelNameView = view.findViewById(R.id.tv_channelBarName);
        currentProgramView = view.findViewById(R.id.tv_channelBarCurrentProgram);
        nextProgramView = view.findViewById(R.id.tv_channelBarNextProgram);
        currentTimeView = view.findViewById(R.id.tv_currentTime);
        startClock();
    }

    private void scheduleHide() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1001);
            }
        };
        // A cancelled Timer cannot schedule again, so each call makes a new one. Cancelling the
        // old one first restarts the 6-second countdown on every show.
        Timer timer = new Timer();
        timer.schedule(task, 6000);
        hideTimer = timer;
    }

    private void startClock() {
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 更新当前时间
                handler.sendEmptyMessage(1002);
            }
        };
        clockTimer = new Timer();
        // The clock starts at once, then ticks every 1000 ms.
        clockTimer.schedule(task, 0L, 1000L);
    }

    public void hideBar(){
        setVisibility(GONE);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        // Cancelling here drops a pending automatic hide when the bar is hidden early; the
        // listener is called on every hideBar call.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    public void show(ChannelBarEpgInfo info) {

        // A null argument keeps the last info, so show(null) re-shows the previous channel and
        // restarts the hide timer.
        if (info != null) {
            epgInfo = info;
        }
        AppLogger.getInstance().info("channelBar model =" + new Gson().toJson(epgInfo));

        setVisibility(VISIBLE);
        scheduleHide();

        if(epgInfo != null) {

            ImageLoaderHelper.getInstance().displayImage(channelIcon, epgInfo.getChannelIcon(), 0);

            channelNumberView.setText(epgInfo.getChannelOrder());
            channelNameView.setText(epgInfo.getChannelName());

            if (TextUtils.isEmpty(epgInfo.getStartProgram())) {
                currentProgramView.setText("Current:" + "--");
            } else {
                // The selected state lets the TextView run a marquee if its layout sets marquee
                // ellipsizing.
                currentProgramView.setSelected(true);
                currentProgramView.setText("Current:" + epgInfo.getStartProgram());
            }

            if (TextUtils.isEmpty(epgInfo.getNextProgram())) {
                nextProgramView.setText("Next:" + "--");
            } else {
                nextProgramView.setSelected(true);
                nextProgramView.setText("Next:" + epgInfo.getNextProgram());
            }

            // The maximum is 100, so getEpgProgress is read as a percentage.
            epgProgressBar.setMax(100);
            epgProgressBar.setProgress(epgInfo.getEpgProgress());
        }


    }

    public void releaseTimers() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        if (handler != null) {
            // Removing queued messages stops a hide or clock update that was posted before the
            // timers were cancelled.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
