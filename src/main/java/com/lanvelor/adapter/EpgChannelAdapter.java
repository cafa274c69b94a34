/*
 * Binds live channel rows for a program-guide list, each showing the order value, name, icon,
 * current program title, a favorite mark and a playback mark. convert also installs each row's
 * focus listener, which recolors text, records focusedPosition, switches the name's ellipsizing
 * and forwards the position of a row that gains focus to focusListener. selectedPosition is set
 * from outside and decides which row gets the select text color at its next bind. When a key
 * navigation listener is set, the first and last rows report D-pad presses that would leave the
 * list instead of handling them.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.listener.ItemListener;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.EpgUtil;
import app.util.FavoriteUtil;
import app.util.ImageLoaderHelper;

import com.lanvelor.model.LiveChannelInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

import java.util.Objects;

public class EpgChannelAdapter extends BaseQuickAdapter<LiveChannelInfo, BaseViewHolder> {

    private Context context;
    /**
     * -1 means no row is highlighted; the value is only read in convert, so a change shows once
     * rows are rebound.
     */
    private int selectedPosition = -1;
    /**
     * Package-private with no setter in this class; when null, focus changes are only recorded and
     * not forwarded.
     */
    ItemListener focusListener;
    /**
     * Layout position of the row that most recently gained focus; it starts at 0 and is not
     * cleared when focus leaves.
     */
    private int focusedPosition;

    private EpgChannelKeyListener keyNavListener;

    /**
     * Callbacks for DPAD_UP on the first row and DPAD_DOWN on the last row, fired on key down
     * only.
     */
    public interface EpgChannelKeyListener {
        void onUpBoundary();
        void onDownBoundary();
    }

    /**
     * Must be set before rows are bound, because convert only installs the key listener when this
     * is non-null.
     */
    public void setKeyNavListener(EpgChannelKeyListener listener) {
        this.keyNavListener = listener;
    }

    public EpgChannelAdapter(Context context){
        super(R.layout.epg_channel_list_item);
        this.context = context;
    }

    /**
     * True only for the four NO_PROGRAM classify ids; convert uses it to pick the no-program text
     * when there is no current EPG entry.
     */
    private boolean isNoProgramClassify(int cateId) {
        return cateId == AppConfig.ClassifyId.NO_PROGRAM_1
            || cateId == AppConfig.ClassifyId.NO_PROGRAM_2
            || cateId == AppConfig.ClassifyId.NO_PROGRAM_3
            || cateId == AppConfig.ClassifyId.NO_PROGRAM_4;
    }

    /**
     * Gaining focus turns order and name white, records the position, notifies focusListener and
     * lets a long name scroll as a marquee; losing focus only restores end-ellipsizing and leaves
     * colors to the next bind.
     */
    private void onItemFocusChanged(BaseViewHolder holder, View view, boolean hasFocus) {
        if(hasFocus){
            holder.setTextColor(R.id.tv_order, ContextCompat.getColor(context, R.color.color_white));
            holder.setTextColor(R.id.tv_name, ContextCompat.getColor(context, R.color.color_white));
            this.focusedPosition = holder.getLayoutPosition();
            if( focusListener != null){
                focusListener.onItemAction(view, holder.getLayoutPosition());
            }
            TextView tvName = holder.getView(R.id.tv_name);
            tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }else{
            TextView tvName = holder.getView(R.id.tv_name);
            tvName.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, LiveChannelInfo item){

        holder.setText(R.id.tv_order, item.getId());
        AppLogger.getInstance().info("classifyId="+item.getClassifyId());
        // Program text has three cases: the current EPG title for the channel alias, the
        // no-program string for the listed classify ids, or empty text, which a reused holder
        // needs so it does not show the previous channel's program.
        if( EpgUtil.getCurrentEpg(item.getAlias()) != null ){
            holder.setText(R.id.tv_epg, Objects.requireNonNull(EpgUtil.getCurrentEpg(item.getAlias())).getTitle());
        }else if( isNoProgramClassify(item.getClassifyId()) ){
            holder.setText(R.id.tv_epg, context.getString(R.string.no_program));
        }else{
            holder.setText(R.id.tv_epg, "");
        }

        holder.setText(R.id.tv_name, item.getDname());
        ImageView iv = holder.getView(R.id.iv_channelIcon);
        ImageLoaderHelper.getInstance().displayImage(iv, item.getIco(), 0);

        // Both branches set visibility so a recycled row never keeps another channel's favorite or
        // playback mark; a pbid of 0 or less hides the playback icon.
        if( FavoriteUtil.isFavorite(item.getDname()) ){
            holder.setVisible(R.id.iv_favorite, true);
        }else{
            holder.setVisible(R.id.iv_favorite, false);
        }

        if( item.getPbid() > 0 ){
            holder.setVisible(R.id.iv_playbackIcon, true);
        }else{
            holder.setVisible(R.id.iv_playbackIcon, false);
        }

        // The listener captures this holder, so the position is read when focus changes rather
        // than when the row is bound.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(holder, view, hasFocus));

        // Colors are reapplied on every bind for the same recycling reason; with selectedPosition
        // 3, row 3 gets the select color and every other row white.
        if( selectedPosition != -1 && holder.getLayoutPosition() == selectedPosition ){
            holder.setTextColor(R.id.tv_order, ContextCompat.getColor(context, R.color.epg_list_select_text_color));
            holder.setTextColor(R.id.tv_name, ContextCompat.getColor(context, R.color.epg_list_select_text_color));
            holder.setTextColor(R.id.tv_epg, ContextCompat.getColor(context, R.color.epg_list_select_text_color));
        }else{
            holder.setTextColor(R.id.tv_order, ContextCompat.getColor(context, R.color.color_white));
            holder.setTextColor(R.id.tv_name, ContextCompat.getColor(context, R.color.color_white));
            holder.setTextColor(R.id.tv_epg, ContextCompat.getColor(context, R.color.color_white));
        }

        if (keyNavListener != null) {
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Only position 0 reports UP and only the last position reports DOWN; with a
                    // single item both would match position 0, but the else-if means only UP is
                    // reported. Returning true consumes the key, and any other key falls through
                    // to normal focus search.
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

    public int getFocusedPosition(){
        return focusedPosition;
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }
}
