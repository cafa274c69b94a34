/*
 * A status strip that shows an icon for Wi-Fi or Ethernet, an icon while USB storage is present,
 * the eth0 MAC and a clock. The constructor inflates the layout, finds the views, draws the
 * current network and USB state, registers one receiver for media events and one for connectivity
 * changes on the given context, and starts a one-second timer. The timer's task only sends a
 * message, and the Handler rewrites the time text. Receivers and timer run until
 * unregisterReceivers is called, which the owner must do exactly once when the bar is no longer
 * used.
 */
package com.lanvelor.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.MacAddressUtil;
import app.util.UsbUtil;

import com.blankj.utilcode.util.PhoneUtils;
import com.fun.tv.go.south.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class StatusBar extends RelativeLayout {
    private ImageView wifiIcon;
    private ImageView lanIcon;
    private ImageView usbIcon;
    private TextView macText;
    private TextView timeText;
    /**
     * The constructing context; both receivers are registered and unregistered on this same
     * object.
     */
    private Context context;
    private View rootView;
    private Timer timer;
    /**
     * Holds 0 for no or another network, 1 for Wi-Fi and 2 for Ethernet, as produced by
     * getNetworkType and read by updateWifiIcons.
     */
    private int networkType;

    /**
     * Created while the view is built, so its messages run on the looper of that thread; only this
     * handler touches timeText, the timer thread just sends messages.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Date currentTime = new Date();
            // The message content is ignored: every message formats the current time to the minute
            // with a new formatter.
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.getDefault());
            String dateString = formatter.format(currentTime);
            timeText.setText(dateString);
            super.handleMessage(msg);
        }
    };

    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the four media actions triggers a fresh storage check instead of reading the
            // intent, so mounting and removal both end with the icon matching the actual state.
            updateUsbIcon();
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                updateNetworkState();
            }
        }
    };

    public StatusBar(Context context) {
        this(context, null);
    }

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // inflate with this as the root attaches the layout and returns the root, so rootView is
        // this StatusBar itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_status, this);

        initViews();

        // initViews has to run first, because updateNetworkState and updateUsbIcon set the
        // visibility of icons that it finds.
        updateNetworkState();
        registerReceivers();
        startTimer();
        updateUsbIcon();
    }

    private int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network the result is 0, which hides both the Wi-Fi and the LAN icon.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {

            String name = networkInfo.getTypeName();

            // Type names are compared ignoring case: "WIFI" gives 1, "ETHERNET" or "eth" gives 2,
            // and a name such as "MOBILE" falls through to 0.
            if (name.equalsIgnoreCase("wifi")) {
                return 1;
            } else if (name.equalsIgnoreCase("ETH") || name.equalsIgnoreCase("ETHERNET")) {
                return 2;
            }
        }
        return 0;
    }

    private void updateNetworkState() {
        networkType = getNetworkType(context);
        updateWifiIcons();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        lanIcon = rootView.findViewById(R.id.status_lan);
        wifiIcon = rootView.findViewById(R.id.status_wifi);
        usbIcon = rootView.findViewById(R.id.status_usb);
        macText = rootView.findViewById(R.id.status_mac);
        timeText = rootView.findViewById(R.id.status_time);

        // With no eth0 MAC, the text is either left empty or reads "MAC:" plus the unknown string,
        // depending on PhoneUtils.isPhone().
        String mac = MacAddressUtil.getEth0Mac();
        if (TextUtils.isEmpty(mac)) {
            if (PhoneUtils.isPhone()) {
                macText.setText("");
            } else {
                macText.setText("MAC:" + context.getString(R.string.unknown));
            }

        } else {
            macText.setText("MAC:" + mac);
        }
    }

    private void registerReceivers() {
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file: data URI, and a filter without a data scheme would not
        // match intents that carry data, so without this line the USB icon would never update.
        mediaFilter.addDataScheme("file");
        context.registerReceiver(mediaReceiver, mediaFilter);

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, networkFilter);
    }

    /**
     * Both receivers were registered on the constructing context. Calling this a second time
     * throws IllegalArgumentException from unregisterReceiver. Also ends the clock's timer.
     */
    public void unregisterReceivers() {
        context.unregisterReceiver(mediaReceiver);
        context.unregisterReceiver(networkReceiver);
        // cancel stops future runs only; a message already sent to the handler can still update
        // the time text once.
        timer.cancel();
    }

    private void updateWifiIcons() {
        switch (networkType) {
            case 1:
                lanIcon.setVisibility(View.GONE);
                wifiIcon.setVisibility(View.VISIBLE);
                break;

            case 2:
                lanIcon.setVisibility(View.VISIBLE);
                wifiIcon.setVisibility(View.GONE);
                break;

            // Only 0, 1 and 2 can come from getNetworkType, so each possible value sets both
            // icons.
            case 0:
                lanIcon.setVisibility(View.GONE);
                wifiIcon.setVisibility(View.GONE);
        }
    }

    private void updateUsbIcon() {
        int visible = UsbUtil.hasUsbStorage(context) ? View.VISIBLE : View.GONE;
        usbIcon.setVisibility(visible);
    }

    private void startTimer() {
        timer = new Timer();
        // The first run comes 1000 ms after construction and then every 1000 ms, so the time text
        // stays as the layout set it for the first second and afterwards changes within about a
        // second of each new minute.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeHandler.sendEmptyMessage(1);
            }
        }, 1000, 1000);
    }
}
