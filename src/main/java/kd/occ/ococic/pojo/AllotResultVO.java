/*
 * Serializable row describing one allocation. It holds the source bill with its entry and
 * sub-entry, an invalid-from and invalid-to time range, an update type, a channel with a key, item
 * and material, stock org, warehouse and unit, an allot type code and a base quantity. All members
 * are plain fields with getters and setters and no checks, so the rule that updateType must be set
 * is not checked in this class.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.occ.ocbase.common.enums.allotbill.UpdateType;

/**
 * An allocation (可销量分配) row built from one allot bill sub-entry. updateType must be set.
 */
public class AllotResultVO implements Serializable {

    private static final long serialVersionUID = 2009951776492342013L;

    private String entity;
    private long billId;
    private String billNo;
    private long entryId;
    private long subEntryId;
    /**
     * Both time bounds may be null, and no order between begin and end is checked.
     */
    private Date invalidBeginTime;
    private Date invalidEndTime;
    /**
     * This is an enum from the allotbill package, unlike allotType, which is kept as a String
     * code.
     */
    private UpdateType updateType;
    private long channelId;
    /**
     * The accessors are getcKey and setcKey, so anything that goes by bean property names sees
     * this field as cKey.
     */
    private String cKey;
    private long itemId;
    /**
     * materialId is kept apart from itemId; neither is derived from the other, and both read 0
     * until set.
     */
    private long materialId;
    private long auxptyId;
    private long stockOrgId;
    private long warehouseId;
    private long baseUnitId;
    // The stored allottype code of the entry, not the AllotType enum.
    private String allotType;
    /**
     * This has no default, so it is null until setBaseQty is called.
     */
    private BigDecimal baseQty;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public long getSubEntryId() {
        return subEntryId;
    }

    public void setSubEntryId(long subEntryId) {
        this.subEntryId = subEntryId;
    }

    public Date getInvalidBeginTime() {
        return invalidBeginTime;
    }

    public void setInvalidBeginTime(Date invalidBeginTime) {
        this.invalidBeginTime = invalidBeginTime;
    }

    public Date getInvalidEndTime() {
        return invalidEndTime;
    }

    public void setInvalidEndTime(Date invalidEndTime) {
        this.invalidEndTime = invalidEndTime;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public void setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getcKey() {
        return cKey;
    }

    public void setcKey(String cKey) {
        this.cKey = cKey;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(long auxptyId) {
        this.auxptyId = auxptyId;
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

    public long getBaseUnitId() {
        return baseUnitId;
    }

    public void setBaseUnitId(long baseUnitId) {
        this.baseUnitId = baseUnitId;
    }

    public String getAllotType() {
        return allotType;
    }

    public void setAllotType(String allotType) {
        this.allotType = allotType;
    }

    public BigDecimal getBaseQty() {
        return baseQty;
    }

    public void setBaseQty(BigDecimal baseQty) {
        this.baseQty = baseQty;
    }
}
