/*
 * Supplies the channel outbound bill's field keys to SnMainFileData, with serial rows in
 * "chnloutbill_sn" under "billentry", and decides the serial-number status, move direction and
 * track deletion. Status depends on four things: the operation, whether the first entry row
 * carries a source entry id, the header "outdirection" value ("1" means transit out), and
 * "outtype" from the bill type's outbound parameter ("G", "E" or anything else). Direction and
 * track deletion use only outdirection.
 */
package kd.occ.ococic.business.sn.billdata.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.occ.ocbase.common.util.BillTypeParameterHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ococic.business.sn.billdata.SnMainFileData;
import kd.occ.ococic.enums.MoveDirectEnum;
import kd.occ.ococic.enums.OperateTypeEnum;
import kd.occ.ococic.enums.SnStatusEnum;

/**
 * @Description 渠道出库单序列号相关数据
 */
public class ChannelOutBillSNData extends SnMainFileData {


    @Override
    public String getBillEntryKey() {
        return "billentry";
    }

    @Override
    public String getBillSnEntryKey() {
        return "chnloutbill_sn";
    }

    @Override
    public String getSnNumberKey() {
        return "serialnumber";
    }

    @Override
    public String getScmSNIDKey() {
        return "";
    }

    @Override
    public String getItemIDKey() {
        return "itemid";
    }

    @Override
    public String getMaterialIDKey() {
        // The field name differs from the inbound bill's "materialid", so keys cannot be shared
        // between the two bills.
        return "materielid";
    }

    @Override
    public String getChannelIDKey() {
        return "outchannelid";
    }

    @Override
    public String getOrderChannelIDKey() {
        // Unlike the inbound bill, the order channel has its own field, separate from
        // "outchannelid".
        return "orderchannelid";
    }

    @Override
    public String getSaleOrgIDKey() {
        return "org";
    }

    @Override
    public String getSaleChannelIDKey() {
        return "saleorgchannelid";
    }

    @Override
    public String getAuxPtyIDKey() {
        return "auxptyid";
    }

    @Override
    public String getLotIDKey() {
        return "lotid";
    }

    @Override
    public String getLotNumKey() {
        return "lotnumber";
    }
    
    @Override
    public String getChannelStockIdKey() {
        return "stockid";
    }

    @Override
    public String getChannelLocationIDKey() {
        return "stockaddrid";
    }

    @Override
    public String getChannelStockStatusIDKey() {
        return "stockstatusid";
    }

    @Override
    public String getChannelStockTypeIDKey() {
        return "stocktypeid";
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
        return "productdate";
    }

    @Override
    public String getEffectiveDateKey() {
        return "expiredate";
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
        // The bill date comes from the "outdate" field.
        return "outdate";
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
        return true;
    }
    
    /**
     * 渠道出库在审核时需要根据来源、出库方向和单据类型参数中的出库类型分别判断。
     * 审核 有来源：G开票出库-->开票出库；E调拨入库-->在库；其他-->在途
     * 出中转：G-->开票出库；E-->在库；其他-->渠道出库
     * 出库：在库
     * 反审核 有来源或出中转：在库；出库：G-->在库，其他-->在途
     * @param billDynObj 单据对象
     * @param operateType 操作类型
     * @return 序列号最新状态
     */
    @Override
    public SnStatusEnum getSnStatusValue(DynamicObject billDynObj, OperateTypeEnum operateType) {
        // ONWAY stays the result for any operation other than AUDIT or UNAUDIT.
        SnStatusEnum snStatus = SnStatusEnum.ONWAY;
        DynamicObjectCollection entryColl = billDynObj.getDynamicObjectCollection("billentry");
        // Only the first entry row decides the source case, so the bill needs at least one entry
        // row.
        DynamicObject entryDynObj = entryColl.get(0);
        // Looks up the "ococic_outbill_parm" parameter for the bill's own type; when this returns
        // null, outType stays empty.
        DynamicObject billTypeParam = BillTypeParameterHelper.getBillTypeParameter(
                "ococic_channeloutbill", "ococic_outbill_parm", DynamicObjectUtils.getPkValue(billDynObj, "billtypeid"));
        // An empty outType matches neither "G" nor "E", so it falls into each branch's fallback.
        String outType = ""; 
        // 业务类型为空，序列号取最基础的在途在库
        if(billTypeParam != null) {
            // 出库类型
            outType = DynamicObjectUtils.getString(billTypeParam, "outtype");
        }
        if (operateType == OperateTypeEnum.AUDIT) {// 审核
            // A positive srcbillentryid on the first row marks a bill with a source; 0 means it
            // has none.
            if(entryDynObj.getLong("srcbillentryid") > 0) {
                 // 平台现货订单出库
                 if(StringUtils.equals(outType, "G")) { // 开票出库
                     // For example, auditing a sourced bill with outtype "G" gives
                     // BILLINGOUTSTOCK.
                     snStatus = SnStatusEnum.BILLINGOUTSTOCK;
                 }else if(StringUtils.equals(outType, "E")) { //调拨入库
                     snStatus = SnStatusEnum.INSTOCK;
                 }else { // 其他出库-->在途
                     snStatus = SnStatusEnum.ONWAY;
                 }
            } else if ("1".equals(billDynObj.getString("outdirection"))) {//出中转
                 if(StringUtils.equals(outType, "G")) { // 开票出库
                     snStatus = SnStatusEnum.BILLINGOUTSTOCK;
                 }else if(StringUtils.equals(outType, "E")) { //调拨入库
                     snStatus = SnStatusEnum.INSTOCK;
                 }else {
                     snStatus = SnStatusEnum.CHANNELOUTSTOCK;
                 }
            }else {
                 //出库
                 snStatus = SnStatusEnum.INSTOCK;
            }
        } else if(operateType == OperateTypeEnum.UNAUDIT){// 反审核
            // On unaudit, both the source case and transit out revert to INSTOCK whatever the
            // outtype.
            if(entryDynObj.getLong("srcbillentryid") > 0) {
                 // 平台现货订单出库
                snStatus = SnStatusEnum.INSTOCK;
            } else if ("1".equals(billDynObj.getString("outdirection"))) {//出中转
                snStatus = SnStatusEnum.INSTOCK;
           }else {
                // 出库
                if(StringUtils.equals(outType, "G")) { // 开票出库
                    // For a plain outbound bill, "G" reverts to INSTOCK, while any other outtype,
                    // including an empty one from a missing parameter, gives ONWAY.
                    snStatus = SnStatusEnum.INSTOCK;
                }else { // 其他出库-->在途
                    snStatus = SnStatusEnum.ONWAY;
                }
           }
        }
        return snStatus;
    }
    
    /**
     * 移动方向 1:渠道出中转-->目的方向; 其他-->来源方向
     * @param billDynObj 单据对象
     * @return 移动方向
     */
    @Override
    public MoveDirectEnum getMoveDirectValue(DynamicObject billDynObj) {
        // This is the reverse of the inbound bill: outdirection "1" gives the destination, and any
        // other value, including null, gives the source.
        if ("1".equals(billDynObj.getString("outdirection"))) {//渠道出中转
            return MoveDirectEnum.MOVEDIRECT_DES;
        } else {//渠道出库
            return MoveDirectEnum.MOVEDIRECT_SRC;
        }
    }

    /**
     * 移动序列号解析-删除序列号轨迹 渠道出中转反审核时删除序列号轨迹
     * 
     * @param billDynObj 单据对象
     * @param operateType 操作类型
     * @return 是否删除序列号轨迹
     */
    @Override
    protected boolean isDeleteSnMoveTrack(DynamicObject billDynObj, OperateTypeEnum operateType) {
        // 渠道出中转需要删除序列号
        if (operateType == OperateTypeEnum.UNAUDIT && "1".equals(billDynObj.getString("outdirection"))) {
            // Only unaudit of a transit-out bill deletes the track; audit never does.
            return true;
        }
        return false;
    }

}
