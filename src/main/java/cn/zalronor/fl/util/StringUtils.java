/*
 * A blank check that accepts null and treats whitespace-only text as blank, and a String.format
 * shortcut that uses the default locale.
 */
package cn.zalronor.fl.util;

public class StringUtils {

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
