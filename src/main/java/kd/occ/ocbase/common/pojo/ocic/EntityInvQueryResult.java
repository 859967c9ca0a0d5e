/*
 * Holds the inventory of one query line, keyed by the same seven ids as EntityInvQueryParam. It is
 * built either empty from the line or as a copy of a balance row from the ococic balance or from
 * the supply-chain service. The two copy constructors take the item id separately because balance
 * rows carry a material but no item, so the same row can be copied once for each item of that
 * material. The keeper, owner and unit fields of those rows have no counterpart here and are not
 * copied.
 */
package kd.occ.ocbase.common.pojo.ocic;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The inventory of one item in one org and warehouse. The quantities are never null, because
 * results are summed with add.
 */
public class EntityInvQueryResult implements Serializable {

    /**
     * Fixed serialization id, and changing it breaks reading previously serialized results.
     */
    private static final long serialVersionUID = 6983885102923041804L;

    private long itemId;
    private long materialId;
    private long baseUnitId;
    private long auxptyId;
    private long stockOrgId;
    private long warehouseId;
    private long invTypeId;
    /**
     * Starting at ZERO lets a result built from a query line be summed into with add without a
     * null check.
     */
    private BigDecimal qty = BigDecimal.ZERO;
    private BigDecimal avbbQty = BigDecimal.ZERO;
    private BigDecimal reserveQty = BigDecimal.ZERO;
    private BigDecimal baseQty = BigDecimal.ZERO;
    private BigDecimal avbbBaseQty = BigDecimal.ZERO;
    private BigDecimal reserveBaseQty = BigDecimal.ZERO;

    /**
     * A result for the query line itself, with all quantities ZERO.
     */
    public EntityInvQueryResult(EntityInvQueryParam param) {
        // Only ids are copied, and the quantities keep their ZERO start, so the result reads as no
        // stock until its quantities are set.
        this.itemId = param.getItemId();
        this.materialId = param.getMaterialId();
        this.baseUnitId = param.getBaseUnitId();
        this.auxptyId = param.getAuxPtyId();
        this.stockOrgId = param.getStockOrgId();
        this.warehouseId = param.getWarehouseId();
        this.invTypeId = param.getInvTypeId();
    }

    /**
     * A copy of a material's ococic balance row for one item of that material.
     */
    public EntityInvQueryResult(OcocicInvAccQueryResult result, Long itemId) {
        // A null item id becomes 0. For example, one material row with baseQty 6 copied for items
        // 11 and 12 gives two results, each with its own itemId and baseQty 6.
        this.itemId = itemId == null ? 0 : itemId;
        this.materialId = result.getMaterialId();
        this.baseUnitId = result.getBaseUnitId();
        this.auxptyId = result.getAuxptyId();
        this.stockOrgId = result.getStockOrgId();
        this.warehouseId = result.getWarehouseId();
        this.invTypeId = result.getInvTypeId();
        // The BigDecimal references are shared with the row, and because BigDecimal is immutable
        // an add on either side makes a new value and cannot change the other.
        this.qty = result.getQty();
        this.avbbQty = result.getAvbbQty();
        this.reserveQty = result.getReserveQty();
        this.baseQty = result.getBaseQty();
        this.avbbBaseQty = result.getAvbbBaseQty();
        this.reserveBaseQty = result.getReserveBaseQty();
    }

    /**
     * A copy of a material's SCM on-hand row for one item of that material.
     */
    public EntityInvQueryResult(ScmcInvAccQueryResult result, Long itemId) {
        // Same copy as the ococic constructor, and the row's ids are already 0 where the service
        // gave null, since its setters store 0 for null.
        this.itemId = itemId == null ? 0 : itemId;
        this.materialId = result.getMaterialId();
        this.baseUnitId = result.getBaseUnitId();
        this.auxptyId = result.getAuxptyId();
        this.stockOrgId = result.getStockOrgId();
        this.warehouseId = result.getWarehouseId();
        this.invTypeId = result.getInvTypeId();
        this.qty = result.getQty();
        this.avbbQty = result.getAvbbQty();
        this.reserveQty = result.getReserveQty();
        this.baseQty = result.getBaseQty();
        this.avbbBaseQty = result.getAvbbBaseQty();
        this.reserveBaseQty = result.getReserveBaseQty();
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

    public long getBaseUnitId() {
        return baseUnitId;
    }

    public void setBaseUnitId(long baseUnitId) {
        this.baseUnitId = baseUnitId;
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

    public long getInvTypeId() {
        return invTypeId;
    }

    public void setInvTypeId(long invTypeId) {
        this.invTypeId = invTypeId;
    }

    public BigDecimal getQty() {
        return qty;
    }

    /**
     * Callers must pass a non-null value, since the summing that combines results calls add on
     * this value.
     */
    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getAvbbQty() {
        return avbbQty;
    }

    public void setAvbbQty(BigDecimal avbbQty) {
        this.avbbQty = avbbQty;
    }

    public BigDecimal getReserveQty() {
        return reserveQty;
    }

    public void setReserveQty(BigDecimal reserveQty) {
        this.reserveQty = reserveQty;
    }

    public BigDecimal getBaseQty() {
        return baseQty;
    }

    public void setBaseQty(BigDecimal baseQty) {
        this.baseQty = baseQty;
    }

    public BigDecimal getAvbbBaseQty() {
        return avbbBaseQty;
    }

    public void setAvbbBaseQty(BigDecimal avbbBaseQty) {
        this.avbbBaseQty = avbbBaseQty;
    }

    public BigDecimal getReserveBaseQty() {
        return reserveBaseQty;
    }

    public void setReserveBaseQty(BigDecimal reserveBaseQty) {
        this.reserveBaseQty = reserveBaseQty;
    }
}
