/*
 * Wraps a loading layout in a dialog whose message can be set as it is shown; a null or empty
 * message keeps whatever text the view already shows.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.fun.tv.go.south.R;

public class LoadingDialog extends BaseDialog {

    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, -1);
        setContentView(R.layout.loading_view);
        messageView = findViewById(R.id.tv_msg);
    }

    public void showMessage(String message){
        this.show();
        if (!TextUtils.isEmpty(message)){
            messageView.setText(message);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
