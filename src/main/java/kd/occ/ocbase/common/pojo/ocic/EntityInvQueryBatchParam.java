package kd.occ.ocbase.common.pojo.ocic;

import java.io.Serializable;
import java.util.Set;

/**
 * The id sets of a batch inventory query. The sets are kept as passed, not copied.
 */
public class EntityInvQueryBatchParam implements Serializable {

    private static final long serialVersionUID = -7459671235719589202L;

    private Set<Long> itemIdSet;
    private Set<Long> baseUnitIdSet;
    private Set<Long> stockOrgIdSet;
    private Set<Long> warehouseIdSet;
    private Set<Long> auxPtyIdSet;
    private Set<Long> invTypeIdSet;

    /**
     * All six parameters are Set<Long>, so swapped arguments still compile. Keep call sites in this
     * order.
     */
    public EntityInvQueryBatchParam(Set<Long> itemIdSet, Set<Long> baseUnitIdSet, Set<Long> stockOrgIdSet,
            Set<Long> warehouseIdSet, Set<Long> auxPtyIdSet, Set<Long> invTypeIdSet) {
        this.itemIdSet = itemIdSet;
        this.baseUnitIdSet = baseUnitIdSet;
        this.stockOrgIdSet = stockOrgIdSet;
        this.warehouseIdSet = warehouseIdSet;
        this.auxPtyIdSet = auxPtyIdSet;
        this.invTypeIdSet = invTypeIdSet;
    }

    public Set<Long> getItemIdSet() {
        return itemIdSet;
    }

    public Set<Long> getBaseUnitIdSet() {
        return baseUnitIdSet;
    }

    public Set<Long> getStockOrgIdSet() {
        return stockOrgIdSet;
    }

    public Set<Long> getWarehouseIdSet() {
        return warehouseIdSet;
    }

    public Set<Long> getAuxPtyIdSet() {
        return auxPtyIdSet;
    }

    public Set<Long> getInvTypeIdSet() {
        return invTypeIdSet;
    }
}
