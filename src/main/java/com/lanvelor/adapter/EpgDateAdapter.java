/*
 * Binds a row of guide dates, where each item is a yyyyMMdd string. convert shows "Today" for the
 * string equal to the current date and otherwise the day of month, adds a weekday label from
 * DurationFormatter, and colors the row at selectedPosition. Gaining focus turns both texts white
 * and records the position.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.listener.ItemListener;
import app.util.AppLogger;
import app.util.DurationFormatter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EpgDateAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Context context;
    private int selectedPosition = -1;
    ItemListener focusListener;
    private int focusedPosition;

    public EpgDateAdapter(Context context){
        super(R.layout.epg_date_list_item);
        this.context = context;
        setHasStableIds(true);
    }

    /**
     * Losing focus changes nothing, so a row keeps white text until it is rebound with the select
     * color.
     */
    private void onItemFocusChanged(BaseViewHolder holder, View view, boolean hasFocus) {
        if(hasFocus){
            holder.setTextColor(R.id.tv_dayOfWeek, ContextCompat.getColor(context, R.color.color_white));
            holder.setTextColor(R.id.tv_day, ContextCompat.getColor(context, R.color.color_white));

            this.focusedPosition = holder.getLayoutPosition();
            if( focusListener != null){
                focusListener.onItemAction(view, holder.getLayoutPosition());
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, String item){
        // Today's date is formatted with the same pattern the items use, so the check is a plain
        // string comparison; a new formatter is built on every bind.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String currentDate = sdf.format(new Date());
        Date date = DurationFormatter.parseDate(item, "yyyyMMdd");
        if( currentDate.equals(item) ){
            holder.setText(R.id.tv_day, "Today");
        }else{
            // The day comes from the parsed date, so an item ending in 05 shows 5 rather than 05.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            holder.setText(R.id.tv_day, String.valueOf(dayOfMonth));
        }
        // The weekday label is set on every row, including the one labelled Today.
        holder.setText(R.id.tv_dayOfWeek, DurationFormatter.formatDayOfWeek(date));

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(holder, view, hasFocus));
        AppLogger.getInstance().info("mLastPosition ="+selectedPosition);
        // selectedPosition -1 leaves every row white; setSelectedPosition only stores the value
        // and does not notify.
        if( selectedPosition != -1 && holder.getLayoutPosition() == selectedPosition ){
            holder.setTextColor(R.id.tv_dayOfWeek, ContextCompat.getColor(context, R.color.epg_list_select_text_color));
            holder.setTextColor(R.id.tv_day, ContextCompat.getColor(context, R.color.epg_list_select_text_color));
        }else{
            holder.setTextColor(R.id.tv_dayOfWeek, ContextCompat.getColor(context, R.color.color_white));
            holder.setTextColor(R.id.tv_day, ContextCompat.getColor(context, R.color.color_white));
        }

    }

    public int getFocusedPosition(){
        return focusedPosition;
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    /**
     * Ids equal positions, matching the stable-id flag set in the constructor.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
