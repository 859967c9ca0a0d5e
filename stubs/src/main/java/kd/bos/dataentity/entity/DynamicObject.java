// Stand-in for the host platform's API: a data object (a record, an entry row or a query row)
// holding its values in memory.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.Kind;
import kd.bos.standin.Prop;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The value of "id": 0L until the object is saved. */
    public Object getPkValue() {
        return raw("id");
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    /**
     * A property's value; a reference gives the referenced record (null when empty or unknown), an
     * entry its rows, "ref_id" the reference's id and "a.b" follows the path.
     */
    public Object get(String name) {
        Prop prop = type.getProperty(name);
        if (prop != null && prop.kind == Kind.REF) {
            Object value = values.get(key(prop));
            if (value instanceof DynamicObject) {
                return value;
            }
            return prop.target == null ? null : Store.find(prop.target, value == null ? 0L : value);
        }
        return raw(name);
    }

    /** Like get, but a reference gives its id. */
    public Object raw(String name) {
        Prop prop = type.getProperty(name);
        if (prop != null) {
            if (prop.kind == Kind.ENTRY) {
                return getDynamicObjectCollection(prop.name);
            }
            Object value = values.get(key(prop));
            if (value instanceof DynamicObject) {
                return ((DynamicObject) value).getPkValue();
            }
            return value == null ? prop.defaultValue() : value;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            Prop headProp = type.getProperty(head);
            if (headProp != null && (headProp.kind == Kind.REF || headProp.kind == Kind.ID)) {
                if ("id".equalsIgnoreCase(rest)) {
                    return raw(head);
                }
                Object target = get(head);
                return target instanceof DynamicObject ? ((DynamicObject) target).raw(rest) : null;
            }
        }
        if (name.toLowerCase(Locale.ROOT).endsWith("_id")) {
            Prop refProp = type.getProperty(name.substring(0, name.length() - 3));
            if (refProp != null && (refProp.kind == Kind.REF || refProp.kind == Kind.ID)) {
                return raw(refProp.name);
            }
        }
        throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + name);
    }

    /** Sets a property, converting the value to the property's declared type. */
    public void set(String name, Object value) {
        Prop prop = type.getProperty(name);
        if (prop == null && name.toLowerCase(Locale.ROOT).endsWith("_id")) {
            prop = type.getProperty(name.substring(0, name.length() - 3));
        }
        if (prop == null) {
            throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + name);
        }
        if (prop.kind == Kind.ENTRY) {
            DynamicObjectCollection rows = new DynamicObjectCollection(prop.entryType);
            if (value != null) {
                rows.addAll((DynamicObjectCollection) value);
            }
            values.put(key(prop), rows);
            return;
        }
        values.put(key(prop), Values.convert(prop.kind, value));
    }

    public long getLong(String name) {
        Long value = Values.toLong(raw(name));
        return value == null ? 0L : value;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public String getString(String name) {
        Object value = raw(name);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolean(String name) {
        Boolean value = Values.toBoolean(raw(name));
        return value != null && value;
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal value = Values.toDecimal(raw(name));
        return value == null ? BigDecimal.ZERO : value;
    }

    public Date getDate(String name) {
        return Values.toDate(raw(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** The rows of an entry; never null. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Prop prop = type.getProperty(name);
        if (prop == null || prop.kind != Kind.ENTRY) {
            throw new IllegalArgumentException("Entity " + type.getName() + " has no entry " + name);
        }
        return (DynamicObjectCollection) values.computeIfAbsent(key(prop),
                k -> new DynamicObjectCollection(prop.entryType));
    }

    /** A deep copy, entries included: what the store keeps and hands out. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(
                        ((DynamicObjectCollection) value).getDynamicObjectType());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy());
                }
                value = rows;
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            copy.values.put(entry.getKey(), value);
        }
        return copy;
    }

    /** The values as stored, by lower-case property name (for the stand-in's own use). */
    public Map<String, Object> values() {
        return values;
    }

    private static String key(Prop prop) {
        return prop.name.toLowerCase(Locale.ROOT);
    }
}
