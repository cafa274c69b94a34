/*
 * Binds resource entries by showing each item's name and forwards the layout position of a row
 * that gains focus to focusListener. focusListener is package-private with no setter in this
 * class, and while it is null focus changes have no effect.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;

import app.listener.ItemListener;

import com.lanvelor.model.ChannelUrlItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

public class ResourceSelectAdapter extends BaseQuickAdapter<ChannelUrlItem, BaseViewHolder> {

    ItemListener focusListener;

    public ResourceSelectAdapter(Context context){
        super(R.layout.resource_url_item);
    }

    private void onItemFocusChanged(BaseViewHolder holder, View view, boolean hasFocus) {
        // Focus loss is ignored; only a gain with a listener present is forwarded.
        if(focusListener != null && hasFocus){
            focusListener.onItemAction(view, holder.getLayoutPosition());
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, ChannelUrlItem item){
        holder.setText(R.id.txt_content, item.getName());
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(holder, view, hasFocus));
    }
}
