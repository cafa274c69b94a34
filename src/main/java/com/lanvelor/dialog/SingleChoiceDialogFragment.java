/*
 * Offers six feedback options in a single-choice alert and, when the confirm button is pressed,
 * posts a FeedbackEvent carrying the chosen option numbered from 1. Tapping an item only records
 * its index; nothing is posted until confirm.
 */
package com.lanvelor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanvelor.model.FeedbackEvent;
import com.fun.tv.go.south.R;

import org.greenrobot.eventbus.EventBus;

public class SingleChoiceDialogFragment extends DialogFragment {

    private String title;
    private String[] items;
    private int selectedIndex = 0;

    /**
     * Must run before the builder uses title and items; onCreateDialog calls it first, once
     * resources are available.
     */
    private void loadStrings() {
        this.title = getResources().getString(R.string.set5);
        this.items = new String[]{
                getResources().getString(R.string.set6),
                getResources().getString(R.string.set7),
                getResources().getString(R.string.set8),
                getResources().getString(R.string.set9),
                getResources().getString(R.string.set10),
                getResources().getString(R.string.set11)
        };
    }

    private DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            selectedIndex = which;
        }
    };

    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // The zero-based index becomes 1 to 6, so confirming with the third option checked
            // posts 3. Because the first item starts checked and selectedIndex starts at 0,
            // confirming without touching the list posts 1.
            FeedbackEvent optionEvent = new FeedbackEvent(selectedIndex + 1);
            EventBus.getDefault().post(optionEvent);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        loadStrings();
        String confirmText = getResources().getString(R.string.sure);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        alertBuilder
                .setTitle(title)
                .setSingleChoiceItems(items, 0, itemClickListener)
                .setPositiveButton(confirmText, confirmListener);
        return alertBuilder.create();
    }

}
