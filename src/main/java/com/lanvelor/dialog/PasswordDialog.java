/*
 * Password gate with two modes sharing the confirm button. In check mode, with the new-password
 * fields hidden, a match against the password stored under hot_pwd sets passed and dismisses, so
 * callers read isPassed() afterwards. The update button switches to change mode, where confirm
 * checks the old password and that both new entries match, then saves the new one and returns to
 * check mode. Done actions on the keyboard move focus through the fields toward confirm and hide
 * the keyboard.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.fun.tv.go.south.R;

public class PasswordDialog extends BaseDialog {

    private EditText passwordEdit;
    private EditText newPasswordEdit;
    private EditText againNewPasswordEdit;
    private Button confirmButton;
    private Button updateButton;

    // 是否输入面验证通过
    private boolean passed = false;

    /**
     * The active mode is read from the visibility of newPasswordEdit, not from a separate flag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_confirm) {
                if (newPasswordEdit.getVisibility() == View.GONE) {
                    // When nothing is stored yet, a fixed default password written in the code is
                    // used instead.
                    String pwd = SPUtils.getInstance().getString("hot_pwd", "686868");
                    if (passwordEdit.getText().toString().equals(pwd)) {
                        passed = true;
                        dismiss();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.pwd_error),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // 更新密码
                    if (TextUtils.isEmpty(newPasswordEdit.getText().toString()) || TextUtils.isEmpty(passwordEdit.getText().toString())) {
                        // An empty old or new password is ignored with no message; an empty repeat
                        // entry then fails the match check below.
                        return;
                    }
                    String pwd = SPUtils.getInstance().getString("hot_pwd", "686868");
                    // The old password is checked before the two new entries are compared, so a
                    // wrong old password shows pwderror2 even when the new entries differ.
                    if (passwordEdit.getText().toString().equals(pwd)) {
                        if (newPasswordEdit.getText().toString().equals(againNewPasswordEdit.getText().toString())) {
                            // Stored with SPUtils in shared preferences, so it replaces the
                            // default for later checks and persists across restarts.
                            SPUtils.getInstance().put("hot_pwd", newPasswordEdit.getText().toString());
                            Toast.makeText(context, context.getResources().getString(R.string.editpwdsuccess),
                                    Toast.LENGTH_LONG).show();
                            // Hiding the new fields puts the dialog back in check mode; their text
                            // stays until update is tapped again, which clears it.
                            passwordEdit.setText("");
                            newPasswordEdit.setVisibility(View.GONE);
                            againNewPasswordEdit.setVisibility(View.GONE);
                            updateButton.setVisibility(View.VISIBLE);
                            passwordEdit.requestFocus();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.pwderror1),
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.pwderror2),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (v.getId() == R.id.btn_update) {
                // Entering change mode clears all three fields and hides the update button until a
                // change is saved.
                passwordEdit.setText("");
                newPasswordEdit.setText("");
                againNewPasswordEdit.setText("");
                newPasswordEdit.setVisibility(View.VISIBLE);
                againNewPasswordEdit.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.GONE);
            }
        }
    };

    public PasswordDialog(Context context, int width) {
        // Uses the caller's width, unlike the dialogs here that pass -1.
        super(context, R.style.Dialog, width);
        setContentView(R.layout.channel_pwd_dialog);
        initViews();
    }

    private void initViews() {
        passwordEdit = findViewById(R.id.edit_passwd);
        newPasswordEdit = findViewById(R.id.edit_new_passwd);
        againNewPasswordEdit = findViewById(R.id.edit_again_new_passwd);
        confirmButton = findViewById(R.id.btn_confirm);
        updateButton = findViewById(R.id.btn_update);
        confirmButton.setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);
        // In change mode Done moves on to the new password; in check mode it jumps to confirm and
        // hides the keyboard. Returning false leaves the event unconsumed, so the default Done
        // handling runs as well.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (newPasswordEdit.getVisibility() == View.VISIBLE) {
                        newPasswordEdit.requestFocus();
                    } else {
                        confirmButton.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }

        });
        newPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    againNewPasswordEdit.requestFocus();
                }
                return false;
            }

        });
        againNewPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmButton.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }

        });
        // Keeps the keyboard hidden when the dialog first appears; being cancelable, Back closes
        // it without touching passed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setCancelable(true);
    }

    public boolean isPassed() {
        return passed;
    }
}
