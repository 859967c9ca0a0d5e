/*
 * Declares the lookup of shared warehouses that meet each given shared-inventory match parameter,
 * returned as a single list of match results.
 */
package kd.occ.ococic.business.sharedinventory;

import java.util.List;

import kd.occ.ococic.pojo.InventoryMatchResultVO;
import kd.occ.ococic.pojo.InventoryParamVO;

public interface SharedInventoryService {
	/**
	 * 匹配出满足条件的共享仓列表
	 * 
	 * @param inventoryParamList
	 *            共享库存匹配参数集合
	 * @return List<InventoryMatchResultVO> 共享库存分析返回结果
	 */
	public List<InventoryMatchResultVO> matchDistributionWarehouse(List<InventoryParamVO> inventoryParamList);
}
