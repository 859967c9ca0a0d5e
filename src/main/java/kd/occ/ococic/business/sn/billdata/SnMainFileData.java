/*
 * Validates and collects the serial numbers carried on bills, using the field keys a subclass
 * supplies to find entries, serial sub-entries and fields. For validation, bills are flattened
 * into one map per serial, turned into an in-memory DataSet, and left-joined to matching
 * ococic_snmainfile records. When any record matches, the rows are also joined to move-track
 * counts. Each resulting row is then checked for status and for item-plus-serial duplicates, and
 * errors are gathered per bill in a ValidateInfoLogger. For write-back, getSnMainFileData instead
 * walks serial sub-entries directly and builds one SnMainFileVO, holding a single SnMoveTrackVO,
 * per serial.
 */
package kd.occ.ococic.business.sn.billdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ococic.business.sn.ValidateInfoLogger;
import kd.occ.ococic.enums.MoveDirectEnum;
import kd.occ.ococic.enums.OperateTypeEnum;
import kd.occ.ococic.enums.SnStatusEnum;
import kd.occ.ococic.pojo.SnMainFileVO;
import kd.occ.ococic.pojo.SnMoveTrackVO;
import kd.occ.ococic.util.CommonUtils;
import kd.occ.ococic.util.StringUtils;

/**
 * Abstract base whose subclasses provide, through the mapper methods called here, the entry and
 * field keys, the bill's move direction, whether serials sit in a sub-entry, and the status to
 * write; this class holds the shared query, validation and VO-building steps.
 */
public abstract class SnMainFileData implements BillFieldMapper {

    /**
     * 校验单据中序列号的状态，以及序列号在单据中没有重复
     */
    public final Map<Long, List<String>> checkSnMainFileData(List<DynamicObject> billDynObjList, String billFormId) {
        // 定义变量
        ValidateInfoLogger validateInfo = new ValidateInfoLogger();
        // A bill list that CommonUtils.isNull treats as empty returns whatever the fresh logger
        // holds, without running any query.
        if (CommonUtils.isNull(billDynObjList)) {
            return validateInfo.getValidateInfo();
        }
        List<Map<Object, Object>> allEntryDynObjList = parseBillEntryBySerailNumber(billDynObjList, billFormId);
        // No serial-enabled entry produced a row, so there is nothing to look up and an empty map
        // is returned.
        if (allEntryDynObjList.size() == 0) {
            return new HashMap<>();
        }
        // Rows come back sorted by billtype, billid, entryid and seq, so in a duplicate pair the
        // row later in that order is the one flagged.
        DataSet serialNumberDataSet = getBillSNMainFilesDataSet(allEntryDynObjList, billFormId);
        try {
            // One set spans every bill in the batch, so the same item and serial on two different
            // bills is also reported as a duplicate.
            Set<String> snnumbers = new HashSet<>(2000);
            Row snDataSetRow = null;
            String snnumber = "";
            int lineseq = 0;
            long billid = 0l;
            String entrykey = "";
            while (serialNumberDataSet.hasNext()) {
                snDataSetRow = serialNumberDataSet.next();
                snnumber = snDataSetRow.getString("snnumber");
                lineseq = snDataSetRow.getInteger("seq");
                billid = snDataSetRow.getLong("billid");
                entrykey = snDataSetRow.getString("entrykey");
                String checkSNStatusErrMsg = validateSNStatus(snDataSetRow);
                // "checksuccess" is the sentinel for a passing row; any other string returned by
                // the status check is logged against that bill, entry key and line.
                if (!"checksuccess".equals(checkSNStatusErrMsg)) {
                    validateInfo.putBillEntryInfo(billid, entrykey, lineseq, checkSNStatusErrMsg);
                }
                Long itemId = snDataSetRow.getLong("billitemid");
                // The key combines item and serial, e.g. item 1001 with serial "A01" gives
                // "1001.A01", so the same serial on a different item is not a duplicate.
                String materialSnNumber = itemId + "." + snnumber;
                // The first occurrence is stored and passes; each later row with the same key gets
                // the duplicate message.
                if (snnumbers.contains(materialSnNumber)) {
                    validateInfo.putBillEntryInfo(billid, entrykey, lineseq, String.format(ResManager.loadKDString("序列号:[%s] 重复", "SnMainFileData_0", "occ-ococic-business"), snnumber));
                } else {
                    snnumbers.add(materialSnNumber);
                }
            }
        } finally {
            // Closed in finally so the joined DataSet is released even when a status check throws.
            serialNumberDataSet.close();
        }
        return validateInfo.getValidateInfo();
    }

    /**
     * 校验已解析的分录数据中序列号的状态，以及序列号在单据中没有重复
     */
    public final Map<Long, List<String>> apicheckSnMainFileData(List<Map<Object, Object>> allEntryDynObjList, String billFormId) {
        // 定义变量
        ValidateInfoLogger validateInfo = new ValidateInfoLogger();
        // Callers pass entries already flattened with the keys parseBillEntryBySerailNumber builds
        // (billitemid as Long, snnumber, billid, entryid, seq, auxptyid, lotid, billlotnum,
        // moveDirect, entrykey); the rest of the check is identical to checkSnMainFileData.
        if (allEntryDynObjList.size() == 0) {
            return new HashMap<>();
        }
        DataSet serialNumberDataSet = getBillSNMainFilesDataSet(allEntryDynObjList, billFormId);
        try {
            Set<String> snnumbers = new HashSet<>(2000);
            Row snDataSetRow = null;
            String snnumber = "";
            int lineseq = 0;
            long billid = 0l;
            String entrykey = "";
            while (serialNumberDataSet.hasNext()) {
                snDataSetRow = serialNumberDataSet.next();
                snnumber = snDataSetRow.getString("snnumber");
                lineseq = snDataSetRow.getInteger("seq");
                billid = snDataSetRow.getLong("billid");
                entrykey = snDataSetRow.getString("entrykey");
                String checkSNStatusErrMsg = validateSNStatus(snDataSetRow);
                if (!"checksuccess".equals(checkSNStatusErrMsg)) {
                    validateInfo.putBillEntryInfo(billid, entrykey, lineseq, checkSNStatusErrMsg);
                }
                Long itemId = snDataSetRow.getLong("billitemid");
                String materialSnNumber = itemId + "." + snnumber;
                // As above, duplicates are counted across all supplied maps by item plus serial.
                if (snnumbers.contains(materialSnNumber)) {
                    validateInfo.putBillEntryInfo(billid, entrykey, lineseq, String.format(ResManager.loadKDString("序列号:[%s] 重复", "SnMainFileData_0", "occ-ococic-business"), snnumber));
                } else {
                    snnumbers.add(materialSnNumber);
                }
            }
        } finally {
            serialNumberDataSet.close();
        }
        return validateInfo.getValidateInfo();
    }


    /**
     * 校验序列号状态：系统中不存在的序列号按新增校验，在途的序列号校验引用情况
     */
    private String validateSNStatus(Row snDataSetRow) {
        String checkSNStatusMsg = "";
        // The left join leaves mainfileid null when no archive record matched the item and serial,
        // which is how a serial new to the system is detected.
        Long mainfileid = snDataSetRow.getLong("mainfileid");
        if (CommonUtils.isNull(mainfileid)) { //新增序列号
            return checkAddNewSnNumberStatus(snDataSetRow);
        } else { //更新序列号
            String snstatusStr = snDataSetRow.getString("snstatus");
            // Only archives in the on-way status get further checks here; for other statuses the
            // initial message is returned.
            if (SnStatusEnum.ONWAY.getValue().equals(snstatusStr)) {
                checkSNStatusMsg = checkOnWaySNStatus(snDataSetRow, SnStatusEnum.getName(snstatusStr));
            }
        }
        return checkSNStatusMsg;
    }

    //检查新增序列号的状态
    private String checkAddNewSnNumberStatus(Row snDataSetRow) {
        String snnumber = snDataSetRow.getString("snnumber");
        String moveDirect = snDataSetRow.getString("moveDirect");
        // A serial with no archive is accepted only when the bill is on the source side of the
        // move; otherwise the row reports the serial as having no status.
        if (MoveDirectEnum.MOVEDIRECT_SRC.getValue().equals(moveDirect)) { //移动方向为:源单
            return "checksuccess";
        }
        return String.format(ResManager.loadKDString("引用了错误状态的序列号,错误的序列号为：%s-无状态。",
                "SnMainFileData_1",
                "occ-ococic-business"), snnumber);
    }

    /**
     * 检查在途的序列号
     */
    private String checkOnWaySNStatus(Row snDataSetRow, String snStatusCN) {
        Long billId = snDataSetRow.getLong("billid");
        Long srcBillId = snDataSetRow.getLong("sourcebillid");
        String snnumber = snDataSetRow.getString("snnumber");
        String moveDirect = snDataSetRow.getString("moveDirect");
        // A null or zero source bill id means no bill holds the on-way serial; it then passes only
        // on the source side, e.g. a destination-side bill falls through to the error below.
        if (CommonUtils.isNull(srcBillId) || srcBillId == 0) { //序列号未被单据引用
            if (MoveDirectEnum.MOVEDIRECT_SRC.getValue().equals(moveDirect)) { //移动方向为:源单
                return "checksuccess";
            }
        } else { //已被单据引用
            // The serial is held by this same bill, as happens when an existing bill is edited and
            // checked again, so it passes.
            if (billId.equals(srcBillId)) { //被当前单据引用，修改单据时的校验
                return "checksuccess";
            }
            return String.format(ResManager.loadKDString("引用了已被其他单据引用的序列号,错误的序列号为：%1$s-%2$s。",
                            "SnMainFileData_5",
                            "occ-ococic-business"),
                    snnumber, snStatusCN);
        }
        return String.format(ResManager.loadKDString("引用了错误状态的序列号,错误的序列号为：%s。",
                "SnMainFileData_2",
                "occ-ococic-business"), snnumber);
    }

    /**
     * 检查在库的序列号
     */
    private String checkInStockSNStatus(Row snDataSetRow, String snStatusCN) {
        String moveDirect = snDataSetRow.getString("moveDirect");
        // An in-stock serial passes only when the bill is on the destination side; any other
        // direction returns an error naming the serial and its status text.
        if (MoveDirectEnum.MOVEDIRECT_DES.getValue().equals(moveDirect)) { //移动方向为:目标单
            return "checksuccess";
        }
        String snnumber = (String) snDataSetRow.get("snnumber");
        return String.format(ResManager.loadKDString("引用了错误状态的序列号,错误的序列号为：%1$s-%2$s。",
                        "SnMainFileData_6",
                        "occ-ococic-business"),
                snnumber, snStatusCN);

    }


    /**
     * 查询单据中的序列号，并关联其在系统中的序列号档案信息
     */
    private DataSet getBillSNMainFilesDataSet(List<Map<Object, Object>> allEntryDynObjList, String billFormId) {
        // The column order here must match the order of values passed to append below, since rows
        // are positional.
        List<Field> fieldList = new ArrayList<>();
        fieldList.add(new Field("billtype", DataType.StringType));
        fieldList.add(new Field("billid", DataType.LongType));
        fieldList.add(new Field("entryid", DataType.LongType));
        fieldList.add(new Field("seq", DataType.IntegerType));
        fieldList.add(new Field("billitemid", DataType.LongType));
        fieldList.add(new Field("billauxptyid", DataType.LongType));
        fieldList.add(new Field("billlotid", DataType.LongType));
        fieldList.add(new Field("billlotnum", DataType.StringType));//批号
        fieldList.add(new Field("snnumber", DataType.StringType));
        fieldList.add(new Field("moveDirect", DataType.StringType));
        fieldList.add(new Field("entrykey", DataType.StringType));
        RowMeta rowMeta = new RowMeta(fieldList.toArray(new Field[fieldList.size()]));
        // The builder holds the bill-side view in memory; it is later joined to the queried
        // archive data.
        DataSetBuilder dataSetBuilder = Algo.create("entryidToSn").createDataSetBuilder(rowMeta);
        Integer listSize = allEntryDynObjList.size();
        Set<Long> itemIdSet = new HashSet<>(listSize);
        Set<String> snNumberSet = new HashSet<>(listSize);
        long itemId = 0l;
        String snNumber = "";
        for (Map<Object, Object> entryObjMap : allEntryDynObjList) {
            // Every map must carry billitemid as a Long, since the value is cast and unboxed here.
            itemId = (Long) entryObjMap.get("billitemid");
            itemIdSet.add(itemId);
            snNumber = (String) entryObjMap.get("snnumber");
            // Only non-blank serials feed the archive query filter, although every entry is still
            // appended as a row.
            if (!CommonUtils.isNull(snNumber)) {
                snNumberSet.add(snNumber);
            }
            dataSetBuilder.append(new Object[]{billFormId, entryObjMap.get("billid"), entryObjMap.get("entryid"),
                    entryObjMap.get("seq"), itemId, entryObjMap.get("auxptyid"), entryObjMap.get("lotid"),
                    entryObjMap.get("billlotnum"),
                    snNumber, entryObjMap.get("moveDirect"), entryObjMap.get("entrykey")});
        }
        //单据视图信息
        DataSet billSnRelationDataSet = dataSetBuilder.build();
        //查询系统中序列号信息
        String mainFileSelectedFields = StringUtils.join(",", "id as mainfileid", "itemid", "number",
                "snstatus", "hbillid as sourcebillid", "auxptyid", "lotid", "lotnum", "lockstatus");
        // The two IN filters are independent, so the query can return item and serial pairs that
        // no bill row uses; the join on both keys below keeps only real matches.
        QFilter[] qFilters = new QFilter[]{
                new QFilter("itemid", "in", itemIdSet),
                new QFilter("number", "in", snNumberSet)};
        DataSet snMainFileDataSet = QueryServiceHelper.queryDataSet(SnMainFileData.class.getName(),
                "ococic_snmainfile", mainFileSelectedFields, qFilters, "");
        long snmainFileId = 0l;
        Set<Long> snmainFileIdSet = new HashSet<>();
        // The ids are read from a copy so that snMainFileDataSet can still be consumed by the join
        // afterwards.
        DataSet snMainIdDataSet = snMainFileDataSet.copy();
        //获取序列号id
        try {
            while (snMainIdDataSet.hasNext()) {
                Row row = snMainIdDataSet.next();
                snmainFileId = row.getLong("mainfileid");
                snmainFileIdSet.add(snmainFileId);
            }
        } finally {
            snMainIdDataSet.close();
        }
        //进行序列号关联
        DataSet result = billSnRelationDataSet.leftJoin(snMainFileDataSet)
                .on("billitemid", "itemid").on("snnumber", "number")
                .select(billSnRelationDataSet.getRowMeta().getFieldNames(),
                        snMainFileDataSet.getRowMeta().getFieldNames())
                .finish().filter("snnumber is not null");
        // The join above keeps every bill row, adding archive columns where item and serial both
        // match, and the filter drops rows that carry no serial. Move tracks are queried only when
        // at least one archive matched, since the id set feeds their IN filter.
        if (snmainFileIdSet.size() > 0) {
            QFilter filter = new QFilter("snmainfileid", "in", snmainFileIdSet);
            DataSet snmovetrack = QueryServiceHelper.queryDataSet(SnMainFileData.class.getName(),
                    "ococic_snmovetrack", StringUtils.join(",", "id", "snmainfileid"),
                    filter.toArray(), null);
            // Reduces the tracks to one row per archive id holding the number of track records.
            snmovetrack = snmovetrack.groupBy(new String[]{"snmainfileid"}).count("id").finish();
            // Archives with no tracks still keep their row through this left join; the count is
            // exposed as trackercounter.
            DataSet serialNumberDataSet = result.leftJoin(snmovetrack).on("mainfileid", "snmainfileid")
                    .select(result.getRowMeta().getFieldNames(),
                            new String[]{"id as trackercounter"})
                    .finish();
            // Both branches return the same sort order, which the validation loops rely on for
            // stable duplicate reporting.
            return serialNumberDataSet.orderBy(new String[]{"billtype", "billid", "entryid", "seq"});
        } else {
            return result.orderBy(new String[]{"billtype", "billid", "entryid", "seq"});
        }

    }

    /**
     * 按序列号解析单据实体数据
     */
    private List<Map<Object, Object>> parseBillEntryBySerailNumber(List<DynamicObject> billDynObjList, String billFormId) {
        // The capacity is only an initial size guess; the list grows with the number of serials
        // found.
        List<Map<Object, Object>> billentryList = new ArrayList<>(billDynObjList.size() * 2);
        DynamicObjectCollection billentries = null;
        Long billId = null;
        String moveDirect = null;
        for (DynamicObject billDynObj : billDynObjList) {
            billId = billDynObj.getLong("id");
            // The move direction is resolved once per bill and copied into every row from that
            // bill.
            moveDirect = getMoveDirectValue(billDynObj).getValue();
            billentries = billDynObj.getDynamicObjectCollection(getBillEntryKey());
            for (DynamicObject billentry : billentries) {
                DynamicObject materialInv = billentry.getDynamicObject(getItemIDKey());
                // Entries whose item is missing or not serial-enabled produce no rows and are
                // never checked.
                if (!isItemEnableSerial(materialInv)) { //单据上的物料没有启用序列号
                    continue;
                }
                // Two layouts: with a sub-entry, each non-blank serial there becomes a row
                // carrying its parent entry's data; without one, the entry itself holds a single
                // serial field.
                if (hasSubEntry()) {
                    DynamicObjectCollection subEntries = billentry.getDynamicObjectCollection(getBillSnEntryKey());
                    for (DynamicObject snEntryDynObj : subEntries) {
                        String snNumber = snEntryDynObj.getString(getSnNumberKey());
                        if (StringUtils.isEmpty(snNumber)) {
                            continue;
                        }
                        Map<Object, Object> entryDataMap = new HashMap<>();
                        entryDataMap.put("billtype", billFormId);
                        entryDataMap.put("billid", billId);
                        entryDataMap.put("entryid", billentry.getLong("id"));
                        // seq is stored from getLong although the DataSet column is declared
                        // IntegerType.
                        entryDataMap.put("seq", billentry.getLong("seq"));
                        entryDataMap.put("billitemid", getLongPkId(billentry, getItemIDKey()));
                        entryDataMap.put("auxptyid", getLongPkId(billentry, getAuxPtyIDKey()));
                        entryDataMap.put("billlotnum", billentry.getString(getLotNumKey()));
                        entryDataMap.put("lotid", getLongPkId(billentry, getLotIDKey()));
                        entryDataMap.put("snnumber", snNumber);
                        entryDataMap.put("moveDirect", moveDirect);
                        entryDataMap.put("entrykey", getBillEntryKey());
                        billentryList.add(entryDataMap);
                    }
                } else {
                    // One row per entry even when its serial field is blank; rows whose serial is
                    // null are removed by the filter after the join.
                    Map<Object, Object> entryDataMap = new HashMap<>();
                    entryDataMap.put("billtype", billFormId);
                    entryDataMap.put("billid", billId);
                    entryDataMap.put("entryid", billentry.getLong("id"));
                    entryDataMap.put("seq", billentry.getLong("seq"));
                    entryDataMap.put("billitemid", getLongPkId(billentry, getItemIDKey()));
                    entryDataMap.put("auxptyid", getLongPkId(billentry, getAuxPtyIDKey()));
                    entryDataMap.put("billlotnum", billentry.getString(getLotNumKey()));
                    entryDataMap.put("lotid", getLongPkId(billentry, getLotIDKey()));
                    entryDataMap.put("snnumber", billentry.getString(getSnNumberKey()));
                    entryDataMap.put("moveDirect", moveDirect);
                    entryDataMap.put("entrykey", getBillEntryKey());
                    billentryList.add(entryDataMap);
                }
            }
        }
        return billentryList;
    }

    private boolean isItemEnableSerial(DynamicObject itemDynObj) {
        // A missing item object counts as not serial-enabled, so its entry is skipped rather than
        // failing.
        if (itemDynObj == null) {
            return false;
        }
        return itemDynObj.getBoolean("enableserial");
    }

    /**
     * @param billDynObjList 需要回写序列号信息的单据数据
     * @param billFormId     回写单据的bill entity id
     * @param operateType    操作类型
     * @return 单据中序列号对应的序列号档案信息
     */
    public final List<SnMainFileVO> getSnMainFileData(List<DynamicObject> billDynObjList, String billFormId, OperateTypeEnum operateType) {
        List<SnMainFileVO> snMainFileVOList = new ArrayList<>();
        // An empty bill list yields an empty list, not null.
        if (CommonUtils.isNull(billDynObjList)) {
            return snMainFileVOList;
        }
        for (DynamicObject billDynObj : billDynObjList) {
            DynamicObjectCollection entryColl = billDynObj.getDynamicObjectCollection(getBillEntryKey());
            if (CommonUtils.isNull(entryColl)) {
                continue;
            }
            for (DynamicObject entryDynObj : entryColl) {
                // Unlike the validation path, this always reads serials from the sub-entry,
                // whatever hasSubEntry returns; entries without that collection are skipped.
                DynamicObjectCollection snEntryColl = entryDynObj.getDynamicObjectCollection(getBillSnEntryKey());
                if (CommonUtils.isNull(snEntryColl)) {
                    continue;
                }
                for (DynamicObject snEntryDynObj : snEntryColl) {
                    String snNumber = snEntryDynObj.getString(getSnNumberKey());
                    // Blank serials create no VO, so the result holds exactly one VO per non-blank
                    // sub-entry serial.
                    if (StringUtils.isEmpty(snNumber)) {
                        continue;
                    }
                    SnMainFileVO snMainFileVO = new SnMainFileVO();
                    snMainFileVO.setNumber(snNumber);
                    snMainFileVO.setAuxsno(DynamicObjectUtils.getString(snEntryDynObj, getAuxSnoKey()));
                    snMainFileVO.setAuxsnt(DynamicObjectUtils.getString(snEntryDynObj, getAuxSntKey()));
                    snMainFileVO.setOutboxno(DynamicObjectUtils.getString(snEntryDynObj, getOutBoxNoKey()));
                    snMainFileVO.setPackageno(DynamicObjectUtils.getString(snEntryDynObj, getPackageNoKey()));
                    //设置序列号状态
                    snMainFileVO.setSnStatus(getSnStatusValue(billDynObj, operateType));
                    setSnMainFileData(billDynObj, entryDynObj, snMainFileVO);
                    // Each VO carries a list with exactly one track, describing this bill's
                    // movement of the serial.
                    List<SnMoveTrackVO> snMoveTrackVOList = new ArrayList<SnMoveTrackVO>();
                    SnMoveTrackVO snMoveTrackVO = new SnMoveTrackVO();
                    snMoveTrackVO.setBillEntityID(billFormId);
                    snMoveTrackVO.setRemark(snEntryDynObj.getString(getSerialCommentKey()));
                    setInBillSnMoveTrackData(billDynObj, entryDynObj, snMoveTrackVO);
                    // Whether the track should be deleted is decided per bill and operation; the
                    // base class always answers false.
                    snMoveTrackVO.setDeleteSnMoveTrack(isDeleteSnMoveTrack(billDynObj, operateType));
                    snMoveTrackVOList.add(snMoveTrackVO);
                    snMainFileVO.setSnMoveTrackVOList(snMoveTrackVOList);
                    snMainFileVOList.add(snMainFileVO);
                }
            }
        }
        return snMainFileVOList;
    }

    private void setSnMainFileData(DynamicObject billDynObj, DynamicObject entryDynObj, SnMainFileVO snMainFileVO) {
        // Item, stock and owner details come from the parent entry, while channel and sales org
        // come from the bill header, so every serial of one entry shares them.
        snMainFileVO.setScmSNID(getLongPkId(entryDynObj, getScmSNIDKey()));
        snMainFileVO.setItemID(getLongPkId(entryDynObj, getItemIDKey()));
        snMainFileVO.setMaterialID(getLongPkId(entryDynObj, getMaterialIDKey()));
        snMainFileVO.setAuxPtyID(getLongPkId(entryDynObj, getAuxPtyIDKey()));
        snMainFileVO.setLotID(getLongPkId(entryDynObj, getLotIDKey()));
        snMainFileVO.setLotNum(entryDynObj.getString(getLotNumKey()));
        snMainFileVO.setProjectID(getLongPkId(entryDynObj, getProjectIDKey()));
        snMainFileVO.setProductDate(entryDynObj.getDate(getProductDateKey()));
        snMainFileVO.setEffectiveDate(entryDynObj.getDate(getEffectiveDateKey()));
        snMainFileVO.setChannelID(getLongPkId(billDynObj, getChannelIDKey()));
        snMainFileVO.setSaleOrgID(getLongPkId(billDynObj, getSaleOrgIDKey()));
        snMainFileVO.setSaleChannelID(getLongPkId(billDynObj, getSaleChannelIDKey()));
        snMainFileVO.setChannelStockId(getLongPkId(entryDynObj, getChannelStockIdKey()));
        snMainFileVO.setChannelLocationID(getLongPkId(entryDynObj, getChannelLocationIDKey()));
        snMainFileVO.setChannelStockStatusID(getLongPkId(entryDynObj, getChannelStockStatusIDKey()));
        snMainFileVO.setChannelStockTypeID(getLongPkId(entryDynObj, getChannelStockTypeIDKey()));
        snMainFileVO.setOwnerID(getLongPkId(entryDynObj, getOwnerIDKey()));
        snMainFileVO.setOwnerType(entryDynObj.getString(getOwnerTypeKey()));
        snMainFileVO.setKeeperID(getLongPkId(entryDynObj, getKeeperIDKey()));
        snMainFileVO.setKeeperType(entryDynObj.getString(getKeeperTypeKey()));
        snMainFileVO.setBillId(billDynObj.getLong("id"));
    }

    private void setInBillSnMoveTrackData(DynamicObject billDynObj, DynamicObject entryDynObj, SnMoveTrackVO snMoveTrackVO) {
        MoveDirectEnum moveDirect = getMoveDirectValue(billDynObj);
        // Source-side bills record where the serial leaves from, including stock, location, owner
        // and keeper; any other direction records only the destination channel, sales org and
        // sales channel.
        if (MoveDirectEnum.MOVEDIRECT_SRC == moveDirect) {
            snMoveTrackVO.setMoveDirect(moveDirect);
            snMoveTrackVO.setSrcChannelID(getLongPkId(billDynObj, getChannelIDKey()));
            snMoveTrackVO.setSrcChannelStockId(getLongPkId(entryDynObj, getChannelStockIdKey()));
            snMoveTrackVO.setSrcChannelLocationID(getLongPkId(entryDynObj, getChannelLocationIDKey()));
            snMoveTrackVO.setSrcSaleOrgID(getLongPkId(billDynObj, getSaleOrgIDKey()));
            snMoveTrackVO.setSrcSaleChannelID(getLongPkId(billDynObj, getSaleChannelIDKey()));
            snMoveTrackVO.setSrcChannelStockStatusID(getLongPkId(entryDynObj, getChannelStockStatusIDKey()));
            snMoveTrackVO.setSrcChannelStockTypeID(getLongPkId(entryDynObj, getChannelStockTypeIDKey()));
            snMoveTrackVO.setSrcOwnerID(getLongPkId(entryDynObj, getOwnerIDKey()));
            snMoveTrackVO.setSrcOwnerType(entryDynObj.getString(getOwnerTypeKey()));
            snMoveTrackVO.setSrcKeeperID(getLongPkId(entryDynObj, getKeeperIDKey()));
            snMoveTrackVO.setSrcKeeperType(entryDynObj.getString(getKeeperTypeKey()));
        } else {
            snMoveTrackVO.setMoveDirect(moveDirect);
            // The destination channel is read through the order-channel key rather than the
            // channel key used on the source side.
            snMoveTrackVO.setDestChannelID(getLongPkId(billDynObj, getOrderChannelIDKey()));
            snMoveTrackVO.setDestSaleOrgID(getLongPkId(billDynObj, getSaleOrgIDKey()));
            snMoveTrackVO.setDestSaleChannelID(getLongPkId(billDynObj, getSaleChannelIDKey()));
        }
        // The move date is the current server time at build time, while the bill date is recorded
        // separately below.
        snMoveTrackVO.setMoveDate(TimeServiceHelper.now());
        snMoveTrackVO.setBillID(billDynObj.getLong("id"));
        snMoveTrackVO.setBillNo(billDynObj.getString(getBillNoKey()));
        snMoveTrackVO.setBillDate(billDynObj.getDate(getBillDateKey()));
        snMoveTrackVO.setBillEntryID(entryDynObj.getLong("id"));
        snMoveTrackVO.setItemID(getLongPkId(entryDynObj, getItemIDKey()));
        snMoveTrackVO.setMaterialID(getLongPkId(entryDynObj, getMaterialIDKey()));
        snMoveTrackVO.setAuxPtyID(getLongPkId(entryDynObj, getAuxPtyIDKey()));
    }

    /**
     * An empty key means the bill type has no such field and yields 0; otherwise the id is read
     * from the key plus "_id", e.g. key "item" reads "item_id".
     */
    private long getLongPkId(DynamicObject billDynObj, String fieldKey) {
        if (StringUtils.isEmpty(fieldKey)) {
            return 0L;
        }
        return billDynObj.getLong(fieldKey + "_id");
    }

    /**
     * 是否删除序列号流水
     */
    protected boolean isDeleteSnMoveTrack(DynamicObject billDynObj, OperateTypeEnum operateType) {
        // Default is to keep existing move tracks; subclasses can override this per bill and
        // operation.
        return false;
    }
}
