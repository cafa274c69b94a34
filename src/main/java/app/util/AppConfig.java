package app.util;

import com.data.util.AssetProperties;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * The app's settings. Addresses and the player choice come from the shipped
 * {@code assets/global.properties}; category ids are fixed here.
 */
public class AppConfig {

    /** Prefix of the DNS-over-HTTPS look-up; the domain name is appended. */
    public static final String serverApiUrl = AssetProperties.getValue("dns_api_url");

    public static final String[] storagePermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    /** Prefix of the EPG files; {@code "<alias>/<yyyyMMdd>.json"} is appended. */
    public static final String epgBaseUrl = AssetProperties.getValue("epg_url");

    public static final String FEEDBACK_URL = AssetProperties.getValue("feedback_url");

    /** Update servers, tried in this order. */
    public static final String[] hosts = AssetProperties.getValue("update_hosts").trim().split("\\s*,\\s*");

    /**
     * Update check URL. Arguments: host, URL-encoded encrypted signed parameters, device id, OS
     * version, version code, channel.
     */
    public static final String apiUrlFormat = "%s/api/update?data=%s&device=%s&os=%s&version=%s&channel=%s";

    /** Passed to the VOD player as its "adviceUrl". */
    public static final String adviceUrl = AssetProperties.getValue("advice_url");

    /**
     * The player: 17 plays through ExoPlayer ({@code VodPlayerActivity}), 20 through
     * {@code VodPlayerVideoActivity} (and {@code MyViedeoView} for live). Not final, so that a
     * test can choose.
     */
    public static int playerType = Integer.parseInt(AssetProperties.getValue("player_type"));

    /** The short name of a month, 1 to 12, in the device language. */
    public static String getMonthText(int month) {
        return new DateFormatSymbols(Locale.getDefault()).getShortMonths()[month - 1];
    }

    /**
     * Category ids the app adds to the server's, also used as their {@code seq}: search sorts
     * first, favourites second (the overlay relies on indexes 0 and 1) and info last.
     */
    public static class CateId {
        public static final int SEARCH = -2;
        public static final int FAVORITE = -1;
        public static final int INFO = 10000;
        /** A server category that the app leaves out. */
        public static final int EXCLUDED = 99;
    }

    /** Server categories the live screens start from. */
    public static class Classify {
        /** The category that lists every channel: played when nothing is saved, and searched. */
        public static final int defaultId = 1;
        /** When the server sends this category with channels, the live tab starts with its first. */
        public static final int priorityId = 98;
    }

    /** Server categories whose channels have no programme guide. */
    public static class ClassifyId {
        public static final int NO_PROGRAM_1 = 91;
        public static final int NO_PROGRAM_2 = 92;
        public static final int NO_PROGRAM_3 = 93;
        public static final int NO_PROGRAM_4 = 94;
    }

    public static class ClassifyIds {
        /** The server category whose overlay panel hides and shows categories. */
        public static final int LOCK = 90;
        /** The server category whose overlay panel lists the programme reminders. */
        public static final int SUBSCRIBE = 89;
    }

    /** The categories whose programme on air is loaded in the background. */
    public static class epgClassIds {
        public static final int classIdOne = 1;
        public static final int classIdTwo = 2;
        public static final int classIdThree = 3;
        public static final int classIdFour = 4;
    }
}
