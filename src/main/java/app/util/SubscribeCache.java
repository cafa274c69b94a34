package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvelor.model.SubscribeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Programme reminders, kept across restarts. A reminder's key is the channel's name, "_" and its
 * start ({@code "yyyyMMdd HH:mm"}).
 */
public class SubscribeCache {

    public static List<SubscribeInfo> subscribeList = new ArrayList<>();

    /** The reminders by key. */
    public static Map<String, SubscribeInfo> subscribeMap = new HashMap<>();

    private static final String KEY = "subscribe_list";

    /** Restores the reminders saved before. */
    public static synchronized void loadSubscribes() {
        List<SubscribeInfo> saved = new Gson().fromJson(preferences().getString(KEY, null),
                new TypeToken<List<SubscribeInfo>>() {}.getType());
        subscribeList.clear();
        subscribeMap.clear();
        if (saved != null) {
            for (SubscribeInfo info : saved) {
                subscribeList.add(info);
                subscribeMap.put(keyOf(info), info);
            }
        }
    }

    /** Adds a reminder, replacing one with the same key. */
    public static synchronized void save(SubscribeInfo info) {
        SubscribeInfo old = subscribeMap.put(keyOf(info), info);
        if (old != null) {
            subscribeList.remove(old);
        }
        subscribeList.add(info);
        store();
    }

    public static synchronized void removeSubscribe(SubscribeInfo info) {
        SubscribeInfo old = subscribeMap.remove(keyOf(info));
        subscribeList.remove(old != null ? old : info);
        store();
    }

    /**
     * A reminder on another channel that starts at the same time as the given one (only one can
     * be watched), or null.
     */
    public static synchronized SubscribeInfo findSubscribe(SubscribeInfo info) {
        for (SubscribeInfo other : subscribeList) {
            if (other.getDate().equals(info.getDate()) && !keyOf(other).equals(keyOf(info))) {
                return other;
            }
        }
        return null;
    }

    private static String keyOf(SubscribeInfo info) {
        return info.getChannelInfo().getDname() + "_" + info.getDate();
    }

    private static void store() {
        preferences().edit().putString(KEY, new Gson().toJson(subscribeList)).apply();
    }

    private static SharedPreferences preferences() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("subscribe", Context.MODE_PRIVATE);
    }
}
