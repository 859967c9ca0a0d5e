package kd.occ.ocbase.common.pojo.ocic;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Filter sets for the supply-chain on-hand service. An empty or null set puts no filter on that
 * dimension.
 */
public class ScmcInvAccQueryParam implements Serializable {

    private static final long serialVersionUID = -7973436077787560320L;

    private Set<Long> stockOrgIdSet;
    private Set<Long> warehouseIdSet;
    private Set<Long> materialIdSet;
    private Set<Long> auxPtyIdSet;
    private Set<Long> invTypeIdSet;
    private Set<Long> baseUnitIdSet;

    /**
     * The sets are kept as passed, not copied.
     */
    public ScmcInvAccQueryParam(Set<Long> stockOrgIdSet, Set<Long> warehouseIdSet, Set<Long> materialIdSet) {
        this.stockOrgIdSet = stockOrgIdSet;
        this.warehouseIdSet = warehouseIdSet;
        this.materialIdSet = materialIdSet;
    }

    /**
     * Takes org, warehouse, aux property, inventory type and base unit from the batch, and the
     * materials from materialIdSet. The sets are copies, so the query may remove 0 from them
     * without touching the caller's sets.
     */
    public ScmcInvAccQueryParam(EntityInvQueryBatchParam batchParam, Set<Long> materialIdSet) {
        this.stockOrgIdSet = copy(batchParam.getStockOrgIdSet());
        this.warehouseIdSet = copy(batchParam.getWarehouseIdSet());
        this.materialIdSet = copy(materialIdSet);
        this.auxPtyIdSet = copy(batchParam.getAuxPtyIdSet());
        this.invTypeIdSet = copy(batchParam.getInvTypeIdSet());
        this.baseUnitIdSet = copy(batchParam.getBaseUnitIdSet());
    }

    private static Set<Long> copy(Set<Long> idSet) {
        return idSet == null ? new HashSet<>() : new HashSet<>(idSet);
    }

    public Set<Long> getStockOrgIdSet() {
        return stockOrgIdSet;
    }

    public Set<Long> getWarehouseIdSet() {
        return warehouseIdSet;
    }

    public Set<Long> getMaterialIdSet() {
        return materialIdSet;
    }

    public Set<Long> getAuxPtyIdSet() {
        return auxPtyIdSet;
    }

    public void setAuxPtyIdSet(Set<Long> auxPtyIdSet) {
        this.auxPtyIdSet = auxPtyIdSet;
    }

    public Set<Long> getInvTypeIdSet() {
        return invTypeIdSet;
    }

    public void setInvTypeIdSet(Set<Long> invTypeIdSet) {
        this.invTypeIdSet = invTypeIdSet;
    }

    public Set<Long> getBaseUnitIdSet() {
        return baseUnitIdSet;
    }

    public void setBaseUnitIdSet(Set<Long> baseUnitIdSet) {
        this.baseUnitIdSet = baseUnitIdSet;
    }
}
