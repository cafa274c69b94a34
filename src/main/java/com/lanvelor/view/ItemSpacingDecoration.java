/*
 * Gives every RecyclerView item a gap below it and the first item a gap above, so each item is
 * separated by one spacing and the list has the same margin at its top; the dp value is converted
 * to pixels once, in the constructor.
 */
package com.lanvelor.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppInfoUtil;

import com.lanvelor.application.MyApplication;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public ItemSpacingDecoration(int dp) {
        spacing = AppInfoUtil.dpToPx(MyApplication.getInstance().getApplicationContext(), dp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For a view that is being removed, getChildAdapterPosition gives NO_POSITION (-1), so
        // such a view never gets the top gap.
        int position = parent.getChildAdapterPosition(view);

        outRect.left = 0;
        outRect.right = 0;

        // 每一个item添加底部间距
        outRect.bottom = spacing;

        // 第一个item添加顶部间距
        if (position == 0) {
            outRect.top = spacing;
        }
    }
}
