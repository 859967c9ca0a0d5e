// Stand-in for the host platform's API: base data. Base data is shared by every organisation here.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    /** The stored unit conversion (numerator, denominator) of a material between two units, or null. */
    public static DynamicObject getMUConv(Long materialId, Long srcUnitId, Long destUnitId) {
        return BusinessDataServiceHelper.loadSingle("bd_unitconvert", "numerator,denominator", new QFilter[]{
                new QFilter("material", "=", materialId), new QFilter("srcunit", "=", srcUnitId),
                new QFilter("destunit", "=", destUnitId)});
    }

    public static DynamicObjectCollection queryBaseData(String entityName, long orgId, QFilter filter, String selectFields) {
        return QueryServiceHelper.query(entityName, selectFields, new QFilter[]{filter});
    }

    /** The organisation's base-data scope: every record, since all base data is shared. */
    public static QFilter getBaseDataFilter(String entityName, long orgId) {
        return new QFilter("id", "is not null", null);
    }
}
