/*
 * Lists live channels with their sequence, name and icon, and marks the channels that FavoriteUtil
 * reports as favourites, matched by name. getView reuses a recycled row's cached holder and then
 * binds the channel at that position. setChannels swaps the base-class list and redraws. The
 * favourite check runs on every bind, so calling notifyDataSetChanged after a favourite changes
 * refreshes the marks.
 */
package com.lanvelor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.FavoriteUtil;
import app.util.ImageLoaderHelper;

import com.lanvelor.model.LiveChannelInfo;
import com.fun.tv.go.south.R;

import java.util.List;

public class FavoriteChannelAdapter extends BaseListAdapter<LiveChannelInfo> {
    public FavoriteChannelAdapter(Context context, List<LiveChannelInfo> channels) {
        super(context, channels);
        this.context = context;
    }

    /**
     * Caches a row's four views so a recycled row skips the findViewById lookups.
     */
    static class FavoriteChannelHolder {
        TextView orderView;
        TextView nameView;
        ImageView iconView;
        ImageView favoriteView;
    }

    /**
     * Runs once per inflated row, before the holder is stored as the row's tag.
     */
    private void bindViews(FavoriteChannelHolder holder, View view) {
        holder.orderView = view.findViewById(R.id.tv_order);
        holder.nameView = view.findViewById(R.id.tv_name);
        holder.iconView = view.findViewById(R.id.iv_channelIcon);
        holder.favoriteView = view.findViewById(R.id.iv_favorite);
    }

    @SuppressLint("NewApi")
    private void bindData(FavoriteChannelHolder holder, int position) {
        LiveChannelInfo channel = items.get(position);
        holder.orderView.setText(channel.getSeq());
        holder.nameView.setText(channel.getDname());
        ImageLoaderHelper.getInstance().displayImage(holder.iconView, channel.getIco(), 0);
        // Favourites are matched by channel name, so two channels with the same name show the same
        // mark.
        if (FavoriteUtil.isFavorite(channel.getDname())) {
            holder.favoriteView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
            // between favourite and other channels.
            holder.favoriteView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Replaces the list that bindData reads, then redraws every visible row.
     */
    public void setChannels(List<LiveChannelInfo> channels) {
        this.items = channels;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteChannelHolder holder;
        if (convertView == null) {
            holder = new FavoriteChannelHolder();
            convertView = inflater.inflate(R.layout.favorite_channel_list_item, null);
            bindViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteChannelHolder) convertView.getTag();
        }
        bindData(holder, position);
        return convertView;
    }

}
