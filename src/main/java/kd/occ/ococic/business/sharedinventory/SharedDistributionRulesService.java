package kd.occ.ococic.business.sharedinventory;

import java.util.List;

import kd.occ.ococic.pojo.DistributionRulesParamVO;
import kd.occ.ococic.pojo.DistributionRulesResultVO;

/***
 * 共享库存分配规则
 */
public interface SharedDistributionRulesService {

	/***
	 * 匹配共享库存分配规则策略
	 * 
	 * @param distributionRulesParamList
	 *            分配规则匹配参数集合
	 * @return List<DistributionRulesResultVO> 分配规则匹配结果
	 */
	public List<DistributionRulesResultVO> matchDistributionRules(
			List<DistributionRulesParamVO> distributionRulesParamList);

}
