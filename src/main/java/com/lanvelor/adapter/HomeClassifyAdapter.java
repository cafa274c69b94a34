/*
 * Binds category names for the home category list. A favorite icon marks the category whose cateid
 * equals AppConfig.CateId.FAVORITE, and the row at selectedPosition is colored with
 * loading_circle_bg instead of white. Gained focus is forwarded with the row's position to the
 * listener set by setFocusListener.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.listener.ItemListener;
import app.util.AppConfig;

import com.lanvelor.model.LiveCateInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

public class HomeClassifyAdapter extends BaseQuickAdapter<LiveCateInfo, BaseViewHolder> {

    private Context context;
    private int selectedPosition = -1;
    ItemListener focusListener;

    public HomeClassifyAdapter(Context context){
        super(R.layout.home_classify_list_item);
        this.context = context;
        setHasStableIds(true);
    }

    /**
     * Focus loss is ignored; no colors are changed here.
     */
    private void onItemFocusChanged(BaseViewHolder holder, View view, boolean hasFocus) {
        if( focusListener != null && hasFocus){
            focusListener.onItemAction(view, holder.getLayoutPosition());
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, LiveCateInfo item){

        holder.setText(R.id.tv_classifyName, item.getClassify());

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(holder, view, hasFocus));

        // Visibility is set in both branches so a reused row drops the icon of another category.
        if( item.getCateid() == AppConfig.CateId.FAVORITE ){
            holder.setVisible(R.id.iv_favorite, true);
        }else{
            holder.setVisible(R.id.iv_favorite, false);
        }

        if( selectedPosition != -1 && holder.getLayoutPosition() == selectedPosition ){
            holder.setTextColor(R.id.tv_classifyName, ContextCompat.getColor(context, R.color.loading_circle_bg));
        }else{
            holder.setTextColor(R.id.tv_classifyName, ContextCompat.getColor(context, R.color.color_white));
        }
    }

    /**
     * Only stores the position; the color changes once the affected rows are rebound.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    public void setFocusListener(ItemListener listener){
        this.focusListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
