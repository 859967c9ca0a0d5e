/*
 * Thin wrappers over DynamicObject that read a field as a long id, turn it into text, set it from
 * an id, or read a field as text. The getPkValue overloads and getString guard against a null
 * object, while the three DynamicObject-named methods expect a non-null dynObj.
 */
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Reads and writes base data references of data objects by id. An empty reference is id 0.
 */
public class DynamicObjectUtils {

    /**
     * 获取基础资料主键
     */
    public static long getDynamicObjectLPkValue(DynamicObject dynObj, String baseDataKey) {
        // getLong on the reference field, so dynObj must not be null here, unlike in getPkValue.
        return dynObj.getLong(baseDataKey);
    }

    /**
     * 获取基础资料主键(字符串)，空引用为"0"
     */
    public static String getDynamicObjectSPkValue(DynamicObject dynObj, String baseDataKey) {
        // This goes through the long reader, so id 123 becomes "123".
        return String.valueOf(getDynamicObjectLPkValue(dynObj, baseDataKey));
    }

    /**
     * 按主键设置基础资料
     */
    public static void setDynamicObjectLPkValue(DynamicObject dynObj, String baseDataKey, long pkValue) {
        dynObj.set(baseDataKey, pkValue);
    }

    /**
     * 数据对象主键，对象为空时返回0
     */
    public static long getPkValue(DynamicObject dynObj) {
        // This reads the object's own id field; use the two-argument overload to read a reference
        // field.
        return dynObj == null ? 0L : dynObj.getLong("id");
    }

    /**
     * 基础资料主键，对象为空时返回0
     */
    public static long getPkValue(DynamicObject dynObj, String baseDataKey) {
        return dynObj == null ? 0L : dynObj.getLong(baseDataKey);
    }

    /**
     * 字段文本值，对象为空或没有该字段时返回null
     */
    public static String getString(DynamicObject dynObj, String key) {
        // containsProperty is checked first, so an unknown key gives null instead of reaching
        // getString.
        if (dynObj == null || !dynObj.containsProperty(key)) {
            return null;
        }
        return dynObj.getString(key);
    }
}
