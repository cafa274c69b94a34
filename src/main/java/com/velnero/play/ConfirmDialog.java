/*
 * Builds a two-button confirmation dialog from a layout resource. Callers set the message, button
 * labels and listeners on the Builder, in any order, then call create. create sets the layout as
 * the content of a new ConfirmDialog, fills the message view and wires each button. Button clicks
 * reach the stored DialogInterface listeners together with the dialog and a fixed code: 1 for the
 * confirm button and 2 for cancel.
 */
package com.velnero.play;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravano.player.PlayerViewIds;
import com.dravano.player.PlayerResources;
import com.dravano.player.PlayerStyles;

public class ConfirmDialog extends BaseDialog {

  protected ConfirmDialog(Context context) {
    // The request id is always -1, so getRequestId on these dialogs returns -1.
    super(context, PlayerStyles.baseDialogStyle, -1);
  }

  public static class Builder {
    private Context context;
    private String message;
    /**
     * This view and both button fields are reassigned on every create call.
     */
    private TextView messageText;

    private String positiveButtonText;
    private String negativeButtonText;
    private Button okButton;
    private Button cancelButton;

    private DialogInterface.OnClickListener positiveButtonClickListener;
    private DialogInterface.OnClickListener negativeButtonClickListener;

    public Builder(Context context) {
      this.context = context;
    }

    /**
     * Set the Dialog message from String
     */
    public Builder setMessage(String message) {
      this.message = message;
      return this;
    }

    /**
     * Set the Dialog message from resource
     */
    public Builder setMessage(int message) {
      // getText returns a CharSequence, and the cast to String only succeeds when the resource
      // text carries no styling.
      this.message = (String) context.getText(message);
      return this;
    }

    /**
     * Set the negative button resource and it's listener
     */
    public Builder setNegativeButton(int negativeButtonText,
        DialogInterface.OnClickListener listener) {
      // Uses the same String cast as setMessage(int), so styled resource text cannot be used here.
      this.negativeButtonText = (String) context.getText(negativeButtonText);
      this.negativeButtonClickListener = listener;
      return this;
    }

    /**
     * Set the positive button resource and it's listener
     */
    public Builder setPositiveButton(int positiveButtonText,
        DialogInterface.OnClickListener listener) {
      this.positiveButtonText = (String) context.getText(positiveButtonText);
      this.positiveButtonClickListener = listener;
      return this;
    }

    /**
     * Set the negative button text and it's listener
     */
    public Builder setNegativeButton(String negativeButtonText,
        DialogInterface.OnClickListener listener) {
      this.negativeButtonText = negativeButtonText;
      this.negativeButtonClickListener = listener;
      return this;
    }

    /**
     * Set the positive button text and it's listener
     */
    public Builder setPositiveButton(String positiveButtonText,
        DialogInterface.OnClickListener listener) {
      this.positiveButtonText = positiveButtonText;
      this.positiveButtonClickListener = listener;
      return this;
    }

    /**
     * Create the custom dialog
     */
    public ConfirmDialog create() {
      // instantiate the dialog with the custom Theme
      final ConfirmDialog dialog = new ConfirmDialog(context);
      // The content view must be set before the findViewById lookups below, or they find nothing.
      dialog.setContentView(PlayerResources.confirmDialog);

      // set the message
      messageText = (TextView) dialog.findViewById(PlayerViewIds.confirmMessage);
      messageText.setText(message);
      // set the confirm button
      okButton = (Button) dialog.findViewById(PlayerViewIds.confirmOk);
      // A null or empty label keeps the button text defined in the layout.
      if (!TextUtils.isEmpty(positiveButtonText)) {
        okButton.setText(positiveButtonText);
      }
      // Without a listener no click handler is set here for this button.
      if (positiveButtonClickListener != null) {
        okButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            // The dialog is not dismissed here; the listener receives it and can dismiss it
            // itself.
            positiveButtonClickListener.onClick(dialog, 1);
          }
        });
      }
      // set the cancel button
      cancelButton = (Button) dialog.findViewById(PlayerViewIds.confirmCancel);
      if (!TextUtils.isEmpty(negativeButtonText)) {
        cancelButton.setText(negativeButtonText);
      }
      if (negativeButtonClickListener != null) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            // Code 2 lets a shared listener tell cancel apart from confirm, which passes 1.
            negativeButtonClickListener.onClick(dialog, 2);
          }
        });
      }
      return dialog;
    }
  }
}
