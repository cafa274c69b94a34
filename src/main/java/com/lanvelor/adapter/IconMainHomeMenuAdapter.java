/*
 * Binds icon-only main menu entries, each showing the item's drawable. A row's focus listener
 * records the focused position, forwards gained focus to focusListener, and mirrors focus into the
 * icon's selected state.
 */
package com.lanvelor.adapter;

import android.view.View;

import app.listener.ItemListener;

import com.lanvelor.model.MainSlideMenuItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

public class IconMainHomeMenuAdapter extends BaseQuickAdapter<MainSlideMenuItem, BaseViewHolder> {

    ItemListener focusListener;
    private int focusedPosition;

    public IconMainHomeMenuAdapter(){
        super(R.layout.icon_main_menu_list_item);
    }

    private void onItemFocusChanged(BaseViewHolder holder, View view, boolean hasFocus) {
        if(hasFocus){
            this.focusedPosition = holder.getLayoutPosition();
            if( focusListener != null){
                focusListener.onItemAction(view, holder.getLayoutPosition());
            }
        }
        // Runs on both gain and loss, so the icon's selected state always equals the row's focus.
        holder.getView(R.id.iv_icon).setSelected(hasFocus);
    }

    @Override
    protected void convert(BaseViewHolder holder, MainSlideMenuItem item){
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(holder, view, hasFocus));
        holder.setImageResource(R.id.iv_icon, item.getIconDrawableId());
    }

    /**
     * The last row that gained focus; it starts at 0 and is not reset on focus loss.
     */
    public int getFocusedPosition(){
        return focusedPosition;
    }

    public void setFocusListener(ItemListener listener){
        this.focusListener = listener;
    }

}
