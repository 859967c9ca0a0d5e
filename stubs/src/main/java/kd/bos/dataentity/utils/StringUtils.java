// Stand-in for the host platform's API: string utilities.
package kd.bos.dataentity.utils;

public final class StringUtils {

    public static final String EMPTY = "";

    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The parts as String.valueOf gives them, with the separator between them. */
    public static String join(String separator, Object... parts) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(parts[i]);
        }
        return joined.toString();
    }
}
