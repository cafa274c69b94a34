/*
 * Update prompt that shows the installed version and the offered one from a DownloadInfo, with
 * Submit and Cancel buttons that set confirmed and dismiss. showUpdate stores the info for later
 * getDownloadInfo() calls and hides Cancel for essential updates. A shared focus listener switches
 * each button between selected and normal backgrounds with white or black text.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.AppInfoUtil;

import com.lanvelor.model.DownloadInfo;
import com.fun.tv.go.south.R;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {
    private TextView infoText;
    private Button submitButton;
    private Button cancelButton;
    /**
     * Only the button clicks change it, and it keeps its last value across showings, so read it
     * after each dismissal.
     */
    private boolean confirmed = false;
    private DownloadInfo downloadInfo;
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The cast holds because the constructor registers this listener only on the two
            // Buttons.
            Button button = (Button) view;
            if (hasFocus) {
                button.setBackground(context.getResources().getDrawable(R.drawable.bt_shape_sel2));
                button.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                button
                        .setBackground(context.getResources().getDrawable(R.drawable.bt_shape_nor2));
                button.setTextColor(Color.parseColor("#000000"));
            }
        }
    };

    public UpdateDialog(Context context, int width) {
        super(context, R.style.Dialog, width);
        setContentView(R.layout.app_updata_dialog);
        infoText = findViewById(R.id.txt_update_info);
        submitButton = findViewById(R.id.bt_submit);
        cancelButton = findViewById(R.id.bt_cancal);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        submitButton.setOnFocusChangeListener(focusListener);
        cancelButton.setOnFocusChangeListener(focusListener);
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void showUpdate(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        // Builds two lines: the old label and installed version name, then the new label and the
        // offered version code, each label followed by a space.
        StringBuffer sb = new StringBuffer();
        String oldVersionLabel = context.getResources().getString(R.string.old_version);
        String newVersionLabel = context.getResources().getString(R.string.new_version);
        sb.append(oldVersionLabel).append(" ").append(AppInfoUtil.getVersionName()).append("\n").append(newVersionLabel)
                .append(" ").append(downloadInfo.getVersioncode());
        // An essential update hides Cancel; any other update shows it again.
        if (downloadInfo.getEssential() == 1) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
        infoText.setText(sb.toString());
        show();
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener, so no other view reaches this switch.
        switch (view.getId()) {
            case R.id.bt_submit:
                confirmed = true;
                dismiss();
                break;
            case R.id.bt_cancal:
                confirmed = false;
                dismiss();
                break;
        }
    }
}
