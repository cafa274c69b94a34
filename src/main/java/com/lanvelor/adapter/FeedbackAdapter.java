/*
 * Shows feedback entries as numbered rows, inflating a layout only when no recycled row is
 * supplied. The row number comes from the list position, not from the entry. The numbers therefore
 * start at 1 and run without gaps, even after setFeedbacks swaps the list.
 */
package com.lanvelor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.model.FeedbackInfo;
import com.fun.tv.go.south.R;

import java.util.List;

public class FeedbackAdapter extends BaseListAdapter<FeedbackInfo> {

    public FeedbackAdapter(Context context, List<FeedbackInfo> items) {
        super(context, items);
        this.context = context;
    }

    /**
     * Caches the number and text views so that a recycled row skips the lookups.
     */
    static class FeedbackHolder {
        TextView orderView;
        TextView contentView;
    }

    private void bindViews(FeedbackHolder holder, View view) {
        holder.orderView = view.findViewById(R.id.tv_order);
        holder.contentView = view.findViewById(R.id.tv_content);
    }

    @SuppressLint("NewApi")
    private void bindData(FeedbackHolder holder, int position) {
        FeedbackInfo feedbackInfo = items.get(position);
        // Position 0 shows "1". The int is converted to a String so that setText shows it as text
        // and does not read it as a resource id.
        holder.orderView.setText(String.valueOf(position + 1));
        holder.contentView.setText(feedbackInfo.getName());
    }

    /**
     * Replaces the list and redraws, so the numbering starts again from 1.
     */
    public void setFeedbacks(List<FeedbackInfo> feedbacks) {
        this.items = feedbacks;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedbackHolder holder;
        if (convertView == null) {
            holder = new FeedbackHolder();
            convertView = inflater.inflate(R.layout.feedback_list_item, null);
            bindViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (FeedbackHolder) convertView.getTag();
        }
        bindData(holder, position);
        return convertView;
    }

}
