/*
 * Shows a single-choice dialog of six options loaded from string resources and, when the confirm
 * button is pressed, posts the chosen option on the default EventBus. onCreateDialog first fills
 * the title and items through loadChoices, then builds an AlertDialog. The list listener records
 * each tap in selectedIndex, and the confirm button later reads that field.
 */
package com.velnero.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import app.player.ui.dialog.event.ChoiceSelectedEvent;

import com.dravano.player.PlayerStrings;
import com.dravano.player.PlayerStyles;

import org.greenrobot.eventbus.EventBus;

public class SingleChoiceDialogFragment extends DialogFragment {

	/**
	 * Zero-based index of the last tapped item; it starts at 0, which matches the preselected
	 * first item, so confirming without tapping posts 1.
	 */
	private int selectedIndex;
	private String dialogTitle;
	private String[] choiceItems;

	private DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			selectedIndex = which;
		}
	};

	// Posts the chosen option as a 1-based number
	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Example: tapping the sixth item stores 5, so the event carries 6.
			EventBus.getDefault().post(new ChoiceSelectedEvent(selectedIndex + 1));
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Must run before the builder reads dialogTitle and choiceItems, which stay null until
		// this call.
		loadChoices();
		String positiveText = getResources().getString(PlayerStrings.dialogConfirm);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),PlayerStyles.alertDialogTheme);
		builder.setTitle(dialogTitle).setSingleChoiceItems(choiceItems, 0, itemClickListener)
				.setPositiveButton(positiveText, confirmListener);

		return builder.create();
	}

	private void loadChoices() {

		String title = getResources().getString(PlayerStrings.choiceDialogTitle);
		String[] items = new String[6];
		items[0] = getResources().getString(PlayerStrings.choiceOption1);
		items[1] = getResources().getString(PlayerStrings.choiceOption2);
		items[2] = getResources().getString(PlayerStrings.choiceOption3);
		items[3] = getResources().getString(PlayerStrings.choiceOption4);
		items[4] = getResources().getString(PlayerStrings.choiceOption5);
		items[5] = getResources().getString(PlayerStrings.choiceOption6);

		dialogTitle = title;
		choiceItems = items;
	}
}
