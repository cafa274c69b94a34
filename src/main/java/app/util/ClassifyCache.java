/*
 * Keeps the locked categories in a static map keyed by category id and mirrors that map to
 * preferences as JSON. loadClassifyMap restores the map from the stored string. It must run before
 * updateClassifyMap, which uses the map directly. Each update toggles one category in or out and
 * then rewrites the whole stored entry, so the saved copy matches memory after every call.
 */
package app.util;

import android.content.Context;

import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveCateInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ClassifyCache {

    /**
     * 加锁的分类集合，以分类 id 为键
     */
    public static Map<Integer, LiveCateInfo> classifyMap;

    /**
     * 更新集合，添加|删除一个分类
     * @param classify 要更新的分类对象
     */
    public static void updateClassifyMap(LiveCateInfo classify) {
        // Toggle semantics: an id already present is removed and any other id is added; on an
        // empty map this is always an add. Calling twice with the same category leaves the map as
        // it was.
        if (ClassifyCache.classifyMap.isEmpty()) {
            ClassifyCache.classifyMap.put(classify.getCateid(), classify);
        } else {
            if (ClassifyCache.classifyMap.containsKey(classify.getCateid())) {
                ClassifyCache.classifyMap.remove(classify.getCateid());
            } else {
                ClassifyCache.classifyMap.put(classify.getCateid(), classify);
            }
        }

        Context context = MyApplication.getInstance().getApplicationContext();
        PreferenceStore preferenceStore = new PreferenceStore(context);
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        // The whole map is serialized, not just the changed entry, so the stored JSON replaces the
        // previous value completely.
        String json = gson.toJson(ClassifyCache.classifyMap);
        preferenceStore.putString("lock_classify_map_data", json);
    }

    /**
     * 恢复集合
     */
    public static void loadClassifyMap() {
        // 从本地存储恢复分类集合
        Context context = MyApplication.getInstance().getApplicationContext();
        PreferenceStore preferenceStore = new PreferenceStore(context);
        String str = preferenceStore.getString("lock_classify_map_data");
        // The type token gives Gson the Integer key type and the value class, so the keys are read
        // back as category ids.
        Type type = new TypeToken<Map<Integer, LiveCateInfo>>() {}.getType();
        ClassifyCache.classifyMap = new Gson().fromJson(str, type);
        // When parsing yields null, an empty HashMap takes its place, so updateClassifyMap can
        // call methods on the map.
        if (ClassifyCache.classifyMap == null) ClassifyCache.classifyMap = new HashMap<>();
    }
}
