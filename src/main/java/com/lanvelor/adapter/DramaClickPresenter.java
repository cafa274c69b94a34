/*
 * After each row view holder is set up, spaces the row's cards 15 dp apart and installs a click
 * handler. The handler opens VodDetailActivity with the clicked DramaInfo passed as the
 * "dramaInfo" extra.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.content.Intent;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import app.util.AppInfoUtil;
import app.util.AppLogger;

import com.lanvelor.activity.VodDetailActivity;
import com.lanvelor.model.DramaInfo;

public class DramaClickPresenter extends SelectableRowPresenter {

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        // The parent setup runs first, so the holder is initialised before its grid view is read.
        super.initializeRowViewHolder(holder);
        // The cast expects a ListRowPresenter holder; any other holder type would throw here.
        final ListRowPresenter.ViewHolder rowHolder = (ListRowPresenter.ViewHolder) holder;
        final Context context = rowHolder.getGridView().getContext();

        rowHolder.getGridView().setHorizontalSpacing(
                AppInfoUtil.dpToPx(context, 15));
        // Clicks on items that are not DramaInfo do nothing.
        setListener((vh, item, rvh, row) -> {
            if (item instanceof DramaInfo) {
                DramaInfo dramaInfo = (DramaInfo) item;
                AppLogger.getInstance().info("dramaInfo=" + dramaInfo.getDname());
                Intent intent = new Intent();
                intent.setClass(context, VodDetailActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the grid view's context
                // is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("dramaInfo", dramaInfo);
                context.startActivity(intent);
            }
        });
    }
}
