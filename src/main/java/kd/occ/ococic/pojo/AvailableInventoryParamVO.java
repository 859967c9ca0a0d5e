/*
 * Serializable holder of six id sets that filter an available-inventory query by stock org,
 * warehouse, material, auxiliary property, base unit and inventory type. Each getter returns the
 * live set, so adding to it changes this object. Each setter replaces the set outright.
 */
package kd.occ.ococic.pojo;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Filter sets for the available-inventory query. All six sets start empty and mutable, so
 * callers can add ids straight away. Org, material and warehouse must not stay empty.
 */
public class AvailableInventoryParamVO implements Serializable {

    private static final long serialVersionUID = -6907145164057095462L;

    /**
     * A HashSet ignores duplicates, so adding the same id twice leaves one entry.
     */
    private Set<Long> stockOrgIdSet = new HashSet<>();
    private Set<Long> warehouseIdSet = new HashSet<>();
    private Set<Long> materialIdSet = new HashSet<>();
    private Set<Long> auxPtyIDSet = new HashSet<>();
    private Set<Long> baseUnitIDSet = new HashSet<>();
    private Set<Long> invTypeIdSet = new HashSet<>();

    public Set<Long> getStockOrgIdSet() {
        return stockOrgIdSet;
    }

    /**
     * The given set is stored as is, so after setStockOrgIdSet(null) the getter returns null, and
     * an unmodifiable set passed in rejects later adds.
     */
    public void setStockOrgIdSet(Set<Long> stockOrgIdSet) {
        this.stockOrgIdSet = stockOrgIdSet;
    }

    public Set<Long> getWarehouseIdSet() {
        return warehouseIdSet;
    }

    public void setWarehouseIdSet(Set<Long> warehouseIdSet) {
        this.warehouseIdSet = warehouseIdSet;
    }

    public Set<Long> getMaterialIdSet() {
        return materialIdSet;
    }

    public void setMaterialIdSet(Set<Long> materialIdSet) {
        this.materialIdSet = materialIdSet;
    }

    public Set<Long> getAuxPtyIDSet() {
        return auxPtyIDSet;
    }

    public void setAuxPtyIDSet(Set<Long> auxPtyIDSet) {
        this.auxPtyIDSet = auxPtyIDSet;
    }

    public Set<Long> getBaseUnitIDSet() {
        return baseUnitIDSet;
    }

    public void setBaseUnitIDSet(Set<Long> baseUnitIDSet) {
        this.baseUnitIDSet = baseUnitIDSet;
    }

    public Set<Long> getInvTypeIdSet() {
        return invTypeIdSet;
    }

    public void setInvTypeIdSet(Set<Long> invTypeIdSet) {
        this.invTypeIdSet = invTypeIdSet;
    }
}
