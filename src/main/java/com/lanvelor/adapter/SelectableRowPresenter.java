package com.lanvelor.adapter;

import androidx.leanback.widget.c_2;
import androidx.leanback.widget.d1;
import androidx.leanback.widget.j0;

/**
 * Holds one listener that w attaches to each view holder and x detaches, only while a listener is
 * set.
 */
public class SelectableRowPresenter extends j0 {
    private c_2 listener;

    public c_2 getListener() {
        return listener;
    }

    public void setListener(c_2 listener) {
        this.listener = listener;
    }

    @Override
    protected void w(d1.b_2 vh) {
        super.w(vh);

        if(getListener() != null){
            vh.k(this.getListener());
        }
    }

    @Override
    protected void x(d1.b_2 vh) {
        super.x(vh);

        if(getListener() != null){
            vh.k(null);
        }
    }
}
