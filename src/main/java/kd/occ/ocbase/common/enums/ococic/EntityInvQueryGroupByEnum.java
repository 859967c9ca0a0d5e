package kd.occ.ocbase.common.enums.ococic;

/**
 * How an entity inventory query groups its rows.
 */
public enum EntityInvQueryGroupByEnum {

    /**
     * By org, warehouse, material, aux property, inventory type and unit.
     */
    ISWAIUB,
    /**
     * As ISWAIUB, and also by keeper and owner.
     */
    ISWAIUBKO
}
