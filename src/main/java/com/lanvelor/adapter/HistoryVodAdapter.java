/*
 * Draws watch-history entries as poster cards, using the same search_vod_list_item layout as
 * search results. For each entry, getView shows a 1080 tag, subtitle, audio track and Dolby marks
 * according to the entry's fields. It also shows a score cut to three characters, then loads the
 * cover through GlideImageUtil. setHistories replaces the list and clears the position set before
 * redrawing.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.GlideImageUtil;

import com.lanvelor.model.DramaHistory;
import com.fun.tv.go.south.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HistoryVodAdapter extends BaseListAdapter<DramaHistory> {
    /**
     * Emptied in the constructor and in setHistories, so it never holds positions from an earlier
     * list.
     */
    private Set<Integer> selectedPositions = new HashSet<>();

    public HistoryVodAdapter(Context context, List<DramaHistory> items) {
        super(context, items);
        selectedPositions.clear();
        this.items = items;
    }

    public void setHistories(List<DramaHistory> histories) {
        selectedPositions.clear();
        this.items = histories;
        super.notifyDataSetChanged();
    }


    private class HistoryVodHolder {
        TextView resolutionLabel;// 分辨率 蓝光标签
        TextView subtitleLabel;// 字幕标签
        TextView audioLabel;// 音轨标签
        TextView scoreView;// 评分
        ImageView dolbyView;// 杜比标签
        ImageView coverView;// 电影封面
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryVodHolder holder;
        // Only a new card is inflated and searched for its six views; a recycled card returns its
        // holder through the tag.
        if (convertView == null) {
            holder = new HistoryVodHolder();
            convertView = inflater.inflate(R.layout.search_vod_list_item, null);
            holder.resolutionLabel = convertView.findViewById(R.id.tv_lable_bluray);
            holder.subtitleLabel = convertView.findViewById(R.id.tv_lable_subtitle);
            holder.audioLabel = convertView.findViewById(R.id.tv_lable_audio);
            holder.scoreView = convertView.findViewById(R.id.tv_score);
            holder.dolbyView = convertView.findViewById(R.id.iv_dolby);
            holder.coverView = convertView.findViewById(R.id.iv_vod);
            convertView.setTag(holder);
        } else {
            holder = (HistoryVodHolder) convertView.getTag();
        }


        DramaHistory dramaInfo = items.get(position);
        // Only a resolution of exactly 1080 shows the tag; 720 or 2160 both hide it.
        if (dramaInfo.getResolution() == 1080) {
            holder.resolutionLabel.setVisibility(View.VISIBLE);
        } else {
            holder.resolutionLabel.setVisibility(View.GONE);
        }

        // Each flag counts as present when it is non-zero; 0 hides the label.
        if (dramaInfo.getMsub() != 0) {
            holder.subtitleLabel.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleLabel.setVisibility(View.GONE);
        }

        // Each branch sets the visibility either way, because a recycled card would otherwise keep
        // the labels of the entry it last showed.
        if (dramaInfo.getMtrack() != 0) {
            holder.audioLabel.setVisibility(View.VISIBLE);
        } else {
            holder.audioLabel.setVisibility(View.GONE);
        }

        if (dramaInfo.getDolby() != 0) {
            holder.dolbyView.setVisibility(View.VISIBLE);
        } else {
            holder.dolbyView.setVisibility(View.GONE);
        }

        // A null or empty score hides the view instead of showing blank text.
        if (!TextUtils.isEmpty(dramaInfo.getRtval())) {
            String score = dramaInfo.getRtval();
            // The score is cut to its first three characters, not rounded; "8.75" shows as "8.7",
            // while "9" stays as it is.
            if (score.length() > 3) {
                score = score.substring(0, 3);
            }
            holder.scoreView.setText(score);
            holder.scoreView.setVisibility(View.VISIBLE);
        } else {
            holder.scoreView.setVisibility(View.GONE);
        }



        // The cover is loaded on every bind, so a recycled card gets the current entry's image.
        GlideImageUtil.loadMovieImage(convertView.getContext(), holder.coverView, dramaInfo.getImage());

        return convertView;
    }
}
