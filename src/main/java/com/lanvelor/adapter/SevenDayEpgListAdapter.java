/*
 * Builds one card per day of a seven-day programme guide: each card shows the date and weekday and
 * either a "no data" view or a nested list driven by a new SevenDayEpgDetailAdapter. Selecting an
 * entry in that nested list posts the EpgItem to the default EventBus for any screen that
 * subscribes.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.DurationFormatter;

import com.lanvelor.model.SevenDayEpgItemInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

import org.greenrobot.eventbus.EventBus;

public class SevenDayEpgListAdapter extends BaseQuickAdapter<SevenDayEpgItemInfo, BaseViewHolder> {
    private Context context;

    public SevenDayEpgListAdapter(Context context) {
        super(R.layout.seven_day_epg_list_item);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SevenDayEpgItemInfo item) {
        TextView noDataView = helper.getView(R.id.tv_noData);
        ListView dataList = helper.getView(R.id.dataList);
        // Publish the selected EPG entry to subscribers
        dataList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(item.getEpgList().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        TextView weekDay = helper.getView(R.id.tv_weekDay);
        ((TextView)helper.getView(R.id.tv_date)).setText(DurationFormatter.formatDate(item.getDate(),"dd-MM-yyyy"));
        weekDay.setText(DurationFormatter.formatDayOfWeek(item.getDate()));
        if(item.getEpgList() == null || item.getEpgList().isEmpty()){
            noDataView.setVisibility(View.VISIBLE);
            dataList.setVisibility(View.GONE);
        }else{
            noDataView.setVisibility(View.GONE);
            dataList.setVisibility(View.VISIBLE);
            // A fresh detail adapter is made on each bind because a recycled card may have shown
            // another day; a null or empty list hides the nested list instead.
            SevenDayEpgDetailAdapter epgDetailAdapter = new SevenDayEpgDetailAdapter(context, item.getEpgList());
            dataList.setAdapter(epgDetailAdapter);
            epgDetailAdapter.notifyDataSetChanged();
        }

    }
}
