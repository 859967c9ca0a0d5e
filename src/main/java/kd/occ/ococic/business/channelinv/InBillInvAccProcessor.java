/*
 * Reads channel in-bills (form ococic_channelinbill) and turns each entry row into a value object
 * for the processor. Both methods load every requested bill in one call. For each row they copy
 * header fields (inbound channel, org) and row fields (item, material, warehouse, owner, quantity,
 * lot and so on) into one VO. getChannelInvAccVo also sets the in/out direction from the header
 * field inway and the operate type. getChannelInvAccLogVo adds units, sales channel, bill number
 * and form id for the log. A null or empty id list returns an empty list, and bills without
 * entries contribute nothing.
 */
package kd.occ.ococic.business.channelinv;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.occ.ococic.enums.ChannelInvAccInOutTypeEnum;
import kd.occ.ococic.enums.OperateTypeEnum;
import kd.occ.ococic.pojo.ChannelInvAccLogVO;
import kd.occ.ococic.pojo.ChannelInvAccVO;

/**
 * 渠道入库单渠道库存数据处理服务
 */
public class InBillInvAccProcessor extends InvAccProcessor {

    /**
     * 获取渠道库存基础信息
     * @param billIdList
     * @return
     */
    @Override
    protected List<ChannelInvAccVO> getChannelInvAccVo(List<Long> billIdList, OperateTypeEnum operateType) {

        List<ChannelInvAccVO> invAccVOList = new ArrayList<>();
        if (billIdList == null || billIdList.size() == 0){
            return invAccVOList;
        }
        // The ids go in as an Object array, and the entity type is resolved from the in-bill form
        // id on each call.
        DynamicObject[] billDynObjs = BusinessDataServiceHelper.load(billIdList.toArray(),
                MetadataServiceHelper.getDataEntityType("ococic_channelinbill"));
        //遍历单据
        for (DynamicObject inBillDynObj : billDynObjs){
            //获取单据分录
            DynamicObjectCollection entryColl = inBillDynObj.getDynamicObjectCollection("billentry");
            //遍历分录 处理单据行的数据
            if (entryColl != null && entryColl.size()>0){
                // One VO per entry row; header values such as inchannelid and org are repeated on
                // every row of the same bill.
                for (DynamicObject entryDynObj : entryColl){
                    ChannelInvAccVO invAccVO = new ChannelInvAccVO();
                    //商品ID
                    invAccVO.setItemID(getBaseDataLongPkId(entryDynObj,"itemid"));
                    //物料ID
                    invAccVO.setMaterialID(getBaseDataLongPkId(entryDynObj,"materialid"));
                    //辅助属性
                    invAccVO.setAuxPtyID(getBaseDataLongPkId(entryDynObj,"auxptyid"));
                    //项目编码
                    invAccVO.setProjectID(getBaseDataLongPkId(entryDynObj,"projectid"));
                    //生产日期
                    invAccVO.setProductDate(entryDynObj.getDate("producedate"));
                    //失效日期
                    invAccVO.setEffectiveDate(entryDynObj.getDate("expirydate"));
                    //入库渠道ID
                    invAccVO.setChannelID(getBaseDataLongPkId(inBillDynObj,"inchannelid"));
                    //组织ID
                    invAccVO.setSaleOrgID(getBaseDataLongPkId(inBillDynObj,"org"));
                    //渠道仓库
                    invAccVO.setChannelStockId(getBaseDataLongPkId(entryDynObj,"warehouse"));
                    //渠道仓位
                    invAccVO.setChannelLocationID(getBaseDataLongPkId(entryDynObj,"locationid"));
                    //库存状态
                    invAccVO.setChannelStockStatusID(getBaseDataLongPkId(entryDynObj,"stockstatus"));
                    //库存类型
                    invAccVO.setChannelStockTypeID(getBaseDataLongPkId(entryDynObj,"stocktype"));
                    //货主
                    invAccVO.setOwnerID(getBaseDataLongPkId(entryDynObj,"ownerid"));
                    //货主类型
                    invAccVO.setOwnerType(entryDynObj.getString("ownertype"));
                    //保管者
                    invAccVO.setKeeperID(getBaseDataLongPkId(entryDynObj,"keeperid"));
                    //保管者类型
                    invAccVO.setKeeperType(entryDynObj.getString("keepertype"));
                    //基本单位
                    invAccVO.setBaseUnitID(getBaseDataLongPkId(entryDynObj,"baseunitid"));
                    //基本数量
                    invAccVO.setBaseQty(entryDynObj.getBigDecimal("baseqty"));
                    //批号
                    invAccVO.setLotID(getBaseDataLongPkId(entryDynObj,"lotnumberid"));
                    //批次号
                    invAccVO.setLotNum(entryDynObj.getString("lotnumber"));
                    //账目类型 出入配置
                    if("1".equals(inBillDynObj.getString("inway"))){
                        // Direction table: inway "1" with AUDIT gives IN and any other operate
                        // type gives OUT. Any other inway value, null included, flips this. For
                        // example, inway "2" with AUDIT gives OUT, so a reversal posts the
                        // opposite of the audit.
                        if (OperateTypeEnum.AUDIT == operateType){
                            invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.IN);
                        }else{
                            invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.OUT);
                        }
                    }else {
                        if (OperateTypeEnum.AUDIT == operateType){
                            invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.OUT);
                        }else{
                            invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.IN);
                        }
                    }
                    //单据ID
                    invAccVO.setBillId(inBillDynObj.getLong("id"));
                    //单据分录ID
                    invAccVO.setBillEntryId(entryDynObj.getLong("id"));
                    // The entry key is the literal used to read the collection above. Together
                    // with bill id, entry id and seq, it locates the source row.
                    invAccVO.setBillEntryKey("billentry");
                    // The seq is stored as a long here.
                    invAccVO.setEntrySeq(entryDynObj.getLong("seq"));
                    invAccVOList.add(invAccVO);
                }
            }
        }
        // A flat list across all loaded bills, in the order bills and rows were iterated.
        return invAccVOList;
    }

    /**
     * 获取渠道库存日志基础信息
     * @param billIdList
     * @return
     */
    @Override
    protected List<ChannelInvAccLogVO> getChannelInvAccLogVo(List<Long> billIdList) {

        // Same empty-input guard as the account method: nothing is loaded for a null or empty
        // list.
        List<ChannelInvAccLogVO> invAccLogVOList = new ArrayList<>();
        if (billIdList == null || billIdList.size() == 0){
            return invAccLogVOList;
        }
        DynamicObject[] billDynObjs = BusinessDataServiceHelper.load(billIdList.toArray(),
                MetadataServiceHelper.getDataEntityType("ococic_channelinbill"));
        //遍历单据
        for (DynamicObject inBillDynObj : billDynObjs){
            //获取单据分录
            DynamicObjectCollection entryColl = inBillDynObj.getDynamicObjectCollection("billentry");
            //遍历分录 处理单据行的数据
            if (entryColl != null && entryColl.size()>0){
                for (DynamicObject entryDynObj : entryColl){
                    // Unlike the account VO, the log VO takes the header sellorgchannel, the stock
                    // and assist units, the bill number and the form id. It has no in/out type,
                    // entry key or seq.
                    ChannelInvAccLogVO invAccLotVO = new ChannelInvAccLogVO();
                    //商品ID
                    invAccLotVO.setItemID(getBaseDataLongPkId(entryDynObj,"itemid"));
                    //物料ID
                    invAccLotVO.setMaterialID(getBaseDataLongPkId(entryDynObj,"materialid"));
                    //辅助属性
                    invAccLotVO.setAuxPtyID(getBaseDataLongPkId(entryDynObj,"auxptyid"));
                    //项目编码
                    invAccLotVO.setProjectID(getBaseDataLongPkId(entryDynObj,"projectid"));
                    //生产日期
                    invAccLotVO.setProductDate(entryDynObj.getDate("producedate"));
                    //失效日期
                    invAccLotVO.setEffectiveDate(entryDynObj.getDate("expirydate"));
                    //入库渠道ID
                    invAccLotVO.setChannelID(getBaseDataLongPkId(inBillDynObj,"inchannelid"));
                    //组织ID
                    invAccLotVO.setSaleOrgID(getBaseDataLongPkId(inBillDynObj,"org"));
                    //销售渠道
                    invAccLotVO.setSaleChannelID(getBaseDataLongPkId(inBillDynObj,"sellorgchannel"));
                    //渠道仓库
                    invAccLotVO.setChannelStockId(getBaseDataLongPkId(entryDynObj,"warehouse"));
                    //渠道仓位
                    invAccLotVO.setChannelLocationID(getBaseDataLongPkId(entryDynObj,"locationid"));
                    //库存状态
                    invAccLotVO.setChannelStockStatusID(getBaseDataLongPkId(entryDynObj,"stockstatus"));
                    //库存类型
                    invAccLotVO.setChannelStockTypeID(getBaseDataLongPkId(entryDynObj,"stocktype"));
                    //货主
                    invAccLotVO.setOwnerID(getBaseDataLongPkId(entryDynObj,"ownerid"));
                    //货主类型
                    invAccLotVO.setOwnerType(entryDynObj.getString("ownertype"));
                    //保管者
                    invAccLotVO.setKeeperID(getBaseDataLongPkId(entryDynObj,"keeperid"));
                    //保管者类型
                    invAccLotVO.setKeeperType(entryDynObj.getString("keepertype"));
                    //基本单位
                    invAccLotVO.setBaseUnitID(getBaseDataLongPkId(entryDynObj,"baseunitid"));
                    //基本数量
                    invAccLotVO.setBaseQty(entryDynObj.getBigDecimal("baseqty"));
                    //库存单位
                    invAccLotVO.setStockUnitId(getBaseDataLongPkId(entryDynObj,"unitid"));
                    //辅助单位
                    invAccLotVO.setAssistUnitId(getBaseDataLongPkId(entryDynObj,"assistunitid"));
                    //批号
                    invAccLotVO.setLotID(getBaseDataLongPkId(entryDynObj,"lotnumberid"));
                    //批次号
                    invAccLotVO.setLotNum(entryDynObj.getString("lotnumber"));
                    //单据ID
                    invAccLotVO.setBillID(inBillDynObj.getLong("id"));
                    // The form id is the same literal used to load the bills, so each log row
                    // names the form it came from.
                    invAccLotVO.setBillEntityID("ococic_channelinbill");
                    invAccLotVO.setBillNo(inBillDynObj.getString("billno"));
                    //单据分录ID
                    invAccLotVO.setBillEntryID(entryDynObj.getLong("id"));

                    // One log VO per entry row, so the count matches the account method for the
                    // same ids.
                    invAccLogVOList.add(invAccLotVO);
                }
            }
        }
        // Empty when no loaded bill has any entry rows.
        return invAccLogVOList;
    }
}
