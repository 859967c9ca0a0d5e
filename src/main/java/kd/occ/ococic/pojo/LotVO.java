/*
 * Holds one lot as plain fields with pass-through getters and setters, with its move tracks held
 * as a List<LotMoveTrackVO>. Unlike the list in InventoryMatchResultVO, this one has no
 * initializer, so getLotMoveTrackVOList() returns null until a list is set. The setter stores the
 * caller's list itself, not a copy. No getter or setter here enforces the rules on the track list,
 * the dates or the error message.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A lot (批号) to be saved together with its move tracks. The track list must not be empty when
 * the lot is saved. A blank error message marks the lot as savable.
 */
public class LotVO implements Serializable {

    /**
     * Fixed so that serialized lots stay readable. Changing it makes lots serialized earlier fail
     * to deserialize.
     */
    private static final long serialVersionUID = 2806351219169253942L;

    private long billEntryId;
    private String number;
    private long itemID;
    private long materialID;
    private long auxPtyID;
    /**
     * Both dates start as null, and setting useLotDate neither fills nor checks them.
     */
    private Date productDate;
    private Date effectiveDate;
    private long creatorID;
    /**
     * creatorID and createTime start as 0 and null. Nothing here fills them with a current user or
     * time.
     */
    private Date createTime;
    private List<LotMoveTrackVO> lotMoveTrackVOList;
    // Below 1 means the lot does not exist yet and is created.
    private long lotID;
    private String errorMsg;
    // When true, both dates are required. Defaults to false.
    private boolean useLotDate;
    /**
     * scmLotId is a separate long from lotID and starts at 0. Setting one never changes the other.
     */
    private long scmLotId;

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public long getCreatorID() {
        return creatorID;
    }

    public void setCreatorID(long creatorID) {
        this.creatorID = creatorID;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public List<LotMoveTrackVO> getLotMoveTrackVOList() {
        return lotMoveTrackVOList;
    }

    public void setLotMoveTrackVOList(List<LotMoveTrackVO> lotMoveTrackVOList) {
        this.lotMoveTrackVOList = lotMoveTrackVOList;
    }

    public long getLotID() {
        return lotID;
    }

    public void setLotID(long lotID) {
        this.lotID = lotID;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * The getter uses the get prefix for a primitive boolean. java.beans still accepts it as the
     * read method for the property useLotDate.
     */
    public boolean getUseLotDate() {
        return useLotDate;
    }

    public void setUseLotDate(boolean useLotDate) {
        this.useLotDate = useLotDate;
    }

    public long getScmLotId() {
        return scmLotId;
    }

    public void setScmLotId(long scmLotId) {
        this.scmLotId = scmLotId;
    }
}
