/*
 * Static entry points for over-sale policy matching, occupancy and release. Each method builds a
 * new OverSalePolicyServiceImpl and passes its arguments straight through, returning the service's
 * result unchanged. The helper keeps no state between calls, so the three calls can be made in any
 * order.
 */
package kd.occ.ococic.business.helper;

import java.util.List;
import java.util.Map;

import kd.occ.ococic.business.sharedinventory.OverSalePolicyService;
import kd.occ.ococic.business.sharedinventory.OverSalePolicyServiceImpl;
import kd.occ.ococic.pojo.OccupancyPolicyParamVO;
import kd.occ.ococic.pojo.OccupancyPolicyResultVO;
import kd.occ.ococic.pojo.OverSalePolicyParamVO;
import kd.occ.ococic.pojo.OverSalePolicyResultVO;

/**
 * 超卖策略处理
 */
public class OverSalePolicyHelper {

    /**
     * 超卖策略匹配
     * @param policyParamVOList
     * @return
     */
    public static List<OverSalePolicyResultVO> matchOverSalePolicy(List<OverSalePolicyParamVO> policyParamVOList) {
        // A fresh service instance is created on every call, so no instance is shared between
        // calls.
        OverSalePolicyService invService = new OverSalePolicyServiceImpl();
        return invService.matchOverSalePolicy(policyParamVOList);
    }

    /**
     * 超卖策略占用
     * @param policyParamVOList
     * @return
     */
    public static List<OccupancyPolicyResultVO> occupancyOverSalePolicy(List<OccupancyPolicyParamVO> policyParamVOList) {
        OverSalePolicyService invService = new OverSalePolicyServiceImpl();
        return invService.occupancyOverSalePolicy(policyParamVOList);
    }

    /**
     * 超卖策略释放
     * @param billFormId 单据FormId
     * @param billIdMap 单据ids
     */
    public static void releaseOverSalePolicy(String billFormId, Map<Long,List<Long>> billIdMap) {
        // The bill form id and the map of id lists go to the service as given, with no checks
        // here.
        OverSalePolicyService invService = new OverSalePolicyServiceImpl();
        invService.releaseOverSalePolicy(billFormId, billIdMap);
    }
}
