/*
 * Full-screen dialog fragment that shows either a channel's EPG list or channel search results,
 * depending on whether a search string is present. Key presses are mostly passed on to the host
 * activity. Each key press while visible restarts a 60-second timer that injects a BACK key when
 * it fires and the fragment is not hidden. On devices that PhoneUtils does not report as phones,
 * the fragment hides itself right after building its view. It registers with EventBus in onCreate,
 * unregisters in onDestroy, and dismisses itself when an action_switch_channel event arrives.
 */
package com.lanvelor.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import app.util.AppLogger;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.view.EpgInfoListView;
import com.lanvelor.view.SearchChannelView;
import com.blankj.utilcode.util.PhoneUtils;
import com.fun.tv.go.south.R;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索结果面板 epg界面
 */
public class MainMenuDialogFragment extends DialogFragment {
    private final AppLogger logger = AppLogger.getInstance();
    private SearchChannelView searchView;
    private EpgInfoListView epgListView;
    private String searchContent;
    private LiveChannelInfo channelInfo;
    private int sourcePath;
    private View rootView;
    private Timer hideTimer;
    private TimerTask hideTask;

    @SuppressLint("HandlerLeak")
    private final Handler backKeyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                logger.info("doBackKeyEvent");
                if (!isHidden()) {
                    injectBackKey();
                }
            }
        }
    };
    /**
     * Cancels and clears both the Timer and the task, because a cancelled Timer or TimerTask
     * cannot be scheduled again, and also drops any pending 1001 message.
     */
    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
        backKeyHandler.removeMessages(1001);
    }

    private void initView() {
        searchView = rootView.findViewById(R.id.searchView);
        epgListView = rootView.findViewById(R.id.epgListView);

        // A click on the root area sends a BACK key-down to the activity's onKeyDown, leaving it
        // to the activity to close the menu.
        rootView.findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onKeyDown(KeyEvent.KEYCODE_BACK,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });

        getDialog().setOnKeyListener((dialogInterface, i, keyEvent) -> onDialogKey(dialogInterface, i, keyEvent));

        logger.info("initView");
        // searchContent comes from the arguments read in onCreate; null or empty selects EPG mode.
        if (TextUtils.isEmpty(searchContent)) {
            logger.info("initView: EPG list");
            showEpgList();
        } else {
            logger.info("initView: search result");
            showSearchResult(searchContent);
        }
    }

    /**
     * Always returns false, so the dialog still handles every key itself after these forwards.
     */
    private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Search keys are passed to the activity on both key-down and key-up.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            getActivity().dispatchKeyEvent(keyEvent);
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // While hidden, every key-down goes to the activity and the timer is not restarted.
            if (isHidden()) {
                getActivity().onKeyDown(keyCode, keyEvent);
            } else {
                logger.info("focusView =" + getDialog().getCurrentFocus());
                resetHideTimer();
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onKeyDown(keyCode, keyEvent);
                } else if (keyCode == KeyEvent.KEYCODE_0
                        || keyCode == KeyEvent.KEYCODE_1
                        || keyCode == KeyEvent.KEYCODE_2
                        || keyCode == KeyEvent.KEYCODE_3
                        || keyCode == KeyEvent.KEYCODE_4
                        || keyCode == KeyEvent.KEYCODE_5
                        || keyCode == KeyEvent.KEYCODE_6
                        || keyCode == KeyEvent.KEYCODE_7
                        || keyCode == KeyEvent.KEYCODE_8
                        || keyCode == KeyEvent.KEYCODE_9) {
                    // Only focus inside epgListView is checked, so a focused field in searchView
                    // does not stop the forward.
                    View focusView = epgListView.findFocus();
                    // digits go to the activity unless an input field has focus
                    if (focusView == null || !(focusView instanceof EditText)) {
                        getActivity().onKeyDown(keyCode, keyEvent);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Puts the channel and source path in the arguments so they survive re-creation; no
     * search_content is set, so instances made here open in EPG mode.
     */
    public static MainMenuDialogFragment newInstance(LiveChannelInfo channelInfo, int sourcePath) {
        MainMenuDialogFragment f = new MainMenuDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("LiveChannelInfo", channelInfo);
        args.putInt("sourcePath", sourcePath);
        f.setArguments(args);
        return f;
    }

    /**
     * true hides the search view and shows the EPG with false as its second argument, where
     * showEpgList passes true; false only hides the EPG view.
     */
    private void switchPanel(boolean isEpg) {
        if (isEpg) {
            searchView.setVisibility(View.GONE);
            epgListView.showEpgView(channelInfo, false, sourcePath);
        } else {
            epgListView.setVisibility(View.GONE);
        }
    }

    private void showEpgList() {
        searchView.setVisibility(View.GONE);
        epgListView.showEpgView(channelInfo, true, sourcePath);
    }

    private void showSearchResult(String searchContent) {
        applySearch(searchContent);
    }

    /**
     * 应用搜索
     */
    private void applySearch(String searchContent) {
        // searchView stays null until initView runs, so a call from setArguments before the view
        // exists does nothing.
        if (!TextUtils.isEmpty(searchContent) && searchView != null) {
            switchPanel(false);
            searchView.setVisibility(View.VISIBLE);
            searchView.showSearchResult(searchContent);
        }
    }

    /**
     * One-shot: the task fires once, 60000 ms after the most recent reset.
     */
    private void resetHideTimer() {
        cancelHideTimer();
        if (hideTimer == null) {
            hideTimer = new Timer();
        }
        if (hideTask == null) {
            hideTask = new TimerTask() {
                @Override
                public void run() {
                    // Only posts to the handler, moving the work from the Timer thread to the
                    // handler's thread.
                    backKeyHandler.sendEmptyMessage(1001);
                }
            };
        }
        hideTimer.schedule(hideTask, 60000);
    }

    /**
     * Injects only a key-down, asynchronously, with the current uptime as both down time and event
     * time; no matching key-up is sent.
     */
    public void injectBackKey() {
        long timeStamp = SystemClock.uptimeMillis();
        KeyEvent tempKeyDown = new KeyEvent(timeStamp, timeStamp, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD);
        InputManager.getInstance().injectInputEvent(tempKeyDown, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
        // Registered here and unregistered in onDestroy, so events are received for as long as the
        // fragment exists.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            channelInfo = (LiveChannelInfo) bundle.getSerializable("LiveChannelInfo");
            sourcePath = bundle.getInt("sourcePath", 0);
            searchContent = bundle.getString("search_content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the layout and the dim showing;
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.dialog_main_menu, container, false);
        logger.info("onCreateView");
        initView();
        // The countdown starts as soon as the view is built, before any key is pressed.
        resetHideTimer();
        // When PhoneUtils.isPhone() is false, the fragment is hidden right after its view is built.
        // From then on keys go to the activity and the timer injects nothing.
        if (!PhoneUtils.isPhone()) {
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            logger.info("ft != null =" + (ft != null));
            if (ft != null) {
                ft.hide(this);
                ft.commit();
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.info("onDestroy");
        // Removes pending 1001 messages so no BACK key is injected after the fragment is
        // destroyed.
        backKeyHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        cancelHideTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent busEvent) {
        logger.error("busEvent.eventAction=" + busEvent.eventAction);
        switch (busEvent.eventAction) {
            case "action_switch_channel":
                // Allows dismissal even after the activity has saved its state.
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        logger.info("onHiddenChanged =" + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.error("onResume");
        // Focus is restored only while the fragment is visible.
        if (!isHidden()) {
            epgListView.restoreDetailFocus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Set in onStart, once the dialog window exists, so the dialog covers the whole screen
        // with an 80% dim behind it.
        params.dimAmount = 0.8f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            logger.info("setArguments");
            String content = args.getString("search_content");
            // Runs while newInstance builds the fragment, before any view exists, so applySearch
            // does nothing then; on a later call after initView, a non-empty search_content
            // switches to the search panel.
            showSearchResult(content);
        }
    }
}
