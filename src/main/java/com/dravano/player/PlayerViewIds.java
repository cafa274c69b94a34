package com.dravano.player;

import com.fun.tv.go.south.R;

/**
 * The view ids of the player module's layouts (see {@link PlayerResources}).
 */
public class PlayerViewIds {
    public static final int confirmMessage = R.id.tv_info;
    public static final int confirmOk = R.id.btn_sure;
    public static final int confirmCancel = R.id.btn_cancel;
    public static final int feedback_title = R.id.feedback_title;
    public static final int feedback_grid = R.id.feedback_grid;
    public static final int feedback_name = R.id.feedback_name;
    public static final int feedback_bg = R.id.feedback_bg;
}
