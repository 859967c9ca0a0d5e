package kd.occ.ocbase.common.enums.sysparam;

/**
 * Where the on-hand inventory is read from (库存来源).
 */
public enum InvSourceFrom {

    /**
     * The ococic real balance.
     */
    YI_GOU,
    /**
     * The supply-chain (SCMC) on-hand service.
     */
    SCMC
}
