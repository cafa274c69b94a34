/*
 * Renders each FeedbackInfo as a grid cell showing its name, and holds the highlight state that
 * the dialogs push in: selected position, focus flag and first visible position. Each setter
 * stores its values and then calls notifyDataSetChanged, so the grid asks getView again for its
 * visible cells.
 */
package com.velnero.play;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.adapter.BaseListAdapter;
import com.lanvelor.model.FeedbackInfo;

import com.dravano.player.PlayerViewIds;
import com.dravano.player.PlayerResources;

import java.util.List;

public class FeedbackAdapter extends BaseListAdapter<FeedbackInfo> {

    private List<FeedbackInfo> mList;
    /**
     * Starts at 0, the item the dialog selects first; the dialog's delayed focus message reads it
     * back through getSelectPosition.
     */
    private int selectPosition = 0;
    private boolean mFocusFlag = false;
    private int mFirstPos = -1;
    private boolean mFlushAll = false;

    public FeedbackAdapter(Context context, List<FeedbackInfo> list) {
        super(context, list);
        mList = list;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    private class ViewHolder {
        TextView name;
        LinearLayout bg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View v;
        // A new cell is inflated and its child views are cached in a ViewHolder tag; a recycled
        // cell reuses the cached views and only gets new text.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(PlayerResources.item_feedback, null);
            viewHolder.name = (TextView) v.findViewById(PlayerViewIds.feedback_name);
            viewHolder.bg = (LinearLayout) v.findViewById(PlayerViewIds.feedback_bg);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }

        FeedbackInfo data = mList.get(position);
        viewHolder.name.setText(data.getName());
        return v;
    }

    /**
     * Swaps the list reference before the refresh, so later getView calls index into the new list.
     */
    public void notifyDataSetChanged(List<FeedbackInfo> list) {
        mList = list;
        super.notifyDataSetChanged();
    }

    public void setSelect(int position, boolean focusFlag) {
        selectPosition = position;
        mFocusFlag = focusFlag;
        notifyDataSetChanged();
    }

    public void setSelectExt(int position, boolean focusFlag, int firstPos) {
        selectPosition = position;
        mFirstPos = firstPos;
        mFocusFlag = focusFlag;
        notifyDataSetChanged();
    }
}
