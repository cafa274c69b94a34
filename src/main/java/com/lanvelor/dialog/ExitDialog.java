/*
 * Exit confirmation dialog: each button records the choice and dismisses, so code reacting to the
 * dismissal can call isExitConfirmed() to decide whether to leave.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;

import com.fun.tv.go.south.R;

public class ExitDialog extends BaseDialog {

    /**
     * Only the two buttons change it; closing the dialog another way, such as with Back, keeps the
     * previous value.
     */
    private boolean exitConfirmed;

    public ExitDialog(Context context) {
        super(context, -1);

        setContentView(R.layout.dialog_exit_app);

        findViewById(R.id.btn_exit).setOnClickListener(this::onExitClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
    }

    private void onExitClick(View view) {
        exitConfirmed = true;

        dismiss();
    }

    private void onCancelClick(View view) {
        exitConfirmed = false;

        dismiss();
    }

    public boolean isExitConfirmed() {
        return exitConfirmed;
    }
}
