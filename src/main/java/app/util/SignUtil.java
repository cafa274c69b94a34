package app.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the parameters of an update request.
 */
public class SignUtil {

    private static final SignUtil instance = new SignUtil();

    private SignUtil() {
    }

    public static SignUtil getInstance() {
        return instance;
    }

    /**
     * The parameters plus {@code time} (epoch seconds), sorted by name as {@code k=v&...}, followed
     * by {@code &sign=} and the MD5 of what precedes it, e.g. {@code time=1700000000&sign=<md5>}.
     */
    public String sign(HashMap<String, String> params) {
        Map<String, String> sorted = new TreeMap<>(params);
        sorted.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text + "&sign=" + Md5Util.md5(text.toString());
    }
}
