/*
 * Binds the play menu's string options, turning each raw string into display text. Markers in the
 * string decide whether a Dolby icon is shown and are stripped before NameUtil.formatName runs.
 * The row at selectedPosition gets the selected state, and gained focus is forwarded to the
 * listener.
 */
package com.lanvelor.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.listener.ItemListener;
import base.app.util.NameUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

public class PlayMenuAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    ItemListener focusListener;
    /**
     * Starts at 0, so the first row is selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public PlayMenuAdapter(){
        super(R.layout.item_play_menu);
        setHasStableIds(true);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item){
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus && focusListener != null){
                    focusListener.onItemAction(v, holder.getLayoutPosition());
                }
            }
        });

        TextView tv = holder.getView(R.id.tv_name);

        String title = item;
        // The text is cut at the first "_Dolby", dropping everything after it, so "Name_Dolby_cur"
        // becomes "Name". setBounds is needed because setCompoundDrawables draws with the
        // drawable's existing bounds, here a square of the _20px_in720p dimension.
        if (title.contains("_Dolby")) {
            title = title.substring(0, title.indexOf("_Dolby"));
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_dolby);
            drawable.setBounds(0, 0, (int)mContext.getResources().getDimension(R.dimen._20px_in720p), (int)mContext.getResources().getDimension(R.dimen._20px_in720p));
            tv.setCompoundDrawables(drawable, null, null, null);
        }else{
            // Clears the icon so a reused row does not keep a Dolby mark.
            tv.setCompoundDrawables(null,null,null,null);
        }

        // Runs after the Dolby cut, so "Name_cur_Dolby" becomes "Name_cur" and then "Name".
        if( title.contains("_cur") ){
            title = title.substring(0, title.indexOf("_cur"));
        }

        String displayName = NameUtil.formatName(title);

        holder.setText(R.id.tv_name, displayName);

        if( holder.getLayoutPosition() == selectedPosition ){
            holder.itemView.setSelected(true);
        }else{
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setFocusListener(ItemListener listener){
        this.focusListener = listener;
    }

    /**
     * Rebinds every row so both the old and the new row update their selected state.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}
