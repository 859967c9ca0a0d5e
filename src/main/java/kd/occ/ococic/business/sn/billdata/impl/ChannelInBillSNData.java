/*
 * Supplies the channel inbound bill's field keys to SnMainFileData and decides the serial-number
 * status, move direction and track deletion. The key getters return fixed field names for the
 * bill, its "billentry" rows and the nested "subentryentity" serial rows. The three decision
 * methods read only the header "inway" value together with the operation. When inway is "1", audit
 * sets serials to in stock, unaudit returns them to on the way, and the direction is source. Any
 * other inway value gives return-out-stock on audit, in stock on unaudit, and direction
 * destination.
 */
package kd.occ.ococic.business.sn.billdata.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ococic.business.sn.billdata.SnMainFileData;
import kd.occ.ococic.enums.MoveDirectEnum;
import kd.occ.ococic.enums.OperateTypeEnum;
import kd.occ.ococic.enums.SnStatusEnum;

/**
 * @Description 渠道入库单序列号相关数据
 */
public class ChannelInBillSNData extends SnMainFileData {

    @Override
    public String getBillEntryKey() {
        return "billentry";
    }

    @Override
    public String getBillSnEntryKey() {
        return "subentryentity";
    }

    @Override
    public String getSnNumberKey() {
        return "serialnumber";
    }

    @Override
    public String getScmSNIDKey() {
        // An empty key means no field name is supplied for this bill.
        return "";
    }

    @Override
    public String getItemIDKey() {
        return "itemid";
    }

    @Override
    public String getMaterialIDKey() {
        return "materialid";
    }

    @Override
    public String getChannelIDKey() {
        // The channel key and the order channel key both read the same "inchannelid" field on this
        // bill.
        return "inchannelid";
    }

    @Override
    public String getOrderChannelIDKey() {
        return "inchannelid";
    }

    @Override
    public String getSaleOrgIDKey() {
        return "org";
    }

    @Override
    public String getSaleChannelIDKey() {
        return "sellorgchannel";
    }

    @Override
    public String getAuxPtyIDKey() {
        return "auxptyid";
    }

    @Override
    public String getLotIDKey() {
        return "lotnumberid";
    }

    @Override
    public String getLotNumKey() {
        return "lotnumber";
    }
    
    @Override
    public String getChannelStockIdKey() {
        return "warehouse";
    }

    @Override
    public String getChannelLocationIDKey() {
        return "locationid";
    }

    @Override
    public String getChannelStockStatusIDKey() {
        return "stockstatus";
    }

    @Override
    public String getChannelStockTypeIDKey() {
        return "stocktype";
    }

    @Override
    public String getOwnerIDKey() {
        return "ownerid";
    }

    @Override
    public String getOwnerTypeKey() {
        return "ownertype";
    }

    @Override
    public String getKeeperIDKey() {
        return "keeperid";
    }

    @Override
    public String getKeeperTypeKey() {
        return "keepertype";
    }

    @Override
    public String getProjectIDKey() {
        return "projectid";
    }

    @Override
    public String getProductDateKey() {
        return "producedate";
    }

    @Override
    public String getEffectiveDateKey() {
        return "expirydate";
    }

    @Override
    public String getSerialCommentKey() {
        return "serialcomment";
    }

    @Override
    public String getBillNoKey() {
        return "billno";
    }

    @Override
    public String getBillDateKey() {
        // The bill date comes from the "instocktime" field.
        return "instocktime";
    }

    @Override
    public String getAuxSnoKey() {
        return "auxsno";
    }

    @Override
    public String getAuxSntKey() {
        return "auxsnt";
    }

    @Override
    public String getOutBoxNoKey() {
        return "outboxno";
    }

    @Override
    public String getPackageNoKey() {
        return "packageno";
    }

    @Override
    public boolean hasSubEntry() {
        // Serial rows are a sub-entry nested under each bill entry row.
        return true;
    }

    /**
     * 渠道入库单的序列号最新状态值取决于入库方式(inway)
     * 审核：1-->在库，其他-->退货出库；反审核：1-->在途，其他-->在库
     * 
     * @param billDynObj 单据对象
     * @param operateType 操作类型
     * @return 序列号最新状态
     */
    @Override
    public SnStatusEnum getSnStatusValue(DynamicObject billDynObj, OperateTypeEnum operateType) {
        // ONWAY is the result for any operation other than AUDIT or UNAUDIT.
        SnStatusEnum snStatus = SnStatusEnum.ONWAY;
        if (operateType == OperateTypeEnum.UNAUDIT) {
            // Comparing with the literal means a null inway does not throw; null or any value
            // other than "1" takes the else branch.
            if ("1".equals(billDynObj.getString("inway"))) {
                snStatus = SnStatusEnum.ONWAY;
            } else {
                snStatus = SnStatusEnum.INSTOCK;
            }
        } else if (operateType == OperateTypeEnum.AUDIT) {
            if ("1".equals(billDynObj.getString("inway"))) {
                snStatus = SnStatusEnum.INSTOCK;
            } else {
                // For example, auditing a bill whose inway is "2" gives RETURNOUTSTOCK.
                snStatus = SnStatusEnum.RETURNOUTSTOCK;
            }
        }
        return snStatus;
    }

    /**
     * 渠道入库 移动方向：入库方式为1时为来源方向，其他为目的方向
     * 
     * @param billDynObj 单据对象
     * @return 移动方向
     */
    @Override
    public MoveDirectEnum getMoveDirectValue(DynamicObject billDynObj) {
        // This uses the same "1" test as getSnStatusValue, so a bill's status and direction always
        // follow the same inway case.
        if ("1".equals(billDynObj.getString("inway"))) {
            return MoveDirectEnum.MOVEDIRECT_SRC;
        } else {
            return MoveDirectEnum.MOVEDIRECT_DES;
        }
    }

    /**
     * 移动序列号解析-删除序列号轨迹 入库方式为2的单据反审核时需要删除序列号轨迹
     * 
     * @param billDynObj 单据对象
     * @param operateType 操作类型
     * @return 是否删除序列号轨迹
     */
    @Override
    protected boolean isDeleteSnMoveTrack(DynamicObject billDynObj, OperateTypeEnum operateType) {
        // Only unaudit with inway exactly "2" deletes the track; another non-"1" value such as "3"
        // reverts status to INSTOCK but keeps the track.
        if (operateType == OperateTypeEnum.UNAUDIT && "2".equals(billDynObj.getString("inway"))) {
            return true;
        }
        return false;
    }

}
