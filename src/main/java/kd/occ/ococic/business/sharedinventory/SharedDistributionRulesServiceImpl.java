/*
 * Matches enabled distribution rules to sale requests by widening each request into many parameter
 * rows and joining those rows against the rule table. matchDistributionRules first resolves each
 * administrative division into country, province, city and county ids and adds one row per broader
 * tier (sortseq 1 for county up to 4 for country). It then adds channel-less copies (rulesseq 2)
 * and item-class copies (rulesseq 3 and 4). getDistributionRulesParamDataSet loads the candidate
 * rules in one query, right-joins item rules, class rules and rules with neither against the rows,
 * and sorts the union by rulesseq then sortseq. createRulesResultVOList turns the sorted rows into
 * result objects and drops repeats by key; because the helpers mutate and append to shared lists,
 * the order of these steps decides which columns each row carries.
 */
package kd.occ.ococic.business.sharedinventory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.pagemodel.OcdbdItemInfo;
import kd.occ.ococic.util.CommonUtils;
import kd.occ.ocbase.common.util.ItemClassUtil;
import kd.occ.ococic.util.StringUtils;
import kd.occ.ococic.enums.EnableStatusEnum;
import kd.occ.ococic.pojo.DistributionRulesParamVO;
import kd.occ.ococic.pojo.DistributionRulesResultVO;

public class SharedDistributionRulesServiceImpl implements SharedDistributionRulesService {

    /**
     * Shared logger for the elapsed-time lines written after each matching stage.
     */
    private static Log log = LogFactory.getLog(SharedDistributionRulesServiceImpl.class);

    /**
     * Returns an empty list for a null or empty input, or when no entry has positive sale org,
     * item and division ids. The input entries themselves are mutated through put, but the list
     * that grows is a new one built by the stream filter, so the caller's list keeps its size.
     */
    @Override
    public List<DistributionRulesResultVO> matchDistributionRules(List<DistributionRulesParamVO> rulesParamVOList) {
        if (CommonUtils.isNull(rulesParamVOList)) {
            return new ArrayList<>(0);
        }
        // Entries missing any of the three ids are dropped before any lookup, so later steps can
        // assume all three are positive.
        rulesParamVOList = rulesParamVOList.stream().filter(rulesParam -> rulesParam.getSaleOrgId() > 0 && rulesParam.getItemId() > 0 && rulesParam.getAdminDivisionId() > 0).collect(Collectors.toList());
        if (rulesParamVOList.size() == 0) {
            return new ArrayList<>(0);
        }
        long begin = System.currentTimeMillis();
        // Ids still left in this set after the lookups below matched no level 1 to 4 division;
        // they are later treated as country ids.
        Set<Long> adminDivisionIdSet = rulesParamVOList.stream().map(DistributionRulesParamVO::getAdminDivisionId).collect(Collectors.toSet());
        // All level 1 to 3 divisions are loaded, not only the requested ones, because the county
        // and street cases need parent city and county records from this map.
        QFilter filter = new QFilter("level", "in", new Integer[]{1, 2, 3});
        Map<Object, DynamicObject> adminDivisionDynObjMap = BusinessDataServiceHelper.loadFromCache("bd_admindivision", "id,country,level,parent", filter.toArray());
        // Streets (level 4) are loaded only for the requested ids, then merged into the same
        // id-keyed map.
        filter = new QFilter("id", "in", adminDivisionIdSet);
        filter.and(new QFilter("level", "=", 4));
        Map<Object, DynamicObject> streetDynObjMap = BusinessDataServiceHelper.loadFromCache("bd_admindivision", "id,country,level,parent", filter.toArray());
        adminDivisionDynObjMap.putAll(streetDynObjMap);
        if (!CommonUtils.isNull(adminDivisionDynObjMap)) {
            Collection<DynamicObject> adminDivisionDynObjColl = adminDivisionDynObjMap.values();
            // Removing every loaded id leaves only the unresolved ids for the country step.
            adminDivisionIdSet.removeAll(adminDivisionDynObjColl.stream().map(obj -> obj.getLong("id")).collect(Collectors.toSet()));
            // Id-to-record lookup passed to the county and street helpers so they can walk up to
            // parent records.
            Map<Long, List<DynamicObject>> adminDivisionMap = adminDivisionDynObjColl.stream().collect(Collectors.groupingBy(obj -> obj.getLong("id")));
            // Requests sharing one division are resolved together; groupingBy gives each group its
            // own new list, so the helpers can append parent rows to it.
            Map<Long, List<DistributionRulesParamVO>> map = rulesParamVOList.stream().collect(Collectors.groupingBy(DistributionRulesParamVO::getAdminDivisionId));
            for (Map.Entry<Long, List<DistributionRulesParamVO>> mapEntry : map.entrySet()) {
                List<DistributionRulesParamVO> paramVOList = mapEntry.getValue();
                // Linear scan of the loaded divisions for this id. An empty result means the id is
                // not a level 1 to 4 division, so the group is skipped here and left for the
                // country step.
                List<DynamicObject> adminDivisionDynList = adminDivisionDynObjColl.stream().filter(obj -> obj.getLong("id") == mapEntry.getKey()).collect(Collectors.toList());
                if (CommonUtils.isNull(adminDivisionDynList)) {
                    continue;
                }
                DynamicObject adminDivisionDynObj = adminDivisionDynList.get(0);
                int level = adminDivisionDynObj.getInt("level");
                // The level decides how many broader tiers are added: a province adds a country
                // row; a city adds province and country rows; a county or street adds city,
                // province and country rows.
                switch (level) {
                    case 1:
                        setAdminDivisionInfoByProvince(adminDivisionDynObj, paramVOList);
                        break;
                    case 2:
                        setAdminDivisionInfoByCity(adminDivisionDynObj, paramVOList);
                        break;
                    case 3:
                        setAdminDivisionInfoByCounty(adminDivisionMap, adminDivisionDynObj, paramVOList);
                        break;
                    case 4:
                        setAdminDivisionInfoByStreet(adminDivisionMap, adminDivisionDynObj, paramVOList);
                        break;
                }
                // The group list still holds the original request objects besides the new parent
                // rows, so the originals appear again in the main list; repeated result rows are
                // dropped later by key in createRulesResultVOList.
                rulesParamVOList.addAll(paramVOList);
            }
        }
        // Runs after the loop so it sees every entry, and only touches entries whose division id
        // is still unresolved.
        if (adminDivisionIdSet.size() > 0) {
            setAdminDivisionInfoByCountry(adminDivisionIdSet, rulesParamVOList);
        }
        log.info("setAdminDivisionInfo end:"+(System.currentTimeMillis() - begin));
        // Must follow division resolution: each copy takes countryid to countyid and sortseq from
        // its source row, and this call also stamps rulesseq 1 on every existing row, which the
        // class step relies on.
        rulesParamVOList.addAll(getSaleOrgItemRuleParamVOList(rulesParamVOList));

        // 获取商品分类参数类
        begin = System.currentTimeMillis();
        // Item ids from all rows so far; the channel-less copies share item ids with their
        // sources, so the set size matches the distinct requested items.
        Set<Long> itemIdSet = rulesParamVOList.stream().map(DistributionRulesParamVO::getItemId).collect(Collectors.toSet());
        QFilter qfilter = new QFilter("id", "in", itemIdSet);
        DynamicObjectCollection itemClassDynColl = QueryServiceHelper.query("ocdbd_iteminfo",
                String.join(",", "id", OcdbdItemInfo.Q_EF_classstandardid, OcdbdItemInfo.Q_EF_goodsclasssid),
                qfilter.toArray());
        // When no item records are found, no class rows are added and only item rules and rules
        // with neither can match.
        if (!CommonUtils.isNull(itemClassDynColl)) {
            rulesParamVOList.addAll(getItemClassRuleParamVOList(itemClassDynColl, rulesParamVOList));
        }
        log.info("getItemClassRuleParamVOList end:"+(System.currentTimeMillis() - begin));
        // 创建参数动态表
        begin = System.currentTimeMillis();
        // Builds the parameter table and runs the joins; the returned DataSet is closed by
        // createRulesResultVOList.
        DataSet distributionRulesDataSet = getDistributionRulesParamDataSet(rulesParamVOList);
        log.info("getDistributionRulesParamDataSet end:"+(System.currentTimeMillis() - begin));
        return createRulesResultVOList(distributionRulesDataSet);
    }

    /**
     * Marks every existing row as an item-tier row with its own channel (itemclassid 0, rulesseq
     * 1) and returns one copy per row with channel 0 and rulesseq 2, so rules not tied to a sales
     * channel can match. The copies are returned rather than appended, so this loop never visits
     * them. Example: 8 rows in give 8 copies out and 16 rows after the caller's addAll.
     */
    private List<DistributionRulesParamVO> getSaleOrgItemRuleParamVOList(List<DistributionRulesParamVO> rulesParamVOList) {
        List<DistributionRulesParamVO> saleOrgItemRuleParamVOList = new ArrayList<>(rulesParamVOList.size());
        for (DistributionRulesParamVO rulesParamVO : rulesParamVOList) {
            rulesParamVO.put("itemclassid", 0);
            rulesParamVO.put("rulesseq", 1);
            DistributionRulesParamVO addRulesParamVO = new DistributionRulesParamVO();
            addRulesParamVO.setSaleOrgId(rulesParamVO.getSaleOrgId());
            addRulesParamVO.setChannelId(0L);
            addRulesParamVO.setItemId(rulesParamVO.getItemId());
            addRulesParamVO.put("itemclassid", 0);
            addRulesParamVO.setAdminDivisionId(rulesParamVO.getAdminDivisionId());
            addRulesParamVO.put("countryid", rulesParamVO.get("countryid"));
            addRulesParamVO.put("provinceid", rulesParamVO.get("provinceid"));
            addRulesParamVO.put("cityid", rulesParamVO.get("cityid"));
            addRulesParamVO.put("countyid", rulesParamVO.get("countyid"));
            addRulesParamVO.put("sortseq", rulesParamVO.get("sortseq"));
            addRulesParamVO.put("rulesseq", 2);
            saleOrgItemRuleParamVOList.add(addRulesParamVO);
        }
        return saleOrgItemRuleParamVOList;
    }
    /**
     * For each item record and each row with that item id, adds one row per class id that the
     * lookup map lists for the item's goods class, keeping the row's channel and location columns.
     * rulesseq 1 becomes 3 and 2 becomes 4, so class rows keep the channel/no-channel split.
     * Example: 16 rows for one item whose goods class maps to 3 ids give 48 class rows.
     */
    private List<DistributionRulesParamVO> getItemClassRuleParamVOList(DynamicObjectCollection itemClassDynColl, List<DistributionRulesParamVO> rulesParamVOList) {
        List<DistributionRulesParamVO> itemClassRuleParamVOList = new ArrayList<>(rulesParamVOList.size());
        // Class standards of all found items, gathered so the class lookup map is built with one
        // call.
        Set<Long> classStandardIdSet = (Set<Long>) itemClassDynColl.stream().map(obj -> obj.getLong(OcdbdItemInfo.Q_EF_classstandardid)).collect(Collectors.toSet());
        Map<Object, List<Object>> itemClassMap = ItemClassUtil.queryAllItemClassId(classStandardIdSet);
        for (DynamicObject itemClassDynObj : itemClassDynColl) {
            for (DistributionRulesParamVO rulesParamVO : rulesParamVOList) {
                if (rulesParamVO.getItemId() == itemClassDynObj.getLong("id")) {
                    List<Object> itemclassids = itemClassMap.get(itemClassDynObj.getLong(OcdbdItemInfo.Q_EF_goodsclasssid));
                    // Rows whose goods class has no entry in the map get no class rows.
                    if (CommonUtils.isNull(itemclassids)) {
                        continue;
                    }
                    for (Object itemclassid : itemclassids) {
                        DistributionRulesParamVO addRulesParamVO = new DistributionRulesParamVO();
                        addRulesParamVO.setSaleOrgId(rulesParamVO.getSaleOrgId());
                        addRulesParamVO.setChannelId(rulesParamVO.getChannelId());
                        addRulesParamVO.setItemId(rulesParamVO.getItemId());
                        addRulesParamVO.put("itemclassid", itemclassid);
                        addRulesParamVO.setAdminDivisionId(rulesParamVO.getAdminDivisionId());
                        addRulesParamVO.put("countryid", rulesParamVO.get("countryid"));
                        addRulesParamVO.put("provinceid", rulesParamVO.get("provinceid"));
                        addRulesParamVO.put("cityid", rulesParamVO.get("cityid"));
                        addRulesParamVO.put("countyid", rulesParamVO.get("countyid"));
                        addRulesParamVO.put("sortseq", rulesParamVO.get("sortseq"));
                        // Every row reaching here has rulesseq 1 or 2, set by
                        // getSaleOrgItemRuleParamVOList, so one of the two branches always
                        // applies.
                        if ("1".equals(rulesParamVO.get("rulesseq").toString())) {
                            addRulesParamVO.put("rulesseq", 3);
                        } else if ("2".equals(rulesParamVO.get("rulesseq").toString())) {
                            addRulesParamVO.put("rulesseq", 4);
                        }
                        itemClassRuleParamVOList.add(addRulesParamVO);
                    }
                }
            }
        }
        return itemClassRuleParamVOList;
    }

    /**
     * Reads the sorted join result into result objects, skipping rows whose key was already seen.
     * The DataSet is closed in the finally block even if reading throws.
     */
    private List<DistributionRulesResultVO> createRulesResultVOList(DataSet distributionRulesDataSet) {
        List<DistributionRulesResultVO> rulesResultVOList = new ArrayList<>(100);
        try {
            Set<String> keySet = new HashSet<>(20);
            while (distributionRulesDataSet.hasNext()) {
                Row rulesDataSetRow = distributionRulesDataSet.next();
                DistributionRulesResultVO rulesResultVO = new DistributionRulesResultVO();
                // The key covers the tier, request ids, location columns and every rule output
                // column but leaves out salechannelid and rulesseq, so of two otherwise equal rows
                // the first in sort order wins, e.g. a rulesseq 1 row is kept over its rulesseq 2
                // twin.
                String key = StringUtils.join("_", rulesDataSetRow.getInteger("sortseq"),
                    rulesDataSetRow.getLong("saleorgid"),
                    rulesDataSetRow.getLong("itemid"),
                    rulesDataSetRow.getLong("itemclassid"),
                    rulesDataSetRow.getLong("countryid"),
                    rulesDataSetRow.getLong("provinceid"),
                    rulesDataSetRow.getLong("cityid"),
                    rulesDataSetRow.getLong("countyid"),
                    rulesDataSetRow.getLong("adminDivisionId"),
                    rulesDataSetRow.getLong("mode"),
                    rulesDataSetRow.getLong("branch"),
                    rulesDataSetRow.getLong("stock"),
                    rulesDataSetRow.getLong("inventoryorg"),
                    rulesDataSetRow.getLong("erpstock"),
                    rulesDataSetRow.getLong("priority"));
                if (keySet.contains(key)) {
                    continue;
                }
                keySet.add(key);
                // The channel comes from the kept row, so it is 0 for rows built from the
                // channel-less copies (rulesseq 2 and 4).
                rulesResultVO.setSaleChannelId(rulesDataSetRow.getLong("salechannelid"));
                rulesResultVO.setSaleOrgId(rulesDataSetRow.getLong("saleorgid"));
                rulesResultVO.setItemId(rulesDataSetRow.getLong("itemid"));

                rulesResultVO.setAdminDivisionId(rulesDataSetRow.getLong("adminDivisionId"));

                rulesResultVO.setDistributionModeId(rulesDataSetRow.getLong("mode"));
                rulesResultVO.setDeliveryChannelId(rulesDataSetRow.getLong("branch"));
                rulesResultVO.setChannelWarehouseId(rulesDataSetRow.getLong("stock"));
                rulesResultVO.setStockOrgId(rulesDataSetRow.getLong("inventoryorg"));
                rulesResultVO.setWarehouseId(rulesDataSetRow.getLong("erpstock"));
                rulesResultVO.setPriority(rulesDataSetRow.getInteger("priority"));
                rulesResultVOList.add(rulesResultVO);
            }
        } finally {
            distributionRulesDataSet.close();
        }
        return rulesResultVOList;
    }

    /**
     * Resolves a street through its parent county and that county's parent city, both read from
     * the level 1 to 3 map, which must contain them. Each request becomes the county tier (sortseq
     * 1) with countyid set to the parent county rather than the street, and gains the three
     * broader rows.
     */
    private void setAdminDivisionInfoByStreet(Map<Long, List<DynamicObject>> adminDivisionMap, DynamicObject adminDivisionDynObj, List<DistributionRulesParamVO> rulesParamVOList) {
        List<DistributionRulesParamVO> parentRulesParamVOList = new ArrayList<>(rulesParamVOList.size());
        for (DistributionRulesParamVO rulesParamVO : rulesParamVOList) {
            DynamicObject countyDynObj = adminDivisionMap.get(adminDivisionDynObj.getLong("parent_id")).get(0);
            long cityId = countyDynObj.getLong("parent_id");
            DynamicObject cityDynObj = adminDivisionMap.get(cityId).get(0);
            rulesParamVO.put("countryid", countyDynObj.getLong("country_id"));
            // The province id is the city's parent; the country id comes from the county record's
            // country field.
            rulesParamVO.put("provinceid", cityDynObj.getLong("parent_id"));
            rulesParamVO.put("cityid", cityId);
            rulesParamVO.put("countyid", countyDynObj.getLong("id"));
            rulesParamVO.put("sortseq", 1);
            parentRulesParamVOList.addAll(createParentRulesParamVO(rulesParamVO, countyDynObj.getLong("country_id"), cityDynObj.getLong("parent_id"), cityId));
        }
        // Parent rows are collected apart and appended after the loop, since adding to a list
        // while iterating it with for-each throws ConcurrentModificationException.
        rulesParamVOList.addAll(parentRulesParamVOList);
    }

    /**
     * Same as the street case but starting at the county itself, so only the parent city is looked
     * up in the map, and it must be there.
     */
    private void setAdminDivisionInfoByCounty(Map<Long, List<DynamicObject>> adminDivisionMap, DynamicObject adminDivisionDynObj, List<DistributionRulesParamVO> rulesParamVOList) {
        List<DistributionRulesParamVO> parentRulesParamVOList = new ArrayList<>(rulesParamVOList.size());
        for (DistributionRulesParamVO rulesParamVO : rulesParamVOList) {
            DynamicObject countyDynObj = adminDivisionDynObj;
            long cityId = countyDynObj.getLong("parent_id");
            DynamicObject cityDynObj = adminDivisionMap.get(cityId).get(0);
            rulesParamVO.put("countryid", countyDynObj.getLong("country_id"));
            rulesParamVO.put("provinceid", cityDynObj.getLong("parent_id"));
            rulesParamVO.put("cityid", cityId);
            rulesParamVO.put("countyid", countyDynObj.getLong("id"));
            rulesParamVO.put("sortseq", 1);
            parentRulesParamVOList.addAll(createParentRulesParamVO(rulesParamVO, countyDynObj.getLong("country_id"), cityDynObj.getLong("parent_id"), cityId));
        }
        rulesParamVOList.addAll(parentRulesParamVOList);
    }

    /**
     * Builds the three broader tiers for a county-level row: city (sortseq 2, county 0), province
     * (sortseq 3, city 0) and country (sortseq 4, only countryid set). Each keeps the source's
     * channel, org, item and division id; itemclassid and rulesseq are set by later steps.
     */
    private List<DistributionRulesParamVO> createParentRulesParamVO(DistributionRulesParamVO rulesParamVO,
                                                                    long countryId, long provinceId, long cityId) {
        List<DistributionRulesParamVO> parentRulesParamVOList = new ArrayList<>(3);
        DistributionRulesParamVO parentRulesParamVO = new DistributionRulesParamVO();
        parentRulesParamVO.setChannelId(rulesParamVO.getChannelId());
        parentRulesParamVO.setSaleOrgId(rulesParamVO.getSaleOrgId());
        parentRulesParamVO.setItemId(rulesParamVO.getItemId());
        parentRulesParamVO.setAdminDivisionId(rulesParamVO.getAdminDivisionId());
        parentRulesParamVO.put("countryid", countryId);
        parentRulesParamVO.put("provinceid", provinceId);
        parentRulesParamVO.put("cityid", cityId);
        parentRulesParamVO.put("countyid", 0);
        parentRulesParamVO.put("sortseq", 2);
        parentRulesParamVOList.add(parentRulesParamVO);

        parentRulesParamVO = new DistributionRulesParamVO();
        parentRulesParamVO.setChannelId(rulesParamVO.getChannelId());
        parentRulesParamVO.setSaleOrgId(rulesParamVO.getSaleOrgId());
        parentRulesParamVO.setItemId(rulesParamVO.getItemId());
        parentRulesParamVO.setAdminDivisionId(rulesParamVO.getAdminDivisionId());
        parentRulesParamVO.put("countryid", countryId);
        parentRulesParamVO.put("provinceid", provinceId);
        parentRulesParamVO.put("cityid", 0);
        parentRulesParamVO.put("countyid", 0);
        parentRulesParamVO.put("sortseq", 3);
        parentRulesParamVOList.add(parentRulesParamVO);

        parentRulesParamVO = new DistributionRulesParamVO();
        parentRulesParamVO.setChannelId(rulesParamVO.getChannelId());
        parentRulesParamVO.setSaleOrgId(rulesParamVO.getSaleOrgId());
        parentRulesParamVO.setItemId(rulesParamVO.getItemId());
        parentRulesParamVO.setAdminDivisionId(rulesParamVO.getAdminDivisionId());
        parentRulesParamVO.put("countryid", countryId);
        parentRulesParamVO.put("provinceid", 0);
        parentRulesParamVO.put("cityid", 0);
        parentRulesParamVO.put("countyid", 0);
        parentRulesParamVO.put("sortseq", 4);
        parentRulesParamVOList.add(parentRulesParamVO);
        return parentRulesParamVOList;
    }

    /**
     * For a city request the row itself becomes the city tier (sortseq 2, cityid set to the
     * request's division id) and two rows are added for province (sortseq 3) and country (sortseq
     * 4), with the province taken from the city's parent.
     */
    private void setAdminDivisionInfoByCity(DynamicObject cityDynObj, List<DistributionRulesParamVO> rulesParamVOList) {
        List<DistributionRulesParamVO> parentRulesParamVOList = new ArrayList<>(rulesParamVOList.size());
        for (DistributionRulesParamVO rulesParamVO : rulesParamVOList) {
            long adminDivisionId = rulesParamVO.getAdminDivisionId();
            rulesParamVO.put("countryid", cityDynObj.getLong("country_id"));
            rulesParamVO.put("provinceid", cityDynObj.getLong("parent_id"));
            rulesParamVO.put("cityid", adminDivisionId);
            rulesParamVO.put("countyid", 0);
            rulesParamVO.put("sortseq", 2);
            DistributionRulesParamVO parentRulesParamVO = new DistributionRulesParamVO();
            parentRulesParamVO.setChannelId(rulesParamVO.getChannelId());
            parentRulesParamVO.setSaleOrgId(rulesParamVO.getSaleOrgId());
            parentRulesParamVO.setItemId(rulesParamVO.getItemId());
            parentRulesParamVO.setAdminDivisionId(rulesParamVO.getAdminDivisionId());
            parentRulesParamVO.put("countryid", cityDynObj.getLong("country_id"));
            parentRulesParamVO.put("provinceid", cityDynObj.getLong("parent_id"));
            parentRulesParamVO.put("cityid", 0);
            parentRulesParamVO.put("countyid", 0);
            parentRulesParamVO.put("sortseq", 3);
            parentRulesParamVOList.add(parentRulesParamVO);

            parentRulesParamVO = new DistributionRulesParamVO();
            parentRulesParamVO.setChannelId(rulesParamVO.getChannelId());
            parentRulesParamVO.setSaleOrgId(rulesParamVO.getSaleOrgId());
            parentRulesParamVO.setItemId(rulesParamVO.getItemId());
            parentRulesParamVO.setAdminDivisionId(rulesParamVO.getAdminDivisionId());
            parentRulesParamVO.put("countryid", cityDynObj.getLong("country_id"));
            parentRulesParamVO.put("provinceid", 0);
            parentRulesParamVO.put("cityid", 0);
            parentRulesParamVO.put("countyid", 0);
            parentRulesParamVO.put("sortseq", 4);
            parentRulesParamVOList.add(parentRulesParamVO);
        }
        rulesParamVOList.addAll(parentRulesParamVOList);
    }

    /**
     * For a province request the row becomes the province tier (sortseq 3) and one country row
     * (sortseq 4) is added.
     */
    private void setAdminDivisionInfoByProvince(DynamicObject provinceDynObj, List<DistributionRulesParamVO> rulesParamVOList) {
        List<DistributionRulesParamVO> parentRulesParamVOList = new ArrayList<>(rulesParamVOList.size());
        for (DistributionRulesParamVO rulesParamVO : rulesParamVOList) {
            long adminDivisionId = rulesParamVO.getAdminDivisionId();
            rulesParamVO.put("countryid", provinceDynObj.getLong("country_id"));
            rulesParamVO.put("provinceid", adminDivisionId);
            rulesParamVO.put("cityid", 0);
            rulesParamVO.put("countyid", 0);
            rulesParamVO.put("sortseq", 3);
            DistributionRulesParamVO parentRulesParamVO = new DistributionRulesParamVO();
            parentRulesParamVO.setChannelId(rulesParamVO.getChannelId());
            parentRulesParamVO.setSaleOrgId(rulesParamVO.getSaleOrgId());
            parentRulesParamVO.setItemId(rulesParamVO.getItemId());
            parentRulesParamVO.setAdminDivisionId(rulesParamVO.getAdminDivisionId());
            parentRulesParamVO.put("countryid", provinceDynObj.getLong("country_id"));
            parentRulesParamVO.put("provinceid", 0);
            parentRulesParamVO.put("cityid", 0);
            parentRulesParamVO.put("countyid", 0);
            parentRulesParamVO.put("sortseq", 4);
            parentRulesParamVOList.add(parentRulesParamVO);
        }
        rulesParamVOList.addAll(parentRulesParamVOList);
    }

    /**
     * Unresolved ids are taken as countries: matching rows get countryid equal to their division
     * id and only the country tier (sortseq 4), with no parent rows added. Rows resolved earlier
     * are left as they are.
     */
    private void setAdminDivisionInfoByCountry(Set<Long> adminDivisionIdSet, List<DistributionRulesParamVO> rulesParamVOList) {
        for (DistributionRulesParamVO rulesParamVO : rulesParamVOList) {
            long adminDivisionId = rulesParamVO.getAdminDivisionId();
            if (adminDivisionIdSet.contains(adminDivisionId)) {
                rulesParamVO.put("countryid", adminDivisionId);
                rulesParamVO.put("provinceid", 0);
                rulesParamVO.put("cityid", 0);
                rulesParamVO.put("countyid", 0);
                rulesParamVO.put("sortseq", 4);
            }
        }
    }

    /**
     * Loads candidate rules and matches them to parameter rows. The in-memory table holds one
     * column per join key plus sortseq and rulesseq; the rule query is narrowed by IN filters
     * built from the same rows, then three right joins pick item rules, class rules and rules with
     * neither, and the union is sorted.
     */
    private DataSet getDistributionRulesParamDataSet(List<DistributionRulesParamVO> rulesParamVOList) {
        List<Field> fieldList = new ArrayList<>();
        fieldList.add(new Field("sortseq", DataType.IntegerType));
        fieldList.add(new Field("rulesseq", DataType.IntegerType));
        fieldList.add(new Field("salechannelid", DataType.LongType));
        fieldList.add(new Field("saleorgid", DataType.LongType));
        fieldList.add(new Field("itemid", DataType.LongType));
        fieldList.add(new Field("itemclassid", DataType.LongType));
        fieldList.add(new Field("adminDivisionId", DataType.LongType));
        fieldList.add(new Field("countryid", DataType.LongType));
        fieldList.add(new Field("provinceid", DataType.LongType));
        fieldList.add(new Field("cityid", DataType.LongType));
        fieldList.add(new Field("countyid", DataType.LongType));
        RowMeta rowMeta = new RowMeta(fieldList.toArray(new Field[]{}));
        DataSetBuilder dataSetBuilder = Algo.create("RulesParamData").createDataSetBuilder(rowMeta);
        int listSize = rulesParamVOList.size();
        Set<Long> itemIdSet = new HashSet<>(listSize);
        Set<Long> saleChannelIdSet = new HashSet<>(listSize);
        Set<Long> saleOrgIdSet = new HashSet<>(listSize);
        Set<Object> countryIdSet = new HashSet<>(listSize);
        Set<Object> provinceIdSet = new HashSet<>(listSize);
        Set<Object> cityIdSet = new HashSet<>(listSize);
        Set<Object> countyIdSet = new HashSet<>(listSize);
        Set<Object> itemClassIdSet = new HashSet<>(listSize);
        for (DistributionRulesParamVO rulesParamVO : rulesParamVOList) {
            itemIdSet.add(rulesParamVO.getItemId());
            saleOrgIdSet.add(rulesParamVO.getSaleOrgId());
            // Only positive channel ids are collected here; 0 is added after the loop.
            if (rulesParamVO.getChannelId() > 0) {
                saleChannelIdSet.add(rulesParamVO.getChannelId());
            }
            // Broader-tier rows carry 0 in their lower location columns, so 0 also enters these
            // location filters.
            countryIdSet.add(rulesParamVO.get("countryid"));
            provinceIdSet.add(rulesParamVO.get("provinceid"));
            cityIdSet.add(rulesParamVO.get("cityid"));
            countyIdSet.add(rulesParamVO.get("countyid"));
            itemClassIdSet.add(rulesParamVO.get("itemclassid"));
            // Values must follow the field order of rowMeta above; changing one order without the
            // other misaligns the columns.
            dataSetBuilder.append(new Object[]{
                rulesParamVO.get("sortseq"),
                rulesParamVO.get("rulesseq"),
                rulesParamVO.getChannelId(),
                rulesParamVO.getSaleOrgId(),
                rulesParamVO.getItemId(),
                rulesParamVO.get("itemclassid"),
                rulesParamVO.getAdminDivisionId(),
                rulesParamVO.get("countryid"),
                rulesParamVO.get("provinceid"),
                rulesParamVO.get("cityid"),
                rulesParamVO.get("countyid")
            });
        }
        DataSet rulesParamDataSet = dataSetBuilder.build();
        String ruleSelectedFields = String.join(",", "salebranch", "saleorg",
                "goods", "country", "province",
                "city", "county", "itemclass",
                "mode", "branch", "stock",
                "inventoryorg", "erpstock", "priority");
        List<QFilter> filterList = new ArrayList<>(9);
        // Adding 0 lets rules with salebranch 0 through, which the channel-less rows (rulesseq 2
        // and 4) join on.
        saleChannelIdSet.add(0L);
        filterList.add(new QFilter("salebranch", "in", saleChannelIdSet));
        filterList.add(new QFilter("saleorg", "in", saleOrgIdSet));
        // Adding 0 admits class rules and rules with neither, whose goods is 0.
        itemIdSet.add(0L);
        filterList.add(new QFilter("goods", "in", itemIdSet));
        // Adding 0 admits item rules and rules with neither, whose itemclass is 0.
        itemClassIdSet.add(0L);
        filterList.add(new QFilter("itemclass", "in", itemClassIdSet));
        filterList.add(new QFilter("country", "in", countryIdSet));
        filterList.add(new QFilter("province", "in", provinceIdSet));
        filterList.add(new QFilter("city", "in", cityIdSet));
        filterList.add(new QFilter("county", "in", countyIdSet));
        filterList.add(new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue()));
        // The filter array has room for exactly the nine filters built above.
        DataSet distributionRulesDataSet = QueryServiceHelper.queryDataSet(SharedDistributionRulesServiceImpl.class.getName(),
            "ocdbd_distributionrules", ruleSelectedFields, filterList.toArray(new QFilter[9]), "");
        // Item rules (goods set, class 0) are joined on every key, including item and class 0.
        // Keeping rulesseq 1 and 2 restricts matches to item-tier rows and removes rule rows that
        // found no parameter row, since their rulesseq is empty.
        DataSet itemDataSet = rulesParamDataSet.rightJoin(distributionRulesDataSet.filter("itemclass = 0 AND goods>0"))
            .on("salechannelid", "salebranch")
            .on("saleorgid", "saleorg")
            .on("itemid", "goods")
            .on("itemclassid", "itemclass")
            .on("countryid", "country")
            .on("provinceid", "province")
            .on("cityid", "city")
            .on("countyid", "county")
            .select(rulesParamDataSet.getRowMeta().getFieldNames(), new String[]{
                "mode",
                "branch",
                "stock",
                "inventoryorg",
                "erpstock",
                "priority"
            }).finish().filter(String.format("rulesseq IN (%s,%s)", 1, 2));
        // Class rules (class set, goods 0) are joined without the item column, so any requested
        // item whose class rows carry that class matches; only class-tier rows (rulesseq 3 and 4)
        // are kept.
        DataSet itemClassDataSet = rulesParamDataSet.rightJoin(distributionRulesDataSet.filter("itemclass > 0 AND goods=0"))
            .on("salechannelid", "salebranch")
            .on("saleorgid", "saleorg")
            .on("itemclassid", "itemclass")
            .on("countryid", "country")
            .on("provinceid", "province")
            .on("cityid", "city")
            .on("countyid", "county")
            .select(rulesParamDataSet.getRowMeta().getFieldNames(), new String[]{
                "mode",
                "branch",
                "stock",
                "inventoryorg",
                "erpstock",
                "priority"
            }).finish().filter(String.format("rulesseq IN (%s,%s)", 3, 4));
        // Rules with neither item nor class join on class 0, which only the tier 1 and 2 rows
        // carry. The rulesseq filter also drops rule rows that found no parameter row.
        DataSet noItemClassDataSet = rulesParamDataSet.rightJoin(distributionRulesDataSet.filter("itemclass = 0 AND goods=0"))
            .on("salechannelid", "salebranch")
            .on("saleorgid", "saleorg")
            .on("itemclassid", "itemclass")
            .on("countryid", "country")
            .on("provinceid", "province")
            .on("cityid", "city")
            .on("countyid", "county")
            .select(rulesParamDataSet.getRowMeta().getFieldNames(), new String[]{
                "mode",
                "branch",
                "stock",
                "inventoryorg",
                "erpstock",
                "priority"
            }).finish().filter(String.format("rulesseq IN (%s,%s)", 1, 2));
        // Sorting by rulesseq first puts channel-specific item matches before channel-less ones,
        // then channel-specific and channel-less class matches; within each group the county tier
        // precedes city, province and country. The first-seen rule in createRulesResultVOList
        // depends on this order.
        return itemDataSet.union(itemClassDataSet).union(noItemClassDataSet).orderBy(new String[]{
            "rulesseq",
            "sortseq",
            "salechannelid",
            "itemid",
            "saleorgid",
            "itemclassid",
            "adminDivisionId",
            "priority"
        });
    }

    /**
     * 查询分类节点关联的分类列表，并加载对应的物料分类
     *
     * @return 物料分类对象列表
     */
    public List<DynamicObject> getClassParentIds(DynamicObject itemClassDynObj) {
        long id = itemClassDynObj.getLong("id");
        // A null class list gives an empty result.
        List<Object> classids = ItemClassUtil.queryClassList(id);
        if (classids == null) {
            return new ArrayList<>(0);
        }
        List<DynamicObject> itemclassids = new ArrayList<>(classids.size());
        for (Object classid : classids) {
            // Each id is parsed from its text form, so a non-numeric id throws
            // NumberFormatException.
            id = Long.parseLong(classid.toString());
            // One load per class id.
            DynamicObject dyo = BusinessDataServiceHelper.loadSingle(id, "mdr_item_class");
            itemclassids.add(dyo);
        }
        return itemclassids;
    }
}
