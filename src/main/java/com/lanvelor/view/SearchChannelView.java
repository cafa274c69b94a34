/*
 * Provides an on-screen A–Z keyboard that builds a keyword, filters the live channel list by it,
 * and lists the matches so one can be picked. Each change of the keyword text runs search, which
 * shows the result list, shows a no-result message, or hides the result panel when the keyword is
 * empty. showSearchResult does the same filtering for a keyword supplied from outside, then moves
 * focus to the first result. Choosing a result posts an action_switch_channel event carrying that
 * channel, and d-pad left on the keyboard's left keys is offered to an intercept listener.
 */
package com.lanvelor.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listener.KeyListener;
import app.util.AppConfig;
import app.util.AppLogger;

import com.lanvelor.adapter.SearchChannelAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveChannelInfo;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchChannelView extends LinearLayout implements View.OnClickListener {

    private TextView resultCountText, noResultText, keywordText;
    private RelativeLayout resultLayout;
    private LinearLayout resultListLayout;
    private ListView resultListView;
    /**
     * Created on the first search and then cleared and refilled in place; the same list object is
     * passed to the adapter each time.
     */
    private List<LiveChannelInfo> searchResults;
    private SearchChannelAdapter resultAdapter;
    /**
     * Receives DPAD_LEFT events from the keys checked in dispatchKeyEvent.
     */
    private KeyListener interceptListener;

    public SearchChannelView(Context context) {
        super(context);
        initView();
    }
    public SearchChannelView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.search_channel_view, this);
        resultLayout = view.findViewById(R.id.rl_searchResult);
        resultCountText = view.findViewById(R.id.tv_resultNum);
        noResultText = view.findViewById(R.id.tv_noResultData);
        resultListLayout = view.findViewById(R.id.ll_searchResultList);
        resultListView = view.findViewById(R.id.searchListView);
        LinearLayout keyboardLayout = view.findViewById(R.id.ll_keyboard);

        resultListView.setOnItemClickListener((parent, itemView, position, id) -> onResultItemClick(parent, itemView, position, id));

        keywordText = view.findViewById(R.id.tv_searchContent);
        // Every edit to the keyword lands here: letter keys, delete, clear, setVisibility, and
        // also the setText in showSearchResult.
        keywordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // An empty keyword hides the whole result panel rather than showing the no-result
                // text.
                if (!TextUtils.isEmpty(keyword)) {
                    search(keyword);
                }else{
                    resultLayout.setVisibility(GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // Each letter key, both delete keys and both clear keys are routed to onClick.
        view.findViewById(R.id.tv_A).setOnClickListener(this);
        view.findViewById(R.id.tv_B).setOnClickListener(this);
        view.findViewById(R.id.tv_C).setOnClickListener(this);
        view.findViewById(R.id.tv_D).setOnClickListener(this);
        view.findViewById(R.id.tv_E).setOnClickListener(this);
        view.findViewById(R.id.tv_F).setOnClickListener(this);
        view.findViewById(R.id.tv_G).setOnClickListener(this);
        view.findViewById(R.id.tv_H).setOnClickListener(this);
        view.findViewById(R.id.tv_I).setOnClickListener(this);
        view.findViewById(R.id.tv_J).setOnClickListener(this);
        view.findViewById(R.id.tv_K).setOnClickListener(this);
        view.findViewById(R.id.tv_L).setOnClickListener(this);
        view.findViewById(R.id.tv_M).setOnClickListener(this);
        view.findViewById(R.id.tv_N).setOnClickListener(this);
        view.findViewById(R.id.tv_O).setOnClickListener(this);
        view.findViewById(R.id.tv_P).setOnClickListener(this);
        view.findViewById(R.id.tv_Q).setOnClickListener(this);
        view.findViewById(R.id.tv_R).setOnClickListener(this);
        view.findViewById(R.id.tv_S).setOnClickListener(this);
        view.findViewById(R.id.tv_T).setOnClickListener(this);
        view.findViewById(R.id.tv_U).setOnClickListener(this);
        view.findViewById(R.id.tv_V).setOnClickListener(this);
        view.findViewById(R.id.tv_W).setOnClickListener(this);
        view.findViewById(R.id.tv_X).setOnClickListener(this);
        view.findViewById(R.id.tv_Y).setOnClickListener(this);
        view.findViewById(R.id.tv_Z).setOnClickListener(this);
        view.findViewById(R.id.iv_deleteSearch).setOnClickListener(this);
        view.findViewById(R.id.tv_clear).setOnClickListener(this);
        view.findViewById(R.id.iv_deleteSearch_top).setOnClickListener(this);
        view.findViewById(R.id.iv_clear_top).setOnClickListener(this);
    }

    /**
     * Does nothing when there are no results; the row position is used directly as an index into
     * searchResults, the list last handed to the adapter.
     */
    private void onResultItemClick(AdapterView<?> adapterView, View view, int position, long id){
        if(searchResults == null || searchResults.isEmpty())
            return;

        EventBus.getDefault().post(new EventBusEvent("action_switch_channel", searchResults.get(position)));
    }

    /**
     * The gate checks for a non-empty LIVE entry in liveChannelMap, but results are taken from
     * MyApplication.liveChannelList. Locked channels (their seq is a key in channelPasswords) are
     * never listed.
     */
    private void search(String content){
        // The panel is shown first, so either the list or the no-result text becomes visible
        // inside it.
        resultLayout.setVisibility(VISIBLE);
        if(MyApplication.liveChannelMap != null && MyApplication.liveChannelMap.get(AppConfig.Classify.defaultId) != null && !MyApplication.liveChannelMap.get(AppConfig.Classify.defaultId).isEmpty()){
            if(searchResults == null){
                searchResults = new ArrayList<>();
            }
            searchResults.clear();
            // Trims the ends, removes every space and lower-cases, so " Ab C" becomes "abc", which
            // matches a channel named "XAB CD" after the same treatment ("xabcd").
            content = content.trim().replace(" ", "").toLowerCase();
            AppLogger.getInstance().info("search content =" + content);
            for(LiveChannelInfo liveChannelInfo : MyApplication.liveChannelList){
                // Only the ' ' character is removed from the middle of names; tabs or other
                // whitespace stay and must match literally.
                if(liveChannelInfo.getDname().trim().replace(" ", "").toLowerCase().contains(content) && !MyApplication.channelPasswords.containsKey(liveChannelInfo.getSeq())){
                    searchResults.add(liveChannelInfo);
                }
            }

            if(searchResults.isEmpty()){
                noResultText.setVisibility(VISIBLE);
                resultListLayout.setVisibility(GONE);
            }else{
                resultListLayout.setVisibility(VISIBLE);
                noResultText.setVisibility(GONE);
                // The count is appended straight onto the string resource with no separator added
                // here.
                resultCountText.setText(getContext().getResources().getString(R.string.results)+searchResults.size());
                // The adapter is created on the first non-empty result and reused afterward;
                // setChannels refreshes it on every search, including the first.
                if(resultAdapter == null){
                    resultAdapter = new SearchChannelAdapter(getContext(), searchResults);
                    resultListView.setAdapter(resultAdapter);
                }

                resultAdapter.setChannels(searchResults);
            }
        }else{
            noResultText.setVisibility(VISIBLE);
            resultListLayout.setVisibility(GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left on A, G, M, S or either delete key is offered to the intercept listener and
        // consumed only if the listener returns true.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            View focusView = findFocus();
            if (focusView != null && (focusView.getId() == R.id.tv_A || focusView.getId() == R.id.tv_G ||
                    focusView.getId() == R.id.tv_M || focusView.getId() == R.id.tv_S || focusView.getId() == R.id.iv_deleteSearch ||
                    focusView.getId() == R.id.iv_deleteSearch_top)) {
                if (interceptListener != null && interceptListener.onKey(event))
                    return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down on Y, Z, iv_deleteSearch or tv_clear is always consumed, both press and
            // release, so focus cannot move downward from those keys.
            View focusView = findFocus();
            if (focusView != null && (focusView.getId() == R.id.tv_Y || focusView.getId() == R.id.tv_Z ||
                    focusView.getId() == R.id.iv_deleteSearch || focusView.getId() == R.id.tv_clear)) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * The setText below fires the watcher, which already runs search once; the filtering here then
     * repeats it and also moves focus to the first row. An empty searchKey is not hidden here:
     * every name contains "", so every channel not in channelPasswords is listed.
     */
    public void showSearchResult(String searchKey) {
        keywordText.setText(searchKey);
        resultLayout.setVisibility(VISIBLE);
        if(MyApplication.liveChannelMap != null && MyApplication.liveChannelMap.get(AppConfig.Classify.defaultId) != null && !MyApplication.liveChannelMap.get(AppConfig.Classify.defaultId).isEmpty()){
            if(searchResults == null){
                searchResults = new ArrayList<>();
            }
            searchResults.clear();
            String content = searchKey.trim().replace(" ", "").toLowerCase();
            AppLogger.getInstance().info("search content =" + content);
            for(LiveChannelInfo liveChannelInfo : MyApplication.liveChannelList){
                if(liveChannelInfo.getDname().trim().replace(" ", "").toLowerCase().contains(content) && !MyApplication.channelPasswords.containsKey(liveChannelInfo.getSeq())){
                    searchResults.add(liveChannelInfo);
                }
            }

            if(searchResults.isEmpty()){
                noResultText.setVisibility(VISIBLE);
                resultListLayout.setVisibility(GONE);
            }else{
                resultListLayout.setVisibility(VISIBLE);
                noResultText.setVisibility(GONE);
                resultCountText.setText(getContext().getResources().getString(R.string.results)+searchResults.size());
                if(resultAdapter == null){
                    resultAdapter = new SearchChannelAdapter(getContext(), searchResults);
                    resultListView.setAdapter(resultAdapter);
                }
                resultAdapter.setChannels(searchResults);

                // Posted to run 100 ms later, after this method returns and after the adapter
                // update has been handed to the list.
                resultListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultListView.setSelection(0);
                        resultListView.requestFocus();
                    }
                }, 100);
            }
        }else{
            noResultText.setVisibility(VISIBLE);
            resultListLayout.setVisibility(GONE);
        }
    }

    /**
     * Letter keys append their own label text, so what gets typed is whatever the layout puts on
     * each key. Clear empties the keyword even when it is already empty, and delete drops the last
     * character only when there is one. Each change reruns search through the watcher.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_A:
            case R.id.tv_B:
            case R.id.tv_C:
            case R.id.tv_D:
            case R.id.tv_E:
            case R.id.tv_F:
            case R.id.tv_G:
            case R.id.tv_H:
            case R.id.tv_I:
            case R.id.tv_J:
            case R.id.tv_K:
            case R.id.tv_L:
            case R.id.tv_M:
            case R.id.tv_N:
            case R.id.tv_O:
            case R.id.tv_P:
            case R.id.tv_Q:
            case R.id.tv_R:
            case R.id.tv_S:
            case R.id.tv_T:
            case R.id.tv_U:
            case R.id.tv_V:
            case R.id.tv_W:
            case R.id.tv_X:
            case R.id.tv_Y:
            case R.id.tv_Z:
                keywordText.append(((TextView) v).getText());
                break;
            case R.id.iv_clear_top:
            case R.id.tv_clear:
                keywordText.setText("");
                break;
            case R.id.iv_deleteSearch:
            case R.id.iv_deleteSearch_top:
                StringBuilder builder = new StringBuilder(keywordText.getText().toString());
                if (!TextUtils.isEmpty(builder)) {
                    // For example, "ABC" becomes "AB", and the new text triggers search through
                    // the watcher.
                    builder = builder.deleteCharAt(builder.length() - 1);
                    keywordText.setText(builder);
                }
                break;
        }
    }

    public void setOnInterceptListener(KeyListener listener) {
        interceptListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Making the view visible always starts fresh: the keyword is cleared, which also hides
        // the panel through the watcher, and the panel is then hidden directly. Hiding the view
        // leaves the keyword and results as they were.
        super.setVisibility(visibility);
        if(visibility == VISIBLE){
            keywordText.setText("");
            resultLayout.setVisibility(GONE);
        }
    }
}
