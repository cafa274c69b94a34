/*
 * Lists a channel's source URLs, naming each one by position from the resources_list string array,
 * and records which row the user clicks. showWithUrls fills the list, sets the starting index and
 * shows the dialog. A click sets the selected flag and index and then dismisses, and callers read
 * isSelected and getSelectedIndex from a dismiss listener.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.adapter.ResourceSelectAdapter;
import com.lanvelor.model.ChannelUrlItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fun.tv.go.south.R;

import java.util.List;

public class ResourceSelectDialog extends BaseDialog {
    private ResourceSelectAdapter resourceAdapter;
    private TextView titleView;
    private RecyclerView urlList;
    private int selectedIndex = 0;
    private boolean selected;
    private LinearLayoutManager layoutManager;
    private String[] resourceNames;

    public ResourceSelectDialog(final Context context, int type) {
        super(context, R.style.Dialog, type);
        setContentView(R.layout.resource_select_dialog);
        titleView = findViewById(R.id.txt_title);
        titleView.setText(R.string.resources);
        urlList = findViewById(R.id.rv_urlList);
        layoutManager = new LinearLayoutManager(getContext());
        urlList.setLayoutManager(layoutManager);
        resourceNames = context.getResources().getStringArray(R.array.resources_list);
    }

    private void setupList(List<ChannelUrlItem> urls) {
        if (resourceNames==null || resourceNames.length == 0){
            dismiss();
        }
        // Names are paired by position: the item at index i gets resourceNames[i], so item 2 gets
        // the third name in the array.
        for (int i = 0; i < urls.size(); i++){
            ChannelUrlItem item = urls.get(i);
            item.setName(resourceNames[i]);
        }
        // A new adapter is created on every call, replacing any list from an earlier showing.
        resourceAdapter = new ResourceSelectAdapter(context);
        urlList.setAdapter(resourceAdapter);
        resourceAdapter.setNewData(urls);
        resourceAdapter.setOnItemClickListener((adapter, view, position) -> onResourceClicked(adapter, view, position));
    }

    private void onResourceClicked(BaseQuickAdapter adapter, View view, int position) {
        selected = true;
        selectedIndex = position;
        dismiss();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void showWithUrls(List<ChannelUrlItem> urlList, int position) {
        setupList(urlList);
        // Until a row is clicked, getSelectedIndex returns this starting position, while
        // isSelected stays false on a new dialog.
        selectedIndex = position;
        // findViewByPosition returns null when the row has no view yet, and then no focus is
        // requested.
        View itemView = layoutManager.findViewByPosition(position);
        if (itemView != null) {
            itemView.requestFocus();
        }

        show();
    }
}
