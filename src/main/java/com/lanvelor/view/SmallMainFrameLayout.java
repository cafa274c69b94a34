/*
 * A tile that inflates its own layout into itself and shows a poster image with a title below,
 * filled either from a DramaInfo or through the separate image and text setters. The two child
 * views are looked up in onFinishInflate, and every setter writes to them directly, so that lookup
 * must have run before any setter is called.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.GlideImageUtil;

import com.lanvelor.model.DramaInfo;
import com.fun.tv.go.south.R;

public class SmallMainFrameLayout extends FrameLayout {
    private EasyRoundImageView bigBgImage;
    private TextView titleText;

    private DramaInfo dramaInfo;

    public DramaInfo getDramaInfo() {
        return dramaInfo;
    }

    public SmallMainFrameLayout(Context context) {
        this(context, null);
        // Made in code, not from XML, so onFinishInflate would not run: it finds the children here.
        onFinishInflate();
    }

    public SmallMainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the layout's views become children of this FrameLayout, which is
        // where findViewById in onFinishInflate searches for them.
        LayoutInflater.from(context).inflate(R.layout.view_small_main_framelayout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        try {
            bigBgImage = findViewById(R.id.big_bg_iv);
            titleText = findViewById(R.id.name_tv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDramaInfo(DramaInfo dramaInfo) {
        // A null DramaInfo is ignored: the previous title and image stay on screen and
        // getDramaInfo keeps returning the previous item.
        if (dramaInfo == null) {
            return;
        }
        this.dramaInfo = dramaInfo;

        titleText.setText(dramaInfo.getDname());
        // The DramaInfo path falls back to the big default background while the image loads or on
        // failure, whereas setImageUrl falls back to the small one.
        GlideImageUtil.loadImage(getContext(), bigBgImage, dramaInfo.getImage(),R.drawable.default_main_big_bg);

    }

    public void setImageResource(int resId) {
        bigBgImage.setImageResource(resId);
    }

    public void setImageUrl(String url) {
        GlideImageUtil.loadImage(getContext(), bigBgImage, url,R.drawable.default_main_small_bg);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setTitleTextSize(float sp) {
        titleText.setTextSize(sp);
    }
}
