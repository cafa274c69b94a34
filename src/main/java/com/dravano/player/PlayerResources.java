package com.dravano.player;

import com.fun.tv.go.south.R;

/**
 * The layouts of the player module (com.velnero.play), under the names its classes use. The
 * confirm dialog shares the app's {@code dialog_confirm}.
 */
public class PlayerResources {
    public static final int confirmDialog = R.layout.dialog_confirm;
    public static final int dialog_feedback_select = R.layout.dialog_feedback_select;
    public static final int item_feedback = R.layout.item_feedback;
}
