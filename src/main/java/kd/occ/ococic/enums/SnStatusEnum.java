package kd.occ.ococic.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Status of a serial number (序列号状态). The value is what ococic_snmainfile.snstatus stores.
 */
public enum SnStatusEnum {

    ONWAY("0", "在途"),
    INSTOCK("1", "在库"),
    RETURNOUTSTOCK("2", "退货出库"),
    BILLINGOUTSTOCK("3", "开票出库"),
    CHANNELOUTSTOCK("4", "渠道出库");

    private final String value;
    private final String displayName;

    SnStatusEnum(String value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the localised display name of a stored value, or null for an unknown value.
     */
    public static String getName(String value) {
        for (SnStatusEnum status : values()) {
            if (status.value.equals(value)) {
                return ResManager.loadKDString(status.displayName, "SnStatusEnum_" + status.value, "occ-ococic-business");
            }
        }
        return null;
    }
}
