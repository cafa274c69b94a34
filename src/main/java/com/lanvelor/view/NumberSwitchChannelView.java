/*
 * Shows a channel number and name as an overlay. showChannel makes it visible and fills both
 * texts, and clearChannel hides it and empties them. getOrderStr reads back whatever number text
 * is currently shown.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fun.tv.go.south.R;

public class NumberSwitchChannelView extends LinearLayout{
    private TextView orderText;
    private TextView nameText;

    public NumberSwitchChannelView(Context context) {
        super(context);
        initView(context);
    }
    public NumberSwitchChannelView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.number_switch_channel_view, this);
        orderText = view.findViewById(R.id.tv_switchChannelOrder);
        nameText = view.findViewById(R.id.tv_switchChannelName);
    }

    public void clearChannel(){
        setVisibility(INVISIBLE);
        orderText.setText("");
        nameText.setText("");
    }

    public void showChannel(String order, String name){
        setVisibility(VISIBLE);
        orderText.setText(order);
        nameText.setText(name);
    }

    /**
     * After clearChannel this returns "", because the text was emptied.
     */
    public String getOrderStr(){
        return orderText.getText().toString();
    }
}
