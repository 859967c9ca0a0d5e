package kd.occ.ococic.business.sharedinventory;

import java.util.List;
import java.util.Map;

import kd.occ.ococic.pojo.OccupancyPolicyParamVO;
import kd.occ.ococic.pojo.OccupancyPolicyResultVO;
import kd.occ.ococic.pojo.OverSalePolicyParamVO;
import kd.occ.ococic.pojo.OverSalePolicyResultVO;

/**
 * 可超卖策略
 */
public interface OverSalePolicyService {

	/**
	 * 根据传入的组织、仓库和物料去匹配共享库存策略
	 * 
	 * @param overSalePolicyParamList
	 *            超卖策略匹配参数集合
	 * @return List<OverSalePolicyResultVO>
	 */
	public List<OverSalePolicyResultVO> matchOverSalePolicy(List<OverSalePolicyParamVO> overSalePolicyParamList);

	/**
	 * 计算各策略下的剩余超卖量，供占用和预占操作使用
	 * 
	 * @param occupancyParamList
	 *            占用参数集合
	 * @return List<OccupancyPolicyResultVO>
	 */
	public List<OccupancyPolicyResultVO> occupancyOverSalePolicy(List<OccupancyPolicyParamVO> occupancyParamList);
	
	/**
	 * 取消占用后，释放指定共享库存策略对应的超卖实现量
	 * @param releaseKey  释放标识
	 * @param releaseIdMap   需要释放的ID映射
	 */
	public void releaseOverSalePolicy(String releaseKey,Map<Long,List<Long>> releaseIdMap);
}
