package kd.occ.ocbase.common.enums.allotbill;

/**
 * Allotment type of an allot bill entry: shared by several channels or private to one.
 */
public enum AllotType {

    /**
     * 共享
     */
    SHARE,
    /**
     * 独享
     */
    PRIVATE
}
