/*
 * Queries inventory balances through ScmcInvAccQueryHelper and turns the returned list of maps
 * into an algo DataSet, looking up inventory-type names from bd_invtype along the way.
 * queryScmAvailableInventory passes the helper result to getSumMatchAvailableInvDataSet, which
 * merges records that share material, auxiliary property, base unit, org, warehouse and inventory
 * type, and sums their base-unit quantities. queryAvailableInventory first maps item ids to
 * materials through ocdbd_iteminfo and queries one org and one warehouse. It then builds an
 * unmerged DataSet with getMatchAvailableInvDataSet and copies each row into one result object for
 * every item that uses the row's material.
 */
package kd.occ.ococic.business.sharedinventory;

import java.math.BigDecimal;
import java.util.ArrayList;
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.pojo.ocic.ScmcInvAccQueryParam;
import kd.occ.ococic.business.helper.ScmcInvAccQueryHelper;
import kd.occ.ococic.pojo.AvailableInventoryParamVO;
import kd.occ.ococic.pojo.AvailableInventoryResultVO;
import kd.occ.ococic.util.CommonUtils;
import kd.occ.ococic.util.StringUtils;

public class AvailableInventoryServiceImpl implements AvailableInventoryService {

	@Override
	public DataSet queryScmAvailableInventory(AvailableInventoryParamVO availableInvParamVO) {
		// A null parameter, or a null or empty org, material or warehouse set, ends the call with
		// null, so callers must check for null before reading the DataSet. The auxiliary property,
		// inventory type and base unit sets are passed on even when null or empty.
		if (availableInvParamVO == null || CommonUtils.isNull(availableInvParamVO.getStockOrgIdSet())
				|| CommonUtils.isNull(availableInvParamVO.getMaterialIdSet())
				|| CommonUtils.isNull(availableInvParamVO.getWarehouseIdSet())) {
			return null;
		}
		ScmcInvAccQueryParam param = new ScmcInvAccQueryParam(availableInvParamVO.getStockOrgIdSet(),
				availableInvParamVO.getWarehouseIdSet(), availableInvParamVO.getMaterialIdSet());
		param.setAuxPtyIdSet(availableInvParamVO.getAuxPtyIDSet());
		param.setInvTypeIdSet(availableInvParamVO.getInvTypeIdSet());
		param.setBaseUnitIdSet(availableInvParamVO.getBaseUnitIDSet());
		// The helper returns one map per balance record, and both converters below read the keys
		// of these maps.
		List<Map<String, Object>> invAccQueryDataList = ScmcInvAccQueryHelper.invAccQueryExtForInner(param);
		return this.getSumMatchAvailableInvDataSet(invAccQueryDataList);
	}
	
	/**
	 * 将可用库存数据集按物料、辅助属性、基本单位、组织、仓库、库存类型分组统计
	 * @param invAccQueryDataList 可用库存数据集
	 * @return 字段分别为：StockOrgId：货主/库存组织;WarehouseId:指定的仓库
	 */
	private DataSet getSumMatchAvailableInvDataSet(List<Map<String, Object>> invAccQueryDataList) {
		// The order of these fields is the column order, so the Object array appended for each
		// group must list its values in exactly this order, or values land in the wrong columns.
		List<Field> fieldList = new ArrayList<Field>();
		fieldList.add(new Field("stockorgid", DataType.LongType));// 库存组织
		fieldList.add(new Field("warehouseid", DataType.LongType));// 仓库
		fieldList.add(new Field("materialid", DataType.LongType));// 商品
		fieldList.add(new Field("auxptyid", DataType.LongType));// 辅助属性
		fieldList.add(new Field("baseunitid", DataType.LongType));// 基本单位
		fieldList.add(new Field("avbbaseqty", DataType.BigDecimalType));// 可用量--基本单位
		fieldList.add(new Field("invtypeid", DataType.LongType));// 库存类型ID
		fieldList.add(new Field("invtypename", DataType.StringType));// 库存类型名称
		fieldList.add(new Field("baseqty", DataType.BigDecimalType));// 库存量--基本单位
		fieldList.add(new Field("reservebaseqty", DataType.BigDecimalType));// 预留量--基本单位
		fieldList.add(new Field("keepertype", DataType.StringType));// 保管者类型，统计时取分组中第一条记录的值
		fieldList.add(new Field("keeperid", DataType.LongType));// 保管者，统计时取分组中第一条记录的值
		fieldList.add(new Field("ownertype", DataType.StringType));// 货主类型，统计时取分组中第一条记录的值
		fieldList.add(new Field("ownerid", DataType.LongType));// 货主，统计时取分组中第一条记录的值

		RowMeta rowMeta = new RowMeta(fieldList.toArray(new Field[fieldList.size()]));

		DataSetBuilder dataSetBuilder = Algo.create("invAccQueryData").createDataSetBuilder(rowMeta);
		
		// Collects the invtype of every record, duplicates included, so that one query fetches the
		// names of all inventory types instead of one query per record.
		Object[] invtypeId = invAccQueryDataList.stream().map(dataMap -> dataMap.get("invtype")).toArray();
		QFilter filter = new QFilter("id", "in", invtypeId);
		
		DynamicObjectCollection invTypeColl = QueryServiceHelper.query("bd_invtype",
				String.join(",", "id", "name"), filter.toArray());
		
		// Grouping by id gives a list for each id, and only the first element's name is used
		// below.
		Map<Long, List<DynamicObject>> invTypeMap = invTypeColl.stream()
				.collect(Collectors.groupingBy(obj -> obj.getLong("id")));
		
		Map<String, List<Map<String, Object>>> invAccQueryDataMap = invAccQueryDataList.stream()
				.collect(Collectors.groupingBy(obj -> StringUtils.join("_", new Object[] { obj.get("material"), obj.get("auxpty"),
						obj.get("baseunit"), obj.get("org"), obj.get("warehouse"), obj.get("invtype") })));
		for (Map.Entry<String, List<Map<String, Object>>> dataEntry : invAccQueryDataMap.entrySet()) {
			// The first record of the group supplies the dimension values and the keeper and owner
			// fields. Only the three quantities are summed, so for two records with avbbaseqty 3
			// and 2 the merged row carries 5 and the first record's keeper.
			Map<String, Object> dataMap = dataEntry.getValue().get(0);
			// Each quantity is parsed from its string form and summed as an exact decimal; e.g.
			// 0.1 and 0.7 give 0.8. Every row must carry a non-null value, or toString throws.
			BigDecimal sumBaseQty = dataEntry.getValue().stream()
					.map(obj -> new BigDecimal(obj.get("baseqty").toString())).reduce(BigDecimal.ZERO, BigDecimal::add);
			BigDecimal sumAvbBaseQty = dataEntry.getValue().stream()
					.map(obj -> new BigDecimal(obj.get("avbbaseqty").toString())).reduce(BigDecimal.ZERO, BigDecimal::add);
			BigDecimal sumReserveBaseQty = dataEntry.getValue().stream()
					.map(obj -> new BigDecimal(obj.get("reservoeqty").toString())).reduce(BigDecimal.ZERO, BigDecimal::add);
			// Parsing the string form accepts the id whether the map holds a Long, an Integer or a
			// numeric String. A null invtype throws here.
			long invTypeId = Long.parseLong(dataMap.get("invtype").toString());
			// An inventory type that is not found in bd_invtype gets an empty name instead of
			// failing.
			dataSetBuilder.append(new Object[] { dataMap.get("org"), dataMap.get("warehouse"), dataMap.get("material"),
					dataMap.get("auxpty"), dataMap.get("baseunit"), sumAvbBaseQty, invTypeId,
					invTypeMap.get(invTypeId) == null ? "" : invTypeMap.get(invTypeId).get(0).getString("name"),
					sumBaseQty, sumReserveBaseQty, dataMap.get("keepertype"), dataMap.get("keeper"),
					dataMap.get("ownertype"), dataMap.get("owner") });
		}
		
		// Collectors.groupingBy promises no particular map order, so the row order of the result
		// is not defined.
		DataSet availableInvDataSet = dataSetBuilder.build();
		return availableInvDataSet;

	}

	/**
	 * 将可用库存数据集转换为匹配结果DataSet，不做分组统计
	 *
	 * @param invAccQueryDataList
	 * 可用库存数据集，每条记录包含以下键<br>
	 * org|warehouse|material|auxpty|baseunit|avbbaseqty：基本单位可用量|invtype|unit|qty:库存量|reserveqty：预留量|avbbqty：可用量|baseqty：基本单位库存量|reservoeqty:基本单位预留量
	 * @return 可用库存DataSet
	 */
	private DataSet getMatchAvailableInvDataSet(List<Map<String, Object>> invAccQueryDataList) {
		// Unlike the summing variant, this keeps one DataSet row per helper record and adds the
		// unit-level columns unit, qty, reserveqty and avbqty. It has no keeper or owner columns,
		// and values must be appended in this field order.
		List<Field> fieldList = new ArrayList<Field>();
		fieldList.add(new Field("stockorgid", DataType.LongType));// 库存组织
		fieldList.add(new Field("warehouseid", DataType.LongType));// 仓库
		fieldList.add(new Field("materialid", DataType.LongType));// 商品
		fieldList.add(new Field("auxptyid", DataType.LongType));// 辅助属性
		fieldList.add(new Field("baseunitid", DataType.LongType));// 基本单位
		fieldList.add(new Field("avbbaseqty", DataType.BigDecimalType));// 可用量--基本单位
		fieldList.add(new Field("invtypeid", DataType.LongType));// 库存类型ID
		fieldList.add(new Field("invtypename", DataType.StringType));// 库存类型名称
		fieldList.add(new Field("unitid", DataType.LongType));// 单位
		fieldList.add(new Field("qty", DataType.BigDecimalType));// 库存量-主单位
		fieldList.add(new Field("reserveqty", DataType.BigDecimalType));// 预留量-主单位
		fieldList.add(new Field("avbqty", DataType.BigDecimalType));// 可用量-主单位
		fieldList.add(new Field("baseqty", DataType.BigDecimalType));// 基本单位库存量
		fieldList.add(new Field("reservebaseqty", DataType.BigDecimalType));// 基本单位预留量

		RowMeta rowMeta = new RowMeta(fieldList.toArray(new Field[fieldList.size()]));

		DataSetBuilder dataSetBuilder = Algo.create("invAccQueryData").createDataSetBuilder(rowMeta);
		
		Object[] invtypeId = invAccQueryDataList.stream().map(dataMap -> dataMap.get("invtype")).toArray();
		QFilter filter = new QFilter("id", "in", invtypeId);
		
		DynamicObjectCollection invTypeColl = QueryServiceHelper.query("bd_invtype",
				String.join(",", "id", "name"), filter.toArray());
		
		Map<Long, List<DynamicObject>> invTypeMap = invTypeColl.stream()
				.collect(Collectors.groupingBy(obj -> obj.getLong("id")));
		// Each record is copied as it is, with no merging, so repeated dimension combinations stay
		// as separate rows. The helper key avbbqty feeds the avbqty column and reservoeqty feeds
		// reservebaseqty.
		for (Map<String, Object> dataMap : invAccQueryDataList) {
			long invTypeId = Long.parseLong(dataMap.get("invtype").toString());
			dataSetBuilder.append(new Object[] { dataMap.get("org"), dataMap.get("warehouse"), dataMap.get("material"),
					dataMap.get("auxpty"), dataMap.get("baseunit"), dataMap.get("avbbaseqty"), invTypeId,
					invTypeMap.get(invTypeId).get(0).getString("name"), dataMap.get("unit"), dataMap.get("qty"),
					dataMap.get("reserveqty"), dataMap.get("avbbqty"), dataMap.get("baseqty"),
					dataMap.get("reservoeqty") });
		}
		
		DataSet availableInvDataSet = dataSetBuilder.build();
		return availableInvDataSet;

	}
	@Override
	public List<AvailableInventoryResultVO> queryAvailableInventory(long stockOrgId, long warehosueId,
			Set<Long> itemIdSet) {
		// Only the item set and the org id are checked. An empty item set or an org id of 0
		// returns an empty mutable list rather than null.
		if (CommonUtils.isNull(itemIdSet) ||stockOrgId==0){
			return new ArrayList<AvailableInventoryResultVO>(0);
		}
		List<AvailableInventoryResultVO> availableInvResultVOList = new ArrayList<AvailableInventoryResultVO>(
				itemIdSet.size());
		QFilter qfilter = new QFilter("id", "in", itemIdSet);
		// Each ocdbd_iteminfo record links an item id to its material, and item ids not found
		// there produce no results.
		DynamicObjectCollection itemDynColl = QueryServiceHelper.query("ocdbd_iteminfo", "id,material",
				qfilter.toArray());
		if (CommonUtils.isNull(itemDynColl)) {
			return availableInvResultVOList;
		}

		// Several items may share one material, so this set can be smaller than the item set.
		Set<Long> materialIdSet = itemDynColl.stream().map(obj -> obj.getLong("material")).collect(Collectors.toSet());

		// The single org and the single warehouse are wrapped in one-element sets because the
		// query parameter takes sets.
		Set<Long> stockOrgIdSet = new HashSet<Long>(1);
		stockOrgIdSet.add(stockOrgId);
		Set<Long> warehouseIdSet = new HashSet<Long>(1);
		warehouseIdSet.add(warehosueId);
		ScmcInvAccQueryParam param = new ScmcInvAccQueryParam(stockOrgIdSet, warehouseIdSet, materialIdSet);
		List<Map<String, Object>> invAccQueryDataList = ScmcInvAccQueryHelper.invAccQueryExtForInner(param);
		// A null or empty helper result returns the list, which is still empty at this point.
		if (CommonUtils.isNull(invAccQueryDataList)) {
			return availableInvResultVOList;
		}

		DataSet availableInvDataSet = getMatchAvailableInvDataSet(invAccQueryDataList);
		try {

			Row availableInvRow = null;
			AvailableInventoryResultVO invResultVO = null;
			Long materialId = null;
			// Grouping items by material reverses the item-to-material link, so each inventory row
			// can find every item that uses its material.
			Map<Long, List<DynamicObject>> itemDynCollMap = itemDynColl.stream()
					.collect(Collectors.groupingBy(obj -> obj.getLong("material")));
			while (availableInvDataSet.hasNext()) {
				availableInvRow = availableInvDataSet.next();
				materialId = availableInvRow.getLong("materialid");
				// Inventory rows whose material has no matching item are skipped.
				if (itemDynCollMap.get(materialId) == null) {
					continue;
				}
				// One result object is created per item, so a material shared by two items yields
				// two results with the same quantities. Only the unit-level quantities are copied,
				// and the base-unit columns are not read.
				for (DynamicObject itemDynObj : itemDynCollMap.get(materialId)) {
					invResultVO = new AvailableInventoryResultVO();
					invResultVO.setItemId(itemDynObj.getLong("id"));
					invResultVO.setInvTypeId(availableInvRow.getLong("invtypeid"));
					invResultVO.setStockOrgId(availableInvRow.getLong("stockorgid"));
					invResultVO.setWarehouseId(availableInvRow.getLong("warehouseid"));
					invResultVO.setAuxptyId(availableInvRow.getLong("auxptyid"));
					invResultVO.setUnitId(availableInvRow.getLong("unitid"));
					invResultVO.setQty(availableInvRow.getBigDecimal("qty"));
					invResultVO.setReserveQty(availableInvRow.getBigDecimal("reserveqty"));
					invResultVO.setAvbQty(availableInvRow.getBigDecimal("avbqty"));
					availableInvResultVOList.add(invResultVO);
				}

			}
		} finally {
			// Closing in finally releases the DataSet even when reading a row throws.
			availableInvDataSet.close();
		}
		// There is one entry for each row-and-item pair, so the list can hold more entries than
		// the item set.
		return availableInvResultVOList;
	}

}
