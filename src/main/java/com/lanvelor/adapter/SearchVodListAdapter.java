/*
 * Draws search results as poster cards from DramaInfo entries, using the same layout as the
 * history list. For each entry, getView shows the 1080 tag and the subtitle, audio and Dolby marks
 * when their fields call for them. It shows a score cut to three characters, then loads the cover
 * image through GlideImageUtil. setDramas replaces the results and clears the position set before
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

import com.lanvelor.model.DramaInfo;
import com.fun.tv.go.south.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchVodListAdapter extends BaseListAdapter<DramaInfo> {
    /**
     * Cleared in the constructor and in setDramas, so no positions carry over from a previous
     * search.
     */
    private Set<Integer> selectedPositions = new HashSet<>();

    public SearchVodListAdapter(Context context, List<DramaInfo> items) {
        super(context, items);
        selectedPositions.clear();
        this.items = items;
    }

    public void setDramas(List<DramaInfo> dramas) {
        selectedPositions.clear();
        this.items = dramas;
        super.notifyDataSetChanged();
    }


    private class SearchVodHolder {
        TextView resolutionLabel;// 分辨率 蓝光标签
        TextView subtitleLabel;// 字幕标签
        TextView audioLabel;// 音轨标签
        TextView scoreView;// 评分
        ImageView dolbyView;// 杜比标签
        ImageView coverView;// 电影封面
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchVodHolder holder;

        // A new card is inflated and its six views are looked up once; a recycled card reuses its
        // holder from the tag.
        if (convertView == null) {
            holder = new SearchVodHolder();
            convertView = inflater.inflate(R.layout.search_vod_list_item, null);
            holder.resolutionLabel = convertView.findViewById(R.id.tv_lable_bluray);
            holder.subtitleLabel = convertView.findViewById(R.id.tv_lable_subtitle);
            holder.audioLabel = convertView.findViewById(R.id.tv_lable_audio);
            holder.scoreView = convertView.findViewById(R.id.tv_score);
            holder.dolbyView = convertView.findViewById(R.id.iv_dolby);
            holder.coverView = convertView.findViewById(R.id.iv_vod);
            convertView.setTag(holder);
        } else {
            holder = (SearchVodHolder) convertView.getTag();
        }

        DramaInfo dramaInfo = items.get(position);
        // The tag needs a resolution of exactly 1080; any other value, such as 720, hides it.
        if (dramaInfo.getResolution() == 1080) {
            holder.resolutionLabel.setVisibility(View.VISIBLE);
        } else {
            holder.resolutionLabel.setVisibility(View.GONE);
        }

        // A non-zero flag shows its label and 0 hides it; both branches are set because recycled
        // cards keep their old visibility.
        if (dramaInfo.getMsub() != 0) {
            holder.subtitleLabel.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleLabel.setVisibility(View.GONE);
        }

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

        // A null or empty score hides the score view altogether.
        if (!TextUtils.isEmpty(dramaInfo.getRtval())) {
            String score = dramaInfo.getRtval();
            // The score is truncated, not rounded, to three characters; "7.96" becomes "7.9".
            if (score.length() > 3) {
                score = score.substring(0, 3);
            }
            holder.scoreView.setText(score);
            holder.scoreView.setVisibility(View.VISIBLE);
        } else {
            holder.scoreView.setVisibility(View.GONE);
        }



        // The cover is reloaded on each bind, so a recycled card shows this drama's image.
        GlideImageUtil.loadMovieImage(convertView.getContext(), holder.coverView, dramaInfo.getImage());

        return convertView;
    }
}
