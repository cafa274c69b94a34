/*
 * Presents six feedback choices in a focusable grid dialog and remembers the one the user clicks.
 * Every showDialog call rebuilds the options and creates a new FeedbackAdapter before show(), and
 * the focus, selection and handler code all depend on that adapter existing. Selection changes
 * send the highlighted position and focus state to the adapter at once, while gaining focus waits
 * 200 ms and then re-applies the adapter's stored position through a handler message. A click
 * records the index and dismisses the dialog, and getPos turns that index back into the option.
 */
package com.velnero.play;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelor.model.FeedbackInfo;

import com.dravano.player.PlayerStrings;
import com.dravano.player.PlayerStyles;
import com.dravano.player.PlayerViewIds;
import com.dravano.player.PlayerResources;

import java.util.ArrayList;
import java.util.List;

public class FeedbackSelectDialog extends BaseDialog {

    private GridView mOptionGrid;
    private TextView feedback_title;
    /**
     * Chosen index into options, or -1 when nothing has been chosen, in which case getPos returns
     * null.
     */
    private int pos = -1;
    private FeedbackInfo feedbackInfo = null;
    private List<FeedbackInfo> options = new ArrayList<FeedbackInfo>();
    private FeedbackAdapter mOptionAdapter;

    public FeedbackSelectDialog(Context context, int theme) {
        super(context, PlayerStyles.select_dialog, theme);
        setContentView(PlayerResources.dialog_feedback_select);
        feedback_title = (TextView) findViewById(PlayerViewIds.feedback_title);
        feedback_title.setText(PlayerStrings.feedback_title);
        mOptionGrid = (GridView) findViewById(PlayerViewIds.feedback_grid);
        // A transparent selector hides the grid's built-in highlight, leaving the visible
        // selection to the adapter.
        mOptionGrid.setSelector(new ColorDrawable(0));
        mOptionGrid.setOnItemClickListener(new OnOptionClickListener());
        mOptionGrid.setOnItemSelectedListener(new OnOptionSelectedListener());
        mOptionGrid.setOnFocusChangeListener(mOptionGridFocusListener);
        mOptionGrid.setFocusable(true);
    }

    private void initData() {
        initFeedbackData();
    }

    /**
     * Uses mOptionAdapter, which exists only after initFeedbackData, so showDialog must run before
     * focus changes arrive.
     */
    private View.OnFocusChangeListener mOptionGridFocusListener = new View.OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {
            int pos = mOptionGrid.getSelectedItemPosition();
            mOptionGrid.getLastVisiblePosition();
            if (!hasFocus) {
                // On focus loss the current grid selection is kept, the focus flag is cleared and
                // the first visible position is passed as -1.
                mOptionAdapter.setSelectExt(pos, hasFocus, -1);
            } else {
                // Re-highlight the selected item shortly after the grid gains focus
                mHandler.sendEmptyMessageDelayed(1001, 200);
            }
        }
    };

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the dialog; it only
     * reacts to message 1001.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                int selected = mOptionAdapter.getSelectPosition();
                // Takes the position the adapter last stored, not the grid's, and marks it as
                // focused.
                mOptionAdapter.setSelectExt(selected, true, -1);
            }
        }
    };

    private class OnOptionSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Cancels a queued 1001 message so the delayed re-highlight cannot replace this newer
            // selection.
            mHandler.removeMessages(1001);
            mOptionAdapter.setSelectExt(position, mOptionGrid.isFocused(), mOptionGrid.getFirstVisiblePosition());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private void initFeedbackData() {
        // Each showDialog builds the six items again.
        options.clear();
        FeedbackInfo info_3 = new FeedbackInfo();
        FeedbackInfo info_1 = new FeedbackInfo();
        FeedbackInfo info_2 = new FeedbackInfo();
        FeedbackInfo info_6 = new FeedbackInfo();
        FeedbackInfo info_4 = new FeedbackInfo();
        FeedbackInfo info_5 = new FeedbackInfo();

        // Declaration order differs from insertion order, but items are added by id, so index = id
        // - 1; grid position 4 is the option with id 5.
        info_1.setId(1);
        info_1.setName(context.getResources().getString(PlayerStrings.feedback_option_one));
        info_2.setId(2);
        info_2.setName(context.getResources().getString(PlayerStrings.feedback_option_two));
        info_3.setId(3);
        info_3.setName(context.getResources().getString(PlayerStrings.feedback_option_three));
        info_4.setId(4);
        info_4.setName(context.getResources().getString(PlayerStrings.feedback_option_four));
        info_5.setId(5);
        info_5.setName(context.getResources().getString(PlayerStrings.feedback_option_five));
        info_6.setId(6);
        info_6.setName(context.getResources().getString(PlayerStrings.feedback_option_six));

        options.add(info_1);
        options.add(info_2);
        options.add(info_3);
        options.add(info_4);
        options.add(info_5);
        options.add(info_6);
        // A fresh adapter per call begins with selectPosition 0, in line with the setSelection(0)
        // in showDialog().
        mOptionAdapter = new FeedbackAdapter(context, options);
        mOptionGrid.setAdapter(mOptionAdapter);

    }

    /**
     * Looks the option up in the current list, so after a later showDialog it returns an object
     * from the rebuilt list.
     */
    public FeedbackInfo getPos() {
        if (pos != -1) {
            feedbackInfo = options.get(pos);
            return feedbackInfo;
        }
        return null;
    }

    /**
     * Does not reset pos, so getPos keeps returning an earlier click until a new one replaces it.
     */
    public void showDialog() {
        initData();
        mOptionGrid.setSelection(0);
        show();
    }

    /**
     * Presets pos, so getPos returns this option even when the dialog is closed without a click;
     * the grid's selection stays unchanged.
     */
    public void showDialog(int pos) {
        initData();
        this.pos = pos;
        show();
    }

    private class OnOptionClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Recorded before dismiss, so dismiss listeners already see the new choice through
            // getPos.
            pos = position;
            feedbackInfo = options.get(position);
            dismiss();
        }
    }
}
