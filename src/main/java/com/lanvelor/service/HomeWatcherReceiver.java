/*
 * Listens for the system-dialog-close broadcast and ends the app when its reason extra is
 * "homekey" or "lock". It logs out of the video API, waits 500 ms, posts a FinishEvent for
 * EventBus subscribers, then kills its own process. Other reasons are only logged.
 */
package com.lanvelor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppLogger;

import com.lanvelor.application.MyApplication;
import com.lanvelor.model.FinishEvent;

import org.greenrobot.eventbus.EventBus;

public class HomeWatcherReceiver extends BroadcastReceiver {
	
	AppLogger log = AppLogger.getInstance();

	/**
	 * Order matters here: the FinishEvent must be posted before killProcess, since nothing in this
	 * process runs after it.
	 */
	private void exitApp() {
		MyApplication.getInstance().getVideoApi().logout();
		
		try {
			// The pause gives the logout call 500 ms before the process ends; an interrupt only
			// cuts it short.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		EventBus.getDefault().post(new FinishEvent());
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		log.info("HomeWatcherReceiver-----------------   onReceive: action: " + action);
		
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra("reason");
			log.info("HomeWatcherReceiver-----------------   reason: " + reason);
			if ("homekey".equals(reason)) {
				log.info("HomeWatcherReceiver-----------------   homekey");
				exitApp();
			} else if ("recentapps".equals(reason)) {
				log.info("HomeWatcherReceiver-----------------   long press home key or activity switch");
			} else if ("lock".equals(reason)) {
				log.info("HomeWatcherReceiver-----------------   lock");
				exitApp();
			} else if ("assist".equals(reason)) {
				log.info("HomeWatcherReceiver-----------------   assist");
			}
		}
	}

}
