/*
 * Turns inventory report bills into channel stock flow records and matching log records for the
 * stock-accounting base class. Both overrides load bills by id with the "ococic_inventoryreport"
 * entity type and emit one record per row of the "entryentity" collection, in bill order and then
 * row order. Each method does its own load. Two private helpers copy the shared item, channel,
 * warehouse, owner, keeper, quantity and lot fields using the same field keys. The flow side then
 * adds the direction and the row position, and the log side adds the stock and assist units and
 * the bill identity.
 */
package kd.occ.ococic.business.channelinv;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.occ.ococic.util.CommonUtils;
import kd.occ.ococic.enums.ChannelInvAccInOutTypeEnum;
import kd.occ.ococic.enums.OperateTypeEnum;
import kd.occ.ococic.pojo.ChannelInvAccLogVO;
import kd.occ.ococic.pojo.ChannelInvAccVO;

/**
 * 库存上报单处理类
 */
public class InventoryReportInvAccProcessor extends InvAccProcessor {

    /**
     * 返回构造渠道库存流水对象
     */
    @Override
    protected List<ChannelInvAccVO> getChannelInvAccVo(List<Long> billIdList, OperateTypeEnum operateType) {
        // Rows from all loaded bills go into this one list; when there are no ids, this empty list
        // is returned rather than null.
        List<ChannelInvAccVO> invAccVOList = new ArrayList<>();
        if (CommonUtils.isNull(billIdList))

        {
            return invAccVOList;
        }

        // The id list is passed as an Object array and the complete bills, header and entry rows,
        // are loaded in one call.
        DynamicObject[] billDynObjs = BusinessDataServiceHelper.load(billIdList.toArray(),
                MetadataServiceHelper.getDataEntityType("ococic_inventoryreport"));

        for (DynamicObject billDynObj : billDynObjs)
        {

            DynamicObjectCollection entryColl = billDynObj.getDynamicObjectCollection("entryentity");

            // A bill without entry rows adds nothing, and the loop moves on to the next bill.
            if (!CommonUtils.isNull(entryColl)) {
                for (DynamicObject entryDynObj : entryColl) {
                    ChannelInvAccVO invAccVO = new ChannelInvAccVO();

                    // The helper fills the item, location, owner, quantity and lot fields first;
                    // direction and row position are set on the same object afterwards.
                    setChannelInvAccVO(invAccVO, billDynObj, entryDynObj); //设置渠道库存流水的关键属性

                    //设置出入库方向
                    if (OperateTypeEnum.AUDIT == operateType) {
                        // Only the AUDIT operation makes the reported quantity an inbound flow;
                        // any other operation type passed in yields OUT, the opposite direction
                        // for the same row.
                        invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.IN);
                    } else {
                        invAccVO.setInOutType(ChannelInvAccInOutTypeEnum.OUT);
                    }

                    // Bill id, row id, the entry collection key and the row seq together point
                    // back to the source row, for example seq 3 of "entryentity" on bill 1001.
                    invAccVO.setBillId(billDynObj.getLong("id"));
                    invAccVO.setBillEntryId(entryDynObj.getLong("id"));
                    invAccVO.setBillEntryKey("entryentity");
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

        if (CommonUtils.isNull(billIdList))

        {
            return invAccLogVOList;
        }

        DynamicObject[] billDynObjs = BusinessDataServiceHelper.load(billIdList.toArray(),
                MetadataServiceHelper.getDataEntityType("ococic_inventoryreport"));

        for (DynamicObject billDynObj : billDynObjs)
        {

            DynamicObjectCollection entryColl = billDynObj.getDynamicObjectCollection("entryentity");

            if (!CommonUtils.isNull(entryColl)) {
                for (DynamicObject entryDynObj : entryColl) {
                    ChannelInvAccLogVO invAccLotVO = new ChannelInvAccLogVO();

                    setChannelInvAccLogVO(invAccLotVO, billDynObj, entryDynObj); //设置渠道库存流水的关键属性

                    // Stock unit and assist unit are set only on the log record; the flow record
                    // built by getChannelInvAccVo does not carry them.
                    invAccLotVO.setStockUnitId(getBaseDataLongPkId(entryDynObj, "unitid"));  // 库存单位
                    invAccLotVO.setAssistUnitId(getBaseDataLongPkId(entryDynObj, "assistunitid"));  //辅助单位

                    invAccLotVO.setBillID(billDynObj.getLong("id"));
                    // The entity key is a fixed string here, so the log row names the bill type
                    // along with the bill id, number and row id.
                    invAccLotVO.setBillEntityID("ococic_inventoryreport");
                    invAccLotVO.setBillNo(billDynObj.getString("billno"));
                    invAccLotVO.setBillEntryID(entryDynObj.getLong("id"));
                    invAccLogVOList.add(invAccLotVO);
                }
            }
        }


        return invAccLogVOList;
    }


    /**
     * 设置更新渠道库存必要字段
     */
    private void setChannelInvAccVO(ChannelInvAccVO invAccVO, DynamicObject inBillDynObj,
                                    DynamicObject entryDynObj) {

        // Mirrors setChannelInvAccLogVO field for field with the same keys; a change to a key here
        // needs the same change there, or flow and log rows stop agreeing.
        invAccVO.setItemID(getBaseDataLongPkId(entryDynObj, "itemid")); //商品ID
        invAccVO.setMaterialID(getBaseDataLongPkId(entryDynObj, "materialid")); //商品物料ID
        invAccVO.setAuxPtyID(getBaseDataLongPkId(entryDynObj, "auxptyid")); //规格型号
        // Inventory reports set the project to 0 and read no project field from the row.
        invAccVO.setProjectID(0L);                                      //项目特征
        invAccVO.setProductDate(entryDynObj.getDate("productdate")); //生产日期
        invAccVO.setEffectiveDate(entryDynObj.getDate("expiredate")); //有效期至

        // Channel and sales org come from the bill header while the rest comes from the row, so
        // every row of one bill shares the same channel and org.
        invAccVO.setChannelID(getBaseDataLongPkId(inBillDynObj, "reportchannelid")); //渠道ID
        invAccVO.setSaleOrgID(getBaseDataLongPkId(inBillDynObj, "org")); //销售组织ID
        invAccVO.setChannelStockId(getBaseDataLongPkId(entryDynObj, "warehouseid")); //渠道仓库
        invAccVO.setChannelLocationID(getBaseDataLongPkId(entryDynObj, "locationid")); //渠道库位
        invAccVO.setChannelStockStatusID(getBaseDataLongPkId(entryDynObj, "stockstatusid")); //渠道库存状态ID
        invAccVO.setChannelStockTypeID(getBaseDataLongPkId(entryDynObj, "stocktypeid")); //渠道库存类型ID
        invAccVO.setOwnerID(getBaseDataLongPkId(entryDynObj, "ownerid")); //货主
        invAccVO.setOwnerType(entryDynObj.getString("ownertype")); //货主类型
        invAccVO.setKeeperID(getBaseDataLongPkId(entryDynObj, "keeperid")); //保管方
        invAccVO.setKeeperType(entryDynObj.getString("keepertype")); //保管方类型


        invAccVO.setBaseUnitID(getBaseDataLongPkId(entryDynObj, "baseunitid")); //基本单位
        // The base quantity is copied as stored, and its sign is not changed here.
        invAccVO.setBaseQty(entryDynObj.getBigDecimal("baseqty"));  //基本数量

        //批号信息
        invAccVO.setLotID(getBaseDataLongPkId(entryDynObj, "lotnumberid")); //批号ID
        invAccVO.setLotNum(entryDynObj.getString("lotnumber")); //批号
    }


    /**
     * 设置渠道库存更新日志必要字段
     */
    private void setChannelInvAccLogVO(ChannelInvAccLogVO invAccLogVO, DynamicObject inBillDynObj,
                                       DynamicObject entryDynObj) {

        // Same fields and keys as setChannelInvAccVO, including the fixed 0 project id and the
        // header-level channel and org.
        invAccLogVO.setItemID(getBaseDataLongPkId(entryDynObj, "itemid")); //商品ID
        invAccLogVO.setMaterialID(getBaseDataLongPkId(entryDynObj, "materialid")); //商品物料ID
        invAccLogVO.setAuxPtyID(getBaseDataLongPkId(entryDynObj, "auxptyid")); //规格型号
        invAccLogVO.setProjectID(0L);                                      //项目特征
        invAccLogVO.setProductDate(entryDynObj.getDate("productdate")); //生产日期
        invAccLogVO.setEffectiveDate(entryDynObj.getDate("expiredate")); //有效期至

        invAccLogVO.setChannelID(getBaseDataLongPkId(inBillDynObj, "reportchannelid")); //渠道ID
        invAccLogVO.setSaleOrgID(getBaseDataLongPkId(inBillDynObj, "org")); //销售组织ID
        invAccLogVO.setChannelStockId(getBaseDataLongPkId(entryDynObj, "warehouseid")); //渠道仓库
        invAccLogVO.setChannelLocationID(getBaseDataLongPkId(entryDynObj, "locationid")); //渠道库位
        invAccLogVO.setChannelStockStatusID(getBaseDataLongPkId(entryDynObj, "stockstatusid")); //渠道库存状态ID
        invAccLogVO.setChannelStockTypeID(getBaseDataLongPkId(entryDynObj, "stocktypeid")); //渠道库存类型ID
        invAccLogVO.setOwnerID(getBaseDataLongPkId(entryDynObj, "ownerid")); //货主
        invAccLogVO.setOwnerType(entryDynObj.getString("ownertype")); //货主类型
        invAccLogVO.setKeeperID(getBaseDataLongPkId(entryDynObj, "keeperid")); //保管方
        invAccLogVO.setKeeperType(entryDynObj.getString("keepertype")); //保管方类型

        invAccLogVO.setBaseUnitID(getBaseDataLongPkId(entryDynObj, "baseunitid")); //基本单位
        invAccLogVO.setBaseQty(entryDynObj.getBigDecimal("baseqty"));  //基本数量

        //批号信息
        invAccLogVO.setLotID(getBaseDataLongPkId(entryDynObj, "lotnumberid")); //批号ID
        invAccLogVO.setLotNum(entryDynObj.getString("lotnumber")); //批号
    }
}
