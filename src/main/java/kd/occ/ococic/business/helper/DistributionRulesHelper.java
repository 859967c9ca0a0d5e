/*
 * Matches distribution rules by creating a new SharedDistributionRulesServiceImpl on each call and
 * returning its matches for the whole parameter list unchanged.
 */
package kd.occ.ococic.business.helper;

import java.util.List;

import kd.occ.ococic.business.sharedinventory.SharedDistributionRulesService;
import kd.occ.ococic.business.sharedinventory.SharedDistributionRulesServiceImpl;
import kd.occ.ococic.pojo.DistributionRulesParamVO;
import kd.occ.ococic.pojo.DistributionRulesResultVO;

/**
 * 派单规则Helper
 */
public class DistributionRulesHelper {


    /**
     * 根据入参VO列表匹配派单规则
     *
     * @param distributionRulesParamVOList 派单规则匹配入参列表
     * @return  派单规则匹配结果列表
     */
    public static List<DistributionRulesResultVO> matchDistributionRules(List<DistributionRulesParamVO> distributionRulesParamVOList) {
        // No state is kept between calls, so the helper needs no set-up and no particular call
        // order.
        SharedDistributionRulesService distributionRulesService = new SharedDistributionRulesServiceImpl();
        return distributionRulesService.matchDistributionRules(distributionRulesParamVOList);
    }
}
