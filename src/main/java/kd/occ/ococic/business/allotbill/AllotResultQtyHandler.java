/*
 * Creates, keys, loads and saves rows of "ococic_allotresultqty", which hold quantities per
 * allotment key. A new row starts with baseqty and avbbbaseqty both equal to the VO's base
 * quantity and with reservebaseqty at zero. Its resultqtykey hashes the validity times, ckey and
 * dimension ids through AllotBillHandler.getHashCodeString, so VOs with equal values share one
 * key.
 */
package kd.occ.ococic.business.allotbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ococic.pojo.AllotResultVO;

public class AllotResultQtyHandler {

    /**
     * 保存明细分摊数量表
     *
     * @param allotResultQtyList
     */
    public static final void saveAllotResultQty(Collection<DynamicObject> allotResultQtyList) {

        // A null or empty collection skips the save; otherwise all rows are saved in one batch
        // call.
        if (!CollectionUtils.isEmpty(allotResultQtyList)) {

            SaveServiceHelper.save(
                    allotResultQtyList.stream().toArray(DynamicObject[]::new)
            );

        }
    }

    /**
     * Builds one unsaved row. Nothing is reserved yet, so the available quantity starts equal to
     * the full base quantity.
     */
    public static final DynamicObject buildAddnewAllotResultQtyList(AllotResultVO vo) {
        DynamicObject allotResultQty = BusinessDataServiceHelper.newDynamicObject("ococic_allotresultqty");
        allotResultQty.set("resultqtykey", getAllotReusltQtyKey(vo));
        DynamicObjectUtils.setDynamicObjectLPkValue(allotResultQty, "material", vo.getMaterialId());
        DynamicObjectUtils.setDynamicObjectLPkValue(allotResultQty, "baseunit", vo.getBaseUnitId());
        allotResultQty.set("baseqty", vo.getBaseQty());
        allotResultQty.set("avbbbaseqty", vo.getBaseQty());
        allotResultQty.set("reservebaseqty", BigDecimal.ZERO);
        return allotResultQty;
    }

    /**
     * 明细分摊数量KEY
     *
     * @param vo
     * @return
     */
    private static String getAllotReusltQtyKey(AllotResultVO vo) {
        // Neither the channel id nor the update type is part of the key. Sub entries of one entry
        // with the same ckey therefore yield the same key.
        return getAllotReusltQtyKey(vo.getInvalidBeginTime(), vo.getInvalidEndTime(),
                vo.getcKey(), vo.getItemId(), vo.getMaterialId(), vo.getAuxptyId(), vo.getStockOrgId(),
                vo.getWarehouseId(), vo.getBaseUnitId());
    }

    /**
     * 明细分摊数量KEY
     *
     * @param bTime
     * @param eTime
     * @param cKey
     * @param itemId
     * @param materialId
     * @param auxptyId
     * @param stockOrgId
     * @param warehouseId
     * @param baseUnitId
     * @return
     */
    public static final String getAllotReusltQtyKey(Date bTime, Date eTime,
                                                     String cKey,
                                                     long itemId,
                                                     long materialId,
                                                     long auxptyId,
                                                     long stockOrgId,
                                                     long warehouseId,
                                                     long baseUnitId) {
        // There are always nine slots in fixed order, and a null date becomes "" so later slots
        // keep their positions. For example, a null bTime and an eTime whose getTime() is 5000
        // start the joined text as "#5000#".
        List<String> keyStringList = new ArrayList<>(9);
        keyStringList.add(
                bTime == null ? "" : String.valueOf(bTime.getTime())
        );
        keyStringList.add(
                eTime == null ? "" : String.valueOf(eTime.getTime())
        );
        keyStringList.add(cKey);
        keyStringList.add(String.valueOf(itemId));
        keyStringList.add(String.valueOf(materialId));
        keyStringList.add(String.valueOf(auxptyId));
        keyStringList.add(String.valueOf(stockOrgId));
        keyStringList.add(String.valueOf(warehouseId));
        keyStringList.add(String.valueOf(baseUnitId));
        // The list is never empty, so this never returns "".
        return AllotBillHandler.getHashCodeString(keyStringList);
    }


    /**
     * Loads rows by id, taking the full entity type from a throwaway new object, and maps each
     * loaded row by its id. A null or empty set returns an empty map without querying.
     */
    public static Map<Long, DynamicObject> loadAllotResultQty(Set<Long> allotResultQtyIdSet) {
        if (!CollectionUtils.isEmpty(allotResultQtyIdSet)) {
            DynamicObject[] allotResultQtyArray = BusinessDataServiceHelper.load(
                    allotResultQtyIdSet.stream().toArray(),
                    BusinessDataServiceHelper.newDynamicObject("ococic_allotresultqty").getDynamicObjectType()
            );

            return Arrays.asList(allotResultQtyArray).stream().collect(Collectors.toMap(
                    r -> r.getLong("id"), r -> r)
            );
        }
        return new HashMap<>(0);
    }
}
