/*
 * Popup with up to three filter columns, category, region and year, built from the
 * VodFilterDataResp given to setFilterData. Both show methods rebuild the columns through
 * refreshAdapters before showing, so setFilterData must be called first. The highlighted row in
 * each column comes from the ids in the current FilterEvent. A click on a row toggles that
 * column's id in the shared FilterEvent and posts the same object on EventBus, unless
 * CategoryActivity.isLoading is set. setFilterEvent replaces that object, so the popup and its
 * caller can share one selection state.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvelor.activity.CategoryActivity;
import com.lanvelor.adapter.FilterAdapter;
import com.lanvelor.model.FilterCategory;
import com.lanvelor.model.FilterEvent;
import com.lanvelor.model.FilterInfo;
import com.lanvelor.model.FilterRdate;
import com.lanvelor.model.FilterRegion;
import com.lanvelor.model.VodFilterDataResp;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FilterPopupWindow extends PopupWindow {
    private Context context;
    private View contentView;
    /**
     * Source of the column entries; read by refreshAdapters on each show.
     */
    private VodFilterDataResp filterData;
    private LayoutInflater inflater;

    private LinearLayout categoryLayout;
    private LinearLayout regionLayout;
    private LinearLayout yearLayout;

    /**
     * Entry lists reused across refreshes: cleared and refilled each time, then wrapped in new
     * adapters.
     */
    private List<FilterInfo> categoryItems = new ArrayList();
    private List<FilterInfo> regionItems = new ArrayList();
    private List<FilterInfo> yearItems = new ArrayList();
    private FilterAdapter categoryAdapter;
    private FilterAdapter regionAdapter;
    private FilterAdapter yearAdapter;

    private ListView categoryList;
    private ListView regionList;
    private ListView yearList;

    /**
     * Current selection, one id per column, where 0 means no choice; the click listeners change it
     * in place and post it.
     */
    private FilterEvent filterEvent = new FilterEvent();

    private AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowID) {
            // Clicks are ignored while CategoryActivity.isLoading is set, so the filter cannot
            // change during a request.
            if (CategoryActivity.isLoading) {
                return;
            }
            FilterInfo filterInfo = categoryAdapter.getItem(position);
            int selId = filterInfo.getId();
            // Toggle: picking another row selects its id and highlights it, and picking the
            // already chosen id clears it to 0; with cateid 5, a click on the row with id 5 sets
            // 0, and a click on id 7 sets 7.
            if (filterEvent.cateid != selId) {
                filterEvent.cateid = selId;
                categoryAdapter.setHighlight(true, position);
            }
            else {
                filterEvent.cateid = 0;
                categoryAdapter.setHighlight(false, position);
            }
            EventBus.getDefault().post(filterEvent);
        }
    };

    private AdapterView.OnItemClickListener regionClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowID) {
            // Same loading guard and toggle as the category column, applied to regionid.
            if (CategoryActivity.isLoading) {
                return;
            }
            FilterInfo filterInfo = regionAdapter.getItem(position);
            int selId = filterInfo.getId();
            if (filterEvent.regionid != selId) {
                filterEvent.regionid = selId;
                regionAdapter.setHighlight(true, position);
            }
            else {
                filterEvent.regionid = 0;
                regionAdapter.setHighlight(false, position);
            }
            EventBus.getDefault().post(filterEvent);
        }
    };

    private AdapterView.OnItemClickListener yearClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowID) {
            // Same loading guard and toggle, applied to rdateid.
            if (CategoryActivity.isLoading) {
                return;
            }
            FilterInfo filterInfo = yearAdapter.getItem(position);
            int selId = filterInfo.getId();
            if (filterEvent.rdateid != selId) {
                filterEvent.rdateid = selId;
                yearAdapter.setHighlight(true, position);
            }
            else {
                filterEvent.rdateid = 0;
                yearAdapter.setHighlight(false, position);
            }
            EventBus.getDefault().post(filterEvent);
        }
    };

    public FilterPopupWindow(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_window_filter_vod, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full width, with the height taken from a dimension resource.
        setHeight((int) context.getResources().getDimension(R.dimen._250px_in720p));
        setAnimationStyle(R.style.ReviewsPopupWindow);
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        //拦截popwindow外部的触摸事件
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches outside the popup before its own handling sees
                // them; all other touches pass through.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
        // initViews must run first, since bindListeners attaches to the list views it looks up.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        categoryList.setOnItemClickListener(categoryClickListener);
        regionList.setOnItemClickListener(regionClickListener);
        yearList.setOnItemClickListener(yearClickListener);
    }

    private void initViews() {
        categoryLayout = contentView.findViewById(R.id.filter_item1);
        regionLayout = contentView.findViewById(R.id.filter_item2);
        yearLayout = contentView.findViewById(R.id.filter_item3);
        TextView categoryTitle = contentView.findViewById(R.id.filter_title1);
        TextView areaTitle = contentView.findViewById(R.id.filter_title2);
        TextView yearTitle = contentView.findViewById(R.id.filter_title3);
        categoryList = contentView.findViewById(R.id.filter_seleter1);
        regionList = contentView.findViewById(R.id.filter_seleter2);
        yearList = contentView.findViewById(R.id.filter_seleter3);
    }

    //刷新显示
    public void refreshAdapters() {
        categoryItems.clear();
        regionItems.clear();
        yearItems.clear();

        int categoryPosition = -1;
        int regionPosition = -1;
        int yearPosition = -1;

        // A group is only read when its list is non-null and non-empty and its first entry has a
        // non-empty name; otherwise its items stay empty and its column is hidden below.
        List<FilterCategory> categorys = filterData.getCategory();
        if (categorys != null && categorys.size() > 0 && !TextUtils.isEmpty(categorys.get(0).getCatename())) {
            for (int i = 0; i < categorys.size(); i++) {
                FilterCategory filterCategory = categorys.get(i);
                FilterInfo filterInfo = new FilterInfo(filterCategory.getCateid(), filterCategory.getCatename());
                categoryItems.add(filterInfo);
                // Records the row whose id matches the current selection and stays -1 when none
                // matches; e.g. with cateid 9 and entries with ids 3 and 9, categoryPosition
                // becomes 1.
                if (filterCategory.getCateid() == filterEvent.cateid) {
                    categoryPosition = i;
                }
            }
        }
        List<FilterRegion> areas = filterData.getRegion();
        if (areas != null && areas.size() > 0 && !TextUtils.isEmpty(areas.get(0).getName())) {
            for (int i = 0; i < areas.size(); i++) {
                FilterRegion filterArea = areas.get(i);
                FilterInfo filterInfo = new FilterInfo(filterArea.getId(), filterArea.getName());
                regionItems.add(filterInfo);
                if (filterArea.getId() == filterEvent.regionid) {
                    regionPosition = i;
                }
            }
        }
        List<FilterRdate> years = filterData.getRdate();
        if (years != null && years.size() > 0 && !TextUtils.isEmpty(years.get(0).getYear())) {
            for (int i = 0; i < years.size(); i++) {
                FilterRdate filterYear = years.get(i);
                FilterInfo filterInfo = new FilterInfo(filterYear.getId(), filterYear.getYear());
                yearItems.add(filterInfo);
                if (filterYear.getId() == filterEvent.rdateid) {
                    yearPosition = i;
                }
            }
        }

        if (categoryItems.isEmpty()) {
            categoryLayout.setVisibility(View.GONE);
        }
        else {
            categoryLayout.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh with the matched row as its highlight, and
            // the click listener reads whichever adapter is current.
            categoryAdapter = new FilterAdapter(context, categoryItems, categoryPosition);
            categoryList.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
        }

        // Region and year columns follow the same rule: hidden when empty, else given a fresh
        // adapter.
        if (regionItems.isEmpty()){
            regionLayout.setVisibility(View.GONE);
        }
        else {
            regionLayout.setVisibility(View.VISIBLE);
            regionAdapter = new FilterAdapter(context, regionItems, regionPosition);
            regionList.setAdapter(regionAdapter);
            regionAdapter.notifyDataSetChanged();
        }
        if (yearItems.isEmpty()) {
            yearLayout.setVisibility(View.GONE);
        }
        else {
            yearLayout.setVisibility(View.VISIBLE);
            yearAdapter = new FilterAdapter(context, yearItems, yearPosition);
            yearList.setAdapter(yearAdapter);
            yearAdapter.notifyDataSetChanged();
        }
    }

    public void setFilterEvent(FilterEvent filterEvent) {
        // Replaces the selection object outright, so later clicks mutate and post the object
        // passed here.
        this.filterEvent = filterEvent;
    }

    public void setFilterData(VodFilterDataResp filterData) {
        this.filterData = filterData;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Rebuilding first keeps the columns in line with the latest setFilterData and
        // setFilterEvent calls.
        refreshAdapters();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        refreshAdapters();
        super.showAtLocation(parent, gravity, x, y);
    }

}
