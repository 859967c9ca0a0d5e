// Stand-in for the host platform's API: deleting records from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    public static int delete(String entityName, QFilter[] filters) {
        // Each matched record is counted once, however many of its entry rows pass the filters.
        int count = 0;
        for (DynamicObject record : Query.records(entityName, filters)) {
            Store.delete(entityName, record.getPkValue());
            count++;
        }
        return count;
    }

    public static void delete(DynamicObjectType type, Object[] pks) {
        for (Object pk : pks) {
            Store.delete(type.getMainType().getName(), pk);
        }
    }
}
