/*
 * Collects an account and password in a modal dialog and passes them on as a UserEvent on the
 * default EventBus. The constructor inflates the layout and wires both buttons to one shared click
 * listener. Submit checks the trimmed input, posts the event and closes the dialog, while exit and
 * the back key act on the host activity instead. Touches outside the dialog do not close it.
 */
package com.lanvelor.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvelor.model.UserEvent;
import com.fun.tv.go.south.R;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NewApi")
public class LoginDialog extends BaseDialog {

    private Button submitButton, exitButton;
    private EditText accountInput, passwordInput;
    private Activity activity;

    public LoginDialog(Activity activity, int type) {
        super(activity, R.style.Dialog, type);
        this.activity = activity;
        setContentView(R.layout.login_dialog);
        // clickListener is a field initializer, which runs before this constructor body, so it is
        // already set when initViews registers it.
        initViews();
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        submitButton = findViewById(R.id.bt_submit);
        exitButton = findViewById(R.id.bt_exit);

        submitButton.setOnClickListener(clickListener);
        // Focus switches the submit button between the selected drawable with white text and the
        // normal drawable with black text, so remote-control focus can be seen.
        submitButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    submitButton.setBackground(activity.getResources().getDrawable(R.drawable.bt_shape_sel2));
                    submitButton.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    submitButton.setBackground(activity.getResources().getDrawable(R.drawable.bt_shape_nor2));
                    submitButton.setTextColor(Color.parseColor("#000000"));
                }
            }
        });

        exitButton.setOnClickListener(clickListener);

        accountInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.userpwd);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_exit:
                    activity.finish();
                    break;
                case R.id.bt_submit:
                    String username = accountInput.getText().toString().trim();
                    String userpwd = passwordInput.getText().toString().trim();

                    // Both values are trimmed first, so input made only of spaces counts as empty;
                    // the toast appears and the dialog stays open.
                    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(userpwd)) {
                        Toast.makeText(activity, "please check your input", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    UserEvent userpwdEvent = new UserEvent(username, userpwd);
                    EventBus.getDefault().post(userpwdEvent);
                    LoginDialog.this.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        activity.onBackPressed();
    }
}
