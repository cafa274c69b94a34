package app.util;

import com.data.util.AssetProperties;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts. Programme guide times are written in the guide's zone (the setting
 * {@code epg_time_zone}; empty means the device's zone) and are rewritten into the device's.
 */
public class DurationFormatter {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** A running time given in minutes, e.g. 95 gives "95 min". */
    public static String format(int minutes) {
        return minutes + " min";
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The date the text gives, or null when it does not match the pattern. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Epoch milliseconds of the text, or 0 when it does not match the pattern. */
    public static long parseMillis(String text, String pattern) {
        Date date = parseDate(text, pattern);
        return date == null ? 0 : date.getTime();
    }

    /** The day name, e.g. "Monday". */
    public static String formatDayOfWeek(Date date) {
        return formatDate(date, "EEEE");
    }

    /** A {@code yyyyMMdd} day moved by the given number of days. */
    public static String addDays(String day, int days) {
        return LocalDate.parse(day, DAY).plusDays(days).format(DAY);
    }

    /**
     * Reads the text as a guide time in the guide's zone and writes the same instant in the
     * given zone, with the same formatter.
     */
    public static String convertDateTime(String text, DateTimeFormatter formatter, ZoneId zone, Locale locale) {
        DateTimeFormatter localized = formatter.withLocale(locale);
        return LocalDateTime.parse(text, localized).atZone(getEpgZone()).withZoneSameInstant(zone).format(localized);
    }

    /**
     * Rewrites a guide item's {@code "HH:mm:ss--HH:mm:ss"} on the given {@code yyyyMMdd} day into
     * the given zone, in the same shape. An end before the start falls on the next day. Text of
     * another shape is returned as it is.
     */
    public static String formatEpgTime(String day, String time, ZoneId zone) {
        String[] parts = time.split("--");
        if (parts.length != 2) {
            return time;
        }
        LocalDate date = LocalDate.parse(day, DAY);
        LocalTime start = LocalTime.parse(parts[0].trim(), CLOCK);
        LocalTime end = LocalTime.parse(parts[1].trim(), CLOCK);
        LocalDate endDate = end.isBefore(start) ? date.plusDays(1) : date;
        return toZone(date.atTime(start), zone) + "--" + toZone(endDate.atTime(end), zone);
    }

    public static ZoneId getDefaultZone() {
        return ZoneId.systemDefault();
    }

    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    private static String toZone(LocalDateTime time, ZoneId zone) {
        return time.atZone(getEpgZone()).withZoneSameInstant(zone).format(CLOCK);
    }

    private static ZoneId getEpgZone() {
        String id = AssetProperties.getValue("epg_time_zone");
        return id.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(id);
    }
}
