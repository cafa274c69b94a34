/*
 * Base Dialog that keeps the creating Context and a request id, which default to -1 and an empty
 * message, for subclasses to read.
 */
package com.velnero.play;

import android.app.Dialog;
import android.content.Context;

import com.dravano.player.PlayerStyles;

public class BaseDialog extends Dialog {
  protected Context context;
  protected int requestId = -1;
  protected String showMsg = "";

	protected BaseDialog(Context context, int requestId)
	{
		// Delegates with the shared base dialog style.
		this(context, PlayerStyles.baseDialogStyle, requestId);
		this.context = context;
    this.requestId = requestId;
	}

  public int getRequestId() {
    return requestId;
  }

  protected BaseDialog(Context context, int style, int requestId) {
		super(context, style);
    this.context = context;
    this.requestId = requestId;
	}
}
