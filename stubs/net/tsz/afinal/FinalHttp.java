/*
 * Stand-in for afinal (net.tsz.afinal): FinalHttp, asynchronous HTTP over HttpURLConnection.
 * Only the members the app calls; written from the call sites, not from the library.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Each call runs on its own background thread; onStart, onSuccess (with the body as a String)
 * and onFailure are posted to the main looper. A failed attempt (no reply or a non-2xx status) is
 * repeated up to the retry count.
 */
public class FinalHttp {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int timeout = 10 * 1000;
    private int retryCount;

    /** Connect and read timeout in milliseconds. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    public <T> void get(String url, AjaxCallBack<T> callBack) {
        send("GET", url, null, callBack);
    }

    public <T> void post(String url, AjaxCallBack<T> callBack) {
        send("POST", url, null, callBack);
    }

    public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        send("POST", url, params == null ? null : params.getParamString(), callBack);
    }

    private <T> void send(String method, String url, String form, AjaxCallBack<T> callBack) {
        MAIN.post(callBack::onStart);
        // Each call starts a new thread of its own here, whereas afinal runs its requests on a
        // shared thread pool.
        new Thread(() -> {
            for (int attempt = 0; ; attempt++) {
                int status = 0;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setRequestMethod(method);
                        connection.setConnectTimeout(timeout);
                        connection.setReadTimeout(timeout);
                        if (method.equals("POST")) {
                            byte[] body = (form == null ? "" : form).getBytes(StandardCharsets.UTF_8);
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded; charset=UTF-8");
                            try (OutputStream out = connection.getOutputStream()) {
                                out.write(body);
                            }
                        }
                        status = connection.getResponseCode();
                        if (status < 200 || status >= 300) {
                            throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
                        }
                        String text;
                        try (InputStream in = connection.getInputStream()) {
                            text = readString(in);
                        }
                        @SuppressWarnings("unchecked")
                        T result = (T) text;
                        MAIN.post(() -> callBack.onSuccess(result));
                        return;
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException | RuntimeException e) {
                    if (attempt >= retryCount) {
                        int errorNo = status;
                        MAIN.post(() -> callBack.onFailure(e, errorNo, e.getMessage()));
                        return;
                    }
                }
            }
        }, "FinalHttp").start();
    }

    private static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
