package com.lanvelor.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import app.util.AppLogger;

import com.lanvelor.dialog.LoadingDialog;
import com.lanvelor.dialog.LoginErrorDialog;
import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.model.StateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's activities. Every activity is registered on EventBus from onCreate to
 * onDestroy, so the @Subscribe methods of the subclasses receive their events; EventBus refuses a
 * class without any, which the handlers here also rule out. These handlers take what screens post
 * for the user and no screen takes itself: error codes, the account watchdog's StateEvent and
 * FinishEvent.
 */
public class BaseActivity extends FragmentActivity {

    protected Context context = this;
    protected AppLogger logger = AppLogger.getInstance();
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        hideLoading();
        super.onDestroy();
    }

    /**
     * Public because fragments call it through their host activity.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showMessage(null);
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A server or network error code posted as a bare Integer. Every living activity receives it,
     * so only the one in front shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer retCode) {
        if (isInFront()) {
            Toast.makeText(this, ErrorMessages.getErrorMessage(this, retCode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The account watchdog's verdict, shown once, by the activity in front.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StateEvent stateEvent) {
        if (isInFront()) {
            new LoginErrorDialog(this, -1, stateEvent).showError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent event) {
        finish();
    }

    private boolean isInFront() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }
}
