/*
 * Stand-in for afinal (net.tsz.afinal): the FinalHttp callback. Written from the call sites.
 */
package net.tsz.afinal.http;

/** Called on the main thread; overrides may call super. */
public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status of a non-2xx reply, 0 when no reply came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
