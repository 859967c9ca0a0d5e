package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Bill type parameters: one record of the parameter form per bill type.
 */
public class BillTypeParameterHelper {

    /**
     * 获取单据类型参数，没有配置时返回null
     *
     * @param billEntityId 单据标识
     * @param paramFormId 参数表单标识
     * @param billTypeId 单据类型ID
     */
    public static DynamicObject getBillTypeParameter(String billEntityId, String paramFormId, long billTypeId) {
        if (billTypeId == 0L) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(paramFormId, "billtypeid",
                new QFilter("billtypeid", "=", billTypeId).toArray());
    }
}
