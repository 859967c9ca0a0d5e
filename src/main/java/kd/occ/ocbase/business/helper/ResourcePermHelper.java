package kd.occ.ocbase.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Resource permissions: the resource stocks (ocdbd_resourcestock) a channel may sell from.
 */
public class ResourcePermHelper {

    /**
     * 查询渠道的资源库存
     *
     * @param channelIds 渠道ID
     * @param resourceStockIdList 资源库存ID，为空时不限
     * @return 行字段 id, stockorg, stock, channel, warehouse, resourceclass
     */
    public static DynamicObjectCollection queryResourcePermResourceStockDoColl(List<Long> channelIds, List<Long> resourceStockIdList) {
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("channel", "in", channelIds == null ? new ArrayList<Long>(0) : channelIds));
        if (resourceStockIdList != null && !resourceStockIdList.isEmpty()) {
            filters.add(new QFilter("id", "in", resourceStockIdList));
        }
        return QueryServiceHelper.query("ocdbd_resourcestock", "id,stockorg,stock,channel,warehouse,resourceclass",
                filters.toArray(new QFilter[0]));
    }
}
