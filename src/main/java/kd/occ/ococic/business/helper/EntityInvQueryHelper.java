/*
 * Answers a batch of per-line stock queries with a single inventory-balance query, then spreads
 * the results back out per line. The public batch method collects id sets and a material-to-items
 * map from the parameters. The private query method then reads balances grouped by material, org,
 * warehouse, aux property, inventory type and units, either from the ococic real-balance helper or
 * from the scmc helper, depending on a system parameter. Each material row is copied once for
 * every item of that material. getResultMatchForParam keys those rows and sums them onto a copy of
 * each parameter, so the output has one entry per input, in input order.
 */
package kd.occ.ococic.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.enums.ococic.EntityInvQueryGroupByEnum;
import kd.occ.ocbase.common.enums.sysparam.InvSourceFrom;
import kd.occ.ocbase.common.pojo.ocic.EntityInvQueryBatchParam;
import kd.occ.ocbase.common.pojo.ocic.EntityInvQueryParam;
import kd.occ.ocbase.common.pojo.ocic.EntityInvQueryResult;
import kd.occ.ocbase.common.pojo.ocic.OcocicInvAccQueryParam;
import kd.occ.ocbase.common.pojo.ocic.OcocicInvAccQueryResult;
import kd.occ.ocbase.common.pojo.ocic.ScmcInvAccQueryParam;
import kd.occ.ocbase.common.pojo.ocic.ScmcInvAccQueryResult;
import kd.occ.ococic.util.StringUtils;
import kd.occ.ocbase.common.util.SysParamsUtil;

public class EntityInvQueryHelper {

    /**
     * 批量查询库存
     *
     * @param params 批量查询入参列表
     * @return 与入参一一对应的查询结果列表
     */
    public static final List<EntityInvQueryResult> queryEntityInventory(List<EntityInvQueryParam> params) {
        // batchSize only sets the initial capacity of the id sets.
        int batchSize = params.size();
        // 收集组织/仓库/物料/辅助属性
        Set<Long> stockOrgIdSet = new HashSet<>(batchSize);
        Set<Long> warehouseIdSet = new HashSet<>(batchSize);
        Set<Long> itemIdSet = new HashSet<>(batchSize);
        Set<Long> auxPtyIdSet = new HashSet<>(batchSize);
        Set<Long> invTypeIdSet = new HashSet<>(batchSize);
        Set<Long> baseUnitIdSet = new HashSet<>(batchSize);
        // Every parameter's ids go into the sets as they are, zero ids included, and duplicates
        // collapse.
        for (EntityInvQueryParam param : params) {
            stockOrgIdSet.add(param.getStockOrgId());
            warehouseIdSet.add(param.getWarehouseId());
            itemIdSet.add(param.getItemId());
            auxPtyIdSet.add(param.getAuxPtyId());
            baseUnitIdSet.add(param.getBaseUnitId());
        }

        // 按物料聚合-准备拆分成对应商品编码成可用库存
        Map<Long, Set<Long>> material2ItemMap = params.stream()
                .collect(Collectors.groupingBy(p -> p.getMaterialId(),
                        Collectors.mapping(p -> p.getItemId(), Collectors.toSet())));

        // 可订量查询结果集合
        List<EntityInvQueryResult> aivResults = queryEntityInventory(
            new EntityInvQueryBatchParam(itemIdSet, baseUnitIdSet, stockOrgIdSet, warehouseIdSet, auxPtyIdSet, invTypeIdSet),
            material2ItemMap, // 按物料聚合-准备拆分成对应商品编码成可用库存的Map
            getScmcInvAccQueryGroupByFields(EntityInvQueryGroupByEnum.ISWAIUB)); // 按物料、组织仓库、状态对象查询

        // Matching is done per parameter, not per result row. Two parameters with the same key
        // each get their own summed copy, and a parameter with no matching row gets the copy built
        // from the parameter alone.
        return getResultMatchForParam(params, aivResults);
    }

    /**
     * 根据批量查询入参列表获取对应的返回结果列表
     *
     * @param params 批量查询入参列表
     * @param queryResultList    批量查询结果列表
     * @return 与入参一一对应的结果列表
     */
    private static List<EntityInvQueryResult> getResultMatchForParam(List<EntityInvQueryParam> params, List<EntityInvQueryResult> queryResultList) {
        // The output list gets exactly one element per parameter, so batchSize sizes it.
        int batchSize = params.size();
        // key=itemid#materialid#baseunitid#auxptyid#stockorgid#warehouseid
        Map<String, List<EntityInvQueryResult>> groupedResultMap = queryResultList.stream()
                .collect(Collectors.groupingBy(rst -> StringUtils.join("#", rst.getItemId(), rst.getMaterialId(),
                        rst.getBaseUnitId(), rst.getAuxptyId(), rst.getStockOrgId(), rst.getWarehouseId())));

        List<EntityInvQueryResult> returnResultList = new ArrayList<>(batchSize);
        for (EntityInvQueryParam param : params) {
            // This key must be built with the same call, separator and argument order as the
            // grouping key above, or no parameter will find its rows; change both together.
            String key = StringUtils.join("#", param.getItemId(), param.getMaterialId(),
                    param.getBaseUnitId(), param.getAuxPtyId(),
                    param.getStockOrgId(), param.getWarehouseId());
            List<EntityInvQueryResult> groupQueryResultList = groupedResultMap.get(key);
            // Sums go into a fresh result built from the parameter. The query rows are only read,
            // so one row can feed several parameters.
            EntityInvQueryResult cloneEntityInvQueryResult = new EntityInvQueryResult(param);
            // 未查询到结果
            if (CollectionUtils.isEmpty(groupQueryResultList)) {
                returnResultList.add(cloneEntityInvQueryResult);
                continue;
            }

            for (EntityInvQueryResult queryGroupResult : groupQueryResultList) {
                // 若设置了状态对象，则取同等status的值
                if (param.getInvTypeId() > 0) {
                    // When the parameter names an inventory type (id > 0), only rows of that type
                    // are summed. For example, rows of types 7 and 8 with parameter type 7
                    // contribute only the type-7 row.
                    if (param.getInvTypeId() == queryGroupResult.getInvTypeId()) {
                        entityInvQueryResultAdd(cloneEntityInvQueryResult, queryGroupResult);
                    }
                } else { // 若没有状态对象，则全部累计
                    // With no inventory type set, every row for the key is summed across all
                    // inventory types.
                    entityInvQueryResultAdd(cloneEntityInvQueryResult, queryGroupResult);
                }
            }

            returnResultList.add(cloneEntityInvQueryResult);
        }

        return returnResultList;
    }

    /**
     * Adds each of the six quantity fields of the second result onto the first, in place.
     * BigDecimal.add is called on the first result's values, so those must be non-null.
     */
    private static final void entityInvQueryResultAdd(EntityInvQueryResult firstEntityInvQueryResult,
                                                      EntityInvQueryResult secordEntityInvQueryResult) {
        // 在库量
        firstEntityInvQueryResult.setQty(firstEntityInvQueryResult.getQty().add(
                secordEntityInvQueryResult.getQty()));

        // 可订量
        firstEntityInvQueryResult.setAvbbQty(firstEntityInvQueryResult.getAvbbQty().add(
                secordEntityInvQueryResult.getAvbbQty()));

        // 预留量
        firstEntityInvQueryResult.setReserveQty(firstEntityInvQueryResult.getReserveQty().add(
                secordEntityInvQueryResult.getReserveQty()));

        // 基本在库量
        firstEntityInvQueryResult.setBaseQty(firstEntityInvQueryResult.getBaseQty().add(
                secordEntityInvQueryResult.getBaseQty()));

        // 基本可订量
        firstEntityInvQueryResult.setAvbbBaseQty(firstEntityInvQueryResult.getAvbbBaseQty().add(
                secordEntityInvQueryResult.getAvbbBaseQty()));

        // 基本预留量
        firstEntityInvQueryResult.setReserveBaseQty(firstEntityInvQueryResult.getReserveBaseQty().add(
                secordEntityInvQueryResult.getReserveBaseQty()));
    }

    /**
     * 单条查询-不聚合
     * @param param 查询入参
     * @param groupby 汇总方式
     * @return 查询结果列表
     */
    public static final List<EntityInvQueryResult> queryEntityInventory(EntityInvQueryBatchParam param,
                                                                        EntityInvQueryGroupByEnum groupby) {
        // The empty map makes the private query derive the material-to-item map from the item ids
        // in the parameter.
        return queryEntityInventory(param, new HashMap(0),
                getScmcInvAccQueryGroupByFields(groupby));
    }

    /**
     * 内部查询方法
     * @param param 查询入参
     * @param material2ItemMap key=物料Id、value=相同物料的商品Id
     * @param groupbyFields 汇总字段
     * @return 查询结果列表
     */
    private static List<EntityInvQueryResult> queryEntityInventory(EntityInvQueryBatchParam param,
                                                           Map<Long, Set<Long>> material2ItemMap,
                                                           String... groupbyFields) {
        // 可订量查询结果集合
        List<EntityInvQueryResult> aivResults;

        // An empty map, as passed by the single-query overload, is replaced by one looked up from
        // item records, so rows can still be split per item.
        if (CollectionUtils.isEmpty(material2ItemMap)) {
            material2ItemMap = material2ItemMap(param.getItemIdSet());
        }
        aivResults = new ArrayList<>(material2ItemMap.size());

        // The inventory-source system parameter picks the backing store. YI_GOU reads through
        // OcocicInvAccQueryHelper; any other value goes to ScmcInvAccQueryHelper.
        InvSourceFrom invSourceFrom = SysParamsUtil.getInvSourceFrom();

        switch (invSourceFrom) {
            case YI_GOU:
                // 按物料、组织仓库、状态对象查询
                List<OcocicInvAccQueryResult> ococicInvAccQueryResults = OcocicInvAccQueryHelper.ococicInvAccQuery(
                        new OcocicInvAccQueryParam(param, material2ItemMap.keySet()), groupbyFields);
                // 物料聚合-拆分商品列表查询
                for (OcocicInvAccQueryResult result : ococicInvAccQueryResults) {
                    // Balance rows are per material. Each row is copied once per item mapped to
                    // its material, so material 9 with items {5, 6} yields two results. Rows whose
                    // material is not in the map are dropped.
                    Set<Long> itemIdSet = material2ItemMap.get(result.getMaterialId());
                    if (CollectionUtils.isEmpty(itemIdSet)) {
                        continue;
                    }
                    for (Long itemId : itemIdSet) {
                        aivResults.add(new EntityInvQueryResult(result, itemId));
                    }
                }
                break;
            default:
                // 按物料、组织仓库、状态对象查询
                List<ScmcInvAccQueryResult> scmcInvAccQueryResults = ScmcInvAccQueryHelper.scmcInvAccQuery(
                        new ScmcInvAccQueryParam(param, material2ItemMap.keySet()), groupbyFields);
                // 物料聚合-拆分商品列表查询
                for (ScmcInvAccQueryResult result : scmcInvAccQueryResults) {
                    // Same per-item split as the YI_GOU branch, applied to the scmc rows.
                    Set<Long> itemIdSet = material2ItemMap.get(result.getMaterialId());
                    if (CollectionUtils.isEmpty(itemIdSet)) {
                        continue;
                    }
                    for (Long itemId : itemIdSet) {
                        aivResults.add(new EntityInvQueryResult(result, itemId));
                    }
                }
                break;
        }

        return aivResults;
    }

    /**
     * material2ItemMap转化逻辑
     *
     * @param itemIdSet 商品id集合
     * @return key=物料Id、value=相同物料的商品编码，拆分用
     */
    private static Map<Long, Set<Long>> material2ItemMap(Set<Long> itemIdSet) {
        // Loads the id and material of each item in the set from ocdbd_iteminfo. Items that are
        // not found do not appear in the map.
        QFilter qfilter = new QFilter("id", "in", itemIdSet);
        DynamicObjectCollection itemDynColl = QueryServiceHelper.query("ocdbd_iteminfo", (String.join(",", "id", "material")), qfilter.toArray());
        // Groups item ids under their material id; items 5 and 6 both on material 9 give {9: {5,
        // 6}}.
        return itemDynColl.stream().collect(Collectors.groupingBy(o -> o.getLong("material"),
                Collectors.mapping(o -> o.getLong("id"), Collectors.toSet())));
    }

    /**
     * Chooses the balance-query grouping fields. ISWAIUB groups by org, warehouse, material, aux
     * property, inventory type and both units; any other value also splits by keeper and owner.
     */
    private static String[] getScmcInvAccQueryGroupByFields(EntityInvQueryGroupByEnum groupby) {
        switch (groupby) {
            case ISWAIUB:
                return new String[]{"org", "warehouse", "material", "auxpty", "invtype", "unit", "baseunit"}; // 按物料、组织仓库、状态对象查询
            default:
                // 额外按保管者、货主汇总
                return new String[]{"org", "warehouse", "material", "auxpty", "invtype", "keeper", "owner", "unit", "baseunit"};
        }
    }

}
