package com.dravano.player;

import com.fun.tv.go.south.R;

/**
 * The dialog themes of the player module: the app's own dialog and alert themes.
 */
public class PlayerStyles {
    public static final int baseDialogStyle = R.style.Dialog;
    public static final int select_dialog = R.style.Dialog;
    public static final int alertDialogTheme = R.style.AlertDialog;
}
