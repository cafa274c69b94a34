/*
 * Non-cancelable reminder for a subscribed program that shows the channel icon, time and program
 * name with Watch and Ignore buttons; each button records the choice for isWatchChosen() and
 * dismisses.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoaderHelper;

import com.lanvelor.model.SubscribeInfo;
import com.fun.tv.go.south.R;

public class SubscribeProgramDialog extends BaseDialog {

    private ImageView channelIconView;

    private TextView durationText;
    private TextView programText;

    private boolean watchChosen;

    public SubscribeProgramDialog(Context context) {
        super(context, -1);

        setContentView(R.layout.dialog_subscribe_program);
        setCancelable(false);

        channelIconView = findViewById(R.id.iv_channelIcon);
        durationText = findViewById(R.id.tv_programTime);
        programText = findViewById(R.id.tv_program);

        // Focus starts on Watch, so pressing the confirm key right away picks it.
        findViewById(R.id.btn_watch).requestFocus();
        findViewById(R.id.btn_watch).setOnClickListener(this::onWatchClick);
        findViewById(R.id.btn_ignore).setOnClickListener(this::onIgnoreClick);
    }

    private void onWatchClick(View view) {
        watchChosen = true;

        dismiss();
    }

    private void onIgnoreClick(View view) {
        watchChosen = false;

        dismiss();
    }

    public boolean isWatchChosen() {
        return watchChosen;
    }

    public void showInfo(SubscribeInfo info) {
        if (info != null) {
            // The channel inside info is read with no null check, so info must carry one.
            ImageLoaderHelper.getInstance().displayImage(channelIconView, info.getChannelInfo().getIco(), 0);
            durationText.setText(info.getDuration());
            programText.setText(info.getProgram());

            // Selecting the text view lets it scroll long names as a marquee when the layout turns
            // that on.
            programText.setSelected(true);

            show();
        }
    }
}
