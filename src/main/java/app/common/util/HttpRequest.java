package app.common.util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Posts a form and hands the answer to a {@link ResponseCallback}.
 */
public class HttpRequest {

    /** Gets the answer; both methods do nothing unless overridden. */
    public interface ResponseCallback {
        default void onSuccess(String response) {
        }

        default void onFailure(String message) {
        }
    }

    public void post(String url, AjaxParams params, ResponseCallback callback) {
        new FinalHttp().post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                callback.onFailure(strMsg);
            }
        });
    }
}
