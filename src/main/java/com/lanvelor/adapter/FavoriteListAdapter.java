/*
 * Binds favourite dramas into the same row layout as the drama search list, using DramaFavorite
 * fields: a tagged holder caches the child views, labels toggle from resolution and the nonzero
 * flag fields, the rating is cut to three characters and the poster loads through GlideImageUtil.
 * updateData swaps the backing list and asks the list to redraw.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.GlideImageUtil;

import com.lanvelor.model.DramaFavorite;
import com.fun.tv.go.south.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteListAdapter extends BaseListAdapter<DramaFavorite> {
    private Set<Integer> selectedPositions = new HashSet<>();

    public FavoriteListAdapter(Context context, List<DramaFavorite> history) {
        super(context, history);
        selectedPositions.clear();
        this.items = history;
    }

    /**
     * Replaces the list reference that getCount, getItem and getView read, clearing the selection
     * set first; notifyDataSetChanged makes the attached list view rebind its visible rows.
     * Passing null shows zero rows, since the base count treats null as empty.
     */
    public void updateData(List<DramaFavorite> dl) {
        selectedPositions.clear();
        this.items = dl;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteViewHolder holder;
        if (convertView == null) {
            holder = new FavoriteViewHolder();
            convertView = inflater.inflate(R.layout.search_vod_list_item, null);
            holder.bluray = convertView.findViewById(R.id.tv_lable_bluray);
            holder.subtitle = convertView.findViewById(R.id.tv_lable_subtitle);
            holder.audio = convertView.findViewById(R.id.tv_lable_audio);
            holder.score = convertView.findViewById(R.id.tv_score);
            holder.dolby = convertView.findViewById(R.id.iv_dolby);
            holder.poster = convertView.findViewById(R.id.iv_vod);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) convertView.getTag();
        }
        DramaFavorite drama = items.get(position);
        // Each label is set both ways because recycled rows keep the last drama's visibility; a
        // resolution of exactly 1080 shows bluray, and nonzero getMsub, getMtrack and getDolby
        // show subtitle, audio and dolby.
        if (drama.getResolution() == 1080) {
            holder.bluray.setVisibility(View.VISIBLE);
        } else {
            holder.bluray.setVisibility(View.GONE);
        }
        if (drama.getMsub() != 0) {
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        if (drama.getMtrack() != 0) {
            holder.audio.setVisibility(View.VISIBLE);
        } else {
            holder.audio.setVisibility(View.GONE);
        }
        if (drama.getDolby() != 0) {
            holder.dolby.setVisibility(View.VISIBLE);
        } else {
            holder.dolby.setVisibility(View.GONE);
        }
        // Show at most three characters of the rating
        if (!TextUtils.isEmpty(drama.getRtval())) {
            // A value such as "8.66" shows as "8.6"; a null or empty value hides the score.
            if (drama.getRtval().length() > 3) {
                holder.score.setText(drama.getRtval().substring(0, 3));
            } else {
                holder.score.setText(drama.getRtval());
            }
            holder.score.setVisibility(View.VISIBLE);
        } else {
            holder.score.setVisibility(View.GONE);
        }
        GlideImageUtil.loadMovieImage(convertView.getContext(), holder.poster, drama.getImage());
        return convertView;
    }

    private class FavoriteViewHolder {
        ImageView poster;
        TextView bluray;
        TextView subtitle;
        TextView audio;
        TextView score;
        ImageView dolby;
    }
}
