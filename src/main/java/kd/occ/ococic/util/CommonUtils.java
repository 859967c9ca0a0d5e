package kd.occ.ococic.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null and empty checks shared by the inventory code.
 */
public class CommonUtils {

    /**
     * True for null, an empty collection, map, array or string. Any other value, 0 and
     * BigDecimal.ZERO included, is not null.
     */
    public static boolean isNull(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        if (obj instanceof String) {
            return ((String) obj).isEmpty();
        }
        return false;
    }

    /**
     * Returns a new mutable list holding the array's elements, or an empty list for null.
     */
    public static <T> List<T> convertToList(T[] array) {
        if (array == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Adds the value unless it is null. 0 and "" are added.
     */
    public static void collectionAddValue(Collection<Object> collection, Object value) {
        if (value != null) {
            collection.add(value);
        }
    }
}
