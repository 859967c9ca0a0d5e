/*
 * Keeps the channel inventory balance records of entity ococic_channelinvacc in step with business
 * bills, and checks bills against those balances. Incoming ChannelInvAccVO rows are grouped by a
 * key over all inventory dimensions, and queryInvAccId matches the groups to stored records.
 * batchSaveChannelInvAcc then writes them, either adding to the stored quantity or, in cover mode,
 * starting from zero; updateChannelInvAccCover first deletes records sharing a coarser key.
 * Validation builds an in-memory dataset of the rows, sums quantities per key, joins the stored
 * balances and each channel's negative-inventory flag, and reports outbound rows that exceed
 * stock. The bill-driven entry points depend on getChannelInvAccVo and getChannelInvAccLogVo,
 * which return null here, so they do nothing unless those methods are overridden.
 */
package kd.occ.ococic.business.channelinv;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ococic.business.helper.UnitConvertHelper;
import kd.occ.ococic.business.helper.PrecisionAccountHelper;
import kd.occ.ococic.business.sn.ValidateInfoLogger;
import kd.occ.ococic.enums.ChannelInvAccInOutTypeEnum;
import kd.occ.ococic.enums.OperateTypeEnum;
import kd.occ.ococic.pojo.ChannelInvAccLogVO;
import kd.occ.ococic.pojo.ChannelInvAccVO;
import kd.occ.ococic.util.CommonUtils;
import kd.occ.ococic.util.DateUtils;
import kd.occ.ococic.util.StringUtils;

/**
 * 渠道库存数据
 *
 */
public class InvAccProcessor {

    /**
     * 查询渠道库存数据
     */
    public final List<DynamicObject> queryChannelInvAcc(List<ChannelInvAccVO> invAccVOList) {
        // A null or empty list returns an empty list at once, and no query runs.
        if (CommonUtils.isNull(invAccVOList)) {
            return new ArrayList<DynamicObject>(0);
        }
        // The loaded records match the per-dimension IN filters of getFilterList. They can
        // therefore include records whose combination of dimensions equals no single VO, and
        // callers get that wider set as it is.
        DynamicObject[] invAccDynObjs = queryChannelInvAccByVo(invAccVOList);
        List<DynamicObject> invAccDynObjList = CommonUtils.convertToList(invAccDynObjs);
        return invAccDynObjList;
    }

    /**
     * 查询渠道库存数据
     *
     * @param billIdList
     * @return
     */
    public final List<DynamicObject> queryChannelInvAccByill(List<Long> billIdList) {
        if (CommonUtils.isNull(billIdList)) {
            return new ArrayList<DynamicObject>(0);
        }
        // getChannelInvAccVo returns null in this class, so without an override this path always
        // ends at the empty-list return on the next check.
        List<ChannelInvAccVO> invAccVOList = getChannelInvAccVo(billIdList, null);
        if (CommonUtils.isNull(invAccVOList)) {
            return new ArrayList<DynamicObject>(0);
        }
        return queryChannelInvAcc(invAccVOList);
    }

    /**
     * 更新渠道库存
     */
    public final void updateChannelInvAcc(List<ChannelInvAccVO> invAccVOList) {
        // Accumulating update. queryInvAccId collapses VOs that share an update key and attaches
        // stored record ids, then isCover false makes each merged quantity add to the stored
        // balance. Example: a stored 10 and an inbound 5 give 15.
        if (CommonUtils.isNull(invAccVOList)) {
            return;
        }

        // 获取渠道库存数据，并判断是更新还是新增
        invAccVOList = queryInvAccId(invAccVOList);

        // 批量保存
        batchSaveChannelInvAcc(invAccVOList, false);
    }

    /**
     * 渠道库存覆盖数据：先删除已有的库存数据，再重算保存
     *
     * @param invAccVOList
     */
    public final void updateChannelInvAccCover(List<ChannelInvAccVO> invAccVOList) {
        if (CommonUtils.isNull(invAccVOList)) {
            return;
        }
        // Deleting first means the following queryInvAccId no longer finds records that share the
        // cover key with any VO. The cover key is channel, item, sales org, aux property, lot and
        // both dates. Those groups are therefore saved as new records carrying only the batch
        // quantities. isCover true only affects a VO that still has a stored id, whose balance
        // then starts at zero instead of the stored quantity.
        deleteChannelInvAcc(invAccVOList);
        // 获取渠道库存数据，并判断是更新还是新增
        invAccVOList = queryInvAccId(invAccVOList);
        // 批量保存
        batchSaveChannelInvAcc(invAccVOList, true);
    }

    private void deleteChannelInvAcc(List<ChannelInvAccVO> invAccVOList) {
        // The empty if-branch lets non-empty input go on; null or empty input returns without
        // touching the store.
        if (invAccVOList != null && invAccVOList.size() > 0) {
        } else {
            return;
        }
        // getFilters covers only the cover-key dimensions, so this load is broader than the
        // update-key query and reaches every record those dimensions can touch.
        List<QFilter> filterList = getFilters(invAccVOList);
        MainEntityType type = MetadataServiceHelper.getDataEntityType("ococic_channelinvacc");
        DynamicObject[] invAccDynObjs = BusinessDataServiceHelper.load("ococic_channelinvacc", String.join(",", type.getFields().keySet()), filterList.toArray(new QFilter[filterList.size()]));
        // Records are grouped by createCoverKey. Its field order must stay the same as the VO key
        // built in the loop below, or no record is ever found for deletion.
        Map<String, List<DynamicObject>> invAccDynObjsMap = Stream.of(invAccDynObjs).collect(Collectors.groupingBy(invAccDynObj -> createCoverKey(invAccDynObj)));

        Set<Long> deleteIdSet = new HashSet<Long>(invAccVOList.size());
        // 已有的渠道库存按覆盖键分组，收集需要删除的记录
        if (!CommonUtils.isNull(invAccDynObjs)) {
            String invAccKeyStr = "";
            for (ChannelInvAccVO invAccVO : invAccVOList) {
                // Same seven parts and order as createCoverKey, taken from the VO: channel, item,
                // sales org, aux property, lot, product date (formatted with true) and effective
                // date (formatted with false). Example: channel 1, item 2, org 3, aux 0 and lot 0
                // give a key starting 1_2_3_0_0_.
                invAccKeyStr = invAccVO.getChannelID() + "_" + invAccVO.getItemID() + "_" + invAccVO.getSaleOrgID() + "_" + invAccVO.getAuxPtyID()
                        + "_" + invAccVO.getLotID() + "_" + DateUtils.getDataFormat(invAccVO.getProductDate(), true) + "_"
                        + DateUtils.getDataFormat(invAccVO.getEffectiveDate(), false);
                // Several stored records can share one cover key, because it leaves out stock,
                // location, status, type, owner, keeper, project and unit. All of them are
                // collected.
                List<DynamicObject> existList = invAccDynObjsMap.get(invAccKeyStr);
                // 存在库存记录，加入删除列表
                if (existList != null && existList.size() > 0) {
                    for (DynamicObject invcc : existList) {
                        deleteIdSet.add(invcc.getLong("id"));
                    }
                }
            }
        }

        // The set removes repeated ids, so two VOs that hit the same records delete them once, and
        // a single delete call covers them all.
        if (deleteIdSet.size() > 0) {
            QFilter deleteFilter = new QFilter("id", "in", deleteIdSet);
            DeleteServiceHelper.delete("ococic_channelinvacc", deleteFilter.toArray());
        }

    }

    /**
     * 获取库存Id,累加数量
     *
     * @param invAccVOList
     * @return
     */
    private List<ChannelInvAccVO> queryInvAccId(List<ChannelInvAccVO> invAccVOList) {
        // 查询当前的渠道库存
        DynamicObject[] invAccDynObjs = queryChannelInvAccByVo(invAccVOList);
        // The result holds one VO per distinct update key. Matched groups come first, in the order
        // the stored records were loaded, followed by unmatched groups in map order.
        List<ChannelInvAccVO> mergeInvAccVOList = new ArrayList<ChannelInvAccVO>();
        // 按更新键对传入的库存数据分组
        Map<String, List<ChannelInvAccVO>> invAccVOMap = invAccVOList.stream().collect(Collectors.groupingBy(invAccVO1 -> createUpdateKey(invAccVO1)));
        // When nothing is stored for these dimensions, every group goes through the new-record
        // branch further down.
        if (!CommonUtils.isNull(invAccDynObjs)) {
            String invAccKeyStr = "";
            for (DynamicObject invAccDynObj : invAccDynObjs) {
                // Rebuilds createUpdateKey from a stored record, reading each reference through
                // getBaseDataLongPkId and the two type fields directly. The seventeen parts and
                // their order must stay aligned with createUpdateKey, or stored records stop
                // matching and the merged VOs are saved as new rows.
                invAccKeyStr = getBaseDataLongPkId(invAccDynObj, "channelid") + "_"
                        + getBaseDataLongPkId(invAccDynObj, "itemid") + "_"
                        + getBaseDataLongPkId(invAccDynObj, "baseunitid") + "_"
                        + getBaseDataLongPkId(invAccDynObj, "saleorgid") + "_"
                        + getBaseDataLongPkId(invAccDynObj, "auxptyid") + "_"
                        + getBaseDataLongPkId(invAccDynObj, "lotid") + "_"
                        + getBaseDataLongPkId(invAccDynObj, "channelstockid") + "_"
                        + getBaseDataLongPkId(invAccDynObj, "channellocationid") + "_"
                        + getBaseDataLongPkId(invAccDynObj, "channelstockstatusid") + "_"
                        + getBaseDataLongPkId(invAccDynObj, "channelstocktypeid") + "_"
                        + getBaseDataLongPkId(invAccDynObj, "ownerid") + "_"
                        + invAccDynObj.get("ownertype") + "_"
                        + getBaseDataLongPkId(invAccDynObj, "keeperid") + "_"
                        + invAccDynObj.get("keepertype") + "_"
                        + getBaseDataLongPkId(invAccDynObj, "projectid") + "_"
                        + DateUtils.getDataFormat(invAccDynObj.getDate("productdate"), true) + "_"
                        + DateUtils.getDataFormat(invAccDynObj.getDate("effectivedate"), false);
                List<ChannelInvAccVO> existInvAccList = invAccVOMap.get(invAccKeyStr);
                // 存在库存记录，累加更新库存
                if (existInvAccList != null && existInvAccList.size() > 0) {
                    // The first VO of the group carries the merged total and the stored id, and
                    // the others in the group are dropped. Two rows with the same key and
                    // quantities 2 and 3 become one VO with 5; a row of the other direction is
                    // subtracted, so inbound 5 and outbound 3 become inbound 2.
                    ChannelInvAccVO invAccVO = existInvAccList.get(0);
                    // Attaching the stored id is what makes batchSaveChannelInvAcc update this
                    // record instead of creating another one.
                    invAccVO.setInvAccID(invAccDynObj.getLong("id"));
                    BigDecimal mergeBaseQty = BigDecimal.ZERO;
                    for (ChannelInvAccVO channelInvAccVO : existInvAccList) {
                        mergeBaseQty = channelInvAccVO.getInOutType() == invAccVO.getInOutType()
                                ? mergeBaseQty.add(channelInvAccVO.getBaseQty()) : mergeBaseQty.subtract(channelInvAccVO.getBaseQty());
                    }
                    invAccVO.setBaseQty(mergeBaseQty);
                    // The key is recomputed from the merged VO. batchSaveChannelInvAcc copies it
                    // into the updatekey field only when it creates a record.
                    invAccVO.put("billupdatekey", createUpdateKey(invAccVO));
                    mergeInvAccVOList.add(invAccVO);
                    // Removing the group means a second stored record with the same key finds no
                    // VOs. Whatever stays in the map afterwards is the set of groups that have no
                    // stored record.
                    invAccVOMap.remove(invAccKeyStr);
                }
            }
        }
        if (invAccVOMap.size() > 0) {
            for (Map.Entry<String, List<ChannelInvAccVO>> entry : invAccVOMap.entrySet()) {
                List<ChannelInvAccVO> invAccList = entry.getValue();
                // Unmatched groups merge by the same direction rule. The first VO keeps whatever
                // invAccID it arrived with, so a VO without a positive id makes
                // batchSaveChannelInvAcc create a record.
                ChannelInvAccVO invAccVO = invAccList.get(0);
                BigDecimal mergeBaseQty = BigDecimal.ZERO;
                for (ChannelInvAccVO channelInvAccVO : invAccList) {
                    mergeBaseQty = channelInvAccVO.getInOutType() == invAccVO.getInOutType()
                            ? mergeBaseQty.add(channelInvAccVO.getBaseQty()) : mergeBaseQty.subtract(channelInvAccVO.getBaseQty());
                }
                invAccVO.setBaseQty(mergeBaseQty);
                invAccVO.put("billupdatekey", createUpdateKey(invAccVO));
                mergeInvAccVOList.add(invAccVO);
            }
        }
        return mergeInvAccVOList;
    }

    private DynamicObject[] queryChannelInvAccByVo(List<ChannelInvAccVO> invAccVOList) {
        if (CommonUtils.isNull(invAccVOList)) {
            return new DynamicObject[0];
        }
        // The per-dimension IN filters load a wider set; queryInvAccId narrows it by comparing
        // full update keys.
        List<QFilter> filterList = getFilterList(invAccVOList);
        MainEntityType type = MetadataServiceHelper.getDataEntityType("ococic_channelinvacc");
        // Every field of the entity is named in the select, so each dimension read during key
        // building is present on the loaded objects.
        DynamicObject[] invAccDynObjs = BusinessDataServiceHelper.load("ococic_channelinvacc", String.join(",", type.getFields().keySet()), filterList.toArray(new QFilter[filterList.size()]));
        return invAccDynObjs;
    }


    /**
     * 校验渠道库存数据是否可以库存
     *
     * @param operateType
     * @return 校验不通过的异常行消息信息
     */
    public final Map<Long, List<String>> checkChannelInvAccData(List<Long> billIdList, OperateTypeEnum operateType) {
        // With no ids, or with no VOs from getChannelInvAccVo, the fresh logger's result is
        // returned and no check is made.
        ValidateInfoLogger validateInfo = new ValidateInfoLogger();
        if (CommonUtils.isNull(billIdList)) {
            return validateInfo.getValidateInfo();
        }
        // operateType is handed to getChannelInvAccVo, which decides the rows and their directions
        // for the operation; the version in this class returns null.
        List<ChannelInvAccVO> invAccVOList = getChannelInvAccVo(billIdList, operateType);
        if (CommonUtils.isNull(invAccVOList)) {
            return validateInfo.getValidateInfo();
        }
        return checkChannelInvAccData(invAccVOList);
    }

    /**
     * 校验渠道库存数据
     *
     * @param invAccVOList
     * @return
     */
    public final Map<Long, List<String>> checkChannelInvAccData(List<ChannelInvAccVO> invAccVOList) {
        ValidateInfoLogger validateInfo = new ValidateInfoLogger();
        if (CommonUtils.isNull(invAccVOList)) {
            return validateInfo.getValidateInfo();
        }

        // Each row is one VO joined with its stored balance (or nulls), the batch sum for its
        // update key and the channel's negative-inventory flag. Rows are ordered by billid,
        // entryid and seq.
        DataSet channelInvAccDataSet = queryChannelInvAccDataSetByVo(invAccVOList);
        if (channelInvAccDataSet == null) {
            return validateInfo.getValidateInfo();
        }

        // The finally block closes the dataset even when reading a row throws.
        try {
            Row invAccDataSetRow = null;
            int lineseq = 0;
            long billid = 0;
            String entrykey = "";
            while (channelInvAccDataSet.hasNext()) {
                invAccDataSetRow = channelInvAccDataSet.next();
                if (invAccDataSetRow != null) {
                    // seq, billid and entrykey locate the bill line that a failure message is
                    // attached to.
                    lineseq = invAccDataSetRow.getInteger("seq");
                    billid = invAccDataSetRow.getLong("billid");
                    entrykey = invAccDataSetRow.getString("entrykey");
                    // 渠道负库存
                    String checkErrMsg = validateNegativeInventory(invAccDataSetRow);
                    // Any text other than the checksuccess marker is a failure message. Every
                    // failing row is recorded, so one bill can carry several messages.
                    if (!"checksuccess".equals(checkErrMsg)) {
                        validateInfo.putBillEntryInfo(billid, entrykey, lineseq, checkErrMsg);
                    }
                }
            }
        } finally {
            channelInvAccDataSet.close();
        }
        return validateInfo.getValidateInfo();
    }

    /**
     * 校验负库存：渠道不允许负库存时，出库数量不能大于即时库存数量
     *
     * @param invAccDataSetRow
     * @return
     */
    private String validateNegativeInventory(Row invAccDataSetRow) {
        // checksuccess is the marker callers compare against; it is returned unless the single
        // rule below fails.
        String checkSNStatusMsg = "checksuccess";
        // billsumbaseqty is the sum of billbaseqty over every batch row with the same update key,
        // added without regard to direction. baseqty is the stored balance, which is null when the
        // left join found no record.
        BigDecimal billSumBaseQty = invAccDataSetRow.getBigDecimal("billsumbaseqty");
        BigDecimal inStockBaseQty = invAccDataSetRow.getBigDecimal("baseqty");
        // A missing record counts as zero stock, so any positive outbound quantity fails in a
        // channel that forbids negatives.
        if (CommonUtils.isNull(inStockBaseQty)) {
            inStockBaseQty = BigDecimal.ZERO;
        }
        String inoutType = invAccDataSetRow.getString("billinouttype");
        String negativeinventoryStr = invAccDataSetRow.getString("isnegativeinventory");
        // Boolean.parseBoolean gives false for null and for any text other than true (ignoring
        // case), so a channel with no flag value is treated as forbidding negative stock.
        boolean isnegativeinventory = Boolean.parseBoolean(negativeinventoryStr);

        // 渠道不允许负库存时：出库数量大于现有库存
        if (!isnegativeinventory && ChannelInvAccInOutTypeEnum.OUT.getValue().equals(inoutType)) {
            if (billSumBaseQty.compareTo(inStockBaseQty) > 0) {
                // The message is loaded by resource key, so it follows the user's language.
                checkSNStatusMsg = ResManager.loadKDString("渠道不能允许负库存：此次要更新的数量大于渠道即时库存数量。", "InvAccProcessor_0",
                        "occ-ococic-business", new Object[0]);
                return checkSNStatusMsg;
            }
        }

        return checkSNStatusMsg;
    }


    /**
     * 根据单据覆盖更新渠道库存数量
     *
     * @return
     */
    public final Map<Long, List<String>> updateChannelInvAccByBillCover(List<Long> billIdList, OperateTypeEnum operateType) {
        // Nothing is deleted first here, unlike updateChannelInvAccCover. Cover only makes
        // batchSaveChannelInvAcc start matched records from zero, so a stored 10 with an inbound 4
        // becomes 4.
        return updateChannelInvAccByBill(billIdList, operateType, true);
    }

    /**
     * 根据单据累加更新渠道库存数量
     *
     * @return
     */
    public final Map<Long, List<String>> updateChannelInvAccByBill(List<Long> billIdList, OperateTypeEnum operateType) {
        // Accumulating mode: a stored 10 with an inbound 4 becomes 14, and with an outbound 4
        // becomes 6.
        return updateChannelInvAccByBill(billIdList, operateType, false);
    }


    private Map<Long, List<String>> updateChannelInvAccByBill(List<Long> billIdList, OperateTypeEnum operateType, boolean isCover) {
        // This logger collects the duplicate-record message, and its map is the return value.
        InvValidateInfoLogger validateInfo = new InvValidateInfoLogger();
        if (CommonUtils.isNull(billIdList)) {
            return validateInfo.getValidateInfo();
        }

        // 重新构建VO
        List<ChannelInvAccVO> invAccVOList = createChannelInvAccVoByBill(billIdList, operateType);
        // 查询渠道库存数据，判断是更新还是新建
        invAccVOList = queryInvAccId(invAccVOList);
        // The VOs come from createChannelInvAccVoByBill and are merged by queryInvAccId before
        // saving. A true result means the save failed on the unique index checked in
        // batchSaveChannelInvAcc.
        boolean isThrow = batchSaveChannelInvAcc(invAccVOList, isCover);
        if (isThrow) {
            String checkErrMsg = ResManager.loadKDString("渠道即时库存存在重复记录，库存更新失败。", "InvAccProcessor_1",
                    "occ-ococic-business", new Object[0]);
            if (!"checksuccess".equals(checkErrMsg)) {
                validateInfo.putBillEntryInfo(invAccVOList.get(0).getBillId(), invAccVOList.get(0).getBillEntryKey(), 0, checkErrMsg);
            }
        }
        // The log is written after the balance save, whether or not that save hit the duplicate
        // error. With getChannelInvAccLogVo returning null in this class, nothing is logged.
        List<ChannelInvAccLogVO> invAccLogVOList = getChannelInvAccLogVo(billIdList);
        batchSaveChannelInvAccLog(invAccLogVOList);
        return validateInfo.getValidateInfo();
    }

    public final List<JSONObject> queryChannelInv(List<Long> channelidlist, List<Long> itemidList) {
        // The stock type and status ids are fixed constants, so only records of that one type and
        // status are returned.
        QFilter filter = new QFilter("channelstocktypeid", "=", 1042808009622820864L);
        filter.and("channelstockstatusid", "=", Long.valueOf(1042689155454212096L));
        // A null or empty channel or item list adds no condition, so passing both empty returns
        // every record of that type and status with a non-zero balance.
        if (channelidlist != null && channelidlist.size() > 0) {
            filter.and("channelid", "in", channelidlist);
        }
        if (itemidList != null && itemidList.size() > 0) {
            filter.and("itemid", "in", itemidList);
        }
        // Zero balances are left out, and negative balances are kept.
        filter.and("baseqty", "!=", Integer.valueOf(0));

        String selectFields = String.join(",", "saleorgid", "channelid", "channelstockid", "channellocationid",
                "itemid", "auxptyid", "lotnum",
                "stockunitid", "baseunitid", "channelstockstatusid", "channelstocktypeid",
                "keepertype", "keeperid", "ownertype", "ownerid", "productdate",
                "effectivedate", "projectid", "baseqty", "stockqty");
        DataSet invDataSet = QueryServiceHelper.queryDataSet(InvAccProcessor.class.getName(), "ococic_channelinvacc", selectFields, filter.toArray(), "");
        List<JSONObject> invJsonList = new ArrayList<JSONObject>();
        try {
            Row dataSetRow = null;
            while (invDataSet.hasNext()) {
                dataSetRow = invDataSet.next();
                // Each row becomes a JSON object whose keys equal the selected field names. Ids
                // are stored as longs, while dates, lot number, types and quantities keep their
                // own types.
                JSONObject invJson = new JSONObject();
                invJson.put("saleorgid", dataSetRow.getLong("saleorgid"));
                invJson.put("channelid", dataSetRow.getLong("channelid"));
                invJson.put("channelstockid", dataSetRow.getLong("channelstockid"));
                invJson.put("channellocationid", dataSetRow.getLong("channellocationid"));
                invJson.put("itemid", dataSetRow.getLong("itemid"));
                invJson.put("auxptyid", dataSetRow.getLong("auxptyid"));
                invJson.put("lotnum", dataSetRow.getString("lotnum"));

                invJson.put("stockunitid", dataSetRow.getLong("stockunitid"));
                invJson.put("baseunitid", dataSetRow.getLong("baseunitid"));
                invJson.put("channelstockstatusid", dataSetRow.getLong("channelstockstatusid"));
                invJson.put("channelstocktypeid", dataSetRow.getLong("channelstocktypeid"));
                invJson.put("keepertype", dataSetRow.getString("keepertype"));
                invJson.put("keeperid", dataSetRow.getLong("keeperid"));
                invJson.put("ownertype", dataSetRow.getString("ownertype"));
                invJson.put("ownerid", dataSetRow.getLong("ownerid"));
                invJson.put("productdate", dataSetRow.getDate("productdate"));
                invJson.put("effectivedate", dataSetRow.getDate("effectivedate"));
                invJson.put("projectid", dataSetRow.getLong("projectid"));
                invJson.put("baseqty", dataSetRow.getBigDecimal("baseqty"));
                invJson.put("stockqty", dataSetRow.getBigDecimal("stockqty"));
                invJsonList.add(invJson);
            }
        } finally {
            // The finally block closes the dataset even when building a JSON object throws.
            invDataSet.close();
        }
        return invJsonList;
    }

    /**
     * 根据单据根据invaccVo构建
     *
     * @param billIdList
     * @param operateType
     * @return
     */
    private List<ChannelInvAccVO> createChannelInvAccVoByBill(List<Long> billIdList, OperateTypeEnum operateType) {
        // 根据单据和操作类型生成渠道库存对象数据
        List<ChannelInvAccVO> billInvAccVOList = getChannelInvAccVo(billIdList, operateType);
        // The result is empty when getChannelInvAccVo yields no rows, which is always the case
        // with the version in this class.
        if (CommonUtils.isNull(billInvAccVOList)) {
            return new ArrayList<ChannelInvAccVO>();
        }
        // This uses the same joined dataset as validation, so each output VO matches one bill row,
        // in billid, entryid and seq order.
        DataSet channelInvAccDataSet = queryChannelInvAccDataSetByVo(billInvAccVOList);
        if (channelInvAccDataSet == null) {
            return new ArrayList<ChannelInvAccVO>();
        }
        List<ChannelInvAccVO> invBillAccVOList = new ArrayList<ChannelInvAccVO>(billInvAccVOList.size());
        try {
            Row invAccDataSetRow = null;
            while (channelInvAccDataSet.hasNext()) {
                invAccDataSetRow = channelInvAccDataSet.next();
                if (invAccDataSetRow != null) {
                    ChannelInvAccVO invAccVO = new ChannelInvAccVO();
                    // Only bill-side columns are copied, so the VO carries the bill's dimensions
                    // and quantity and none of the stored balance fields.
                    invAccVO.setItemID(invAccDataSetRow.getLong("billitemid"));
                    invAccVO.setMaterialID(invAccDataSetRow.getLong("billmaterialid"));
                    invAccVO.setAuxPtyID(invAccDataSetRow.getLong("billauxptyid"));
                    invAccVO.setProjectID(invAccDataSetRow.getLong("billprojectid"));
                    invAccVO.setProductDate(invAccDataSetRow.getDate("billproductdate"));
                    invAccVO.setEffectiveDate(invAccDataSetRow.getDate("billeffectivedate"));

                    invAccVO.setChannelID(invAccDataSetRow.getLong("billchannelid"));
                    invAccVO.setSaleOrgID(invAccDataSetRow.getLong("billsaleorgid"));
                    invAccVO.setChannelStockId(invAccDataSetRow.getLong("billchannelstockid"));
                    invAccVO.setChannelLocationID(invAccDataSetRow.getLong("billchannellocationid"));

                    invAccVO.setChannelStockStatusID(invAccDataSetRow.getLong("billchannelstockstatusid"));
                    invAccVO.setChannelStockTypeID(invAccDataSetRow.getLong("billchannelstocktypeid"));
                    invAccVO.setOwnerID(invAccDataSetRow.getLong("billownerid"));
                    invAccVO.setOwnerType(invAccDataSetRow.getString("billownertype"));
                    invAccVO.setKeeperID(invAccDataSetRow.getLong("billkeeperid"));
                    invAccVO.setKeeperType(invAccDataSetRow.getString("billkeepertype"));

                    invAccVO.setBaseUnitID(invAccDataSetRow.getLong("billbaseunitid"));
                    // billbaseqty is the row's own quantity, not the key sum; queryInvAccId does
                    // the summing later.
                    invAccVO.setBaseQty(invAccDataSetRow.getBigDecimal("billbaseqty"));
                    invAccVO.setLotID(invAccDataSetRow.getLong("billlotid"));
                    invAccVO.setLotNum(invAccDataSetRow.getString("billlotnum"));
                    // Any direction other than OUT, including null, becomes IN.
                    if (ChannelInvAccInOutTypeEnum.OUT.getValue().equals(invAccDataSetRow.getString("billinouttype"))) {
                        invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.OUT);
                    } else {
                        invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.IN);
                    }
                    // billupdatekey was produced by createUpdateKey when the dataset rows were
                    // appended.
                    invAccVO.put("billupdatekey", invAccDataSetRow.getString("billupdatekey"));
                    // When the join found a stored record, its id is attached; queryInvAccId can
                    // set it again from its own match.
                    if (!CommonUtils.isNull(invAccDataSetRow.getLong("id"))) {
                        invAccVO.setInvAccID(invAccDataSetRow.getLong("id"));
                    }

                    invBillAccVOList.add(invAccVO);
                }
            }
        } finally {
            channelInvAccDataSet.close();
        }
        return invBillAccVOList;
    }

    /**
     * 根据ChannelInvAccVO的构建执行查询数据集
     *
     * @return
     */
    private DataSet queryChannelInvAccDataSetByVo(List<ChannelInvAccVO> invAccVOList) {
        // Returns null for empty input, and callers test for that.
        if (CommonUtils.isNull(invAccVOList)) {
            return null;
        }
        // These filters limit the stored-record query to the dimension values in the batch, ahead
        // of the exact join below.
        List<QFilter> filterList = getFilterList(invAccVOList);
        // The distinct channel ids gathered while appending rows decide which branch supplies the
        // negative-inventory flag.
        Set<Object> channelIdSet = new HashSet<Object>();

        DataSetBuilder dataSetBuilder = getDataSetBuilder();
        for (ChannelInvAccVO invAccVO : invAccVOList) {
            // The 26 values must follow the column order of getDataSetBuilder exactly, because the
            // builder places them by position.
            dataSetBuilder.append(new Object[]{invAccVO.getBillId(), invAccVO.getBillEntryId(), invAccVO.getBillEntryKey(),
                    invAccVO.getEntrySeq(), invAccVO.getInOutType().getValue(),
                    invAccVO.getSaleOrgID(), invAccVO.getChannelID(), invAccVO.getItemID(), invAccVO.getMaterialID(), invAccVO.getAuxPtyID(),
                    invAccVO.getLotID(), invAccVO.getLotNum(), invAccVO.getChannelStockId(), invAccVO.getChannelLocationID(), invAccVO.getChannelStockStatusID(),
                    invAccVO.getChannelStockTypeID(), invAccVO.getOwnerID(), invAccVO.getOwnerType(), invAccVO.getKeeperID(), invAccVO.getKeeperType(),
                    invAccVO.getProjectID(), invAccVO.getProductDate(),
                    invAccVO.getEffectiveDate(), invAccVO.getBaseUnitID(), invAccVO.getBaseQty(), createUpdateKey(invAccVO)});
            CommonUtils.collectionAddValue(channelIdSet, invAccVO.getChannelID());
        }
        DataSet billDataSet = dataSetBuilder.build();
        // copy gives a second dataset over the same rows, so one can be grouped while the other is
        // joined back to it.
        DataSet groupBillDataSet = billDataSet.copy();
        // Grouping by update key sums billbaseqty per key; the sum keeps the column name
        // billbaseqty.
        groupBillDataSet = groupBillDataSet.groupBy(new String[]{"billupdatekey"}).sum("billbaseqty").finish();
        // The join back adds that sum to every row as billsumbaseqty. Example: rows of 4 and 7
        // under one key both get 11, and a row alone under its key gets its own quantity.
        DataSet mergeBillDataSet = billDataSet.leftJoin(groupBillDataSet).on("billupdatekey", "billupdatekey")
                .select(billDataSet.getRowMeta().getFieldNames(), new String[]{"billbaseqty as billsumbaseqty"}).finish();

        MainEntityType type = MetadataServiceHelper.getDataEntityType("ococic_channelinvacc");
        // id is named next to the entity fields so the joined rows carry the stored record id.
        DataSet invAccDataSet = QueryServiceHelper.queryDataSet(InvAccProcessor.class.getName(), "ococic_channelinvacc",
                "id," + String.join(",", type.getFields().keySet()), filterList.toArray(new QFilter[filterList.size()]), null);
        // The left join keeps every bill row. Stored fields stay null where no record matches all
        // nineteen dimension pairs, and these pairs also include material and lot number, which
        // the update key leaves out.
        DataSet billInvAccDataSet = mergeBillDataSet.leftJoin(invAccDataSet)
                .on("billsaleorgid", "saleorgid").on("billchannelid", "channelid").on("billitemid", "itemid")
                .on("billmaterialid", "materialid").on("billauxptyid", "auxptyid").on("billlotid", "lotid").on("billlotnum", "lotnum")
                .on("billchannelstockid", "channelstockid")
                .on("billchannellocationid", "channellocationid").on("billchannelstockstatusid", "channelstockstatusid")
                .on("billchannelstocktypeid", "channelstocktypeid")
                .on("billownerid", "ownerid").on("billownertype", "ownertype").on("billkeeperid", "keeperid").on("billkeepertype", "keepertype").on("billprojectid", "projectid")
                .on("billproductdate", "productdate").on("billeffectivedate", "effectivedate")
                .on("billbaseunitid", "baseunitid")
                .select(mergeBillDataSet.getRowMeta().getFieldNames(), invAccDataSet.getRowMeta().getFieldNames()).finish();

        // 查询渠道数据,判断渠道是否允许负库存
        if (channelIdSet.size() > 0) {
            // Only the flags of channels in the batch are read. A channel id with no row leaves
            // the flag null, which the check reads as false.
            QFilter qfilter = new QFilter("id", "in", channelIdSet.toArray());
            DataSet channelinfoDataSet = QueryServiceHelper.queryDataSet(InvAccProcessor.class.getName(), "ocdbd_channel", StringUtils.join(",", new Object[]{"id", "isnegativeinventory"}), qfilter.toArray(), null);
            DataSet result = billInvAccDataSet.leftJoin(channelinfoDataSet).on("billchannelid", "id")
                    .select(billInvAccDataSet.getRowMeta().getFieldNames(), new String[]{"isnegativeinventory"}).finish();

            // Ordering by billid, entryid and seq keeps the rows of each bill line together for
            // reporting.
            return result.orderBy(new String[]{"billid", "entryid", "seq"});
        } else {
            // With no channel ids, a small dataset keyed by each VO's update key with the text
            // true is joined on billupdatekey. Every row then gets isnegativeinventory true, so
            // the negative check passes.
            List<Field> fieldList = new ArrayList<Field>();
            fieldList.add(new Field("id", DataType.StringType));
            fieldList.add(new Field("isnegativeinventory", DataType.StringType));
            RowMeta rowMeta = new RowMeta(fieldList.toArray(new Field[fieldList.size()]));
            // The id column is a string here because it receives update keys, not channel ids.
            DataSetBuilder channelDataSetBuilder = Algo.create("channelinfo").createDataSetBuilder(rowMeta);
            for (ChannelInvAccVO invAccVO : invAccVOList) {
                channelDataSetBuilder.append(new Object[]{createUpdateKey(invAccVO), "true"});
            }
            DataSet channelinfoDataSet = channelDataSetBuilder.build();
            DataSet result = billInvAccDataSet.leftJoin(channelinfoDataSet).on("billupdatekey", "id")
                    .select(billInvAccDataSet.getRowMeta().getFieldNames(), new String[]{"isnegativeinventory"}).finish();
            return result.orderBy(new String[]{"billid", "entryid", "seq"});
        }
    }

    /**
     * 构建查询条件
     *
     * @param invAccVOList
     * @return
     */
    private List<QFilter> getFilterList(List<ChannelInvAccVO> invAccVOList) {
        // Builds one IN condition per dimension from the distinct values in the batch. The loader
        // combines the conditions with AND, so the result matches any mix of those values, not
        // only the exact combinations.
        Integer listSize = invAccVOList.size();
        List<QFilter> filterList = new ArrayList<QFilter>(listSize);
        Set<Object> channelIdSet = new HashSet<Object>(listSize);
        Set<Object> itemIdSet = new HashSet<Object>(listSize);
        Set<Object> saleOrgIdSet = new HashSet<Object>(listSize);
        Set<Object> auxPtyIdSet = new HashSet<Object>(listSize);
        Set<Object> lotIdSet = new HashSet<Object>(listSize);
        Set<Object> stockIdSet = new HashSet<Object>(listSize);
        Set<Object> locationIdSet = new HashSet<Object>(listSize);
        Set<Object> stockStatusIdSet = new HashSet<Object>(listSize);
        Set<Object> stockTypeIdSet = new HashSet<Object>(listSize);
        Set<Object> ownerIdSet = new HashSet<Object>(listSize);
        Set<Object> ownerTypeIdSet = new HashSet<Object>(listSize);
        Set<Object> keeperIdSet = new HashSet<Object>(listSize);
        Set<Object> keeperTypeIdSet = new HashSet<Object>(listSize);
        Set<Object> projectIdSet = new HashSet<Object>(listSize);
        Set<Object> productDateSet = new HashSet<Object>(listSize);
        Set<Object> effectiveDateSet = new HashSet<Object>(listSize);
        Set<Object> baseUnitIdSet = new HashSet<Object>(listSize);
        for (ChannelInvAccVO invAccVO : invAccVOList) {
            // collectionAddValue decides which values go into a condition. The two date sets use
            // plain add instead, so that a null date stays in them.
            CommonUtils.collectionAddValue(channelIdSet, invAccVO.getChannelID());
            CommonUtils.collectionAddValue(itemIdSet, invAccVO.getItemID());
            CommonUtils.collectionAddValue(saleOrgIdSet, invAccVO.getSaleOrgID());
            CommonUtils.collectionAddValue(auxPtyIdSet, invAccVO.getAuxPtyID());
            CommonUtils.collectionAddValue(lotIdSet, invAccVO.getLotID());
            CommonUtils.collectionAddValue(stockIdSet, invAccVO.getChannelStockId());
            CommonUtils.collectionAddValue(locationIdSet, invAccVO.getChannelLocationID());
            CommonUtils.collectionAddValue(stockStatusIdSet, invAccVO.getChannelStockStatusID());
            CommonUtils.collectionAddValue(stockTypeIdSet, invAccVO.getChannelStockTypeID());
            CommonUtils.collectionAddValue(ownerIdSet, invAccVO.getOwnerID());
            CommonUtils.collectionAddValue(ownerTypeIdSet, invAccVO.getOwnerType());
            CommonUtils.collectionAddValue(keeperIdSet, invAccVO.getKeeperID());
            CommonUtils.collectionAddValue(keeperTypeIdSet, invAccVO.getKeeperType());
            CommonUtils.collectionAddValue(projectIdSet, invAccVO.getProjectID());
            productDateSet.add(invAccVO.getProductDate());
            effectiveDateSet.add(invAccVO.getEffectiveDate());
            CommonUtils.collectionAddValue(baseUnitIdSet, invAccVO.getBaseUnitID());
        }
        // 组织填充过滤条件
        if (channelIdSet.size() > 0) {
            filterList.add(new QFilter("channelid", "in", channelIdSet.toArray()));
        }
        if (itemIdSet.size() > 0) {
            filterList.add(new QFilter("itemid", "in", itemIdSet.toArray()));
        }
        if (saleOrgIdSet.size() > 0) {
            filterList.add(new QFilter("saleorgid", "in", saleOrgIdSet.toArray()));
        }
        if (auxPtyIdSet.size() > 0) {
            filterList.add(new QFilter("auxptyid", "in", auxPtyIdSet.toArray()));
        }
        if (lotIdSet.size() > 0) {
            filterList.add(new QFilter("lotid", "in", lotIdSet.toArray()));
        }
        if (stockIdSet.size() > 0) {
            filterList.add(new QFilter("channelstockid", "in", stockIdSet.toArray()));
        }
        if (locationIdSet.size() > 0) {
            filterList.add(new QFilter("channellocationid", "in", locationIdSet.toArray()));
        }
        if (stockStatusIdSet.size() > 0) {
            filterList.add(new QFilter("channelstockstatusid", "in", stockStatusIdSet.toArray()));
        }
        if (stockTypeIdSet.size() > 0) {
            filterList.add(new QFilter("channelstocktypeid", "in", stockTypeIdSet.toArray()));
        }
        if (ownerIdSet.size() > 0) {
            filterList.add(new QFilter("ownerid", "in", ownerIdSet.toArray()));
        }
        if (ownerTypeIdSet.size() > 0) {
            filterList.add(new QFilter("ownertype", "in", ownerTypeIdSet.toArray()));
        }
        if (keeperIdSet.size() > 0) {
            filterList.add(new QFilter("keeperid", "in", keeperIdSet.toArray()));
        }
        if (keeperTypeIdSet.size() > 0) {
            filterList.add(new QFilter("keepertype", "in", keeperTypeIdSet.toArray()));
        }
        if (projectIdSet.size() > 0) {
            filterList.add(new QFilter("projectid", "in", projectIdSet.toArray()));
        }
        if (productDateSet.size() > 0) {
            QFilter productDateFilter;
            // A null date must match records that have no date, which an IN condition cannot do.
            // The condition therefore becomes is null, joined by OR to an IN over the remaining
            // dates. Example: dates {null, D1} give productdate is null or productdate in (D1),
            // while {null} alone gives only is null.
            if (productDateSet.contains(null)) {
                productDateFilter = QFilter.isNull("productdate");
                productDateSet.remove(null);
                if (productDateSet.size() > 0) {
                    productDateFilter.or(new QFilter("productdate", "in", productDateSet.toArray()));
                }
            } else {
                productDateFilter = new QFilter("productdate", "in", productDateSet.toArray());
            }
            filterList.add(productDateFilter);
        }
        if (effectiveDateSet.size() > 0) {
            QFilter effectiveDateFilter;
            // Same rule as for the product date.
            if (effectiveDateSet.contains(null)) {
                effectiveDateFilter = QFilter.isNull("effectivedate");
                effectiveDateSet.remove(null);
                if (effectiveDateSet.size() > 0) {
                    effectiveDateFilter.or(new QFilter("effectivedate", "in", effectiveDateSet.toArray()));
                }
            } else {
                effectiveDateFilter = new QFilter("effectivedate", "in", effectiveDateSet.toArray());
            }
            filterList.add(effectiveDateFilter);
        }
        if (baseUnitIdSet.size() > 0) {
            filterList.add(new QFilter("baseunitid", "in", baseUnitIdSet.toArray()));
        }
        return filterList;
    }

    /**
     * Narrower version of getFilterList, limited to the cover-key dimensions: channel, item, sales
     * org, aux property, lot and the two dates. Null dates are handled the same way.
     */
    private List<QFilter> getFilters(List<ChannelInvAccVO> invAccVOList) {
        Integer listSize = invAccVOList.size();
        List<QFilter> filterList = new ArrayList<QFilter>(listSize);
        Set<Object> channelIdSet = new HashSet<Object>(listSize);
        Set<Object> itemIdSet = new HashSet<Object>(listSize);
        Set<Object> saleOrgIdSet = new HashSet<Object>(listSize);
        Set<Object> auxPtyIdSet = new HashSet<Object>(listSize);
        Set<Object> lotIdSet = new HashSet<Object>(listSize);
        Set<Object> productDateSet = new HashSet<Object>(listSize);
        Set<Object> effectiveDateSet = new HashSet<Object>(listSize);
        for (ChannelInvAccVO invAccVO : invAccVOList) {
            CommonUtils.collectionAddValue(channelIdSet, invAccVO.getChannelID());
            CommonUtils.collectionAddValue(itemIdSet, invAccVO.getItemID());
            CommonUtils.collectionAddValue(saleOrgIdSet, invAccVO.getSaleOrgID());
            CommonUtils.collectionAddValue(auxPtyIdSet, invAccVO.getAuxPtyID());
            CommonUtils.collectionAddValue(lotIdSet, invAccVO.getLotID());
            productDateSet.add(invAccVO.getProductDate());
            effectiveDateSet.add(invAccVO.getEffectiveDate());
        }

        // 组织填充过滤条件
        if (channelIdSet.size() > 0) {
            filterList.add(new QFilter("channelid", "in", channelIdSet.toArray()));
        }
        if (itemIdSet.size() > 0) {
            filterList.add(new QFilter("itemid", "in", itemIdSet.toArray()));
        }
        if (saleOrgIdSet.size() > 0) {
            filterList.add(new QFilter("saleorgid", "in", saleOrgIdSet.toArray()));
        }
        if (auxPtyIdSet.size() > 0) {
            filterList.add(new QFilter("auxptyid", "in", auxPtyIdSet.toArray()));
        }
        if (lotIdSet.size() > 0) {
            filterList.add(new QFilter("lotid", "in", lotIdSet.toArray()));
        }
        if (productDateSet.size() > 0) {
            QFilter productDateFilter;
            if (productDateSet.contains(null)) {
                productDateFilter = QFilter.isNull("productdate");
                productDateSet.remove(null);
                if (productDateSet.size() > 0) {
                    productDateFilter.or(new QFilter("productdate", "in", productDateSet.toArray()));
                }
            } else {
                productDateFilter = new QFilter("productdate", "in", productDateSet.toArray());
            }
            filterList.add(productDateFilter);
        }
        if (effectiveDateSet.size() > 0) {
            QFilter effectiveDateFilter;
            if (effectiveDateSet.contains(null)) {
                effectiveDateFilter = QFilter.isNull("effectivedate");
                effectiveDateSet.remove(null);
                if (effectiveDateSet.size() > 0) {
                    effectiveDateFilter.or(new QFilter("effectivedate", "in", effectiveDateSet.toArray()));
                }
            } else {
                effectiveDateFilter = new QFilter("effectivedate", "in", effectiveDateSet.toArray());
            }
            filterList.add(effectiveDateFilter);
        }

        return filterList;
    }

    private DataSetBuilder getDataSetBuilder() {
        // Column list for the in-memory bill rows. Names and order must match the arrays appended
        // in queryChannelInvAccDataSetByVo, and the bill prefix keeps these names apart from the
        // stored fields in the later join. 38 is only the initial capacity.
        List<Field> fieldList = new ArrayList<Field>(38);
        fieldList.add(new Field("billid", DataType.LongType));
        fieldList.add(new Field("entryid", DataType.LongType));
        fieldList.add(new Field("entrykey", DataType.StringType));
        fieldList.add(new Field("seq", DataType.LongType));
        fieldList.add(new Field("billinouttype", DataType.StringType));
        fieldList.add(new Field("billsaleorgid", DataType.LongType));
        fieldList.add(new Field("billchannelid", DataType.LongType));
        fieldList.add(new Field("billitemid", DataType.LongType));
        fieldList.add(new Field("billmaterialid", DataType.LongType));
        fieldList.add(new Field("billauxptyid", DataType.LongType));
        fieldList.add(new Field("billlotid", DataType.LongType));
        fieldList.add(new Field("billlotnum", DataType.StringType));
        fieldList.add(new Field("billchannelstockid", DataType.LongType));
        fieldList.add(new Field("billchannellocationid", DataType.LongType));
        fieldList.add(new Field("billchannelstockstatusid", DataType.LongType));
        fieldList.add(new Field("billchannelstocktypeid", DataType.LongType));
        fieldList.add(new Field("billownerid", DataType.LongType));
        fieldList.add(new Field("billownertype", DataType.StringType));
        fieldList.add(new Field("billkeeperid", DataType.LongType));
        fieldList.add(new Field("billkeepertype", DataType.StringType));
        fieldList.add(new Field("billprojectid", DataType.LongType));
        fieldList.add(new Field("billproductdate", DataType.DateType));
        fieldList.add(new Field("billeffectivedate", DataType.DateType));
        fieldList.add(new Field("billbaseunitid", DataType.LongType));
        fieldList.add(new Field("billbaseqty", DataType.BigDecimalType));
        fieldList.add(new Field("billupdatekey", DataType.StringType));

        RowMeta rowMeta = new RowMeta(fieldList.toArray(new Field[fieldList.size()]));
        DataSetBuilder dataSetBuilder = Algo.create("entryidToChannelInvAcc").createDataSetBuilder(rowMeta);
        return dataSetBuilder;
    }

    /**
     * Joins seventeen parts with underscores in this order: channel, item, base unit, sales org,
     * aux property, lot, stock, location, status, type, owner, owner type, keeper, keeper type,
     * project, product date, effective date. queryInvAccId builds the same key from stored
     * records, so a change here must be made there too. Example: two VOs that differ only in lot
     * get different keys and are never merged.
     */
    private String createUpdateKey(ChannelInvAccVO invAccVO) {
        // 按全部库存维度生成合并键，相同维度的数据数量累加
        String invAccKeyStr = StringUtils.join("_", new Object[]{invAccVO.getChannelID(), invAccVO.getItemID(), invAccVO.getBaseUnitID(),
                invAccVO.getSaleOrgID(), invAccVO.getAuxPtyID(), invAccVO.getLotID(), invAccVO.getChannelStockId(), invAccVO.getChannelLocationID(),
                invAccVO.getChannelStockStatusID(), invAccVO.getChannelStockTypeID(), invAccVO.getOwnerID(), invAccVO.getOwnerType(),
                invAccVO.getKeeperID(), invAccVO.getKeeperType(), invAccVO.getProjectID(),
                DateUtils.getDataFormat(invAccVO.getProductDate(), true), DateUtils.getDataFormat(invAccVO.getEffectiveDate(), false)});
        return invAccKeyStr;
    }

    private boolean batchSaveChannelInvAcc(List<ChannelInvAccVO> invAccVOList, boolean isCover) {
        // Writes one record per VO and returns true only when the save failed on the unique key
        // index; an empty list writes nothing and returns false.
        if (CommonUtils.isNull(invAccVOList)) {
            return false;
        }
        List<DynamicObject> invAccDynObjList = new ArrayList<DynamicObject>(16);
        // 加载已存在的渠道库存记录
        List<Long> invAccIdList = invAccVOList.stream().filter(invAccVO1 -> invAccVO1.getInvAccID() > 0).map(ChannelInvAccVO::getInvAccID).collect(Collectors.toList());
        // Stored records are loaded whole by id, so the save writes back complete objects.
        DynamicObject[] invAccDynObjs = BusinessDataServiceHelper.load(invAccIdList.toArray(), MetadataServiceHelper.getDataEntityType("ococic_channelinvacc"));

        DynamicObject newInvAccDynObj = null;
        BigDecimal baseQty = BigDecimal.ZERO;
        BigDecimal stockQty = BigDecimal.ZERO;
        BigDecimal assistQty = BigDecimal.ZERO;
        long stockUnitId = 0;
        long assistUnitId = 0;

        // Item info is read through the cache to get each item's stock and assist unit; items with
        // id zero are left out of the filter.
        List<Long> itemIDList = invAccVOList.stream().filter(invAccVO1 -> invAccVO1.getItemID() > 0).map(ChannelInvAccVO::getItemID).collect(Collectors.toList());
        QFilter filter = new QFilter("id", "in", itemIDList);
        Map<Object, DynamicObject> itemDynObjMap = BusinessDataServiceHelper.loadFromCache("ocdbd_iteminfo", StringUtils.join(",", new Object[]{"stockunit", "assistunit"}), new QFilter[]{filter});
        for (ChannelInvAccVO invAccVO : invAccVOList) {
            newInvAccDynObj = null;
            if (invAccVO.getInvAccID() > 0) {
                for (DynamicObject dynObj : invAccDynObjs) {
                    // The loaded record for this VO is picked by matching id; a VO whose record is
                    // not loaded is skipped.
                    if (invAccVO.getInvAccID() == dynObj.getLong("id")) {
                        newInvAccDynObj = dynObj;
                    }
                }
            } else {
                newInvAccDynObj = BusinessDataServiceHelper.newDynamicObject("ococic_channelinvacc");
            }
            if (newInvAccDynObj == null) {
                continue;
            }
            // New records take every dimension from the VO. Updated records keep their stored
            // dimensions, and only the quantity, unit and modifier fields change.
            if (invAccVO.getInvAccID() <= 0) {
                newInvAccDynObj.set("saleorgid", invAccVO.getSaleOrgID());
                newInvAccDynObj.set("channelid", invAccVO.getChannelID());
                newInvAccDynObj.set("itemid", invAccVO.getItemID());
                newInvAccDynObj.set("materialid", invAccVO.getMaterialID());
                newInvAccDynObj.set("auxptyid", invAccVO.getAuxPtyID());
                newInvAccDynObj.set("lotnum", invAccVO.getLotNum());
                newInvAccDynObj.set("lotid", invAccVO.getLotID());

                newInvAccDynObj.set("channelstockid", invAccVO.getChannelStockId());
                newInvAccDynObj.set("channellocationid", invAccVO.getChannelLocationID());
                newInvAccDynObj.set("channelstockstatusid", invAccVO.getChannelStockStatusID());
                newInvAccDynObj.set("channelstocktypeid", invAccVO.getChannelStockTypeID());

                newInvAccDynObj.set("ownerid", invAccVO.getOwnerID());
                newInvAccDynObj.set("ownertype", invAccVO.getOwnerType());
                newInvAccDynObj.set("keeperid", invAccVO.getKeeperID());
                newInvAccDynObj.set("keepertype", invAccVO.getKeeperType());
                newInvAccDynObj.set("projectid", invAccVO.getProjectID());

                newInvAccDynObj.set("productdate", invAccVO.getProductDate());
                newInvAccDynObj.set("effectivedate", invAccVO.getEffectiveDate());
                newInvAccDynObj.set("baseunitid", invAccVO.getBaseUnitID());
                // A new record's balance is the VO quantity passed through PrecisionAccountHelper
                // with the base unit, then negated for outbound. Example: an outbound 3 creates a
                // record with -3.
                baseQty = PrecisionAccountHelper.dealWithprecision(invAccVO.getBaseUnitID(), invAccVO.getBaseQty());
                baseQty = (ChannelInvAccInOutTypeEnum.IN == invAccVO.getInOutType()) ? baseQty : baseQty.negate();

                newInvAccDynObj.set("creator", RequestContext.get().getCurrUserId());
                newInvAccDynObj.set("createtime", TimeServiceHelper.now());
                // updatekey is set only on creation, from the key queryInvAccId put on the VO.
                newInvAccDynObj.set("updatekey", invAccVO.get("billupdatekey"));
            } else {
                // Accumulating mode starts from the stored balance, and cover mode starts from
                // zero. Example: a stored 10 and an outbound 4 give 6 when accumulating and -4 in
                // cover mode.
                if (!isCover) {
                    baseQty = newInvAccDynObj.getBigDecimal("baseqty");
                } else {
                    baseQty = BigDecimal.ZERO;
                }
                baseQty = (ChannelInvAccInOutTypeEnum.IN == invAccVO.getInOutType()) ? baseQty.add(invAccVO.getBaseQty()) : baseQty.subtract(invAccVO.getBaseQty());
                // For updates, the precision step runs after the addition; for new records, it
                // runs before the sign is applied.
                baseQty = PrecisionAccountHelper.dealWithprecision(invAccVO.getBaseUnitID(), baseQty);
                newInvAccDynObj.set("modifier", RequestContext.get().getCurrUserId());
                newInvAccDynObj.set("modifytime", TimeServiceHelper.now());
            }

            // Stock and assist units come from the item info, and the quantities in those units
            // are converted from the final base quantity. An item without info has neither unit.
            stockUnitId = 0;
            assistUnitId = 0;
            if (itemDynObjMap.containsKey(invAccVO.getItemID())) {
                stockUnitId = getBaseDataLongPkId(itemDynObjMap.get(invAccVO.getItemID()), "stockunit");
                assistUnitId = getBaseDataLongPkId(itemDynObjMap.get(invAccVO.getItemID()), "assistunit");
            }
            // Both quantities are recalculated from the final balance on every save, so they
            // follow the base quantity instead of being accumulated separately.
            stockQty = UnitConvertHelper.calculateDestQty(baseQty, invAccVO.getMaterialID(), invAccVO.getBaseUnitID(), stockUnitId);
            assistQty = UnitConvertHelper.calculateDestQty(baseQty, invAccVO.getMaterialID(), invAccVO.getBaseUnitID(), assistUnitId);

            newInvAccDynObj.set("baseqty", baseQty);
            newInvAccDynObj.set("stockunitid", stockUnitId);
            newInvAccDynObj.set("stockqty", stockQty);
            newInvAccDynObj.set("assistunitid", assistUnitId);
            newInvAccDynObj.set("assistqty", assistQty);

            invAccDynObjList.add(newInvAccDynObj);
        }

        boolean isThrow = false;
        try {
            // One save call covers every collected record.
            SaveServiceHelper.save(invAccDynObjList.toArray(new DynamicObject[invAccDynObjList.size()]));
        } catch (Throwable ex) {
            // Only a SQLException cause whose message names the IDX_OCOCIC_CHANNELINVACC_UKEY
            // index becomes a true result. Any other error, including one with no cause or an
            // empty message, is rethrown unchanged.
            Throwable cause = ex.getCause();
            if (!(cause instanceof SQLException)) {
                throw ex;
            }

            String errMsg = cause.getMessage();
            // 渠道即时库存中存在重复记录
            if (!StringUtils.isNotEmpty(errMsg) || errMsg.indexOf("IDX_OCOCIC_CHANNELINVACC_UKEY") == -1) {
                throw ex;
            }
            isThrow = true;
        }
        return isThrow;
    }

    private void batchSaveChannelInvAccLog(List<ChannelInvAccLogVO> invAccVOList) {
        // Each log VO becomes a new ococic_channelinvacclog record, with nothing updated or
        // merged; null or empty input saves nothing.
        if (invAccVOList == null || invAccVOList.size() == 0) {
            return;
        }
        List<DynamicObject> invAccDynObjList = new ArrayList<DynamicObject>(10);

        DynamicObject newInvAccDynObj = null;
        BigDecimal baseQty = BigDecimal.ZERO;
        BigDecimal stockQty = BigDecimal.ZERO;
        BigDecimal assistQty = BigDecimal.ZERO;
        for (ChannelInvAccLogVO invAccLogVO : invAccVOList) {
            newInvAccDynObj = BusinessDataServiceHelper.newDynamicObject("ococic_channelinvacclog");
            newInvAccDynObj.set("saleorgid", invAccLogVO.getSaleOrgID());
            newInvAccDynObj.set("channelid", invAccLogVO.getChannelID());

            newInvAccDynObj.set("itemid", invAccLogVO.getItemID());
            newInvAccDynObj.set("auxptyid", invAccLogVO.getAuxPtyID());
            newInvAccDynObj.set("lotnum", invAccLogVO.getLotNum());

            newInvAccDynObj.set("channelstockid", invAccLogVO.getChannelStockId());
            newInvAccDynObj.set("channellocationid", invAccLogVO.getChannelLocationID());
            newInvAccDynObj.set("channelstockstatusid", invAccLogVO.getChannelStockStatusID());
            newInvAccDynObj.set("channelstocktypeid", invAccLogVO.getChannelStockTypeID());

            newInvAccDynObj.set("ownerid", invAccLogVO.getOwnerID());
            newInvAccDynObj.set("ownertype", invAccLogVO.getOwnerType());
            newInvAccDynObj.set("keeperid", invAccLogVO.getKeeperID());
            newInvAccDynObj.set("keepertype", invAccLogVO.getKeeperType());
            newInvAccDynObj.set("projectid", invAccLogVO.getProjectID());

            newInvAccDynObj.set("productdate", invAccLogVO.getProductDate());
            newInvAccDynObj.set("effectivedate", invAccLogVO.getEffectiveDate());

            // Unlike the balance records, the log takes its stock and assist units from the VO
            // rather than from item info. Its quantity is stored as given, with no sign change for
            // direction.
            baseQty = PrecisionAccountHelper.dealWithprecision(invAccLogVO.getBaseUnitID(), invAccLogVO.getBaseQty());
            stockQty = UnitConvertHelper.calculateDestQty(baseQty, invAccLogVO.getMaterialID(), invAccLogVO.getBaseUnitID(), invAccLogVO.getStockUnitId());
            assistQty = UnitConvertHelper.calculateDestQty(baseQty, invAccLogVO.getMaterialID(), invAccLogVO.getBaseUnitID(), invAccLogVO.getAssistUnitId());

            newInvAccDynObj.set("baseunitid", invAccLogVO.getBaseUnitID());
            newInvAccDynObj.set("baseqty", baseQty);
            newInvAccDynObj.set("stockunitid", invAccLogVO.getStockUnitId());
            newInvAccDynObj.set("stockqty", stockQty);
            newInvAccDynObj.set("assistunitid", invAccLogVO.getAssistUnitId());
            newInvAccDynObj.set("assistqty", assistQty);

            // Bill id, entity, number and entry id tie each log line back to its source bill line.
            newInvAccDynObj.set("billid", invAccLogVO.getBillID());
            newInvAccDynObj.set("billentityid", invAccLogVO.getBillEntityID());
            newInvAccDynObj.set("billno", invAccLogVO.getBillNo());
            newInvAccDynObj.set("billentryid", invAccLogVO.getBillEntryID());
            newInvAccDynObj.set("creator", RequestContext.get().getCurrUserId());
            newInvAccDynObj.set("createtime", TimeServiceHelper.now());
            invAccDynObjList.add(newInvAccDynObj);
        }
        // Save errors are not caught here, so they reach the caller after the balance save has
        // already run.
        SaveServiceHelper.save(invAccDynObjList.toArray(new DynamicObject[invAccDynObjList.size()]));
    }

    /**
     * 子类实现
     *
     * @param billIdList
     * @return
     */
    protected List<ChannelInvAccVO> getChannelInvAccVo(List<Long> billIdList, OperateTypeEnum operateType) {
        // Returns null in this class, and every caller treats null as no rows to process.
        return null;
    }

    protected List<ChannelInvAccLogVO> getChannelInvAccLogVo(List<Long> billIdList) {
        // Returns null in this class, and batchSaveChannelInvAccLog returns at once on null.
        return null;
    }

    protected long getBaseDataLongPkId(DynamicObject billDynObj, String fieldKey) {
        // Reads the property named fieldKey plus _id, which holds the id of a base-data reference.
        // queryInvAccId uses it for every reference part of the stored key.
        return billDynObj.getLong(fieldKey + "_id");
    }

    protected String getBaseDataStringPkId(DynamicObject billDynObj, String fieldKey) {
        // Same naming rule as getBaseDataLongPkId, but read as a string; nothing in this class
        // calls it.
        return billDynObj.getString(fieldKey + "_id");
    }

    /**
     * Cover key of a stored record: channel, item, sales org, aux property and lot read through
     * the .id path, then product date formatted with true and effective date with false.
     * deleteChannelInvAcc builds the same seven parts from each VO, so both sides must keep this
     * order.
     */
    private String createCoverKey(DynamicObject invAccDynObj) {
        // 按渠道、物料、销售组织、辅助属性、批号及日期生成覆盖键
        String invAccKeyStr = StringUtils.join("_", new Object[]{invAccDynObj.getLong("channelid.id"),
                invAccDynObj.getLong("itemid.id"),
                invAccDynObj.getLong("saleorgid.id"), invAccDynObj.getLong("auxptyid.id"), invAccDynObj.getLong("lotid.id"),
                DateUtils.getDataFormat(invAccDynObj.getDate("productdate"), true),
                DateUtils.getDataFormat(invAccDynObj.getDate("effectivedate"), false)});
        return invAccKeyStr;
    }


}
