/*
 * Binds programme subscription rows: each shows a duration and programme, a cancel or resubscribe
 * label depending on SubscribeCache, and reports the row position to a focus listener whenever the
 * row gains focus.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import app.listener.ItemListener;
import app.util.SubscribeCache;

import com.lanvelor.model.SubscribeInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

public class SubscribeAdapter extends BaseQuickAdapter<SubscribeInfo, BaseViewHolder> {

    ItemListener focusListener;

    public SubscribeAdapter(Context context) {
        super(R.layout.epg_detail_list_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SubscribeInfo item) {
        helper.setText(R.id.tv_duration,item.getDuration());
        helper.setText(R.id.tv_program,item.getProgram());
        // Subscriptions are keyed by channel name and date
        String key = item.getChannelInfo().getDname()+"_"+item.getDate();
        if(SubscribeCache.subscribeMap!=null && SubscribeCache.subscribeMap.containsKey(key)){
            helper.setText(R.id.tv_playing,R.string.cancel);
        }else{
            helper.setText(R.id.tv_playing,R.string.resubscribe);
        }
        helper.itemView.setOnFocusChangeListener((v, hasFocus) -> handleFocusChange(helper,v,hasFocus));
    }


    private void handleFocusChange(@NonNull BaseViewHolder holder, View view, boolean hasFocus) {
        // Focus loss is ignored, and nothing is reported until setFocusListener has been called.
        if (null != this.focusListener && hasFocus)
            this.focusListener.onItemAction(view, holder.getLayoutPosition());
    }


    public void setFocusListener(ItemListener listener){
        this.focusListener = listener;
    }
}
