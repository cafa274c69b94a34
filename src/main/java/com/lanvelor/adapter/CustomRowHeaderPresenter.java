/*
 * Styles each leanback row header as a bold white title: the row's header name goes into the
 * row_header text, the description view is hidden, and size and padding come from resources.
 */
package com.lanvelor.adapter;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import app.util.AppInfoUtil;

import com.fun.tv.go.south.R;

public class CustomRowHeaderPresenter extends RowHeaderPresenter {

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The item must be a Row; a null item leaves the header text empty.
        HeaderItem headerItem = item == null ? null : ((Row)item).getHeaderItem();
        ViewHolder vh = (ViewHolder)viewHolder;
        vh.view.findViewById(R.id.row_header_description).setVisibility(View.GONE);
        TextView txt = vh.view.findViewById(R.id.row_header);
        txt.setText(headerItem == null ? null : headerItem.getName());
        float textSize = vh.view.getResources().getDimension(R.dimen._30px_in720p);
        // getDimension already returns pixels, so the size is set in px units to avoid scaling it
        // a second time.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        txt.setPadding(0, AppInfoUtil.dpToPx(txt.getContext(), 5), 0, AppInfoUtil.dpToPx(txt.getContext(), 5));
        txt.setTextColor(ContextCompat.getColor(txt.getContext(), R.color.white));
    }

    /**
     * Left empty so the base class's select-level handling does not change the header as the row
     * is selected; the header keeps the look set in onBindViewHolder.
     */
    @Override
    protected void onSelectLevelChanged(ViewHolder vh) {

    }
}
