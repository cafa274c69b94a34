/*
 * Binds numbered category rows for a lock list, showing a lock icon for each category whose cateid
 * is a key in ClassifyCache.classifyMap.
 */
package com.lanvelor.adapter;

import android.content.Context;

import app.util.ClassifyCache;

import com.lanvelor.model.LiveCateInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

public class LockClassifyAdapter extends BaseQuickAdapter<LiveCateInfo, BaseViewHolder> {

    public LockClassifyAdapter(Context context){
        super(R.layout.lock_classify_list_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, LiveCateInfo item){

        // Numbers are 1-based: the row at layout position 0 shows 1.
        holder.setText(R.id.tv_position, String.valueOf(holder.getLayoutPosition()+1));
        holder.setText(R.id.tv_classifyName, item.getClassify());

        if( ClassifyCache.classifyMap.containsKey(item.getCateid()) ){
            holder.setVisible(R.id.iv_lock, true);
        }else{
            holder.setVisible(R.id.iv_lock, false);
        }
    }
}
