// Stand-in for the host platform's API: saving objects to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    /**
     * Inserts objects whose id is 0 and replaces the others. New objects and entry rows get their
     * ids in place; references set with objects are stored as those objects' ids.
     */
    public static Object[] save(DynamicObject[] dataEntities) {
        Store.save(dataEntities);
        return dataEntities;
    }
}
