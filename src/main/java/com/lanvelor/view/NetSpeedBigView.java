/*
 * Inflates a layout with one text view and replaces its text with a speed string from the caller;
 * unlike NetSpeedView, it has no icon animation.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fun.tv.go.south.R;

public class NetSpeedBigView extends RelativeLayout{
    private TextView speedText;

    public NetSpeedBigView(Context context) {
        super(context);
        initView(context);
    }
    public NetSpeedBigView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.net_speed_big_view, this);

        speedText = view.findViewById(R.id.tv_netSpeed);
    }

    /**
     * The string is shown as given; no formatting or units are added here.
     */
    public void setNetSpeed(String speedStr) {
        speedText.setText(speedStr);
    }
}
