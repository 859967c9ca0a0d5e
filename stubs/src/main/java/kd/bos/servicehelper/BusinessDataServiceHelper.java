// Stand-in for the host platform's API: loading whole objects from the in-memory store. Whatever
// the select list, objects come with all their fields and entries, as copies.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Metadata;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : Query.records(entityName, filters)) {
            result.add(record.copy());
        }
        return result.toArray(new DynamicObject[0]);
    }

    /** The records of those ids that exist, in the order of the ids. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject record = Store.find(type.getMainType().getName(), pk);
            if (record != null) {
                result.add(record);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] records = load(entityName, selectProperties, filters);
        return records.length == 0 ? null : records[0];
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.find(entityName, pk);
    }

    /** The matching records by their Long ids, in a map the caller may change. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject record : load(entityName, selectProperties, filters)) {
            result.put(record.getPkValue(), record);
        }
        return result;
    }

    /** A new object of the entity; its id stays 0 until it is saved. */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(Metadata.get(entityName));
    }
}
