/*
 * Base for tab fragments that load lazily. setUserVisibleHint records whether the tab is in view,
 * calls loadData once rootView also exists, and otherwise calls the onVisibilityLost hook.
 * Subclasses set rootView in onCreateView and register on the EventBus, so the DownloadInfo
 * subscriber here shows an update dialog only on the visible tab.
 */
package app.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.util.AppLogger;
import app.util.AppUpdater;

import com.lanvelor.dialog.UpdateDialog;
import com.lanvelor.model.DownloadInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseLazyFragment extends Fragment{

    /**
     * Mirrors getUserVisibleHint after each setUserVisibleHint call.
     */
    protected boolean userVisible;
    protected View rootView;
    protected String title = "";
    protected AppLogger logger = AppLogger.getInstance();

    protected abstract void loadData();
    /**
     * A visible hint that arrives before rootView is set is dropped, not deferred.
     */
    protected void loadIfVisible(){
        if (userVisible && rootView != null) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            loadIfVisible();
        } else {
            userVisible = false;
            onVisibilityLost();
        }
    }

    protected void onVisibilityLost() {
    }

    /** A newer version is on offer: the tab in view asks the user whether to take it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadInfo info) {
        if (userVisible) {
            UpdateDialog dialog = new UpdateDialog(getActivity(), -1);
            // The confirmed state is read on dismissal, after the user has answered.
            dialog.setOnDismissListener(d -> AppUpdater.getInstance().onUpdateChosen(dialog.isConfirmed()));
            dialog.showUpdate(info);
        }
    }
    public void reset() {
    }
}
