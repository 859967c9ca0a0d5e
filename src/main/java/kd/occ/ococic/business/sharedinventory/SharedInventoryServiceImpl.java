/*
 * Matches order rows to stock organization and warehouse pairs, then allocates shared available
 * stock to them. Rows missing either id get candidate pairs from the distribution rules service,
 * and rows with both ids keep their own pair. One availability query covers every candidate. The
 * candidates are then flattened into a DataSet, left-joined to that availability and sorted by
 * order row and priority. A single pass deducts stock warehouse by warehouse, and a running
 * balance per material and warehouse key is shared across order rows, so earlier rows consume
 * stock before later ones. Each step consumes the previous step's output, so they must run in this
 * order.
 */
package kd.occ.ococic.business.sharedinventory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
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
import kd.occ.ococic.business.helper.UnitConvertHelper;
import kd.occ.ococic.pojo.AvailableInventoryParamVO;
import kd.occ.ococic.pojo.DistributionRulesParamVO;
import kd.occ.ococic.pojo.DistributionRulesResultVO;
import kd.occ.ococic.pojo.InventoryDetailInfoVO;
import kd.occ.ococic.pojo.InventoryMatchResultVO;
import kd.occ.ococic.pojo.InventoryParamVO;
import kd.occ.ococic.util.CommonUtils;
import kd.occ.ococic.util.StringUtils;

/**
 * @className: SharedInventoryServiceImpl
 * @description: 共享库存服务
 */
public class SharedInventoryServiceImpl implements SharedInventoryService {

	/**
	 * 库存匹配过程：
	 * 1 将有库存组织和仓库的行和无库存组织和仓库的行进行拆分
	 * 2 对于无库存组织和仓库的行，获取分配规则，匹配出对应的库存组织和仓库
	 * 3 库存组织和仓库加上有库存组织和仓库的行，根据当前的最小级别，查询共享库存的总库存
	 * 4  根据查询总库存、匹配关系按行进行遍历，并根据当前的最小级别计算可用库存
	 */
	@Override
	public List<InventoryMatchResultVO> matchDistributionWarehouse(List<InventoryParamVO> invParamVOList) {
		// Rows with a zero stock org or zero warehouse go to rule matching, and rows with both ids
		// positive keep their own pair. A row with a negative id and no zero id fails both filters
		// and gets no result. Rule-matched rows come first in the combined list, which gives them
		// the lower group numbers later.
		if (CommonUtils.isNull(invParamVOList)) {
			// When CommonUtils.isNull accepts the input, neither the rules service nor the
			// availability service is called.
			return new ArrayList<InventoryMatchResultVO>(0);
		}
		// 查找库存组织和仓库为空的单据行
		List<InventoryParamVO> nonStockOrgInvParamVoList =
				invParamVOList.stream().filter(obj -> obj.getStockOrgId() == 0 || obj.getWarehouseId() == 0).collect(
						Collectors.toList());
		// 库存组织和仓库为空的单据行的全量共享库存匹配结果VO
		List<InventoryMatchResultVO> matchResultVOList = createNonStockOrgMatchResultVO(nonStockOrgInvParamVoList);
		// 查找库存组织和仓库为不为空的单据行
		List<InventoryParamVO> stockOrgInvParamVoList =
				invParamVOList.stream().filter(obj -> obj.getStockOrgId() > 0 && obj.getWarehouseId() > 0).collect(
						Collectors.toList());
		// 库存组织和仓库为不为空的单据行的全量共享库存匹配结果VO
		matchResultVOList.addAll(createStockOrgMatchResultVO(stockOrgInvParamVoList));
		// 查询SCM可用库存数据集
		DataSet availableInvDataSet = queryScmAvailableInventory(matchResultVOList);
		// 将可用库存数据集拆分到全量库存匹配结果VO
		return createMatchResultVOList(matchResultVOList, availableInvDataSet);
	}

	/**
	 * @description 库存组织和仓库为空的单据行的全量共享库存匹配结果VO
	 * @param nonStockOrgInvParamVoList
	 * @return java.util.List<kd.occ.ococic.pojo.InventoryMatchResultVO>
	 */
	private List<InventoryMatchResultVO> createNonStockOrgMatchResultVO(
			List<InventoryParamVO> nonStockOrgInvParamVoList) {
		List<InventoryMatchResultVO> matchResultVOList = new ArrayList<InventoryMatchResultVO>(
				nonStockOrgInvParamVoList.size());
		// The rules service is called once for all rows, and only when there is at least one row
		// to match.
		if (nonStockOrgInvParamVoList.size() > 0) {
			// 分配规则参数VO集合
			List<DistributionRulesParamVO> rulesParamVOList = new ArrayList<DistributionRulesParamVO>(
					nonStockOrgInvParamVoList.size());
			// Each rule parameter carries the four keys (channel, item, sale org, admin division)
			// that are later compared against every rule result.
			for (InventoryParamVO invParamVo : nonStockOrgInvParamVoList) {
				DistributionRulesParamVO rulesParamVO = new DistributionRulesParamVO();
				rulesParamVO.setChannelId(invParamVo.getSaleChannelID());
				rulesParamVO.setItemId(invParamVo.getItemId());
				rulesParamVO.setSaleOrgId(invParamVo.getSaleOrgId());
				rulesParamVO.setAdminDivisionId(invParamVo.getAdminDivisionId());
				rulesParamVOList.add(rulesParamVO);
			}
			// 根据行级获取库存组织和仓库，用子接口来查找
			SharedDistributionRulesService rulesService = new SharedDistributionRulesServiceImpl();
			// The results are not aligned with the input positions, so each order row below scans
			// the whole result list for its own matches.
			List<DistributionRulesResultVO> rulesResultVOList = rulesService.matchDistributionRules(rulesParamVOList);
			// 获取行级匹配到的库存组织和仓库，赋值给新的VO
			for (InventoryParamVO invParamVO : nonStockOrgInvParamVoList) {
				// Only header fields are copied here. invStatus stays unset unless no rule
				// matches.
				InventoryMatchResultVO matchResultVO = new InventoryMatchResultVO();
				matchResultVO.setSaleOrgId(invParamVO.getSaleOrgId());
				matchResultVO.setSaleChannelId(invParamVO.getSaleChannelID());
				matchResultVO.setAdminDivisionId(invParamVO.getAdminDivisionId());
				matchResultVO.setItemId(invParamVO.getItemId());
				matchResultVO.setMaterialId(invParamVO.getMaterialId());
				matchResultVO.setAuxPtyID(invParamVO.getAuxPtyID());
				matchResultVO.setBaseUnitID(invParamVO.getBaseUnitID());
				matchResultVO.setBaseUnitQty(invParamVO.getBaseUnitQty());
				matchResultVO.setUnitId(invParamVO.getUnitId());
				matchResultVO.setUnitQty(invParamVO.getUnitQty());
				matchResultVO.setDistributionModeId(invParamVO.getDistributionModeId());
				matchResultVO.setCustomerKey(invParamVO.getCustomerKey());
				List<InventoryDetailInfoVO> invDetailInfoList = new ArrayList<InventoryDetailInfoVO>(
						rulesResultVOList.size());
				if (rulesResultVOList.size() > 0) {
					int sortSeq = 1;
					// A result matches when its sale org, admin division and item equal the row's
					// and its channel equals the row's or is 0 (any channel). Results without a
					// positive stock org and warehouse are skipped even when the keys agree.
					// sortSeq numbers the matches 1, 2, … in the service's order. For example, if
					// the first and third of three results match, they get 1 and 2. This order
					// later decides which warehouse is drawn from first.
					for (DistributionRulesResultVO rulesResultVO : rulesResultVOList) {
						// 根据结果，显示库存组织和仓库
						// 要求SCM存在分配关系，组织、渠道、行政区域、商品一致且库存组织和仓库不为0
						if (rulesResultVO.getSaleOrgId() == matchResultVO.getSaleOrgId()
								&& (rulesResultVO.getSaleChannelId() == matchResultVO.getSaleChannelId()
								|| rulesResultVO.getSaleChannelId() == 0) && rulesResultVO.getAdminDivisionId() == matchResultVO.getAdminDivisionId()
								&& rulesResultVO.getItemId() == matchResultVO.getItemId() && rulesResultVO.getStockOrgId() > 0
								&& rulesResultVO.getWarehouseId() > 0) {
							InventoryDetailInfoVO invyDetailInfoVO = new InventoryDetailInfoVO();
							invyDetailInfoVO.setDistributionModeId(rulesResultVO.getDistributionModeId());
							invyDetailInfoVO.setDeliveryChannelId(rulesResultVO.getDeliveryChannelId());
							invyDetailInfoVO.setChannelWarehouseId(rulesResultVO.getChannelWarehouseId());
							invyDetailInfoVO.setStockOrgId(rulesResultVO.getStockOrgId());
							invyDetailInfoVO.setWarehouseId(rulesResultVO.getWarehouseId());
							invyDetailInfoVO.setSortSeq(sortSeq);
							// The inventory type comes from the order row, not from the rule.
							invyDetailInfoVO.setInvtypeId(invParamVO.getInvtypeId());
							invDetailInfoList.add(invyDetailInfoVO);
							sortSeq++;
						}
					}
				}
				// 匹配不到，沿用单据行的库存组织和仓库且设置为异常数据
				if (invDetailInfoList.size() == 0) {
					// This "3" travels through the invstatus column and is read back by
					// setMatchResultVO.
					matchResultVO.setInvStatus("3");// 是否是异常数据
					InventoryDetailInfoVO invyDetailInfoVO = new InventoryDetailInfoVO();
					invyDetailInfoVO.setDistributionModeId(invParamVO.getDistributionModeId());
					// The fallback keeps the row's own ids, at least one of which is zero, so this
					// row can only meet stock recorded under those same ids.
					invyDetailInfoVO.setStockOrgId(invParamVO.getStockOrgId());
					invyDetailInfoVO.setWarehouseId(invParamVO.getWarehouseId());
					invyDetailInfoVO.setSortSeq(1);
					invyDetailInfoVO.setInvtypeId(invParamVO.getInvtypeId());
					invDetailInfoList.add(invyDetailInfoVO);
				}
				matchResultVO.setInvDetailInfoList(invDetailInfoList);
				matchResultVOList.add(matchResultVO);
			}
		}
		return matchResultVOList;
	}

	/**
	 * @description 库存组织和仓库为不为空的单据行的全量共享库存匹配结果VO
	 * @param stockOrgInvParamVoList
	 * @return java.util.List<kd.occ.ococic.pojo.InventoryMatchResultVO>
	 */
	private List<InventoryMatchResultVO> createStockOrgMatchResultVO(
			List<InventoryParamVO> stockOrgInvParamVoList) {
		List<InventoryMatchResultVO> matchResultVOList = new ArrayList<InventoryMatchResultVO>(
				stockOrgInvParamVoList.size());
		// Each row gets exactly one detail with its own stock org and warehouse and sortSeq 1. The
		// distribution mode is set on the detail, and invStatus is not set.
		for (InventoryParamVO invParamVO : stockOrgInvParamVoList) {
			InventoryMatchResultVO matchResultVO = new InventoryMatchResultVO();
			matchResultVO.setSaleOrgId(invParamVO.getSaleOrgId());
			matchResultVO.setSaleChannelId(invParamVO.getSaleChannelID());
			matchResultVO.setAdminDivisionId(invParamVO.getAdminDivisionId());
			matchResultVO.setItemId(invParamVO.getItemId());
			matchResultVO.setMaterialId(invParamVO.getMaterialId());
			matchResultVO.setAuxPtyID(invParamVO.getAuxPtyID());
			matchResultVO.setBaseUnitID(invParamVO.getBaseUnitID());
			matchResultVO.setBaseUnitQty(invParamVO.getBaseUnitQty());
			matchResultVO.setUnitId(invParamVO.getUnitId());
			matchResultVO.setUnitQty(invParamVO.getUnitQty());
			matchResultVO.setCustomerKey(invParamVO.getCustomerKey());
			List<InventoryDetailInfoVO> invDetailInfoList = new ArrayList<InventoryDetailInfoVO>(1);
			InventoryDetailInfoVO invyDetailInfoVO = new InventoryDetailInfoVO();
			invyDetailInfoVO.setDistributionModeId(invParamVO.getDistributionModeId());
			invyDetailInfoVO.setStockOrgId(invParamVO.getStockOrgId());
			invyDetailInfoVO.setWarehouseId(invParamVO.getWarehouseId());
			invyDetailInfoVO.setSortSeq(1);
			invyDetailInfoVO.setInvtypeId(invParamVO.getInvtypeId());
			invDetailInfoList.add(invyDetailInfoVO);
			matchResultVO.setInvDetailInfoList(invDetailInfoList);
			matchResultVOList.add(matchResultVO);
		}
		return matchResultVOList;
	}

	/**
	 * @description 查询SCM可用库存数据集
	 * @param matchResultVOList
	 * @return kd.bos.algo.DataSet
	 */
	private DataSet queryScmAvailableInventory(List<InventoryMatchResultVO> matchResultVOList) {
		// Ids from every row and every candidate detail are pooled into independent sets, not
		// tuples. Matching exact combinations is left to the join in getMatchAvailableInvDataSet.
		AvailableInventoryParamVO availableInvParamVO = new AvailableInventoryParamVO();
		for (InventoryMatchResultVO matchResultVO : matchResultVOList) {
			availableInvParamVO.getMaterialIdSet().add(matchResultVO.getMaterialId());
			availableInvParamVO.getAuxPtyIDSet().add(matchResultVO.getAuxPtyID());
			availableInvParamVO.getBaseUnitIDSet().add(matchResultVO.getBaseUnitID());
			availableInvParamVO.getStockOrgIdSet().addAll(
					matchResultVO.getInvDetailInfoList().stream().map(obj -> obj.getStockOrgId()).collect(
							Collectors.toSet()));
			availableInvParamVO.getWarehouseIdSet().addAll(
					matchResultVO.getInvDetailInfoList().stream().map(obj -> obj.getWarehouseId()).collect(
							Collectors.toSet()));
			// Only positive inventory types narrow the query, because a type of 0 on a row means
			// stock of any type may be used.
			availableInvParamVO.getInvTypeIdSet().addAll(
					matchResultVO.getInvDetailInfoList().stream().filter(obj -> obj.getInvtypeId() > 0)
							.map(obj -> obj.getInvtypeId()).collect(Collectors.toSet()));
		}
		AvailableInventoryService availableInvService = new AvailableInventoryServiceImpl();
		// A null result is tolerated downstream, where the join is skipped.
		return availableInvService.queryScmAvailableInventory(availableInvParamVO);
	}

	/**
	 * @description 创建库存匹配结果数据集
	 * @param matchResultVOList
	 * @param availableInvDataSet
	 * @return java.util.List<kd.occ.ococic.pojo.InventoryMatchResultVO>
	 */
	private List<InventoryMatchResultVO> createMatchResultVOList(List<InventoryMatchResultVO> matchResultVOList,
			DataSet availableInvDataSet) {
		List<InventoryMatchResultVO> matchInvResultVOList = new ArrayList<InventoryMatchResultVO>(
				matchResultVOList.size());
		// 获得匹配后的可用库存DataSet
		DataSet matchAvailableInvDataSet = getMatchAvailableInvDataSet(matchResultVOList, availableInvDataSet);
		// The values come from a HashMap keyed by group number, so the list follows the map's
		// iteration order rather than the input order.
		matchInvResultVOList.addAll(getMatchResultVOMap(matchAvailableInvDataSet).values());
		return matchInvResultVOList;
	}

	/**
	 * @description 获得匹配后的可用库存DataSet
	 * @param matchResultVOList
	 * @param availableInvDataSet
	 * @return kd.bos.algo.DataSet
	 */
	private DataSet getMatchAvailableInvDataSet(List<InventoryMatchResultVO> matchResultVOList,
			DataSet availableInvDataSet) {
		// These 20 columns are later counted to tell this unjoined layout apart from the joined
		// one, which adds six availability columns for 26.
		List<Field> fieldList = new ArrayList<Field>(32);
		fieldList.add(new Field("groupseq", DataType.IntegerType));
		fieldList.add(new Field("saleorgid", DataType.LongType));
		fieldList.add(new Field("channelid", DataType.LongType));
		fieldList.add(new Field("admindivisionid", DataType.LongType));
		fieldList.add(new Field("itemid", DataType.LongType));
		fieldList.add(new Field("materialid", DataType.LongType));
		fieldList.add(new Field("auxptyid", DataType.LongType));
		fieldList.add(new Field("baseunitid", DataType.LongType));
		fieldList.add(new Field("baseunitqty", DataType.BigDecimalType));
		fieldList.add(new Field("unitid", DataType.LongType));
		fieldList.add(new Field("unitqty", DataType.BigDecimalType));
		fieldList.add(new Field("distributionmodeid", DataType.LongType));
		fieldList.add(new Field("deliverychannelid", DataType.LongType));
		fieldList.add(new Field("channelwarehouseid", DataType.LongType));
		fieldList.add(new Field("stockorgid", DataType.LongType));
		fieldList.add(new Field("warehouseid", DataType.LongType));
		fieldList.add(new Field("sortseq", DataType.IntegerType));
		fieldList.add(new Field("invtypeid_bill", DataType.LongType));
		fieldList.add(new Field("customerKey", DataType.StringType));
		fieldList.add(new Field("invstatus", DataType.StringType));
		RowMeta rowMeta = new RowMeta(fieldList.toArray(new Field[fieldList.size()]));
		DataSetBuilder dataSetBuilder = Algo.create("matchResultData").createDataSetBuilder(rowMeta);
		// groupseq numbers order rows from 1 and is shared by all their detail rows. For example,
		// rows with 2 and 1 candidates give 1, 1, 2.
		int seq = 1;
		for (InventoryMatchResultVO invMatchResultVO : matchResultVOList) {
			for (InventoryDetailInfoVO invDetailInfo : invMatchResultVO.getInvDetailInfoList()) {
				// The values must stay in the same order as fieldList.
				dataSetBuilder.append(
						new Object[] { seq, invMatchResultVO.getSaleOrgId(),
								invMatchResultVO.getSaleChannelId(), invMatchResultVO.getAdminDivisionId(),
								invMatchResultVO.getItemId(), invMatchResultVO.getMaterialId(), invMatchResultVO.getAuxPtyID(),
								invMatchResultVO.getBaseUnitID(), invMatchResultVO.getBaseUnitQty(), invMatchResultVO.getUnitId(),
								invMatchResultVO.getUnitQty(), invDetailInfo.getDistributionModeId(),
								invDetailInfo.getDeliveryChannelId(), invDetailInfo.getChannelWarehouseId(),
								invDetailInfo.getStockOrgId(), invDetailInfo.getWarehouseId(), invDetailInfo.getSortSeq(),
								invDetailInfo.getInvtypeId(), invMatchResultVO.getCustomerKey(), invMatchResultVO.getInvStatus() });
			}
			seq++;
		}
		DataSet invMatchResultDataSet = dataSetBuilder.build();

		if (availableInvDataSet != null) {
			// Rows with an inventory type also join on that type. A left join keeps candidates
			// with no stock, leaving avbbaseqty and the keeper and owner columns null.
			DataSet invTypeResultDataSet =
					invMatchResultDataSet.filter("invtypeid_bill > 0").leftJoin(availableInvDataSet)
							.on("stockorgid", "stockorgid")
							.on("warehouseid", "warehouseid")
							.on("materialid", "materialid").on("auxptyid", "auxptyid")
							.on("baseunitid", "baseunitid")
							.on("invtypeid_bill", "invtypeid")
							.select(invMatchResultDataSet.getRowMeta().getFieldNames(),
									new String[] { "invtypeid", "avbbaseqty", "keepertype", "keeperid", "ownertype", "ownerid" }).finish();
			// Rows with type 0 join without a type, so one candidate can expand into several rows,
			// one per stock type held in that warehouse.
			DataSet noInvTypeResultDataSet =
					invMatchResultDataSet.filter("invtypeid_bill = 0").leftJoin(availableInvDataSet)
							.on("stockorgid", "stockorgid")
							.on("warehouseid", "warehouseid")
							.on("materialid", "materialid").on("auxptyid", "auxptyid")
							.on("baseunitid", "baseunitid")
							.select(invMatchResultDataSet.getRowMeta().getFieldNames(),
									new String[] { "invtypeid", "avbbaseqty", "keepertype", "keeperid", "ownertype", "ownerid" }).finish();
			// Sorting by groupseq and then sortseq delivers each order row's candidates together
			// and in priority order, which the allocation loop relies on.
			return invTypeResultDataSet.union(noInvTypeResultDataSet)
					.orderBy(new String[] { "groupseq", "sortseq" });
		} else {
			// Without availability data the set keeps 20 columns, and every group then ends up as
			// a zero-quantity placeholder.
			return invMatchResultDataSet;
		}
	}

	/**
	 * @description 订单按规则取到对应的库存，扣减库存并回填库存返回值matchResultVOMap
	 * @param matchAvailableInvDataSet
	 * @return java.util.Map<java.lang.Integer, kd.occ.ococic.pojo.InventoryMatchResultVO>
	 */
	private Map<Integer, InventoryMatchResultVO> getMatchResultVOMap(DataSet matchAvailableInvDataSet) {
		// Keyed by groupseq, this map holds one result per order row.
		Map<Integer, InventoryMatchResultVO> matchResultVOMap = new HashMap<Integer, InventoryMatchResultVO>(20);
		try {
			Row matchAvailableRow = null;
			BigDecimal avbBaseQty = BigDecimal.ZERO;
			BigDecimal billSumAvbBaseQty = BigDecimal.ZERO;
			BigDecimal billBaseQty = BigDecimal.ZERO;
			// seqSet holds the groups whose demand is fully met. Their remaining candidate rows
			// are skipped.
			Set<Integer> seqSet = new HashSet<Integer>();
			int seq = 1;
			// matchAvailableRowMap keeps one fallback row per group that has found no stock so
			// far.
			Map<Integer, Row> matchAvailableRowMap = new HashMap<Integer, Row>(20);
			// sumAvbBaseQtyMap holds the remaining stock per key and is shared by all groups, so a
			// later order row sees what earlier rows already took.
			Map<String, BigDecimal> sumAvbBaseQtyMap = new HashMap<String, BigDecimal>(20);
			boolean isEnough = false;
			while (matchAvailableInvDataSet.hasNext()) {
				matchAvailableRow = matchAvailableInvDataSet.next();
				seq = matchAvailableRow.getInteger("groupseq");
				if (seqSet.contains(seq)) {
					continue;
				}
				// Only rows from a joined set with positive stock allocate anything. Any other row
				// is only a fallback candidate.
				if (matchAvailableInvDataSet.getRowMeta().getFields().length != 20 &&
						matchAvailableRow.get("avbbaseqty") != null && matchAvailableRow.getBigDecimal("avbbaseqty").compareTo(BigDecimal.ZERO) > 0) {
					// Real stock was found, so the group no longer needs its fallback row.
					if (matchAvailableRowMap.containsKey(seq)) {
						matchAvailableRowMap.remove(seq);
					}
					billBaseQty = matchAvailableRow.getBigDecimal("baseunitqty");
					long billInvTypeId = matchAvailableRow.getLong("invtypeid_bill");
					// For a row without its own type, the stock row's actual type is used in the
					// key, so every draw on the same typed stock shares one balance.
					if (billInvTypeId == 0 && matchAvailableRow.get("invtypeid") != null) {
						billInvTypeId = matchAvailableRow.getLong("invtypeid");
					}
					// The key joins material, aux property, base unit, stock org, warehouse and
					// type with "_", for example "11_0_5_2_9_3".
					String key = StringUtils.join("_", new Object[] { matchAvailableRow.getLong("materialid"),
							matchAvailableRow.getLong("auxptyid"), matchAvailableRow.getLong("baseunitid"),
							matchAvailableRow.getLong("stockorgid"), matchAvailableRow.getLong("warehouseid"),
							billInvTypeId });
					// The first sighting of a key seeds its balance from the query. Later rows, in
					// any group, read the reduced balance instead.
					if (!sumAvbBaseQtyMap.containsKey(key)) {
						if (matchAvailableRow.get("avbbaseqty") == null) {
							sumAvbBaseQtyMap.put(key, BigDecimal.ZERO);
						} else {
							sumAvbBaseQtyMap.put(key, matchAvailableRow.getBigDecimal("avbbaseqty"));
						}
					}
					avbBaseQty = sumAvbBaseQtyMap.get(key);
					InventoryMatchResultVO matchResultVO;
					if (!matchResultVOMap.containsKey(seq)) { // 第一次
						matchResultVO = new InventoryMatchResultVO();
						setMatchResultVO(matchResultVO, matchAvailableRow);
						matchResultVOMap.put(seq, matchResultVO);
					} else { // 分批
						matchResultVO = matchResultVOMap.get(seq);
						avbBaseQty = sumAvbBaseQtyMap.get(key);
						if (matchResultVO.containsKey("sumAvbBaseQty")) {
							billSumAvbBaseQty = new BigDecimal(matchResultVO.get("sumAvbBaseQty").toString());
						} else {
							billSumAvbBaseQty = BigDecimal.ZERO;
						}
						billBaseQty = billBaseQty.subtract(billSumAvbBaseQty);
					}

					// Stock already used up by earlier order rows or batches yields no detail for
					// this warehouse. An order row with no detail yet falls back to this row.
					if (BigDecimal.ZERO.compareTo(avbBaseQty) >= 0) {
						// The group is dropped from results until real stock appears, and this row
						// is kept as its fallback unless an earlier one is already stored.
						if (matchResultVO.getInvDetailInfoList().isEmpty()) {
							matchResultVOMap.remove(seq);
							matchAvailableRowMap.putIfAbsent(seq, matchAvailableRow);
						}
						continue;
					}

					// For example, a need of 4 against a balance of 5 returns true, while a need
					// of 10 against 6 records 6 and returns false.
					isEnough = setMatchInvDetailInfoList(matchResultVO, matchAvailableRow, billBaseQty, avbBaseQty);
					if (isEnough) {
						// The group is complete, and the balance drops by the quantity taken. For
						// example, 5 − 4 leaves 1 for later order rows.
						seqSet.add(seq);
						sumAvbBaseQtyMap.put(key, sumAvbBaseQtyMap.get(key).subtract(billBaseQty));
					} else {
						// Stock fell short, so all of it was taken and the balance for this key
						// becomes zero.
						sumAvbBaseQtyMap.put(key, sumAvbBaseQtyMap.get(key).subtract(avbBaseQty));
					}
				} else {
					// Only the first such row is kept, which is the lowest sortseq of the group.
					if (!matchAvailableRowMap.containsKey(seq)) {
						matchAvailableRowMap.put(seq, matchAvailableRow);
					}
				}
			}
			// Each group still without a result gets one zero-quantity detail built from its
			// fallback row. Groups that received partial stock keep the details they have and
			// status "2".
			for (Map.Entry<Integer, Row> entry : matchAvailableRowMap.entrySet()) {
				seq = entry.getValue().getInteger("groupseq");
				if (!matchResultVOMap.containsKey(seq)) {
					InventoryMatchResultVO matchResultVO = new InventoryMatchResultVO();
					setMatchResultVO(matchResultVO, entry.getValue());
					setMatchInvDetailInfoList(matchResultVO, entry.getValue(),
							matchAvailableInvDataSet.getRowMeta().getFields().length == 20);
					matchResultVOMap.put(seq, matchResultVO);
				}
			}
		} finally {
			// The DataSet is consumed by this single pass and is closed even when an exception
			// occurs.
			matchAvailableInvDataSet.close();
		}
		return matchResultVOMap;
	}

	/**
	 * @description 设置库存数据 库存数量分批计算，直到扣减到0
	 * @param matchResultVO, matchAvailableRow, billBaseQty, avbBaseQty
	 * @return boolean 库存是否充足
	 */
	private boolean setMatchInvDetailInfoList(InventoryMatchResultVO matchResultVO, Row matchAvailableRow,
			BigDecimal billBaseQty, BigDecimal avbBaseQty) {
		// Appends one detail, adds its base quantity to the running total "sumAvbBaseQty" kept on
		// the result, and overwrites the status. The final status is therefore that of the last
		// warehouse drawn from.
		List<InventoryDetailInfoVO> invDetailInfoList = matchResultVO.getInvDetailInfoList();
		InventoryDetailInfoVO invyDetailInfoVO = new InventoryDetailInfoVO();
		invyDetailInfoVO.setDistributionModeId(matchAvailableRow.getLong("distributionmodeid"));
		invyDetailInfoVO.setDeliveryChannelId(matchAvailableRow.getLong("deliverychannelid"));
		invyDetailInfoVO.setChannelWarehouseId(matchAvailableRow.getLong("channelwarehouseid"));
		invyDetailInfoVO.setStockOrgId(matchAvailableRow.getLong("stockorgid"));
		invyDetailInfoVO.setWarehouseId(matchAvailableRow.getLong("warehouseid"));
		invyDetailInfoVO.setSortSeq(matchAvailableRow.getInteger("sortseq"));
		invyDetailInfoVO.setInvtypeId(matchAvailableRow.getLong("invtypeid"));
		invyDetailInfoVO.setKeeperType(matchAvailableRow.getString("keepertype"));
		invyDetailInfoVO.setKeeperId(matchAvailableRow.getLong("keeperid"));
		invyDetailInfoVO.setOwnerType(matchAvailableRow.getString("ownertype"));
		invyDetailInfoVO.setOwnerId(matchAvailableRow.getLong("ownerid"));
		/** 库存状态
		 1：单仓库存充足
		 2：单仓库存不足
		 3：无共享库存
		 */
		String invStatus = "2";//单仓库存不足
		boolean isEnough = false;
		// When enough, only the requested base quantity is recorded; the order unit quantity is
		// the row's, or converted from the rest when earlier warehouses gave part of the row.
		// Otherwise all remaining stock is taken and converted from the base unit to the order unit.
		if (billBaseQty.compareTo(avbBaseQty) <= 0) {  // 订单需求数量 <= 可用库存数量
			isEnough = true;
			invStatus = "1";//单仓库存充足
			invyDetailInfoVO.setAvailableBaseQty(billBaseQty);
			invyDetailInfoVO.setAvailableQty(!matchResultVO.containsKey("sumAvbBaseQty") ? matchAvailableRow.getBigDecimal("unitqty")
					: UnitConvertHelper.calculateDestQty(billBaseQty, matchAvailableRow.getLong("materialid"),
					matchAvailableRow.getLong("baseunitid"), matchAvailableRow.getLong("unitid")));
		} else {
			invStatus = "2";//单仓库存不足
			invyDetailInfoVO.setAvailableBaseQty(avbBaseQty);
			BigDecimal availableQty = UnitConvertHelper.calculateDestQty(avbBaseQty, matchAvailableRow.getLong("materialid"),
					matchAvailableRow.getLong("baseunitid"), matchAvailableRow.getLong("unitid"));
			invyDetailInfoVO.setAvailableQty(availableQty);
		}
		BigDecimal billSumAvbBaseQty = BigDecimal.ZERO;
		if (matchResultVO.containsKey("sumAvbBaseQty")) {
			billSumAvbBaseQty = new BigDecimal(matchResultVO.get("sumAvbBaseQty").toString());
		}
		// For example, drawing 6 and then 4 brings the running total to 10, which the next batch
		// subtracts from the order quantity.
		matchResultVO.put("sumAvbBaseQty", billSumAvbBaseQty.add(invyDetailInfoVO.getAvailableBaseQty()));

		invDetailInfoList.add(invyDetailInfoVO);
		matchResultVO.setInvStatus(invStatus);
		matchResultVO.setInvDetailInfoList(invDetailInfoList);
		return isEnough;
	}

	/**
	 * @description 设置库存数据
	 * @param matchResultVO, matchAvailableRow, isJustInit
	 * @return void
	 */
	private void setMatchInvDetailInfoList(InventoryMatchResultVO matchResultVO, Row matchAvailableRow, boolean isJustInit) {
		// Builds a placeholder detail with zero quantities for a group that received no stock. It
		// keeps the candidate's warehouse and priority.
		List<InventoryDetailInfoVO> invDetailInfoList = matchResultVO.getInvDetailInfoList();
		InventoryDetailInfoVO invyDetailInfoVO = new InventoryDetailInfoVO();
		invyDetailInfoVO.setDistributionModeId(matchAvailableRow.getLong("distributionmodeid"));
		invyDetailInfoVO.setDeliveryChannelId(matchAvailableRow.getLong("deliverychannelid"));
		invyDetailInfoVO.setChannelWarehouseId(matchAvailableRow.getLong("channelwarehouseid"));
		invyDetailInfoVO.setStockOrgId(matchAvailableRow.getLong("stockorgid"));
		invyDetailInfoVO.setWarehouseId(matchAvailableRow.getLong("warehouseid"));
		invyDetailInfoVO.setSortSeq(matchAvailableRow.getInteger("sortseq"));
		// A left join can leave these columns null, so each value defaults to 0 or "" instead of
		// being read directly.
		invyDetailInfoVO.setInvtypeId(isJustInit ? 0 : (matchAvailableRow.get("invtypeid") == null ? 0 : matchAvailableRow.getLong("invtypeid")));
		invyDetailInfoVO.setKeeperType(isJustInit ? "" : (matchAvailableRow.get("keepertype") == null ? "" : matchAvailableRow.getString("keepertype")));
		invyDetailInfoVO.setKeeperId(isJustInit ? 0 : (matchAvailableRow.get("keeperid") == null ? 0 : matchAvailableRow.getLong("keeperid")));
		invyDetailInfoVO.setOwnerType(isJustInit ? "" : (matchAvailableRow.get("ownertype") == null ? "" : matchAvailableRow.getString("ownertype")));
		invyDetailInfoVO.setOwnerId(isJustInit ? 0 : (matchAvailableRow.get("ownerid") == null ? 0 : matchAvailableRow.getLong("ownerid")));
		invyDetailInfoVO.setAvailableBaseQty(BigDecimal.ZERO);
		invyDetailInfoVO.setAvailableQty(BigDecimal.ZERO);

		invDetailInfoList.add(invyDetailInfoVO);
		matchResultVO.setInvDetailInfoList(invDetailInfoList);
	}

	/**
	 * @description 设置共享库存基本信息
	 * @param matchResultVO, matchAvailableRow
	 * @return void
	 */
	private void setMatchResultVO(InventoryMatchResultVO matchResultVO, Row matchAvailableRow) {
		// Copies the order-row header from the flattened row. The invstatus column carries "3"
		// from a rule miss until allocation overwrites it with "1" or "2".
		matchResultVO.setSaleOrgId(matchAvailableRow.getLong("saleorgid"));
		matchResultVO.setSaleChannelId(matchAvailableRow.getLong("channelid"));
		matchResultVO.setAdminDivisionId(matchAvailableRow.getLong("admindivisionid"));
		matchResultVO.setItemId(matchAvailableRow.getLong("itemid"));
		matchResultVO.setMaterialId(matchAvailableRow.getLong("materialid"));
		matchResultVO.setAuxPtyID(matchAvailableRow.getLong("auxptyid"));
		matchResultVO.setBaseUnitID(matchAvailableRow.getLong("baseunitid"));
		matchResultVO.setBaseUnitQty(matchAvailableRow.getBigDecimal("baseunitqty"));
		matchResultVO.setUnitId(matchAvailableRow.getLong("unitid"));
		matchResultVO.setUnitQty(matchAvailableRow.getBigDecimal("unitqty"));
		matchResultVO.setCustomerKey(matchAvailableRow.getString("customerKey"));
		matchResultVO.setDistributionModeId(matchAvailableRow.getLong("distributionmodeid"));
		matchResultVO.setInvStatus(matchAvailableRow.getString("invstatus"));
	}
}
