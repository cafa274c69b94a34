/*
 * Shows the message ErrorMessages gives for a StateEvent's return code, with one button that
 * closes the dialog. The constructor only inflates the layout and stores the event. showError
 * binds the text and the click handler and then shows, so the message comes from the event held at
 * that moment.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.StateEvent;
import com.fun.tv.go.south.R;

public class LoginErrorDialog extends BaseDialog {

    private TextView versionText;
    private Button checkButton;
    private StateEvent stateEvent;

    public LoginErrorDialog(Context context, int flag, StateEvent stateEvent) {
        super(context, R.style.Dialog, flag);
        setContentView(R.layout.login_error_info_dialog);
        TextView txtDialogTitle = findViewById(R.id.txt_about_title);
        versionText = findViewById(R.id.txt_version);
        checkButton = findViewById(R.id.checkappverion);
        this.stateEvent = stateEvent;
    }

    private void bindErrorText() {
        // The lookup uses the context field inherited from BaseDialog, since none is declared
        // here.
        String msg = ErrorMessages.getErrorMessage(context, Integer.valueOf(stateEvent.retCode).intValue());
        versionText.setText(msg);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showError() {
        bindErrorText();
        show();
    }
}
