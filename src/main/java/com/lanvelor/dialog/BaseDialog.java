/*
 * Base class for the app's dialogs that keeps the Context and a width passed in by each subclass;
 * the two-argument constructor applies the R.style.Dialog theme before delegating.
 */
package com.lanvelor.dialog;

import android.app.Dialog;
import android.content.Context;

import com.fun.tv.go.south.R;

public class BaseDialog extends Dialog {

    /**
     * Defaults to -1; every subclass here passes -1 except PasswordDialog and UpdateDialog, which
     * pass their caller's width.
     */
    protected int width = -1;

    protected Context context;

    protected BaseDialog(Context context, int width) {
        this(context, R.style.Dialog, width);

        this.context = context;

        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    protected BaseDialog(Context context, int theme, int width) {
        super(context, theme);

        this.context = context;
        this.width = width;
    }
}
