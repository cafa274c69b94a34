/*
 * Shows a speed string next to an icon, and on the first setNetSpeed call starts an endless
 * 4-second linear spin of that icon. The animator is created once and reused across calls.
 * stopRotation cancels it and drops it, so the next setNetSpeed builds and starts a fresh one from
 * 0 degrees.
 */
package com.lanvelor.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fun.tv.go.south.R;

public class NetSpeedView extends RelativeLayout{
    private ImageView iconView;
    private TextView speedText;
    private ObjectAnimator rotateAnimator;

    public NetSpeedView(Context context) {
        super(context);
        initView(context);
    }
    public NetSpeedView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.net_speed_view, this);

        iconView = view.findViewById(R.id.iv_netSpeedIcon);
        speedText = view.findViewById(R.id.tv_netSpeed);
    }

    /**
     * Only a running animator is cancelled and cleared; one that exists but is not running is
     * kept, and setNetSpeed will not restart it.
     */
    public void stopRotation(){
        if(rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    public void setNetSpeed(String speedStr) {
        speedText.setText(speedStr);

        // 开始旋转
        if(rotateAnimator == null) {
            //第二个参数是实现的动画的下标值，指定对哪个属性实现动画(这里说明就是实现view的rotation属性的动画)
            rotateAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0f, 360f);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            // -1为无限执行
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            //这里餐设置图片执行一遍的动画时长
            rotateAnimator.setDuration(4 * 1000);
            rotateAnimator.start();
        }

    }
}
