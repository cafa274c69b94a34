/*
 * A chooser screen that opens the live TV or the video-on-demand home and finishes itself; the
 * about button does nothing. Back opens an exit dialog. Only a confirmed exit signs off analytics,
 * logs out, stops the TV service, posts FinishEvent and ends the process.
 */
package com.lanvelor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.ExitDialog;
import com.lanvelor.model.FinishEvent;
import com.fun.tv.go.south.R;
import com.tvbus.engine.TVService;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class SelectComboActivity extends BaseActivity implements View.OnClickListener {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_combo);
		findViewById(R.id.iv_live).setOnClickListener(this);
		findViewById(R.id.iv_vod).setOnClickListener(this);
		findViewById(R.id.iv_aboutApp).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		ExitDialog exitDialog = new ExitDialog(this);
		exitDialog.setOnDismissListener((DialogInterface dialog) -> onExitDialogDismiss(exitDialog, dialog));
		exitDialog.show();
	}
	/**
	 * Runs on every dismissal; cancelling the dialog leaves the screen open.
	 */
	private void onExitDialogDismiss(ExitDialog exitDialog,DialogInterface dialog){
		if (exitDialog.isExitConfirmed()) {
			MobclickAgent.onProfileSignOff();
			MyApplication.getInstance().getVideoApi().logout();
			stopService(new Intent(this, TVService.class));
			EventBus.getDefault().post(new FinishEvent());
			Process.killProcess(Process.myPid());
			System.exit(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_aboutApp:
			break;
		case R.id.iv_live:
			// NEW_TASK and finish() mean Back from the chosen home screen does not return here.
			startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
			break;
		case R.id.iv_vod:
			startActivity(new Intent(this, VodHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
			break;
		default:
			break;
		}
	}




}
