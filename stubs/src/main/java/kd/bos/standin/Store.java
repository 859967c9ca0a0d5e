// Stand-in for the host platform's API: the one in-memory data store of this JVM. Records are kept
// as deep copies, so a change to an object handed out counts only once it is saved.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class Store {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private Store() {
    }

    /** Drops every record (a new, empty host). */
    public static synchronized void clear() {
        TABLES.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** The stored record itself (not a copy), or null. */
    static synchronized DynamicObject stored(String entity, Object id) {
        return id == null ? null : table(entity).get(normalize(id));
    }

    /** A copy of the record, or null when the id is empty or unknown. */
    public static synchronized DynamicObject find(String entity, Object id) {
        DynamicObject record = stored(entity, id);
        return record == null ? null : record.copy();
    }

    /** The stored records themselves, in insertion order. */
    static synchronized List<DynamicObject> records(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    /** Inserts or replaces records, giving new ids to new objects and new entry rows in place. */
    public static synchronized void save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            prepare(obj);
        }
        for (DynamicObject obj : objs) {
            String entity = obj.getDynamicObjectType().getMainType().getName();
            table(entity).put(normalize(obj.getPkValue()), obj.copy());
        }
    }

    public static synchronized void delete(String entity, Object id) {
        table(entity).remove(normalize(id));
    }

    private static void prepare(DynamicObject obj) {
        if (Values.toLong(obj.getPkValue()) == 0L) {
            obj.set("id", newId());
        }
        for (Map.Entry<String, Object> entry : obj.values().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObject) {
                // A reference set with an object is saved as that object's id.
                entry.setValue(((DynamicObject) value).getPkValue());
            } else if (value instanceof DynamicObjectCollection) {
                int seq = 0;
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    seq++;
                    if (row.getInt("seq") == 0) {
                        row.set("seq", seq);
                    }
                    prepare(row);
                }
            }
        }
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>());
    }

    private static Object normalize(Object id) {
        return Values.isNumeric(id) ? Values.toLong(id) : id;
    }

    /** The entry type mapped to a physical table, with the entity holding it. */
    static DynamicObjectType tableType(String tableName) {
        for (DynamicObjectType entity : Metadata.all().values()) {
            DynamicObjectType found = tableType(entity, tableName);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("No entity or entry is mapped to table " + tableName);
    }

    private static DynamicObjectType tableType(DynamicObjectType type, String tableName) {
        if (tableName.equalsIgnoreCase(type.getTableName())) {
            return type;
        }
        for (Prop prop : type.getProperties().values()) {
            if (prop.kind == Kind.ENTRY) {
                DynamicObjectType found = tableType(prop.entryType, tableName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
