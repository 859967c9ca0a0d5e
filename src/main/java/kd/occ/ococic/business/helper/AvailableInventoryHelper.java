/*
 * Looks up available inventory through a newly created AvailableInventoryServiceImpl. Each method
 * passes its arguments straight to the service method of the same name and returns the service's
 * result unchanged. The helper holds no state, so its methods can be called in any order.
 */
package kd.occ.ococic.business.helper;

import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.occ.ococic.business.sharedinventory.AvailableInventoryService;
import kd.occ.ococic.business.sharedinventory.AvailableInventoryServiceImpl;
import kd.occ.ococic.pojo.AvailableInventoryParamVO;
import kd.occ.ococic.pojo.AvailableInventoryResultVO;

/**
 * 库存查询Helper(库存组织支持多个)
 */
public class AvailableInventoryHelper {

    /**
     * 根据库存组织、仓库、商品列表查询可用库存
     *
     * @param stockOrgId    库存组织id
     * @param warehosueId   仓库id
     * @param itemIdSet     商品id列表
     * @return  可用库存列表
     */
    public static List<AvailableInventoryResultVO> queryAvailableInventory(long stockOrgId, long warehosueId, final Set<Long> itemIdSet) {
        // A new service instance is built on every call; none is cached or shared between calls.
        AvailableInventoryService invService = new AvailableInventoryServiceImpl();
        return invService.queryAvailableInventory(stockOrgId, warehosueId, itemIdSet);
    }

    /**
     * 综合查询入参VO，综合查询可用库存
     *
     * @param availableInvParamVO    可用库存入参VO，其中stockOrgIds用下划线分割的字符串表示 库存组织id列表
     * @return  综合库存Dataset
     */
    public static DataSet queryScmAvailableInventory(AvailableInventoryParamVO availableInvParamVO) {
        // Any parsing of stockOrgIds from the underscore-separated string is left to the service.
        AvailableInventoryService invService = new AvailableInventoryServiceImpl();
        return invService.queryScmAvailableInventory(availableInvParamVO);
    }

}
