/*
 * Static entry point for matching distribution warehouses: it creates a new
 * SharedInventoryServiceImpl on each call and returns that service's match results for the given
 * inventory parameters unchanged.
 */
package kd.occ.ococic.business.helper;

import java.util.List;

import kd.occ.ococic.business.sharedinventory.SharedInventoryServiceImpl;
import kd.occ.ococic.pojo.InventoryMatchResultVO;
import kd.occ.ococic.pojo.InventoryParamVO;

/**
 * @name 共享库存的帮助类
 *
 */
public class SharedInventoryHelper {

	/**
	  * @description 匹配仓库	
	  * @param invParamVOList
	  */
	 public static List<InventoryMatchResultVO> matchDistributionWarehouse(List<InventoryParamVO> invParamVOList) {
	 	  SharedInventoryServiceImpl invService = new SharedInventoryServiceImpl();
	 	  return invService.matchDistributionWarehouse(invParamVOList);
	 }
}
