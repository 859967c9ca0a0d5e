/*
 * Mutable bean of the seven ids that describe one inventory query line; EntityInvQueryResult's
 * param constructor copies all seven into a zero-quantity result.
 */
package kd.occ.ocbase.common.pojo.ocic;

import java.io.Serializable;

/**
 * One line of an entity inventory query. An invTypeId of 0 sums every inventory type.
 */
public class EntityInvQueryParam implements Serializable {

    /**
     * Fixed serialization id, and changing it breaks reading previously serialized lines.
     */
    private static final long serialVersionUID = 7553507098585928485L;

    /**
     * Every id starts at 0 until its setter runs, so an unset invTypeId already gives the
     * all-types case.
     */
    private long itemId;
    private long materialId;
    private long baseUnitId;
    private long auxPtyId;
    private long stockOrgId;
    private long warehouseId;
    private long invTypeId;

    public long getItemId() {
        return itemId;
    }

    /**
     * Setters store any value unchecked, negative or unknown ids included.
     */
    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getBaseUnitId() {
        return baseUnitId;
    }

    public void setBaseUnitId(long baseUnitId) {
        this.baseUnitId = baseUnitId;
    }

    public long getAuxPtyId() {
        return auxPtyId;
    }

    public void setAuxPtyId(long auxPtyId) {
        this.auxPtyId = auxPtyId;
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

    public long getInvTypeId() {
        return invTypeId;
    }

    public void setInvTypeId(long invTypeId) {
        this.invTypeId = invTypeId;
    }
}
