/*
 * Lists channels found by a search, showing each channel's sequence, name and icon. getView
 * inflates search_channel_list_item only when no recycled row is supplied. It caches the row's
 * views in a holder and then binds the channel at that position. setChannels swaps the base-class
 * list and redraws.
 */
package com.lanvelor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoaderHelper;

import com.lanvelor.model.LiveChannelInfo;
import com.fun.tv.go.south.R;

import java.util.List;

public class SearchChannelAdapter extends BaseListAdapter<LiveChannelInfo> {
    public SearchChannelAdapter(Context context, List<LiveChannelInfo> channels) {
        super(context, channels);
        this.context = context;
    }

    /**
     * Caches the three views so that a recycled row skips findViewById.
     */
    static class SearchChannelHolder {
        TextView orderView;
        TextView nameView;
        ImageView iconView;
    }

    /**
     * Runs once per inflated row, before the holder is attached as the row's tag.
     */
    private void bindViews(SearchChannelHolder holder, View view) {
        holder.orderView = view.findViewById(R.id.tv_order);
        holder.nameView = view.findViewById(R.id.tv_name);
        holder.iconView = view.findViewById(R.id.iv_channelIcon);
    }

    @SuppressLint("NewApi")
    private void bindData(SearchChannelHolder holder, int position) {
        // The channel is read from the base-class list, which setChannels replaces.
        LiveChannelInfo channel = items.get(position);
        holder.orderView.setText(channel.getSeq());
        holder.nameView.setText(channel.getDname());
        ImageLoaderHelper.getInstance().displayImage(holder.iconView, channel.getIco(), 0);
    }


    /**
     * Replaces the search results and redraws every visible row with the new channels.
     */
    public void setChannels(List<LiveChannelInfo> channels) {
        this.items = channels;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchChannelHolder holder;
        // A recycled row keeps its holder in the tag, so only a new row is inflated and searched.
        if (convertView == null) {
            holder = new SearchChannelHolder();
            convertView = inflater.inflate(R.layout.search_channel_list_item, null);
            bindViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchChannelHolder) convertView.getTag();
        }
        bindData(holder, position);
        return convertView;
    }

}
