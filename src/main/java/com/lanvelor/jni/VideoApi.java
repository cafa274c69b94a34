package com.lanvelor.jni;

import com.data.util.AssetProperties;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.CateDramaResp;
import com.lanvelor.model.DramaRatingResp;
import com.lanvelor.model.DramaResp;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.UserResp;
import com.lanvelor.model.VodDramaRecmdResp;
import com.lanvelor.model.VodDramaViewResp;
import com.lanvelor.model.VodFilterResp;
import com.lanvelor.model.VodHpRecmdResp;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.util.AppLogger;
import app.util.PreferenceStore;

/**
 * The client of the IPTV backend: accounts, live channels, VOD catalogue and catch-up.
 * <p>
 * Every call blocks: it POSTs a JSON object with its arguments (and the session token of the last
 * good login) to {@code http://<ErrorMessages.currentAddress>:<server_port>/api/...} and maps the
 * JSON answer with Gson. The answers carry the server's {@code ret_code}; a request that fails on
 * the way answers 302 (network error), except {@link #init} which answers 101 (address
 * unreachable) so that start-up tries the next address.
 */
public class VideoApi {

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 15000;
    private static final String NETWORK_ERROR = "{\"ret_code\":302}";

    private final Gson gson = new Gson();
    private final AppLogger logger = AppLogger.getInstance();
    private final String port = AssetProperties.getValue("server_port");
    private volatile String token = "";

    /**
     * Checks that the backend at {@link ErrorMessages#currentAddress} answers.
     *
     * @param servers {@code {"s_dm":[names],"s_ip":[ips]}}, the addresses start-up knows
     * @return 0, the server's code, or 101 when the address cannot be reached
     */
    public int init(String servers, String appId, boolean flag) {
        try {
            return retCode(request("/api/init", body("servers", JsonParser.parseString(servers),
                    "app", appId, "flag", flag)));
        } catch (IOException e) {
            logger.error("init " + ErrorMessages.currentAddress + ": " + e);
            return 101;
        }
    }

    /** The server's own description as JSON text, or null. */
    public String getServerInfo() {
        return requestOrNull("/api/server_info", body());
    }

    /** Logs in with the account that the last good {@link #reLogin} stored. */
    public UserResp login() {
        PreferenceStore prefs = new PreferenceStore(MyApplication.getInstance());
        return login(prefs.getString("user_account"), prefs.getString("user_pwd"));
    }

    /** Logs in with the given account and, when that works, stores it for {@link #login()}. */
    public UserResp reLogin(String name, String pwd) {
        UserResp resp = login(name, pwd);
        if (resp.getRet_code() == 0) {
            PreferenceStore prefs = new PreferenceStore(MyApplication.getInstance());
            prefs.putString("user_account", name);
            prefs.putString("user_pwd", pwd);
        }
        return resp;
    }

    /**
     * After a good login the session token is kept, {@link ErrorMessages#serverAddress} is set and
     * the account's {@link UserInfo} is posted on the EventBus.
     */
    private UserResp login(String name, String pwd) {
        String answer = requestOrNull("/api/login", body("name", name, "pwd", pwd));
        if (answer == null) {
            return gson.fromJson(NETWORK_ERROR, UserResp.class);
        }
        JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
        if (json.get("ret_code").getAsInt() == 0) {
            token = json.get("token").getAsString();
            ErrorMessages.serverAddress = ErrorMessages.currentAddress;
            EventBus.getDefault().post(gson.fromJson(json.get("user_info"), UserInfo.class));
        }
        return gson.fromJson(json, UserResp.class);
    }

    /** The hourly account check: 0 while the session and the subscription hold. */
    public UserResp b() {
        return call(UserResp.class, "/api/state");
    }

    /** The categories and channels as the server's JSON text ({@code TvInfoResp}), or null. */
    public String getChannelList(int type) {
        return requestOrNull("/api/channels", body("type", type));
    }

    /** Ends the session. */
    public int quit() {
        int code = retCode(requestOrNull("/api/quit", body()));
        token = "";
        return code;
    }

    /** Ends the session, like {@link #quit()}. */
    public int logout() {
        return quit();
    }

    /** Releases the account from this device and ends the session. */
    public int userb_unbind() {
        int code = retCode(requestOrNull("/api/unbind", body()));
        if (code == 0) {
            token = "";
        }
        return code;
    }

    /** Recommended, newest and hottest movies and series for the home tabs. */
    public VodHpRecmdResp getHomeRecommend() {
        return call(VodHpRecmdResp.class, "/api/home_recommend");
    }

    /** The categories of a video type (1 movies, 2 series), each with its first page of dramas. */
    public CateDramaResp getCateDramas(int videoType) {
        return call(CateDramaResp.class, "/api/cate_dramas", "videoType", videoType);
    }

    /** The category, region and year choices of the filter popup. */
    public VodFilterResp getFilterData(int videoType) {
        return call(VodFilterResp.class, "/api/filter", "videoType", videoType);
    }

    /** One page (1-based) of a category's dramas; 0 means any category. */
    public DramaResp getDramasByCate(int videoType, int cateid, int pageSize, int page, String keyword) {
        return call(DramaResp.class, "/api/dramas", "videoType", videoType, "cateid", cateid,
                "pageSize", pageSize, "page", page, "keyword", keyword);
    }

    /** One page (1-based) of the dramas matching the filter; 0 means no filter on that field. */
    public DramaResp getFilteredDramas(int videoType, int cateid, int regionid, int rdateid, int page,
            int pageSize) {
        return call(DramaResp.class, "/api/dramas", "videoType", videoType, "cateid", cateid,
                "regionid", regionid, "rdateid", rdateid, "page", page, "pageSize", pageSize);
    }

    /** One page (1-based) of the dramas whose name contains the keyword. */
    public DramaResp searchDramas(int videoType, int cateid, int pageSize, int page, String keyword) {
        return getDramasByCate(videoType, cateid, pageSize, page, keyword);
    }

    /** The detail of a drama: its videos (episodes), text, score, star tally and recommendations. */
    public VodDramaRecmdResp getDramaDetail(int mtype, int did) {
        return call(VodDramaRecmdResp.class, "/api/drama_detail", "mtype", mtype, "did", did);
    }

    /** Adds a rating of 1 to 4 stars; answers the new score and tally. */
    public DramaRatingResp rateDrama(int mtype, int did, int rating) {
        return call(DramaRatingResp.class, "/api/rate", "mtype", mtype, "did", did, "rating", rating);
    }

    /** Counts one view of a drama. */
    public VodDramaViewResp getDramaView(int mtype, int did) {
        return call(VodDramaViewResp.class, "/api/drama_view", "mtype", mtype, "did", did);
    }

    /**
     * Asks for the recording of a past programme.
     *
     * @param params {@code {"mtype","cateid" (the channel's pbid),"date":"yyyyMMdd","time":"HH:mm:00--HH:mm:00"}}
     * @return the {@code PlayBackResp} JSON text
     */
    public String post(JSONObject params) {
        String answer = requestOrNull("/api/playback", JsonParser.parseString(params.toString()).getAsJsonObject());
        return answer == null ? NETWORK_ERROR : answer;
    }

    private <T> T call(Class<T> type, String path, Object... args) {
        String answer = requestOrNull(path, body(args));
        try {
            return gson.fromJson(answer == null ? NETWORK_ERROR : answer, type);
        } catch (JsonParseException e) {
            logger.error(path + ": " + e);
            return gson.fromJson(NETWORK_ERROR, type);
        }
    }

    /** A JSON object from name/value pairs. */
    private JsonObject body(Object... args) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < args.length; i += 2) {
            body.add((String) args[i], gson.toJsonTree(args[i + 1]));
        }
        return body;
    }

    private int retCode(String answer) {
        if (answer == null) {
            return 302;
        }
        return JsonParser.parseString(answer).getAsJsonObject().get("ret_code").getAsInt();
    }

    private String requestOrNull(String path, JsonObject body) {
        try {
            return request(path, body);
        } catch (IOException e) {
            logger.error(path + ": " + e);
            return null;
        }
    }

    private String request(String path, JsonObject body) throws IOException {
        body.addProperty("token", token);
        URL url = new URL("http://" + ErrorMessages.currentAddress + ":" + port + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
