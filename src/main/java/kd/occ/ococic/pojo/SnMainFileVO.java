/*
 * Holds one serial number's master data: its number and auxiliary numbers, status, item, material,
 * lot, project, dates, channel stock place, owner and keeper. It also holds the list of
 * SnMoveTrackVO moves tied to that number. It is a plain mutable bean whose long ids read 0 until
 * set, while the strings, dates, status and track list stay null. The list is stored and returned
 * as the same reference, so changes made through the getter reach the VO.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.occ.ococic.enums.SnStatusEnum;

/**
 * A serial-number master record (序列号主档) with its move tracks. A VO to be saved needs a
 * status and at least one track, because the save reads the first track's bill entity id.
 */
public class SnMainFileVO implements Serializable {

    private static final long serialVersionUID = 6983885102923041804L;

    private String number;
    private String auxsno;
    private String auxsnt;
    private String outboxno;
    private String packageno;
    /**
     * An enum field, so it can hold only SnStatusEnum values or null.
     */
    private SnStatusEnum snStatus;
    /**
     * Separate from snMainFileID; the two ids are set independently.
     */
    private long scmSNID;
    private long itemID;
    private long materialID;
    private long auxPtyID;
    /**
     * lotID and lotNum are separate fields. Nothing here keeps the number in step with the id, so
     * set both when the lot changes.
     */
    private long lotID;
    private String lotNum;
    private long projectID;
    /**
     * productDate and effectiveDate keep the given Date references, so mutating the passed Date
     * later also changes them.
     */
    private Date productDate;
    private Date effectiveDate;
    private long channelID;
    private long saleOrgID;
    private long saleChannelID;
    /**
     * These channel fields share their names with Src fields on SnMoveTrackVO, but nothing here
     * copies values between them.
     */
    private long channelStockId;
    private long channelLocationID;
    private long channelStockStatusID;
    private long channelStockTypeID;
    private long ownerID;
    /**
     * ownerType and keeperType are free strings paired with ownerID and keeperID; the class does
     * not check that a type fits its id.
     */
    private String ownerType;
    private long keeperID;
    private String keeperType;
    /**
     * Kept apart from the bill ids on the tracks; nothing here reads a track's billID into it or
     * writes it out to the tracks.
     */
    private long billId;
    /**
     * Order matters, because the save reads the bill entity id from the first element, so put the
     * track that should drive the save first.
     */
    private List<SnMoveTrackVO> snMoveTrackVOList;
    // 0 means the serial number has no stored master record yet.
    private long snMainFileID;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAuxsno() {
        return auxsno;
    }

    public void setAuxsno(String auxsno) {
        this.auxsno = auxsno;
    }

    public String getAuxsnt() {
        return auxsnt;
    }

    public void setAuxsnt(String auxsnt) {
        this.auxsnt = auxsnt;
    }

    public String getOutboxno() {
        return outboxno;
    }

    public void setOutboxno(String outboxno) {
        this.outboxno = outboxno;
    }

    public String getPackageno() {
        return packageno;
    }

    public void setPackageno(String packageno) {
        this.packageno = packageno;
    }

    public SnStatusEnum getSnStatus() {
        return snStatus;
    }

    public void setSnStatus(SnStatusEnum snStatus) {
        this.snStatus = snStatus;
    }

    public long getScmSNID() {
        return scmSNID;
    }

    public void setScmSNID(long scmSNID) {
        this.scmSNID = scmSNID;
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

    public long getLotID() {
        return lotID;
    }

    public void setLotID(long lotID) {
        this.lotID = lotID;
    }

    public String getLotNum() {
        return lotNum;
    }

    public void setLotNum(String lotNum) {
        this.lotNum = lotNum;
    }

    public long getProjectID() {
        return projectID;
    }

    public void setProjectID(long projectID) {
        this.projectID = projectID;
    }

    public Date getProductDate() {
        return productDate;
    }

    public void setProductDate(Date productDate) {
        this.productDate = productDate;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public long getChannelID() {
        return channelID;
    }

    public void setChannelID(long channelID) {
        this.channelID = channelID;
    }

    public long getSaleOrgID() {
        return saleOrgID;
    }

    public void setSaleOrgID(long saleOrgID) {
        this.saleOrgID = saleOrgID;
    }

    public long getSaleChannelID() {
        return saleChannelID;
    }

    public void setSaleChannelID(long saleChannelID) {
        this.saleChannelID = saleChannelID;
    }

    public long getChannelStockId() {
        return channelStockId;
    }

    public void setChannelStockId(long channelStockId) {
        this.channelStockId = channelStockId;
    }

    public long getChannelLocationID() {
        return channelLocationID;
    }

    public void setChannelLocationID(long channelLocationID) {
        this.channelLocationID = channelLocationID;
    }

    public long getChannelStockStatusID() {
        return channelStockStatusID;
    }

    public void setChannelStockStatusID(long channelStockStatusID) {
        this.channelStockStatusID = channelStockStatusID;
    }

    public long getChannelStockTypeID() {
        return channelStockTypeID;
    }

    public void setChannelStockTypeID(long channelStockTypeID) {
        this.channelStockTypeID = channelStockTypeID;
    }

    public long getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(long ownerID) {
        this.ownerID = ownerID;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public long getKeeperID() {
        return keeperID;
    }

    public void setKeeperID(long keeperID) {
        this.keeperID = keeperID;
    }

    public String getKeeperType() {
        return keeperType;
    }

    public void setKeeperType(String keeperType) {
        this.keeperType = keeperType;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public List<SnMoveTrackVO> getSnMoveTrackVOList() {
        return snMoveTrackVOList;
    }

    public void setSnMoveTrackVOList(List<SnMoveTrackVO> snMoveTrackVOList) {
        // Stores the caller's list itself, so a later add or clear on that list also changes this
        // VO.
        this.snMoveTrackVOList = snMoveTrackVOList;
    }

    public long getSnMainFileID() {
        return snMainFileID;
    }

    public void setSnMainFileID(long snMainFileID) {
        this.snMainFileID = snMainFileID;
    }
}
