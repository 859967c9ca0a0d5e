/*
 * Turns channel inbound bills, channel outbound bills and inventory reports into lot records and
 * lot movement-track records, and stores them. saveLotByDynamicObjects and saveLot map each bill
 * entry that has a lot number to a LotVO holding one LotMoveTrackVO, then pass the list to
 * batchSaveLot. That method validates with checkLotData and fills known lot ids through
 * queryLotData. It then writes ococic_lot rows in batchSaveLotData, creating ocdbd_lotinfo rows
 * for new numbers, and stores the tracks that step collected through batchSaveLotMoveTrackVO.
 * Base-data references are read as the long stored under the field key plus "_id".
 */
package kd.occ.ococic.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.Transactional;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ococic.util.CommonUtils;
import kd.occ.ococic.enums.DataStatusEnum;
import kd.occ.ococic.enums.EnableStatusEnum;
import kd.occ.ococic.enums.MoveDirectEnum;
import kd.occ.ococic.pojo.LotMoveTrackVO;
import kd.occ.ococic.pojo.LotVO;
import kd.occ.ococic.util.DateUtils;
import kd.occ.ococic.util.StringUtils;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 批号信息处理器
 */
public class LotProcessor {

    /**
     * Entity loaded in checkLotData to find the material behind each item id, so the material's
     * auxiliary-property flag can be checked.
     */
    private static final String OCDBD_ITEMINFO = "ocdbd_iteminfo";

    /**
     * Validation codes turned into localized text by getErrMsg; checkLotData joins several of
     * these texts into one error string with no separator.
     */
    private static final String ERR_001 = "001";
    private static final String ERR_002 = "002";
    private static final String ERR_003 = "003";
    private static final String ERR_004 = "004";
    private static final String ERR_005 = "005";


    /**
     * Shared by the save and delete helpers, which log the full stack trace and then rethrow, so
     * the failure still reaches the caller and any surrounding transaction.
     */
    private static Log logger = LogFactory.getLog(LotProcessor.class);

    /**
     * Maps a code to its localized message through ResManager; a code outside the five constants
     * falls through the switch and yields the empty string, which checkLotData would treat as no
     * error. Example: "003" gives the missing-item message.
     */
    private String getErrMsg(String errCode) {
        String errMsg = "";
        switch (errCode) {
            case ERR_001:
                errMsg = ResManager.loadKDString("批号编码不能为空", "LotProcessor_0", "occ-ococic-business", new Object[0]);
                break;
            case ERR_002:
                errMsg = ResManager.loadKDString("该商品存在辅助属性，辅助属性不能为空", "LotProcessor_1", "occ-ococic-business", new Object[0]);
                break;
            case ERR_003:
                errMsg = ResManager.loadKDString("商品不能为空", "LotProcessor_2", "occ-ococic-business", new Object[0]);
                break;
            case ERR_004:
                errMsg = ResManager.loadKDString("生产日期不能为空", "LotProcessor_3", "occ-ococic-business", new Object[0]);
                break;
            case ERR_005:
                errMsg = ResManager.loadKDString("有效日期不能为空", "LotProcessor_4", "occ-ococic-business", new Object[0]);
                break;
        }
        return errMsg;
    }


    /**
     * 批量出入库单据中提取批次信息保存（先删除）
     *
     * @param dynObjList 单据对象集合
     * @param billFormId 单据标识
     */
    public List<LotVO> saveLotByDynamicObjects(List<DynamicObject> dynObjList, String billFormId) {
        // A null or empty bill list or a blank form id returns an empty list at once, so nothing
        // is deleted or saved.
        if (dynObjList == null || dynObjList.isEmpty() || StringUtils.isEmpty(billFormId)) {
            return new ArrayList<>(0);
        }
        // This list is replaced by the switch result; for a form id not listed it stays empty, so
        // deleteLot still removes tracks for that form id while batchSaveLot returns without
        // saving.
        List<LotVO> lotVOList = new ArrayList<>(dynObjList.size());
        switch (billFormId) {
            case "ococic_channelinbill":
                lotVOList = getInBillLotVO(dynObjList.toArray(new DynamicObject[dynObjList.size()]));
                break;
            case "ococic_channeloutbill":
                lotVOList = getOutBillLotVO(dynObjList.toArray(new DynamicObject[dynObjList.size()]));
                break;
            case "ococic_inventoryreport":
                lotVOList = getInventoryReportLotVO(dynObjList);
                break;
            default:
        }

        // 先删除再保存批号及追踪信息
        this.deleteLot(dynObjList.stream().filter(billDynObj -> billDynObj.getLong("id") > 0).map(billDynObj -> billDynObj.getLong("id")).collect(Collectors.toList()),
                billFormId
        );
        // Only bills with an id above zero feed deleteLot, so bills not yet stored delete nothing.
        // Because the tracks for these bills are gone before the save, batchSaveLotMoveTrackVO
        // finds no row under the same bill key and creates new track rows.
        this.batchSaveLot(lotVOList);

        // The returned list holds both saved VOs, which carry lot ids, and VOs whose errorMsg is
        // set by checkLotData.
        return lotVOList;
    }

    /**
     * Each bill's "billentry" rows with a non-empty lot number become one LotVO holding exactly
     * one track; bills with no entries, and entries without a lot number, are skipped. Example:
     * entries with lot numbers "A", "" and "B" give two VOs whose tracks have seq 1 and 2.
     */
    private List<LotVO> getOutBillLotVO(DynamicObject[] billDynObjs) {
        if (billDynObjs == null || billDynObjs.length == 0) {
            return new ArrayList<>();
        }
        List<LotVO> lotVOList = new ArrayList<>(billDynObjs.length);
        // Despite its name, the loop variable is the bill header; the header supplies creator,
        // bill id, number, date and channels, while the entry supplies the lot data.
        for (DynamicObject entryDynObj : billDynObjs) {
            DynamicObjectCollection lotEntryColl = entryDynObj.getDynamicObjectCollection("billentry");
            if (lotEntryColl == null || lotEntryColl.size() <= 0) {
                continue;
            }
            // The sequence restarts for each bill and only counts entries that produce a VO.
            int seq = 0;
            for (DynamicObject lotEntryDynObj : lotEntryColl) {
                String snNumber = lotEntryDynObj.getString("lotnumber");
                if (StringUtils.isEmpty(snNumber)) {
                    continue;
                }
                LotVO lotVO = new LotVO();
                setOutBillLotData(lotEntryDynObj, lotVO);
                lotVO.setCreatorID(getBaseDataLongPkId(entryDynObj, "creator"));
                // Creation time comes from the platform time service, while the track's move date
                // below uses the local clock.
                lotVO.setCreateTime(TimeServiceHelper.now());

                List<LotMoveTrackVO> lotMoveTrackVOList = new ArrayList<>();
                LotMoveTrackVO trackVO = new LotMoveTrackVO();
                seq++;
                trackVO.setSeq(seq);
                trackVO.setBillEntityID("ococic_channeloutbill");
                setOutBillLotMoveTrackData(entryDynObj, lotEntryDynObj, trackVO);
                lotMoveTrackVOList.add(trackVO);
                lotVO.setLotMoveTrackVOList(lotMoveTrackVOList);
                lotVOList.add(lotVO);
            }
        }
        return lotVOList;
    }

    /**
     * An outdirection of "1" makes the track a destination move and fills only the destination
     * fields; any other value, including null, makes it a source move. Channel and sale channel
     * come from the header, warehouse and location from the entry.
     */
    private void setOutBillLotMoveTrackData(DynamicObject entryDynObj, DynamicObject lotEntryDynObj, LotMoveTrackVO trackVO) {
        if ("1".equals(entryDynObj.getString("outdirection"))) {
            trackVO.setMoveDirect(MoveDirectEnum.MOVEDIRECT_DES);
            trackVO.setDestChannelID(getBaseDataLongPkId(entryDynObj, "outchannelid"));
            trackVO.setDestWarehouseID(getBaseDataLongPkId(lotEntryDynObj, "stockid"));
            trackVO.setDestLocationID(getBaseDataLongPkId(lotEntryDynObj, "stockaddrid"));
            trackVO.setDestSaleChannelID(getBaseDataLongPkId(entryDynObj, "saleorgchannelid"));
        } else {
            trackVO.setMoveDirect(MoveDirectEnum.MOVEDIRECT_SRC);
            trackVO.setSrcChannelID(getBaseDataLongPkId(entryDynObj, "outchannelid"));
            trackVO.setSrcWarehouseID(getBaseDataLongPkId(lotEntryDynObj, "stockid"));
            trackVO.setSrcLocationID(getBaseDataLongPkId(lotEntryDynObj, "stockaddrid"));
            trackVO.setSrcSaleChannelID(getBaseDataLongPkId(entryDynObj, "saleorgchannelid"));
        }
        // Bill id, entry id and the entity id set by the caller later form the key
        // batchSaveLotMoveTrackVO uses to reuse an existing track row.
        trackVO.setBillID(entryDynObj.getLong("id"));
        trackVO.setBillEntryID(lotEntryDynObj.getLong("id"));
        trackVO.setBillNo(entryDynObj.getString("billno"));
        trackVO.setBillDate(entryDynObj.getDate("outdate"));
        trackVO.setQty(lotEntryDynObj.getBigDecimal("quantity"));
        trackVO.setUnitID(getBaseDataLongPkId(lotEntryDynObj, "unitid"));
        trackVO.setMoveDate(new Date());
    }

    /**
     * The outbound lot number is trimmed; the inbound and inventory-report mappings store it as
     * read, and queryLotData matches on the exact string. The primary-key cast expects the entry's
     * key to be a Long.
     */
    private void setOutBillLotData(DynamicObject lotEntryDynObj, LotVO lotVO) {
        lotVO.setBillEntryId((Long) lotEntryDynObj.getPkValue());
        lotVO.setNumber(StringUtils.trim(lotEntryDynObj.getString("lotnumber")));
        lotVO.setItemID(getBaseDataLongPkId(lotEntryDynObj, "itemid"));
        lotVO.setMaterialID(getBaseDataLongPkId(lotEntryDynObj, "materielid"));
        lotVO.setAuxPtyID(getBaseDataLongPkId(lotEntryDynObj, "auxptyid"));
        lotVO.setProductDate(lotEntryDynObj.getDate("productdate"));
        lotVO.setEffectiveDate(lotEntryDynObj.getDate("expiredate"));
    }

    /**
     * Same shape as getOutBillLotVO, but it reads inbound field keys and sets the inbound entity
     * id on each track.
     */
    private List<LotVO> getInBillLotVO(DynamicObject[] billDynObjs) {
        if (billDynObjs == null || billDynObjs.length == 0) {
            return new ArrayList<>();
        }
        List<LotVO> lotVOList = new ArrayList<>(billDynObjs.length);
        for (DynamicObject entryDynObj : billDynObjs) {
            DynamicObjectCollection lotEntryColl = entryDynObj.getDynamicObjectCollection("billentry");
            if (lotEntryColl == null || lotEntryColl.size() <= 0) {
                continue;
            }
            int seq = 0;
            for (DynamicObject lotEntryDynObj : lotEntryColl) {
                String snNumber = lotEntryDynObj.getString("lotnumber");
                if (StringUtils.isEmpty(snNumber)) {
                    continue;
                }
                LotVO lotVO = new LotVO();
                setInBillLotData(lotEntryDynObj, lotVO);
                lotVO.setCreatorID(getBaseDataLongPkId(entryDynObj, "creator"));
                lotVO.setCreateTime(TimeServiceHelper.now());

                List<LotMoveTrackVO> lotMoveTrackVOList = new ArrayList<>();
                LotMoveTrackVO trackVO = new LotMoveTrackVO();
                trackVO.setBillEntityID("ococic_channelinbill");
                seq++;
                trackVO.setSeq(seq);
                setInBillLotMoveTrackData(entryDynObj, lotEntryDynObj, trackVO);
                lotMoveTrackVOList.add(trackVO);
                lotVO.setLotMoveTrackVOList(lotMoveTrackVOList);
                lotVOList.add(lotVO);
            }
        }
        return lotVOList;
    }

    /**
     * Inbound entries use "materialid", "producedate" and "expirydate", where outbound entries use
     * "materielid", "productdate" and "expiredate".
     */
    private void setInBillLotData(DynamicObject lotEntryDynObj, LotVO lotVO) {
        lotVO.setBillEntryId((Long) lotEntryDynObj.getPkValue());
        lotVO.setNumber(lotEntryDynObj.getString("lotnumber"));
        lotVO.setItemID(getBaseDataLongPkId(lotEntryDynObj, "itemid"));
        lotVO.setMaterialID(getBaseDataLongPkId(lotEntryDynObj, "materialid"));
        lotVO.setAuxPtyID(getBaseDataLongPkId(lotEntryDynObj, "auxptyid"));
        lotVO.setProductDate(lotEntryDynObj.getDate("producedate"));
        lotVO.setEffectiveDate(lotEntryDynObj.getDate("expirydate"));
    }

    /**
     * Here "1" in inway means a source move, which is the reverse of outdirection on outbound
     * bills; any other value records a destination move. Warehouse and location come from the
     * entry fields "warehouse" and "locationid".
     */
    private void setInBillLotMoveTrackData(DynamicObject entryDynObj, DynamicObject lotEntryDynObj, LotMoveTrackVO trackVO) {
        if ("1".equals(entryDynObj.getString("inway"))) {
            trackVO.setMoveDirect(MoveDirectEnum.MOVEDIRECT_SRC);
            trackVO.setSrcChannelID(getBaseDataLongPkId(entryDynObj, "inchannelid"));
            trackVO.setSrcWarehouseID(getBaseDataLongPkId(lotEntryDynObj, "warehouse"));
            trackVO.setSrcLocationID(getBaseDataLongPkId(lotEntryDynObj, "locationid"));
            trackVO.setSrcSaleChannelID(getBaseDataLongPkId(entryDynObj, "sellorgchannel"));
        } else {
            trackVO.setMoveDirect(MoveDirectEnum.MOVEDIRECT_DES);
            trackVO.setDestChannelID(getBaseDataLongPkId(entryDynObj, "inchannelid"));
            trackVO.setDestWarehouseID(getBaseDataLongPkId(lotEntryDynObj, "warehouse"));
            trackVO.setDestLocationID(getBaseDataLongPkId(lotEntryDynObj, "locationid"));
            trackVO.setDestSaleChannelID(getBaseDataLongPkId(entryDynObj, "sellorgchannel"));
        }
        trackVO.setQty(lotEntryDynObj.getBigDecimal("qty"));
        trackVO.setUnitID(getBaseDataLongPkId(lotEntryDynObj, "unitid"));
        trackVO.setMoveDate(new Date());
        trackVO.setBillID(entryDynObj.getLong("id"));
        trackVO.setBillEntryID(lotEntryDynObj.getLong("id"));
        trackVO.setBillNo(entryDynObj.getString("billno"));
        // The bill date for inbound tracks is the header's "instocktime".
        trackVO.setBillDate(entryDynObj.getDate("instocktime"));
    }

    /**
     * Inventory reports keep their rows under "entryentity" and need no sequence counter, because
     * each VO gets a track with seq 1.
     */
    private List<LotVO> getInventoryReportLotVO(List<DynamicObject> dynObjList) {
        if (CommonUtils.isNull(dynObjList)) {
            return new ArrayList<>();
        }

        // The capacity of ten per report is only an initial size guess; the list grows as needed.
        List<LotVO> lotVOList = new ArrayList<>(dynObjList.size() * 10);
        for (DynamicObject billDynObj : dynObjList) {
            DynamicObjectCollection entryColl = billDynObj.getDynamicObjectCollection("entryentity");
            if (CommonUtils.isNull(entryColl)) {
                continue;
            }
            for (DynamicObject billEntryDynObj : entryColl) {
                String snNumber = billEntryDynObj.getString("lotnumber");
                if (StringUtils.isEmpty(snNumber)) {
                    continue;
                }
                lotVOList.add(createLotVoByInventoryReport(billDynObj, billEntryDynObj));
            }
        }
        return lotVOList;
    }

    /**
     * Every report row is recorded as a source move at the reporting channel, with sale channel 0
     * and no destination fields set.
     */
    private LotVO createLotVoByInventoryReport(DynamicObject billDynObj, DynamicObject billEntryDynObj) {
        LotVO lotVO = new LotVO();
        lotVO.setBillEntryId((Long) billEntryDynObj.getPkValue());
        lotVO.setNumber(billEntryDynObj.getString("lotnumber"));
        lotVO.setItemID(getBaseDataLongPkId(billEntryDynObj, "itemid"));
        lotVO.setMaterialID(getBaseDataLongPkId(billEntryDynObj, "materialid"));
        lotVO.setAuxPtyID(getBaseDataLongPkId(billEntryDynObj, "auxptyid"));
        lotVO.setProductDate(billEntryDynObj.getDate("productdate"));
        lotVO.setEffectiveDate(billEntryDynObj.getDate("expiredate"));
        // The creator is the current request user, not the bill's creator as in the inbound and
        // outbound mappings.
        lotVO.setCreatorID(RequestContext.get().getCurrUserId());
        lotVO.setCreateTime(KDDateUtils.now());

        List<LotMoveTrackVO> lotMoveTrackVOList = new ArrayList<>();
        LotMoveTrackVO trackVO = new LotMoveTrackVO();
        trackVO.setSeq(1);
        trackVO.setBillEntityID("ococic_inventoryreport");
        trackVO.setMoveDirect(MoveDirectEnum.MOVEDIRECT_SRC);
        trackVO.setSrcChannelID(getBaseDataLongPkId(billDynObj, "reportchannelid"));
        trackVO.setSrcWarehouseID(getBaseDataLongPkId(billEntryDynObj, "warehouseid"));
        trackVO.setSrcLocationID(getBaseDataLongPkId(billEntryDynObj, "locationid"));
        trackVO.setSrcSaleChannelID(0L);
        trackVO.setQty(billEntryDynObj.getBigDecimal("qty"));
        trackVO.setUnitID(getBaseDataLongPkId(billEntryDynObj, "unitid"));
        trackVO.setMoveDate(new Date());
        trackVO.setBillID(billDynObj.getLong("id"));
        trackVO.setBillEntryID(billEntryDynObj.getLong("id"));
        trackVO.setBillNo(billDynObj.getString("billno"));
        trackVO.setBillDate(billDynObj.getDate("reportdate"));
        lotMoveTrackVOList.add(trackVO);
        lotVO.setLotMoveTrackVOList(lotMoveTrackVOList);

        return lotVO;
    }

    /**
     * Gathers the ids of bills and entries whose entry has at least one "chnloutbill_sn" row, then
     * loads tracks for the given entity whose bill id and entry id are each in those sets. The
     * result is keyed "billid_billentryid", e.g. "1001_2002", and a later row with the same key
     * replaces an earlier one.
     */
    public Map<String, DynamicObject> getChanelOutMoveTrackMap(DynamicObject[] billDynObjs, String billFormId) {
        Set<Long> billIdSet = new HashSet<>();
        Set<Long> billEntryIdSet = new HashSet<>();
        for (DynamicObject billDynObj : billDynObjs) {
            DynamicObjectCollection entryColl = billDynObj.getDynamicObjectCollection("billentry");
            if (entryColl == null || entryColl.size() <= 0) {
                continue;
            }
            for (DynamicObject entryDynObj : entryColl) {
                DynamicObjectCollection snEntryColl = entryDynObj.getDynamicObjectCollection("chnloutbill_sn");
                if (snEntryColl == null || snEntryColl.size() <= 0) {
                    continue;
                }
                // A bill with several qualifying entries is added once, because the set removes
                // duplicates.
                billIdSet.add(billDynObj.getLong("id"));
                billEntryIdSet.add(entryDynObj.getLong("id"));
            }
        }

        QFilter billIdFilter = new QFilter("billid", "in", billIdSet.toArray());
        QFilter billEntryIdFilter = new QFilter("billentryid", "in", billEntryIdSet.toArray());
        QFilter billEntityIdFilter = new QFilter("billentityid", "=", billFormId);
        String selectors = String.join(",", "billdate", "moveDate", "billentityid",
                "billno", "srcchannel", "srcwarehouse", "srclocation",
                "deschannel", "deswarehouse", "deslocation", "billid", "billentryid", "lotid");
        DynamicObject[] moveTrackDynObjs = BusinessDataServiceHelper.load("ococic_lotmovetrack",
                selectors, new QFilter[]{billIdFilter, billEntryIdFilter, billEntityIdFilter});

        Map<String, DynamicObject> moveTrackMap = new HashMap<>();
        if (moveTrackDynObjs != null && moveTrackDynObjs.length > 0) {
            for (DynamicObject moveTrackDynObj : moveTrackDynObjs) {
                String key = moveTrackDynObj.getLong("billid") + "_" + moveTrackDynObj.getLong("billentryid");
                moveTrackMap.put(key, moveTrackDynObj);
            }
        }

        return moveTrackMap;
    }


    /**
     * Reads the long stored under the field key plus "_id"; for example "itemid" reads
     * "itemid_id".
     */
    private long getBaseDataLongPkId(DynamicObject billDynObj, String fieldKey) {
        return billDynObj.getLong(fieldKey + "_id");
    }

    /**
     * String variant of the same lookup; batchSaveLotMoveTrackVO uses it for "billentityid" when
     * building its bill key.
     */
    private String getBaseDataStringPkId(DynamicObject billDynObj, String fieldKey) {
        return billDynObj.getString(fieldKey + "_id");
    }

    /**
     * 批量保存批号及追踪信息
     * billIds:单据Id集合
     * billFormId ：单据标识
     */
    public List<LotVO> saveLot(List<Long> billIds, String billFormId) {
        // Only the channel inbound and outbound form ids are accepted, compared after removing
        // spaces, so " ococic_channelinbill" passes; any other id returns an empty list without
        // reading or writing.
        if (billIds != null && !billIds.isEmpty() &&
                !StringUtils.isEmpty(billFormId) && ("ococic_channelinbill".equals(billFormId.replaceAll(" ", "")) || "ococic_channeloutbill".equals(billFormId.replaceAll(" ", "")))) {
            // getLotVo returns null when no bills load, which this check turns into an empty
            // result.
            List<LotVO> gainLotList = getLotVo(billIds, billFormId);
            if (gainLotList == null || gainLotList.isEmpty()) {
                return new ArrayList<>();
            }

            //根据单据获取追踪信息
            List<LotVO> saveLotVOList = new ArrayList<>(gainLotList.size());
            // Stored tracks for these bills are read so they can be attached to lots; a null
            // result becomes an empty list. The grouping filter drops tracks whose lot id or bill
            // id is not above zero.
            List<LotMoveTrackVO> lotMoveTrackVOList = getLotMoveTrackVO(billIds, billFormId);
            if (lotMoveTrackVOList == null) {
                lotMoveTrackVOList = new ArrayList<>();
            }

            //按批号ID分组追踪信息
            Map<Long, List<LotMoveTrackVO>> moveGroupMap = lotMoveTrackVOList.stream().filter(lotMove -> lotMove.getLotID() > 0 && lotMove.getBillID() > 0)
                    .collect(Collectors.groupingBy(LotMoveTrackVO::getLotID));

            // A VO whose lot id has a group gets that group as its track list in place of the
            // single track built from the bill; the others keep their own track.
            for (LotVO lot : gainLotList) {
                if (moveGroupMap.containsKey(lot.getLotID())) {
                    lot.setLotMoveTrackVOList(moveGroupMap.get(lot.getLotID()));
                }
            }
            //执行保存批号及追踪信息
            saveLotVOList.addAll(batchSaveLot(gainLotList));
            // The result is whatever batchSaveLot returns for the rebuilt VOs.
            return saveLotVOList;

        }
        return new ArrayList<>();
    }

    /**
     * 批量保存批号及追踪信息
     */
    @Transactional
    public List<LotVO> batchSaveLot(List<LotVO> lotVOList) {
        // A null or empty input returns an empty list and makes no query.
        if (lotVOList == null || lotVOList.isEmpty()) {
            return new ArrayList<>();
        }
        List<LotVO> saveLotVOList = new ArrayList<>(lotVOList.size());
        // checkLotData resets and then sets errorMsg on every VO, so the split below depends on it
        // running first.
        checkLotData(lotVOList);

        List<LotVO> errorLotVOList = new ArrayList<>(lotVOList.size());
        // VOs with a non-blank message are kept apart and never reach the queries or saves below.
        for (LotVO lotVO : lotVOList) {
            if (!StringUtils.isBlank(lotVO.getErrorMsg())) {
                errorLotVOList.add(lotVO);
            } else {
                saveLotVOList.add(lotVO);
            }
        }

        //查询LOT信息
        queryLotData(saveLotVOList);
        //收集待保存的追踪信息
        List<LotMoveTrackVO> lotMoveTrackList = new ArrayList<>(lotVOList.size());

        // 保存定期变更的批号对象
        saveLotVOList = batchSaveLotData(saveLotVOList, lotMoveTrackList);

        //追踪信息入库
        batchSaveLotMoveTrackVO(lotMoveTrackList);

        // Failed VOs are appended after the saved ones, so the caller gets every input VO back,
        // with valid ones first.
        saveLotVOList.addAll(errorLotVOList);

        return saveLotVOList;
    }

    /**
     * Loads the items for all positive item ids, then queries each item's material in turn to
     * build the list of items whose material uses auxiliary properties. That list then decides
     * whether a VO needs an aux property id.
     */
    private void checkLotData(List<LotVO> lotVOList) {
        // Duplicate item ids may stay in this list; the "in" filter accepts them.
        List<Long> itemIds = lotVOList.stream().filter(lotVO1 -> lotVO1 != null && lotVO1.getItemID() > 0).map(LotVO::getItemID).collect(Collectors.toList());
        QFilter filter = new QFilter("id", "in", itemIds.toArray());
        DynamicObject[] items = BusinessDataServiceHelper.load(OCDBD_ITEMINFO, "id,material.id",
                new QFilter[]{filter});

        List<Long> itemHasattrIds = null;
        if (items != null && items.length > 0) {
            itemHasattrIds = new ArrayList<>(items.length);
            for (DynamicObject item : items) {
                // 查询商品对应的物料是否启用辅助属性。
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bd_material", "isuseauxpty",
                        new QFilter[]{new QFilter("id", "=", item.get("material.id"))});
                // A material that does not load counts as not using auxiliary properties, so its
                // item is never added to the list.
                if (dynamicObject != null) {
                    boolean hasattr = dynamicObject.getBoolean("isuseauxpty");
                    if (hasattr) {
                        itemHasattrIds.add(item.getLong("id"));
                    }
                }
            }
        }

        // A new builder per VO gathers its messages. Example: a VO with an empty number and item
        // id 0 gets the missing-number text followed directly by the missing-item text.
        for (LotVO lotVO : lotVOList) {
            StringBuilder errMsgBuilder = new StringBuilder();
            //校验是否存在
            lotVO.setErrorMsg(null);
            // A null or empty number is reported.
            if (StringUtils.isEmpty(lotVO.getNumber())) {
                errMsgBuilder.append(getErrMsg(ERR_001));
            }

            // An item whose material uses auxiliary properties needs an aux id above zero.
            // Otherwise only this message is set and the remaining checks for the VO are skipped,
            // discarding any message already collected.
            if (itemHasattrIds != null && itemHasattrIds.size() > 0 && itemHasattrIds.contains(lotVO.getItemID())) {
                if (lotVO.getAuxPtyID() <= 0) {
                    lotVO.setErrorMsg(getErrMsg(ERR_002));
                    continue;
                }
            }

            // An item id of zero or less is reported; such VOs were also left out of the item
            // query above.
            if (lotVO.getItemID() <= 0) {
                errMsgBuilder.append(getErrMsg(ERR_003));
            }

            // The two date checks apply only when the VO's getUseLotDate is true.
            if (lotVO.getUseLotDate() && lotVO.getProductDate() == null) {
                errMsgBuilder.append(getErrMsg(ERR_004));
            }
            if (lotVO.getUseLotDate() && lotVO.getEffectiveDate() == null) {
                errMsgBuilder.append(getErrMsg(ERR_005));
            }
            // An empty builder stores the empty string, which the blank check in batchSaveLot
            // treats as valid.
            lotVO.setErrorMsg(errMsgBuilder.toString());
        }
    }

    // 查询批次信息
    private void queryLotData(List<LotVO> lotVOList) {
        // An empty list returns before any query.
        if (lotVOList == null || lotVOList.isEmpty()) {
            return;
        }

        //查询批号主档数据是否存在
        List<Long> itemIds = lotVOList.stream().filter(lotVO1 -> lotVO1 != null && lotVO1.getItemID() > 0).map(LotVO::getItemID).collect(Collectors.toList());
        // Loads every stored lot for the VOs' items; a VO gets the id of the lot whose number,
        // item id and aux id match. VOs with no match keep their current lot id and later get a
        // new lot.
        QFilter filter = new QFilter("itemId", "in", itemIds.toArray());
        DynamicObject[] lots = BusinessDataServiceHelper.load("ococic_lot", "id,itemId,number,auxptyid",
                new QFilter[]{filter});

        if (lots != null && lots.length > 0) {
            Map<String, DynamicObject> resultMap = new HashMap<>(lots.length);
            for (DynamicObject resultDynObj : lots) {
                // The key joins number, item id and aux id with no separator; for example number
                // "L01", item 100 and aux 0 give "L011000".
                resultMap.put(resultDynObj.getString("number") + getBaseDataLongPkId(resultDynObj, "itemId") + getBaseDataLongPkId(resultDynObj, "auxPtyId"), resultDynObj);
            }
            for (LotVO lotVO : lotVOList) {
                if (resultMap.get(lotVO.getNumber() + lotVO.getItemID() + lotVO.getAuxPtyID()) == null) {
                    continue;
                }
                DynamicObject lotDynObj = resultMap.get(lotVO.getNumber() + lotVO.getItemID() + lotVO.getAuxPtyID());
                lotVO.setLotID(lotDynObj.getLong("id"));
            }
        }
    }

    /**
     * Writes lot master rows. It loads lots already identified, creates lot info rows for VOs
     * without a lot id, and merges VOs through dealLotVOListToNoRepeat. For each merged VO it
     * reuses or creates a lot entity and adds any new date pair. After saving, it copies the saved
     * ids back onto the VOs and appends each merged VO's first track to moveTrackVOList for the
     * caller.
     */
    @Transactional
    private List<LotVO> batchSaveLotData(List<LotVO> lotVOs, List<LotMoveTrackVO> moveTrackVOList) {
        if (lotVOs != null && !lotVOs.isEmpty()) {
            // Only VOs whose lot id is above zero have a stored lot to load.
            DynamicObject[] lotes = BusinessDataServiceHelper.load(lotVOs.stream().filter(lotVO -> lotVO.getLotID() > 0).map(LotVO::getLotID).collect(Collectors.toList()).toArray()
                    , MetadataServiceHelper.getDataEntityType("ococic_lot"));
            //批号信息保存
            Map<String, Long> newLotInfoMap = batchSaveLotInfo(lotVOs.stream().filter(lotVO -> lotVO.getLotID() < 1).collect(Collectors.toList()));
            // Holds the lot entity being filled on each pass of the loop below.
            DynamicObject newLotDynObj = null;
            // One timestamp and one user id are stamped on every lot created or modified in this
            // call.
            Date time = TimeServiceHelper.now();
            long userId = RequestContext.get().getCurrUserId();
            // 已有批号的key为number+id，新增批号的key为number_itemID_auxPtyID
            Map<String, DynamicObject> lotMap = new HashMap<>(lotes == null ? 1 : lotes.length);
            if (lotes != null && lotes.length > 0) {
                for (DynamicObject lot : lotes) {
                    // Existing lots are keyed by number followed by id, e.g. number "L01" and id
                    // 55 give "L0155"; the loop looks them up the same way.
                    lotMap.put(lot.getString("number") + lot.getLong("id"), lot);
                }
            }


            // Distinct VOs with their quantities summed; only these drive the entity updates and
            // the tracks collected below.
            List<LotVO> unRepeatList = dealLotVOListToNoRepeat(lotVOs);
            // 更新已存在的数据
            // 不存在则新增数据
            for (LotVO temp : unRepeatList) {
                // A VO with a lot id reuses the loaded entity when number and id both match.
                if (temp.getLotID() > 0 && lotMap.get(temp.getNumber() + temp.getLotID()) != null) {
                    newLotDynObj = lotMap.get(temp.getNumber() + temp.getLotID());
                } else {
                    // Otherwise a key is built from number, item id and aux id, so merged VOs
                    // sharing these three share one new lot entity instead of creating several.
                    String key = StringUtils.join("_", new Object[]{temp.getNumber(), temp.getItemID(), temp.getAuxPtyID()});
                    // 原始单据的批次号相同时，需在同一单据中使用同一个批次，即，LotVO关联多个相同的批号，应以新增一个批号实体处理数据
                    DynamicObject dynObj = lotMap.get(key);
                    if (dynObj != null) {
                        newLotDynObj = dynObj;
                    } else {
                        // A new lot starts enabled and audited, and it is linked to the lot info
                        // row that batchSaveLotInfo created for its number.
                        newLotDynObj = BusinessDataServiceHelper.newDynamicObject("ococic_lot");
                        newLotDynObj.set("creator", userId);
                        newLotDynObj.set("createtime", time);
                        newLotDynObj.set("enable", EnableStatusEnum.ENABLE.getValue());
                        newLotDynObj.set("status", DataStatusEnum.AUDITED);
                        newLotDynObj.set("lotinfo", newLotInfoMap.get(temp.getNumber()));
                        lotMap.put(key, newLotDynObj);
                    }
                }

                // 有生产日期、有效日期才处理定期变更
                if (temp.getProductDate() != null || temp.getEffectiveDate() != null) {
                    // The date entries list the production and expiry pairs seen for this lot.
                    DynamicObjectCollection lotDatecols = newLotDynObj.getDynamicObjectCollection("ococic_lotdate");
                    // 定期变更是否存在相同数据
                    boolean isExistFlag = false;
                    for (DynamicObject lotDate : lotDatecols) {
                        // A pair counts as already present when DateUtils.isSameDay holds for both
                        // its production and expiry dates, so a time-of-day difference adds no
                        // row.
                        if (DateUtils.isSameDay(lotDate.getDate("productdate"), temp.getProductDate()) && DateUtils.isSameDay(lotDate.getDate("expiredate"), temp.getEffectiveDate())) {
                            isExistFlag = true;
                            break;
                        }
                    }

                    if (!isExistFlag) {
                        DynamicObject lotDateTemp = new DynamicObject(lotDatecols.getDynamicObjectType());
                        // The new row's seq follows the current row count; with two rows it gets
                        // 3.
                        lotDateTemp.set("seq", lotDatecols.size() + 1);
                        lotDateTemp.set("productdate", temp.getProductDate());
                        lotDateTemp.set("expiredate", temp.getEffectiveDate());
                        lotDatecols.add(lotDateTemp);
                        // The collection is set back on the entity after the new row is added.
                        newLotDynObj.set("ococic_lotdate", lotDatecols);
                    }
                }

                //保存主档信息
                newLotDynObj.set("scmLotId", temp.getScmLotId());
                // Master fields are written on every pass, so when several merged VOs share one
                // entity, the last one processed sets these values.
                newLotDynObj.set("number", temp.getNumber());
                newLotDynObj.set("itemId", temp.getItemID());
                newLotDynObj.set("auxPtyId", temp.getAuxPtyID());
                newLotDynObj.set("materialId", temp.getMaterialID());
                newLotDynObj.set("modifier", userId);
                newLotDynObj.set("modifytime", time);

            }

            // Every entity in lotMap is saved in one call, whether it was loaded and updated or
            // created here.
            try {
                // 执行保存
                Object[] resultObjs = SaveServiceHelper.save(
                        lotMap.entrySet().stream().map(obj -> obj.getValue()).collect(Collectors.toList()).toArray(new DynamicObject[lotMap.size()]));
                // Saved rows are keyed by number, item id and aux id without separators, as in
                // queryLotData, to match them back to VOs.
                if (resultObjs != null && resultObjs.length > 0) {
                    Map<String, DynamicObject> resultMap = new HashMap<>(resultObjs.length);
                    for (Object object : resultObjs) {
                        DynamicObject resultDynObj = (DynamicObject) object;
                        resultMap.put(resultDynObj.getString("number") + getBaseDataLongPkId(resultDynObj, "itemId") + getBaseDataLongPkId(resultDynObj, "auxPtyId"), resultDynObj);
                    }
                    // Every input VO, including those merged away, gets the id of the saved lot.
                    for (LotVO temp : lotVOs) {
                        if (resultMap.get(temp.getNumber() + temp.getItemID() + temp.getAuxPtyID()) == null) {
                            continue;
                        }
                        DynamicObject resultDynObj = resultMap.get(temp.getNumber() + temp.getItemID() + temp.getAuxPtyID());
                        temp.setLotID(resultDynObj.getLong("id"));
                    }

                    // Only the first track of each merged VO is collected, with its summed
                    // quantity and the new lot id; batchSaveLotMoveTrackVO stores these after this
                    // method returns.
                    for (LotVO temp : unRepeatList) {
                        if (resultMap.get(temp.getNumber() + temp.getItemID() + temp.getAuxPtyID()) == null) {
                            continue;
                        }
                        DynamicObject resultDynObj = resultMap.get(temp.getNumber() + temp.getItemID() + temp.getAuxPtyID());
                        temp.getLotMoveTrackVOList().get(0).setLotID(resultDynObj.getLong("id"));
                        moveTrackVOList.add(temp.getLotMoveTrackVOList().get(0));
                    }
                }

            } catch (Throwable e) {
                // Logs the stack trace and rethrows, so a failed save stops batchSaveLot before
                // any tracks are stored.
                logger.error("全渠道云更新主档失败:");
                logger.error(ExceptionUtils.getStackTrace(e));
                throw e;
            }
            // The same list that came in is returned, now carrying lot ids.
            return lotVOs;
        }
        // A null or empty input returns a new empty list.
        return new ArrayList<>();
    }

    /**
     * 过滤为一个批号对应一条追踪记录
     *
     * @param lotVOs 批号对象集合
     * @return 去重后的批号对象集合
     */
    private List<LotVO> dealLotVOListToNoRepeat(List<LotVO> lotVOs) {
        // 合并为唯一批号（附加商品、辅助属性；生产日期、有效日期；追踪的数据单位、渠道、仓库、仓位）
        Map<String, LotVO> lotVOMap = new HashMap<>(lotVOs.size());
        // 唯一组合条件的批号对应的数量
        Map<String, BigDecimal> lotNumMap = new HashMap<>(lotVOs.size());
        // The key joins number, item, aux id, both dates, and the first track's unit, channels,
        // sale channels, warehouses and locations. A later VO with the same key replaces the
        // earlier one in the map, while the quantities of all of them are summed. Example: two VOs
        // with equal keys and quantities 3 and 5 leave one VO whose first track has quantity 8.
        // Bill and entry ids are not in the key, so the kept track keeps the last VO's bill
        // reference.
        for (LotVO temp : lotVOs) {
            LotMoveTrackVO lotTrackVo = temp.getLotMoveTrackVOList().get(0);
            String key = StringUtils.join("_", new Object[]{temp.getNumber(), temp.getItemID(), temp.getAuxPtyID(), temp.getProductDate(),
                    temp.getEffectiveDate(), lotTrackVo.getUnitID(),
                    lotTrackVo.getSrcChannelID(), lotTrackVo.getSrcSaleChannelID(), lotTrackVo.getSrcWarehouseID(), lotTrackVo.getSrcLocationID(),
                    lotTrackVo.getDestChannelID(), lotTrackVo.getDestSaleChannelID(), lotTrackVo.getDestWarehouseID(), lotTrackVo.getDestLocationID()});
            lotVOMap.put(key, temp);
            List<LotMoveTrackVO> tempTrackList = temp.getLotMoveTrackVOList();

            // Adds the quantities of every track in the VO's list, counting a null quantity as
            // zero.
            BigDecimal sumQty = tempTrackList.stream().map(trackVO -> trackVO.getQty() != null ? trackVO.getQty() : BigDecimal.ZERO).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
            if (lotNumMap.get(key) != null) {
                sumQty = lotNumMap.get(key).add(sumQty);
            }
            lotNumMap.put(key, sumQty);
        }

        // The order of this list follows HashMap iteration, not the input order.
        List<LotVO> unRepeatList = new ArrayList<>(lotVOs.size());
        for (Map.Entry<String, LotVO> entry : lotVOMap.entrySet()) {
            LotVO temp = entry.getValue();
            String key = entry.getKey();
            if (lotNumMap.get(key) != null) {
                // The kept VO's first track takes the summed quantity in place of its own.
                temp.getLotMoveTrackVOList().get(0).setQty(lotNumMap.get(key));
            }
            unRepeatList.add(temp);
        }
        return unRepeatList;
    }

    /**
     * @param lotVOs 需新增批号信息的批号对象集合
     * @return key为 number批号, value 为主键id
     */
    private Map<String, Long> batchSaveLotInfo(List<LotVO> lotVOs) {
        // One lot info record is created per distinct number. The map keeps each number's id.
        Map<String, Long> map = new HashMap<>(lotVOs.size());
        // Set.add returns false for a number already seen, so the check below skips repeats.
        Set<String> numbers = new HashSet<>(lotVOs.size());
        DynamicObject newLotDynObj = null;
        List<DynamicObject> tempArrays = new ArrayList<>(lotVOs.size());
        Date time = TimeServiceHelper.now();
        long userId = RequestContext.get().getCurrUserId();
        for (LotVO lotVO : lotVOs) {
            if (!numbers.add(lotVO.getNumber())) {
                continue;
            }
            // Each new lot info row is enabled, audited and stamped with one shared time and the
            // current user.
            newLotDynObj = BusinessDataServiceHelper.newDynamicObject("ocdbd_lotinfo");
            newLotDynObj.set("creator", userId);
            newLotDynObj.set("createtime", time);
            newLotDynObj.set("enable", EnableStatusEnum.ENABLE.getValue());
            newLotDynObj.set("status", DataStatusEnum.AUDITED);
            newLotDynObj.set("modifier", userId);
            newLotDynObj.set("modifytime", time);
            newLotDynObj.set("number", lotVO.getNumber());
            tempArrays.add(newLotDynObj);

        }
        try {
            // All rows are saved in one call; each saved row's primary key is then stored under
            // its number, and the cast expects a Long key.
            Object[] resultObjs = SaveServiceHelper.save(tempArrays.toArray(new DynamicObject[tempArrays.size()]));
            if (resultObjs != null && resultObjs.length > 0) {
                for (Object object : resultObjs) {
                    DynamicObject resultDynObj = (DynamicObject) object;
                    map.put(resultDynObj.getString("number"), (Long) resultDynObj.getPkValue());
                }
            }
        } catch (Throwable e) {
            // Logs and rethrows, so batchSaveLotData does not go on without lot info ids.
            logger.error("全渠道云更新主档失败:");
            logger.error(ExceptionUtils.getStackTrace(e));
            throw e;
        }
        return map;
    }

    /**
     * 保存批次动态更新实体关系
     *
     * @param lotMoveTractVOList 动态更新实体关系集合
     */
    @Transactional
    private void batchSaveLotMoveTrackVO(List<LotMoveTrackVO> lotMoveTractVOList) {
        // A null or empty list returns without any query.
        if (lotMoveTractVOList == null || lotMoveTractVOList.isEmpty()) {
            return;
        }

        List<DynamicObject> lotMoveTrackList = new ArrayList<>(lotMoveTractVOList.size());
        //根据批次id集合来获取批次追踪信息
        List<Long> lotMoveTrackIdList = lotMoveTractVOList.stream().filter(lotMove -> lotMove.getLotID() > 0).map(LotMoveTrackVO::getLotID).collect(Collectors.toList());
        // Loads every stored track for the lot ids involved, reading all fields the track entity
        // defines.
        QFilter billIdFilter = new QFilter("lotid", "in", lotMoveTrackIdList.toArray());
        //通过MetadataServiceHelper获取实体类型 type
        MainEntityType type = MetadataServiceHelper.getDataEntityType("ococic_lotmovetrack");

        DynamicObject[] moveTrackDynObjs = BusinessDataServiceHelper.load("ococic_lotmovetrack", String.join(",", type.getFields().keySet()),
                new QFilter[]{billIdFilter});
        // srcMoveTrackMap holds one source track per lot, a later one replacing an earlier;
        // billMoveTrackMap holds tracks under "billid_billentryid_billentityid".
        Map<Long, DynamicObject> srcMoveTrackMap = new HashMap<>();
        Map<String, DynamicObject> billMoveTrackMap = new HashMap<>();

        String keyStr = "";
        if (moveTrackDynObjs != null && moveTrackDynObjs.length > 0) {
            long lotId = 0;
            for (DynamicObject moveTrackDynObj : moveTrackDynObjs) {
                // A track counts as a source move when its stored direction string equals the
                // source enum's value.
                if (MoveDirectEnum.MOVEDIRECT_SRC.getValue().equals(moveTrackDynObj.getString("movedirect"))) {
                    lotId = getBaseDataLongPkId(moveTrackDynObj, "lotid");
                    srcMoveTrackMap.put(lotId, moveTrackDynObj);
                }
                keyStr = moveTrackDynObj.getLong("billid") + "_" + moveTrackDynObj.getLong("billentryid")
                        + "_" + getBaseDataStringPkId(moveTrackDynObj, "billentityid");
                billMoveTrackMap.put(keyStr, moveTrackDynObj);
            }
        }

        Set<Long> billIdSet = new HashSet<>();
        Set<Long> billEntryIdSet = new HashSet<>();
        Set<String> billEntityIdSet = new HashSet<>();
        DynamicObject newlotMoveTrackDynObj = null;
        // For each track, a stored row with the same bill, entry and entity key is reused and
        // overwritten; otherwise a new row is created. Example key: bill 10, entry 20, entity
        // "ococic_channelinbill" gives "10_20_ococic_channelinbill".
        for (LotMoveTrackVO lotMoveTrackVO : lotMoveTractVOList) {
            // Tracks flagged by isDeleteSnMoveTrack add their bill, entry and entity ids to the
            // sets used by the delete step at the end.
            if (lotMoveTrackVO.isDeleteSnMoveTrack()) {
                billIdSet.add(lotMoveTrackVO.getBillID());
                billEntryIdSet.add(lotMoveTrackVO.getBillEntryID());
                billEntityIdSet.add(lotMoveTrackVO.getBillEntityID());
            }
            keyStr = lotMoveTrackVO.getBillID() + "_" + lotMoveTrackVO.getBillEntryID() + "_" + lotMoveTrackVO.getBillEntityID();
            if (billMoveTrackMap.get(keyStr) != null) {
                newlotMoveTrackDynObj = billMoveTrackMap.get(keyStr);
            } else {
                newlotMoveTrackDynObj = BusinessDataServiceHelper.newDynamicObject("ococic_lotmovetrack");
            }
            // A destination move for a lot that has a stored source track copies that track's
            // channel, warehouse, location and sale channel, so the row records where the lot came
            // from.
            if (MoveDirectEnum.MOVEDIRECT_DES == lotMoveTrackVO.getMoveDirect() && srcMoveTrackMap.get(lotMoveTrackVO.getLotID()) != null) {
                DynamicObject srcDyn = srcMoveTrackMap.get(lotMoveTrackVO.getLotID());
                lotMoveTrackVO.setSrcChannelID(getBaseDataLongPkId(srcDyn, "srcchannel"));
                lotMoveTrackVO.setSrcWarehouseID(getBaseDataLongPkId(srcDyn, "srcwarehouse"));
                lotMoveTrackVO.setSrcLocationID(getBaseDataLongPkId(srcDyn, "srclocation"));
                lotMoveTrackVO.setSrcSaleChannelID(getBaseDataLongPkId(srcDyn, "srcsalechannelid"));
            }

            buildMoveTrack(lotMoveTrackVO, newlotMoveTrackDynObj);
            lotMoveTrackList.add(newlotMoveTrackDynObj);
        }

        // All built rows are saved in one call, and a failure is logged and rethrown.
        if (lotMoveTrackList.size() > 0) {
            try {
                SaveServiceHelper.save(lotMoveTrackList.toArray(new DynamicObject[lotMoveTrackList.size()]));
            } catch (Throwable e) {
                logger.error("全渠道云更新渠道主档移动轨迹失败:");
                logger.error(ExceptionUtils.getStackTrace(e));
                throw e;
            }
        }

        // Runs after the save; it deletes track rows whose bill id, entry id and entity id each
        // appear in the flagged sets.
        if (billIdSet.size() > 0) {
            QFilter delBillIdFilter = new QFilter("billid", "in", billIdSet.toArray());
            QFilter billEntryIdFilter = new QFilter("billentryid", "in", billEntryIdSet.toArray());
            QFilter billEntityIdFilter = new QFilter("billentityid", "in", billEntityIdSet.toArray());

            try {
                DeleteServiceHelper.delete("ococic_lotmovetrack",
                        new QFilter[]{delBillIdFilter, billEntryIdFilter, billEntityIdFilter});
            } catch (Throwable e) {
                logger.error("全渠道云删除渠道主档移动轨迹失败:");
                logger.error(ExceptionUtils.getStackTrace(e));
                throw e;
            }
        }
    }

    /**
     * Copies every track field onto the row; unit and lot are stored as ids, and direction as the
     * enum's value, the same form the source check above reads back.
     */
    private void buildMoveTrack(LotMoveTrackVO editModel, DynamicObject moveTrack) {
        moveTrack.set("billdate", editModel.getBillDate());
        moveTrack.set("billno", editModel.getBillNo());
        moveTrack.set("qty", editModel.getQty());
        moveTrack.set("unit", editModel.getUnitID());
        moveTrack.set("billentityid", editModel.getBillEntityID());
        moveTrack.set("billid", editModel.getBillID());
        moveTrack.set("billentryid", editModel.getBillEntryID());
        moveTrack.set("lotid", editModel.getLotID());
        moveTrack.set("moveDate", editModel.getMoveDate());
        moveTrack.set("movedirect", editModel.getMoveDirect().getValue());
        moveTrack.set("srcchannel", editModel.getSrcChannelID());
        moveTrack.set("srcwarehouse", editModel.getSrcWarehouseID());
        moveTrack.set("srclocation", editModel.getSrcLocationID());
        moveTrack.set("srcsalechannelid", editModel.getSrcSaleChannelID());

        moveTrack.set("deschannel", editModel.getDestChannelID());
        moveTrack.set("deswarehouse", editModel.getDestWarehouseID());
        moveTrack.set("deslocation", editModel.getDestLocationID());
        moveTrack.set("destsalechannelid", editModel.getDestSaleChannelID());
    }

    /**
     * 根据渠道出入库单据获取批号对象
     *
     * @param billIds    单据Id
     * @param billFormId 单据标识
     * @return 批号对象集合
     */
    protected List<LotVO> getLotVo(List<Long> billIds, String billFormId) {
        // Returns null, not an empty list, for missing ids, a blank form id or a form id other
        // than the two channel bills after spaces are removed.
        if (billIds == null || billIds.size() < 1 || StringUtils.isBlank(billFormId) || (!"ococic_channelinbill".equals(billFormId.replaceAll(" ", ""))
                && !"ococic_channeloutbill".equals(billFormId.replaceAll(" ", "")))) {
            return null;
        }

        // Resolves the space-free entity name used to load the bills and to choose the mapping.
        String queryFormName = "ococic_channelinbill".equals(billFormId.replaceAll(" ", "")) ?
                "ococic_channelinbill" :
                "ococic_channeloutbill";

        // Bills are loaded by id with the full entity type, so their entry collections are there
        // for the mapping.
        DynamicObject[] channelBills = BusinessDataServiceHelper.load(billIds.toArray(),
                MetadataServiceHelper.getDataEntityType(queryFormName));

        if (channelBills == null || channelBills.length < 1) {
            return null;
        }
        // Lot data is read from the bill entries, as saveLotByDynamicObjects does, and entries
        // without a lot number are skipped.
        return "ococic_channelinbill".equals(queryFormName) ? getInBillLotVO(channelBills) : getOutBillLotVO(channelBills);
    }

    /**
     * 根据billIds单据ID来获取动态实体关系
     *
     * @param billIds    单据Id
     * @param billFormId 主实体标识
     * @return 动态实体关系信息List
     */
    protected List<LotMoveTrackVO> getLotMoveTrackVO(List<Long> billIds, String billFormId) {
        // Invalid input returns null, which saveLot turns into an empty list.
        if (billIds == null || billIds.isEmpty() || StringUtils.isBlank(billFormId)) {
            return null;
        }

        // Loads every track for the bill ids and then keeps only those whose entity id equals the
        // form id with spaces removed.
        DynamicObject[] moves = BusinessDataServiceHelper.load("ococic_lotmovetrack", String.join(",", MetadataServiceHelper.getDataEntityType("ococic_lotmovetrack").getFields().keySet()),
                new QFilter[]{new QFilter("billid", "in", billIds)});

        if (moves == null || moves.length < 1) {
            return null;
        }
        List<LotMoveTrackVO> moveTrackVOList = new ArrayList<>(moves.length);
        for (DynamicObject move : moves) {
            if (StringUtils.isBlank(move.getString("billentityid")) || !billFormId.replaceAll(" ", "").equals(move.getString("billentityid"))) {
                continue;
            }

            LotMoveTrackVO moveTrackVO = new LotMoveTrackVO();
            // The direction is a destination move only when the stored string equals the
            // destination enum's name; blank or any other value gives a source move.
            moveTrackVO.setMoveDirect(!StringUtils.isBlank(move.getString("movedirect")) && move.getString("movedirect").equals(MoveDirectEnum.MOVEDIRECT_DES.name())
                    ? MoveDirectEnum.MOVEDIRECT_DES : MoveDirectEnum.MOVEDIRECT_SRC);
            moveTrackVO.setMoveDate(move.getDate("moveDate") != null ? move.getDate("moveDate") : null);
            // Values not above zero become 0; entry id, sale channels and destination warehouse
            // and location are not copied onto the VO.
            moveTrackVO.setBillID(move.getLong("billid") > 0 ? move.getLong("billid") : 0);
            moveTrackVO.setLotID(getBaseDataLongPkId(move, "lotid"));
            moveTrackVO.setBillEntityID(!StringUtils.isBlank(move.getString("billentityid")) ? move.getString("billentityid") : "");
            moveTrackVO.setBillNo(!StringUtils.isBlank(move.getString("billno")) ? move.getString("billno") : "");
            moveTrackVO.setBillDate(move.getDate("billdate") != null ? move.getDate("billdate") : null);
            // A null quantity becomes zero.
            moveTrackVO.setQty(move.getBigDecimal("qty") != null ? move.getBigDecimal("qty") : new BigDecimal(0));
            moveTrackVO.setUnitID(move.getLong("unit") > 0 ? move.getLong("unit") : 0);
            moveTrackVO.setSrcChannelID(move.getLong("srcchannel") > 0 ? move.getLong("srcchannel") : 0);
            moveTrackVO.setSrcWarehouseID(move.getLong("srcwarehouse") > 0 ? move.getLong("srcwarehouse") : 0);
            moveTrackVO.setSrcLocationID(move.getLong("srclocation") > 0 ? move.getLong("srclocation") : 0);
            moveTrackVO.setDestChannelID(move.getLong("deschannel") > 0 ? move.getLong("deschannel") : 0);
            moveTrackVOList.add(moveTrackVO);
        }
        return moveTrackVOList;


    }

    /**
     * 全渠道根据单据ID来删除ococic_lotmovetrack主档id
     *
     * @param billIds    单据id
     * @param billFormId 单据主实体标识
     */
    public void deleteLot(List<Long> billIds, String billFormId) {
        // Missing ids or a blank form id return without deleting anything.
        if (billIds == null || billIds.isEmpty() || StringUtils.isBlank(billFormId)) {
            return;
        }
        //查询最小实体追踪信息

        QFilter filter = new QFilter("billid", "in", billIds);
        // The form id is matched exactly here, without removing spaces.
        QFilter billEntityIdFilter = new QFilter("billentityid", "=", billFormId);
        DynamicObject[] moves = BusinessDataServiceHelper.load("ococic_lotmovetrack", "id,lotid,billid,BILLENTITYID", new QFilter[]{filter, billEntityIdFilter});

        if (moves == null || moves.length < 1) {
            return;
        }

        List<Long> deleteLotTrackIds = new ArrayList<>(moves.length);
        for (DynamicObject move : moves) {
            deleteLotTrackIds.add(move.getLong("id"));
        }

        if (deleteLotTrackIds.size() > 0) {
            try {
                // Tracks are deleted by their own ids, which the query above collected; a failure
                // is logged and rethrown.
                DeleteServiceHelper.delete("ococic_lotmovetrack", new QFilter("id", "in", deleteLotTrackIds).toArray());
            } catch (Throwable e) {
                logger.error("全渠道云删除渠道主档移动轨迹失败:");
                logger.error(ExceptionUtils.getStackTrace(e));
                throw e;
            }
        }
    }


    /**
     * 根据商品ID获取商品关联的批号信息
     *
     * @param itemID 商品ID
     * @return 批号编码集合
     */
    public Set<Long> gainOcicLotByItemID(String itemID) {
        // A null or empty item id returns an empty set without querying; otherwise each lot of the
        // item adds its "number" read as a long when that value is above zero.
        if (StringUtils.isEmpty(itemID)) {
            return new HashSet<>();
        }

        //查询批号主档数据是否存在
        QFilter filter = new QFilter("itemId", "=", itemID);
        DynamicObject[] lotDbjs = BusinessDataServiceHelper.load("ococic_lot", "id,lotid,number", new QFilter[]{filter});
        if (lotDbjs == null || lotDbjs.length < 1) {
            return new HashSet<>();
        }
        Set<Long> lotSets = new HashSet<>();
        for (DynamicObject dbj : lotDbjs) {
            if (dbj.getLong("number") > 0) {
                lotSets.add(dbj.getLong("number"));
            }
        }
        return lotSets;
    }
}
