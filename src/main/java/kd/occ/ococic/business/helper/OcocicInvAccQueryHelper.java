/*
 * Reads the ococic real-balance table filtered by the id sets in the parameter and, when asked,
 * sums the matching rows into results grouped by chosen fields. The one-argument query builds a
 * filter for each non-empty id set and returns the raw rows. The grouped overload feeds those rows
 * to the result builder, which keys them by the grouping fields and adds up the six quantity
 * columns for each key.
 */
package kd.occ.ococic.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.pojo.ocic.OcocicInvAccQueryParam;
import kd.occ.ocbase.common.pojo.ocic.OcocicInvAccQueryResult;
import kd.occ.ococic.util.StringUtils;

public class OcocicInvAccQueryHelper {

    /**
     * 库存匹配查询
     *
     * @param param 查询入参
     * @return 即时库存明细
     */
    public static List<DynamicObject> ococicInvAccQuery(OcocicInvAccQueryParam param) {
        // At most six filters are built, one per id set. An id set that is empty or holds only 0
        // adds no filter and leaves that field unrestricted.
        List<QFilter> filters = new ArrayList<>(6);
        buildOcocicInvAccQueryQfilter(filters, param.getStockOrgIdSet(), "org");
        buildOcocicInvAccQueryQfilter(filters, param.getMaterialIdSet(), "material");
        buildOcocicInvAccQueryQfilter(filters, param.getWarehouseIdSet(), "warehouse");
        buildOcocicInvAccQueryQfilter(filters, param.getAuxPtyIdSet(), "auxpty");
        buildOcocicInvAccQueryQfilter(filters, param.getInvTypeIdSet(), "invtype");
        buildOcocicInvAccQueryQfilter(filters, param.getBaseUnitIdSet(), "baseunit");

        String selectFields = String.join(",", "id", "org", "warehouse", "location", "ownertype", "owner",
                "keepertype", "keeper", "invstatus", "invtype", "material", "auxpty", "lotnum",
                "project", "producedate", "expirydate", "baseunit", "unit", "unit2nd", "baseqty",
                "qty", "qty2nd", "reservebaseqty", "reserveqty", "reserveqty2nd", "avbbaseqty",
                "avbqty", "avbqty2nd");
        // The filters are passed in a six-slot array; with fewer than six filters the remaining
        // slots are null.
        DynamicObjectCollection results = QueryServiceHelper.query("ococic_inv_realbalance", selectFields,
                filters.toArray(new QFilter[6]));
        // An empty query result returns a new empty list.
        return CollectionUtils.isEmpty(results) ? new ArrayList<>(0) :
                results.stream().collect(Collectors.toList());
    }

    /**
     * 库存匹配查询
     *
     * @param param 查询入参
     * @param groupbyFields 汇总字段
     * @return 汇总后的查询结果
     */
    public static final List<OcocicInvAccQueryResult> ococicInvAccQuery(OcocicInvAccQueryParam param, String... groupbyFields) {
        List<DynamicObject> results = ococicInvAccQuery(param);
        return buildOcocicInvAccQueryResultList(results, groupbyFields);
    }

    // region 辅助方法
    private static List<OcocicInvAccQueryResult> buildOcocicInvAccQueryResultList(List<DynamicObject> invAccQueryDataList, String... groupbyFields) {
        List<OcocicInvAccQueryResult> results = new ArrayList<>(invAccQueryDataList.size());

        // With no grouping fields given, grouping falls back to org, warehouse, material, aux
        // property, inventory type, keeper and owner; units are left out of that key.
        if (groupbyFields == null || groupbyFields.length == 0) {
            List<String> groupbyFieldList = new ArrayList<>(7);
            groupbyFieldList.add("org");
            groupbyFieldList.add("warehouse");
            groupbyFieldList.add("material");
            groupbyFieldList.add("auxpty");
            groupbyFieldList.add("invtype");
            groupbyFieldList.add("keeper");
            groupbyFieldList.add("owner");
            groupbyFields = groupbyFieldList.stream().toArray(String[]::new);
        }
        List<String> groupbyFieldList = Arrays.asList(groupbyFields);

        // The group key joins each row's grouping-field values with "_" in field order. For
        // example, grouping by org and warehouse puts every row with org 1 and warehouse 3 into
        // one group.
        Map<String, List<DynamicObject>> invAccQueryDataGroupByMap = invAccQueryDataList.stream()
                .collect(Collectors.groupingBy(invAccQueryData -> StringUtils.join("_",
                        groupbyFieldList.stream().map(groupbyField -> invAccQueryData.getString(groupbyField)).toArray())));

        for (List<DynamicObject> invAccQueryDatas : invAccQueryDataGroupByMap.values()) {
            OcocicInvAccQueryResult result = new OcocicInvAccQueryResult();
            // Key fields are copied from every row in the group, and those rows share them. Unit
            // and base unit are copied as well, so if they are not in the key, the last row's
            // values win.
            for (DynamicObject invAccQueryData : invAccQueryDatas) {
                if (groupbyFieldList.contains("org")) {
                    result.setStockOrgId(invAccQueryData.getLong("org"));
                }
                if (groupbyFieldList.contains("warehouse")) {
                    result.setWarehouseId(invAccQueryData.getLong("warehouse"));
                }
                if (groupbyFieldList.contains("material")) {
                    result.setMaterialId(invAccQueryData.getLong("material"));
                }
                if (groupbyFieldList.contains("auxpty")) {
                    result.setAuxptyId(invAccQueryData.getLong("auxpty"));
                }
                if (groupbyFieldList.contains("invtype")) {
                    result.setInvTypeId(invAccQueryData.getLong("invtype"));
                }
                if (groupbyFieldList.contains("keeper")){
                    result.setKeeperId(invAccQueryData.getLong("keeper"));
                    result.setKeeperType(invAccQueryData.getString("keepertype"));
                }
                if (groupbyFieldList.contains("owner")){
                    result.setOwnerId(invAccQueryData.getLong("owner"));
                    result.setOwnerType(invAccQueryData.getString("ownertype"));
                }
                result.setUnitId(invAccQueryData.getLong("unit"));
                // Only qty, reserve and available amounts in both unit and base unit are summed;
                // the second-unit quantities that were selected are not carried over.
                result.setQty(result.getQty().add(invAccQueryData.getBigDecimal("qty")));
                result.setReserveQty(result.getReserveQty().add(invAccQueryData.getBigDecimal("reserveqty")));
                result.setAvbbQty(result.getAvbbQty().add(invAccQueryData.getBigDecimal("avbqty")));
                result.setBaseUnitId(invAccQueryData.getLong("baseunit"));
                result.setBaseQty(result.getBaseQty().add(invAccQueryData.getBigDecimal("baseqty")));
                result.setReserveBaseQty(result.getReserveBaseQty().add(invAccQueryData.getBigDecimal("reservebaseqty")));
                result.setAvbbBaseQty(result.getAvbbBaseQty().add(invAccQueryData.getBigDecimal("avbbaseqty")));
            }
            // There is one result per distinct key, in the iteration order of the grouping map,
            // not in the order of the rows.
            results.add(result);
        }
        return results;
    }

    /**
     * Removes 0 from the given set first, then uses "=" for one remaining id and "in" for several.
     * For example, {0, 4} becomes {4} and produces key = 4.
     */
    private static void buildOcocicInvAccQueryQfilter(List<QFilter> filters, Set<Long> idSet, String qfilterKey) {
        if (!CollectionUtils.isEmpty(idSet)) {
            idSet.remove(0L);
            if (idSet.size() > 1) {
                filters.add(new QFilter(qfilterKey, "in", idSet));
            } else if (idSet.size() == 1) {
                filters.add(new QFilter(qfilterKey, "=", idSet.iterator().next()));
            }
        }
    }

}
