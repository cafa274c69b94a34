/*
 * For each channel of a category, finds the programme airing right now and caches it by channel
 * alias. loadEpgForClassify walks the category's channel list and calls requestEpg with today's
 * date. requestEpg fetches that day's programme JSON through OkGo, possibly from its cache. Both
 * the cache callback and the network callback pass the response to updateCurrentEpg, which stores
 * in currentEpgMap the first item whose time span contains the current time. getCurrentEpg reads
 * from that map.
 */
package app.util;

import com.lanvelor.application.MyApplication;
import com.lanvelor.model.EpgInfo;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.time.format.DateTimeFormatter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * EPG 工具类
 */
public class EpgUtil {

    /**
     * 节目单集合
     */
    private static final Map<String, EpgItem> currentEpgMap = new HashMap<>();

    /**
     * 更新频道当前时间的节目单, kept under the alias the request was made for
     */
    private static void updateCurrentEpg(Response<EpgInfo> response, String date, String alias) {
        EpgInfo epgInfo = response.body();
        if (epgInfo != null && epgInfo.getEpgList() != null) {
            for (EpgItem epgItem : epgInfo.getEpgList()) {
                // Each item's time must have the form start--end in HH:mm:ss, e.g.
                // 23:30:00--00:30:00, so that the split yields two parts.
                String[] times = epgItem.getTime().split("--");
                String startTime = times[0];
                String endTime = times[1];

                String epgStartTimePlaying = date + " " + startTime;
                String epgEndTimePlaying;
                long endTimeForLong = DurationFormatter.parseMillis(endTime,"HH:mm:ss");
                long startTimeForLong = DurationFormatter.parseMillis(startTime,"HH:mm:ss");
                // An end earlier than the start means the programme runs past midnight. With
                // 23:30:00--00:30:00, the start keeps the request date and the end gets the date
                // plus one day.
                if (endTimeForLong < startTimeForLong) {
                    String dateForEnd = DurationFormatter.addDays(date, 1);
                    epgEndTimePlaying = dateForEnd + " " + endTime;
                } else {
                    epgEndTimePlaying = date + " " + endTime;
                }

                DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");

                epgStartTimePlaying = DurationFormatter.convertDateTime(epgStartTimePlaying, timeFormatter,
                        DurationFormatter.getDefaultZone(), DurationFormatter.getDefaultLocale());

                epgEndTimePlaying = DurationFormatter.convertDateTime(epgEndTimePlaying, timeFormatter,
                        DurationFormatter.getDefaultZone(), DurationFormatter.getDefaultLocale());

                // 当前时间节目单保存到集合里面
                long currentTime = System.currentTimeMillis();
                // Both ends are full yyyyMMdd HH:mm:ss strings at this point, so comparing them
                // with the current time also works across midnight.
                long startMillis = DurationFormatter.parseMillis(epgStartTimePlaying, "yyyyMMdd HH:mm:ss");
                long endMillis = DurationFormatter.parseMillis(epgEndTimePlaying, "yyyyMMdd HH:mm:ss");
                // The interval is half-open: at exactly the end time, the next item matches
                // instead. Only the first match is stored. If no item matches, an earlier entry
                // for this alias stays in the map.
                if (currentTime >= startMillis && currentTime < endMillis) {
                    currentEpgMap.put(alias, epgItem);
                    break;
                }
            }
        }
    }

    public static EpgItem getCurrentEpg(String alias) {
        // Null until a response has stored a current item under this alias.
        return !currentEpgMap.containsKey(alias) ? null : currentEpgMap.get(alias);
    }

    /**
     * 加载 epg
     */
    public static void loadEpgForClassify(int classifyId) {
        // Returns without any request when no categories are loaded, when the id has no channel
        // list, or when that list is null or empty.
        if (MyApplication.liveCateList.isEmpty()) {
            return;
        }

        if (!MyApplication.liveChannelMap.containsKey(classifyId)) {
            return;
        }

        List<LiveChannelInfo> channelList = MyApplication.liveChannelMap.get(classifyId);
        if (channelList == null || channelList.isEmpty()) {
            return;
        }

        for (LiveChannelInfo channelInfo : channelList) {
            // The date is computed per channel as yyyyMMdd and is used both in the URL and in the
            // cache key.
            String date = DurationFormatter.formatDate(new Date(), "yyyyMMdd");
            requestEpg(channelInfo, date);
        }
    }

    /**
     * 通过网络获取epg
     */
    private static void requestEpg(LiveChannelInfo channelInfo, String date) {
        // 请求获取指定日期的节目单
        String epgUrl = AppConfig.epgBaseUrl + channelInfo.getAlias() + "/" + date + ".json";

        AppLogger.getInstance().info("epgUrl=" + epgUrl);

        // The URL is the configured base, then the channel alias, then /yyyyMMdd.json.
        GetRequest<EpgInfo> request = OkGo.get(epgUrl);
        // The tag groups these requests, so they can be cancelled together by tag.
        request.tag("EpgUtil");
        // With IF_NONE_CACHE_REQUEST, OkGo answers from a stored response for this key if one
        // exists and goes to the network only otherwise. The key joins the date and the alias, so
        // each channel and day is cached separately.
        request.cacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
        request.cacheKey(date + "-" + channelInfo.getAlias());
        // A cached response stays valid for 30 minutes, which is 1,800,000 ms.
        request.cacheTime(TimeUnit.MINUTES.toMillis(30));
        request.execute(new JsonCallback<EpgInfo>() {

            @Override
            public void onSuccess(Response<EpgInfo> response) {
                updateCurrentEpg(response, date, channelInfo.getAlias());
            }

            @Override
            public void onCacheSuccess(Response<EpgInfo> response) {
                super.onCacheSuccess(response);
                // The cached path also feeds updateCurrentEpg, so a cached day's schedule still
                // yields the item airing now.
                updateCurrentEpg(response, date, channelInfo.getAlias());
            }
        });
    }
}
