/*
 * Holds one candidate warehouse as plain fields with getters and setters. Most setters take
 * primitives and store them as given. Only setKeeperId and setOwnerId take a Long and map null to
 * 0, so an absent keeper or owner reads back as 0. The two quantities and the two type strings get
 * no such mapping: they stay null when unset or when null is passed.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One candidate warehouse within a match result. Keeper and owner come from a left join, so their
 * setters take a Long and keep a null as 0.
 */
public class InventoryDetailInfoVO implements Serializable {

    /**
     * Fixed so that serialized instances stay readable. Changing it makes instances serialized
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = -3694891758723939577L;

    private long distributionModeId;
    private long deliveryChannelId;
    private long channelWarehouseId;
    private long stockOrgId;
    private long warehouseId;
    private int sortSeq;
    private long invtypeId;
    private String keeperType;
    private long keeperId;
    private String ownerType;
    private long ownerId;
    private BigDecimal availableBaseQty;
    private BigDecimal availableQty;

    public long getDistributionModeId() {
        return distributionModeId;
    }

    public void setDistributionModeId(long distributionModeId) {
        this.distributionModeId = distributionModeId;
    }

    public long getDeliveryChannelId() {
        return deliveryChannelId;
    }

    public void setDeliveryChannelId(long deliveryChannelId) {
        this.deliveryChannelId = deliveryChannelId;
    }

    public long getChannelWarehouseId() {
        return channelWarehouseId;
    }

    public void setChannelWarehouseId(long channelWarehouseId) {
        this.channelWarehouseId = channelWarehouseId;
    }

    public long getStockOrgId() {
        return stockOrgId;
    }

    public void setStockOrgId(long stockOrgId) {
        this.stockOrgId = stockOrgId;
    }

    public long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public int getSortSeq() {
        return sortSeq;
    }

    public void setSortSeq(int sortSeq) {
        this.sortSeq = sortSeq;
    }

    public long getInvtypeId() {
        return invtypeId;
    }

    public void setInvtypeId(long invtypeId) {
        this.invtypeId = invtypeId;
    }

    public String getKeeperType() {
        return keeperType;
    }

    public void setKeeperType(String keeperType) {
        this.keeperType = keeperType;
    }

    public long getKeeperId() {
        return keeperId;
    }

    public void setKeeperId(Long keeperId) {
        // setKeeperId(null) stores 0 and setKeeperId(7L) stores 7. A caller passing a primitive
        // long has the argument autoboxed, so plain longs still compile here.
        this.keeperId = keeperId == null ? 0 : keeperId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId == null ? 0 : ownerId;
    }

    public BigDecimal getAvailableBaseQty() {
        return availableBaseQty;
    }

    public void setAvailableBaseQty(BigDecimal availableBaseQty) {
        this.availableBaseQty = availableBaseQty;
    }

    public BigDecimal getAvailableQty() {
        // availableQty and availableBaseQty start as null and are stored as given, so arithmetic
        // on them needs a non-null value set first. Nothing here keeps the two quantities in step
        // with each other.
        return availableQty;
    }

    public void setAvailableQty(BigDecimal availableQty) {
        this.availableQty = availableQty;
    }
}
