/*
 * Holds one order row as plain fields with pass-through getters and setters and no checks. Ids are
 * primitive longs that read as 0 when unset; the quantities and the customer key read as null
 * until set. It shares every field of InventoryMatchResultVO except invStatus and the detail list,
 * and adds stockOrgId, warehouseId and invtypeId.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One order row to match against the shared warehouses. A stock org or warehouse of 0 means the
 * row has none, and the dispatch rules pick them instead.
 */
public class InventoryParamVO implements Serializable {

    /**
     * Fixed so that serialized instances stay readable. Changing it makes instances serialized
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = -1872082665712176084L;

    private long stockOrgId;
    private long warehouseId;
    private long saleOrgId;
    /**
     * Named with an upper-case ID, so the bean property is saleChannelID, not saleChannelId as in
     * InventoryMatchResultVO. A copy between the two classes by property name leaves this field
     * unmatched.
     */
    private long saleChannelID;
    private long adminDivisionId;
    private long itemId;
    private long materialId;
    private long auxPtyID;
    private long baseUnitID;
    /**
     * Both quantities are BigDecimal and start as null, and nothing here derives one from the
     * other. A caller that sets only unitQty still reads null from getBaseUnitQty().
     */
    private BigDecimal baseUnitQty;
    private long unitId;
    private BigDecimal unitQty;
    private long distributionModeId;
    private String customerKey;
    /**
     * invtypeId has no counterpart in InventoryMatchResultVO. InventoryDetailInfoVO carries its
     * own invtypeId for each candidate warehouse.
     */
    private long invtypeId;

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

    public long getSaleOrgId() {
        return saleOrgId;
    }

    public void setSaleOrgId(long saleOrgId) {
        this.saleOrgId = saleOrgId;
    }

    public long getSaleChannelID() {
        return saleChannelID;
    }

    public void setSaleChannelID(long saleChannelID) {
        this.saleChannelID = saleChannelID;
    }

    public long getAdminDivisionId() {
        return adminDivisionId;
    }

    public void setAdminDivisionId(long adminDivisionId) {
        this.adminDivisionId = adminDivisionId;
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

    public long getAuxPtyID() {
        return auxPtyID;
    }

    public void setAuxPtyID(long auxPtyID) {
        this.auxPtyID = auxPtyID;
    }

    public long getBaseUnitID() {
        return baseUnitID;
    }

    public void setBaseUnitID(long baseUnitID) {
        this.baseUnitID = baseUnitID;
    }

    public BigDecimal getBaseUnitQty() {
        return baseUnitQty;
    }

    public void setBaseUnitQty(BigDecimal baseUnitQty) {
        this.baseUnitQty = baseUnitQty;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public BigDecimal getUnitQty() {
        return unitQty;
    }

    public void setUnitQty(BigDecimal unitQty) {
        this.unitQty = unitQty;
    }

    public long getDistributionModeId() {
        return distributionModeId;
    }

    public void setDistributionModeId(long distributionModeId) {
        this.distributionModeId = distributionModeId;
    }

    public String getCustomerKey() {
        return customerKey;
    }

    public void setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
    }

    public long getInvtypeId() {
        return invtypeId;
    }

    public void setInvtypeId(long invtypeId) {
        this.invtypeId = invtypeId;
    }
}
