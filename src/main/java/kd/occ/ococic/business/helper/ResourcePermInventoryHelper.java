/*
 * Builds the available-inventory list for the resource stocks that a set of channels may use. It
 * merges two sources: supply-chain available inventory, keyed by stock organization and warehouse,
 * and channel inventory, keyed by channel and channel warehouse. The public method loads the
 * resource stocks. The private overload then finds candidate items for each source, by full-text
 * search or by organization base-data filters, runs one query per source, and appends one record
 * per matching resource stock and item. Each DataSet is closed by the append method that reads it,
 * and supply-chain records come before channel records in the shared list.
 */
package kd.occ.ococic.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.fulltext.QMatches;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.occ.ocbase.business.helper.ResourcePermHelper;
import kd.occ.ocbase.common.entity.ResourcePermInvAccResult;
import kd.occ.ococic.pojo.AvailableInventoryParamVO;
import kd.occ.ococic.util.CommonUtils;

public class ResourcePermInventoryHelper {
	/**
	 * The same string names the selected column in queryChannelInventory and the row field read
	 * back in appendChannelinvaccDataSet, so both uses must stay identical.
	 */
	private static final String STOCKTYPENAME = "channelstocktypeid.name";
	
	/**
	 * 根据资源权限，查询可用库存
	 * @param searchValue
	 * @param searchFields
	 * @param channelIds
	 * @param resourceStockIdList
	 * @return
	 */
	public static List<ResourcePermInvAccResult> queryAvailableInventory(String searchValue, String searchFields, List<Long> channelIds, List<Long> resourceStockIdList) {
        // 查询渠道的资源库存
        DynamicObjectCollection resourceStockDoColl = ResourcePermHelper.queryResourcePermResourceStockDoColl(channelIds, resourceStockIdList);
        // With no resource stocks, an empty list is returned and no item or inventory query runs.
        if(CollectionUtils.isEmpty(resourceStockDoColl)){
            return new ArrayList<>(0);
        }

        // 查询可用库存
        List<ResourcePermInvAccResult> resourcePermInvAccList = queryAvailableInventory(searchValue, searchFields, resourceStockDoColl);

        return resourcePermInvAccList;
    }

    /**
     * 根据资源权限，查询可用库存
     * @param searchValue
     * @param searchFields
     * @param resourceStockDoColl
     * @return
     */
    private static List<ResourcePermInvAccResult> queryAvailableInventory(String searchValue, String searchFields, DynamicObjectCollection resourceStockDoColl) {
        List<ResourcePermInvAccResult> resourcePermInvAccList = new ArrayList<>(0);

        if(CollectionUtils.isEmpty(resourceStockDoColl)){
            return resourcePermInvAccList;
        }

        // 查询可用库存物料id
        Set<DynamicObject> itemDynObjSet = queryItemDynObjSet(resourceStockDoColl, searchValue, searchFields,true);
        // Only the material ids of the candidate items reach this query, so the item lookup above
        // limits which supply-chain rows can come back.
        DataSet availableInvDataSet = queryScmAvailableInventory(resourceStockDoColl, itemDynObjSet);

        // 查询渠道库存物料id
        Set<DynamicObject> channelItemDynObjSet = queryItemDynObjSet(resourceStockDoColl, searchValue, searchFields,false);
        // This returns null when no positive channel id, no positive warehouse id or no candidate
        // item exists, and the null then skips the channel append below.
        DataSet channelinvaccDataSet = queryChannelInventory(resourceStockDoColl, channelItemDynObjSet);

        // Supply-chain rows carry only a material id, so items are grouped by material. Several
        // items sharing one material each yield their own record per row.
        if(availableInvDataSet != null) {
            // 物料信息转换
            Map<Long, List<DynamicObject>> itemDynObjMap = itemDynObjSet.stream().collect(Collectors.groupingBy(obj->obj.getLong("material")));
            // 增加可用库存记录至集合
            appendAvailableInvDataSet(resourcePermInvAccList, availableInvDataSet, resourceStockDoColl, itemDynObjMap);
        }

        // Channel rows carry the item id, so this map is keyed by item id instead of material.
        if(channelinvaccDataSet != null) {
            // 物料信息转换
            Map<Long, List<DynamicObject>> itemDynObjMap = channelItemDynObjSet.stream().collect(Collectors.groupingBy(obj->obj.getLong("id")));
            // 增加渠道库存记录至集合
            appendChannelinvaccDataSet(resourcePermInvAccList, channelinvaccDataSet, resourceStockDoColl, itemDynObjMap);
        }

        return resourcePermInvAccList;
    }

    /**
     * 查询全部物料id
     * @param resourceStockColl 渠道仓库
     * @param searchValue 模糊搜索
     * @param searchFields 模糊搜索字段
     * @param isByScm true-查可用库存数据源，false-查渠道库存数据源
     * @return
     */
    private static Set<DynamicObject> queryItemDynObjSet(DynamicObjectCollection resourceStockColl,
                                                         String searchValue, String searchFields, boolean isByScm) {
        // The material column feeds the supply-chain query and its grouping, id feeds the channel
        // query, and stockunit becomes the target unit for quantity conversion.
        String selectFields = String.join(",", "id", "material", "stockunit", "baseunit");

        // With a search value, only enabled items matching the full-text search on searchFields
        // are used. Both isByScm and the resource stocks are ignored here, so both sources get the
        // same item set.
        if(StringUtils.isNotEmpty(searchValue)) {
            QFilter filter = new QFilter("enable", QCP.equals,  "1");
            filter.and(QMatches.ftlike(new String[]{searchValue}, new String[]{searchFields}));
            DynamicObjectCollection itemDynObjColl = QueryServiceHelper.query("ocdbd_iteminfo",
                    selectFields,
                    filter.toArray());

            // No matching items gives an empty set, which later yields no records for that source.
            if (CollectionUtils.isEmpty(itemDynObjColl)) return new HashSet<>(0);

            Set<DynamicObject> itemDynObjSet = new HashSet<>(itemDynObjColl.size());
            itemDynObjSet.addAll(itemDynObjColl);
            return itemDynObjSet;
        }

        // 查询渠道仓库下的物料
        int count = resourceStockColl.size();
        List<QFilter> filterList = new ArrayList<>(count);
        Set<Long> channelIdSet = new HashSet<>(count);

        // For the supply-chain source, each resource stock with a positive stock organization adds
        // one base-data filter, so repeated organizations add repeated filters; the id merge below
        // drops the duplicate items. For the channel source, only distinct positive channel ids
        // are gathered.
        for (int i = 0; i < count; i++) {
            if (isByScm) {
                // 渠道仓库所在的库存组织
                long stockOrgId = resourceStockColl.get(i).getLong("stockorg");
                if (stockOrgId > 0) {
                    filterList.add(BaseDataServiceHelper.getBaseDataFilter("ocdbd_iteminfo", stockOrgId));
                }
            }else{
                // 渠道
                long channelId = resourceStockColl.get(i).getLong("channel");
                if (channelId > 0) {
                    channelIdSet.add(channelId);
                }
            }
        }

        // Channel source only: channels are mapped to their sales organizations, and each distinct
        // organization adds one filter, because bizgroupIdSet.add returns false on a repeat.
        if(!isByScm && !CommonUtils.isNull(channelIdSet)) {
            // 渠道信息
            QFilter qFilter = new QFilter("id", QCP.in, channelIdSet);
            DynamicObjectCollection channelDynObjColl = QueryServiceHelper.query("ocdbd_channel", "saleorg", qFilter.toArray());

            Set<Long> bizgroupIdSet = new HashSet<>(channelDynObjColl.size());
            for (DynamicObject dynamicObject : channelDynObjColl) {
                // 销售组织
                long bizgroupId = dynamicObject.getLong("saleorg");
                if (bizgroupIdSet.add(bizgroupId)) {
                    filterList.add(BaseDataServiceHelper.getBaseDataFilter("ocdbd_iteminfo", bizgroupId));
                }
            }
        }

        // 获取全部物料id
        // 多个组织会导致重复查询，因此按组织分别查询，合并其中尚未查询到的物料
        Set<DynamicObject> itemDynObjSet = new HashSet<>(0);
        // With no filter, for example when every stock organization or channel id is zero, no item
        // query runs and an empty set is returned.
        if(filterList.size() > 0) {
            DynamicObjectCollection itemDynObjColl = QueryServiceHelper.query("ocdbd_iteminfo",
                    selectFields,
                    filterList.get(0).toArray());
            // Capacity is sized for the first result times the number of filters, a rough upper
            // bound for the merged set.
            itemDynObjSet = new HashSet<>(itemDynObjColl.size()*filterList.size());
            itemDynObjSet.addAll(itemDynObjColl);
            int size = filterList.size();
            for(int i=1; i<size; i++) {
            	// Ids are recomputed each round, so items added by earlier filters are skipped
            	// too. Example: organization A returns items 1 and 2, and B returns 2 and 3; the
            	// set ends with 1, 2 and 3, keeping A's object for item 2.
            	Set<Long> itemIdSet = itemDynObjSet.stream().map(obj->obj.getLong("id")).collect(Collectors.toSet()) ;
                itemDynObjColl = QueryServiceHelper.query("ocdbd_iteminfo",  selectFields,
                        filterList.get(i).toArray());
                for(DynamicObject itemDynObj : itemDynObjColl) {
                	if(!itemIdSet.contains(itemDynObj.getLong("id"))) {
                		itemDynObjSet.add(itemDynObj);
                	}
                }

            }
        }

        return itemDynObjSet;
    }

    /**
     * 查询订单可用库存
     * @param resourceStockColl
     * @param itemDynObjSet
     * @return
     */
    private static DataSet queryScmAvailableInventory(DynamicObjectCollection resourceStockColl, Set<DynamicObject> itemDynObjSet) {
        // 渠道仓库所在的库存组织和仓库，查询可用库存
        AvailableInventoryParamVO availableInvParamVO = new AvailableInventoryParamVO();
        // Only stocks with a positive organization contribute, and their warehouse is added even
        // if zero. Organizations and warehouses go into separate sets, so rows may come back for a
        // pair no resource stock has; the append step drops those when its key finds no stock.
        for (DynamicObject resourceStockDynObj : resourceStockColl) {
            if (resourceStockDynObj.getLong("stockorg") > 0) {
                availableInvParamVO.getStockOrgIdSet().add(resourceStockDynObj.getLong("stockorg"));
                availableInvParamVO.getWarehouseIdSet().add(resourceStockDynObj.getLong("stock"));
            }
        }

        // 查询可用库存
        for (DynamicObject itemDynObj : itemDynObjSet) {
            // All candidate items' materials form the material condition of the query.
            availableInvParamVO.getMaterialIdSet().add(itemDynObj.getLong("material"));
        }

        // The query itself and the columns of the returned DataSet come from
        // AvailableInventoryHelper; the append step reads stockorgid, warehouseid, materialid and
        // the quantity and inventory-type columns from it.
        return AvailableInventoryHelper.queryScmAvailableInventory(availableInvParamVO);
    }

    /**
     * 查询渠道仓库库存信息
     * @param resourceStockColl
     * @param channelItemDynObjSet
     * @return
     */
    private static DataSet queryChannelInventory(DynamicObjectCollection resourceStockColl, Set<DynamicObject> channelItemDynObjSet) {
        // 渠道仓库id集合
        Set<Long> channelIdSet = new HashSet<>(resourceStockColl.size());
        Set<Long> channelStockIdSet = new HashSet<>(resourceStockColl.size());
        int size = resourceStockColl.size();
        for (int i = 0; i < size; i++) {
            long channelId = resourceStockColl.get(i).getLong("channel");
            long channelStockId = resourceStockColl.get(i).getLong("warehouse");
            // Only positive ids are counted, and these sets serve only the guard below, not the
            // filters themselves.
            if (channelId > 0) {
                channelIdSet.add(channelId);
            }
            if(channelStockId > 0) {
                channelStockIdSet.add(channelStockId);
            }
        }

        // id为空就没必要往下查询。
        if(channelIdSet.size() > 0 && channelStockIdSet.size() > 0 && !CommonUtils.isNull(channelItemDynObjSet)) {

            // The in-lists are built from all resource stocks, including zero ids, and channel and
            // warehouse are matched independently. A row may therefore pair a channel with a
            // warehouse that belongs to another resource stock; the append step filters by the
            // combined key.
            QFilter channelFilter = new QFilter("channelid", QCP.in, resourceStockColl.stream().map(obj->obj.getLong("channel")).toArray());
            QFilter stockIdFilter = new QFilter("channelstockid", QCP.in, resourceStockColl.stream().map(obj->obj.getLong("warehouse")).toArray());
            QFilter itemIdFilter = new QFilter("itemid", QCP.in, channelItemDynObjSet.stream().map(obj->obj.getLong("id")).toArray());

            // The ERP warehouse id is read through the channel warehouse reference, and
            // STOCKTYPENAME through the stock type reference.
            String selectFields = String.join(",", "channelid", "channelstockid", "channelstockid.erpwarehouseid",
                    "itemid", "auxptyid", "channelstocktypeid", STOCKTYPENAME,
                    "baseunitid", "baseqty", "stockunitid", "stockqty");

            // The class name serves as the DataSet's algorithm key, and the empty string means no
            // order-by, so row order is not fixed.
            return QueryServiceHelper.queryDataSet(ResourcePermInventoryHelper.class.getName(),
                    "ococic_channelinvacc", selectFields, new QFilter[]{channelFilter,stockIdFilter,itemIdFilter}, "");
        }
        // Null tells the caller that no channel query was made.
        return null;
    }

    /**
     * 增加可用库存记录至集合中
     * @param resourcePermInvAccList
     * @param invDataSet
     * @param resourceStockColl
     * @param itemDynObjMap
     */
    private static void appendAvailableInvDataSet(List<ResourcePermInvAccResult> resourcePermInvAccList, DataSet invDataSet,
                                                  DynamicObjectCollection resourceStockColl, Map<Long, List<DynamicObject>> itemDynObjMap) {
        // 渠道仓库转换为简单的map，方便查询
        Map<String, List<DynamicObject>> resourceStockMap = resourceStockColl.stream().collect(Collectors.groupingBy(obj->obj.getLong("stockorg")+"_"+obj.getLong("stock")));

        // The finally block closes the DataSet even if a conversion or lookup throws partway
        // through.
        try {
            Row dataSetRow = null;
            long materialId = 0;
            while(invDataSet.hasNext()) {
                dataSetRow = invDataSet.next();

                // The key must match the map's stockorg_stock key: organization 100 with warehouse
                // 200 gives "100_200". Rows without a matching resource stock produce nothing.
                List<DynamicObject> resourceStockObjList = resourceStockMap.get(dataSetRow.getLong("stockorgid")+"_"+dataSetRow.getLong("warehouseid"));
                materialId = dataSetRow.getLong("materialid");
                List<DynamicObject> itemObjList = itemDynObjMap.get(materialId);

                // Each resource stock sharing the key, crossed with each item sharing the
                // material, gives one record. For example, 2 stocks and 3 items produce 6 records
                // from one row.
                if (!CommonUtils.isNull(resourceStockObjList))
                    for (DynamicObject resourceStockObj : resourceStockObjList)
                        for(DynamicObject itemObj : itemObjList) {

                    // Base quantities are stored as read, while qty, reserve qty and available qty
                    // are converted from the row's base unit to the item's stock unit through
                    // UnitConvertHelper.
                    BigDecimal baseQty = dataSetRow.getBigDecimal("baseqty");
                    long unitId = itemObj.getLong("stockunit");

                    long baseUnitId = dataSetRow.getLong("baseunitid"); // 基本单位
                    BigDecimal reserveBaseQty = dataSetRow.getBigDecimal("reservebaseqty");
                    BigDecimal avbBaseQty = dataSetRow.getBigDecimal("avbbaseqty");

                    ResourcePermInvAccResult resourcePermInvAccResult = new ResourcePermInvAccResult();
                    resourcePermInvAccResult.setResourceStockId(resourceStockObj.getLong("id"));
                    // The warehouse id comes from the inventory row, not the resource stock, and
                    // the inventory type comes from the row as well.
                    resourcePermInvAccResult.setResourceClassId(resourceStockObj.getLong("resourceclass")); // 渠道仓库的资源类型，可能为空
                    resourcePermInvAccResult.setWarehouseId(dataSetRow.getLong("warehouseid"));
                    resourcePermInvAccResult.setItemId(itemObj.getLong("id"));
                    resourcePermInvAccResult.setMaterialId(materialId);
                    resourcePermInvAccResult.setAuxptyId(dataSetRow.getLong("auxptyid"));
                    resourcePermInvAccResult.setBaseUnitId(baseUnitId);
                    resourcePermInvAccResult.setUnitId(itemObj.getLong("stockunit")); // 商品的库存单位
                    resourcePermInvAccResult.setInvTypeId(dataSetRow.getLong("invtypeid"));
                    resourcePermInvAccResult.setInvTypeName(dataSetRow.getString("invtypename"));
                    // 基本单位数量换算为库存单位数量
                    resourcePermInvAccResult.setQty(UnitConvertHelper.calculateDestQty(baseQty, materialId, baseUnitId, unitId));
                    resourcePermInvAccResult.setReserveQty(UnitConvertHelper.calculateDestQty(reserveBaseQty, materialId, baseUnitId, unitId));
                    resourcePermInvAccResult.setAvbQty(UnitConvertHelper.calculateDestQty(avbBaseQty, materialId, baseUnitId, unitId));
                    resourcePermInvAccResult.setBaseQty(baseQty);
                    resourcePermInvAccResult.setReserveBaseQty(reserveBaseQty);
                    resourcePermInvAccResult.setAvbBaseQty(avbBaseQty);
                    resourcePermInvAccList.add(resourcePermInvAccResult);
                }
            }
        }finally {
            // Closing here is required because the DataSet was opened in
            // queryScmAvailableInventory and handed over to this method.
            invDataSet.close();
        }

    }

    /**
     * 增加渠道库存记录至集合中
     * @param resourcePermInvAccList
     * @param invDataSet
     * @param resourceStockColl
     * @param itemDynObjMap
     */
    private static void appendChannelinvaccDataSet(List<ResourcePermInvAccResult> resourcePermInvAccList, DataSet invDataSet,
                                                   DynamicObjectCollection resourceStockColl, Map<Long, List<DynamicObject>> itemDynObjMap) {

        // 渠道仓库转换为简单的map，方便查询
        Map<String, List<DynamicObject>> resourceStockMap = resourceStockColl.stream().collect(Collectors.groupingBy(obj->obj.getLong("channel")+"_"+obj.getLong("warehouse")));

        // The finally block closes the channel DataSet whether or not building the records
        // succeeds.
        try {
            Row dataSetRow = null;
            long materialId = 0;
            while(invDataSet.hasNext()) {
                dataSetRow = invDataSet.next();

                // The key follows the map's channel_warehouse form, for example channel 10 with
                // warehouse 20 gives "10_20". Pairs from the independent in-list filters that
                // match no resource stock are skipped here.
                List<DynamicObject> resourceStockObjList = resourceStockMap.get(dataSetRow.getLong("channelid")+"_"+dataSetRow.getLong("channelstockid"));

                long itemId = dataSetRow.getLong("itemid");
                // The material is taken from the first item grouped under this item id.
                if(itemDynObjMap.get(itemId) != null)
                    materialId = itemDynObjMap.get(itemId).get(0).getLong("material");

                // 同一渠道仓库可能对应多条资源库存，逐条生成记录
                if (!CommonUtils.isNull(resourceStockObjList))
                    for (DynamicObject resourceStockObj : resourceStockObjList) {

                // Unlike the supply-chain path, quantities are copied as stored with no unit
                // conversion, and the unit is the channel inventory's own stock unit.
                ResourcePermInvAccResult resourcePermInvAccResult = new ResourcePermInvAccResult();
                resourcePermInvAccResult.setResourceStockId(resourceStockObj.getLong("id"));
                resourcePermInvAccResult.setResourceClassId(resourceStockObj.getLong("resourceclass")); // 渠道仓库的资源类型，可能为空
                // The ERP warehouse linked to the channel warehouse fills the warehouse field,
                // while the channel warehouse id itself goes into the OC warehouse field.
                resourcePermInvAccResult.setWarehouseId(dataSetRow.getLong("channelstockid.erpwarehouseid")); // 渠道仓库对应的ERP仓库
                resourcePermInvAccResult.setOcWarehouseId(dataSetRow.getLong("channelstockid"));  //渠道oc仓库ID
                resourcePermInvAccResult.setItemId(dataSetRow.getLong("itemid"));
                resourcePermInvAccResult.setMaterialId(materialId);

                resourcePermInvAccResult.setAuxptyId(dataSetRow.getLong("auxptyid"));

                resourcePermInvAccResult.setBaseUnitId(dataSetRow.getLong("baseunitid")); // 基本单位
                resourcePermInvAccResult.setUnitId(dataSetRow.getLong("stockunitid")); // 渠道库存的库存单位

                resourcePermInvAccResult.setInvTypeId(dataSetRow.getLong("channelstocktypeid")); // 该库存类型
                resourcePermInvAccResult.setInvTypeName(dataSetRow.getString(STOCKTYPENAME));
                resourcePermInvAccResult.setQty(dataSetRow.getBigDecimal("stockqty"));
                // Channel inventory carries no reservation here, so reserve is zero and available
                // equals the stored quantity, in both stock and base units.
                resourcePermInvAccResult.setReserveQty(BigDecimal.ZERO);
                resourcePermInvAccResult.setAvbQty(dataSetRow.getBigDecimal("stockqty"));
                resourcePermInvAccResult.setBaseQty(dataSetRow.getBigDecimal("baseqty"));
                resourcePermInvAccResult.setReserveBaseQty(BigDecimal.ZERO);
                resourcePermInvAccResult.setAvbBaseQty(dataSetRow.getBigDecimal("baseqty"));
                resourcePermInvAccList.add(resourcePermInvAccResult);
            }
        }

        }finally {
            // Closing is needed because the DataSet was opened in queryChannelInventory and handed
            // over to this method.
            invDataSet.close();
        }

    }
}
