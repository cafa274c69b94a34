/*
 * Binds program entries of the guide's detail list, showing duration and title and choosing a
 * playing marker from the item's state. When a row gains focus, it and its position are passed to
 * the listener set through setFocusListener.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;

import app.listener.ItemListener;

import com.lanvelor.model.EpgDetailItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

public class EpgDetailAdapter extends BaseQuickAdapter<EpgDetailItem, BaseViewHolder> {

    ItemListener focusListener;
    public EpgDetailAdapter(Context mContext){
        super(R.layout.epg_detail_list_item);
        // Stores the context in the base adapter's mContext field.
        this.mContext = mContext;
    }

    private void onItemFocusChanged(BaseViewHolder holder, View view, boolean hasFocus) {
        if(hasFocus && focusListener != null){
            focusListener.onItemAction(view, holder.getLayoutPosition());
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, EpgDetailItem item){

        holder.setText(R.id.tv_duration, item.getDuration());
        holder.setText(R.id.tv_program, item.getTitle());
        // State selects the marker: 0 shows the playing text, -1 shows the state icon, and -2 or
        // any other value shows neither; each branch sets both views because holders are reused.
        if( item.getState() == -2 ){
            holder.setVisible(R.id.tv_playing, false);
            holder.setVisible(R.id.iv_playing_state, false);
        }else if( item.getState() == 0 ){
            holder.setVisible(R.id.tv_playing, true);
            holder.setVisible(R.id.iv_playing_state, false);
        }else if( item.getState() == -1 ){
            holder.setVisible(R.id.iv_playing_state, true);
            holder.setVisible(R.id.tv_playing, false);
        }else{
            holder.setVisible(R.id.iv_playing_state, false);
            holder.setVisible(R.id.tv_playing, false);
        }

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(holder, view, hasFocus));
    }

    /**
     * Ids are positions, so an entry's id changes if rows above it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setFocusListener(ItemListener listener){
        this.focusListener = listener;
    }
}
