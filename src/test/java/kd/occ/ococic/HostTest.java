package kd.occ.ococic;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Store;

/**
 * Starts an empty stand-in host with a signed-in user before each test.
 */
public abstract class HostTest {

    protected static final long USER_ID = 10001L;

    @BeforeEach
    void startHost() {
        Store.clear();
        RequestContext.set(new RequestContext(USER_ID, "127.0.0.1"));
    }

    /** A new object of the entity with the given field/value pairs, not yet saved. */
    protected static DynamicObject newObject(String entity, Object... fieldValues) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entity), fieldValues);
    }

    /** Appends an entry row with the given field/value pairs. */
    protected static DynamicObject addRow(DynamicObject owner, String entry, Object... fieldValues) {
        return fill(owner.getDynamicObjectCollection(entry).addNew(), fieldValues);
    }

    /** Saves a new object of the entity and returns its id. */
    protected static long save(String entity, Object... fieldValues) {
        return save(newObject(entity, fieldValues));
    }

    protected static long save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return (Long) obj.getPkValue();
    }

    private static DynamicObject fill(DynamicObject obj, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }
}
