/*
 * Binds main menu entries with text and icon. The focus listener logs every change, records the
 * focused position on gain, forwards it to focusListener, and sets the selected state of both text
 * and icon to match focus.
 */
package com.lanvelor.adapter;

import android.view.View;

import app.listener.ItemListener;
import app.util.AppLogger;

import com.lanvelor.model.MainSlideMenuItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

public class MainHomeMenuAdapter extends BaseQuickAdapter<MainSlideMenuItem, BaseViewHolder> {

    /**
     * Package-private with no setter in this class; when null, gained focus is only recorded.
     */
    ItemListener focusListener;
    private int focusedPosition;
    public MainHomeMenuAdapter() {
        super(R.layout.main_slide_menu_item);
    }

    private void onItemFocusChanged(BaseViewHolder holder, View view, boolean hasFocus) {
        AppLogger.getInstance().info("hasFocus="+hasFocus);
        if (hasFocus) {
            this.focusedPosition = holder.getLayoutPosition();
            if (focusListener != null) {
                focusListener.onItemAction(view, holder.getLayoutPosition());
            }
        }

        // Applied on loss as well as gain so text and icon deselect together when focus leaves.
        holder.getView(R.id.tv_menuTxt).setSelected(hasFocus);
        holder.getView(R.id.iv_icon).setSelected(hasFocus);
    }

    @Override
    protected void convert(BaseViewHolder holder, MainSlideMenuItem item) {
        // 设置 itemView 的焦点变化监听器
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(holder, view, hasFocus));

        // 设置菜单文本和图标
        holder.setText(R.id.tv_menuTxt, item.getMenuTxt());
        holder.setImageResource(R.id.iv_icon, item.getIconDrawableId());

    }

    public int getFocusedPosition() {
        return focusedPosition;
    }
}
