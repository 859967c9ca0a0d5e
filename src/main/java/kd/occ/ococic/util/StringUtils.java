package kd.occ.ococic.util;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    /**
     * Joins the elements with the separator between them. Each element is rendered with
     * String.valueOf, so null becomes "null"; nothing is skipped or trimmed. Keys built with this
     * are compared with keys built by "+" concatenation and some are stored.
     */
    public static String join(String separator, Object... elements) {
        if (elements == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < elements.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.valueOf(elements[i]));
        }
        return sb.toString();
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True for null, "" or whitespace only.
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Trims the string; null stays null.
     */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }
}
