/*
 * Lists one day's programme guide entries, each row showing a start-to-end time range and the
 * programme title from an EpgItem.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.model.EpgItem;
import com.fun.tv.go.south.R;

import java.util.List;

public class SevenDayEpgDetailAdapter extends BaseListAdapter<EpgItem> {
    /**
     * The same list the base class counts, kept here for getView.
     */
    private List<EpgItem> epgItems;

    public SevenDayEpgDetailAdapter(Context context, List<EpgItem> epgItems) {
        super(context, epgItems);
        this.epgItems = epgItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgViewHolder holder;
        if (convertView == null) {
            holder = new EpgViewHolder();
            convertView = inflater.inflate(R.layout.seven_day_epg_detail_item, null);
            holder.durationView = convertView.findViewById(R.id.tv_duration);
            holder.programView = convertView.findViewById(R.id.tv_program);
            convertView.setTag(holder);
        } else {
            holder = (EpgViewHolder) convertView.getTag();
        }
        EpgItem epgItem = epgItems.get(position);
        // Show start and end time without their last ":" part
        String[] parts = epgItem.getTime().split("-");
        if(parts.length > 2){
            String startTime = parts[0].trim();
            String endTime = parts[2].trim();
            startTime = startTime.substring(0, startTime.lastIndexOf(":"));
            endTime = endTime.substring(0, endTime.lastIndexOf(":"));
            holder.durationView.setText(startTime+"--"+endTime);
        }
        holder.programView.setText(epgItem.getTitle());
        return convertView;
    }


    private class EpgViewHolder {
        TextView durationView;
        TextView programView;
    }
}
