/*
 * Presents a four-entry menu for one live channel: favorite toggle, seven-day EPG, feedback and
 * source selection. showFor stores the channel and its index, shows the dialog and sets the
 * favorite icon from FavoriteUtil; the click handlers read those fields later. Each entry marks
 * its icon selected while it has focus. The EPG, feedback and source actions each close this menu
 * after starting their own dialog, and a chosen source leaves the menu as a posted EventBusEvent
 * rather than a return value.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.util.FavoriteUtil;

import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveChannelInfo;
import com.fun.tv.go.south.R;

import org.greenrobot.eventbus.EventBus;

public class MenuDialog extends BaseDialog {

    private LiveChannelInfo channel;
    private int channelIndex;
    private boolean favorited;
    private ImageView favoriteIcon;
    private LinearLayout favoriteLayout, epgLayout, feedbackLayout, resourceLayout;

    public MenuDialog(Context context) {
        super(context, -1);
        setContentView(R.layout.dialog_menu);
        favoriteLayout = findViewById(R.id.ll_favorite);
        epgLayout = findViewById(R.id.ll_epg);
        feedbackLayout = findViewById(R.id.ll_feedback);
        favoriteIcon = findViewById(R.id.iv_favorite);
        resourceLayout = findViewById(R.id.ll_resource);

        favoriteLayout.setOnFocusChangeListener((v, hasFocus) -> onFavoriteFocusChange(v, hasFocus));
        favoriteLayout.setOnClickListener(v -> toggleFavorite(v));

        epgLayout.setOnFocusChangeListener((v, hasFocus) -> onEpgFocusChange(v, hasFocus));
        epgLayout.setOnClickListener(v -> openEpg(context, v));

        feedbackLayout.setOnFocusChangeListener((v, hasFocus) -> onFeedbackFocusChange(v, hasFocus));
        feedbackLayout.setOnClickListener(v -> openFeedback(context, v));

        resourceLayout.setOnFocusChangeListener((v, hasFocus) -> onResourceFocusChange(v, hasFocus));
        resourceLayout.setOnClickListener(v -> openResource(context, v));
    }

    private void onFavoriteFocusChange(View v, boolean hasFocus) {
        favoriteIcon.setSelected(hasFocus);
    }
    /**
     * Flips the local flag and sets the icon from it even when no channel is set; the stored
     * favorite is toggled only when a channel exists.
     */
    private void toggleFavorite(View v) {
        if (favorited) {
            favorited = false;
        } else {
            favorited = true;
        }

        if (channel != null) {
            FavoriteUtil.toggleFavorite(getContext(), channel);
        }

        favoriteIcon.setImageResource(favorited ? R.drawable.selector_iv_favorited : R.drawable.selector_iv_add_favorite);
    }

    private void onEpgFocusChange(View v, boolean hasFocus) {
        findViewById(R.id.iv_epg).setSelected(hasFocus);
    }
    private void openEpg(Context context, View v) {
        // The context must be a FragmentActivity; the fragment is the platform DialogFragment, so
        // it goes to getFragmentManager rather than the support manager.
        SevenDayEpgDialogFragment.newInstance(channel).
                show(((FragmentActivity) context).getFragmentManager(), "7dayEpg");
        dismiss();
    }
    private void onFeedbackFocusChange(View v, boolean hasFocus) {
        findViewById(R.id.iv_feedback).setSelected(hasFocus);
    }
    private void openFeedback(Context context, View v) {
        new FeedbackDialog(context).setChannel(channel, channelIndex);
        dismiss();
    }

    private void onResourceFocusChange(View v, boolean hasFocus) {
        findViewById(R.id.iv_resource).setSelected(hasFocus);
    }
    private void openResource(Context context, View v) {
        ResourceSelectDialog dialog = new ResourceSelectDialog(context, -1);
        // Runs whenever the source dialog closes; the event is posted only after a row was clicked
        // and carries that row's index, so closing with back or an outside tap posts nothing.
        dialog.setOnDismissListener(dismissedDialog -> {
            if (dialog.isSelected()) {
                EventBus.getDefault().post(new EventBusEvent(
                        "action_resource_change", dialog.getSelectedIndex()));
            }
        });
        // With no channel there are no sources to list.
        if (channel != null) {
            // channelIndex is passed as the row to start on.
            dialog.showWithUrls(channel.getUrl(), channelIndex);
        }
        dismiss();
    }

    public void showFor(LiveChannelInfo channel, int index) {
        this.channel = channel;
        this.channelIndex = index;
        show();
        // With a null channel, favorited keeps its value from the previous showing, and the icon
        // below reflects that value.
        if (this.channel != null) {
            favorited = FavoriteUtil.isFavorite(this.channel.getDname());
        }
        favoriteIcon.setImageResource(favorited ? R.drawable.selector_iv_favorited : R.drawable.selector_iv_add_favorite);
    }
}
