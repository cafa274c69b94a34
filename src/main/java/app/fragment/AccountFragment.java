/*
 * Shows the signed-in user's account details (username, a masked password, remaining validity and
 * app version) and lets the user reveal the password, ask for a version check, or unbind the
 * account. Account data is read fresh from the application's UserInfo. When there is no user, the
 * app is sent back to MainActivity. The passwordVisible flag decides what updatePassword shows,
 * and it is cleared whenever the eye icon loses focus or the tab loses visibility. Unbinding runs
 * as UnbindTask on a single-thread executor; on success it blanks the stored credentials and posts
 * a ReLoginEvent.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppInfoUtil;
import app.util.PreferenceStore;

import com.lanvelor.activity.MainActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.AppInfo;
import com.lanvelor.model.ReLoginEvent;
import com.lanvelor.model.UserInfo;
import com.fun.tv.go.south.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NewApi")
public class AccountFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Hosting activity, captured in onCreateView; used for intents, toasts and error-message
     * lookup.
     */
    private Context context;

    /**
     * One worker thread, so queued unbind tasks run one after another.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * True from UnbindTask.onPreExecute until onPostExecute. onPreExecute runs on the main thread
     * inside executeOnExecutor, so the flag is already set when the next click is handled.
     */
    private boolean unbinding = false;
    /**
     * Read only by updatePassword; false means the fixed mask is shown.
     */
    private boolean passwordVisible = false;
    private TextView accountView;
    private TextView passwordView;
    private TextView validityView;
    private TextView versionView;
    private Button unbindButton;
    private Button checkVersionButton;
    private ImageView loadingView;
    private ImageView eyeView;

    /**
     * Always starts masked before redrawing the fields, so a reload never shows the plain
     * password.
     */
    private void reloadAccount() {
        passwordVisible = false;
        showAccountInfo();
    }

    private void bindListeners() {
        unbindButton.setOnClickListener(this);
        checkVersionButton.setOnClickListener(this);
        eyeView.setOnClickListener(this);
        eyeView.setOnFocusChangeListener(this::onEyeFocusChanged);
    }

    private void findViews() {
        accountView = rootView.findViewById(R.id.txt_accountvalue);
        passwordView = rootView.findViewById(R.id.txt_pwdvalue);
        validityView = rootView.findViewById(R.id.txt_validitydayvalue);
        versionView = rootView.findViewById(R.id.txt_appversionvalue);
        unbindButton = rootView.findViewById(R.id.btn_unbind);
        checkVersionButton = rootView.findViewById(R.id.btn_checkVersion);
        loadingView = rootView.findViewById(R.id.loading_iv);
        eyeView = rootView.findViewById(R.id.img_eye);

        // Hidden until showAccountInfo finds unbinding enabled for this user.
        unbindButton.setVisibility(View.GONE);

        loadingView.setVisibility(View.GONE);
        loadingView = rootView.findViewById(R.id.loading_iv);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Losing focus re-masks the password and resets the icon, so the plain text does not stay on
     * screen while focus is elsewhere.
     */
    private void onEyeFocusChanged(View v, boolean hasFocus) {
        if(!hasFocus){
            passwordVisible = false;
            eyeView.setImageResource(R.drawable.eye_close);
            updatePassword();
        }
    }

    /**
     * Fills every account view from the current UserInfo. With no user it starts MainActivity in a
     * new task, finishes the hosting activity and returns before touching any view.
     */
    private void showAccountInfo() {
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        if (userInfo == null) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
            return;
        }

        versionView.setText(AppInfoUtil.getVersionName());
        accountView.setText(userInfo.getUsername());
        updatePassword();
        // Values of 1000 or more show the "unlimited" string. For example, 999 shows "999"
        // followed by the days string, while 1000 shows unlimited.
        if (userInfo.getVdays() >= 1000) {

            validityView.setText(getResources().getString(R.string.unlimited));
        } else {
            validityView.setText(userInfo.getVdays() + getResources().getString(R.string.days));
        }

        // Only a value of exactly 1 shows the button; any other value hides it.
        if (userInfo.getUnbind_enable() == 1) {
            unbindButton.setVisibility(View.VISIBLE);
        } else {
            unbindButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up UserInfo again on each call rather than caching it. The mask is a fixed twelve
     * asterisks whatever the real password length.
     */
    private void updatePassword() {
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        if(passwordVisible){
            passwordView.setText(userInfo.getPwd());
        }else{
            passwordView.setText("************");
        }
    }


    /**
     * Does nothing: the content is filled in onCreateView through reloadAccount, so becoming
     * visible triggers no extra load here.
     */
    @Override
    protected void loadData() {

    }

    /**
     * Reached from setUserVisibleHint(false), which can happen before onCreateView; the null check
     * skips re-masking until the views exist.
     */
    @Override
    protected void onVisibilityLost() {
        super.onVisibilityLost();
        if(null != eyeView) {
            passwordVisible = false;
            eyeView.setImageResource(R.drawable.eye_close);
            updatePassword();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_unbind: {
                if (!unbinding) {
                    // A tap during a running unbind is ignored instead of queueing a second one.
                    new UnbindTask().executeOnExecutor(executor);
                }
                break;
            }
            case R.id.btn_checkVersion:{
                // Posts an empty AppInfo on the default bus as the version-check request; this
                // fragment has no AppInfo subscriber of its own.
                EventBus.getDefault().post(new AppInfo());
                break;
            }
            case R.id.img_eye: {
                if(passwordVisible) {
                    passwordVisible = false;
                    eyeView.setImageResource(R.drawable.eye_close);
                } else {
                    passwordVisible = true;
                    eyeView.setImageResource(R.drawable.eye_open);
                }
                // Last case, so the missing break falls through to nothing.
                updatePassword();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before inflation because the inflater and every later intent and toast use it.
        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_about, null);
        findViews();
        bindListeners();
        // Needs findViews to have run, since it writes to the found views.
        reloadAccount();
        // Like the other tabs, so that the update found by "check version" is shown here.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so no events reach a destroyed view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An unbind already queued still runs; then the executor's thread ends.
        executor.shutdown();
    }

    /**
     * Inner task with access to the fragment's fields. onPreExecute and onPostExecute run on the
     * main thread; doInBackground runs on the executor thread.
     */
    class UnbindTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            // The integer result code is judged in onPostExecute, where 0 means success.
            return MyApplication.getInstance().getVideoApi().userb_unbind();
        }

        @Override
        protected void onPostExecute(Integer retVal) {
            super.onPostExecute(retVal);
            unbinding = false;
            loadingView.setVisibility(View.INVISIBLE);
            // The loading view's background must be an AnimationDrawable, or this cast fails.
            AnimationDrawable frameAnimation = (AnimationDrawable) loadingView.getBackground();
            frameAnimation.stop();

            // A nonzero code is mapped to a localized message and shown as a long toast. Zero
            // clears the saved login and asks for re-login.
            if (retVal != 0) {
                String message = ErrorMessages.getErrorMessage(context, retVal);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else {
                // Both keys are overwritten with empty strings rather than removed.
                new PreferenceStore(getContext()).putString("user_account", "");
                new PreferenceStore(getContext()).putString("user_pwd", "");
                EventBus.getDefault().post(new ReLoginEvent());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            unbinding = true;
            loadingView.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnimation = (AnimationDrawable) loadingView.getBackground();
            frameAnimation.start();
        }
    }
}
