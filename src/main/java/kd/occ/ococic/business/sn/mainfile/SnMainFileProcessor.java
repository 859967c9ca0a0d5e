/*
 * Keeps serial-number master records (ococic_snmainfile) and their move tracks
 * (ococic_snmovetrack) in step with business bills. A builder chosen by bill form id through
 * SnMainFileDataCreateFactory turns bill rows into SnMainFileVO objects, each carrying its move
 * tracks. Saving first matches each VO to an existing master by number and item, then writes the
 * masters, then stamps the resulting master ids onto the tracks and writes those; this order is
 * needed because new tracks can only refer to masters that already have ids. Saving a bill clears
 * what earlier saves of the same bills wrote, while deletion keeps masters still referenced by
 * other bills' tracks and resets their hbillid. Validation is passed to the same builders, and a
 * cover-mode delete removes in-stock masters by stock attributes.
 */
package kd.occ.ococic.business.sn.mainfile;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ococic.business.sn.billdata.SnMainFileData;
import kd.occ.ococic.business.sn.billdata.SnMainFileDataCreateFactory;
import kd.occ.ococic.enums.MoveDirectEnum;
import kd.occ.ococic.enums.OperateTypeEnum;
import kd.occ.ococic.enums.SnStatusEnum;
import kd.occ.ococic.pojo.SnMainFileVO;
import kd.occ.ococic.pojo.SnMoveTrackVO;
import kd.occ.ococic.util.CommonUtils;

/**
 * Has no fields, so every call works only on its arguments and the database, and a shared instance
 * carries nothing from one call to the next.
 */
public class SnMainFileProcessor {

    /**
     * 保存单据的序列号到序列号主档
     */
    public List<SnMainFileVO> saveSnMainFile(List<DynamicObject> billDynObjList, String billFormId) {
        List<SnMainFileVO> saveSnMainFileVOList = new ArrayList<>();
        if(CommonUtils.isNull(billDynObjList)){
            return saveSnMainFileVOList;
        }else {

            // Only bills with an id above zero can already own serial records, so unsaved bills
            // are left out of the cleanup below but still take part in building VOs.
            List<Long> billIdList = billDynObjList.stream().filter(billDynObj -> billDynObj.getLong("id")>0).map(billDynObj->billDynObj.getLong("id")).collect(Collectors.toList());
            // Clearing what earlier saves of these bills wrote comes first, so the masters and
            // tracks built next replace them; masters still referenced by other bills survive this
            // step and are found again by number and item in querySnMainFileId.
            deleteSnMainFile(billIdList,billFormId);
            // The factory picks the builder by form id, so each bill type maps its own fields into
            // SnMainFileVO objects and their move tracks.
            SnMainFileData snMainFileData = SnMainFileDataCreateFactory.getSnMainFileData(billFormId);
            List<SnMainFileVO> snMainFileVOList = snMainFileData.getSnMainFileData(billDynObjList,billFormId,OperateTypeEnum.SAVE);
            saveSnMainFileVOList = saveSnMainFile(snMainFileVOList);
        }
        return saveSnMainFileVOList;
    }

    /**
     * 按单据重新加载并更新序列号
     * @param operateType 操作类型
     */
    public List<SnMainFileVO> updateSnMainFileByFormId(List<Long> billIdList, String billFormId, OperateTypeEnum operateType){
        List<SnMainFileVO> saveSnMainFileVOList = new ArrayList<>();
        if(CommonUtils.isNull(billIdList)){
            return saveSnMainFileVOList;
        }else {
            // Bills are reloaded with the full data entity type of the form, so the builder sees
            // every field instead of only what a caller passed in.
            DynamicObject[] billDynObjs = BusinessDataServiceHelper.load(billIdList.toArray(), MetadataServiceHelper.getDataEntityType(billFormId));
            SnMainFileData snMainFileData = SnMainFileDataCreateFactory.getSnMainFileData(billFormId);
            // The given operation type is handed to the builder; unlike the save path, nothing is
            // deleted first, so existing masters are matched by number and item and existing
            // tracks by their bill-line key and updated in place.
            List<SnMainFileVO> snMainFileVOList = snMainFileData.getSnMainFileData(CommonUtils.convertToList(billDynObjs),billFormId,operateType);
            saveSnMainFileVOList = saveSnMainFile(snMainFileVOList);
        }
        return saveSnMainFileVOList;
    }

    /**
     * Reads the primary key of a base-data reference, which is stored under the field key plus
     * "_id"; for example "snmainfileid" reads "snmainfileid_id".
     */
    private long getBaseDataLongPkId(DynamicObject billDynObj, String fieldKey){
        return billDynObj.getLong(fieldKey+"_id");
    }

    /**
     * Same as the long variant, for references whose primary key is a string, such as the bill
     * entity on a move track.
     */
    private String getBaseDataStringPkId(DynamicObject billDynObj, String fieldKey){
        return billDynObj.getString(fieldKey+"_id");
    }

    /**
     * Takes ready-built VOs and returns the same VO objects, with snMainFileID filled for every
     * master that was saved.
     */
    public List<SnMainFileVO> saveSnMainFile(List<SnMainFileVO> snMainFileVOList){
        if(CommonUtils.isNull(snMainFileVOList)){
            return snMainFileVOList;
        }
        // Ids must be resolved before the batch save, because a VO with an id above zero updates
        // that master while one at zero or below creates a new master.
        querySnMainFileId(snMainFileVOList);
        snMainFileVOList = batchSaveSnMainFileData(snMainFileVOList);
        //追踪记录
        List<SnMoveTrackVO> snMoveTrackVOList = new ArrayList<>();
        // Tracks are linked only after the masters are saved, because a new master's id is known
        // only from the save result; a VO whose master was not saved passes on whatever id it had,
        // which may be zero.
        for(SnMainFileVO snMainFileVO : snMainFileVOList){
           if(snMainFileVO.getSnMoveTrackVOList() != null && snMainFileVO.getSnMoveTrackVOList().size() > 0){
               for(SnMoveTrackVO moveTractVO : snMainFileVO.getSnMoveTrackVOList()){
                   moveTractVO.setSnMainFileID(snMainFileVO.getSnMainFileID());
               }
               snMoveTrackVOList.addAll(snMainFileVO.getSnMoveTrackVOList());
           }
        }
        // Tracks of all VOs go in one batch, so existing tracks are loaded with a single query.
        batchSaveSnMoveTrackVO(snMoveTrackVOList);
        return snMainFileVOList;
    }

    /**
     * 校验单据的序列号主档
     */
    public Map<Long, List<String>> checkSnByBill(List<DynamicObject> billDynObjList, String billFormId){
        // The builder chosen by form id does the checking, and the map it returns is passed
        // through unchanged.
        SnMainFileData snMainFileData = SnMainFileDataCreateFactory.getSnMainFileData(billFormId);
        Map<Long,List<String>> result = snMainFileData.checkSnMainFileData(billDynObjList,billFormId);
        return result;
    }

    /**
     * 校验接口传入的序列号主档
     */
    public Map<Long, List<String>>  apicheckSnMainFileData(List<Map<Object, Object>> allEntryDynObjList, String billFormId){
        // Same delegation as checkSnByBill, for entry maps received through an interface instead
        // of bill objects.
        SnMainFileData snMainFileData = SnMainFileDataCreateFactory.getSnMainFileData(billFormId);
        Map<Long, List<String>> result = snMainFileData.apicheckSnMainFileData(allEntryDynObjList,billFormId);
        return result;

    }

    /**
     * Sets snMainFileID on each VO whose number and item already exist as a master record; VOs
     * without a match keep their current id. Numbers are compared with exact String.equals.
     */
    private void querySnMainFileId(List<SnMainFileVO> snMainFileVOList){
        if(snMainFileVOList.size() ==0){
            return;
        }
        // Only non-empty numbers go into the query.
        List<String> snNumberList = snMainFileVOList.stream().filter(snMainFileVO1 -> StringUtils.isNotEmpty(snMainFileVO1.getNumber())).map(SnMainFileVO::getNumber).collect(Collectors.toList());
        QFilter filter = new QFilter("number","in",snNumberList.toArray());
        // Only id, number and item are loaded, because only the match and its id are needed; the
        // same number can exist under different items, hence the item check below.
        DynamicObject[] snDynObjs = BusinessDataServiceHelper.load("ococic_snmainfile",String.join(",","id","number","itemid"),new QFilter[]{filter});
        if(snDynObjs != null && snDynObjs.length>0){
            for(SnMainFileVO snMainFileVO : snMainFileVOList){
                for(DynamicObject barcodeDynObj : snDynObjs){
                    // For example, a VO with number S1 and item 9 matches a record S1/9 but not
                    // S1/8; left unmatched, it keeps its id and, if that is zero, a new master
                    // S1/9 is created later.
                    if(snMainFileVO.getNumber().equals(barcodeDynObj.getString("number")) && snMainFileVO.getItemID() == barcodeDynObj.getLong("itemid_id")){
                        snMainFileVO.setSnMainFileID(barcodeDynObj.getLong("id"));
                        break;
                    }
                }
            }
        }
    }

    /**
     * 保存序列号主档信息
     * @param snMainFileVOList
     */
    private List<SnMainFileVO> batchSaveSnMainFileData(List<SnMainFileVO> snMainFileVOList){
        if(CommonUtils.isNull(snMainFileVOList)){
            return snMainFileVOList;
        }
        List<DynamicObject> snMainFileList = new ArrayList<>(snMainFileVOList.size());
        // Masters to update are loaded in one call with all their fields, so the save below writes
        // back complete records.
        List<Long> snMainFileIdList = snMainFileVOList.stream().filter(snMainFileVO1 -> snMainFileVO1.getSnMainFileID()>0L).map(SnMainFileVO::getSnMainFileID).collect(Collectors.toList());
        DynamicObject[] snMainFileDynObjs = BusinessDataServiceHelper.load(snMainFileIdList.toArray(),MetadataServiceHelper.getDataEntityType("ococic_snmainfile"));
        DynamicObject newSnDynObj = null;
        for(SnMainFileVO snMainFileVO : snMainFileVOList){
            // A VO whose master is not loaded is skipped.
            newSnDynObj = null;
            if(snMainFileVO.getSnMainFileID()>0L){
                // The loop has no break, but ids are unique, so at most one loaded record matches.
                for(DynamicObject dynObj : snMainFileDynObjs){
                    if(snMainFileVO.getSnMainFileID() == dynObj.getLong("id")){
                        newSnDynObj = dynObj;
                    }
                }
            }else{
                // A new master starts empty and receives its identity fields in the branch below.
                newSnDynObj = BusinessDataServiceHelper.newDynamicObject("ococic_snmainfile");
            }
            if(newSnDynObj != null){
                // Identity fields such as number, item, material, lot and dates are written only
                // when a master is created; an existing master keeps its own values even where the
                // VO differs.
                if(snMainFileVO.getSnMainFileID() <= 0L){
                    newSnDynObj.set("number",snMainFileVO.getNumber());
                    newSnDynObj.set("auxsno",snMainFileVO.getAuxsno());
                    newSnDynObj.set("auxsnt",snMainFileVO.getAuxsnt());
                    newSnDynObj.set("outboxno",snMainFileVO.getOutboxno());
                    newSnDynObj.set("packageno",snMainFileVO.getPackageno());
                    newSnDynObj.set("materialid",snMainFileVO.getMaterialID());
                    newSnDynObj.set("itemid",snMainFileVO.getItemID());
                    newSnDynObj.set("auxptyid",snMainFileVO.getAuxPtyID());
                    newSnDynObj.set("scmsnid",snMainFileVO.getScmSNID());
                    newSnDynObj.set("lotid",snMainFileVO.getLotID());
                    newSnDynObj.set("lotnum",snMainFileVO.getLotNum());
                    newSnDynObj.set("projectid",snMainFileVO.getProjectID());
                    newSnDynObj.set("productdate",snMainFileVO.getProductDate());
                    newSnDynObj.set("effectivedate",snMainFileVO.getEffectiveDate());
                    // A new master gets lock status "0" and creation type "D"; creator and create
                    // time are set only here, while modifier and modify time below are set on
                    // every save.
                    newSnDynObj.set("lockstatus","0");
                    newSnDynObj.set("createtype","D");
                    newSnDynObj.set("creator",RequestContext.get().getUserId());
                    newSnDynObj.set("createtime", TimeServiceHelper.now());
                }else if(newSnDynObj.getLong("lotid_id") == 0 && StringUtils.isNotEmpty(newSnDynObj.getString("lotnum"))) {
                	newSnDynObj.set("lotid",snMainFileVO.getLotID());
                }
                // 引用序列号的单据
                newSnDynObj.set("hbillid", snMainFileVO.getBillId());
                // 发货记录单据清空hbillid
                if("ocbsoc_delivery_record".equalsIgnoreCase(snMainFileVO.getSnMoveTrackVOList().get(0).getBillEntityID())) {
                	newSnDynObj.set("hbillid", 0L);
                }
                // Status, channel, organization, stock place, owner and keeper are written for new
                // and existing masters alike, so every save moves the master to the position the
                // bill describes.
                newSnDynObj.set("snstatus",snMainFileVO.getSnStatus().getValue());
                newSnDynObj.set("channelid",snMainFileVO.getChannelID());
                newSnDynObj.set("salechannelid",snMainFileVO.getSaleChannelID());
                newSnDynObj.set("saleorgid",snMainFileVO.getSaleOrgID());
                newSnDynObj.set("channelstockid",snMainFileVO.getChannelStockId());
                newSnDynObj.set("channellocationid",snMainFileVO.getChannelLocationID());
                newSnDynObj.set("channelstockstatusid",snMainFileVO.getChannelStockStatusID());
                newSnDynObj.set("channelstocktypeid",snMainFileVO.getChannelStockTypeID());
                newSnDynObj.set("ownertype",snMainFileVO.getOwnerType());
                newSnDynObj.set("ownerid",snMainFileVO.getOwnerID());
                newSnDynObj.set("keepertype",snMainFileVO.getKeeperType());
                newSnDynObj.set("keeperid",snMainFileVO.getKeeperID());
                newSnDynObj.set("modifier",RequestContext.get().getUserId());
                newSnDynObj.set("modifytime", TimeServiceHelper.now());
                // Masters of every VO that has one go into a single batch save.
                snMainFileList.add(newSnDynObj);
            }
        }
        // Ids are copied back by matching serial number and item; VOs sharing both all receive the
        // same id.
        Object[] resultObjs = SaveServiceHelper.save(snMainFileList.toArray(new DynamicObject[snMainFileList.size()]));
        if(resultObjs != null && resultObjs.length>0){
            for(Object object : resultObjs){
                DynamicObject resultDynObj = (DynamicObject)object;
                for(SnMainFileVO snMainFileVO : snMainFileVOList){
                    // Matching is by number and item rather than by position, so it does not
                    // depend on the order of the save result.
                    if(resultDynObj.getString("number").equals(snMainFileVO.getNumber()) && resultDynObj.getLong("itemid_id") == snMainFileVO.getItemID()){
                        snMainFileVO.setSnMainFileID(resultDynObj.getLong("id"));
                    }
                }
            }
        }
       return snMainFileVOList;
    }

    /**
     * 保存序列号轨迹信息
     * @param snMoveTrackVOList
     */
    private void batchSaveSnMoveTrackVO(List<SnMoveTrackVO> snMoveTrackVOList){
        // Empty input returns before any query is run.
        if(snMoveTrackVOList.size() == 0){
            return;
        }
        List<DynamicObject> snMoveTrackList = new ArrayList<>(snMoveTrackVOList.size());
        DynamicObject newSnMoveTrackDynObj = null;
        // Existing tracks of all masters involved are loaded in one query with every field of the
        // track entity, since reused tracks are saved back whole.
        List<Long> snMainFileIdList = snMoveTrackVOList.stream().filter(snMoveTrackVO1 -> snMoveTrackVO1.getSnMainFileID()>0L).map(SnMoveTrackVO::getSnMainFileID).collect(Collectors.toList());
        QFilter snFileIdFilter = new QFilter("snmainfileid","in",snMainFileIdList.toArray());
        MainEntityType type = MetadataServiceHelper.getDataEntityType("ococic_snmovetrack");
        DynamicObject[] moveTrackDynObjs = BusinessDataServiceHelper.load("ococic_snmovetrack",String.join(",",type.getFields().keySet()),new QFilter[]{snFileIdFilter});
        Map<Long,DynamicObject> srcMoveTrackMap = new HashMap<>();
        Map<String,DynamicObject> billMoveTrackMap = new HashMap<>();
        String keyStr = "";
        if(moveTrackDynObjs != null && moveTrackDynObjs.length>0){
            long snMainFileId = 0L;
            for(DynamicObject moveTrackDynObj : moveTrackDynObjs){
                // One source-direction track is remembered per master; if several exist, the one
                // loaded last wins.
                if(MoveDirectEnum.MOVEDIRECT_SRC.getValue().equals(moveTrackDynObj.getString("movedirect"))){
                    snMainFileId = getBaseDataLongPkId(moveTrackDynObj, "snmainfileid");
                    srcMoveTrackMap.put(snMainFileId,moveTrackDynObj);
                }
                // The key joins bill id, entry id, bill entity id and master id with underscores,
                // e.g. bill 100, entry 7, entity E and master 55 give "100_7_E_55"; the VO key
                // below is built the same way so the two can match.
                keyStr = moveTrackDynObj.getLong("billid")+"_"+moveTrackDynObj.getLong("billentryid")+"_"
                        +getBaseDataStringPkId(moveTrackDynObj, "billentityid")+"_"+getBaseDataLongPkId(moveTrackDynObj, "snmainfileid");
                billMoveTrackMap.put(keyStr,moveTrackDynObj);

            }
        }
        Set<Long> deleteBillIdSet = new HashSet<>();
        Set<Long> deleteBillEntryIdSet = new HashSet<>();
        Set<String> deleteBillEntityIdSet = new HashSet<>();

        for(SnMoveTrackVO snMoveTrackVO : snMoveTrackVOList){
            // Tracks flagged for deletion are not saved; only their bill id, entry id and entity
            // id are collected for the delete at the end.
            if(snMoveTrackVO.isDeleteSnMoveTrack()){
                deleteBillIdSet.add(snMoveTrackVO.getBillID());
                deleteBillEntryIdSet.add(snMoveTrackVO.getBillEntryID());
                deleteBillEntityIdSet.add(snMoveTrackVO.getBillEntityID());
            }else{
                keyStr = snMoveTrackVO.getBillID()+"_"+snMoveTrackVO.getBillEntryID()+"_"+snMoveTrackVO.getBillEntityID()+"_"+snMoveTrackVO.getSnMainFileID();
                // An existing track for the same bill line and serial is reused so a re-save updates it
                // instead of adding a second row.
                if(billMoveTrackMap.get(keyStr)!=null){
                    newSnMoveTrackDynObj = billMoveTrackMap.get(keyStr);
                }else{
                    newSnMoveTrackDynObj = BusinessDataServiceHelper.newDynamicObject("ococic_snmovetrack");
                }


                // Every field is overwritten, so a reused track takes the VO's values completely.
                newSnMoveTrackDynObj.set("movedirect",snMoveTrackVO.getMoveDirect().getValue());
                newSnMoveTrackDynObj.set("billentityid",snMoveTrackVO.getBillEntityID());
                newSnMoveTrackDynObj.set("billno",snMoveTrackVO.getBillNo());
                newSnMoveTrackDynObj.set("itemid",snMoveTrackVO.getItemID());
                newSnMoveTrackDynObj.set("billid",snMoveTrackVO.getBillID());
                newSnMoveTrackDynObj.set("snmainfileid",snMoveTrackVO.getSnMainFileID());
                newSnMoveTrackDynObj.set("materialid",snMoveTrackVO.getMaterialID());
                newSnMoveTrackDynObj.set("movedate",snMoveTrackVO.getMoveDate());
                newSnMoveTrackDynObj.set("billdate",snMoveTrackVO.getBillDate());
                long srcChannelID = 0L;
                long srcChannelStockId = 0L;
                long srcChannelLocationID = 0L;
                long srcSaleOrgID = 0L;
                long srcSaleChannelID = 0L;
                long srcChannelStockStatusID = 0L;
                long srcChannelStockTypeID = 0L;
                long srcOwnerID = 0L;
                String srcOwnerType = StringUtils.EMPTY;
                long srcKeeperID = 0L;
                String srcKeeperType = StringUtils.EMPTY;
                //目标方向时，源渠道相关信息从已有的源轨迹中取出
                if(srcMoveTrackMap.containsKey(snMoveTrackVO.getSnMainFileID()) && (MoveDirectEnum.MOVEDIRECT_DES == snMoveTrackVO.getMoveDirect())){
                    DynamicObject trackDynObj = srcMoveTrackMap.get(snMoveTrackVO.getSnMainFileID());
                    srcChannelID = getBaseDataLongPkId(trackDynObj, "srcchannelid");
                    srcChannelStockId = getBaseDataLongPkId(trackDynObj, "srcchannelstockid");
                    srcChannelLocationID = getBaseDataLongPkId(trackDynObj, "srcchannellocationid");
                    srcSaleOrgID = getBaseDataLongPkId(trackDynObj, "srcsaleorgid");
                    srcSaleChannelID = getBaseDataLongPkId(trackDynObj, "srcsalechannelid");
                    srcChannelStockStatusID = getBaseDataLongPkId(trackDynObj, "srcstockstatusid");
                    srcChannelStockTypeID = getBaseDataLongPkId(trackDynObj, "srcstocktypeid");
                    srcOwnerID = getBaseDataLongPkId(trackDynObj, "srcownerid");
                    srcOwnerType = trackDynObj.getString("srcownertype");
                    srcKeeperID = getBaseDataLongPkId(trackDynObj, "srckeeperid");
                    srcKeeperType = trackDynObj.getString("srckeepertype");

                }else{
                    // In every other case, including all source-direction tracks, the VO's own
                    // source values are used.
                    srcChannelID = snMoveTrackVO.getSrcChannelID();
                    srcChannelStockId = snMoveTrackVO.getSrcChannelStockId();
                    srcChannelLocationID = snMoveTrackVO.getSrcChannelLocationID();
                    srcSaleOrgID = snMoveTrackVO.getSrcSaleOrgID();
                    srcSaleChannelID = snMoveTrackVO.getSrcSaleChannelID();
                    srcChannelStockStatusID = snMoveTrackVO.getSrcChannelStockStatusID();
                    srcChannelStockTypeID = snMoveTrackVO.getSrcChannelStockTypeID();
                    srcOwnerID = snMoveTrackVO.getSrcOwnerID();
                    srcOwnerType = snMoveTrackVO.getSrcOwnerType();
                    srcKeeperID = snMoveTrackVO.getSrcKeeperID();
                    srcKeeperType = snMoveTrackVO.getSrcKeeperType();
                }
                newSnMoveTrackDynObj.set("srcchannelid",srcChannelID);
                newSnMoveTrackDynObj.set("srcchannelstockid",srcChannelStockId);
                newSnMoveTrackDynObj.set("srcchannellocationid",srcChannelLocationID);
                newSnMoveTrackDynObj.set("srcsaleorgid",srcSaleOrgID);
                newSnMoveTrackDynObj.set("srcsalechannelid",srcSaleChannelID);
                newSnMoveTrackDynObj.set("srcstockstatusid",srcChannelStockStatusID);
                newSnMoveTrackDynObj.set("srcstocktypeid",srcChannelStockTypeID);
                newSnMoveTrackDynObj.set("srcownerid",srcOwnerID);
                newSnMoveTrackDynObj.set("srcownertype",srcOwnerType);
                newSnMoveTrackDynObj.set("srckeeperid",srcKeeperID);
                newSnMoveTrackDynObj.set("srckeepertype",srcKeeperType);


                // Destination values always come from the VO.
                newSnMoveTrackDynObj.set("destchannelid",snMoveTrackVO.getDestChannelID());
                newSnMoveTrackDynObj.set("destchannelstockid",snMoveTrackVO.getDestChannelStockId());
                newSnMoveTrackDynObj.set("destchannellocationid",snMoveTrackVO.getDestChannelLocationID());
                newSnMoveTrackDynObj.set("destsaleorgid",snMoveTrackVO.getDestSaleOrgID());
                newSnMoveTrackDynObj.set("destsalechannelid",snMoveTrackVO.getDestSaleChannelID());
                newSnMoveTrackDynObj.set("remark",snMoveTrackVO.getRemark());
                newSnMoveTrackDynObj.set("billentryid",snMoveTrackVO.getBillEntryID());
                newSnMoveTrackDynObj.set("auxptyid",snMoveTrackVO.getAuxPtyID());
                snMoveTrackList.add(newSnMoveTrackDynObj);
            }
        }
        if(snMoveTrackList.size() > 0){
            // All new and reused tracks are written in one call.
            SaveServiceHelper.save(snMoveTrackList.toArray(new DynamicObject[snMoveTrackList.size()]));
        }
        // Deletion runs after the save. The three filters are independent "in" lists, so a track
        // matches when its bill id, entry id and entity id each appear among the collected values,
        // even if they came from different flagged VOs; for example, flags for bill 1 entry 10 and
        // bill 2 entry 20 also match a track of bill 1 entry 20.
        if(deleteBillIdSet.size() > 0){
            QFilter billIdFilter = new QFilter("billid","in",deleteBillIdSet.toArray());
            QFilter billEntryIdFilter = new QFilter("billentryid","in",deleteBillEntryIdSet.toArray());
            QFilter billEntityIdFilter = new QFilter("billentityid","in",deleteBillEntityIdSet.toArray());
            DeleteServiceHelper.delete("ococic_snmovetrack",new QFilter[]{billIdFilter,billEntryIdFilter,billEntityIdFilter});
        }
    }

    /**
     * 删除序列号主档和轨迹表
     * @param billIdList
     * @param billFormId
     */
    public void deleteSnMainFile(List<Long> billIdList, String billFormId) {
        // A null or empty list does nothing.
        if(billIdList == null || billIdList.isEmpty()){
            return;
        }
        // The entity filter limits the search to tracks written for this form's bills.
        QFilter billIdFilter = new QFilter("billid","in",billIdList.toArray());
        QFilter billEntityIdFilter = new QFilter("billentityid","=",billFormId);
        DynamicObject[] snMoveTrackDynObjs = BusinessDataServiceHelper.load("ococic_snmovetrack",String.join(",","id","snmainfileid"),new QFilter[]{billIdFilter, billEntityIdFilter});
        // Masters are found only through tracks, so without tracks there is nothing to delete.
        if(snMoveTrackDynObjs == null || snMoveTrackDynObjs.length == 0){
            return;
        }
        Set<Long> trackIdSet = new HashSet<>(snMoveTrackDynObjs.length);
        Set<Long> snMainFileIdSet = new HashSet<>(snMoveTrackDynObjs.length);
        for(DynamicObject trackDynObj : snMoveTrackDynObjs){
            trackIdSet.add(trackDynObj.getLong("id"));
            snMainFileIdSet.add(getBaseDataLongPkId(trackDynObj, "snmainfileid"));
        }

        //剔除还有其他单据引用的序列号
        QFilter snFileIdFilter = new QFilter("snmainfileid","in",snMainFileIdSet.toArray());
        DynamicObject[] trackDynObjs = BusinessDataServiceHelper.load("ococic_snmovetrack",String.join(",","id","snmainfileid"),new QFilter[]{snFileIdFilter});
        //记录每个序列号的轨迹
        Map<Long,Set<Long>> snMainFileIdMap = new HashMap<>();
        long snMainFileId = 0L;
        long trackId = 0L;
        // Example: deleting bill 100 found T1 (master A) and T2 (master B); this load returns T1,
        // T2 and T3 of bill 200 on master B. T3 is not in trackIdSet, so B is removed from the
        // set, leaving only A to be deleted.
        for(DynamicObject trackDynObj : trackDynObjs){
            snMainFileId = getBaseDataLongPkId(trackDynObj, "snmainfileid");
            trackId = trackDynObj.getLong("id");
            if(!snMainFileIdMap.containsKey(snMainFileId)){
                Set<Long> snTrackIdSet = new HashSet<>();
                snTrackIdSet.add(trackId);
                snMainFileIdMap.put(snMainFileId,snTrackIdSet);
            }else {
                snMainFileIdMap.get(snMainFileId).add(trackId);
            }
            // A serial is kept only when a track of another bill, not one being deleted, refers to it.
            if(!trackIdSet.contains(trackId)){
                //若有其他单据引用，则剔除
                snMainFileIdSet.remove(snMainFileId);
            }
        }

        // Tracks are deleted by id rather than by bill filter, so exactly the tracks found at the
        // start are removed.
        if(trackIdSet.size()>0){
            QFilter trackIdFilter = new QFilter("id","in",trackIdSet.toArray());
            DeleteServiceHelper.delete("ococic_snmovetrack",new QFilter[]{trackIdFilter});
        }
        // Only masters with no tracks from other bills are deleted.
        if(snMainFileIdSet.size()>0){
            QFilter snMainFileIdFilter = new QFilter("id","in",snMainFileIdSet.toArray());
            DeleteServiceHelper.delete("ococic_snmainfile",new QFilter[]{snMainFileIdFilter});
        }
        // Kept serials still held by the deleted bills are freed for the next bill.
        Set<Long> keptSnMainFileIdSet = new HashSet<>(snMainFileIdMap.keySet());
        keptSnMainFileIdSet.removeAll(snMainFileIdSet);
        if(keptSnMainFileIdSet.size()>0){
            // Among kept masters, only those whose hbillid is one of the given bill ids are reset;
            // this filter compares bill ids only and does not check the form.
            DynamicObject[] keptSnDynObjs = BusinessDataServiceHelper.load("ococic_snmainfile",String.join(",","id","hbillid"),
                    new QFilter[]{new QFilter("id","in",keptSnMainFileIdSet.toArray()), new QFilter("hbillid","in",billIdList.toArray())});
            for(DynamicObject snDynObj : keptSnDynObjs){
                snDynObj.set("hbillid",0L);
            }
            SaveServiceHelper.save(keptSnDynObjs);
        }
    }

    /**
     * 覆盖数据时，按条件删除在库的序列号主档和轨迹表
     *
     * @param billInfoList
     * @param billFormId
     */
    public void deleteSnMainFileCover(List<JSONObject> billInfoList, String billFormId) {
        // Each JSON entry describes one stock line by sales org, channel, item, auxiliary
        // property, lot number, production date and expiry date; every in-stock master matching
        // all of these is removed along with its tracks.
        if (billInfoList == null || billInfoList.isEmpty()) {
            return;
        }

        Set<Long> deleteSnIdSet = new HashSet<>(billInfoList.size());
        for (JSONObject billInfo : billInfoList) {
            // One query runs per entry, and ids are collected in a set, so a master matched by
            // several entries is deleted only once.
            QFilter saleOrgFilter = new QFilter("saleorgid", "=", billInfo.getLong("saleorgid"));
            QFilter channelIdFilter = new QFilter("channelid", "=", billInfo.getLong("channelid"));
            QFilter ItemIdFilter = new QFilter("itemid", "=", billInfo.getLong("itemid"));
            QFilter auxptyIdFilter = new QFilter("auxptyid", "=", billInfo.getLong("auxptyid"));
            QFilter LotIdFilter = new QFilter("lotnum", "=", billInfo.getString("lotnum"));
            QFilter productdateFilter = new QFilter("productdate", "=", billInfo.getDate("productdate"));
            QFilter effectivedateFilter = new QFilter("effectivedate", "=", billInfo.getDate("effectivedate"));
            // Only masters in the in-stock status match, so serials in any other status stay.
            QFilter SNStatusFilter = new QFilter("snstatus", "=", SnStatusEnum.INSTOCK.getValue());

            DynamicObject[] SnDynObjs = BusinessDataServiceHelper.load("ococic_snmainfile", "id", new QFilter[]{ItemIdFilter, LotIdFilter, channelIdFilter,saleOrgFilter,auxptyIdFilter,
                    productdateFilter,effectivedateFilter,SNStatusFilter});
            Set<Long> snIdSet;
            if(SnDynObjs != null && SnDynObjs.length > 0){
            	snIdSet = Arrays.stream(SnDynObjs).map(r -> r.getLong("id")).collect(Collectors.toSet());
                deleteSnIdSet.addAll(snIdSet);
            }
        }
        // Tracks that refer to the collected masters are deleted first, then the masters
        // themselves.
        QFilter trackIdFilter = new QFilter("snmainfileid","in",deleteSnIdSet.toArray());
        DeleteServiceHelper.delete("ococic_snmovetrack",new QFilter[]{trackIdFilter});

        QFilter snIdFilter = new QFilter("id","in",deleteSnIdSet.toArray());
        DeleteServiceHelper.delete("ococic_snmainfile",new QFilter[]{snIdFilter});

    }

}
