/*
 * Binds channel rows for the home channel list, each showing the channel id and name in one text
 * view. Two marks are kept apart: selectedPosition colors the selected row's text, while
 * playingSeq marks the row whose seq matches with a playing icon and records its layout position
 * in playingPosition. The focus listener turns the focused row's text black and, on focus loss,
 * restores the color convert would choose, so focus and selection colors stay consistent.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.listener.ItemListener;

import com.lanvelor.model.LiveChannelInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

public class HomeChannelAdapter extends BaseQuickAdapter<LiveChannelInfo, BaseViewHolder> {

    private Context context;
    /**
     * -1 means no channel is playing; otherwise compared with each item's seq parsed as an
     * integer.
     */
    private int playingSeq = -1;
    private int selectedPosition = -1;
    /**
     * Set only while binding the row whose seq matches playingSeq, so it is 0 until that row is
     * bound and then holds its last bound position.
     */
    private int playingPosition;
    ItemListener focusListener;

    private EpgChannelAdapter.EpgChannelKeyListener keyNavListener;

    public HomeChannelAdapter(Context context){
        super(R.layout.home_channel_list_item);
        this.context = context;
        setHasStableIds(true);
    }

    public int getPlayingPosition(){
        return this.playingPosition;
    }

    /**
     * The text view's selected state follows focus on both gain and loss. On loss the color check
     * must match the one in convert; with selectedPosition 4, row 4 returns to the menu item color
     * and other rows to white.
     */
    private void onItemFocusChanged(BaseViewHolder holder, TextView tv, View view, boolean hasFocus) {
        if( focusListener != null && hasFocus){
            focusListener.onItemAction(view, holder.getLayoutPosition());
        }
        tv.setSelected(hasFocus);
        if(hasFocus){
            holder.setTextColor(R.id.tv_channelName, ContextCompat.getColor(context, R.color.black));
        }else{
            if( selectedPosition != -1 && holder.getLayoutPosition() == selectedPosition ){
                holder.setTextColor(R.id.tv_channelName, ContextCompat.getColor(context, R.color.main_menu_item_text_color));
            }else{
                holder.setTextColor(R.id.tv_channelName, ContextCompat.getColor(context, R.color.color_white));
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, LiveChannelInfo item){
        TextView tv = holder.getView(R.id.tv_channelName);
        // Id and name are joined by four spaces in one view.
        tv.setText(item.getId() + "    " + item.getDname());
        if( selectedPosition != -1 && holder.getLayoutPosition() == selectedPosition ){
            holder.setTextColor(R.id.tv_channelName, ContextCompat.getColor(context, R.color.main_menu_item_text_color));
        }else{
            holder.setTextColor(R.id.tv_channelName, ContextCompat.getColor(context, R.color.color_white));
        }

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(holder, tv, view, hasFocus));

        // getSeq must hold a decimal integer string whenever playingSeq is not -1, because
        // parseInt throws otherwise; testing -1 first skips the parse when nothing is playing.
        if( playingSeq != -1 && Integer.parseInt(item.getSeq()) == playingSeq){
            holder.setVisible(R.id.iv_playing, true);
            playingPosition = holder.getLayoutPosition();
        }else{
            // Hides the icon on every non-playing row so a reused holder drops a previous playing
            // mark.
            holder.setGone(R.id.iv_playing, false);
        }

        if (keyNavListener != null) {
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if(holder.getLayoutPosition() == 0){
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                            keyNavListener.onUpBoundary();
                            return true;
                        }
                    } else if(holder.getLayoutPosition() == getData().size() - 1){
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                            keyNavListener.onDownBoundary();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Refreshes the old row first so it loses the highlight, then the new one; moving from 2 to 5
     * rebinds row 2 white and row 5 highlighted. The old row is skipped when no row was selected.
     */
    public void setSelectedPosition(int position){
        int oldPosition = selectedPosition;
        if( oldPosition != -1 ){
            notifyItemChanged(oldPosition);
        }
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    public void setFocusListener(ItemListener listener){
        this.focusListener = listener;
    }

    /**
     * Only stores the value; the playing icon moves once rows are rebound.
     */
    public void setPlayingSeq(int seq){
        this.playingSeq = seq;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
