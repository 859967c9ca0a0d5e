/*
 * Serializable row for one available-stock result: item, inventory type, stock org, warehouse,
 * auxiliary property and unit ids, with quantity, reserved and available amounts. itemId takes a
 * primitive long, while the other five id setters take Long and map null to 0, so a missing id and
 * an empty one both read as 0. The three amounts are stored as given, with no default.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One available-stock row for an item. The Long setters take values read from a DataSet row and
 * keep a null as 0.
 */
public class AvailableInventoryResultVO implements Serializable {

    private static final long serialVersionUID = -776448854689784673L;

    private long itemId;
    private long invTypeId;
    private long stockOrgId;
    private long warehouseId;
    private long auxptyId;
    private long unitId;
    /**
     * qty, reserveQty and avbQty have no default and stay null until set.
     */
    private BigDecimal qty;
    private BigDecimal reserveQty;
    private BigDecimal avbQty;

    public long getItemId() {
        return itemId;
    }

    /**
     * The parameter is primitive, so passing a null Long here unboxes and throws
     * NullPointerException, unlike the other id setters.
     */
    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getInvTypeId() {
        return invTypeId;
    }

    public void setInvTypeId(Long invTypeId) {
        // Example: setInvTypeId(null) stores 0 and setInvTypeId(42L) stores 42.
        this.invTypeId = invTypeId == null ? 0 : invTypeId;
    }

    public long getStockOrgId() {
        return stockOrgId;
    }

    public void setStockOrgId(Long stockOrgId) {
        this.stockOrgId = stockOrgId == null ? 0 : stockOrgId;
    }

    public long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId == null ? 0 : warehouseId;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(Long auxptyId) {
        this.auxptyId = auxptyId == null ? 0 : auxptyId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId == null ? 0 : unitId;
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

    public void setAvbQty(BigDecimal avbQty) {
        this.avbQty = avbQty;
    }
}
