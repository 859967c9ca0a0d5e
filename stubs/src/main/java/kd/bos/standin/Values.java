// Stand-in for the host platform's API: value conversion and comparison shared by the store, the
// filters and the DataSet engine.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public final class Values {

    private Values() {
    }

    /** Converts a value to what a property of that kind stores. */
    public static Object convert(Kind kind, Object value) {
        if (value == null) {
            return null;
        }
        switch (kind) {
            case TEXT:
                return String.valueOf(value);
            case LONG:
                return toLong(value);
            case INT:
                return toLong(value).intValue();
            case DECIMAL:
                return toDecimal(value);
            case DATE:
                return toDate(value);
            case BOOLEAN:
                return toBoolean(value);
            case REF:
            case ID:
                // An unsaved object stays until the save resolves it to its id; a numeric id
                // becomes a Long, any other id (a form id) stays a String.
                if (value instanceof DynamicObject) {
                    return value;
                }
                return isNumeric(value) ? toLong(value) : String.valueOf(value);
            default:
                return value;
        }
    }

    public static Long toLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        String text = String.valueOf(value).trim();
        if (!isNumeric(text)) {
            return 0L;
        }
        return new BigDecimal(text).longValue();
    }

    public static BigDecimal toDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = String.valueOf(value).trim();
        return isNumeric(text) ? new BigDecimal(text) : null;
    }

    public static Date toDate(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return null;
    }

    public static Boolean toBoolean(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = String.valueOf(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public static boolean isNumeric(Object value) {
        if (value instanceof Number) {
            return true;
        }
        if (value == null || value instanceof Boolean || value instanceof Date || value instanceof DynamicObject) {
            return false;
        }
        String text = String.valueOf(value).trim();
        if (text.isEmpty()) {
            return false;
        }
        try {
            new BigDecimal(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Compares two non-null values by kind: numbers by value (a numeric String or a char counts),
     * dates by time, booleans against "1"/"0"/"true"/"false", anything else as text.
     */
    public static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = toDate(a);
            Date db = toDate(b);
            if (da != null && db != null) {
                return Long.compare(da.getTime(), db.getTime());
            }
        }
        if ((a instanceof Number || b instanceof Number) && isNumeric(a) && isNumeric(b)) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** Whether a comparison result satisfies the operator (=, !=, <>, >, >=, <, <=). */
    public static boolean holds(String op, int cmp) {
        switch (op) {
            case "=":
                return cmp == 0;
            case "!=":
            case "<>":
                return cmp != 0;
            case ">":
                return cmp > 0;
            case ">=":
                return cmp >= 0;
            case "<":
                return cmp < 0;
            case "<=":
                return cmp <= 0;
            default:
                throw new IllegalArgumentException("Unsupported comparison operator " + op);
        }
    }

    /** Equality as in compare; null equals only null. */
    public static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == null && b == null;
        }
        return compare(a, b) == 0;
    }

    /** Orders values with nulls first. */
    public static int compareNullsFirst(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return compare(a, b);
    }

    /** A key under which values that compare equal group together. */
    public static String groupKey(Object value) {
        if (value == null) {
            return "\u0000";
        }
        if (value instanceof Number || value instanceof Character && isNumeric(value)) {
            return "N" + toDecimal(value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            return "D" + ((Date) value).getTime();
        }
        if (value instanceof Boolean) {
            return "B" + value;
        }
        return "S" + value;
    }
}
