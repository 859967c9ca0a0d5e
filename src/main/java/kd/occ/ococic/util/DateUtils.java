package kd.occ.ococic.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. getDataFormat output is part of the stored update key of the channel inventory,
 * so its format must not change.
 */
public class DateUtils {

    /**
     * Formats the date's day as its start ("yyyy-MM-dd 00:00:00") when isBegin is true, or as its
     * end ("yyyy-MM-dd 23:59:59") when false. A null date gives "".
     */
    public static String getDataFormat(Date date, boolean isBegin) {
        if (date == null) {
            return "";
        }
        String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
        return isBegin ? day + " 00:00:00" : day + " 23:59:59";
    }

    /**
     * True when both dates fall on the same day in the default time zone. Two nulls are the same
     * day; one null is not.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return date1 == null && date2 == null;
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }
}
