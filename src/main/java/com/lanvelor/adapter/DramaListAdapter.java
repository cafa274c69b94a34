/*
 * Fills each row of a drama list from a DramaInfo: it reuses recycled rows through a tagged
 * holder, switches the four label views on or off from the drama's fields, sets the rating text
 * and hands the poster to GlideImageUtil.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.GlideImageUtil;

import com.lanvelor.model.DramaInfo;
import com.fun.tv.go.south.R;

import java.util.List;

public class DramaListAdapter extends BaseListAdapter<DramaInfo> {

    public DramaListAdapter(Context context, List<DramaInfo> dramaInfos) {
        super(context, dramaInfos);
        this.items = dramaInfos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DramaViewHolder holder;
        // The first time a row is built its child views are looked up once and stored in the tag;
        // later binds of the recycled view read them back instead of searching again.
        if (convertView == null) {
            holder = new DramaViewHolder();
            convertView = inflater.inflate(R.layout.search_vod_list_item, null);
            holder.bluray = convertView.findViewById(R.id.tv_lable_bluray);
            holder.subtitle = convertView.findViewById(R.id.tv_lable_subtitle);
            holder.audio = convertView.findViewById(R.id.tv_lable_audio);
            holder.score = convertView.findViewById(R.id.tv_score);
            holder.dolby = convertView.findViewById(R.id.iv_dolby);
            holder.poster = convertView.findViewById(R.id.iv_vod);
            convertView.setTag(holder);
        } else {
            holder = (DramaViewHolder) convertView.getTag();
        }
        DramaInfo drama = items.get(position);
        // Every label sets both VISIBLE and GONE because a recycled row still carries the previous
        // drama's state; only a resolution of exactly 1080 shows the bluray label, and nonzero
        // getMsub, getMtrack and getDolby show the subtitle, audio and dolby views.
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
            // For example "7.85" becomes "7.8" (cut, not rounded), while "9" is shown whole; an
            // empty or null value hides the score.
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

    private class DramaViewHolder {
        ImageView poster;
        TextView bluray;
        TextView subtitle;
        TextView audio;
        TextView score;
        ImageView dolby;
    }
}
