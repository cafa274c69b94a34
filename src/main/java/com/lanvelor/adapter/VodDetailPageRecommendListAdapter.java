/*
 * Binds recommended dramas on a detail page: poster, a title built from name and getRdate(),
 * quality labels, rating and a dolby icon beside the title. A focus listener set on each bind
 * restyles the title as focus moves, switching between the highlighted look and an ellipsized
 * white title, and starts the lighting animation on focus.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.GlideImageUtil;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.view.LightingAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

public class VodDetailPageRecommendListAdapter extends BaseQuickAdapter<DramaInfo, BaseViewHolder> {
    private static final String TAG = "VodDetailPageRecommendListAdapter";
    /**
     * Context from the constructor, used to read the dolby drawables and their size.
     */
    private Context context;

    public VodDetailPageRecommendListAdapter(Context context) {
        super(R.layout.vod_detail_recommend_list_item);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DramaInfo item) {
        // Focused items scroll their title and use the highlighted colour and dolby icon
        helper.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // A TextView only scrolls a MARQUEE while it is selected, so selection and
                    // ellipsize change together.
                    helper.getView(R.id.tv_name).setSelected(true);
                    ((TextView) helper.getView(R.id.tv_name)).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    helper.setTextColor(R.id.tv_name, helper.getView(R.id.tv_name).getContext().getResources().getColor(R.color.main_menu_item_text_color));

                    ((LightingAnimationView)helper.getView(R.id.m_lighting_animation_view)).startLighting();
                    if (item.getDolby() != 0){
                        Drawable dolbyIcon = context.getResources().getDrawable(R.drawable.icon_dolby_yellow);
                        // setCompoundDrawables draws with the drawable's current bounds, so each
                        // icon is first sized to a square of the _20px_in720p dimension; a
                        // drawable with empty bounds would draw nothing.
                        dolbyIcon.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen._20px_in720p), (int) context.getResources().getDimension(R.dimen._20px_in720p));
                        ((TextView) helper.getView(R.id.tv_name)).setCompoundDrawables(dolbyIcon, null, null, null);
                    } else {
                        ((TextView) helper.getView(R.id.tv_name)).setCompoundDrawables(null, null, null, null);
                    }
                } else {
                    // Unfocused state: the title stops scrolling and is cut with an ellipsis at
                    // its end.
                    helper.getView(R.id.tv_name).setSelected(false);
                    ((TextView) helper.getView(R.id.tv_name)).setEllipsize(TextUtils.TruncateAt.END);
                    helper.setTextColor(R.id.tv_name, helper.getView(R.id.tv_name).getContext().getResources().getColor(R.color.white));
                    if (item.getDolby() != 0){
                        Drawable dolbyIcon = context.getResources().getDrawable(R.drawable.icon_dolby_while);
                        dolbyIcon.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen._20px_in720p), (int) context.getResources().getDimension(R.dimen._20px_in720p));
                        ((TextView) helper.getView(R.id.tv_name)).setCompoundDrawables(dolbyIcon, null, null, null);
                    } else {
                        ((TextView) helper.getView(R.id.tv_name)).setCompoundDrawables(null, null, null, null);
                    }
                }
            }
        });
        if (item.getResolution() == 1080) {
            // With this BaseViewHolder, setVisible(id, false) makes the label INVISIBLE, so it
            // keeps its space in the row, unlike setGone.
            helper.setVisible(R.id.tv_lable_bluray, true);
        } else {
            helper.setVisible(R.id.tv_lable_bluray, false);
        }
        if (item.getMsub() != 0) {
            helper.setVisible(R.id.tv_lable_subtitle, true);
        } else {
            helper.setVisible(R.id.tv_lable_subtitle, false);
        }
        if (item.getMtrack() != 0) {
            helper.setVisible(R.id.tv_lable_audio, true);
        } else {
            helper.setVisible(R.id.tv_lable_audio, false);
        }
        // The initial dolby icon matches the unfocused look, so a card that never gets focus still
        // shows the white-named icon.
        if (item.getDolby() != 0){
            Drawable dolbyIcon = context.getResources().getDrawable(R.drawable.icon_dolby_while);
            dolbyIcon.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen._20px_in720p), (int) context.getResources().getDimension(R.dimen._20px_in720p));
            ((TextView) helper.getView(R.id.tv_name)).setCompoundDrawables(dolbyIcon, null, null, null);
        } else {
            ((TextView) helper.getView(R.id.tv_name)).setCompoundDrawables(null, null, null, null);
        }
        // The title joins getDname() and getRdate(), with the second in parentheses; a null part
        // is printed as the text null.
        helper.setText(R.id.tv_name, item.getDname()+"("+item.getRdate()+")");

        // Show at most three characters of the rating
        if (item.getRtval() != null && !TextUtils.isEmpty(item.getRtval())) {
            // "8.66" shows as "8.6"; when there is a value the score is shown (setGone with true
            // means visible), otherwise it is removed from the layout.
            if (item.getRtval().length() > 3) {
                helper.setText(R.id.tv_score, item.getRtval().substring(0, 3));
            } else {
                helper.setText(R.id.tv_score, item.getRtval());
            }
            helper.setGone(R.id.tv_score, true);
        } else {
            helper.setGone(R.id.tv_score, false);
        }
        // Logs the image value at error level on every bind.
        Log.e(TAG, "item.getImage()="+item.getImage());
        GlideImageUtil.loadMovieImage(helper.getView(R.id.iv_vodCover).getContext(), helper.getView(R.id.iv_vodCover), item.getImage());
    }
}
