package kd.occ.ococic.business.sharedinventory;

import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.occ.ococic.pojo.AvailableInventoryParamVO;
import kd.occ.ococic.pojo.AvailableInventoryResultVO;

/**
 * Two lookups: a DataSet summed per inventory dimension over sets of orgs and warehouses, or
 * per-item rows for one org and one warehouse.
 */
public interface AvailableInventoryService {

	/**
	 * 根据传入的可用库存查询参数查询库存，返回按维度汇总后的可用库存DataSet
	 * 
	 * @param availableInvParamVO
	 *            可用库存查询参数，库存组织、仓库、物料不能为空
	 * @return DataSet，参数不完整时返回null
	 */
	public DataSet queryScmAvailableInventory(AvailableInventoryParamVO availableInvParamVO);

	/**
	 * 按商品查询指定库存组织、仓库下的可用库存
	 * 
	 * @param stockOrgId
	 *            货主/库存组织,传入1个值
	 * @param warehosueId
	 *            查询条件，指定的发货仓库，传入1个值
	 * @param itemIdSet
	 *            商品内码集合
	 * @return List<AvailableInventoryResultVO>
	 */
	public List<AvailableInventoryResultVO> queryAvailableInventory(long stockOrgId, long warehosueId,
			Set<Long> itemIdSet);

}
