/*
 * Two-button confirmation dialog put together through the nested Builder. Callers set the message
 * and each button's text and listener, then call create(), which inflates the confirm layout,
 * fills in the views and wires each listener to the new dialog. A button keeps its layout text
 * when no text is given, and gets no click handler from this code when no listener is given.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fun.tv.go.south.R;

public class ConfirmDialog extends BaseDialog {

    /**
     * Sets the Dialog style and a width of -1 directly through BaseDialog's three-argument
     * constructor.
     */
    protected ConfirmDialog(Context context) {
        super(context, R.style.Dialog, -1);
    }

    public static class Builder {

        private Context context;
        private String message;
        private TextView messageView;
        private String cancelText;
        private Button cancelButton;
        private String sureText;
        private Button sureButton;
        private android.content.DialogInterface.OnClickListener cancelListener;
        private android.content.DialogInterface.OnClickListener sureListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call builds a fresh dialog from the values set so far; the view fields are
         * overwritten every time, so they point at the views of the last dialog built.
         */
        public ConfirmDialog create() {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setContentView(R.layout.dialog_confirm);

            messageView = dialog.findViewById(R.id.tv_info);
            // A message that was never set is null, which leaves the text view empty.
            messageView.setText(message);

            sureButton = dialog.findViewById(R.id.btn_sure);
            if (!TextUtils.isEmpty(sureText)) {
                sureButton.setText(sureText);
            }
            if (sureListener != null) {
                // A click only reports the choice to the caller's listener; nothing here dismisses
                // the dialog, so the listener has to do that when needed.
                sureButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 1 marks the sure button
                        sureListener.onClick(dialog, 1);
                    }
                });
            }

            cancelButton = dialog.findViewById(R.id.btn_cancel);
            if (!TextUtils.isEmpty(cancelText)) {
                cancelButton.setText(cancelText);
            }
            if (cancelListener != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 2 marks the cancel button
                        cancelListener.onClick(dialog, 2);
                    }
                });
            }

            return dialog;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String text, android.content.DialogInterface.OnClickListener listener) {
            cancelText = text;
            cancelListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, android.content.DialogInterface.OnClickListener listener) {
            sureText = text;
            sureListener = listener;
            return this;
        }
    }
}
