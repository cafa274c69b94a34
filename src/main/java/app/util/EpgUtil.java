package app.util;

import com.lanvelor.application.MyApplication;
import com.lanvelor.model.EpgInfo;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;

import j$.time.format.DateTimeFormatter;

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
     * 更新频道当前时间的节目单
     */
    private static void updateCurrentEpg(b.e.c.j.d_2<EpgInfo> response, String date) {
        EpgInfo epgInfo = response.a();
        if (epgInfo != null && epgInfo.getEpgList() != null) {
            for (EpgItem epgItem : epgInfo.getEpgList()) {
                // Each item's time must contain "--" with text on both sides, e.g.
                // "20:00:00--21:30:00"; without it times[1] throws and no later item in the list
                // is checked.
                String[] times = epgItem.getTime().split("--");
                String startTime = times[0];
                String endTime = times[1];

                String epgStartTimePlaying = date + " " + startTime;
                String epgEndTimePlaying;
                long endTimeForLong = DurationFormatter.parseTime(endTime,"HH:mm:ss");
                long startTimeForLong = DurationFormatter.parseTime(startTime,"HH:mm:ss");
                if (endTimeForLong < startTimeForLong) {
                    String dateForEnd = DurationFormatter.shiftDate(date, -1);
                    epgEndTimePlaying = dateForEnd + " " + endTime;;
                } else {
                    epgEndTimePlaying = date + " " + endTime;
                }

                // The pattern matches the "yyyyMMdd" request date joined to the item's "HH:mm:ss"
                // clock time by one space.
                DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");

                epgStartTimePlaying = DurationFormatter.parseDateTime(epgStartTimePlaying, timeFormatter,
                        DurationFormatter.getLocale(), DurationFormatter.getZoneId());

                epgEndTimePlaying = DurationFormatter.parseDateTime(epgEndTimePlaying, timeFormatter,
                        DurationFormatter.getLocale(), DurationFormatter.getZoneId());

                // 当前时间节目单保存到集合里面
                long currentTime = System.currentTimeMillis();
                long msTime = DurationFormatter.parseTime(epgStartTimePlaying, "yyyyMMdd HH:mm:ss");
                long meTime = DurationFormatter.parseTime(epgEndTimePlaying, "yyyyMMdd HH:mm:ss");
                // The window includes the start and excludes the end, so at an exact boundary only
                // the program starting then matches. Only the first match is stored, and a
                // response with no match leaves the previous entry in place.
                if (currentTime >= msTime && currentTime < meTime) {
                    // The key is the channel name from the response, not the alias used in the
                    // request, so getCurrentEpg must be called with that name.
                    currentEpgMap.put(epgInfo.getChannelName(), epgItem);
                    break;
                }
            }
        }
    }

    public static EpgItem getCurrentEpg(String channelName) {
        // Null until a response has stored a current item under this name.
        return !currentEpgMap.containsKey(channelName) ? null : currentEpgMap.get(channelName);
    }

    /**
     * 加载 epg
     */
    public static void loadEpgForClassify(int classifyId) {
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
            // The date is read again for each channel, so a loop running across midnight can
            // request different days.
            String date = DurationFormatter.formatDate(new Date(), "yyyyMMdd");
            requestEpg(channelInfo, date);
        }
    }

    /**
     * 通过网络获取epg
     */
    private static void requestEpg(LiveChannelInfo channelInfo, String date) {
        // 请求获取指定日期的节目单
        String epgUrl = AppConfig.epgUrlPrefix + channelInfo.getAlias() + "/" + date + ".json";

        AppLogger.getInstance().info("epgUrl=" + epgUrl);

        b.e.c.k.b.c_2 request = b.e.c.a_2.b(epgUrl);
        request.t("EpgUtil");
        request.c(b.e.c.c.b_2.IF_NONE_CACHE_REQUEST);
        // The cache key is the date, a hyphen and the alias, so each channel and day is cached
        // separately.
        request.b(date + "-" + channelInfo.getAlias());
        // 30 minutes is 1,800,000 ms.
        request.d(TimeUnit.MINUTES.toMillis(30));
        ((b.e.c.k.a_2) request).e(new b.e.a.b_2<EpgInfo>() {

            @Override
            public void c(b.e.c.j.d_2<EpgInfo> response) {
                // Both overrides use the date captured when the request was built, not the date at
                // callback time.
                updateCurrentEpg(response, date);
            }

            @Override
            public void g(b.e.c.j.d_2<EpgInfo> response) {
                super.g(response);
                updateCurrentEpg(response, date);
            }
        });
    }
}
