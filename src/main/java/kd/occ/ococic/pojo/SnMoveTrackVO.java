/*
 * Records one movement of a serial number. It holds the bill and entry behind the move, its
 * direction, date and remark, the source channel, org, stock, location, status, type, owner and
 * keeper, and the destination channel, org, stock and location. It also repeats the item, material
 * and auxiliary property, the master record's id, and a deleteSnMoveTrack flag. It is a plain
 * bean: ids default to 0, and strings, dates and the direction to null.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.util.Date;

import kd.occ.ococic.enums.MoveDirectEnum;

/**
 * One move track (移动轨迹) of a serial number. A source track fills the Src fields and a
 * destination track the Dest fields; the other side stays 0.
 */
public class SnMoveTrackVO implements Serializable {

    private static final long serialVersionUID = -158092847045414605L;

    /**
     * A string, unlike the numeric billID; SnMainFileVO's save reads this field from the first
     * track in its list.
     */
    private String billEntityID;
    private String remark;
    /**
     * Primitive, so it reads false until set; the class never changes it on its own.
     */
    private boolean deleteSnMoveTrack;
    /**
     * Kept apart from the Src and Dest fields; nothing here checks that the filled side agrees
     * with this direction.
     */
    private MoveDirectEnum moveDirect;
    private long srcChannelID;
    private long srcChannelStockId;
    private long srcChannelLocationID;
    private long srcSaleOrgID;
    private long srcSaleChannelID;
    private long srcChannelStockStatusID;
    private long srcChannelStockTypeID;
    /**
     * The source side has an owner and a keeper with their types, but the destination side has no
     * owner, keeper, stock status or stock type fields, so those cannot be recorded on a
     * destination track.
     */
    private long srcOwnerID;
    private String srcOwnerType;
    private long srcKeeperID;
    private String srcKeeperType;
    /**
     * On a source track the Dest ids are left unfilled and read 0, so a 0 here is the normal value
     * for that kind of track.
     */
    private long destChannelID;
    private long destSaleOrgID;
    private long destSaleChannelID;
    private long destChannelStockId;
    private long destChannelLocationID;
    /**
     * moveDate and billDate are separate, and neither is derived from the other; both keep the
     * given Date reference and may be null.
     */
    private Date moveDate;
    /**
     * The property is billID here but billId on SnMainFileVO, so name-based bean copying between
     * them does not carry it.
     */
    private long billID;
    private String billNo;
    private Date billDate;
    /**
     * billID, billNo, billDate and billEntryID identify the bill line; they are set independently,
     * and nothing checks that they agree.
     */
    private long billEntryID;
    /**
     * itemID, materialID and auxPtyID repeat fields of the master record. Nothing copies them from
     * SnMainFileVO, so whoever builds the track keeps them in step.
     */
    private long itemID;
    private long materialID;
    private long auxPtyID;
    /**
     * Refers back to SnMainFileVO.snMainFileID but is set on its own; neither class copies the id
     * across.
     */
    private long snMainFileID;

    public String getBillEntityID() {
        return billEntityID;
    }

    public void setBillEntityID(String billEntityID) {
        this.billEntityID = billEntityID;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isDeleteSnMoveTrack() {
        return deleteSnMoveTrack;
    }

    public void setDeleteSnMoveTrack(boolean deleteSnMoveTrack) {
        this.deleteSnMoveTrack = deleteSnMoveTrack;
    }

    public MoveDirectEnum getMoveDirect() {
        return moveDirect;
    }

    public void setMoveDirect(MoveDirectEnum moveDirect) {
        this.moveDirect = moveDirect;
    }

    public long getSrcChannelID() {
        return srcChannelID;
    }

    public void setSrcChannelID(long srcChannelID) {
        this.srcChannelID = srcChannelID;
    }

    public long getSrcChannelStockId() {
        return srcChannelStockId;
    }

    public void setSrcChannelStockId(long srcChannelStockId) {
        this.srcChannelStockId = srcChannelStockId;
    }

    public long getSrcChannelLocationID() {
        return srcChannelLocationID;
    }

    public void setSrcChannelLocationID(long srcChannelLocationID) {
        this.srcChannelLocationID = srcChannelLocationID;
    }

    public long getSrcSaleOrgID() {
        return srcSaleOrgID;
    }

    public void setSrcSaleOrgID(long srcSaleOrgID) {
        this.srcSaleOrgID = srcSaleOrgID;
    }

    public long getSrcSaleChannelID() {
        return srcSaleChannelID;
    }

    public void setSrcSaleChannelID(long srcSaleChannelID) {
        this.srcSaleChannelID = srcSaleChannelID;
    }

    public long getSrcChannelStockStatusID() {
        return srcChannelStockStatusID;
    }

    public void setSrcChannelStockStatusID(long srcChannelStockStatusID) {
        this.srcChannelStockStatusID = srcChannelStockStatusID;
    }

    public long getSrcChannelStockTypeID() {
        return srcChannelStockTypeID;
    }

    public void setSrcChannelStockTypeID(long srcChannelStockTypeID) {
        this.srcChannelStockTypeID = srcChannelStockTypeID;
    }

    public long getSrcOwnerID() {
        return srcOwnerID;
    }

    public void setSrcOwnerID(long srcOwnerID) {
        this.srcOwnerID = srcOwnerID;
    }

    public String getSrcOwnerType() {
        return srcOwnerType;
    }

    public void setSrcOwnerType(String srcOwnerType) {
        this.srcOwnerType = srcOwnerType;
    }

    public long getSrcKeeperID() {
        return srcKeeperID;
    }

    public void setSrcKeeperID(long srcKeeperID) {
        this.srcKeeperID = srcKeeperID;
    }

    public String getSrcKeeperType() {
        return srcKeeperType;
    }

    public void setSrcKeeperType(String srcKeeperType) {
        this.srcKeeperType = srcKeeperType;
    }

    public long getDestChannelID() {
        return destChannelID;
    }

    public void setDestChannelID(long destChannelID) {
        this.destChannelID = destChannelID;
    }

    public long getDestSaleOrgID() {
        return destSaleOrgID;
    }

    public void setDestSaleOrgID(long destSaleOrgID) {
        this.destSaleOrgID = destSaleOrgID;
    }

    public long getDestSaleChannelID() {
        return destSaleChannelID;
    }

    public void setDestSaleChannelID(long destSaleChannelID) {
        this.destSaleChannelID = destSaleChannelID;
    }

    public long getDestChannelStockId() {
        return destChannelStockId;
    }

    public void setDestChannelStockId(long destChannelStockId) {
        this.destChannelStockId = destChannelStockId;
    }

    public long getDestChannelLocationID() {
        return destChannelLocationID;
    }

    public void setDestChannelLocationID(long destChannelLocationID) {
        this.destChannelLocationID = destChannelLocationID;
    }

    public Date getMoveDate() {
        return moveDate;
    }

    public void setMoveDate(Date moveDate) {
        this.moveDate = moveDate;
    }

    public long getBillID() {
        return billID;
    }

    public void setBillID(long billID) {
        this.billID = billID;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Date getBillDate() {
        return billDate;
    }

    public void setBillDate(Date billDate) {
        this.billDate = billDate;
    }

    public long getBillEntryID() {
        return billEntryID;
    }

    public void setBillEntryID(long billEntryID) {
        this.billEntryID = billEntryID;
    }

    public long getItemID() {
        return itemID;
    }

    public void setItemID(long itemID) {
        this.itemID = itemID;
    }

    public long getMaterialID() {
        return materialID;
    }

    public void setMaterialID(long materialID) {
        this.materialID = materialID;
    }

    public long getAuxPtyID() {
        return auxPtyID;
    }

    public void setAuxPtyID(long auxPtyID) {
        this.auxPtyID = auxPtyID;
    }

    public long getSnMainFileID() {
        return snMainFileID;
    }

    public void setSnMainFileID(long snMainFileID) {
        this.snMainFileID = snMainFileID;
    }
}
