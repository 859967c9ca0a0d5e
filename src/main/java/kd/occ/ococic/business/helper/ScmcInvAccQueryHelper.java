/*
 * Queries the supply-chain real-time inventory service and folds the returned rows into
 * ScmcInvAccQueryResult objects. A query parameter object becomes a nested request map in which
 * only non-empty id sets act as filters. The raw row maps come back through
 * invAccQueryExtForInner, which callers wanting ungrouped rows can use directly. scmcInvAccQuery
 * groups those rows by the chosen fields and sums the quantity columns of each group. Request and
 * response are both logged as JSON.
 */
package kd.occ.ococic.business.helper;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.business.helper.BizServiceHelper;
import kd.occ.ocbase.common.pojo.ocic.ScmcInvAccQueryParam;
import kd.occ.ocbase.common.pojo.ocic.ScmcInvAccQueryResult;
import kd.occ.ococic.util.CommonUtils;
import kd.occ.ococic.util.StringUtils;

public class ScmcInvAccQueryHelper {

    private static Log logger = LogFactory.getLog(ScmcInvAccQueryHelper.class);

    public static List<Map<String, Object>> invAccQueryExtForInner(ScmcInvAccQueryParam param) {
        // 调用供应链即时库存接口
        List<Map<String, Object>> invAccQueryDataList = BizServiceHelper.scmcInvAccQuery(buildScmcInvAccQueryParamsMap(param));
        logger.info("供应链即时库存回参：" + JSONObject.toJSONString(invAccQueryDataList));
        // The method never returns null. A result that CommonUtils.isNull flags is replaced with
        // an empty list, so the grouping step can stream it without a check.
        if (CommonUtils.isNull(invAccQueryDataList)) {
            invAccQueryDataList = new ArrayList<>(0);
        }
        return invAccQueryDataList;
    }

    /**
     * Passing no group-by fields selects the default seven: org, warehouse, material, auxpty,
     * invtype, keeper and owner. The returned list holds one entry per distinct combination of the
     * values of those fields.
     */
    public static final List<ScmcInvAccQueryResult> scmcInvAccQuery(ScmcInvAccQueryParam param, String... groupbyField) {
        List<Map<String, Object>> invAccQueryDataList = invAccQueryExtForInner(param);

        return buildInvAccQueryExtForInnerDataSet(invAccQueryDataList, groupbyField);
    }

    /**
     * 内部库存查询数据结果转换，按分组字段汇总数量
     */
    private static List<ScmcInvAccQueryResult> buildInvAccQueryExtForInnerDataSet(List<Map<String, Object>> invAccQueryDataList, String... groupbyFields) {
        List<ScmcInvAccQueryResult> results = new ArrayList<>(invAccQueryDataList.size());
        // A null or empty groupbyFields falls back to the default key list. The order of the names
        // fixes the order of values within each grouping key.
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
        // Each row's key is built from the values of the group-by fields in list order, passed to
        // StringUtils.join with "_". Rows with equal values in every field land in one group. For
        // example, grouping by material and warehouse, the rows (material 10, warehouse 2, qty 3)
        // and (material 10, warehouse 2, qty 5) form one group and give a single result with qty
        // 8.
        Map<String, List<Map<String, Object>>> invAccQueryDataGroupByMap = invAccQueryDataList
                .stream()
                .collect(Collectors.groupingBy(invAccQueryData -> StringUtils.join("_", groupbyFieldList.stream().map(groupbyField -> invAccQueryData.get(groupbyField)).toArray())));
        // Results follow the iteration order of the grouping map, not the order of the incoming
        // rows.
        for (List<Map<String, Object>> invAccQueryDatas : invAccQueryDataGroupByMap.values()) {
            ScmcInvAccQueryResult result = new ScmcInvAccQueryResult();
            for (Map<String, Object> invAccQueryData : invAccQueryDatas) {
                // Only the dimensions in the group-by list are copied, and setters for the other
                // ids are not called. Within one group the grouped values are equal across rows,
                // so setting them again for each row changes nothing.
                if (groupbyFieldList.contains("org")) {
                    result.setStockOrgId((Long) invAccQueryData.get("org"));
                }
                if (groupbyFieldList.contains("warehouse")) {
                    result.setWarehouseId((Long) invAccQueryData.get("warehouse"));
                }
                if (groupbyFieldList.contains("material")) {
                    result.setMaterialId((Long) invAccQueryData.get("material"));
                }
                if (groupbyFieldList.contains("auxpty")) {
                    result.setAuxptyId((Long) invAccQueryData.get("auxpty"));
                }
                if (groupbyFieldList.contains("invtype")) {
                    result.setInvTypeId((Long) invAccQueryData.get("invtype"));
                }
                // Keeper and owner carry their type string alongside the id, and both are copied
                // only when that dimension is grouped.
                if (groupbyFieldList.contains("keeper")) {
                    result.setKeeperId((Long) invAccQueryData.get("keeper"));
                    result.setKeeperType((String) invAccQueryData.get("keepertype"));
                }
                if (groupbyFieldList.contains("owner")) {
                    result.setOwnerId((Long) invAccQueryData.get("owner"));
                    result.setOwnerType((String) invAccQueryData.get("ownertype"));
                }
                // Unit ids are not part of the key. If the rows of one group differ in unit, the
                // last row's unit is kept while the quantities of all rows are still added
                // together.
                result.setUnitId((Long) invAccQueryData.get("unit"));
                // Each quantity is read through toString into a BigDecimal, so any boxed number
                // type in the row map can be summed onto the result's running value.
                result.setQty(result.getQty().add(new BigDecimal(invAccQueryData.get("qty").toString())));
                result.setReserveQty(result.getReserveQty().add(new BigDecimal(invAccQueryData.get("reserveqty").toString())));
                result.setAvbbQty(result.getAvbbQty().add(new BigDecimal(invAccQueryData.get("avbbqty").toString())));
                result.setBaseUnitId((Long) invAccQueryData.get("baseunit"));
                result.setBaseQty(result.getBaseQty().add(new BigDecimal(invAccQueryData.get("baseqty").toString())));
                result.setReserveBaseQty(result.getReserveBaseQty().add(new BigDecimal(invAccQueryData.get("reservoeqty").toString())));
                result.setAvbbBaseQty(result.getAvbbBaseQty().add(new BigDecimal(invAccQueryData.get("avbbaseqty").toString())));
            }
            results.add(result);
        }
        return results;
    }

    /**
     * Builds the request as {"data": {field: {"id": idSet}}}, and fields whose set is empty are
     * left out of the request. The LinkedHashMap keeps the field order org, warehouse, material,
     * auxpty, baseunit, invtype.
     */
    private static Map<String, Object> buildScmcInvAccQueryParamsMap(ScmcInvAccQueryParam param) {
        LinkedHashMap<String, Object> paramsDataMap = new LinkedHashMap<>(6);
        putParamsDataMap(paramsDataMap, "org", param.getStockOrgIdSet());
        putParamsDataMap(paramsDataMap, "warehouse", param.getWarehouseIdSet());
        putParamsDataMap(paramsDataMap, "material", param.getMaterialIdSet());
        putParamsDataMap(paramsDataMap, "auxpty", param.getAuxPtyIdSet());
        putParamsDataMap(paramsDataMap, "baseunit", param.getBaseUnitIdSet());
        putParamsDataMap(paramsDataMap, "invtype", param.getInvTypeIdSet());
        Map<String, Object> paramsMap = new HashMap<>(1);
        paramsMap.put("data", paramsDataMap);
        logger.info("供应链即时库存传参：" + JSONObject.toJSONString(paramsMap));
        return paramsMap;
    }

    /**
     * Null or empty id sets add nothing. When a set has more than one id, 0L is removed from that
     * same set object before it is placed in the request, so {0, 5, 7} becomes {5, 7}. A set
     * holding only 0 is sent as it is.
     */
    private static void putParamsDataMap(LinkedHashMap<String, Object> paramsDataMap, String paramsDataMapKey, Set<Long> idSet) {
        if (!CollectionUtils.isEmpty(idSet)) {
            // 多于一个id时去掉0
            if (idSet.size() > 1) {
                idSet.remove(0L);
            }
            LinkedHashMap<String, Object> idMap = new LinkedHashMap<>(1);
            idMap.put("id", idSet);
            paramsDataMap.put(paramsDataMapKey, idMap);
        }
    }
}
