/*
 * Routes item clicks on the rows of a leanback list to a listener kept on the presenter rather
 * than on each row. Because rows take it only as they attach, setListener has to run before rows
 * appear; rows already attached keep the listener they got.
 */
package com.lanvelor.adapter;

import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

/**
 * Holds one listener that onRowViewAttachedToWindow attaches to each view holder and
 * onRowViewDetachedFromWindow detaches, only while a listener is set.
 */
public class SelectableRowPresenter extends ListRowPresenter {
    private BaseOnItemViewClickedListener listener;

    public BaseOnItemViewClickedListener getListener() {
        return listener;
    }

    public void setListener(BaseOnItemViewClickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onRowViewAttachedToWindow(RowPresenter.ViewHolder vh) {
        super.onRowViewAttachedToWindow(vh);

        // Calling super first lets ListRowPresenter finish its own attach work before the listener
        // is set.
        if(getListener() != null){
            vh.setOnItemViewClickedListener(this.getListener());
        }
    }

    @Override
    protected void onRowViewDetachedFromWindow(RowPresenter.ViewHolder vh) {
        super.onRowViewDetachedFromWindow(vh);

        if(getListener() != null){
            vh.setOnItemViewClickedListener(null);
        }
    }
}
