/*
 * Lists filter options by name and colours one selected option. The selection is given at
 * construction and can be changed through setHighlight. getView uses the highlight colour for the
 * selected row only while highlighting is on. Every other row, and the selected row when
 * highlighting is off, uses the plain colour.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvelor.model.FilterInfo;
import com.fun.tv.go.south.R;

import java.util.List;

public class FilterAdapter extends BaseListAdapter<FilterInfo> {
    private boolean highlightEnabled = true;
    /**
     * A value of -1 matches no row, so nothing is highlighted until a real index is set.
     */
    private int selectedIndex = -1;

    /**
     * Sets both values and redraws, so the new selection shows at once.
     */
    public void setHighlight(boolean enabled,int position){
        this.highlightEnabled=enabled;
        this.selectedIndex=position;
        notifyDataSetChanged();
    }

    private List<FilterInfo> filters;

    /**
     * selectIndex is the row highlighted at first; pass -1 to highlight none.
     */
    public FilterAdapter(Context context, List<FilterInfo> filters, int selectIndex) {
        super(context, filters);
        this.selectedIndex = selectIndex;
        this.filters = filters;
    }

    @Override
    public FilterInfo getItem(int position) {
        // With 4 filters, getItem(4) returns null instead of throwing.
        if (position < filters.size()) {
            return filters.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        // The count comes from this adapter's own filters list, the same list that getItem and
        // getView read.
        return filters.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    private class FilterHolder {
        private TextView titleView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterHolder holder;
        if (convertView == null) {
            holder = new FilterHolder();
            convertView = inflater.inflate(R.layout.filter_list_item, null);
            holder.titleView = convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (FilterHolder) convertView.getTag();
        }

        FilterInfo filterInfo = filters.get(position);
        holder.titleView.setText(filterInfo.getName());
        // Every branch sets a colour because a recycled row keeps the text colour of the row it
        // last showed.
        if(position==selectedIndex){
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
