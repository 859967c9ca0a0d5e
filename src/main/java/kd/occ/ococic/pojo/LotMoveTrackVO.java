/*
 * Holds one lot move track as plain fields with pass-through getters and setters and no checks.
 * Each side has four ids, for channel, warehouse, location and sale channel, under Src and Dest
 * prefixes. All eight are primitive longs, so an unset side reads as four zeros. The direction is
 * a MoveDirectEnum that stays null until set, and nothing here ties it to which side is filled.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.occ.ococic.enums.MoveDirectEnum;

/**
 * One move track (移动轨迹) of a lot. A source track fills the Src fields and a destination track
 * the Dest fields; the other side stays 0.
 */
public class LotMoveTrackVO implements Serializable {

    /**
     * Fixed so that serialized tracks stay readable. Changing it makes tracks serialized earlier
     * fail to deserialize.
     */
    private static final long serialVersionUID = -7973436077787560320L;

    /**
     * seq is an int that starts at 0, so tracks built without setSeq all share sequence 0.
     */
    private int seq;
    /**
     * billEntityID is a String, unlike the long bill and entry ids, and it starts as null.
     */
    private String billEntityID;
    private MoveDirectEnum moveDirect;
    private long destChannelID;
    private long destWarehouseID;
    private long destLocationID;
    private long destSaleChannelID;
    private long srcChannelID;
    private long srcWarehouseID;
    private long srcLocationID;
    private long srcSaleChannelID;
    private long billID;
    private String billNo;
    /**
     * billDate and moveDate start as null and are kept as separate values. The getters return the
     * stored Date objects themselves, so mutating a returned Date changes this track.
     */
    private Date billDate;
    /**
     * qty starts as null and sits beside unitID, which starts at 0. No conversion to another unit
     * happens here.
     */
    private BigDecimal qty;
    private long unitID;
    private Date moveDate;
    private long billEntryID;
    /**
     * lotID starts at 0, so a track whose setLotID was never called reads 0 here.
     */
    private long lotID;
    /**
     * A primitive boolean that defaults to false. Its getter uses the is prefix, so the bean
     * property name is deleteSnMoveTrack.
     */
    private boolean deleteSnMoveTrack;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getBillEntityID() {
        return billEntityID;
    }

    public void setBillEntityID(String billEntityID) {
        this.billEntityID = billEntityID;
    }

    public MoveDirectEnum getMoveDirect() {
        return moveDirect;
    }

    public void setMoveDirect(MoveDirectEnum moveDirect) {
        this.moveDirect = moveDirect;
    }

    public long getDestChannelID() {
        return destChannelID;
    }

    public void setDestChannelID(long destChannelID) {
        this.destChannelID = destChannelID;
    }

    public long getDestWarehouseID() {
        return destWarehouseID;
    }

    public void setDestWarehouseID(long destWarehouseID) {
        this.destWarehouseID = destWarehouseID;
    }

    public long getDestLocationID() {
        return destLocationID;
    }

    public void setDestLocationID(long destLocationID) {
        this.destLocationID = destLocationID;
    }

    public long getDestSaleChannelID() {
        return destSaleChannelID;
    }

    public void setDestSaleChannelID(long destSaleChannelID) {
        this.destSaleChannelID = destSaleChannelID;
    }

    public long getSrcChannelID() {
        return srcChannelID;
    }

    public void setSrcChannelID(long srcChannelID) {
        this.srcChannelID = srcChannelID;
    }

    public long getSrcWarehouseID() {
        return srcWarehouseID;
    }

    public void setSrcWarehouseID(long srcWarehouseID) {
        this.srcWarehouseID = srcWarehouseID;
    }

    public long getSrcLocationID() {
        return srcLocationID;
    }

    public void setSrcLocationID(long srcLocationID) {
        this.srcLocationID = srcLocationID;
    }

    public long getSrcSaleChannelID() {
        return srcSaleChannelID;
    }

    public void setSrcSaleChannelID(long srcSaleChannelID) {
        this.srcSaleChannelID = srcSaleChannelID;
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

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public long getUnitID() {
        return unitID;
    }

    public void setUnitID(long unitID) {
        this.unitID = unitID;
    }

    public Date getMoveDate() {
        return moveDate;
    }

    public void setMoveDate(Date moveDate) {
        this.moveDate = moveDate;
    }

    public long getBillEntryID() {
        return billEntryID;
    }

    public void setBillEntryID(long billEntryID) {
        this.billEntryID = billEntryID;
    }

    public long getLotID() {
        return lotID;
    }

    public void setLotID(long lotID) {
        this.lotID = lotID;
    }

    public boolean isDeleteSnMoveTrack() {
        return deleteSnMoveTrack;
    }

    public void setDeleteSnMoveTrack(boolean deleteSnMoveTrack) {
        this.deleteSnMoveTrack = deleteSnMoveTrack;
    }
}
