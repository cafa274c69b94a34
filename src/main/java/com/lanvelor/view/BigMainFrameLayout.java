/*
 * Shows one drama card: a rounded background image loaded through Glide with a title over it,
 * inflated from view_big_main_framelayout into this FrameLayout. setDramaInfo fills both views and
 * keeps the DramaInfo for getDramaInfo, while the other setters change the image or title
 * directly.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.GlideImageUtil;

import com.lanvelor.model.DramaInfo;
import com.fun.tv.go.south.R;

/**
 * The setters need the views bound in onFinishInflate, which runs when this view is inflated from
 * XML; the one-argument constructor, for a card made in code, runs it itself.
 */
public class BigMainFrameLayout extends FrameLayout {

    private DramaInfo dramaInfo;
    private TextView titleView;
    private EasyRoundImageView bigBgImage;


    public BigMainFrameLayout(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public BigMainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.view_big_main_framelayout, this, true);
    }

    public DramaInfo getDramaInfo(){
        return dramaInfo;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bigBgImage = findViewById(R.id.big_bg_iv);
        ImageView flagImage = findViewById(R.id.flag_iv);
        titleView = findViewById(R.id.name_tv);
    }



    public void setDramaInfo(DramaInfo dramaInfo) {

        // A null drama is ignored, which leaves the previous drama and view contents in place.
        if (dramaInfo != null) {
            this.dramaInfo = dramaInfo;
            titleView.setText(dramaInfo.getDname());
            GlideImageUtil.loadImage(getContext(), bigBgImage, dramaInfo.getImage(), R.drawable.default_main_big_bg);
        }
    }



    public void setImageResource(int resourceId) {
        bigBgImage.setImageResource(resourceId);
    }

    public void setImageUrl(String url) {
        // Passes the small default drawable, where setDramaInfo passes the big one.
        GlideImageUtil.loadImage(getContext(), bigBgImage, url, R.drawable.default_main_small_bg);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }
    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }
    public void setTitleTextSize(float size) {
        titleView.setTextSize(size);
    }
}
