/*
 * Keeps the user's favourite channels in three places at once: the name set held by the
 * application object, the channel list stored under the favourite category in
 * MyApplication.liveChannelMap, and a string set in the FavoriteSet preferences. toggleFavorite
 * flips one channel's membership, updates all three and shows a toast. isFavorite consults only
 * the in-memory name set, so it reflects a toggle immediately.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveChannelInfo;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FavoriteUtil {

    /**
     * 添加|取消 频道到收藏夹
     */
    public static void toggleFavorite(Context context, LiveChannelInfo channel) {
        if (context == null) return;

        LiveChannelInfo newChannel = null;
        // A copy goes into the favourite list with its category switched, so the passed channel
        // keeps its own category. If cloning throws, newChannel stays null and the method returns
        // without changing anything.
        try {
            // 记录在【我的收藏】列表里面
            newChannel = channel.clone();
            newChannel.setClassifyId(AppConfig.CateId.FAVORITE);
        } catch (CloneNotSupportedException e) {
        }
        
        if (newChannel == null) return;

        // Favourites are matched by display name, so two channels with the same name share one
        // favourite state.
        final String channelName = newChannel.getDname();
        SharedPreferences preferences = context.getSharedPreferences("FavoriteSet", Context.MODE_PRIVATE);
        Set<String> favoriteNames = preferences.getStringSet("isFavoriteChannel", null);
        SharedPreferences.Editor editor = preferences.edit();
        // 获取收藏列表 LiveChannelInfo
        List<LiveChannelInfo> classifyList = MyApplication.liveChannelMap.get(AppConfig.CateId.FAVORITE);
        if (favoriteNames != null) {
            // An empty name never counts as present, so it always takes the add branch.
            boolean alreadyFavorite = !TextUtils.isEmpty(channelName) && (favoriteNames.contains(channelName));

            if (alreadyFavorite) {
                favoriteNames.remove(channelName);
                if (classifyList != null) {
                    // Every entry with this name is removed, not just the first, and removing
                    // through the iterator avoids a ConcurrentModificationException during the
                    // loop.
                    Iterator<LiveChannelInfo> iterator = classifyList.iterator();
                    while (iterator.hasNext()) {
                        LiveChannelInfo item = iterator.next();
                        if (channelName.equals(item.getDname())) {
                            iterator.remove();
                        }
                    }
                }

                Toast.makeText(context, context.getResources().getString(R.string.removed_from_favorite), Toast.LENGTH_SHORT).show();
            } else {
                favoriteNames.add(channelName);
                // 内存中直接更新
                if (classifyList == null) classifyList = new ArrayList<>();
                classifyList.add(newChannel);
                Toast.makeText(context, context.getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
            }
        } else {
            // No set is stored yet, so this is the first favourite, and a new set is started with
            // this name.
            favoriteNames = new HashSet<>();
            favoriteNames.add(channelName);
            // 内存中直接更新
            if (classifyList == null) classifyList = new ArrayList<>();
            classifyList.add(newChannel);
            Toast.makeText(context, context.getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
        }

        // update data in memory
        MyApplication.getInstance().setFavoriteChannelNames(favoriteNames);
        // sort by seq and update the favorite list in memory
        Collections.sort(classifyList, (first, second) ->
                Integer.compare(Integer.parseInt(first.getSeq()), Integer.parseInt(second.getSeq())));
        // The list was sorted just above by seq parsed as an int, so seq must be numeric or
        // parseInt throws; 10 therefore follows 9 rather than 1. Putting the list back also
        // registers a list created in this call. The editor below clears the whole FavoriteSet
        // file before writing the set, and apply saves asynchronously.
        MyApplication.liveChannelMap.put(AppConfig.CateId.FAVORITE, classifyList);

        // update data in SharedPreferences
        editor.clear().putStringSet("isFavoriteChannel", favoriteNames).apply();
    }

    /**
     * 查询该频道是否被加入到收藏了
     *
     * @param channelName 频道名字
     * @return true 表示已经添加到收藏了，否则还没有添加
     */
    public static boolean isFavorite(String channelName) {
        // Returns false while the application holds no name set.
        return MyApplication.getInstance().getFavoriteChannelNames() != null && MyApplication.getInstance().getFavoriteChannelNames().contains(channelName);
    }

}
