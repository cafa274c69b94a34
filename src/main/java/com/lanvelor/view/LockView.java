/*
 * Shows a password gate in front of a list of locked live categories and, once the password is
 * accepted, lets the user pick categories that are passed to ClassifyCache. Making the view
 * VISIBLE reloads the stored password, picks the prompt text, builds the adapter and category list
 * the first time, and resets the gate while state is 1. verifyPassword moves state to 2 and swaps
 * the gate for the list. Any other visibility drops state back to 1, so the next showing asks
 * again. Left presses go to the intercept listener from the gate, or out as an EventBus event from
 * the list.
 */
package com.lanvelor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.listener.KeyListener;
import app.util.AppLogger;
import app.util.ClassifyCache;
import app.util.PreferenceStore;

import com.lanvelor.adapter.LockClassifyAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveCateInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LockView extends RelativeLayout{
    private LinearLayout enterPwdLayout, lockListLayout;
    private TvEpgRecyclerView lockRecyclerView;
    private Button submitButton;
    private TextView pwdWarningView;
    private EditText pwdEditText;
    private LinearLayoutManager layoutManager;
    private LockClassifyAdapter classifyAdapter;
    /**
     * 1 means the password gate is showing and 2 means the category list is unlocked;
     * setVisibility reads it to decide whether to reset the gate, and sets it back to 1 whenever
     * the view is hidden.
     */
    private int state = 1;
    /**
     * Read from PreferenceStore on each VISIBLE; when empty, no password has been set yet, so
     * verifyPassword stores the next entry as the password.
     */
    private String password;
    private Context context;
    /**
     * Null until the view is first shown; after that it is the filtered category list handed to
     * the adapter and indexed by onCateItemClick.
     */
    private List<LiveCateInfo> cateInfoList;
    /**
     * Receives DPAD_LEFT events that arrive while focus is on the password field or the submit
     * button.
     */
    private KeyListener interceptListener;

    public LockView(Context context) {
        super(context);
        initView(context);
    }
    public LockView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.lock_view, this);
        this.context = context;
        pwdWarningView = view.findViewById(R.id.tv_pwdWarning);
        pwdEditText = view.findViewById(R.id.editLock);
        submitButton = view.findViewById(R.id.btn_summit);
        enterPwdLayout = view.findViewById(R.id.lockView_enterPwd);
        lockListLayout = view.findViewById(R.id.lockListView);
        lockRecyclerView = view.findViewById(R.id.rvLockViewList);

        // A left-key release inside the category list is consumed and turned into an event for the
        // main menu to take focus; every other key falls through to normal handling.
        lockRecyclerView.setOnInterceptListener(event -> {
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                EventBus.getDefault().post(new EventBusEvent("action_show_main_menu_focus_lock_view"));
                return true;
            }
            return false;
        });

        layoutManager = new LinearLayoutManager(context);
        lockRecyclerView.setLayoutManager(layoutManager);

        submitButton.setOnClickListener(v -> verifyPassword(v));
    }

    /**
     * Empty input is rejected with the incorrect-password toast. With no stored password, the
     * entered text is saved as the new one and accepted; otherwise it must match exactly
     * (String.equals, case-sensitive). The password field itself is only refreshed on the next
     * VISIBLE, not here.
     */
    private void verifyPassword(View v){
        if(TextUtils.isEmpty(pwdEditText.getText().toString())){
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.password_incorrect), Toast.LENGTH_SHORT).show();
            pwdEditText.requestFocus();
            return;
        }
        boolean isCorrect;
        if(TextUtils.isEmpty(password)){
            new PreferenceStore(context).putString("adult_category_pwd", pwdEditText.getText().toString());
            isCorrect = true;
        }else{
            if(pwdEditText.getText().toString().equals(password)){
                isCorrect = true;
            }else{
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.password_incorrect), Toast.LENGTH_SHORT).show();
                pwdEditText.requestFocus();
                isCorrect = false;
            }
        }
        if(isCorrect){
            // State 2 stops setVisibility from putting the gate back while the view stays visible.
            state = 2;
            // 展示分类列表
            lockListLayout.setVisibility(VISIBLE);

            // Focus goes to the list, then to its first row if that row has a view;
            // findViewByPosition returns null when row 0 is not laid out, and focus then stays on
            // the RecyclerView.
            lockRecyclerView.setFocusable(true);
            lockRecyclerView.setFocusableInTouchMode(true);
            lockRecyclerView.requestFocus();

            enterPwdLayout.setVisibility(INVISIBLE);
            View focusView = layoutManager.findViewByPosition(0);
            if(focusView != null){
                AppLogger.getInstance().info("focusView != null");
                focusView.requestFocus();
            }
        }
    }

    /**
     * Passes the tapped category to ClassifyCache.updateClassifyMap and redraws only that row;
     * does nothing when no categories were loaded.
     */
    private void onCateItemClick(BaseQuickAdapter adapter, View view, int position){
        if(cateInfoList == null || cateInfoList.isEmpty())
            return;

        ClassifyCache.updateClassifyMap(cateInfoList.get(position));
        adapter.notifyItemChanged(position);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only DPAD_LEFT (both down and up) while focus is on the password field or the submit
        // button is offered to the listener, and it is consumed only if the listener returns true.
        // Left inside the list goes through normal dispatch, where the list's own intercept
        // listener handles it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            View focusView = findFocus();
            if (focusView != null && (focusView.getId() == R.id.editLock || focusView.getId() == R.id.btn_summit)) {
                if (interceptListener != null && interceptListener.onKey(event))
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void setOnInterceptListener(KeyListener listener) {
        interceptListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Read again on every showing, so a password saved by verifyPassword is seen the next
            // time the view appears.
            password = new PreferenceStore(context).getString("adult_category_pwd");
            AppLogger.getInstance().info("correctPwd =" + (TextUtils.isEmpty(password) ? "" : "***"));

            // The prompt asks the user to set a password when none is stored, and to enter it
            // otherwise.
            if(TextUtils.isEmpty(password)){
                pwdWarningView.setText(context.getResources().getString(R.string.set_password_warning));
            }else{
                pwdWarningView.setText(context.getResources().getString(R.string.input_password_warning));
            }

            // The adapter and its click listener are created once, on the first show, and kept for
            // the life of the view.
            if(classifyAdapter == null){
                classifyAdapter = new LockClassifyAdapter(getContext());
                lockRecyclerView.setAdapter(classifyAdapter);

                classifyAdapter.setOnItemClickListener((adapter, itemView, position) -> onCateItemClick(adapter, itemView, position));
            }

            // Built only once. It keeps the categories of MyApplication.liveCateList that the
            // server marks with a password (whose channels are in channelPasswords). Later changes are
            // not reflected while this view exists.
            if(cateInfoList == null){
                cateInfoList = new ArrayList<>();
                for(LiveCateInfo liveCateInfo : MyApplication.liveCateList){
                    // Any category whose pwd is not exactly the string "0" is counted as locked; a
                    // null pwd is counted too, since "0".equals(null) is false.
                    if(!"0".equals(liveCateInfo.getPwd())){
                        cateInfoList.add(liveCateInfo);
                    }
                }
                AppLogger.getInstance().info("cateInfoList size =" + cateInfoList.size());
                classifyAdapter.setNewData(cateInfoList);
            }


            // The gate is reset and the input cleared only in state 1; if the view is made VISIBLE
            // again while already unlocked, the list stays up.
            if (state == 1) {
                // 展示密码输入框
                enterPwdLayout.setVisibility(VISIBLE);
                pwdEditText.setText("");

                lockListLayout.setVisibility(INVISIBLE);
            }

        } else {
            // Hiding the view with INVISIBLE or GONE relocks it, so the password is asked for
            // again on the next showing.
            state = 1;
        }
    }
}
