/*
 * Non-cancelable yes/no dialog that asks whether to replace an old subscribed program with
 * another. showReplaceWarning fills in the text and shows it, and the chosen button is kept for
 * isYesChosen() after dismissal.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.util.AppLogger;

import com.lanvelor.model.SubscribeInfo;
import com.fun.tv.go.south.R;

public class ReplaceProgramDialog extends BaseDialog {

    private TextView replaceText;

    private boolean yesChosen;

    public ReplaceProgramDialog(Context context) {
        super(context, -1);

        setContentView(R.layout.dialog_subscribe_replace);

        // Not cancelable, so neither Back nor an outside touch closes it; the yes and no buttons
        // are the way out.
        setCancelable(false);

        replaceText = findViewById(R.id.tv_replaceProgram);
        findViewById(R.id.btn_yes).setOnClickListener(this::onYesClick);
        findViewById(R.id.btn_no).setOnClickListener(this::onNoClick);
    }

    private void onYesClick(View view) {
        yesChosen = true;

        dismiss();
    }

    private void onNoClick(View view) {
        yesChosen = false;

        dismiss();
    }

    public boolean isYesChosen() {
        return yesChosen;
    }

    public void showReplaceWarning(SubscribeInfo oldInfo, SubscribeInfo repInfo) {
        // Logs only whether each argument is null; if either is null nothing is shown.
        AppLogger.getInstance().info("oldInfo =" + (oldInfo == null) + ",replaceInfo =" + (repInfo == null));
        if (oldInfo != null && repInfo != null) {
            String date = oldInfo.getDate();

            // The text after the first space of the date is taken as the time, so the date must
            // contain a space or index 1 throws.
            String time = date.split(" ")[1];

            String oldPro = "'" + oldInfo.getProgram() + "'";
            String repPro = "'" + repInfo.getProgram() + "'";
            time = "'" + time + "'";

            String msg = getContext().getResources().getString(R.string.replace_program_warning);

            // The warning string is filled in the order old program, its time, replacement
            // program, each wrapped in single quotes.
            msg = String.format(msg, oldPro, time, repPro);

            replaceText.setText(msg);

            show();
        }
    }
}
