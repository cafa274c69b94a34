/*
 * Lists track names as plain text rows. The adapter keeps its own trackNames list, which getCount,
 * getItem and getView all read; the list held by the base class is not read by these overrides.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;

public class TrackListAdapter extends BaseListAdapter<String> {

    private List<String> trackNames;

    public TrackListAdapter(Context context, List<String> trackNames) {
        super(context, trackNames);
        // A null list becomes an empty one so getCount can call size() and report zero rows.
        if (trackNames == null) {
            this.trackNames = new ArrayList<>();
        } else {
            this.trackNames = trackNames;
        }
    }

    @Override
    public String getItem(int i) {
        // Out-of-range positions give null instead of throwing; with two names, getItem(5) returns
        // null.
        return i < trackNames.size() ? trackNames.get(i) : null;
    }

    public void setTrackNames(List<String> trackNames) {
        this.trackNames = trackNames;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return trackNames.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackViewHolder holder;
        if (convertView == null) {
            holder = new TrackViewHolder();
            convertView = inflater.inflate(R.layout.select_vod_track_list_item, null);
            holder.label = convertView.findViewById(R.id.tv_trackName);
            convertView.setTag(holder);
        } else {
            holder = (TrackViewHolder) convertView.getTag();
        }
        holder.label.setText(trackNames.get(position));
        return convertView;
    }

    private class TrackViewHolder {
        private TextView label;
    }
}
