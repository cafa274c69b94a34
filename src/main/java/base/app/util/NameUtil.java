package base.app.util;

public class NameUtil {

    /** A menu label for display: underscores become spaces, e.g. "English_5.1" gives "English 5.1". */
    public static String formatName(String name) {
        return name.replace('_', ' ').trim();
    }
}
