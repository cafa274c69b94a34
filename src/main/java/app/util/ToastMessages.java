package app.util;

/**
 * Texts the live players show, and the HTTP User-Agent of the app's requests.
 */
public class ToastMessages {

    public static final String userAgent = "Mozilla/5.0 (Linux; Android) TV";

    /** What the TVBus engine reports; the players' message codes are given with each. */
    public static class TvBus {
        /** 11 */
        public static final String API_NO_AUTH = "The stream engine is not authorised";
        /** 12: the engine did not start. */
        public static final String ENGINE_ERROR = "The stream engine could not start";
        /** 13: the licence check answered -203. */
        public static final String LICENSE_NOT_FOUND = "No licence was found for the stream engine";
        /** 14: the licence check answered -204. */
        public static final String LICENSE_ERROR = "The stream engine's licence is not valid";
        /** 15 */
        public static final String COM_ERROR = "The stream engine cannot be reached";
    }
}
