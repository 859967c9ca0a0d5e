/*
 * Mutable bean for one available-stock row, filled through setters and read through getters. Ids
 * locate the stock and the goods, and each of the three quantities comes both in the unit and in
 * the base unit. Values are only stored and returned, and no field is derived from another.
 */
package kd.occ.ocbase.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One available-stock row under resource permissions (资源权限). For channel stock, warehouseId is
 * the ERP warehouse and ocWarehouseId the channel warehouse. The Long setters take values read from
 * a DataSet row and keep a null as 0.
 */
public class ResourcePermInvAccResult implements Serializable {

    /**
     * Fixed serialization id, and changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -776448854689784673L;

    /**
     * Ids start at 0, the same value the Long setters store for a null.
     */
    private long resourceStockId;
    private long resourceClassId;
    private long warehouseId;
    private long ocWarehouseId;
    private long itemId;
    private long materialId;
    private long auxptyId;
    private long baseUnitId;
    private long unitId;
    private long invTypeId;
    private String invTypeName;
    /**
     * The quantities have no default, so each getter returns null until its setter is called.
     */
    private BigDecimal qty;
    private BigDecimal reserveQty;
    private BigDecimal avbQty;
    private BigDecimal baseQty;
    private BigDecimal reserveBaseQty;
    private BigDecimal avbBaseQty;

    public long getResourceStockId() {
        return resourceStockId;
    }

    /**
     * Takes a primitive long, unlike most id setters here, so a null Long argument throws
     * NullPointerException on unboxing instead of storing 0. setResourceClassId and setMaterialId
     * behave the same way.
     */
    public void setResourceStockId(long resourceStockId) {
        this.resourceStockId = resourceStockId;
    }

    public long getResourceClassId() {
        return resourceClassId;
    }

    public void setResourceClassId(long resourceClassId) {
        this.resourceClassId = resourceClassId;
    }

    public long getWarehouseId() {
        return warehouseId;
    }

    /**
     * For example, a row whose warehouse is null gives getWarehouseId() 0, the same as a field
     * never set, so 0 cannot tell a missing value from an unset one.
     */
    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId == null ? 0 : warehouseId;
    }

    public long getOcWarehouseId() {
        return ocWarehouseId;
    }

    public void setOcWarehouseId(Long ocWarehouseId) {
        this.ocWarehouseId = ocWarehouseId == null ? 0 : ocWarehouseId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId == null ? 0 : itemId;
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

    public void setAuxptyId(Long auxptyId) {
        this.auxptyId = auxptyId == null ? 0 : auxptyId;
    }

    public long getBaseUnitId() {
        return baseUnitId;
    }

    public void setBaseUnitId(Long baseUnitId) {
        this.baseUnitId = baseUnitId == null ? 0 : baseUnitId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId == null ? 0 : unitId;
    }

    public long getInvTypeId() {
        return invTypeId;
    }

    public void setInvTypeId(Long invTypeId) {
        this.invTypeId = invTypeId == null ? 0 : invTypeId;
    }

    public String getInvTypeName() {
        return invTypeName;
    }

    public void setInvTypeName(String invTypeName) {
        // Stored as given, null included; only the Long ids are normalised.
        this.invTypeName = invTypeName;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getReserveQty() {
        return reserveQty;
    }

    public void setReserveQty(BigDecimal reserveQty) {
        this.reserveQty = reserveQty;
    }

    public BigDecimal getAvbQty() {
        return avbQty;
    }

    /**
     * Not computed from qty and reserveQty; it holds only what the caller sets.
     */
    public void setAvbQty(BigDecimal avbQty) {
        this.avbQty = avbQty;
    }

    public BigDecimal getBaseQty() {
        return baseQty;
    }

    public void setBaseQty(BigDecimal baseQty) {
        this.baseQty = baseQty;
    }

    public BigDecimal getReserveBaseQty() {
        return reserveBaseQty;
    }

    public void setReserveBaseQty(BigDecimal reserveBaseQty) {
        this.reserveBaseQty = reserveBaseQty;
    }

    public BigDecimal getAvbBaseQty() {
        return avbBaseQty;
    }

    public void setAvbBaseQty(BigDecimal avbBaseQty) {
        this.avbBaseQty = avbBaseQty;
    }
}
