/*
 * Turns retail order bills, loaded with the "ocococ_retailbill" entity type, into channel stock
 * flow records and log records. Only rows of "entryentity" whose "stockupdate" value equals "B",
 * in either case, produce output, and both methods apply that same filter, so they cover the same
 * rows. Audit makes every selected row an outbound flow, and any other operation type makes it
 * inbound. Field keys differ from the other processors ("goodsid", "auxpropid", "expirydate",
 * "branchid", "bizorgid", "baseunitqty", "lotno"), and no project id is set.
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
 * 零售订单处理类
 */
public class RetailBillInvAccProcessor extends InvAccProcessor {

        /**
         * 返回构造渠道库存流水对象
         */
        @Override
        protected List<ChannelInvAccVO> getChannelInvAccVo(List<Long> billIdList, OperateTypeEnum operateType) {
            // This empty list is returned rather than null when there are no ids; otherwise rows
            // from all bills are collected here in bill order.
            List<ChannelInvAccVO> invAccVOList = new ArrayList<>();
            if (billIdList == null || billIdList.size() == 0)
            {
                return invAccVOList;
            }

            // Loads the full retail bills, header and rows, for the given ids in one call.
            DynamicObject[] billDynObjs = BusinessDataServiceHelper.load(billIdList.toArray(),
                    MetadataServiceHelper.getDataEntityType("ocococ_retailbill"));

            for (DynamicObject retailBillDynObj:billDynObjs)
            {

                DynamicObjectCollection entryColl = retailBillDynObj.getDynamicObjectCollection("entryentity");
                // Bills without rows are skipped before any row is examined.
                if (entryColl == null || entryColl.size() <= 0)
                {
                    continue;
                }

                for (DynamicObject entryDynObj:entryColl)
                {

                    // The record is created before the filter, so a skipped row just discards it
                    // without adding it to the list.
                    ChannelInvAccVO invAccVO = new ChannelInvAccVO();

                    // Only "B" or "b" passes; any other value, or null (equalsIgnoreCase returns
                    // false), skips the row. For example, a row with "A" adds no flow record.
                    if (!"B".equalsIgnoreCase(entryDynObj.getString("stockupdate"))) //不是更新渠道库存的不管
                    {
                        continue;
                    }



                    // Item, material and spec come from retail-specific keys. The project id is
                    // never set in this processor, unlike the other two.
                    invAccVO.setItemID(getBaseDataLongPkId(entryDynObj, "goodsid")); //商品ID
                    invAccVO.setMaterialID(getBaseDataLongPkId(entryDynObj, "materialid")); //商品物料ID
                    invAccVO.setAuxPtyID(getBaseDataLongPkId(entryDynObj, "auxpropid")); //规格型号

                    invAccVO.setProductDate(entryDynObj.getDate("productdate")); //生产日期
                    invAccVO.setEffectiveDate(entryDynObj.getDate("expirydate")); //有效期至

                    // Channel comes from the header "branchid" and sales org from "bizorgid", so
                    // all rows of a bill share them.
                    invAccVO.setChannelID(getBaseDataLongPkId(retailBillDynObj, "branchid")); //渠道ID
                    invAccVO.setSaleOrgID(getBaseDataLongPkId(retailBillDynObj, "bizorgid")); //销售组织ID
                    invAccVO.setChannelStockId(getBaseDataLongPkId(entryDynObj, "stockid")); //渠道仓库
                    invAccVO.setChannelLocationID(getBaseDataLongPkId(entryDynObj, "stockpositionid")); //渠道库位
                    invAccVO.setChannelStockStatusID(getBaseDataLongPkId(entryDynObj, "channelstockstatusid")); //渠道库存状态ID
                    invAccVO.setChannelStockTypeID(getBaseDataLongPkId(entryDynObj, "channelstocktypeid")); //渠道库存类型ID
                    invAccVO.setOwnerID(getBaseDataLongPkId(entryDynObj, "ownerid")); //货主
                    invAccVO.setOwnerType(entryDynObj.getString("ownertype")); //货主类型
                    invAccVO.setKeeperID(getBaseDataLongPkId(entryDynObj, "keeperid")); //保管方
                    invAccVO.setKeeperType(entryDynObj.getString("keepertype")); //保管方类型

                    invAccVO.setBaseUnitID(getBaseDataLongPkId(entryDynObj, "baseunitid")); //基本单位
                    // The base quantity is copied from "baseunitqty" as stored, and its sign is
                    // not changed here.
                    invAccVO.setBaseQty(entryDynObj.getBigDecimal("baseunitqty"));  //基本数量


                    invAccVO.setLotID(getBaseDataLongPkId(entryDynObj, "lotid")); //批号ID
                    invAccVO.setLotNum(entryDynObj.getString("lotno")); //批号

                    //零售订单审核，渠道库存减少、零售订单反审核，渠道库存增加
                    if (OperateTypeEnum.AUDIT == operateType)
                    {
                        // Audit of a retail order reduces channel stock, so it yields OUT; any
                        // other operation type yields IN for the same row. For example, a row of 5
                        // units under AUDIT is an outbound flow of 5.
                        invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.OUT); //出库
                    }
                    else
                    {
                        invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.IN); //入库
                    }

                    // Bill id, row id, the "entryentity" key and the row seq identify the source
                    // row.
                    invAccVO.setBillId(retailBillDynObj.getLong("id"));
                    invAccVO.setBillEntryId(entryDynObj.getLong("id"));
                    invAccVO.setBillEntryKey("entryentity");
                    invAccVO.setEntrySeq(entryDynObj.getLong("seq"));
                    invAccVOList.add(invAccVO);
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
            // Same empty-input rule as the flow method: an empty list, never null.
            if (billIdList == null || billIdList.size() == 0)
            {
                return invAccLogVOList;
            }

            // The bills are loaded again here, separately from the flow method, by the same ids.
            DynamicObject[] billDynObjs = BusinessDataServiceHelper.load(billIdList.toArray(),
                    MetadataServiceHelper.getDataEntityType("ocococ_retailbill"));

            for (DynamicObject retailBillDynObj:billDynObjs)
            {

                DynamicObjectCollection entryColl = retailBillDynObj.getDynamicObjectCollection("entryentity");
                // Bills whose entry collection is null or empty are skipped. Only entries that
                // reach the stock flow (stockupdate "B") yield a log row.
                if (entryColl == null || entryColl.size() <= 0)
                {
                    continue;
                }

                for (DynamicObject entryDynObj:entryColl)
                {
                    // Same "B" filter as the flow method; keeping the two identical is what keeps
                    // the log rows matched to the flow rows.
                    if (!"B".equalsIgnoreCase(entryDynObj.getString("stockupdate")))
                    {
                        continue;
                    }
                    ChannelInvAccLogVO invAccLotVO = new ChannelInvAccLogVO();

                    // These reads use the same keys as the flow method, so each log row describes
                    // the same goods, location and lot as its flow row.
                    invAccLotVO.setItemID(getBaseDataLongPkId(entryDynObj, "goodsid")); //商品ID
                    invAccLotVO.setMaterialID(getBaseDataLongPkId(entryDynObj, "materialid")); //商品物料ID
                    invAccLotVO.setAuxPtyID(getBaseDataLongPkId(entryDynObj, "auxpropid")); //规格型号
                    invAccLotVO.setProductDate(entryDynObj.getDate("productdate")); //生产日期
                    invAccLotVO.setEffectiveDate(entryDynObj.getDate("expirydate")); //有效期至

                    invAccLotVO.setChannelID(getBaseDataLongPkId(retailBillDynObj, "branchid")); //渠道ID
                    invAccLotVO.setSaleOrgID(getBaseDataLongPkId(retailBillDynObj, "bizorgid")); //销售组织ID
                    invAccLotVO.setChannelStockId(getBaseDataLongPkId(entryDynObj, "stockid")); //渠道仓库
                    invAccLotVO.setChannelLocationID(getBaseDataLongPkId(entryDynObj, "stockpositionid")); //渠道库位
                    invAccLotVO.setChannelStockStatusID(getBaseDataLongPkId(entryDynObj, "channelstockstatusid")); //渠道库存状态ID
                    invAccLotVO.setChannelStockTypeID(getBaseDataLongPkId(entryDynObj, "channelstocktypeid")); //渠道库存类型ID
                    invAccLotVO.setOwnerID(getBaseDataLongPkId(entryDynObj, "ownerid")); //货主
                    invAccLotVO.setOwnerType(entryDynObj.getString("ownertype")); //货主类型
                    invAccLotVO.setKeeperID(getBaseDataLongPkId(entryDynObj, "keeperid")); //保管方
                    invAccLotVO.setKeeperType(entryDynObj.getString("keepertype")); //保管方类型

                    invAccLotVO.setBaseUnitID(getBaseDataLongPkId(entryDynObj, "baseunitid")); //基本单位
                    invAccLotVO.setBaseQty(entryDynObj.getBigDecimal("baseunitqty"));  //基本数量
                    // Units appear only on the log record: the stock unit comes from "stockunitid"
                    // and the assist unit from "auxunitid".
                    invAccLotVO.setStockUnitId(getBaseDataLongPkId(entryDynObj, "stockunitid"));  // 库存单位
                    invAccLotVO.setAssistUnitId(getBaseDataLongPkId(entryDynObj, "auxunitid"));  //辅助单位

                    invAccLotVO.setLotID(getBaseDataLongPkId(entryDynObj, "lotid")); //批号ID
                    invAccLotVO.setLotNum(entryDynObj.getString("lotno")); //批号

                    // Bill id, the fixed entity key, bill number and row id tie the log row to its
                    // retail bill row.
                    invAccLotVO.setBillID(retailBillDynObj.getLong("id"));
                    invAccLotVO.setBillEntityID("ocococ_retailbill");
                    invAccLotVO.setBillNo(retailBillDynObj.getString("billno"));
                    invAccLotVO.setBillEntryID(entryDynObj.getLong("id"));
                    invAccLogVOList.add(invAccLotVO);
                }
            }

            return invAccLogVOList;
        }
    }
