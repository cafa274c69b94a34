/*
 * Shows a poster loaded by Glide as a bitmap, sized to the full screen height and 60% of the
 * screen width, and sizes a background view to the same height and half the poster's width. Each
 * loadImage call records its URL before starting the request, and the result callback compares
 * against that record, so only the most recent request changes the views. Views are resized only
 * when a bitmap arrives; until then they keep their earlier size and content.
 */
package com.lanvelor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.AppInfoUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fun.tv.go.south.R;

public class VodBackgroundImageView extends RelativeLayout {
    private ImageView posterView;
    private ImageView backgroundView;
    /** The last poster asked for; a poster asked for before it that comes later is dropped. */
    private String lastUrl;

    public VodBackgroundImageView(Context context) {
        super(context);
        initViews();
    }

    public VodBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vod_bg_view, this);
        posterView = view.findViewById(R.id.iv_vod);
        backgroundView = view.findViewById(R.id.iv_bg);
    }

    public void loadImage(String url) {

        lastUrl = url;
        // ALL keeps both the original data and the decoded result on disk, so showing the same
        // poster again can skip the network.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

        RequestBuilder<Bitmap> builder = Glide.with(getContext()).asBitmap();
        builder.load(url);
        builder.apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The comparison is by string content, so two requests for the same url
                        // both pass and the later arrival wins.
                        if (!TextUtils.equals(url, lastUrl)) {
                            return;
                        }
                        int height = AppInfoUtil.getScreenHeight(VodBackgroundImageView.this.getContext());
                        // A 1920 x 1080 screen gives a poster of 1152 x 1080 and a background of
                        // 576 x 1080.
                        int width = (int) (AppInfoUtil.getScreenWidth(VodBackgroundImageView.this.getContext()) * 0.6);

                        if (posterView != null) {
                            ViewGroup.LayoutParams params = posterView.getLayoutParams();
                            params.height = height;
                            params.width = width;
                            posterView.setLayoutParams(params);
                            posterView.setImageBitmap(resource);
                        }

                        // The background only gets a new size; the bitmap is never set on it.
                        ViewGroup.LayoutParams backgroundLayoutParams = backgroundView.getLayoutParams();
                        backgroundLayoutParams.height = height;
                        backgroundLayoutParams.width = width / 2;
                        backgroundView.setLayoutParams(backgroundLayoutParams);
                    }
                });

    }

}
