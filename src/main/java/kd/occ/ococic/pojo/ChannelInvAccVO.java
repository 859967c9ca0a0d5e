/*
 * Holds one stock-flow row in two separate stores: the private fields reached through the getters
 * and setters, and the inherited HashMap entries. Writing one store never touches the other, so
 * put("itemID", 5L) leaves getItemID() at 0, and setItemID(5) adds no map entry. The accessors
 * only read and write fields, with no checks or conversions. equals, hashCode and toString come
 * from HashMap and look at map entries only, so two rows with different quantities but the same
 * entries compare equal and hash alike.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

import kd.occ.ococic.enums.ChannelInvAccInOutTypeEnum;

/**
 * One stock-flow row (渠道库存流水) built from a bill line. Unset ids stay 0, so the update key
 * built from the getters matches the one built from a stored record. It is also a map, which
 * carries "billupdatekey" next to the bean fields.
 */
public class ChannelInvAccVO extends HashMap<String, Object> implements Serializable {

    /**
     * HashMap already implements Serializable. Its own writeObject writes the map entries, and
     * default serialization writes the fields declared here, so both stores survive a round trip.
     * Changing this value makes rows serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 7553507098585928485L;

    /**
     * Every id here is a primitive long, so it can never be null. An id that was never set reads
     * as 0.
     */
    private long itemID;
    private long materialID;
    private long auxPtyID;
    private long projectID;
    /**
     * The two dates start as null, not as some zero date. The getters hand back the stored Date
     * object itself, so a caller that mutates it changes this row.
     */
    private Date productDate;
    private Date effectiveDate;
    private long channelID;
    private long saleOrgID;
    private long channelStockId;
    private long channelLocationID;
    private long channelStockStatusID;
    private long channelStockTypeID;
    private long ownerID;
    /**
     * The owner and keeper types are strings that start as null, while the id fields beside them
     * start at 0. An unset type and an unset id therefore read back as different kinds of empty
     * value.
     */
    private String ownerType;
    private long keeperID;
    private String keeperType;
    private long baseUnitID;
    // Starts at ZERO, because merging adds it without a null check.
    private BigDecimal baseQty = BigDecimal.ZERO;
    private long lotID;
    /**
     * lotNum is a String that starts as null, while lotID starts at 0. Setting one never fills the
     * other.
     */
    private String lotNum;
    // No default: every VO must set it before it is saved.
    private ChannelInvAccInOutTypeEnum inOutType;
    // 0 means no stored record yet, so the row is saved as a new one.
    private long invAccID;
    private long billId;
    private long billEntryId;
    /**
     * The entry key is a string that starts as null. billId, billEntryId and entrySeq are longs
     * that start at 0, so a row built without a bill line reports 0 for each of them.
     */
    private String billEntryKey;
    private long entrySeq;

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

    public long getBaseUnitID() {
        return baseUnitID;
    }

    public void setBaseUnitID(long baseUnitID) {
        this.baseUnitID = baseUnitID;
    }

    public BigDecimal getBaseQty() {
        return baseQty;
    }

    /**
     * Accepts null and stores it as given, which replaces the ZERO default. After
     * setBaseQty(null), getBaseQty() returns null.
     */
    public void setBaseQty(BigDecimal baseQty) {
        this.baseQty = baseQty;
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

    public ChannelInvAccInOutTypeEnum getInOutType() {
        return inOutType;
    }

    public void setInOutType(ChannelInvAccInOutTypeEnum inOutType) {
        this.inOutType = inOutType;
    }

    public long getInvAccID() {
        return invAccID;
    }

    public void setInvAccID(long invAccID) {
        this.invAccID = invAccID;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public String getBillEntryKey() {
        return billEntryKey;
    }

    public void setBillEntryKey(String billEntryKey) {
        this.billEntryKey = billEntryKey;
    }

    public long getEntrySeq() {
        return entrySeq;
    }

    public void setEntrySeq(long entrySeq) {
        this.entrySeq = entrySeq;
    }
}
