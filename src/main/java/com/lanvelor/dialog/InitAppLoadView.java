/*
 * Loading panel that inflates init_app_load_view into itself, appends a fixed build string to its
 * version label once when it is constructed, and lets callers make it visible with a status
 * message.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fun.tv.go.south.R;

public class InitAppLoadView extends LinearLayout {
    private TextView messageView;
    private TextView versionView;

    public InitAppLoadView(Context context) {
        super(context);
        this.initViews();
    }

    public InitAppLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.init_app_load_view, this);
        messageView = view.findViewById(R.id.tv_msg);
        versionView = view.findViewById(R.id.tv_version);
        // Appends rather than sets, so this string follows any text the layout already gives the
        // label.
        versionView.append("202403071800");
    }

    public void showMessage(String msg) {
        // Makes the panel visible on every call; nothing in this class hides it again.
        this.setVisibility(VISIBLE);
        messageView.setText(msg);
    }
}
