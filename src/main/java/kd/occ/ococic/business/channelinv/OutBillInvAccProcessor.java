/*
 * Converts channel out bills into channel stock flow records and log records, one per row of the
 * "billentry" collection, loaded with the "ococic_channeloutbill" entity type. Unlike the
 * inventory report processor, each field is copied inline in both methods, and the project is read
 * from the row. The stock direction depends on both the header field "outdirection" and the
 * operation type. The log method applies no direction logic, and it adds the stock and assist
 * units plus the bill identity. Both methods load the bills separately by the same ids.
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
import kd.occ.ococic.util.CommonUtils;

/**
 * 出库单处理类
 */
public class OutBillInvAccProcessor extends InvAccProcessor {

    /**
     * 返回构造渠道库存流水对象
     */
    @Override
    protected List<ChannelInvAccVO> getChannelInvAccVo(List<Long> billIdList, OperateTypeEnum operateType) {
        // When there are no ids, this empty list is returned rather than null; otherwise it holds
        // one record per row across all bills.
        List<ChannelInvAccVO> invAccVOList = new ArrayList<>();
        if (CommonUtils.isNull(billIdList))
        {
            return invAccVOList;
        }

        // Loads the full bills, header and rows, for all ids in one call.
        DynamicObject[] billDynObjs = BusinessDataServiceHelper.load(billIdList.toArray(),
                MetadataServiceHelper.getDataEntityType("ococic_channeloutbill"));

        for (DynamicObject outBillDynObj:billDynObjs) //循环处理每一张单据
        {

            DynamicObjectCollection entryColl = outBillDynObj.getDynamicObjectCollection("billentry");

            // Bills with no rows are passed over without adding anything.
            if (!CommonUtils.isNull(entryColl)) {
                for (DynamicObject entryDynObj : entryColl) {
                    ChannelInvAccVO invAccVO = new ChannelInvAccVO();

                    // The field keys here are specific to this bill: "materielid" for material,
                    // "stockid" and "stockaddrid" for warehouse and location, "basequantity" for
                    // quantity and "lotid" for lot. The log method must read the same keys.
                    invAccVO.setItemID(getBaseDataLongPkId(entryDynObj, "itemid")); //商品ID
                    invAccVO.setMaterialID(getBaseDataLongPkId(entryDynObj, "materielid")); //商品物料ID
                    invAccVO.setAuxPtyID(getBaseDataLongPkId(entryDynObj, "auxptyid")); //规格型号
                    invAccVO.setProjectID(getBaseDataLongPkId(entryDynObj, "projectid")); //项目特征
                    invAccVO.setProductDate(entryDynObj.getDate("productdate")); //生产日期
                    invAccVO.setEffectiveDate(entryDynObj.getDate("expiredate")); //有效期至

                    // Channel and sales org come from the bill header, so all rows of one bill
                    // share them.
                    invAccVO.setChannelID(getBaseDataLongPkId(outBillDynObj, "outchannelid")); //渠道ID
                    invAccVO.setSaleOrgID(getBaseDataLongPkId(outBillDynObj, "org")); //销售组织ID
                    invAccVO.setChannelStockId(getBaseDataLongPkId(entryDynObj, "stockid")); //渠道仓库
                    invAccVO.setChannelLocationID(getBaseDataLongPkId(entryDynObj, "stockaddrid")); //渠道库位
                    invAccVO.setChannelStockStatusID(getBaseDataLongPkId(entryDynObj, "stockstatusid")); //渠道库存状态ID
                    invAccVO.setChannelStockTypeID(getBaseDataLongPkId(entryDynObj, "stocktypeid")); //渠道库存类型ID
                    invAccVO.setOwnerID(getBaseDataLongPkId(entryDynObj, "ownerid")); //货主
                    invAccVO.setOwnerType(entryDynObj.getString("ownertype")); //货主类型
                    invAccVO.setKeeperID(getBaseDataLongPkId(entryDynObj, "keeperid")); //保管方
                    invAccVO.setKeeperType(entryDynObj.getString("keepertype")); //保管方类型

                    invAccVO.setBaseUnitID(getBaseDataLongPkId(entryDynObj, "baseunitid")); //基本单位
                    invAccVO.setBaseQty(entryDynObj.getBigDecimal("basequantity"));  //基本数量

                    invAccVO.setLotID(getBaseDataLongPkId(entryDynObj, "lotid")); //批号ID
                    invAccVO.setLotNum(entryDynObj.getString("lotnumber")); //批号

                    //出库单审核，渠道库存减少；渠道出库单反审核，渠道库存增加
                    //渠道入库单审核，渠道库存增加；渠道入库单反审核，渠道库存减少
                    if ("1".equals(outBillDynObj.getString("outdirection"))) // 出库单出库业务
                    {
                        // Direction "1" means outbound business: AUDIT gives OUT and any other
                        // operation type gives IN. For example, outdirection "1" with AUDIT
                        // reduces stock for every row.
                        if (OperateTypeEnum.AUDIT == operateType)
                        {
                            invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.OUT); //出库
                        }
                        else
                        {
                            invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.IN); //入库
                        }
                    }
                    else // 入库业务
                    {
                        // Any outdirection other than "1", including a missing value (equals on
                        // null is false), is handled as inbound business: AUDIT gives IN and any
                        // other operation type gives OUT.
                        if (OperateTypeEnum.AUDIT == operateType)
                        {
                            invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.IN); //入库
                        }
                        else
                        {
                            invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.OUT); //出库
                        }
                    }


                    // Bill id, row id, the "billentry" key and the row seq identify the source row
                    // of each flow record.
                    invAccVO.setBillId(outBillDynObj.getLong("id"));
                    invAccVO.setBillEntryId(entryDynObj.getLong("id"));
                    invAccVO.setBillEntryKey("billentry");
                    invAccVO.setEntrySeq(entryDynObj.getLong("seq"));
                    invAccVOList.add(invAccVO);
                }
            }
        }

        return invAccVOList;
    }


    /**
     * 返回渠道库存流水日志列表
     */
    @Override
    protected List<ChannelInvAccLogVO> getChannelInvAccLogVo(List<Long> billIdList) {
        List<ChannelInvAccLogVO> invAccLogVOList = new ArrayList<>();
        // Same empty-input rule as the flow method, written as an explicit null and size check.
        if (billIdList == null || billIdList.size() == 0)
        {
            return invAccLogVOList;
        }

        DynamicObject[] billDynObjs = BusinessDataServiceHelper.load(billIdList.toArray(),
                MetadataServiceHelper.getDataEntityType("ococic_channeloutbill"));

        for (DynamicObject outBillDynObj:billDynObjs)
        {

            DynamicObjectCollection entryColl = outBillDynObj.getDynamicObjectCollection("billentry");
            // A bill whose row collection is null or empty is skipped; every other row produces a
            // log record, whatever the bill's direction.
            if (entryColl == null || entryColl.size() <= 0)
            {
                continue;
            }

            for (DynamicObject lineDynObj:entryColl)
            {
                ChannelInvAccLogVO invAccLotVO = new ChannelInvAccLogVO();

                // Uses the same field keys as the flow method so that log and flow rows describe
                // the same goods, location and lot.
                invAccLotVO.setItemID(getBaseDataLongPkId(lineDynObj, "itemid")); //商品ID
                invAccLotVO.setMaterialID(getBaseDataLongPkId(lineDynObj, "materielid")); //商品物料ID
                invAccLotVO.setAuxPtyID(getBaseDataLongPkId(lineDynObj, "auxptyid")); //规格型号
                invAccLotVO.setProjectID(getBaseDataLongPkId(lineDynObj, "projectid")); //项目特征
                invAccLotVO.setProductDate(lineDynObj.getDate("productdate")); //生产日期
                invAccLotVO.setEffectiveDate(lineDynObj.getDate("expiredate")); //有效期至

                invAccLotVO.setChannelID(getBaseDataLongPkId(outBillDynObj, "outchannelid")); //渠道ID
                invAccLotVO.setSaleOrgID(getBaseDataLongPkId(outBillDynObj, "org")); //销售组织ID
                invAccLotVO.setChannelStockId(getBaseDataLongPkId(lineDynObj, "stockid")); //渠道仓库
                invAccLotVO.setChannelLocationID(getBaseDataLongPkId(lineDynObj, "stockaddrid")); //渠道库位
                invAccLotVO.setChannelStockStatusID(getBaseDataLongPkId(lineDynObj, "stockstatusid")); //渠道库存状态ID
                invAccLotVO.setChannelStockTypeID(getBaseDataLongPkId(lineDynObj, "stocktypeid")); //渠道库存类型ID
                invAccLotVO.setOwnerID(getBaseDataLongPkId(lineDynObj, "ownerid")); //货主
                invAccLotVO.setOwnerType(lineDynObj.getString("ownertype")); //货主类型
                invAccLotVO.setKeeperID(getBaseDataLongPkId(lineDynObj, "keeperid")); //保管方
                invAccLotVO.setKeeperType(lineDynObj.getString("keepertype")); //保管方类型

                invAccLotVO.setBaseUnitID(getBaseDataLongPkId(lineDynObj, "baseunitid")); //基本单位
                invAccLotVO.setBaseQty(lineDynObj.getBigDecimal("basequantity"));  //基本数量

                // Only the log record carries units: the stock unit comes from "unitid" and the
                // assist unit from "auxptyunitid".
                invAccLotVO.setStockUnitId(getBaseDataLongPkId(lineDynObj, "unitid"));  // 库存单位
                invAccLotVO.setAssistUnitId(getBaseDataLongPkId(lineDynObj, "auxptyunitid"));  //辅助单位

                invAccLotVO.setLotID(getBaseDataLongPkId(lineDynObj, "lotid")); //批号ID

                invAccLotVO.setLotNum(lineDynObj.getString("lotnumber")); //批号

                // Bill id, the fixed entity key, bill number and row id let each log row be traced
                // to its source bill row.
                invAccLotVO.setBillID(outBillDynObj.getLong("id"));
                invAccLotVO.setBillEntityID("ococic_channeloutbill");
                invAccLotVO.setBillNo(outBillDynObj.getString("billno"));
                invAccLotVO.setBillEntryID(lineDynObj.getLong("id"));
                invAccLogVOList.add(invAccLotVO);
            }
        }

        return invAccLogVOList;
    }
}
