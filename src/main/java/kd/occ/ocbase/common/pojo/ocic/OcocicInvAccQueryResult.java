/*
 * Mutable bean for one ococic balance row, keyed by org, warehouse, material, aux property,
 * inventory type, keeper, owner and unit. Each of its three quantities is held both in the unit
 * and in the base unit. Values are only stored and returned, and nothing here is derived.
 */
package kd.occ.ocbase.common.pojo.ocic;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One grouped row of the ococic real balance. The quantities start at ZERO, so rows can be added
 * to a fresh result.
 */
public class OcocicInvAccQueryResult implements Serializable {

    /**
     * Fixed serialization id, and changing it breaks reading previously serialized rows.
     */
    private static final long serialVersionUID = 2806351219169253942L;

    private long stockOrgId;
    private long warehouseId;
    private long materialId;
    private long auxptyId;
    private long invTypeId;
    /**
     * Keeper and owner each come as an id plus a type string, and the strings default to null, not
     * empty.
     */
    private long keeperId;
    private String keeperType;
    private long ownerId;
    private String ownerType;
    /**
     * Both unit ids are kept so that a row carries its quantities in two units side by side, and
     * nothing here converts between them.
     */
    private long unitId;
    private long baseUnitId;
    /**
     * Example: a fresh result holds qty 0, and adding rows with qty 3 and 4 through
     * setQty(getQty().add(...)) leaves 7, whereas starting from null would throw.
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

    /**
     * Id setters take a primitive long, so a null Long argument throws NullPointerException on
     * unboxing, unlike ScmcInvAccQueryResult, whose setters store 0.
     */
    public void setStockOrgId(long stockOrgId) {
        this.stockOrgId = stockOrgId;
    }

    public long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(long warehouseId) {
        this.warehouseId = warehouseId;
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

    public long getInvTypeId() {
        return invTypeId;
    }

    public void setInvTypeId(long invTypeId) {
        this.invTypeId = invTypeId;
    }

    public long getKeeperId() {
        return keeperId;
    }

    public void setKeeperId(long keeperId) {
        this.keeperId = keeperId;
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

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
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

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public long getBaseUnitId() {
        return baseUnitId;
    }

    public void setBaseUnitId(long baseUnitId) {
        this.baseUnitId = baseUnitId;
    }

    public BigDecimal getQty() {
        return qty;
    }

    /**
     * Accepts null, which would make a later add on this value throw, so keep quantities non-null.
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
