/*
 * Mutable bean for one row of the supply-chain on-hand service, with the same keys and quantities
 * as OcocicInvAccQueryResult but with id setters that take Long. That lets callers hand over ids
 * straight from service rows, where a missing id arrives as null. EntityInvQueryResult then copies
 * a row's ids and quantities into a per-item result.
 */
package kd.occ.ocbase.common.pojo.ocic;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One grouped row of the supply-chain on-hand service. The id setters take values from the
 * service rows and keep a null as 0. The quantities start at ZERO, so rows can be added to a fresh
 * result.
 */
public class ScmcInvAccQueryResult implements Serializable {

    /**
     * Fixed serialization id, and changing it breaks reading previously serialized rows.
     */
    private static final long serialVersionUID = -6907145164057095462L;

    /**
     * Ids start at 0, and a null passed to a setter also stores 0, so 0 means missing and unset
     * alike.
     */
    private long stockOrgId;
    private long warehouseId;
    private long materialId;
    private long auxptyId;
    private long invTypeId;
    private long keeperId;
    /**
     * Type strings are stored as given and default to null; only the ids are normalised.
     */
    private String keeperType;
    private long ownerId;
    private String ownerType;
    private long unitId;
    private long baseUnitId;
    /**
     * Quantities start at ZERO, but their setters take any value, null included.
     */
    private BigDecimal qty = BigDecimal.ZERO;
    private BigDecimal avbbQty = BigDecimal.ZERO;
    private BigDecimal reserveQty = BigDecimal.ZERO;
    private BigDecimal baseQty = BigDecimal.ZERO;
    private BigDecimal avbbBaseQty = BigDecimal.ZERO;
    private BigDecimal reserveBaseQty = BigDecimal.ZERO;

    public long getStockOrgId() {
        return stockOrgId;
    }

    public void setStockOrgId(Long stockOrgId) {
        // Example: setStockOrgId(null) stores 0 and setStockOrgId(5L) stores 5; the ternary
        // unboxes only after the null test, so neither call throws.
        this.stockOrgId = stockOrgId == null ? 0 : stockOrgId;
    }

    public long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId == null ? 0 : warehouseId;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId == null ? 0 : materialId;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(Long auxptyId) {
        this.auxptyId = auxptyId == null ? 0 : auxptyId;
    }

    public long getInvTypeId() {
        return invTypeId;
    }

    public void setInvTypeId(Long invTypeId) {
        this.invTypeId = invTypeId == null ? 0 : invTypeId;
    }

    public long getKeeperId() {
        return keeperId;
    }

    public void setKeeperId(Long keeperId) {
        this.keeperId = keeperId == null ? 0 : keeperId;
    }

    public String getKeeperType() {
        return keeperType;
    }

    public void setKeeperType(String keeperType) {
        this.keeperType = keeperType;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId == null ? 0 : ownerId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId == null ? 0 : unitId;
    }

    public long getBaseUnitId() {
        return baseUnitId;
    }

    public void setBaseUnitId(Long baseUnitId) {
        this.baseUnitId = baseUnitId == null ? 0 : baseUnitId;
    }

    public BigDecimal getQty() {
        return qty;
    }

    /**
     * A null here replaces the ZERO start and would make a later add throw, including an add on an
     * EntityInvQueryResult copied from this row, so keep it non-null.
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
        // Not derived from qty or the units; each quantity is stored on its own.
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
