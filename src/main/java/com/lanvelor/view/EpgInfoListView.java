/*
 * A remote-control programme-guide menu built from four focus-driven columns: categories, the
 * channels of the selected category, a row of dates, and the programme list for the chosen channel
 * and date. showEpgView fills the category column from MyApplication.liveCateList minus the ids in
 * ClassifyCache.classifyMap, restores the saved category and channel, and builds the date list.
 * Key listeners on each column move focus left and right between them, and the category column
 * hides once the dates open. Selection changes go through messageHandler: message 1001 loads a
 * category's channels or its password panel, and message 1002 fetches the guide for the selected
 * channel and date through OkGo with a 30-minute cache. The index fields and channelPositions
 * remember each column's position so focus can be restored on the way back, and clicks post
 * EventBus events or edit reminders in SubscribeCache.
 */
package com.lanvelor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.KeyListener;
import app.util.ActivityUtil;
import app.util.AppConfig;
import app.util.AppInfoUtil;
import app.util.AppLogger;
import app.util.AppUpdater;
import app.util.ClassifyCache;
import app.util.DurationFormatter;
import app.util.FavoriteUtil;
import app.util.FileUtil;
import app.util.MacAddressUtil;
import app.util.PreferenceStore;
import app.util.SignUtil;
import app.util.SubscribeCache;
import app.util.JsonCallback;

import com.lanvelor.adapter.EpgChannelAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lanvelor.adapter.EpgClassifyAdapter;
import com.lanvelor.adapter.EpgDateAdapter;
import com.lanvelor.adapter.EpgDetailAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.FeedbackDialog;
import com.lanvelor.dialog.PasswordDialog;
import com.lanvelor.dialog.ReplaceProgramDialog;
import com.lanvelor.model.AppInfo;
import com.lanvelor.model.EpgDetailItem;
import com.lanvelor.model.EpgInfo;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.RequestPlayBackInfo;
import com.lanvelor.model.SubscribeInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.util.CryptUtil;
import com.fun.tv.go.south.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.format.DateTimeFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LinearLayout whose content is inflated from epg_list_view by initViews; both constructors call
 * initViews, so every view and adapter field is set before any other method can run.
 */
public class EpgInfoListView extends LinearLayout {

    private TvEpgRecyclerView classifyRecyclerView;
    private TvEpgRecyclerView channelRecyclerView;
    private TvEpgRecyclerView dateRecyclerView;
    private TvEpgRecyclerView detailRecyclerView;


    private TextView currentClassify, channelTotal, channelIndexText, monthText, programText, durationText, descText;

    private RelativeLayout channelView,infoView;
    private LinearLayout dateView, detailView;
    private FrameLayout loadingView;

    private EpgClassifyAdapter classifyAdapter;

    private EpgChannelAdapter channelAdapter;

    private EpgDateAdapter dateAdapter;

    private EpgDetailAdapter detailAdapter;

    /**
     * Channels of the selected category, taken from MyApplication.liveChannelMap by cateid; it is
     * null when the map has no entry for that id, which is why the channel handlers test for null
     * and empty before indexing.
     */
    private List<LiveChannelInfo> channelList;
    /**
     * Categories shown in the classify column, rebuilt by initClassifyData on every showEpgView;
     * positions in this list are the keys of channelPositions and the values of classifyIndex.
     */
    private List<LiveCateInfo> classifyList;


    private LinearLayoutManager classifyLayoutManager;

    private LinearLayoutManager channelLayoutManager;

    private LinearLayoutManager dateLayoutManager;

    private LinearLayoutManager detailLayoutManager;

    /**
     * Right-hand panels that onClassifySelected swaps in place of the channel column; LEFT on the
     * lock and search panels is caught by their intercept listeners and returns focus to the
     * classify column.
     */
    private LockView lockView;
    private SubscribeView subscribeView;
    private SearchChannelView searchView;


    private LinearLayout pwdView;
    private EditText pwdInput;
    private Button submitPwdButton;
    /**
     * Passed on to FeedbackDialog together with currentChannel; set by each showEpgView call.
     */
    int pageIndex;
    private TextView noDetailText, adultWarningText;
    private final AppLogger log = AppLogger.getInstance();
    /**
     * Position in classifyList of the selected category; -1 until the first restore. Together with
     * channelIndex == -1 it tells showEpgView to read the saved position from the preferences.
     */
    private int classifyIndex = -1;
    /**
     * Position in channelList of the selected channel. LEFT from the channel column sets it back
     * to -1, which makes the next showEpgView focus the category instead of loading its channels.
     */
    private int channelIndex = -1;
    /**
     * dateIndex points into dateList, where 6 is today; detailIndex is the programme row last
     * focused or, after a load, the row on air now (-1 when none is).
     */
    private int dateIndex, detailIndex;
    /**
     * Last channel position per classify position, so returning to a category scrolls back to the
     * channel last seen there; keys are list positions, not cateids.
     */
    private Map<Integer, Integer> channelPositions = new HashMap<>();
    private TextView versionText;
    private TextView macText;
    private ImageView channelArrow;

    private Context context;
    /**
     * Hosts that failed in the current update check. Its size is also the index of the next host
     * to try in AppConfig.hosts, so hosts are added in list order.
     */
    private final Set<String> failedHosts = new HashSet<>();

    public EpgInfoListView(Context context) {
        super(context);
        initViews();
    }

    private FocusCallback focusCallback;

    /**
     * True until the first guide is rendered; only that render moves focus into the programme
     * list, later renders update the text fields only.
     */
    private boolean firstLoad = true;



    /**
     * Told on each focusItemView call whether focus is going to the programme list (true) or to
     * any other column (false).
     */
    public interface FocusCallback {
        void onFocusChanged(boolean isDetail);
    }

    /**
     * Main-thread handler that debounces selections: the selection methods remove a pending 1001
     * or 1002 before posting a new one, so a burst of key presses ends in one load.
     * onDetachedFromWindow drops its messages.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1001 shows the category at classifyIndex, so classifyIndex has to be set before
                // this message is posted.
                case 1001:
                    log.info("loadChannelData ="+classifyList.get(classifyIndex).getClassify());
                    // A category the server marks with a password (the mark that put its
                    // channels into MyApplication.channelPasswords) shows the password panel instead.
                    if (!"0".equals(classifyList.get(classifyIndex).getPwd())) {
                        channelView.setVisibility(View.GONE);
                        showAdultPwdView();
                    } else {
                        loadChannelsForCate(classifyList.get(classifyIndex).getCateid());
                    }
                    break;
                case 1002:
                    log.error("MSG_LOAD_EPG_DETAIL dateIndex="+dateIndex);
                    // A negative date position falls back to 6, which is today's slot in dateList.
                    if (dateIndex<0){
                        dateIndex = 6;
                    }
                    // dateList exists by now because showEpgView runs initDateList before the date
                    // column can be opened.
                    loadEpgDetail(dateList.get(dateIndex));
                    break;
            }
        }
    };

    /**
     * Pushes channelList into the adapter and resets the counter to 0 of size. The first non-empty
     * call scrolls to and focuses the restored channelIndex; later calls only scroll to the
     * position stored for the selected category in channelPositions, 0 if none.
     */
    private void refreshChannelList() {
        log.info("loadChannelData channelIndex ="+channelIndex);
        channelAdapter.setNewData(channelList);
        int itemCount = (channelList == null) ? 0 : channelList.size();
        channelIndexText.setText("0");
        channelTotal.setText("/" + itemCount);
        if (channelList == null || channelList.isEmpty()) {
            return;
        }
        if (firstScroll) {
            firstScroll = false;
            channelLayoutManager.scrollToPosition(channelIndex);
            channelRecyclerView.setSelectedPosition(channelIndex);
            // Posted so that focus is requested after the adapter has laid out the new rows.
            channelRecyclerView.postDelayed(() -> {
                requestChannelFocus();
            }, 0);
        } else {
            int targetPosition = 0;
            if (channelPositions.containsKey(classifyRecyclerView.getSelectedPosition())) {
                targetPosition = channelPositions.get(classifyRecyclerView.getSelectedPosition());
            }
            channelLayoutManager.scrollToPosition(targetPosition);
        }
    }

    /**
     * Cleared by the first non-empty refreshChannelList, so only the initial restore takes focus
     * away from the classify column.
     */
    private boolean firstScroll = true;

    /**
     * Runs when RIGHT leaves the classify column. Uses the channel stored for the selected
     * category (0 if none), focuses it, keeps the category row marked, and calls
     * onChannelSelected, which stores the position back and schedules the guide load when the date
     * column is showing.
     */
    private void restoreChannelFocus() {
        int channelIndex = 0;
        if (channelPositions.containsKey(classifyRecyclerView.getSelectedPosition())) {
            channelIndex = channelPositions.get(classifyRecyclerView.getSelectedPosition());
        }
        channelLayoutManager.scrollToPosition(channelIndex);
        focusItemView(channelRecyclerView, channelLayoutManager, channelIndex);
        classifyAdapter.setSelectedPosition(classifyRecyclerView.getSelectedPosition());
        classifyAdapter.notifyItemChanged(classifyRecyclerView.getSelectedPosition());
        onChannelSelected(channelIndex);
    }


    /**
     * Focuses whichever channel row the list reports as selected; refreshChannelList sets that
     * position just before posting this call.
     */
    private void requestChannelFocus() {
        log.info("loadChannelData rvItemRequestFocus  rvChannel.getSelectedPosition()="+channelRecyclerView.getSelectedPosition());
        focusItemView(channelRecyclerView, channelLayoutManager, channelRecyclerView.getSelectedPosition());
        classifyAdapter.setSelectedPosition(classifyRecyclerView.getSelectedPosition());
        classifyAdapter.notifyItemChanged(classifyRecyclerView.getSelectedPosition());
    }


    /**
     * Runs when RIGHT leaves the channel column: focuses the date at dateIndex, keeps the channel
     * row marked as selected, and calls onDateSelected so the guide for that date loads.
     */
    private void restoreDateFocus() {
        log.info("dateIndex ="+dateIndex);
        dateLayoutManager.scrollToPosition(dateIndex);
        focusItemView(dateRecyclerView, dateLayoutManager, dateIndex);
        channelAdapter.setSelectedPosition(channelRecyclerView.getSelectedPosition());
        channelAdapter.notifyItemChanged(channelRecyclerView.getSelectedPosition());
        onDateSelected(dateIndex);
    }

    /**
     * Runs when LEFT leaves the programme list. As in the other columns, the adapter of the column
     * receiving focus gets -1 as selected position, while the column being left gets its own
     * position.
     */
    private void focusDateView() {
        dateLayoutManager.scrollToPosition(dateIndex);
        focusItemView(dateRecyclerView, dateLayoutManager, dateIndex);
        dateAdapter.setSelectedPosition(-1);
        dateAdapter.notifyItemChanged(dateRecyclerView.getSelectedPosition());
    }

    /**
     * Marks the selected date before focus moves to programme row detailIndex.
     */
    private void focusDetailItem(int detailIndex) {
        dateAdapter.setSelectedPosition(dateRecyclerView.getSelectedPosition());
        dateAdapter.notifyItemChanged(dateRecyclerView.getSelectedPosition());
        focusItemView(detailRecyclerView, detailLayoutManager, detailIndex);
    }


    private void focusClassifyView() {
        focusItemView(classifyRecyclerView, classifyLayoutManager, classifyRecyclerView.getSelectedPosition());
        log.error("showEpgView");
    }

    /**
     * Runs when the replace dialog closes. Nothing changes unless yes was chosen; then the row
     * becomes state 1 and the new reminder replaces the clashing one.
     */
    private void onSubscribeDialogDismiss(ReplaceProgramDialog dialog, int position, SubscribeInfo unselectedSubscribeInfo, SubscribeInfo subscribeInfo, DialogInterface dismissedDialog) {
        if (dialog.isYesChosen()) {
            detailItems.get(position).setState(1);
            detailAdapter.notifyItemChanged(position);
            // The clashing reminder is removed before the new one is saved, so the cache does not
            // keep both.
            SubscribeCache.removeSubscribe(unselectedSubscribeInfo);
            SubscribeCache.save(subscribeInfo);
        }
    }

    /**
     * Only the dismiss listener acts; the user's choice is read back from the dialog through
     * isYesChosen.
     */
    private void showUnsubscribeDialog(int position, SubscribeInfo selectedSubscribeInfo, SubscribeInfo subscribeInfo) {
        ReplaceProgramDialog dialog = new ReplaceProgramDialog(context);
        dialog.setOnDismissListener(dismissedDialog -> onSubscribeDialogDismiss(dialog, position, selectedSubscribeInfo, subscribeInfo, dismissedDialog));
        dialog.showReplaceWarning(selectedSubscribeInfo, subscribeInfo);
    }

    /**
     * Compares the installed version code, parsed from a string, with the server's. Equal or
     * higher deletes the package's install folder and shows up-to-date; lower shows a long toast
     * and starts the download. Example: installed 12 and server 13 downloads; 13 and 13 reports
     * up-to-date.
     */
    private void handleAppUpdate(AppInfo appInfo) {
        if (Integer.parseInt(AppInfoUtil.getVersionCode()) >= appInfo.getVersioncode()) {
            FileUtil.deleteFolder(AppUpdater.getInstance().getInstallDir(appInfo.getPkgname()));
            showToast(context.getResources().getString(R.string.up_to_date));
        } else {
            String appName = context.getResources().getString(R.string.app_name);
            String updateText = context.getResources().getString(R.string.update);
            String toastMessage = appName + " " + updateText;
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            AppUpdater.getInstance().startDownload(appInfo);
        }
    }

    /**
     * Swaps the password panel for the channel column and takes the category's list from
     * MyApplication.liveChannelMap; without that map channelList keeps its old value.
     * refreshChannelList is posted to run after the current message.
     */
    private void loadChannelsForCate(int cateId) {
        channelView.setVisibility(View.VISIBLE);
        pwdView.setVisibility(View.GONE);
        if (MyApplication.liveChannelMap != null) {
            channelList = MyApplication.liveChannelMap.get(cateId);
            new Handler().post(this::refreshChannelList);
        }
    }


    /**
     * Stores index as channelIndex and in channelPositions under the selected category, and shows
     * it 1-based (index 0 shows 1). Only while the date column is visible and the list is not
     * being dragged is a guide load scheduled 300 ms later; a newer selection within that time
     * replaces it.
     */
    private void onChannelSelected(int index) {
        if (channelList == null || channelList.isEmpty()) {
            return;
        }
        channelIndexText.setText(String.valueOf(index + 1));
        channelIndex = index;
        log.info("channelAdapter.setOnSelectedListener channelIndex="+channelIndex);
        channelRecyclerView.setSelectedPosition(index);
        channelPositions.put(classifyRecyclerView.getSelectedPosition(), index);
        boolean dateViewVisible = dateView.getVisibility()==View.VISIBLE;
        if (  dateViewVisible&&( channelRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                || channelRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING)) {
            messageHandler.removeMessages(1002);
            messageHandler.sendEmptyMessageDelayed(1002, 300);
        }
    }


    /**
     * Requests epgBaseUrl + alias/date.json for the selected channel; with alias A and date D the
     * path is A/D.json, which is also the cache key. A channelIndex outside the list, such as -1
     * after LEFT, shows the no-EPG panel instead.
     */
    private void loadEpgDetail(String date) {
        if (channelList == null || channelList.isEmpty() || channelIndex < 0 || channelIndex >= channelList.size()) {
            showNoEpg();
            return;
        }

        LiveChannelInfo channel = channelList.get(channelIndex);
        if (channel == null) {
            showNoEpg();
            return;
        }


        String path = channel.getAlias() + "/" + date + ".json";
        String epgurl = AppConfig.epgBaseUrl + path;
        log.info("epginfo epgurl ="+epgurl);

        // Old rows are dropped before the request; while detailItems is null the click, key and
        // focus handlers of the programme list return early.
        if (detailItems != null) {
            detailItems.clear();
            detailItems = null;
        }

        // IF_NONE_CACHE_REQUEST answers from a cached entry for this path when one exists within
        // 1800000 ms (30 minutes), otherwise from the network; the tag ties the request to this
        // view.
        OkGo.<EpgInfo>get(epgurl)
                .tag(this)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheKey(path)
                .cacheTime(1800000L)
                .execute(new EpgRequestCallback(channel, date));
    }

    /**
     * Changes nothing while the classify column is visible, because the programme panel is hidden
     * then, or when the hosting activity is missing or finishing.
     */
    private void showNoEpg() {
        Activity activity = ActivityUtil.getActivity(getContext());
        if (activity != null && !activity.isFinishing() && classifyRecyclerView.getVisibility() != View.VISIBLE) {
            detailView.setVisibility(View.VISIBLE);
            durationText.setText("");
            programText.setText("");
            descText.setText(getContext().getString(R.string.epg_description));
            loadingView.setVisibility(View.GONE);
            detailRecyclerView.setVisibility(View.GONE);
            noDetailText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Updates the right-hand panel for the classify at position. Position 0 shows search,
     * CateId.INFO the info panel, ClassifyIds.LOCK the lock panel and ClassifyIds.SUBSCRIBE the
     * reminder list; any other category loads its channels.
     */
    private void onClassifySelected(int position) {
        if (classifyList == null || classifyList.isEmpty()) {
            return;
        }
        currentClassify.setText(classifyList.get(position).getClassify());
        classifyRecyclerView.setSelectedPosition(position);
        log.info("setOnSelectedListener   getScrollState="+ classifyRecyclerView.getScrollState());
        log.info("classify Selected classifyIndex ="+classifyIndex+",cateId ="+  classifyList.get(position).getCateid());
        messageHandler.removeMessages(1001);
        log.info("SCROLL_STATE_IDLE ="+position);
        log.info("SCROLL_STATE_IDLE ="+ classifyRecyclerView.getScrollState());
        int cateId = classifyList.get(position).getCateid();
        // The reminder list follows only the cateid, independently of the branches below.
        subscribeView.setVisibility(cateId == AppConfig.ClassifyIds.SUBSCRIBE ? View.VISIBLE : View.GONE);
        // Position 0 is the search entry whatever its cateid.
        if (position==0){
            infoView.setVisibility(View.GONE);
            lockView.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            channelView.setVisibility(View.GONE);
            channelArrow.setVisibility(View.GONE);
        }else if(classifyList.get(position).getCateid()== AppConfig.CateId.INFO){
            infoView.setVisibility(View.VISIBLE);
            lockView.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
            channelView.setVisibility(View.GONE);
            channelArrow.setVisibility(View.GONE);
        }else if(cateId == AppConfig.ClassifyIds.LOCK || cateId == AppConfig.ClassifyIds.SUBSCRIBE){
            infoView.setVisibility(View.GONE);
            lockView.setVisibility(cateId == AppConfig.ClassifyIds.LOCK ? View.VISIBLE : View.GONE);
            searchView.setVisibility(View.GONE);
            channelView.setVisibility(View.GONE);
            channelArrow.setVisibility(View.GONE);
        }else {
            infoView.setVisibility(View.GONE);
            lockView.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
            String classifyId = new PreferenceStore(getContext()).getString("save_classify_id");
            // An 18+ category asks for the password through PasswordDialog unless it is already
            // the selected position or is the category saved in the preferences; the channel
            // column appears and 1001 is posted only when the dialog reports a pass.
            if (classifyList.get(position).getClassify().equals("18+") && classifyIndex!=position&&!classifyId.equals(""+classifyList.get(position).getCateid())) {
                channelView.setVisibility(View.GONE);
                channelArrow.setVisibility(View.GONE);
                Dialog pwdDialog = new PasswordDialog(context, 103);
                pwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (((PasswordDialog) (dialog)).isPassed()) {
                            channelView.setVisibility(View.VISIBLE);
                            channelArrow.setVisibility(View.VISIBLE);
                            messageHandler.sendEmptyMessageDelayed(1001, 0);
                        }
                    }
                });
                pwdDialog.show();
            } else {
                channelView.setVisibility(View.VISIBLE);
                channelArrow.setVisibility(View.VISIBLE);
                messageHandler.sendEmptyMessageDelayed(1001, 0);
            }
        }
        // Stored after the branches, so the 18+ check above still compares with the previous
        // position.
        classifyIndex = position;
    }

    /**
     * Tells focusCallback which kind of column gets focus, then focuses the row at position. A row
     * not yet laid out is focused on the first global layout with a non-zero size, and the
     * listener stays registered until then. If findViewByPosition still fails, getChildAt reads
     * position as a child index, which matches only when the list starts at row 0.
     */
    private void focusItemView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, int position) {
        if(focusCallback!=null){
            if (recyclerView==detailRecyclerView){
                focusCallback.onFocusChanged(true);
            }else {
                focusCallback.onFocusChanged(false);
            }
        }
        View focusView = layoutManager.findViewByPosition(position);
        if (focusView != null) {
            requestViewFocus(focusView);
        } else {
            // The item is not laid out yet, so focus it after the next layout pass
            ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = recyclerView.getWidth();
                    int height = recyclerView.getHeight();
                    if (width > 0 && height > 0) {
                        // removeGlobalOnLayoutListener is the method name on platforms older than
                        // API 16.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        View view = layoutManager.findViewByPosition(position);
                        if (view == null) {
                            view = layoutManager.getChildAt(position);
                        }
                        log.info("focusView is " + (view == null));
                        if (view != null) {
                            requestViewFocus(view);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the date position and shows its month from the yyyyMMdd string; Calendar.MONTH counts
     * from 0, hence the +1. The guide load is posted at once unless the channel list is being
     * dragged.
     */
    private void onDateSelected(int position) {
        if (dateList == null || dateList.isEmpty()) {
            return;
        }
        log.info("epginfo date ="+dateList.get(position));
        dateIndex = position;
        dateRecyclerView.setSelectedPosition(position);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DurationFormatter.parseDate(dateList.get(position), "yyyyMMdd"));
        monthText.setText(AppConfig.getMonthText(calendar.get(Calendar.MONTH) + 1));
        if (channelRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                || channelRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
            messageHandler.removeMessages(1002);
            messageHandler.sendEmptyMessageDelayed(1002, 0);
        }
    }


    /**
     * Password read from the preferences by showAdultPwdView; empty means none has been set, in
     * which case onPwdSubmit stores the first entry as the password.
     */
    private String adultPwd;


    /**
     * The warning asks the user to create a password when none is stored and to enter it
     * otherwise; onPwdSubmit relies on adultPwd loaded here.
     */
    private void showAdultPwdView() {
        pwdView.setVisibility(View.VISIBLE);
        adultPwd = new PreferenceStore(context).getString("adult_category_pwd");
        AppLogger.getInstance().info("adultPwd ="+(TextUtils.isEmpty(adultPwd) ? "" : "***"));
        if (TextUtils.isEmpty(adultPwd)) {
            adultWarningText.setText(context.getResources().getString(R.string.set_password_warning));
        } else {
            adultWarningText.setText(context.getResources().getString(R.string.adult_channel_warning));
        }
    }


    /**
     * Renders a loaded EPG. A null response leaves the panel unchanged; an empty one shows the
     * no-EPG panel.
     */
    private void onEpgLoaded(Response<EpgInfo> response, LiveChannelInfo channel, String date) {
        if (response == null || response.body() == null) {
            return;
        }

        EpgInfo epgInfo = response.body();
        if (epgInfo.getEpgList() == null || epgInfo.getEpgList().isEmpty()) {
            showNoEpg();
            return;
        }

        // Times are rewritten in place with the request's date and the default zone before rows
        // are built, so findCurrentEpgIndex parses the formatted values.
        for (EpgItem item : epgInfo.getEpgList()) {
            item.setTime(DurationFormatter.formatEpgTime(date, item.getTime(), DurationFormatter.getDefaultZone()));
        }

        // Only the view updates below depend on the activity, so the check sits after the times
        // are converted.
        Activity activity = ActivityUtil.getActivity(getContext());
        if (activity == null || activity.isFinishing()) {
            return;
        }

        detailView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        detailRecyclerView.setVisibility(View.VISIBLE);
        noDetailText.setVisibility(View.GONE);


        // Builds detailItems as a side effect; the index returned is the programme on air now, or
        // -1 for other days and for gaps in the schedule.
        int detailPosition = findCurrentEpgIndex(epgInfo.getEpgList(), channel, date);
        detailIndex = detailPosition;

        log.info("epginfo detailIndex ="+detailPosition);

        detailAdapter.setNewData(detailItems);
        if (detailPosition >= 0) {
            detailLayoutManager.scrollToPosition(detailPosition);
            // Only the first render takes focus, after 20 ms so the scroll has been laid out;
            // later renders leave focus where it is and show the airing programme's text.
            if (firstLoad){
                firstLoad = false;
                detailRecyclerView.postDelayed(()->{
                    focusDetailItem(detailPosition);
                }, 20);
            }else {
                programText.setText(detailItems.get(detailPosition).getTitle());
                descText.setText(detailItems.get(detailPosition).getDesc());
                durationText.setText(detailItems.get(detailPosition).getDuration());
            }

        } else {
            // With nothing on air the list starts at the top and the text panel shows the first
            // row.
            detailLayoutManager.scrollToPosition(0);
            programText.setText(detailItems.get(0).getTitle());
            descText.setText(detailItems.get(0).getDesc());
            durationText.setText(detailItems.get(0).getDuration());
        }

    }

    /**
     * Inflates epg_list_view into this layout. channelArrow is looked up first because
     * initChannelView attaches its click listener to it.
     */
    @SuppressLint("RestrictedApi")
    private void initViews() {
        // context is assigned inside the call, so it is set before any set-up helper uses it.
        View epgListView = LayoutInflater.from(context = getContext()).inflate(R.layout.epg_list_view, this);
        channelArrow = epgListView.findViewById(R.id.iv_channelArrow);

        initClassifyView(epgListView);
        initChannelView(epgListView);
        initSearchView(epgListView);
        initLockView(epgListView);
        subscribeView = epgListView.findViewById(R.id.subscribeView);
        initInfoView(epgListView);

        initDateView(epgListView);
        initDetailView(epgListView);

        currentClassify = epgListView.findViewById(R.id.tv_currentClassify);
        channelTotal = epgListView.findViewById(R.id.tv_currentChannelTotal);
        channelIndexText = epgListView.findViewById(R.id.tv_currentChannelIndex);
        monthText = epgListView.findViewById(R.id.tv_month);
        durationText = epgListView.findViewById(R.id.tv_epgDuration);
        programText = epgListView.findViewById(R.id.tv_epgProgram);
        descText = epgListView.findViewById(R.id.tv_epgDesc);

        channelView = epgListView.findViewById(R.id.epgChannelView);
        dateView = epgListView.findViewById(R.id.epgDateView);
        detailView = epgListView.findViewById(R.id.epgDetailView);
        noDetailText = epgListView.findViewById(R.id.tv_noEpgDetailData);
        loadingView = epgListView.findViewById(R.id.fl_epgDetailLoading);

        pwdView = epgListView.findViewById(R.id.epgView_enterPwd);
        adultWarningText = epgListView.findViewById(R.id.tv_adultChannelWarning);
        pwdInput = epgListView.findViewById(R.id.editPwd);
        submitPwdButton = epgListView.findViewById(R.id.btn_summitPwd);
        submitPwdButton.setOnClickListener(this::onPwdSubmit);
    }

    /** Restores the classify and channel positions saved in the preferences. */
    private void initChannelIndex() {
        String savedClassifyId = new PreferenceStore(getContext()).getString("save_classify_id");
        int classifyId = AppConfig.Classify.defaultId;
        // A saved classify that initClassifyData left out counts as none saved.
        if (!TextUtils.isEmpty(savedClassifyId) && !ClassifyCache.classifyMap.containsKey(Integer.parseInt(savedClassifyId))) {
            classifyId = Integer.parseInt(savedClassifyId);
        }
        // The classify is searched in classifyList, the list the column shows. A saved one that
        // it no longer shows counts as none saved: the search starts again for the default.
        if (classifyList != null && !classifyList.isEmpty()) {
            log.info("initChannelIndex classifyList.size()=" + classifyList.size());
            // Worked case: cateids 5, 7, 9 with saved 8 and default 7. No match in the first pass,
            // so at the last entry classifyId becomes 7 and i becomes -1, restarting at 0; the
            // match at 1 gives classifyIndex 1. The default is not retried, so if it is also
            // absent classifyIndex keeps its value.
            for (int i = 0; i < classifyList.size(); i++) {
                if (classifyList.get(i).getCateid() == classifyId) {
                    classifyIndex = i;
                    break;
                }
                if (i == classifyList.size() - 1 && classifyId != AppConfig.Classify.defaultId) {
                    classifyId = AppConfig.Classify.defaultId;
                    i = -1;
                }
            }
        }
        log.info("classifyId =" + classifyId + ",classifyIndex =" + classifyIndex);
        String savedChannelName = new PreferenceStore(getContext()).getString("save_channel_name");
        String savedChannelId = new PreferenceStore(getContext()).getString("save_channel_id");
        log.info("spChannelName =" + savedChannelName);
        // No saved name gives the first channel. Otherwise the saved id is looked for first, then
        // the name, in the resolved category's channels; if neither matches, channelIndex keeps
        // its value.
        if (TextUtils.isEmpty(savedChannelName)) {
            channelIndex = 0;
        } else if (MyApplication.liveCateList != null && !MyApplication.liveCateList.isEmpty()
                && MyApplication.liveChannelMap != null) {
            List<LiveChannelInfo> channels = MyApplication.liveChannelMap.get(classifyId);
            if (channels != null && !channels.isEmpty()) {
                // Match by channel id first, then fall back to the channel name
                boolean found = false;
                for (int i = 0; i < channels.size(); i++) {
                    if (Objects.equals(savedChannelId, channels.get(i).getId())) {
                        channelIndex = i;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (int i = 0; i < channels.size(); i++) {
                        if (savedChannelName.equals(channels.get(i).getDname())) {
                            channelIndex = i;
                            break;
                        }
                    }
                }
            }
        }
        log.info("spChannelName =" + savedChannelName + ",channelIndex =" + channelIndex);
    }

    /**
     * Rebuilds classifyList from MyApplication.liveCateList, leaving out each cateid that
     * ClassifyCache.classifyMap contains, and loads that map first when it is null. Without a
     * category list it returns, leaving classifyList as it was (null before the first build).
     */
    private void initClassifyData() {
        log.info("initClassifyData MyApplication.classifyList.size="+(MyApplication.liveCateList == null ? 0 : MyApplication.liveCateList.size()));
        log.info("initClassifyData LockClassifyUtil.lockClassifyMap.size="+(ClassifyCache.classifyMap == null ? 0 : ClassifyCache.classifyMap.size()));
        log.info("initClassifyData LockClassifyUtil.lockClassifyMap="+(ClassifyCache.classifyMap));
        if (MyApplication.liveCateList == null) {
            return;
        } else {
            if (ClassifyCache.classifyMap == null) {
                ClassifyCache.loadClassifyMap();
            }
            classifyList = new ArrayList<>();
            for (LiveCateInfo info : MyApplication.liveCateList) {
                if (!ClassifyCache.classifyMap.containsKey(info.getCateid())){
                    classifyList.add(info);
                }
            }
            log.info("initClassifyData="+classifyList.size());
            classifyAdapter.setNewData(classifyList);
        }
    }

    /**
     * Short toast centred on screen with the tip_warning_view layout in place of the default toast
     * look.
     */
    private void showToast(String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.tip_warning_view, null);
        TextView warning = view.findViewById(R.id.tv_warning);
        warning.setText(message);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Keys on the classify column go to onClassifyKey, the adapter's boundary listener wraps focus
     * between the first and last rows, and a click focuses and selects the row; item animations
     * are off.
     */
    private void initClassifyView(View view) {
        classifyRecyclerView = view.findViewById(R.id.classifyRecyclerView);
        classifyRecyclerView.setOnInterceptListener(event -> onClassifyKey(event));
        classifyLayoutManager = new LinearLayoutManager(getContext());
        classifyRecyclerView.setLayoutManager(classifyLayoutManager);
        classifyRecyclerView.setItemAnimator(null);
        classifyAdapter = new EpgClassifyAdapter(getContext());
        classifyAdapter.setKeyNavListener(new EpgClassifyAdapter.EpgClassifyKeyListener() {
            @Override
            public void onUpBoundary() {
                // Wraps focus from the first row to the last. scrollToPosition is called again in
                // the posted runnable before focusing.
                classifyRecyclerView.scrollToPosition(classifyAdapter.getItemCount() - 1);
                classifyRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        classifyRecyclerView.scrollToPosition(classifyAdapter.getItemCount() - 1);
                        focusItemView(classifyRecyclerView, classifyLayoutManager, classifyAdapter.getItemCount() - 1);
                    }
                }, 0);
            }

            @Override
            public void onDownBoundary() {
                classifyRecyclerView.scrollToPosition(0);
                classifyRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        classifyRecyclerView.scrollToPosition(0);
                        focusItemView(classifyRecyclerView, classifyLayoutManager, 0);
                    }
                }, 0);
            }
        });
        classifyAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            onClassifyItemClick(adapter, itemView, position);
        });

        classifyRecyclerView.setAdapter(classifyAdapter);

    }

    private void initChannelView(View view) {
        channelRecyclerView = view.findViewById(R.id.channelRecyclerView);
        channelRecyclerView.setOnInterceptListener(event -> onChannelKey(event));
        // Tapping the arrow opens the date column the way RIGHT does in onChannelKey: the classify
        // column hides and the date at dateIndex is focused and its guide loaded.
        channelArrow.setOnClickListener(new OnClickListener() {
            // Same steps as restoreDateFocus, run from the arrow's click.
            private void focusSelectedDate() {
                log.info("dateIndex =" + dateIndex);
                dateLayoutManager.scrollToPosition(dateIndex);
                focusItemView(dateRecyclerView, dateLayoutManager, dateIndex);
                channelAdapter.setSelectedPosition(channelRecyclerView.getSelectedPosition());
                channelAdapter.notifyItemChanged(channelRecyclerView.getSelectedPosition());
                onDateSelected(dateIndex);
            }

            @Override
            public void onClick(View v) {
                channelArrow.setVisibility(View.GONE);
                classifyRecyclerView.setVisibility(View.GONE);
                if (dateView.getVisibility() == View.GONE) {
                    dateView.setVisibility(View.VISIBLE);
                }
                dateRecyclerView.postDelayed(() -> focusSelectedDate(), 0);
                detailView.setVisibility(View.VISIBLE);
            }
        });
        channelLayoutManager = new LinearLayoutManager(getContext());
        channelRecyclerView.setLayoutManager(channelLayoutManager);
        channelAdapter = new EpgChannelAdapter(getContext());
        channelAdapter.setKeyNavListener(new EpgChannelAdapter.EpgChannelKeyListener() {
            @Override
            public void onUpBoundary() {
                // Wraps focus from the first channel to the last, scrolling again in the posted
                // runnable before focusing.
                channelRecyclerView.scrollToPosition(channelAdapter.getItemCount() - 1);
                channelRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        channelRecyclerView.scrollToPosition(channelAdapter.getItemCount() - 1);
                        focusItemView(channelRecyclerView, channelLayoutManager, channelAdapter.getItemCount() - 1);
                    }
                }, 0);
            }

            @Override
            public void onDownBoundary() {
                channelRecyclerView.scrollToPosition(0);
                channelRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        channelRecyclerView.scrollToPosition(0);
                        focusItemView(channelRecyclerView, channelLayoutManager, 0);
                    }
                }, 0);
            }
        });
        channelRecyclerView.setAdapter(channelAdapter);
        channelAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            onChannelItemClick(adapter, itemView, position);
        });
        // Long press toggles the channel's favourite. At classify position 1 the whole list is
        // redrawn and the selection moves back one when position falls outside the data: data of
        // size 3 with position 3 gives channelIndex 2. Other categories only redraw the pressed
        // row.
        channelAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View itemView, int position) {
                FavoriteUtil.toggleFavorite(getContext(), channelList.get(position));
                if (classifyIndex == 1) {
                    // The favourite list changed, so keep the selection inside it
                    channelAdapter.notifyDataSetChanged();
                    if (channelAdapter.getData() != null && channelAdapter.getData().size() > 0) {
                        if (position >= channelAdapter.getData().size()) {
                            channelIndex = position - 1;
                        } else {
                            channelIndex = position;
                        }
                    }
                    channelRecyclerView.setSelectedPosition(channelIndex);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            focusItemView(channelRecyclerView, channelLayoutManager, channelIndex);
                        }
                    });
                } else {
                    channelAdapter.notifyItemChanged(position);
                }
                return true;
            }
        });
    }

    /**
     * Hands the channel and page from the last showEpgView call to FeedbackDialog.
     */
    private void showFeedback() {
        new FeedbackDialog(getContext()).setChannel(currentChannel, pageIndex);
    }

    /**
     * Eight yyyyMMdd strings from initDateList: six days ahead counting down (+6 to +1) at 0 to 5,
     * today at 6, yesterday at 7.
     */
    private List<String> dateList;
    private LiveChannelInfo currentChannel;

    /**
     * Builds the dates only when dateList is null, and it is only assigned here, so later
     * showEpgView calls keep the dates of the first one. Index 6 (today) is selected, the value
     * onDateKey and message 1002 treat as today.
     */
    private void initDateList() {
        if (dateList == null) {
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            Calendar.getInstance().setTime(new Date());
            monthText.setText(AppConfig.getMonthText(month));
            dateList = new ArrayList<>();
            String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
            for (int i = 6; i > 0; i--) {
                String futureDate = DurationFormatter.addDays(currentDate, i);
                dateList.add(futureDate);
            }

            for (int j = 0; j < 2; j++) {
                String pastDate = DurationFormatter.addDays(currentDate, -j);
                dateList.add(pastDate);
            }
            dateAdapter.setNewData(dateList);
            dateIndex = 6;
            dateRecyclerView.setSelectedPosition(6);
        }

    }

    /**
     * Signs an empty parameter map, encrypts and URL-encodes it, and posts it to
     * AppConfig.apiUrlFormat at the host with index failedHosts.size(). The response's content
     * field is decrypted and parsed as a list of AppInfo, and the entry whose package name equals
     * the fixed one in onSuccess goes to handleAppUpdate.
     */
    private void checkAppUpdate() {
        HashMap<String, String> map = new HashMap<>();
        String decode = SignUtil.getInstance().sign(map);
        String encrypted = null;
        try {
            encrypted = URLEncoder.encode(new CryptUtil().ifc_encrypt(decode), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String urlFormat = String.format(Locale.US, AppConfig.apiUrlFormat,
                AppConfig.hosts[failedHosts.size()],
                encrypted, AppInfoUtil.getDeviceId(),
                AppInfoUtil.getOsVersion(),
                AppInfoUtil.getVersionCode(), AppInfoUtil.getPackageChannel());
        log.info("getAppVersion--->url=" + urlFormat);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(30 * 1000);
        finalHttp.configRequestExecutionRetryCount(0);
        // FinalHttp does no retries itself; the move to the next host happens in onFailure, with a
        // 30 s timeout per host.
        finalHttp.post(urlFormat, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (versionText == null) {
                    return;
                }
                log.info("response:" + response);
                // A success resets the host rotation, so the next check starts again at the first
                // host.
                failedHosts.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    int errorCode = object.getInt("code");
                    log.info("response errorCode=" + errorCode);
                    // Any code other than 0 ends the check without a message.
                    if (errorCode == 0) {
                        String decrypt = new CryptUtil().ifc_decrypt(object.getString("content"));
                        if (TextUtils.isEmpty(decrypt)) {
                            return;
                        }
                        List<AppInfo> appInfoList = new Gson().fromJson(decrypt, new TypeToken<List<AppInfo>>() {
                        }.getType());
                        if (appInfoList != null && appInfoList.size() > 0) {
                            for (AppInfo appInfo : appInfoList) {
                                if (appInfo.getPkgname().equals("com.fun.tv.go.south")) {
                                    handleAppUpdate(appInfo);
                                    break;
                                }
                            }
                        } else {
                            showToast(context.getResources().getString(R.string.up_to_date));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errCode, String strMsg) {
                super.onFailure(t, errCode, strMsg);
                log.info("updateApp, strMsg=" + strMsg);
                // Try the next host until every host has failed once
                failedHosts.add(AppConfig.hosts[failedHosts.size()]);
                if (failedHosts.size() < AppConfig.hosts.length) {
                    checkAppUpdate();
                } else {
                    failedHosts.clear();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

        });
    }

    /**
     * Date rows are spaced by ItemSpacingDecoration(30); a click scrolls to, focuses and selects
     * that date, which also loads its guide.
     */
    private void initDateView(View view) {
        dateRecyclerView = view.findViewById(R.id.dateRecyclerView);
        dateRecyclerView.setOnInterceptListener(event -> onDateKey(event));
        dateLayoutManager = new LinearLayoutManager(context);
        dateRecyclerView.setLayoutManager(dateLayoutManager);
        dateRecyclerView.addItemDecoration(new ItemSpacingDecoration(30));
        dateAdapter = new EpgDateAdapter(getContext());
        dateAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                dateLayoutManager.scrollToPosition(position);
                focusItemView(dateRecyclerView, dateLayoutManager, position);
                onDateSelected(position);
            }
        });
        dateRecyclerView.setAdapter(dateAdapter);
    }

    /**
     * Rows are made focusable, touch mode included, before the request, since requestFocus has no
     * effect on a view that cannot take focus.
     */
    private void requestViewFocus(View focusView) {
        focusView.setFocusable(true);
        focusView.setFocusableInTouchMode(true);
        focusView.requestFocus();
    }

    /**
     * Programme rows built by findCurrentEpgIndex and shown by detailAdapter; detailIndex and the
     * click and focus positions index into it.
     */
    private List<EpgDetailItem> detailItems;

    /**
     * Builds one detail row per EPG entry, with display duration, subscribe time and state.
     * Returns the index in detailItems of the programme running now, or -1.
     */
    private int findCurrentEpgIndex(List<EpgItem> epgList, LiveChannelInfo channel, String date) {
        detailItems = new ArrayList<>();
        int subscribePosition = -1;
        long currentTimeMillis = System.currentTimeMillis();
        for (int m = 0; m < epgList.size(); m++) {
            EpgItem epgItem = epgList.get(m);
            EpgDetailItem item = new EpgDetailItem();
            item.setTitle(epgItem.getTitle());
            item.setChannelInfo(channel);
            item.setDesc(epgItem.getDesc());
            AppLogger.getInstance().info("item.getTime() ="+epgItem.getTime());
            // The time must split on '-' into three or more parts, start first and end third;
            // entries with fewer parts get no row, so positions in detailItems can differ from
            // those in epgList.
            String[] arr = epgItem.getTime().split("-");
            if (arr.length > 2) {
                String startTime = arr[0].trim();
                String endTime = arr[2].trim();
                // Drop the seconds
                String startTimeFormatted = startTime.substring(0, startTime.lastIndexOf((":")));
                String endTimeFormatted = endTime.substring(0, endTime.lastIndexOf(":"));
                item.setDuration(startTimeFormatted + "--" + endTimeFormatted);
                item.setSubscribeTime(date + " " + startTimeFormatted);
                long startMillis = DurationFormatter.parseMillis(date + " " + startTimeFormatted, "yyyyMMdd HH:mm");
                long endMillis = DurationFormatter.parseMillis(date + " " + endTimeFormatted, "yyyyMMdd HH:mm");
                // An end before the start falls on the next day, as the day's last programme has.
                if (endMillis < startMillis) {
                    endMillis += 24 * 60 * 60 * 1000L;
                }
                // States: 0 on air now (both bounds inclusive), -1 finished with a playback id, -2
                // finished without one, 1 upcoming with a reminder in SubscribeCache, 2 upcoming
                // without. The row index is the list size before adding; if several rows cover
                // now, the last one is returned.
                if (currentTimeMillis >= startMillis && currentTimeMillis <= endMillis) {
                    subscribePosition = detailItems.size();
                    item.setState(0);
                } else if (endMillis < currentTimeMillis && startMillis < currentTimeMillis) {
                    if (channel.getPbid() > 0) {
                        item.setState(-1);
                    } else {
                        item.setState(-2);
                    }
                } else {
                    // Reminder key: channel display name, '_', then the date and HH:mm start.
                    String key = channel.getDname() + "_" + date + " " + startTimeFormatted;
                    if (SubscribeCache.subscribeMap != null && SubscribeCache.subscribeMap.containsKey(key)) {
                        item.setState(1);
                    } else {
                        item.setState(2);
                    }
                }
                detailItems.add(item);
            }
        }
        return subscribePosition;
    }

    /**
     * Focus changes in the programme list update the text panel through onDetailItemSelected;
     * clicks go to onDetailItemClick for playback or reminders.
     */
    private void initDetailView(View view) {
        detailRecyclerView = view.findViewById(R.id.rvEpgDetail);
        detailRecyclerView.setOnInterceptListener(event -> onDetailKey(event));
        detailLayoutManager = new LinearLayoutManager(context);
        detailRecyclerView.setLayoutManager(detailLayoutManager);
        detailAdapter = new EpgDetailAdapter(context);
        detailRecyclerView.setAdapter(detailAdapter);
        detailAdapter.setFocusListener((itemView, position) -> {
            onDetailItemSelected(itemView, position);
        });

        detailAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            onDetailItemClick(adapter, itemView, position);
        });
    }

    /**
     * Sets every category's remembered channel to 0 except the selected one, which gets
     * channelIndex, so each showEpgView forgets positions in other categories. classifyList must
     * have been built before this runs.
     */
    private void initChannelPositions() {
        for (int i = 0; i < classifyList.size(); i++) {
            if (i == classifyIndex) {
                channelPositions.put(i, channelIndex);
            } else {
                channelPositions.put(i, 0);
            }
        }
    }

    /**
     * Info panel: shows a version label and the eth0 MAC and wires the update and feedback
     * buttons; LEFT on either button returns focus to the classify column.
     */
    private void initInfoView(View view) {

        infoView = view.findViewById(R.id.infoView);
        versionText = view.findViewById(R.id.tv_appVersion);
        macText = view.findViewById(R.id.tv_mac);

        versionText.setText("Version:202403071800");

        macText.setText("MAC:" + MacAddressUtil.getEth0Mac());

        view.findViewById(R.id.btn_updateApp).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAppUpdate();
            }
        });

        view.findViewById(R.id.btn_feedback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showFeedback();
            }
        });

        // Unlike the lock and search panels, these listeners do not test the action, so both the
        // down and up events of LEFT are handled and consumed.
        view.findViewById(R.id.btn_updateApp).setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    classifyRecyclerView.setVisibility(View.VISIBLE);
                    channelArrow.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    focusItemView(classifyRecyclerView, classifyLayoutManager, classifyRecyclerView.getSelectedPosition());
                    classifyAdapter.setSelectedPosition(-1);
                    classifyAdapter.notifyItemChanged(classifyRecyclerView.getSelectedPosition());
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.btn_feedback).setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    classifyRecyclerView.setVisibility(View.VISIBLE);
                    channelArrow.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    focusItemView(classifyRecyclerView, classifyLayoutManager, classifyRecyclerView.getSelectedPosition());
                    classifyAdapter.setSelectedPosition(-1);
                    classifyAdapter.notifyItemChanged(classifyRecyclerView.getSelectedPosition());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * LEFT on ACTION_DOWN returns to the classify column, hiding dates and programmes, and gives
     * the classify adapter -1 as the column receiving focus.
     */
    private void initLockView(View view) {
        lockView = view.findViewById(R.id.lockView);
        lockView.setOnInterceptListener(new KeyListener() {
            @Override
            public boolean onKey(KeyEvent event) {
                if (event.getAction()== KeyEvent.ACTION_DOWN&&event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    classifyRecyclerView.setVisibility(View.VISIBLE);
                    channelArrow.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    focusItemView(classifyRecyclerView, classifyLayoutManager, classifyRecyclerView.getSelectedPosition());
                    classifyAdapter.setSelectedPosition(-1);
                    classifyAdapter.notifyItemChanged(classifyRecyclerView.getSelectedPosition());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same LEFT handling as the lock panel, for the search panel shown at classify position 0.
     */
    private void initSearchView(View view) {
        searchView = view.findViewById(R.id.searchView_classify);
        searchView.setOnInterceptListener(new KeyListener() {
            @Override
            public boolean onKey(KeyEvent event) {
                if (event.getAction()== KeyEvent.ACTION_DOWN&&event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    classifyRecyclerView.setVisibility(View.VISIBLE);
                    channelArrow.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    focusItemView(classifyRecyclerView, classifyLayoutManager, classifyRecyclerView.getSelectedPosition());
                    classifyAdapter.setSelectedPosition(-1);
                    classifyAdapter.notifyItemChanged(classifyRecyclerView.getSelectedPosition());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Empty input is rejected; with no stored password the entry is saved as the new one and
     * accepted; otherwise it must equal adultPwd. A pass shows the channels of the category at
     * classifyIndex.
     */
    private void onPwdSubmit(View view) {
        boolean pwdPassed = false;
        if (TextUtils.isEmpty(pwdInput.getText().toString())) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.password_incorrect), Toast.LENGTH_SHORT).show();
            pwdInput.requestFocus();
        } else if (TextUtils.isEmpty(adultPwd)) {
            // No password yet: the first one entered becomes the password
            PreferenceStore preferenceStore = new PreferenceStore(context);
            preferenceStore.putString("adult_category_pwd", pwdInput.getText().toString());
            pwdPassed = true;
        } else if (!pwdInput.getText().toString().equals(adultPwd)) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.password_incorrect), Toast.LENGTH_SHORT).show();
            pwdInput.requestFocus();
        } else {
            pwdPassed = true;
        }
        if (pwdPassed) {
            loadChannelsForCate(classifyList.get(classifyIndex).getCateid());
        }
    }

    /**
     * Only ACTION_DOWN of LEFT and RIGHT is consumed. LEFT returns to the classify column and
     * reselects the category, which posts 1001 and reloads its channels; RIGHT hides the classify
     * column and opens the dates. UP and DOWN arrive here on key up, after the list has moved, and
     * select the row now focused.
     */
    private boolean onChannelKey(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    classifyRecyclerView.setVisibility(View.VISIBLE);
                    channelArrow.setVisibility(View.VISIBLE);
                    dateView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    focusItemView(classifyRecyclerView, classifyLayoutManager, classifyRecyclerView.getSelectedPosition());
                    classifyAdapter.setSelectedPosition(-1);
                    classifyAdapter.notifyItemChanged(classifyRecyclerView.getSelectedPosition());
                    // With channelIndex at -1, a later showEpgView focuses the category instead of
                    // reloading its channels.
                    channelIndex = -1;
                    onClassifySelected(classifyRecyclerView.getSelectedPosition());
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    channelArrow.setVisibility(View.GONE);
                    classifyRecyclerView.setVisibility(View.GONE);
                    if (dateView.getVisibility() == View.GONE) {
                        dateView.setVisibility(View.VISIBLE);
                    }
                    dateRecyclerView.postDelayed(() -> {
                        restoreDateFocus();
                    }, 0);

                    detailView.setVisibility(View.VISIBLE);
                    return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            onChannelSelected(channelAdapter.getFocusedPosition());
        }
        return false;
    }

    /**
     * Clicking a channel posts action_switch_channel with it on EventBus; this view itself does
     * not change.
     */
    private void onChannelItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (channelList == null || channelList.isEmpty()) {
            return;
        }
        EventBusEvent event = new EventBusEvent("action_switch_channel", channelList.get(position));
        EventBus.getDefault().post(event);
    }

    /**
     * LEFT is consumed because the classify column is the leftmost. RIGHT goes to the first
     * visible panel in this order: password, search, info, lock or reminders, otherwise the
     * channel column.
     */
    private boolean onClassifyKey(KeyEvent event) {
        log.error("onClassifyKey event.getAction()="+event.getAction());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    log.info("onClassifyKey DPAD_RIGHT");
                    if (pwdView.getVisibility() == View.VISIBLE) {
                        pwdInput.requestFocus();
                    }else if (searchView.getVisibility()==View.VISIBLE){
                        searchView.requestFocus();
                        classifyAdapter.setSelectedPosition(classifyRecyclerView.getSelectedPosition());
                        classifyAdapter.notifyItemChanged(classifyRecyclerView.getSelectedPosition());
                    }else if (infoView.getVisibility()==View.VISIBLE){
                        infoView.requestFocus();
                        classifyAdapter.setSelectedPosition(classifyRecyclerView.getSelectedPosition());
                        classifyAdapter.notifyItemChanged(classifyRecyclerView.getSelectedPosition());
                    }else if (lockView.getVisibility()==View.VISIBLE || subscribeView.getVisibility()==View.VISIBLE){
                        (lockView.getVisibility()==View.VISIBLE ? lockView : subscribeView).requestFocus();
                        classifyAdapter.setSelectedPosition(classifyRecyclerView.getSelectedPosition());
                        classifyAdapter.notifyItemChanged(classifyRecyclerView.getSelectedPosition());
                    }else {
                        // Before the channel column takes focus, action_hide_main_menu is posted
                        // on EventBus.
                        EventBus.getDefault().post(new EventBusEvent("action_hide_main_menu"));
                        channelView.setVisibility(View.VISIBLE);
                        channelRecyclerView.postDelayed(() -> {
                            restoreChannelFocus();
                        }, 0);
                    }
                    return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Key up of UP or DOWN selects the row that now has focus; the channel load then goes
            // through message 1001.
            onClassifySelected(classifyAdapter.getFocusedPosition());
        }
        return false;
    }

    /**
     * A click behaves like moving focus to the row: focus first, then the same selection as key
     * navigation.
     */
    private void onClassifyItemClick(BaseQuickAdapter adapter, View view, int position) {
        focusItemView(classifyRecyclerView, classifyLayoutManager, position);
        onClassifySelected(position);
    }

    /**
     * LEFT returns focus to the channel at channelIndex and gives the channel adapter -1. RIGHT
     * does nothing without rows; for today (dateIndex 6) it focuses detailIndex, for other dates
     * the first row, 20 ms after scrolling so the row can be laid out.
     */
    private boolean onDateKey(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    focusItemView(channelRecyclerView, channelLayoutManager, channelIndex);
                    channelAdapter.setSelectedPosition(-1);
                    channelAdapter.notifyItemChanged(channelRecyclerView.getSelectedPosition());
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (detailItems == null || detailItems.isEmpty()) {
                        return true;
                    }
                    if (dateIndex==6){
                        detailRecyclerView.scrollToPosition(detailIndex);
                    }else {
                        detailRecyclerView.scrollToPosition(0);
                    }
                    detailRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dateIndex==6) {
                                focusItemView(detailRecyclerView, detailLayoutManager, detailIndex);
                            }else {
                                focusItemView(detailRecyclerView, detailLayoutManager, 0);
                            }
                            dateAdapter.setSelectedPosition(dateRecyclerView.getSelectedPosition());
                            dateAdapter.notifyItemChanged(dateRecyclerView.getSelectedPosition());
                        }
                    }, 20);

                    return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            onDateSelected(dateAdapter.getFocusedPosition());
        }

        return false;
    }

    /**
     * Called by the adapter's focus listener; records detailIndex for restoreDetailFocus and shows
     * the row, prefixing its description with the epg_description string.
     */
    private void onDetailItemSelected(View view, int position) {
        if (detailItems == null || detailItems.isEmpty() || position >= detailItems.size()) {
            return;
        }
        detailIndex = position;
        EpgDetailItem item = detailItems.get(position);
        durationText.setText(item.getDuration());
        programText.setText(item.getTitle());
        descText.setText(context.getString(R.string.epg_description) + item.getDesc());
    }

    /**
     * State -1 asks for playback, states 1 and 2 toggle a reminder, and the on-air (0) and -2
     * states do nothing.
     */
    private void onDetailItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (detailItems == null || detailItems.isEmpty()) {
            return;
        }
        int state = detailItems.get(position).getState();
        if (state == -1) {
            RequestPlayBackInfo info = new RequestPlayBackInfo();
            String duration = detailItems.get(position).getDuration();
            // The duration HH:mm--HH:mm is split back into start and end, each joined with the
            // date selected in the date column and converted through DurationFormatter to the
            // default zone and locale. Converted times 08:30 and 09:15 become 08:30:00--09:15:00.
            String[] arr = duration.split("--");
            String currentDate = dateList.get(dateRecyclerView.getSelectedPosition());
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm");
            String startTime = DurationFormatter.convertDateTime(currentDate + " " + arr[0], formatter, DurationFormatter.getDefaultZone(), DurationFormatter.getDefaultLocale());
            String endTime = DurationFormatter.convertDateTime(currentDate + " " + arr[1], formatter, DurationFormatter.getDefaultZone(), DurationFormatter.getDefaultLocale());
            log.info("startTime="+startTime+",end="+endTime);
            info.setDate(startTime.split(" ")[0]);
            info.setTime(startTime.split(" ")[1] + ":00--" + endTime.split(" ")[1] + ":00");
            info.setPbid(detailItems.get(position).getChannelInfo().getPbid());
            EventBus.getDefault().post(new EventBusEvent("action_star_playback", info));
        } else if (state == 1 || state == 2) {
            SubscribeInfo subscribeInfo = new SubscribeInfo();
            subscribeInfo.setChannelInfo(detailItems.get(position).getChannelInfo());

            subscribeInfo.setDate(detailItems.get(position).getSubscribeTime());
            subscribeInfo.setDuration(detailItems.get(position).getDuration());
            subscribeInfo.setProgram(detailItems.get(position).getTitle());
            subscribeInfo.setDescription(detailItems.get(position).getDesc());
            AppLogger.getInstance().info("subscribe state ="+state);
            // A click toggles between the two states. State 1 removes the subscription and
            // becomes 2. State 2 saves it and becomes 1 when findSubscribe returns null, and asks
            // through ReplaceProgramDialog when it returns an entry.
            if (state == 2) {
                SubscribeInfo selectedSubscribeInfo = SubscribeCache.findSubscribe(subscribeInfo);
                if (selectedSubscribeInfo == null) {
                    SubscribeCache.save(subscribeInfo);
                    detailItems.get(position).setState(1);
                } else {
                    String key = subscribeInfo.getChannelInfo().getDname() + "_" + subscribeInfo.getDate();
                    showUnsubscribeDialog(position, selectedSubscribeInfo, subscribeInfo);
                }
            } else {
                SubscribeCache.removeSubscribe(subscribeInfo);
                detailItems.get(position).setState(2);
            }
            detailAdapter.notifyItemChanged(position);

        }
    }

    /**
     * LEFT goes back to the date column after 20 ms; RIGHT is consumed so focus cannot leave the
     * programme list to the right; UP and DOWN are left to the list.
     */
    private boolean onDetailKey(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    dateRecyclerView.postDelayed(() -> {
                        focusDateView();
                    }, 20);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return true;
            }
        }
        return false;
    }

    /**
     * Keeps the channel and date of its own request, so onEpgLoaded builds rows for them rather
     * than for what is selected on arrival. Both onSuccess and onCacheSuccess pass the response to
     * onEpgLoaded, and onError shows the no-EPG panel.
     */
    private final class EpgRequestCallback extends JsonCallback<EpgInfo> {

        private final LiveChannelInfo channel;
        private final String date;


        public EpgRequestCallback(LiveChannelInfo channel, String date) {
            this.channel = channel;
            this.date = date;
        }

        @Override
        public void onSuccess(Response<EpgInfo> response) {
            onEpgLoaded(response, channel, date);
        }

        @Override
        public void onStart(Request<EpgInfo, ? extends Request> request) {
            super.onStart(request);
            if (classifyRecyclerView.getVisibility() == View.VISIBLE) {
                return;
            }
            detailView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            detailRecyclerView.setVisibility(View.GONE);
            noDetailText.setVisibility(View.GONE);
        }

        @Override
        public void onCacheSuccess(Response<EpgInfo> response) {
            super.onCacheSuccess(response);
            onEpgLoaded(response, channel, date);
        }

        @Override
        public void onError(Response<EpgInfo> response) {
            super.onError(response);
            showNoEpg();
        }
    }


    /**
     * Puts focus back on programme row detailIndex; the FocusCallback is told focus is on the
     * programme list.
     */
    public void restoreDetailFocus(){
        focusItemView(detailRecyclerView,detailLayoutManager,detailIndex);
    }

    /**
     * Called each time the menu opens. Shows the classify column, plus channels when
     * leftSideVisible, rebuilds the categories, restores saved indexes only while both are -1, and
     * reseeds channelPositions. classifyIndex must point into classifyList when leftSideVisible. A
     * category past position 0 is then focused when no channel is chosen, or loads its channels
     * through 1001. initDateList runs last.
     */
    public void showEpgView(LiveChannelInfo channel, boolean leftSideVisible, int pageIndex) {
        this.currentChannel = channel;
        this.pageIndex = pageIndex;
        setVisibility(View.VISIBLE);
        channelArrow.setVisibility(View.VISIBLE);
        classifyRecyclerView.setVisibility(View.VISIBLE);
        channelView.setVisibility(leftSideVisible ? View.VISIBLE : View.GONE);
        dateView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);

        initClassifyData();
        if (classifyIndex == -1&&channelIndex == -1) {
            initChannelIndex();
        }
        initChannelPositions();
        if (leftSideVisible) {
            classifyLayoutManager.scrollToPosition(classifyIndex);
            classifyRecyclerView.setSelectedPosition(classifyIndex);
            currentClassify.setText(classifyList.get(classifyIndex).getClassify());
            if (classifyIndex > 0&&channelIndex==-1) {
                classifyRecyclerView.postDelayed(()->{
                    focusClassifyView();
                },10);
            }
            if (classifyIndex > 0&&channelIndex!=-1) {
                messageHandler.sendEmptyMessageDelayed(1001, 0);
            }
        }
        initDateList();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending 1001 and 1002 messages so they cannot run against a detached view.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The callback is used by focusItemView; null is allowed and checked there.
     */
    public void setFocusRecyclerviewCallback(FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    /**
     * Constructor used when the view is inflated from XML; same set-up as the one-argument
     * constructor.
     */
    public EpgInfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
}
