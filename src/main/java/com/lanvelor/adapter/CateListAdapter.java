/*
 * Supplies category rows to a list and colours the text of one selected row. The adapter keeps its
 * own category list, which drives the count, item lookup and rendering. Both setHighlight and
 * setCates call notifyDataSetChanged, so getView redraws the visible rows with the new selection
 * or list. The selected row gets the highlight colour only while highlighting is enabled;
 * otherwise it uses the same plain colour as every other row.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvelor.model.VodCateInfo;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;

public class CateListAdapter extends BaseListAdapter<VodCateInfo> {
    /**
     * When false, the selected row is drawn in the plain colour, so the selection is kept but not
     * shown.
     */
    private boolean highlightEnabled = true;
    /**
     * Starts at 0, so the first category is highlighted before any call to setHighlight.
     */
    private int selectedPosition = 0;

    public void setHighlight(boolean enabled,int position){
        this.highlightEnabled=enabled;
        this.selectedPosition=position;
        notifyDataSetChanged();
    }

    /**
     * This list is kept apart from the one given to the base class; getCount, getItem and getView
     * all read it, so setCates changes what is shown.
     */
    private List<VodCateInfo> cates;

    public CateListAdapter(Context context, List<VodCateInfo> cates) {
        super(context, cates);
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (cates == null) {
            this.cates = new ArrayList<>();
        } else {
            this.cates = cates;
        }
    }
    
    @Override
    public VodCateInfo getItem(int position) {
        // A position at or past the end returns null rather than throwing; with 3 categories,
        // getItem(3) is null.
        if (position < cates.size()) {
            return cates.get(position);
        }
        return null;
    }

    public void setCates(List<VodCateInfo> cates) {
        this.cates = cates;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cates.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    private class CateHolder {
        private TextView titleView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CateHolder holder;
        // Only a new row is inflated and searched for its title view; a recycled row brings its
        // holder back through the tag.
        if (convertView == null) {
            holder = new CateHolder();
            convertView = inflater.inflate(R.layout.cate_list_item, null);
            holder.titleView = convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (CateHolder) convertView.getTag();
        }
        String catename = cates.get(position).getCatename();
        holder.titleView.setText(catename);
        // Every branch sets a colour because a recycled row keeps the colour of the row it last
        // showed.
        if(position == selectedPosition){
            if(highlightEnabled) {
                holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.main_menu_item_text_color));
            }else{
                holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.color_F1F1F1));
            }
        }else{
            holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.color_F1F1F1));
        }

        return convertView;
    }

}
