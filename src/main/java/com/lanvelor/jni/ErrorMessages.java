package com.lanvelor.jni;

import android.content.Context;
import android.text.TextUtils;

import com.data.util.AssetProperties;
import com.fun.tv.go.south.R;

/**
 * The backend addresses and the texts of the result codes.
 * <p>
 * {@link #domainNames} and {@link #ipAddresses} come from the shipped setting
 * ({@code assets/global.properties}, keys {@code domain_names} and {@code ip_addresses}, each a
 * comma-separated list). Start-up writes the address it tries into {@link #currentAddress};
 * {@link VideoApi} talks to that address and, after a good login, copies it into
 * {@link #serverAddress}.
 */
public final class ErrorMessages {

    public static String[] domainNames = readList("domain_names");
    public static String[] ipAddresses = readList("ip_addresses");

    /** The host name or IP that start-up is trying; every {@link VideoApi} call goes there. */
    public static String currentAddress;

    /** The address of the last good login; empty until then. */
    public static String serverAddress;

    private ErrorMessages() {
    }

    private static String[] readList(String key) {
        String value = AssetProperties.getValue(key);
        return TextUtils.isEmpty(value) ? new String[0] : value.split("\\s*,\\s*");
    }

    /**
     * The text for a result code: the server's ret_code values, 101 (no address reachable),
     * 107 (Wi-Fi off), 302 (network error) and 303 (no data). Other codes show their number.
     */
    public static String getErrorMessage(Context context, int code) {
        int res;
        switch (code) {
            case 10:
                res = R.string.error_no_account;
                break;
            case 101:
                res = R.string.error_server_unreachable;
                break;
            case 105:
                res = R.string.error_wrong_password;
                break;
            case 106:
                res = R.string.error_unknown_account;
                break;
            case 107:
                res = R.string.error_wifi_off;
                break;
            case 202:
                res = R.string.error_subscription_expired;
                break;
            case 204:
                res = R.string.error_not_logged_in;
                break;
            case 208:
                res = R.string.error_unbind_not_allowed;
                break;
            case 300:
                res = R.string.error_not_found;
                break;
            case 302:
                res = R.string.error_network;
                break;
            case 303:
                res = R.string.error_no_data;
                break;
            default:
                return context.getString(R.string.error_code, code);
        }
        return context.getString(res);
    }
}
