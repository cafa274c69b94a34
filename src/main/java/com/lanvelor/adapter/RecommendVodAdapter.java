/*
 * Shows recommended videos as cover tiles and loads each image from the item's DramaInfo. Only the
 * tiles at positions that are multiples of six show a title, and each of those shows its own
 * item's title. A title therefore appears once in every run of six positions.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.GlideImageUtil;

import com.lanvelor.model.RecommendVodItem;
import com.fun.tv.go.south.R;

import java.util.List;

public class RecommendVodAdapter extends BaseListAdapter<RecommendVodItem> {
    /**
     * getView reads this list; it is set only in the constructor.
     */
    private List<RecommendVodItem> vodItems;

    public RecommendVodAdapter(Context context, List<RecommendVodItem> items) {
        super(context, items);
        this.vodItems = items;
    }

    private static class RecommendVodHolder {
        private TextView titleView;
        private ImageView coverView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendVodHolder holder;
        if (convertView == null) {
            holder = new RecommendVodHolder();
            convertView = inflater.inflate(R.layout.recommend_vod_list_item, null);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.coverView = convertView.findViewById(R.id.iv_vod);
            convertView.setTag(holder);
        } else {
            holder = (RecommendVodHolder) convertView.getTag();
        }
        // Positions 0, 6 and 12 show their titles, while position 7 hides its title. INVISIBLE
        // keeps the title's space on every tile.
        if (position % 6 == 0) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(vodItems.get(position).getTitle());
        } else {
            holder.titleView.setVisibility(View.INVISIBLE);
        }
        // The cover is set on every bind, so a recycled tile never shows the previous item's
        // image.
        GlideImageUtil.loadMovieImage(context, holder.coverView, vodItems.get(position).getDramaInfo().getImage());
        return convertView;
    }
}
